package com.alvaza.models;

/**
 * Face beauty and reshaping amounts for one face (mIndext, -1 for every face). 0 leaves a feature as
 * it is.
 */
public class BeautyValue {
    public int mIndext = -1;
    public float beauty;
    public float whitening;
    public float ruddy;
    public float thin_face;
    public float small_face;
    public float narrow_face;
    public float eye_size;
    public float eye_height;
    public float eyetail_elevation;
    public float binocular_spacing;
    public float eyebrow_thickness;
    public float eyebrow_height;
    public float eyebrow_spacing;
    public float eyebrow_tail_elevation;
    public float nose_width;
    public float nose_height;
    public float small_mouth;

    /** Whether any amount differs from 0. */
    public boolean isModify() {
        return beauty != 0 || whitening != 0 || ruddy != 0 || thin_face != 0 || small_face != 0
                || narrow_face != 0 || eye_size != 0 || eye_height != 0 || eyetail_elevation != 0
                || binocular_spacing != 0 || eyebrow_thickness != 0 || eyebrow_height != 0
                || eyebrow_spacing != 0 || eyebrow_tail_elevation != 0 || nose_width != 0
                || nose_height != 0 || small_mouth != 0;
    }
}
