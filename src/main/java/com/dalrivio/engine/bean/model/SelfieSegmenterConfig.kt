/*
 * Selfie segmentation settings built on ML Kit: matches compares only the stored mode, and
 * createSegmenter returns an ML Kit Segmenter client with raw-size masks enabled.
 */
package com.dalrivio.engine.bean.model

import com.google.mlkit.vision.segmentation.Segmentation
import com.google.mlkit.vision.segmentation.Segmenter
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions
import com.dalrivio.engine.bean.config.ModelConfig

class SelfieSegmenterConfig(private val mode: Int = 4) :
    ModelConfig() {

    override fun matches(config: ModelConfig) =
        config is SelfieSegmenterConfig && mode == config.mode

    fun getMode() = mode

    /**
     * Each call builds and returns a new client.
     */
    fun createSegmenter(): Segmenter {
        val options = SelfieSegmenterOptions.Builder()
            .setDetectorMode(1)
            .enableRawSizeMask()
            .build()
        return Segmentation.getClient(options)
    }
}
