package com.dalrivio.camera.entry

import androidx.activity.result.contract.ActivityResultContract

/**
 * 合同提供接口，用于获取相册选择和音乐选择的ActivityResultContract。
 */
interface ContractProvider {
    /**
     * 获取相册选择的[ActivityResultContract]。
     *
     * 该方法返回一个用于从相册中选择媒体项的[ActivityResultContract]。
     *
     * @return [ActivityResultContract]实例，用于相册选择。
     */
    fun onActionAlbum(): ActivityResultContract<Void?, ArrayList<String>?>?

    /**
     * 获取音乐选择的[ActivityResultContract]。
     *
     * 该方法返回一个用于从音乐库中选择音乐项的[ActivityResultContract]。
     *
     * @return [ActivityResultContract]实例，用于音乐选择。
     */
    fun onActionMusic(): ActivityResultContract<Void?, ArrayList<String>?>?
}
