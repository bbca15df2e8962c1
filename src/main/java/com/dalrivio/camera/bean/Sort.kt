package com.dalrivio.camera.bean

/**
 * The camera's filter sorts are the same material sort bean as the flow editor's.
 */
typealias Sort = com.dalrivio.veflow.bean.Sort
