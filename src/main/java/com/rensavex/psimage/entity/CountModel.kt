package com.rensavex.psimage.entity

/**
 * Carries two usage counters, both starting at zero.
 */
class CountModel {

    /**
     * 剩余免费次数
     */
    var freeCount: Int = 0

    /**
     * 剩余免费+重置剩余免费+ VIP权益剩余
     */
    var remainCount: Int = 0
}
