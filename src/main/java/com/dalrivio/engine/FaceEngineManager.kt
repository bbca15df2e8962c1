/*
 * Holds at most one face detection engine and sends bitmaps to it. Each init method builds a
 * config and keeps the current engine if it is the same kind with a matching config. Otherwise it
 * releases the current engine before creating and starting a new one. Detection does nothing until
 * an init method has run.
 */
package com.dalrivio.engine

import android.content.Context
import android.graphics.Bitmap
import com.dalrivio.engine.bean.base.BaseFaceConfig
import com.dalrivio.engine.bean.config.MLKitFaceConfig
import com.dalrivio.engine.bean.config.MNNKitFaceConfig
import com.dalrivio.engine.face.FaceEngine
import com.dalrivio.engine.face.engine.MLKitFace
import com.dalrivio.engine.face.engine.MNNKitFace
import com.dalrivio.engine.listener.OnEngineFaceListener
import com.dalrivio.engine.listener.OnEngineInitListener

/**
 * 人脸检测使用的引擎管理，可以支持多个引擎的切换
 */
class FaceEngineManager {

    private var mFaceEngine: FaceEngine? = null

    /**
     * Clearing the field after release makes later asyncFace calls do nothing until an engine is
     * initialised again.
     */
    fun release() {
        this.mFaceEngine?.release()
        this.mFaceEngine = null
    }

    /**
     * 异步检测，检测结果由listener返回
     */
    fun asyncFace(bitmap: Bitmap, listener: OnEngineFaceListener) {
        // If no engine exists, the listener is never called.
        this.mFaceEngine?.asyncProcess(bitmap, listener)
    }

    /**
     * 初始化MLKit检测引擎
     * 注：MLKit引擎不需要初始化监听
     */
    fun initMLFaceConfig() {
        val config = MLKitFaceConfig()
        if (mFaceEngine != null) {
            // The safe cast gives null when the current engine is the other kind, which leads to
            // release and re-creation.
            val face = mFaceEngine as? MLKitFace
            //已创建引擎，且配置相同则无需重复创建
            if (face != null && config.isSameConfig(face.config as BaseFaceConfig)) {
                return
            }
            //这里的引擎或配置不同，则需要先释放
            mFaceEngine?.release()
        }
        //创建MLKit引擎
        mFaceEngine = MLKitFace(config)
        //初始化引擎
        mFaceEngine?.create()
    }

    /**
     * 初始化MNN检测引擎
     * 注：初始化成功与否通过listener返回
     * @param context
     * @param mode 模式，默认为1
     * @param listener 初始化监听
     */
    fun initMNNFaceConfig(context: Context, mode: Int = 1, listener: OnEngineInitListener) {
        val config = MNNKitFaceConfig(context, mode)
        if (mFaceEngine != null) {
            val face = mFaceEngine as? MNNKitFace
            //已创建引擎，且配置相同则无需重复创建
            if (face != null && config.isSameConfig(face.config as BaseFaceConfig)) {
                // Reports success at once because the existing engine is reused and create is not
                // called again.
                listener.init(true)
                return
            }
            //这里的引擎或配置不同，则需要先释放
            mFaceEngine?.release()
        }
        //创建MNN引擎
        mFaceEngine = MNNKitFace(config, listener)
        //初始化MNN引擎
        mFaceEngine?.create()
    }
}
