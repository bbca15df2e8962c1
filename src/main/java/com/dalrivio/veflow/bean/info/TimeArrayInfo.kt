package com.dalrivio.veflow.bean.info

/**
 * A span (ms) over which a bubble style's frames loop.
 */
class TimeArrayInfo(val begin: Int, val end: Int)
