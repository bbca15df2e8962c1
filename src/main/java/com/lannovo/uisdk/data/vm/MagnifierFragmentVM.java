/*
 * Holds the settings of a magnifier effect: size, radius, scale, angle, a source centre, a mask
 * centre and an outline colour. It turns them into an EffectInfo made of uniform parameters and
 * posts it through a LiveData. Most setters call refreshConfig, which builds each parameter with
 * initValue from the current fields. restoreParam works the other way, loading the fields back
 * from a saved parameter list. setId must hold a positive id that EffectManager has a directory
 * for before anything non-null is posted. Separately, loadPen fetches a list in the background and
 * caches it per SortBean id, and getPenList reads that cache.
 */
package com.lannovo.uisdk.data.vm;

import android.app.Application;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lannovo.bean.DataBean;
import com.lannovo.bean.DataResult;
import com.lannovo.bean.SortBean;
import com.lannovo.api.client.ApiClient;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.EffectFilterInfo;
import com.lannovo.uisdk.bean.net.TResult;
import com.lannovo.uisdk.data.EffectManager;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.UniformParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MagnifierFragmentVM extends AndroidViewModel {
    public static final String OUT_LINE_COLOR = "outlineColor";
    private static final String TAG = "MagnifierFragmentVM";
    private final String type = "magnifier";//脚本的类型

    /**
     * Centres are kept shifted by this amount. initValue subtracts it and restoreParam adds it
     * back, so the default mCenter (0.2, 0.7) is sent as (-0.3, 0.2).
     */
    private static final float offset=0.5f;

    private float size = 0.2f; //默认:0.2
    private float radius = 0.4f;//半径 默认:0.4
    private float scale = 0.2f; //缩放 默认:0.2
    private float angle = 0.0f;//旋转角度
    private PointF mCenter = new PointF(0.2f, 0.7f); //调出的中心点，默认 (0.2,0.7)
    private PointF maskCenter = new PointF(0.6f, 0.3f); //放大中心点 默认(0.6,0.3)
    private int outlineColor = Color.WHITE;//线条颜色

    /**
     * Posts "0" when a loadPen finishes, whether from a cache hit, a fetch or a failed fetch.
     * Observers then call getPenList for the data.
     */
    private final MutableLiveData<String> dataLiveData = new MutableLiveData<>();
    /**
     * Keyed by SortBean id. Every access is made under this object's monitor, because loadPen
     * writes from a pool thread.
     */
    private final HashMap<String, TResult<DataBean>> mDataMap = new HashMap<>();

    public int getOutlineColor() {
        return outlineColor;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        refreshConfig();
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        refreshConfig();
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        // Only stores the value; the new angle reaches the effect at the next refreshConfig caused
        // by another setter.
        this.angle = angle;
    }

    public void setSize(float size) {
        this.size = size;
        refreshConfig();
    }

    public float getSize() {
        return size;
    }

    public MagnifierFragmentVM(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<String> getLiveDataPen() {
        return dataLiveData;
    }

    /**
     * Returns null for a null SortBean or for an id that has not been loaded and cached yet.
     */
    public synchronized List<DataBean> getPenList(SortBean data) {
        if (data == null) {
            return null;
        }
        TResult<DataBean> tResult = mDataMap.get(data.getId());
        if (tResult != null) {
            return tResult.getList();
        }
        return null;
    }

    public void loadPen(SortBean data) {
        ThreadPoolUtils.execute(() -> {
            if (data == null) {
                return;
            }
            String id = data.getId();
            boolean cached;
            synchronized (this) {
                cached = mDataMap.containsKey(id);
            }
            // A cached id only re-signals observers, so each id is fetched at most once after a
            // successful load.
            if (cached) {
                dataLiveData.postValue("0");
                return;
            }
            ArrayList<DataBean> list = new ArrayList<>();
            // The request uses the fixed type and an empty argument, so it does not depend on the
            // SortBean; the result is only filed under its id.
            DataResult response = ApiClient.fetchData(type, "");
            if (response != null) {
                if (response.getData() != null) {
                    List<DataBean> pens = new ArrayList<>();
                    // A "none" entry with id "-1" always comes first, so the list is non-empty
                    // whenever the response has data. A null response or null data caches nothing,
                    // and a later call fetches again.
                    pens.add(new DataBean("-1", getApplication().getString(R.string.lannovo_none), R.drawable.lannovo_ic_shape_none));
                    if (response.getData() != null) {
                        pens.addAll(response.getData());
                    }
                    list.addAll(pens);
                }
            }
            if (list.size() > 0) {
                synchronized (this) {
                    mDataMap.put(id, new TResult<>(data.getId(), list));
                }
            }
            dataLiveData.postValue("0");
        });
    }

    public void refreshConfig() {
        // A non-positive id posts null, which clears the effect for observers.
        if (mId <= 0) {
            mLiveData.postValue(null);
            return;
        }
        String path = EffectManager.getInstance().getDir(mId);
        // With no effect directory the method returns without posting, so observers keep the last
        // value.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            EffectInfo effect = new EffectInfo(mId);
            ArrayList<UniformParam> uniformParamList = new ArrayList<>();
            // The third argument is null for every entry; initValue builds the frames from the
            // current fields.
            uniformParamList.add(initValue("size", "float", null));
            uniformParamList.add(initValue("center", "floatArray", null));
            uniformParamList.add(initValue("maskCenter", "floatArray", null));
            uniformParamList.add(initValue("radius", "float", null));
            uniformParamList.add(initValue("scale", "float", null));
            uniformParamList.add(initValue("outlineColor", "floatArray", null));
            uniformParamList.add(initValue("angle", "float", null));
            effect.setUniformParamList(uniformParamList);
            mLiveData.postValue(effect);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public PointF getCenter() {
        return mCenter;
    }

    public void setCenter(PointF center) {
        // Keeps the caller's PointF object itself, so restoreParam later writes into that same
        // object.
        this.mCenter = center;
        refreshConfig();
    }

    public PointF getMaskCenter() {
        return maskCenter;
    }

    public void setMaskCenter(PointF maskCenter) {
        this.maskCenter = maskCenter;
        refreshConfig();
    }

    private MutableLiveData<EffectInfo> mLiveData = new MutableLiveData<>();

    public MutableLiveData<EffectInfo> getLiveData() {
        return mLiveData;
    }


    private int mId;

    /**
     * Does not refresh; the next setter or refreshConfig call uses the new id.
     */
    public void setId(int id) {
        mId = id;
    }


    public void setColor(int color) {
        this.outlineColor = color;
        refreshConfig();
    }

    /**
     * Sets the id and copies saved frame values back into the fields by parameter name, ignoring
     * names it does not know. It does not call refreshConfig, so nothing is posted until a setter
     * runs.
     */
    public void restoreParam(int id, ArrayList<UniformParam> list) {
        setId(id);
        if (list == null) {
            return;
        }
        for (UniformParam param : list) {
            String paramName = param.getParamName();

            if ("size".equals(paramName)) {
                if (param.getFrameArray().size() > 0) {
                    float value = param.getFrameArray().get(0).value;
                    size = value;
                }
                continue;
            }
            if ("center".equals(paramName)) {
                // The source centre is read only when exactly two frames are present.
                if (param.getFrameArray().size() == 2) {
                    float x = param.getFrameArray().get(0).value;
                    float y = param.getFrameArray().get(1).value;
                    // Undoes the shift applied in initValue: a stored -0.3 becomes 0.2.
                    mCenter.x = x+offset;
                    mCenter.y = y+offset;
                }
                continue;
            }
            if ("maskCenter".equals(paramName)) {
                if (param.getFrameArray().size() > 0) {
                    float x = param.getFrameArray().get(0).value;
                    float y = param.getFrameArray().get(1).value;
                    maskCenter.x = x+offset;
                    maskCenter.y = y+offset;
                }
                continue;
            }
            if ("radius".equals(paramName)) {
                if (param.getFrameArray().size() > 0) {
                    float value = param.getFrameArray().get(0).value;
                    radius = value;
                }
                continue;
            }
            if ("scale".equals(paramName)) {
                if (param.getFrameArray().size() > 0) {
                    float value = param.getFrameArray().get(0).value;
                    scale = value;
                }
                continue;
            }
            if (OUT_LINE_COLOR.equals(paramName)) {
                if (param.getFrameArray().size() > 0) {
                    // The colour is taken from the parameter's own colour, not from its four
                    // frames; the frames are only checked to be non-empty.
                    outlineColor = param.getColor();
                }
                continue;
            }
            if ("angle".equals(paramName)) {
                if (param.getFrameArray().size() > 0) {
                    angle = param.getFrameArray().get(0).value;
                }
                continue;
            }
        }
    }

    /**
     * Builds one parameter whose frames all have time 0 and hold the current field values. A name
     * it does not match gets no frames.
     */
    public UniformParam initValue(String name, String type, JSONArray value) throws JSONException {
        UniformParam uniformParam;
        // Only the outline colour parameter carries the packed int colour as well as its frames.
        if (OUT_LINE_COLOR.equals(name)) {
            uniformParam = new UniformParam(name, type, outlineColor);
        } else {
            uniformParam = new UniformParam(name, type);
        }
        if (uniformParam.getParamName().equals("size")) {
            uniformParam.addFrame(new UniformParam.Frame(0, size));
        } else if (uniformParam.getParamName().equals("center")) {
            uniformParam.addFrame(new UniformParam.Frame(0, mCenter.x-offset));
            uniformParam.addFrame(new UniformParam.Frame(0, mCenter.y-offset));
        } else if (uniformParam.getParamName().equals("maskCenter")) {
            uniformParam.addFrame(new UniformParam.Frame(0, maskCenter.x-offset));
            uniformParam.addFrame(new UniformParam.Frame(0, maskCenter.y-offset));
        } else if (uniformParam.getParamName().equals("radius")) {
            uniformParam.addFrame(new UniformParam.Frame(0, radius));
        } else if (uniformParam.getParamName().equals("scale")) {
            uniformParam.addFrame(new UniformParam.Frame(0, scale));
        } else if (uniformParam.getParamName().equals("outlineColor")) {

            // Splits the ARGB int into four 0..1 floats in A, R, G, B order. For example,
            // 0x80FF0000 gives 0.502, 1, 0, 0, and Color.WHITE gives 1, 1, 1, 1.
            final int color = outlineColor;
            uniformParam.addFrame(new UniformParam.Frame(0, (color >> 24 & 0xff) / 255.0f));
            uniformParam.addFrame(new UniformParam.Frame(0, (color >> 16 & 0xff) / 255.0f));
            uniformParam.addFrame(new UniformParam.Frame(0, (color >> 8 & 0xff) / 255.0f));
            uniformParam.addFrame(new UniformParam.Frame(0, (color & 0xff) / 255.0f));
        } else if (uniformParam.getParamName().equals("angle")) {
            uniformParam.addFrame(new UniformParam.Frame(0, angle));
        }
        return uniformParam;
    }

    /**
     * A null input gives an empty list, not null.
     */
    public ArrayList<EffectInfo> toEffectList(ArrayList<EffectFilterInfo> effectFilterList) {
        ArrayList<EffectInfo> list = new ArrayList<>();
        if (effectFilterList != null) {
            for (EffectFilterInfo effectFilterInfo : effectFilterList) {
                list.add(effectFilterInfo.toEffect());
            }
        }
        return list;
    }
}
