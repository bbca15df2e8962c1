package com.zendarel.media.picker.model;

/** What the picker is asked for: at most max pictures; requestCode comes back with the result. */
public class MediaPickerParameter {
    private int max = 1;
    private int requestCode;

    public MediaPickerParameter max(int max) {
        this.max = max;
        return this;
    }

    public MediaPickerParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public int getMax() {
        return max;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
