/*
 * Base for model settings; matches tells whether two configs describe the same model.
 */
package com.dalrivio.engine.bean.config

abstract class ModelConfig() {
    abstract fun matches(config: ModelConfig): Boolean
}
