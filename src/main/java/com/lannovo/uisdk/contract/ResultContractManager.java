/*
 * Lazily created singleton that holds one IExportCallBack, through which the UI gets
 * activity-result contracts for picking album media, replacing template media and making a
 * template, and reports export progress. Progress goes out as message 11 to a handler on the main
 * looper, so onExport runs on the main thread whatever thread posted it. With no callback
 * registered, each contract getter returns null and posting does nothing.
 */
package com.lannovo.uisdk.contract;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.activity.result.contract.ActivityResultContract;

import com.lannovo.api.callback.IExportCallBack;
import com.lannovo.bean.template.RReplaceMedia;
import com.alvaza.models.PEImageObject;

import java.util.ArrayList;

public class ResultContractManager {

    private static ResultContractManager instance;
    private IExportCallBack exportCallBack;

    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // The callback is checked again here because setExportCallBack may have cleared it
            // between posting and delivery.
            if (message.what == 11 && exportCallBack != null) {
                exportCallBack.onExport((Context) message.obj, message.arg1);
            }
            // Drops the Context reference so the Message, once returned to the pool, no longer
            // holds it.
            message.obj = null;
        }
    };

    private ResultContractManager() {
    }

    public static ResultContractManager getInstance() {
        if (instance == null) {
            instance = new ResultContractManager();
        }
        return instance;
    }

    public ActivityResultContract<Void, ArrayList<String>> getAlbumContract() {
        return exportCallBack != null ? exportCallBack.onActionAlbum() : null;
    }

    public ActivityResultContract<ArrayList<RReplaceMedia>, ArrayList<PEImageObject>> getTemplateAlbumContract() {
        return exportCallBack != null ? exportCallBack.onActionTemplateAlbum() : null;
    }

    public ActivityResultContract<Void, Boolean> getMakeTemplateContract() {
        return exportCallBack != null ? exportCallBack.onActionMakeTemplate() : null;
    }

    public void postExportMessage(Context context, int extractProgress) {
        if (exportCallBack != null) {
            // The Context travels in obj and the progress in arg1; handleMessage unpacks both on
            // the main thread.
            Message message = messageHandler.obtainMessage(11);
            message.obj = context;
            message.arg1 = extractProgress;
            message.sendToTarget();
        }
    }

    /**
     * Passing null turns the contract getters and the progress posting into no-ops.
     */
    public void setExportCallBack(IExportCallBack iExportCallBack) {
        this.exportCallBack = iExportCallBack;
    }
}
