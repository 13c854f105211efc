/*
 * Declares TaskHelper, a class with no members.
 */
package helper

class TaskHelper
