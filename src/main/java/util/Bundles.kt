/*
 * Stores an a_2 value in a Bundle as a Serializable.
 */
package util

import android.os.Bundle
import com.opensignal.sdk.data.task.a_2

fun Bundle.put(key: String, value: a_2) = putSerializable(key, value)
