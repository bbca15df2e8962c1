package com.lannovo.uisdk.bean.model;

/**
 * A picture's edit state that the engine's object carries as its tag: its segmentation (0 for
 * none) and the segmentation mask's path.
 */
public class ImageOb {
    private int segment;
    private String maskPath;

    public int getSegment() {
        return segment;
    }

    public void setSegment(int segment) {
        this.segment = segment;
    }

    public boolean isSegment() {
        return segment != 0;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public ImageOb copy() {
        ImageOb ob = new ImageOb();
        ob.segment = segment;
        ob.maskPath = maskPath;
        return ob;
    }
}
