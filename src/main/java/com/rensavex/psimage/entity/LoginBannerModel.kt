/*
 * Immutable pair of integers, img and fg, with fg defaulting to zero.
 */
package com.rensavex.psimage.entity

class LoginBannerModel (val img: Int, val fg: Int = 0) {

}
