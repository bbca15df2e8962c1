package com.dalrivio.camera.bean

/**
 * The camera's filter list response is the same bean as the flow editor's.
 */
typealias ResponseData = com.dalrivio.veflow.bean.ResponseData
