package com.lannovo.uisdk.beauty.bean;

import com.lannovo.uisdk.bean.model.IMediaParamImp;

/** Beauty values of one picture: the tone values (brightness) plus whitening; NaN means unset. */
public class BeautyInfo extends IMediaParamImp {
    private float whitening = Float.NaN;

    public float getWhitening() {
        return whitening;
    }

    public void setWhitening(float whitening) {
        this.whitening = whitening;
    }

    @Override
    public BeautyInfo copy() {
        BeautyInfo copy = new BeautyInfo();
        copy.setBrightness(getBrightness());
        copy.whitening = whitening;
        return copy;
    }
}
