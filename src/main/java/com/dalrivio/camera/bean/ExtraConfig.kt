package com.dalrivio.camera.bean

/**
 * The music camera's extra settings, handed in as JSON: type 1 is the fixed 1:1 setup.
 */
class ExtraConfig {
    var type: Int = 0
}
