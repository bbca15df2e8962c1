package com.alvaza.listener;

public interface ExportListener {
    default void onExportEnd(int p0, int p1, java.lang.String p2) {
    }
    default void onExportStart() {
    }
    default void onExportEnd(int p0, int p1, java.lang.Object p2) {
    }
    default boolean onExporting(int p0, int p1) {
        return false;
    }
}
