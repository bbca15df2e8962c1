/*
 * Contract for setting a background path and reading the current one back.
 */
package com.lannovo.uisdk.fragment.canvas.callback;

public interface BackgroundCallback {

    void setPath(String path);

    String getCurrentPath();

}
