/*
 * Stores face-reshaping amounts for a template (face width, chin, forehead, nose, smile, eyes and
 * mouth) and converts them to and from both JSON and BeautyFaceInfo through the BaseInfo contract.
 * readJson and setData fill the fields, while toJson and getData build new objects from them.
 * Several fields go by different names on the BeautyFaceInfo side, so the mappings in getData and
 * setData must be changed as a pair. The class owns no files, so moving a template needs no work
 * here.
 */
package com.lannovo.uisdk.bean.template.bean;

import com.lannovo.uisdk.bean.template.BaseInfo;
import com.lannovo.uisdk.beauty.bean.BeautyFaceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateBeautyFace implements BaseInfo<BeautyFaceInfo> {

    /**
     * Holds the value exchanged with BeautyFaceInfo's face width, not a separate lift setting.
     */
    private float mFaceLift = 0;//大小脸 美型，脸框

    /**
     * 下巴宽
     */
    private float mChinWidth;
    /**
     * 下巴高
     */
    private float mChinHeight;
    /**
     * 额头 face height
     */
    private float mForehead;
    /**
     * 鼻宽
     */
    private float mNoseWidth;
    /**
     * 鼻高
     */
    private float mNoseHeight;
    /**
     * 微笑
     */
    private float mSmile;

    /**
     * 眼角
     */
    private float mEyeTilt;
    /**
     * 眼距
     */
    private float mEyeDistance;
    /**
     * 眼宽
     */
    private float mEyeWidth;
    /**
     * 眼高
     */
    private float mEyeHeight;
    /**
     * 口高
     */
    private float mMouthUpper;
    /**
     * 口低
     */
    private float mMouthLower;
    /**
     * 口宽
     */
    private float mMouthWidth;

    /**
     * These are the stored JSON key names. They must stay exactly as they are, spelling included,
     * or saved templates will no longer be read back.
     */
    private static final String KEY_FACE_LIFT = "faceLift";
    private static final String KEY_CHIN_WIDTH = "chinW";
    private static final String KEY_CHIN_HEIGHT = "chinH";
    private static final String KEY_FOREHEAD = "foreHead";
    private static final String KEY_NOSE_WIDTH = "noseW";
    private static final String KEY_NOSE_HEIGHT = "noseH";
    private static final String KEY_SMILE = "smile";
    private static final String KEY_EYE_TILT = "eyeTilt";
    private static final String KEY_EYE_DISTANCE = "eyeDistance";
    private static final String KEY_EYE_WIDTH = "eyeW";
    private static final String KEY_EYE_HEIGHT = "eyeH";
    private static final String KEY_MOUTH_UPPER = "mouthUpper";
    private static final String KEY_MOUTH_LOWER = "moutherLower";
    private static final String KEY_MOUTH_WIDTH = "moutherWidth";

    public TemplateBeautyFace() {
    }

    /**
     * A missing or non-numeric key becomes NaN through optDouble rather than 0. toJson then leaves
     * that key out, so an absent value stays absent across a round trip. Returns false only for a
     * null object.
     */
    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }

        // Every field is overwritten, so no value from an earlier readJson or setData survives
        // this call.
        mFaceLift = (float) jsonObject.optDouble(KEY_FACE_LIFT);
        mChinWidth = (float) jsonObject.optDouble(KEY_CHIN_WIDTH);
        mChinHeight = (float) jsonObject.optDouble(KEY_CHIN_HEIGHT);
        mForehead = (float) jsonObject.optDouble(KEY_FOREHEAD);
        mNoseWidth = (float) jsonObject.optDouble(KEY_NOSE_WIDTH);
        mNoseHeight = (float) jsonObject.optDouble(KEY_NOSE_HEIGHT);
        mSmile = (float) jsonObject.optDouble(KEY_SMILE);
        mEyeTilt = (float) jsonObject.optDouble(KEY_EYE_TILT);
        mEyeDistance = (float) jsonObject.optDouble(KEY_EYE_DISTANCE);
        mEyeWidth = (float) jsonObject.optDouble(KEY_EYE_WIDTH);
        mEyeHeight = (float) jsonObject.optDouble(KEY_EYE_HEIGHT);
        mMouthUpper = (float) jsonObject.optDouble(KEY_MOUTH_UPPER);
        mMouthLower = (float) jsonObject.optDouble(KEY_MOUTH_LOWER);
        mMouthWidth = (float) jsonObject.optDouble(KEY_MOUTH_WIDTH);
        return true;
    }

    /**
     * Always returns a new object holding every field that is not NaN, under the same keys
     * readJson uses.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            putIfNumber(jsonObject, KEY_FACE_LIFT, mFaceLift);
            putIfNumber(jsonObject, KEY_CHIN_WIDTH, mChinWidth);
            putIfNumber(jsonObject, KEY_CHIN_HEIGHT, mChinHeight);
            putIfNumber(jsonObject, KEY_FOREHEAD, mForehead);
            putIfNumber(jsonObject, KEY_NOSE_WIDTH, mNoseWidth);
            putIfNumber(jsonObject, KEY_NOSE_HEIGHT, mNoseHeight);
            putIfNumber(jsonObject, KEY_SMILE, mSmile);
            putIfNumber(jsonObject, KEY_EYE_TILT, mEyeTilt);
            putIfNumber(jsonObject, KEY_EYE_DISTANCE, mEyeDistance);
            putIfNumber(jsonObject, KEY_EYE_WIDTH, mEyeWidth);
            putIfNumber(jsonObject, KEY_EYE_HEIGHT, mEyeHeight);
            putIfNumber(jsonObject, KEY_MOUTH_UPPER, mMouthUpper);
            putIfNumber(jsonObject, KEY_MOUTH_LOWER, mMouthLower);
            putIfNumber(jsonObject, KEY_MOUTH_WIDTH, mMouthWidth);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put fails, the object is still returned, holding the keys added before the failure.
        return jsonObject;
    }

    /**
     * Skips NaN because org.json rejects non-finite numbers. For example, NaN leaves the key
     * absent, while 0.3f is stored.
     */
    private static void putIfNumber(JSONObject json, String key, float value) throws JSONException {
        if (!Float.isNaN(value)) {
            json.put(key, value);
        }
    }

    @Override
    public String toString() {
        return "TemplateBeautyFace{" +
                "mFaceLift=" + mFaceLift +
                ", mChinWidth=" + mChinWidth +
                ", mChinHeight=" + mChinHeight +
                ", mForehead=" + mForehead +
                ", mNoseWidth=" + mNoseWidth +
                ", mNoseHeight=" + mNoseHeight +
                ", mSmile=" + mSmile +
                ", mEyeTilt=" + mEyeTilt +
                ", mEyeDistance=" + mEyeDistance +
                ", mEyeWidth=" + mEyeWidth +
                ", mEyeHeight=" + mEyeHeight +
                ", mMouthUpper=" + mMouthUpper +
                ", mMouthLower=" + mMouthLower +
                ", mMouthWidth=" + mMouthWidth +
                '}';
    }

    /**
     * Returns true without doing anything, since the fields are plain numbers and refer to no
     * files.
     */
    @Override
    public boolean moveFile(String oldRootPath, String rootPath, String relativePath) {
        return true;
    }

    /**
     * Builds a new BeautyFaceInfo on every call and ignores rootPath. mFaceLift feeds the face
     * width, mForehead the face height, mEyeTilt the eye slant, and the two mouth heights feed the
     * upper and lower lip. NaN values read from missing keys are passed through unchanged.
     */
    @Override
    public BeautyFaceInfo getData(String rootPath) {
        BeautyFaceInfo beautyFaceInfo = new BeautyFaceInfo(0, 1.0f, null, null);
        beautyFaceInfo.setFaceWidth(mFaceLift);
        beautyFaceInfo.setChinWidth(mChinWidth);
        beautyFaceInfo.setChinHeight(mChinHeight);
        beautyFaceInfo.setFaceHeight(mForehead);
        beautyFaceInfo.setNoseWidth(mNoseWidth);
        beautyFaceInfo.setNoseHeight(mNoseHeight);
        beautyFaceInfo.setSmile(mSmile);
        beautyFaceInfo.setEyeSlant(mEyeTilt);
        beautyFaceInfo.setEyeDistance(mEyeDistance);
        beautyFaceInfo.setEyeWidth(mEyeWidth);
        beautyFaceInfo.setEyeHeight(mEyeHeight);
        beautyFaceInfo.setLipUpper(mMouthUpper);
        beautyFaceInfo.setLipLower(mMouthLower);
        beautyFaceInfo.setMouthWidth(mMouthWidth);
        return beautyFaceInfo;
    }

    /**
     * The reverse of getData, using the same name pairs. A null argument returns false and leaves
     * every field unchanged.
     */
    @Override
    public boolean setData(BeautyFaceInfo data) {
        if (data == null) {
            return false;
        }
        mFaceLift = data.getFaceWidth();
        mChinWidth = data.getChinWidth();
        mChinHeight = data.getChinHeight();
        mForehead = data.getFaceHeight();
        mNoseWidth = data.getNoseWidth();
        mNoseHeight = data.getNoseHeight();
        mSmile = data.getSmile();
        mEyeTilt = data.getEyeSlant();
        mEyeDistance = data.getEyeDistance();
        mEyeWidth = data.getEyeWidth();
        mEyeHeight = data.getEyeHeight();
        mMouthUpper = data.getLipUpper();
        mMouthLower = data.getLipLower();
        mMouthWidth = data.getMouthWidth();
        return true;
    }

}
