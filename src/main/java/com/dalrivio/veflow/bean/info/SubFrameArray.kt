package com.dalrivio.veflow.bean.info

/**
 * One background frame of a text template (config.json "frameArray"): its time (s) and the
 * suffix of its picture file.
 */
class SubFrameArray(val time: Float, val pic: String)
