/*
 * Lets a caller ask an object to hide itself without knowing its type.
 */
package e.h.a.listener

interface Hideable {
    fun hide()
}
