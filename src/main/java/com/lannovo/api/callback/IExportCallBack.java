package com.lannovo.api.callback;

import android.content.Context;

import androidx.activity.result.contract.ActivityResultContract;

import com.lannovo.bean.template.RReplaceMedia;
import com.alvaza.models.PEImageObject;

import java.util.ArrayList;

/**
 * The host's side of the editor: the export guide shown before saving (the host answers with
 * SdkEntry.onContinueExport) and the album / template-album / make-template screens the editor
 * opens.
 */
public interface IExportCallBack {

    void onExport(Context context, int type);

    ActivityResultContract<Void, ArrayList<String>> onActionAlbum();

    ActivityResultContract<ArrayList<RReplaceMedia>, ArrayList<PEImageObject>> onActionTemplateAlbum();

    ActivityResultContract<Void, Boolean> onActionMakeTemplate();
}
