package com.dalrivio.veflow.bean.info

/**
 * A word-art effect, read from its config.json: the effect config handed to each caption label.
 */
class WordFlower {
    var name: String? = null
    var effect: String? = null
}
