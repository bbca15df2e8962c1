package com.dalrivio.camera.bean

/**
 * The camera's sort list response is the same bean as the flow editor's.
 */
typealias ResponseSort = com.dalrivio.veflow.bean.ResponseSort
