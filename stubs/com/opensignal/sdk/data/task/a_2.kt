// Stand-in for the analytics SDK's task type.
package com.opensignal.sdk.data.task

enum class a_2 { ENABLE_SDK }
