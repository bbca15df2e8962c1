/*
 * Converts a sticker between its template JSON form and the editor's StickerInfo. readJson and
 * toJson map the fields to JSON keys. getData registers the sticker folder as a style, then builds
 * and caches a StickerInfo with a normalized rectangle, rotation and flip. setData goes the other
 * way: it looks up the style to recover the folder and caption, and turns the editor rectangle and
 * angle back into normalized size, center and angle. moveFile copies the sticker image and
 * config.json into a folder named by the caption's MD5 and then points imageFolderPath at it.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.lannovo.image2.PathUtils;
import com.lannovo.uisdk.bean.model.StickerInfo;
import com.lannovo.uisdk.bean.model.StyleInfo;
import com.lannovo.uisdk.bean.template.BaseInfo;
import com.lannovo.uisdk.util.ViewFinder;
import com.lannovo.uisdk.util.helper.StyleDownloadManager;
import com.lannovo.uisdk.util.helper.StyleInfoWriter;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.FlipType;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateSticker implements BaseInfo<StickerInfo> {
    private static final String TAG = "TemplateSticker";
    private static final String KEY_FOLDER_PATH = "imageFolderPath";
    private static final String KEY_MIRROR_VERTICAL = "isVerticalMirror";
    private static final String KEY_MIRROR_HORIZONTAL = "isHorizontalMirror";
    private static final String KEY_TIME_LINE_FROM = "timelineFrom";
    private static final String KEY_TIME_LINE_TO = "timelineTo";
    private static final String KEY_OPACITY = "opacity";
    private static final String KEY_SCALE = "scale";
    private static final String KEY_CENTER = "centerF";
    private static final String KEY_SHOW_SIZE = "sizeF";
    private static final String KEY_ANGLE = "angle";
    //动画 代码里面有的动画
    private static final String KEY_ANIM_CUSTOM = "customAnimations";
    // 关键帧
    private static final String KEY_ANIM_KEYFRAME = "animates";

    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_RESOURCE_ID = "networkResourceId";
    private static final String KEY_LATEST_ZORDERONTOPTIME="nLatestZOrderOnTopTime";

    /**
     * Folder holding the sticker image and config.json. getData resolves it against srcPath, and
     * moveFile rewrites it to folder plus "/" plus the caption hash.
     */
    public String imageFolderPath;
    public boolean isVerticalMirror;
    public boolean isHorizontalMirror;
    /**
     * Missing JSON values read as NaN and are then left out by toJson; readJson clamps negative
     * starts to 0.
     */
    public float timelineFrom;
    public float timelineTo;
    public float opacity;
    /**
     * Multiplies sizeInfo in getData and divides the editor rectangle in setData, so sizeInfo
     * holds the size before scaling.
     */
    public float scale;
    /**
     * Copied to and from the StickerInfo; it is read with optLong, so a missing key gives 0.
     */
    public long nLatestZOrderOnTopTime = 0L;
    public SizeInfo sizeInfo; //宽高
    public SizeInfo centerF; //中心点
    /**
     * setData stores it in -180..180 with the sign opposite to the editor rotation, and getData
     * negates it back.
     */
    public int angle;
    public String networkCategoryId;
    public String networkResourceId;

    /**
     * Set after a successful moveFile so later calls skip the copy; the copy callbacks clear it on
     * error.
     */
    private boolean mSuccess;
    /**
     * Built once by getData and returned on later calls.
     */
    private StickerInfo mStickerInfo;
    /**
     * Set only by setData from the found style's code. moveFile uses it for the image file name
     * and for the MD5 folder name.
     */
    private String caption;

    /**
     * Copies caption.jpg (or caption.png when no jpg exists) and then config.json from
     * imageFolderPath into dstPath/MD5(caption). Only after both copies succeed does it set
     * imageFolderPath to folder + "/" + hash. An empty folder path or a missing image returns
     * false, and a copy error reported through onError also returns false and leaves the path
     * unchanged. srcPath is only logged.
     */
    @Override
    public boolean moveFile(String srcPath, String dstPath, String folder) {
        Log.e(TAG, "moveFile: " + srcPath + " " + dstPath + " " + folder + " imageFolderPath: " + imageFolderPath);
        if (TextUtils.isEmpty(imageFolderPath)) return false;
        if (mSuccess) return true;
        // Set before copying so the onError callbacks can clear it; it is checked after each
        // synchronous copy.
        mSuccess = true;
        String captionHash = MD5.getMD5(caption);
        File newFile = new File(dstPath, captionHash);
        PathUtils.createDir(newFile);
        String newImageFolder = PathUtils.getFilePath(newFile); //目标文件夹
        //新建 要对两种格式的文件做适配
        File imageFile = new File(imageFolderPath, caption + ".jpg");
        if (!FileUtils.isExist(imageFile)) {
            imageFile = new File(imageFolderPath, caption + ".png");
            if (!FileUtils.isExist(imageFile)) {
                mSuccess = false;
                return false;
            }
        }
        FileUtils.syncCopyFile(imageFile, new File(newImageFolder, imageFile.getName()), new FileUtils.IExport2() {
            @Override
            public boolean onProgress(int progress, int maxProgress) {
                return false;
            }

            @Override
            public void onError() {
                mSuccess = false;
            }
        });
        if (!mSuccess) return false;
        File config = new File(imageFolderPath, "config.json");
        FileUtils.syncCopyFile(config, new File(newImageFolder, config.getName()), new FileUtils.IExport2() {
            @Override
            public boolean onProgress(int progress, int maxProgress) {
                return false;
            }

            @Override
            public void onError() {
                mSuccess = false;
            }
        });
        if (!mSuccess) return false;
        // 最后更新路径
        this.imageFolderPath = folder + "/" + captionHash;

        return true;
    }

    /**
     * Reads every field and returns true for any non-null object. Missing float keys become NaN,
     * missing strings become empty, and missing ints and longs become 0. sizeInfo and centerF are
     * always replaced with new objects.
     */
    @Override
    public boolean readJson(JSONObject json) {
        if (json == null) {
            return false;
        }

        imageFolderPath = json.optString(KEY_FOLDER_PATH);
        isHorizontalMirror = json.optBoolean(KEY_MIRROR_HORIZONTAL);
        isVerticalMirror = json.optBoolean(KEY_MIRROR_VERTICAL);
        timelineFrom = (float) json.optDouble(KEY_TIME_LINE_FROM);
        // A NaN start is not below 0, so only real negative values are clamped.
        if (timelineFrom < 0)
            timelineFrom = 0;
        timelineTo = (float) json.optDouble(KEY_TIME_LINE_TO);
        opacity = (float) json.optDouble(KEY_OPACITY);
        scale = (float) json.optDouble(KEY_SCALE);
        sizeInfo = new SizeInfo();
        sizeInfo.readJson(json.optJSONObject(KEY_SHOW_SIZE));
        centerF = new SizeInfo();
        centerF.readJson(json.optJSONObject(KEY_CENTER));
        angle = json.optInt(KEY_ANGLE);
        networkCategoryId=json.optString(KEY_CATEGORY_ID);
        networkResourceId=json.optString(KEY_RESOURCE_ID);
        nLatestZOrderOnTopTime=json.optLong(KEY_LATEST_ZORDERONTOPTIME);
        return true;
    }

    /**
     * An empty imageFolderPath gives an empty object. NaN floats are skipped, so values missing on
     * read stay missing on write. setHideXY is called on sizeInfo and setHideWH on centerF before
     * each is serialized.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        if (TextUtils.isEmpty(imageFolderPath)) return json;
        try {
            json.put(KEY_FOLDER_PATH, imageFolderPath);
            json.put(KEY_MIRROR_HORIZONTAL, isHorizontalMirror);
            json.put(KEY_MIRROR_VERTICAL, isVerticalMirror);
            if (!Float.isNaN(timelineFrom)) {
                json.put(KEY_TIME_LINE_FROM, timelineFrom);
            }
            if (!Float.isNaN(timelineTo)) {
                json.put(KEY_TIME_LINE_TO, timelineTo);
            }
            if (!Float.isNaN(opacity)) {
                json.put(KEY_OPACITY, opacity);
            }
            if (!Float.isNaN(scale)) {
                json.put(KEY_SCALE, scale);
            }
            if (sizeInfo != null) {
                sizeInfo.setHideXY();
                json.put(KEY_SHOW_SIZE, sizeInfo.toJson());
            }
            if (centerF != null) {
                centerF.setHideWH();
                json.put(KEY_CENTER, centerF.toJson());
            }
            json.put(KEY_ANGLE, angle);
            json.put(KEY_CATEGORY_ID, networkCategoryId);
            json.put(KEY_RESOURCE_ID, networkResourceId);
            json.put(KEY_LATEST_ZORDERONTOPTIME, nLatestZOrderOnTopTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * On the first call with a non-empty folder, resolves it against srcPath; a null result
     * returns null without caching. It then writes a config.json describing a downloaded special
     * style whose code, caption and local path all equal the resolved path, registers that style
     * with StyleDownloadManager, and builds the StickerInfo. Later calls return the cached object
     * even for another srcPath.
     */
    @Override
    public StickerInfo getData(String srcPath) {
        if (mStickerInfo == null && !TextUtils.isEmpty(imageFolderPath)) {
            String localPath = PathUtils.resolvePath(srcPath, imageFolderPath);
            if (localPath == null) return mStickerInfo;
            StyleInfo bean = new StyleInfo(false);
            bean.isdownloaded = true;
            bean.mlocalpath = localPath;
            bean.code = localPath;
            bean.caption = localPath;
            // pid and index both come out as the hash of the resolved path, because caption equals
            // it.
            bean.pid = localPath.hashCode();
            bean.st = StyleInfoWriter.StyleType.special;
            bean.index = bean.caption.hashCode();
            bean.category = networkCategoryId;
            bean.resourceId = networkResourceId;

            StyleInfoWriter.writeConfig(new File(bean.mlocalpath, "config.json"), bean);
            StyleDownloadManager.getInstance().saveStyle(bean);
            mStickerInfo = new StickerInfo();
            mStickerInfo.setId(ViewFinder.generateId());
            //转换矩阵
            if (centerF != null && sizeInfo != null) {
                final PointF pintF = centerF.getPintF();

                final float halfWidth = sizeInfo.width * scale / 2.0f;
                final float halfHeight = sizeInfo.height * scale / 2.0f;
                RectF rect = new RectF(pintF.x - halfWidth, pintF.y - halfHeight, pintF.x + halfWidth, pintF.y + halfHeight);
                mStickerInfo.setRectOriginal(rect);
            } else {
                RectF rectF = new RectF(0.3f, 0.3f, 1 - 0.3f, 1 - 0.3f);
                mStickerInfo.setRectOriginal(rectF);
            }

            // The StickerInfo carries the style's pid and the resource id, the same pair setData
            // passes to findStyle.
            mStickerInfo.setStyleId(bean.pid);
            mStickerInfo.setDisf(scale);
            // The category path is the resolved folder, then "/", the resolved path again and
            // ".png", since code was set to that path.
            mStickerInfo.setCategory(networkCategoryId, bean.mlocalpath + "/" + bean.code + ".png");
            mStickerInfo.setResourceId(networkResourceId);

            // The stored angle has the opposite sign to the editor's rotation.
            int rotateAngle = -angle;
            mStickerInfo.setRotateAngle(rotateAngle);
            // When neither mirror flag is set, the flip type is left unset.
            if (isVerticalMirror && isHorizontalMirror) {
                mStickerInfo.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else if (isVerticalMirror) {
                mStickerInfo.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            } else if (isHorizontalMirror) {
                mStickerInfo.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            }

            mStickerInfo.setLatestZOrderOnTopTime(nLatestZOrderOnTopTime);
        }

        return mStickerInfo;
    }

    /**
     * Returns false for null input or when no style matches the sticker's style id and resource
     * id. Otherwise it copies the folder and caption from the style, converts flips, times and
     * geometry, and fixes opacity at 1.
     */
    @Override
    public boolean setData(StickerInfo stickerInfo) {
        if (stickerInfo != null) {
            //反向查找style file
            StyleInfo styleInfo = StyleDownloadManager.getInstance().findStyle(stickerInfo.getStyleId(), stickerInfo.getResourceId());
            if (styleInfo == null) return false;

            Log.e(TAG, "setData: " + stickerInfo.getCategory() + ">" + stickerInfo.getResourceId());
            imageFolderPath = styleInfo.mlocalpath;
            caption = styleInfo.code;
            // Each flip type sets its own flags to true; no flag is cleared here.
            FlipType type = stickerInfo.getFlipType();
            if (type == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                isVerticalMirror = true;
                isHorizontalMirror = true;
            } else if (type == FlipType.FLIP_TYPE_VERTICAL) {
                isVerticalMirror = true;
            } else if (type == FlipType.FLIP_TYPE_HORIZONTAL) {
                isHorizontalMirror = true;
            }

            timelineFrom = ViewFinder.toSeconds(stickerInfo.getStart());
            timelineTo = ViewFinder.toSeconds(stickerInfo.getEnd());
            opacity = 1;
            scale = stickerInfo.getDisf();
            final RectF rectF = stickerInfo.getRectOriginal();
            if (rectF != null) {
                sizeInfo = new SizeInfo();
                centerF = new SizeInfo();
                // A rect counts as already normalized when the parent size is unknown or either
                // side is under 10; otherwise it is divided by the parent size. For example, with
                // parent 1000 x 500, rect (200, 100, 600, 300) and scale 2, size is 400/1000/2 =
                // 0.2 by 200/500/2 = 0.2 and center is (0.4, 0.4). getData turns that back into
                // (0.2, 0.2, 0.6, 0.6).
                if (stickerInfo.getParentWidth() <= 0 || stickerInfo.getParentHeight() <= 0 || rectF.width() < 10 || rectF.height() < 10) {
                    sizeInfo.setSize(rectF.width() / scale, rectF.height() / scale);
                    centerF.setPintF(new PointF(rectF.centerX(), rectF.centerY()));
                } else {
                    sizeInfo.setSize(rectF.width() / stickerInfo.getParentWidth() / scale, rectF.height() / stickerInfo.getParentHeight() / scale);
                    centerF.setPintF(new PointF(rectF.centerX() / stickerInfo.getParentWidth(), rectF.centerY() / stickerInfo.getParentHeight()));
                }

            }
            //要转换一下 -180~180
            angle = (int) stickerInfo.getRotateAngle();
            // Folds the angle into -179..180 and then negates it. For example, a rotation of 270
            // stays 270, becomes -90 and is stored as 90; getData later gives -90, the same
            // direction.
            angle = (angle % 360 + 360) % 360;

            if (angle > 180) {
                angle -= 360;
            }
            angle = -angle;
            networkCategoryId = stickerInfo.getCategory();
            networkResourceId = stickerInfo.getResourceId();
            nLatestZOrderOnTopTime=stickerInfo.getZOrderOnTopTime();
            return true;
        }
        return false;
    }
}
