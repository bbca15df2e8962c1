package com.lannovo.api;

import com.lannovo.api.manager.ExportConfiguration;
import com.lannovo.api.manager.UIConfiguration;

/**
 * Holds the configurations the host hands to the editor; the editor reads them when it loads
 * materials, uploads drafts and saves pictures.
 */
public class SdkService {
    private UIConfiguration uiConfig = new UIConfiguration.Builder().get();
    private ExportConfiguration exportConfig = new ExportConfiguration.Builder().get();

    SdkService() {
    }

    public void initConfiguration(UIConfiguration uiConfiguration, ExportConfiguration exportConfiguration) {
        if (uiConfiguration != null) {
            uiConfig = uiConfiguration;
        }
        if (exportConfiguration != null) {
            exportConfig = exportConfiguration;
        }
    }

    public UIConfiguration getUIConfig() {
        return uiConfig;
    }

    public ExportConfiguration getExportConfig() {
        return exportConfig;
    }
}
