/*
 * Returns 130 SecureRandom bits in base 32, at most 26 characters long.
 */
package com.lannovo.album.storage

import java.math.BigInteger
import java.security.SecureRandom

object RandomTokenGenerator {
  private val random = SecureRandom()

  fun nextRandomToken(): String {
    return BigInteger(130, random).toString(32)
  }
}
