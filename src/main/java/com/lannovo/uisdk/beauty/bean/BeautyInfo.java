package com.lannovo.uisdk.beauty.bean;

import com.lannovo.uisdk.bean.model.IMediaParamImp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Beauty values of one picture: the tone values (brightness) plus whitening (NaN means unset), the
 * picture they started from and its faces (each with its hair).
 */
public class BeautyInfo extends IMediaParamImp {
    private float whitening = Float.NaN;
    private String baseMediaPath;
    private transient List<BeautyFaceInfo> faceList = new ArrayList<>();

    public String getBaseMediaPath() {
        return baseMediaPath;
    }

    public void setBaseMediaPath(String baseMediaPath) {
        this.baseMediaPath = baseMediaPath;
    }

    public List<BeautyFaceInfo> getFaceList() {
        return faceList;
    }

    public void setFaceList(List<BeautyFaceInfo> faceList) {
        this.faceList = faceList == null ? new ArrayList<>() : faceList;
    }

    /** The face of that id, null when the picture has none. */
    public BeautyFaceInfo getBeautyFace(int faceId) {
        for (BeautyFaceInfo face : faceList) {
            if (face.getFaceId() == faceId) {
                return face;
            }
        }
        return null;
    }

    /** Drops the hair layers whose picture is gone (a draft read back after the cache was cleared). */
    public void fixHairParam() {
        for (BeautyFaceInfo face : faceList) {
            FaceHairInfo hairInfo = face.getHairInfo();
            if (hairInfo.getHair() != null && !new File(hairInfo.getHair().getPath()).exists()) {
                hairInfo.setHair(null);
            }
        }
    }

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
        copy.baseMediaPath = baseMediaPath;
        for (BeautyFaceInfo face : faceList) {
            copy.faceList.add(face.copy());
        }
        return copy;
    }
}
