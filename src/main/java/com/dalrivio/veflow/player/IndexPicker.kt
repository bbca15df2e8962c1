/*
 * Contract for reading and setting an integer index, with a cancel callback.
 */
package com.dalrivio.veflow.player

interface IndexPicker {
    fun getIndex(): Int
    fun setIndex(index: Int)
    fun onCancel()
}
