package com.lannovo.api;

import android.content.Context;

import com.lannovo.api.callback.IExportCallBack;
import com.lannovo.image2.PathUtils;
import com.lannovo.uisdk.base.BaseExportActivity;
import com.lannovo.uisdk.contract.ResultContractManager;
import com.lannovo.uisdk.data.EffectManager;
import com.lannovo.uisdk.edit.DraftManager;
import com.lannovo.uisdk.util.AppConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The image editor's entry for the host: init once (from the Application), then hand over the
 * configurations, list and delete drafts, and continue an export the host's export guide held.
 */
public class SdkEntry {
    private static final SdkService SERVICE = new SdkService();
    private static boolean initialized;

    private SdkEntry() {
    }

    public static void init(Context context, IExportCallBack exportCallBack) {
        AppConfiguration.init(context);
        PathUtils.initialize(context);
        DraftManager.getInstance().init(context);
        // The effects unpacked on earlier runs are registered again.
        EffectManager.getInstance().init(context);
        ResultContractManager.getInstance().setExportCallBack(exportCallBack);
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static SdkService getSdkService() {
        return SERVICE;
    }

    /** The saved drafts, the last changed first. */
    public static List<IVirtualImageInfo> getDraftList(Context context) {
        DraftManager.getInstance().init(context);
        return new ArrayList<>(DraftManager.getInstance().getAll());
    }

    public static void deleteDraft(Context context, IVirtualImageInfo info) {
        DraftManager.getInstance().init(context);
        DraftManager.getInstance().delete(info.getId());
    }

    /**
     * The host's answer to IExportCallBack.onExport: the editor (context) saves its picture with
     * the given shortest side, or not at all when cancel is true.
     */
    public static void onContinueExport(Context context, boolean cancel, int minSide) {
        if (context instanceof BaseExportActivity) {
            ((BaseExportActivity) context).onContinueExport(cancel, minSide);
        }
    }
}
