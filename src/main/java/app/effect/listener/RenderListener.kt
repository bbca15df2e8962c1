/*
 * Host callbacks for renderer readiness and for processing errors with codes.
 */
package app.effect.listener

interface RenderListener {
    fun onReady()
    fun onError(errorInt: Int, errorStr: String)
}
