/*
 * Callback through which a width and height pair is reported to a listener.
 */
package e.h.a.listener

interface SizeListener {
    fun onChanged(width: Int, height: Int)

}
