/*
 * Keeps one blur effect's settings (type, intensity, inner radius and centre point). It converts
 * them to a BlurConfig or BlurKeyframe, loads them back from either, and reads and writes them as
 * JSON. The type is stored as the BlurType ordinal plus one, so 0 means no blur and both getters
 * return null for it.
 */
package com.lannovo.uisdk.bean.template.bean;

import com.alvaza.models.BlurKeyframe;
import com.alvaza.models.VisualFilterConfig.BlurConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateBlur {
    /**
     * (int)模糊类型. ID
     */
    public int typeBlur = 0;
    /**
     * 模糊强度
     */
    public float blurIntensity;
    /**
     * 模糊中心点
     */
    public final SizeInfo centerPointFRadia = new SizeInfo();
    /**
     * float 模糊半径
     */
    public float radiusRadia = 0;

    private static final String KEY_BLUR_TYPE = "blurType";
    private static final String KEY_BLUR_RADIA_INTENSITY = "intensity";
    private static final String KEY_BLUR_RADIA_CENTER = "centerPoint";
    private static final String KEY_BLUR_RADIA_RADIUS = "radius";

    public TemplateBlur() {

    }

    /**
     * 获得 模糊效果配置
     */
    public BlurConfig getBlurConfig() {
        // For example, typeBlur 1 selects values[0]. A typeBlur of 0 gives -1 and one beyond the
        // enum size fails the bound check; both return null.
        int ordinal = typeBlur - 1;
        BlurConfig.BlurType[] values = BlurConfig.BlurType.values();
        if (ordinal < 0 || ordinal >= values.length) {
            return null;
        }
        BlurConfig blurConfig = new BlurConfig(values[ordinal]);
        blurConfig.setIntensity(blurIntensity);
        blurConfig.setInnerRadius(radiusRadia);
        blurConfig.setCenterPointF(centerPointFRadia.x, centerPointFRadia.y);

        return blurConfig;

    }

    /**
     * Uses the same type mapping and null cases as getBlurConfig, but produces a keyframe instead.
     */
    public BlurKeyframe getBlurKeyframe() {

        int ordinal = typeBlur - 1;
        BlurConfig.BlurType[] values = BlurConfig.BlurType.values();
        if (ordinal < 0 || ordinal >= values.length) {
            return null;
        }
        BlurKeyframe blurKeyframe = new BlurKeyframe(values[ordinal]);
        blurKeyframe.setInnerRadius(radiusRadia);
        blurKeyframe.setIntensity(blurIntensity);
        blurKeyframe.setCenterPointF(centerPointFRadia.x,centerPointFRadia.y);

        return blurKeyframe;
    }

    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return false;

        // A missing type gives 0, meaning no blur. A missing radius or intensity gives NaN, which
        // toJson later omits. Returns false only for null input.
        typeBlur = jsonObject.optInt(KEY_BLUR_TYPE);

        radiusRadia = (float) jsonObject.optDouble(KEY_BLUR_RADIA_RADIUS);
        blurIntensity = (float) jsonObject.optDouble(KEY_BLUR_RADIA_INTENSITY);
        JSONObject pointFObject = jsonObject.optJSONObject(KEY_BLUR_RADIA_CENTER);
        centerPointFRadia.readJson(pointFObject);
        return true;
    }

    /**
     * Loads the blur from a config. A null config leaves every field as it was.
     */
    public void setKeyframe(BlurConfig blurConfig) {
        if (blurConfig == null) {
            return;
        }

        // Adding one keeps the stored type away from 0, which getBlurConfig and getBlurKeyframe
        // treat as no blur. For example, ordinal 2 is stored as 3.
        typeBlur = blurConfig.getBlurType().ordinal() + 1;
        blurIntensity = blurConfig.getIntensity();
        radiusRadia = blurConfig.getInnerRadius();
        centerPointFRadia.setPintF(blurConfig.getCenterPointF());
        centerPointFRadia.setHideWH();
    }

    /**
     * Works the same as the BlurConfig overload. A null keyframe leaves every field unchanged.
     */
    public void setKeyframe(BlurKeyframe blurKeyframe) {
        if (blurKeyframe == null) {
            return;
        }

        typeBlur = blurKeyframe.getBlurType().ordinal() + 1;
        blurIntensity = blurKeyframe.getIntensity();
        radiusRadia = blurKeyframe.getInnerRadius();
        centerPointFRadia.setPintF(blurKeyframe.getCenterPointF());
        centerPointFRadia.setHideWH();
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_BLUR_TYPE, typeBlur);
            // NaN fields are skipped because org.json refuses non-finite numbers. The type and the
            // centre are always written.
            if (!Float.isNaN(blurIntensity))
                jsonObject.put(KEY_BLUR_RADIA_INTENSITY, blurIntensity);
            if (!Float.isNaN(radiusRadia))
                jsonObject.put(KEY_BLUR_RADIA_RADIUS, radiusRadia);
            JSONObject pointFObject = centerPointFRadia.toJson();
            jsonObject.put(KEY_BLUR_RADIA_CENTER, pointFObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "TemplateBlur{" +
                "typeBlur=" + typeBlur +
                ", blurIntensity=" + blurIntensity +
                ", centerPointFRadia=" + centerPointFRadia +
                ", radiusRadia=" + radiusRadia +
                '}';
    }

}
