/*
 * Immutable pair of start and end times, stored as Long values.
 */
package com.rensavex.psimage.entity

class CurrentDate(startTime: Long, endTime: Long) {

    val startTime = startTime

    val endTime = endTime
}
