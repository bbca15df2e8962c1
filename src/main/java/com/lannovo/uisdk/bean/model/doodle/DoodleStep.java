/*
 * Records one finished stroke: its DoodleItem with the pen points, a private copy of the brush
 * Config, and the brush values needed to rebuild it. Saving calls moveFile, which writes the
 * points to a JSON file and copies the brush folder into a target folder, then toJson, which
 * records the resulting relative paths and the brush values. Loading runs the other way: readJson
 * restores those fields with an empty item, then parse resolves the paths against a root folder,
 * reloads the Config through DoodleManager and refills the item's points.
 */
package com.lannovo.uisdk.bean.model.doodle;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lannovo.bean.DataBean;
import com.lannovo.bean.SortBean;
import com.lannovo.image2.PathUtils;
import com.lannovo.uisdk.util.ViewFinder;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.doodle.DoodleConfig;
import com.alvaza.doodle.DoodleItem;
import com.alvaza.doodle.PointInfo;

import app.media.JsonConverter;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoodleStep implements Parcelable {
    private Config config;
    private DoodleItem item;
    public String networkCategoryId;//分类id
    public String networkResourceId;// 资源id

    /**
     * Defaults that parse applies when readJson has not set them; toJson reads the live values
     * from the item's config, not from these fields.
     */
    private int shapeMode = -1;
    private float size = 1;
    private int color = -1;
    private float opacity = 1;
    private float hardness = 0;
    private String movePath;
    private String sourcePath;
    /**
     * Parcelled, so a step that already exported skips the work after unparcelling too.
     */
    private boolean mSuccess;

    public DoodleStep() {

    }

    public DoodleStep(final DoodleItem item, final Config config) {
        this.item = item;
        if (null != config) {
            this.config = config.copy();
        }
    }

    public DoodleItem getItem() {
        return item;
    }

    /**
     * The copy gets a copied item and another copy of the Config, but brush values, network ids,
     * paths and mSuccess fall back to their defaults.
     */
    public DoodleStep copy() {
        return new DoodleStep(item.copy(), config);
    }

    public boolean moveFile(String root, String target, String mp4RootPath) {
        if (mSuccess) {
            return true;
        }
        // Set before the work so a repeat call returns early; only a copy error from
        // syncCopyFolder turns it back to false, which lets the next call try again. The points
        // file write is not checked.
        mSuccess = true;

        ArrayList<PointInfo> points = item.getPointList();
        if (points.size() > 0) {
            // The file is written under target, while sourcePath keeps the same name under
            // mp4RootPath, which parse later resolves against its root. A stroke with no points
            // writes no file and leaves sourcePath unset.
            String jsonFileName = ViewFinder.generateName() + ".json";
            sourcePath = mp4RootPath + "/" + jsonFileName;
            String path = PathUtils.resolvePath(target, jsonFileName);
            JSONArray jsonArray = new JSONArray();
            for (PointInfo info : points) {
                JSONObject pointJson = new JSONObject();
                try {
                    pointJson.put(KEY_POINT_X, info.getX());
                    pointJson.put(KEY_POINT_Y, info.getY());
                    pointJson.put(KEY_POINT_PRESSURE, info.getPressure());
                    pointJson.put(KEY_POINT_TIME, info.getTime());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(pointJson);
            }
            FileUtils.writeText2File(jsonArray.toString(), path);
        }

        if (null != config) {
            String configDir = config.getLocalPath();
            if (FileUtils.isExist(configDir)) {
                File source = new File(configDir);
                // The copied folder is named after the hash of the config folder's path, so steps
                // using the same brush folder copy it to the same target name.
                String name = String.valueOf(configDir.hashCode());

                movePath = mp4RootPath + "/" + name;
                File targetFolder = new File(target, name);

                FileUtils.syncCopyFolder(source, targetFolder, new FileUtils.IExport2() {
                    @Override
                    public boolean onProgress(int progress, int max) {
                        return false;
                    }

                    @Override
                    public void onError() {
                        mSuccess = false;
                    }
                });
            }
        }
        return mSuccess;
    }


    /**
     * Rebuilds item in this order: Config, brush values, then points. Returns false when
     * sourcePath is empty or the file is not a JSON array, and true when the read text is empty or
     * all points were added; in every case item has already been replaced.
     */
    public boolean parse(String root) {

        if (!TextUtils.isEmpty(movePath)) {
            String configPath = PathUtils.resolvePath(root, movePath);
            SortBean sortBean = new SortBean();
            sortBean.setId(networkCategoryId);
            DataBean dataBean = new DataBean();
            dataBean.setId(networkResourceId);
            // Goes through the shared cache, so steps with the same folder share one Config
            // object, and a cached entry keeps the beans of whichever caller parsed it first.
            config = DoodleManager.getInstance().parsingConfig(sortBean, dataBean, configPath);
        }

        if (config != null) {
            item = new DoodleItem(config.getConfig());
        } else {
            item = new DoodleItem();
        }

        // Values from readJson overwrite the item's brush settings; a size, opacity or hardness
        // missing from the JSON was read as NaN and is applied as NaN.
        DoodleConfig doodleConfig = item.getConfig();
        if (doodleConfig != null) {
            doodleConfig.getDoodleParam().setColor(color);
            doodleConfig.getDoodleParam().setSize(size);
            doodleConfig.getDoodleParam().setHardness(hardness);
            doodleConfig.getDoodleParam().setOpacity(opacity);
            doodleConfig.getDoodleParam().setShapeMode(shapeMode);
        }

        if (TextUtils.isEmpty(sourcePath)) {
            return false;
        }

        String filePath = PathUtils.resolvePath(root, sourcePath);
        String data = FileUtils.readTxtFile(filePath);
        if (TextUtils.isEmpty(data)) {
            // Empty text counts as success and leaves the item without points.
            return true;
        }

        try {
            JSONArray array = new JSONArray(data);
            JSONObject object;
            PointInfo pointInfo;
            for (int i = 0; i < array.length(); i++) {
                object = array.optJSONObject(i);
                // Missing coordinates or pressure come back as NaN, and a missing time as 0.
                pointInfo = new PointInfo(
                        (float) object.optDouble(KEY_POINT_X),
                        (float) object.optDouble(KEY_POINT_Y),
                        (float) object.optDouble(KEY_POINT_PRESSURE),
                        object.optLong(KEY_POINT_TIME));
                item.getPointList().add(pointInfo);
            }
        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    private static final String KEY_CATEGORY_ID = "networkCategoryId";//分类ID
    private static final String KEY_RESOURCE_ID = "networkResourceId";// 资源ID
    private static final String KEY_FOLDER_PATH = "folderPath";
    private static final String KEY_COLOR = "color";
    private static final String KEY_RED = "red";
    private static final String KEY_GREEN = "green";
    private static final String KEY_BLUE = "blue";
    private static final String KEY_ALPHA = "alpha";
    private static final String KEY_OPACITY = "opacity";
    private static final String KEY_SIZE = "size";
    private static final String KEY_HARDNESS = "hardness";
    private static final String KEY_SHAPE = "shapeMode";
    private static final String KEY_SOURCE = "points";
    private static final String KEY_POINT_X = "x";
    private static final String KEY_POINT_Y = "y";
    private static final String KEY_POINT_PRESSURE = "pressure";
    private static final String KEY_POINT_TIME = "time";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel field by field.
        dest.writeParcelable(this.item, flags);
        dest.writeParcelable(this.config, flags);
        dest.writeString(this.networkCategoryId);
        dest.writeString(this.networkResourceId);
        dest.writeInt(this.shapeMode);
        dest.writeFloat(this.size);
        dest.writeInt(this.color);
        dest.writeFloat(this.opacity);
        dest.writeFloat(this.hardness);
        dest.writeByte(this.mSuccess ? (byte) 1 : (byte) 0);
        dest.writeString(this.sourcePath);
        dest.writeString(this.movePath);
    }

    protected DoodleStep(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        this.item = in.readParcelable(DoodleItem.class.getClassLoader());
        this.config = in.readParcelable(Config.class.getClassLoader());
        this.networkCategoryId = in.readString();
        this.networkResourceId = in.readString();
        this.shapeMode = in.readInt();
        this.size = in.readFloat();
        this.color = in.readInt();
        this.opacity = in.readFloat();
        this.hardness = in.readFloat();
        this.mSuccess = in.readByte() != 0;
        this.sourcePath = in.readString();
        this.movePath = in.readString();
    }

    /**
     * Restores only the fields; item stays an empty DoodleItem until parse runs. The folder path
     * and ids are read only when folderPath is present, so a step saved without a Config keeps a
     * null movePath and parse skips the Config lookup. Missing numbers become NaN, a missing
     * shapeMode 0, and a missing points entry an empty sourcePath.
     */
    public boolean readJson(JSONObject json) {
        if (null != json) {
            item = new DoodleItem();

            if (json.has(KEY_FOLDER_PATH)) {
                movePath = json.optString(KEY_FOLDER_PATH);
                networkCategoryId = json.optString(KEY_CATEGORY_ID);
                networkResourceId = json.optString(KEY_RESOURCE_ID);
            }

            size = (float) json.optDouble(KEY_SIZE);
            color = JsonConverter.INSTANCE.jsonToColor(json.optJSONObject(KEY_COLOR));

            opacity = (float) json.optDouble(KEY_OPACITY);
            hardness = (float) json.optDouble(KEY_HARDNESS);
            shapeMode = json.optInt(KEY_SHAPE);

            sourcePath = json.optString(KEY_SOURCE);
            return true;
        }
        return false;
    }

    /**
     * Call after moveFile, which sets movePath and sourcePath; while they are null, JSONObject.put
     * with a null value leaves those keys out. The ids come from the Config's beans, not from the
     * networkCategoryId and networkResourceId fields.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (null != config) {
                jsonObject.put(KEY_FOLDER_PATH, movePath);
                jsonObject.put(KEY_CATEGORY_ID, config.getSortBean().getId());
                jsonObject.put(KEY_RESOURCE_ID, config.getDataBean().getId());
            }

            DoodleConfig doodleConfig = item.getConfig();
            if (doodleConfig != null) {
                putIfNumber(jsonObject, KEY_SIZE, doodleConfig.getDoodleParam().getSize());
                jsonObject.put(KEY_COLOR, JsonConverter.INSTANCE.colorToJson(doodleConfig.getDoodleParam().getColor()));
                putIfNumber(jsonObject, KEY_OPACITY, doodleConfig.getDoodleParam().getOpacity());
                putIfNumber(jsonObject, KEY_HARDNESS, doodleConfig.getDoodleParam().getHardness());
                jsonObject.put(KEY_SHAPE, doodleConfig.getDoodleParam().getShapeMode());
            }
            jsonObject.put(KEY_SOURCE, sourcePath);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * JSONObject.put throws JSONException for NaN, and the catch in toJson would then drop every
     * key after it. Example: with opacity NaN, opacity is omitted while hardness and shapeMode are
     * still written.
     */
    private static void putIfNumber(JSONObject json, String key, double value) throws JSONException {
        if (!Double.isNaN(value)) {
            json.put(key, value);
        }
    }


    public static final Creator<DoodleStep> CREATOR = new Creator<DoodleStep>() {
        @Override
        public DoodleStep createFromParcel(Parcel source) {
            return new DoodleStep(source);
        }

        @Override
        public DoodleStep[] newArray(int size) {
            return new DoodleStep[size];
        }
    };
}
