package com.dalrivio.camera.ui.face

/**
 * Lets a tip page ask its host to move to the next page.
 */
interface IPageListener {
    fun next()
}
