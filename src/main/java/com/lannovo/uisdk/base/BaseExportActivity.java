package com.lannovo.uisdk.base;

import android.content.Intent;

import com.lannovo.api.manager.ExportConfiguration;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.contract.ResultContractManager;
import com.alvaza.VirtualImage;
import com.alvaza.listener.ExportListener;

/**
 * A screen that saves its picture: startExport asks the host's export guide first when the
 * ExportConfiguration wants it (the host answers through SdkEntry.onContinueExport), then
 * exportVideo saves; a saved picture's path is returned under "edit_result".
 */
public abstract class BaseExportActivity extends BasePlayerActivity {
    public static final String RESULT_PATH = "edit_result";

    protected ExportConfiguration exportConfig;
    /** The shortest side of the saved picture, 0 to keep the picture's size. */
    protected int exportMinSide;
    /** Where exportVideo saves the picture; returned when the engine reports success. */
    protected String exportPath;

    protected final ExportListener exportListener = new ExportListener() {
        @Override
        public void onExportStart() {
            showLoading(getString(R.string.lannovo_saving_image));
        }

        @Override
        public void onExportEnd(int result, int extra, String info) {
            dismissLoading();
            if (result == VirtualImage.RESULT_SUCCESS && exportPath != null) {
                onExportSuccess(exportPath);
            } else {
                showToast(R.string.lannovo_save_error);
            }
        }
    };

    public abstract ExportConfiguration getExportConfiguration();

    public abstract void exportVideo();

    protected void startExport() {
        exportConfig = getExportConfiguration();
        exportMinSide = exportConfig.getMinSide();
        if (exportConfig.isCustomExportGuide()) {
            ResultContractManager.getInstance().postExportMessage(this, 0);
        } else {
            exportVideo();
        }
    }

    /** The host's answer to its export guide. */
    public void onContinueExport(boolean cancel, int minSide) {
        if (!cancel) {
            exportMinSide = minSide;
            exportVideo();
        }
    }

    protected void onExportSuccess(String path) {
        setResult(RESULT_OK, new Intent().putExtra(RESULT_PATH, path));
        finish();
    }
}
