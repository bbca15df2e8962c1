/*
 * Matting model settings: matches compares the type and both paths, and createMattinger builds a
 * Mattinger from the same three values through MattingerFactory.
 */
package com.dalrivio.engine.bean.model

import com.alvaza.matting.Mattinger
import com.alvaza.matting.MattingerFactory
import com.dalrivio.engine.bean.config.ModelConfig

class MattingConfig(
    private val modelType: Int,
    private val binPath: String,
    private val protoPath: String
) : ModelConfig() {

    /**
     * A config of any other subclass never matches.
     */
    override fun matches(config: ModelConfig) = config is MattingConfig
            && modelType == config.modelType
            && binPath == config.binPath
            && protoPath == config.protoPath

    fun createMattinger(): Mattinger {
        return MattingerFactory.getMattinger(
            MattingerFactory.MattingerOption()
                .setModel(modelType, binPath, protoPath)
        )
    }
}
