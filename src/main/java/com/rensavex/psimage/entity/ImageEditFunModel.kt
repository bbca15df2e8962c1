/*
 * Mutable holder pairing an integer function id with a string input.
 */
package com.rensavex.psimage.entity

class ImageEditFunModel{
    var funId: Int = 0
    var input: String = ""
}
