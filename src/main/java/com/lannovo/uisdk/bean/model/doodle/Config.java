/*
 * Holds one brush resource: the category and resource beans it came from, plus the name,
 * description, version and DoodleConfig read from the config.json file in its unpacked folder.
 * parsingConfig fills these fields from disk and records the folder. copy and the Parcelable
 * methods carry the same seven fields, so a stroke can keep its own snapshot of the brush.
 */
package com.lannovo.uisdk.bean.model.doodle;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.lannovo.bean.DataBean;
import com.lannovo.bean.SortBean;
import com.dalrivio.veflow.helper.gson.Gson;
import com.alvaza.annotation.Keep;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.doodle.DoodleConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class Config implements Parcelable {
    private SortBean mSortBean;
    private DataBean mDataBean;
    private String name;
    private String describe;
    private float version;
    private DoodleConfig mConfig;
    /**
     * Set by parsingConfig on every call, even when parsing then fails, so it can name a folder
     * whose config was never loaded.
     */
    private String mLocalPath;//本地路径

    public Config(SortBean sortBean, DataBean dataBean) {
        mSortBean = sortBean;
        mDataBean = dataBean;
    }

    /**
     * Never returns null: when nothing was parsed or parcelled, an empty DoodleConfig is created
     * on the first call and kept, so later callers all edit that same instance.
     */
    public DoodleConfig getConfig() {
        if (mConfig == null) {
            mConfig = new DoodleConfig();
        }
        return mConfig;
    }

    public SortBean getSortBean() {
        return mSortBean;
    }

    /**
     * The sort and data beans are shared with the copy, while the DoodleConfig goes through its
     * own copy(), so the copy holds a separate DoodleConfig object; a null mConfig stays null
     * until getConfig() is called on the copy.
     */
    public Config copy(){
        Config config = new Config(mSortBean,mDataBean);
        config.name = name;
        config.describe = describe;
        config.version = version;
        config.mLocalPath = mLocalPath;
        if (null != mConfig){
            config.mConfig = mConfig.copy();
        }
        return config;
    }

    public DataBean getDataBean() {
        return mDataBean;
    }

    public String getName() {
        return name;
    }

    public String getDescribe() {
        return describe;
    }

    public float getVersion() {
        return version;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    /**
     * Returns true only when config.json exists, is not empty, parses as JSON and holds a "config"
     * object that Gson turns into a non-null DoodleConfig; every other case returns false. Name,
     * describe and version are read before that last check, so a false result can still leave them
     * filled.
     */
    public boolean parsingConfig(String path) {
        mLocalPath = path;

        String filePath = new File(path, DoodleManager.CONFIG).getAbsolutePath();
        File configFile = new File(filePath);
        if (configFile.exists()) {
            String txtFile = FileUtils.readTxtFile(configFile);
            if (TextUtils.isEmpty(txtFile)) {
                return false;
            }
            try {
                JSONObject jsonObject = new JSONObject(txtFile);
                name = jsonObject.optString("name");
                describe = jsonObject.optString("describe");
                // optDouble yields NaN when the key is missing or not numeric, so version then
                // becomes NaN rather than 0.
                version = (float) jsonObject.optDouble("version");

                JSONObject object = jsonObject.optJSONObject("config");
                if (object != null) {
                    mConfig = (DoodleConfig) Gson.Companion.getInstance().
                            fromJson(object.toString(), new TypeToken<DoodleConfig>() {
                            }.getType());
                    if (mConfig != null) {
                        // The root path is the brush folder passed in, not the path of config.json
                        // itself.
                        mConfig.setRootPath(path);
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match readFromParcel field by field; a new field has to go at
        // the same position in both.
        dest.writeParcelable(this.mSortBean, flags);
        dest.writeParcelable(this.mDataBean, flags);
        dest.writeString(this.name);
        dest.writeString(this.describe);
        dest.writeFloat(this.version);
        dest.writeParcelable(this.mConfig, flags);
        dest.writeString(this.mLocalPath);
    }

    protected Config(Parcel in) {
        this.readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        this.mSortBean = in.readParcelable(SortBean.class.getClassLoader());
        this.mDataBean = in.readParcelable(DataBean.class.getClassLoader());
        this.name = in.readString();
        this.describe = in.readString();
        this.version = in.readFloat();
        this.mConfig = in.readParcelable(DoodleConfig.class.getClassLoader());
        this.mLocalPath = in.readString();
    }

    public static final Creator<Config> CREATOR = new Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel source) {
            return new Config(source);
        }

        @Override
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };
}
