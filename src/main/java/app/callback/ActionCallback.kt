/*
 * Declares parameterless success and failure notifications for reporting an action's outcome.
 */
package app.callback

interface ActionCallback {
    fun onSuccess()
    fun onFailure()
}
