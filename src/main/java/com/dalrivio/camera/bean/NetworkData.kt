package com.dalrivio.camera.bean

/**
 * The camera's filter items are the same network data bean as the flow editor's.
 */
typealias NetworkData = com.dalrivio.veflow.bean.NetworkData
