package com.alvaza.listener;

/**
 * Export progress. Returning false from onExporting cancels the export.
 */
public interface ExportListener {
    default void onExportStart() {
    }

    default boolean onExporting(int progress, int max) {
        return true;
    }

    void onExportEnd(int result, int extra, String info);
}
