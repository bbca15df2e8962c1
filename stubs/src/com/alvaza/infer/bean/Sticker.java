// Stand-in (not the real engine): a face sticker package of the native AI effect library (face tracking), which
// can't be loaded here. It only knows where its files are.
package com.alvaza.infer.bean;

public class Sticker {
    private final String path;

    public Sticker(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
