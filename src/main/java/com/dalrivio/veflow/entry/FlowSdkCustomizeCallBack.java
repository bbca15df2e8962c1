package com.dalrivio.veflow.entry;

import android.content.Context;

import androidx.activity.result.contract.ActivityResultContract;

import java.util.ArrayList;

/**
 * 宿主自定义回调：相册、音乐选择，以及导出前的处理（例如会员校验）。
 * Set by FlowSdkInit.init and held by FlowCallbackHolder.
 */
public interface FlowSdkCustomizeCallBack {
    /** 宿主的相册选择，返回所选文件路径；null 时不提供 */
    ActivityResultContract<Void, ArrayList<String>> onActionAlbum();

    /** 宿主的音乐选择，返回所选文件路径；null 时不提供 */
    ActivityResultContract<Void, ArrayList<String>> onActionMusic();

    /** 导出前调用，宿主确认后调用 FlowSdkInit.onContinueExport 继续导出 */
    void onExport(Context context);
}
