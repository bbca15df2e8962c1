/*
 * Maps one image layer of a template between three forms: a JSON object, a PEImageObject used for
 * editing, and files inside an exported template folder. readJson and toJson move the plain fields
 * to and from JSON; getData turns those fields into a PEImageObject, resolving paths against a
 * folder; setData reads the fields back from an edited PEImageObject. moveFile copies the media,
 * filter and mask files into an export folder and rewrites the stored paths to relative ones. The
 * cached mMediaObject links these steps: getData fills it, setData replaces it, and moveFile needs
 * it and a Context from setContext before it does anything.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lannovo.bean.template.LockingType;
import com.lannovo.image2.PathUtils;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.model.IMediaParamImp;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.bean.template.BaseInfo;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.uisdk.bean.template.TemplateUtils;
import com.lannovo.uisdk.beauty.bean.BeautyFaceInfo;
import com.lannovo.uisdk.beauty.bean.BeautyInfo;
import com.lannovo.uisdk.util.helper.ImageObHelper;
import com.lannovo.uisdk.util.helper.PipBackgroundUtils;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.FlipType;
import com.alvaza.models.MaskObject;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every setting of one template media layer as plain fields, so the same values can be saved
 * to JSON, applied to a PEImageObject, or read back from one.
 */
public class TemplateMedia extends BaseFilter implements BaseInfo<PEImageObject> {
    private static final String TAG = "TemplateMedia";
    /**
     * JSON keys shared by readJson and toJson; both must use the same strings, so changing a value
     * makes templates saved earlier load with defaults.
     */
    private static final String KEY_BLUR = "blur";
    private static final String KEY_PATH = "path";
    private static final String KEY_BLUR_INTENSITY = "blurIntensity";
    private static final String KEY_BEAUTY_BLUR = "beautyBlurIntensity";
    private static final String KEY_BEAUTY_TONE = "beautyToneIntensity";
    private static final String KEY_BEAUTY_BRIGHT = "beautyBrightIntensity";
    private static final String KEY_BEAUTY_BIG_EYE = "beautyBigEyeIntensity";
    private static final String KEY_BEAUTY_THIN_FACE = "beautyThinFaceIntensity";
    private static final String KEY_CUTOUT_ALPHA_LOWER = "cutoutAlphaLower";
    private static final String KEY_CUTOUT_ALPHA_UPPER = "cutoutAlphaUpper";
    private static final String KEY_CUTOUT_EDGE_SIZE = "cutoutEdgeSize";
    private static final String KEY_CUTOUT_FACTOR = "cutoutFactor";
    private static final String KEY_CUTOUT_COLOR = "cutoutColor";
    private static final String KEY_ALPHA = "alpha";
    private static final String KEY_ROTATE = "rotate";
    private static final String KEY_BEAUTY_FACE = "beautyFace";
    private static final String KEY_TRIM_TIME_FROM = "trimTimeStart";
    private static final String KEY_TRIM_TIME_TO = "trimTimeEnd";
    private static final String KEY_BLEND_TYPE = "blendType";
    private static final String KEY_CROP_RECT_F = "cropRect";
    private static final String KEY_SHOE_RECT_F = "showRectF";
    private static final String KEY_MASK = "maskObject";
    private static final String KEY_SEGMENT = "segementType";
    private static final String KEY_REPLACE_TYPE = "replaceType";
    private static final String KEY_MIRROR_HORIZONTAL = "isHorizontalMirror";
    private static final String KEY_MIRROR_VERTICAL = "isVerticalMirror";

    private static final String KEY_HDR = "hdrIntensity";

    /**
     * Used only by moveFile, to turn a content URI in path into a file path; moveFile returns
     * false while it is null.
     */
    private Context mContext;

    // 媒体路径
    public String path;
    // 混合模式，使用position
    private int blendType;

    public boolean isHorizontalMirror; //左右翻转
    public boolean isVerticalMirror;//上下翻转

    // 美肌程度
    public float beautyBlurIntensity;
    // 红润
    public float beautyToneIntensity;
    // 美白
    public float beautyBrightIntensity;
    // 大眼
    public float beautyBigEyeIntensity;
    // 瘦脸
    public float beautyThinFaceIntensity;


    // 裁剪区域
    private final SizeInfo cropRect = new SizeInfo();
    //范围
    public final SizeInfo showRectF = new SizeInfo();

    // 模糊处理参数
    public float blurIntensity;
    /**
     * Toning values read from and written to the same JSON object; getData turns them into adjust
     * parameters, and setData refills them from filters with id 0 and 65553.
     */
    private BaseToning mBaseToning = new BaseToning();

    /**
     * Starts at 1.0, and readJson also falls back to 1.0 when the key is missing.
     */
    private float alpha = 1.0f;

    /**
     * Null unless the JSON has a blur key or the source object has a blur config; toJson leaves
     * the key out while it is null.
     */
    private TemplateBlur mBlur;

    /**
     * Cached editing object: getData builds it once from the fields, setData replaces it with the
     * given source, and moveFile refuses to run while it is null.
     */
    private PEImageObject mMediaObject;


    // 抠图参数
    public float cutoutEdgeSize;// 边缘范围
    public float cutoutAlphaLower; //下限
    public float cutoutAlphaUpper;//上限
    public float CutoutFactor; //容错范围值

    /**
     * Zero means no chroma key; getData builds one only for a nonzero colour.
     */
    public int cutoutColor = 0;

    /**
     * Display angle in degrees; setData folds any angle into 0 to 359.
     */
    public int rotate;

    /**
     * Result of the first successful moveFile; once true, later calls return true at once without
     * copying again, and any failed step sets it back to false so a new call retries.
     */
    private boolean mSuccess;

    /**
     * Set only by setData, from a FaceAdjustmentExtra filter; getData writes the big-eye and
     * thin-face values into it when it exists.
     */
    private TemplateBeautyFace mBeautyFace;

    /**
     * readJson always creates one, even without a mask key; setData creates one only when the
     * source has a mask and drops it if its setData fails.
     */
    private TemplateMask templateMask;

    public float trimTimeStart;//裁剪开始时间
    public float trimTimeEnd;//裁剪结束时间

    //分割类型
    public int segmentType;

    /**
     * Stored on the ImageOb by getData and read back from it by setData.
     */
    private float mHDR;

    //替换标识
    // 锁定、替换
    public LockingType replaceType = LockingType.LockingNone;

    /**
     * 调色参数
     */
    private IMediaParamImp initAdjust(ImageOb imageOb) {
        // Gets the adjust parameters from the ImageOb; when the ImageOb has no adjust yet, a new
        // FilterInfo wrapping fresh parameters is attached, so a second call returns that same
        // object.
        FilterInfo adjust = imageOb.getAdjust();
        IMediaParamImp mediaParamImp;
        if (adjust != null) {
            mediaParamImp = adjust.getMediaParamImp();
            if (mediaParamImp == null)
                mediaParamImp = new IMediaParamImp();

        } else {
            mediaParamImp = new IMediaParamImp();
            adjust = new FilterInfo(mediaParamImp);
            imageOb.setAdjust(adjust);
        }
        return mediaParamImp;
    }

    /**
     * 美颜参数
     */
    private BeautyInfo initBeauty(ImageOb imageOb) {
        // Same pattern as initAdjust for beauty: the existing BeautyInfo is returned, or a new one
        // is wrapped in a FilterInfo and stored on the ImageOb.
        FilterInfo beautyFilterInfo = imageOb.getBeauty();
        BeautyInfo beautyInfo;
        if (beautyFilterInfo != null) {
            beautyInfo = beautyFilterInfo.getBeauty();
            if (beautyInfo == null)
                beautyInfo = new BeautyInfo();
        } else {
            beautyInfo = new BeautyInfo();
            beautyFilterInfo = new FilterInfo(beautyInfo);
            imageOb.setBeauty(beautyFilterInfo);
        }
        return beautyInfo;
    }

    @Override
    public boolean moveFile(String moveFolder, String desFolder, String relativePath) {
        // Needs an export folder, a built or set media object and a Context, otherwise nothing is
        // copied and the result is false.
        if (TextUtils.isEmpty(desFolder) || mMediaObject == null || mContext == null) {
            return false;
        }
        // A repeated call after a full success does nothing, so the paths, which are already
        // relative, are not copied again.
        if (mSuccess) {
            return true;
        }
        // Set before copying so the copy callbacks can only lower it; each later check reads it to
        // decide whether to go on.
        mSuccess = true;
        File file;
        // A content URI is mapped to its legacy file path when one can be found; otherwise the
        // string itself is used as a file path.
        if (UriUtils.isUri(path)) {
            Uri uri = Uri.parse(path);
            String filePath = UriUtils.getUriLegacyPath(mContext, uri);
            if (filePath != null) {
                file = new File(filePath);
            } else {
                file = new File(path);
            }
        } else
            file = new File(path);

        String fileName = file.getName();
        // A file name without a dot gets an empty suffix.
        int dotIndex = fileName.lastIndexOf(".");
        String suffix = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
        suffix = suffix.toLowerCase();
        // These formats are decoded and saved again as a .jpg file, because the suffix is replaced
        // before the name is built.
        if (".heic".equals(suffix) || ".heif".equals(suffix) || ".webp".equals(suffix)) {
            // 转为jpg保存
            suffix = ".jpg";
            // The stored name is the hashCode of the original file's full path plus the new
            // suffix, so "a.heic" becomes something like "12345.jpg". hashCode can be negative,
            // which gives names such as "-12345.jpg".
            fileName = file.getAbsolutePath().hashCode() + suffix;
            File desFile = new File(desFolder, fileName);
            Bitmap bitmap = BitmapFactory.decodeFile(PathUtils.getFilePath(file));
            // A file that BitmapFactory cannot decode fails the whole move.
            if (bitmap == null) {
                mSuccess = false;
            } else {
                try {
                    BitmapUtils.saveBitmapToFile(bitmap, 100, PathUtils.getFilePath(desFile));
                } catch (Exception e) {
                    e.printStackTrace();
                    mSuccess = false;
                }
            }
        } else {
            // Other formats are copied under the path hash with their own suffix in lower case, so
            // "clip.MP4" ends in ".mp4".
            fileName = file.getAbsolutePath().hashCode() + suffix;
            FileUtils.syncCopyFile(file, new File(desFolder, fileName), new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int progress, int max) {
                    return false;
                }
            });
        }
        // Stops before the filter and mask are copied if the media copy failed.
        if (!mSuccess)
            return false;

        String filterFileName = null;
        // A filter stored as a single file is copied as a file, anything else as a whole folder,
        // into the Filter subfolder of moveFolder; desFolder is reused for that subfolder.
        if (!TextUtils.isEmpty(filterPath)) {
            desFolder = TemplateUtils.mkDir(moveFolder, "Filter");
            file = new File(filterPath);
            filterFileName = file.getName();
            File filterDesFile = new File(desFolder, filterFileName);
            if (file.isFile())
                FileUtils.syncCopyFile(file, filterDesFile, new FileUtils.IExport2() {
                    @Override
                    public void onError() {
                        mSuccess = false;
                    }

                    @Override
                    public boolean onProgress(int progress, int max) {
                        return false;
                    }
                });
            else {
                FileUtils.syncCopyFolder(file, filterDesFile, new FileUtils.IExport2() {
                    @Override
                    public void onError() {
                        mSuccess = false;
                    }

                    @Override
                    public boolean onProgress(int progress, int max) {
                        return false;
                    }
                });
            }
            if (!mSuccess) {
                return false;
            }
        }
        // The mask is moved into a Mask subfolder, and its failure fails the whole move.
        if (templateMask != null) {
            desFolder = TemplateUtils.mkDir(moveFolder, "Mask");
            if (!templateMask.moveFile(moveFolder, desFolder, "Mask")) {
                mSuccess = false;
                return false;
            }
        }
        // Paths are rewritten only after every copy succeeded, so a failed move leaves path and
        // filterPath pointing at the original files. With relativePath "Media" and fileName
        // "-12345.jpg", path becomes "Media/-12345.jpg".
        if (!TextUtils.isEmpty(filterFileName)) {
            filterPath = "Filter/" + filterFileName;
        }
        path = relativePath + "/" + fileName;
        return true;
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        // A null object leaves every field unchanged; otherwise each field below is overwritten,
        // missing keys included.
        if (jsonObject == null) {
            return false;
        }
        path = jsonObject.optString(KEY_PATH);
        isHorizontalMirror = jsonObject.optBoolean(KEY_MIRROR_HORIZONTAL);
        isVerticalMirror = jsonObject.optBoolean(KEY_MIRROR_VERTICAL);

        // optDouble gives NaN for a missing key, so these floats become NaN; getData's "> 0"
        // checks are false for NaN, and toJson writes 0.0 for them.
        trimTimeStart = (float) jsonObject.optDouble(KEY_TRIM_TIME_FROM);
        trimTimeEnd = (float) jsonObject.optDouble(KEY_TRIM_TIME_TO);
        readFilter(jsonObject);

        // mBlur is replaced only when the key exists, so an earlier mBlur stays when it is absent.
        if (jsonObject.has(KEY_BLUR)) {
            mBlur = new TemplateBlur();
            mBlur.readJson(jsonObject.optJSONObject(KEY_BLUR));
        }

        blurIntensity = (float) jsonObject.optDouble(KEY_BLUR_INTENSITY);

        beautyBlurIntensity = (float) jsonObject.optDouble(KEY_BEAUTY_BLUR);
        beautyToneIntensity = (float) jsonObject.optDouble(KEY_BEAUTY_TONE);
        beautyThinFaceIntensity = (float) jsonObject.optDouble(KEY_BEAUTY_THIN_FACE);
        beautyBigEyeIntensity = (float) jsonObject.optDouble(KEY_BEAUTY_BIG_EYE);
        beautyBrightIntensity = (float) jsonObject.optDouble(KEY_BEAUTY_BRIGHT);

        cutoutAlphaLower = (float) jsonObject.optDouble(KEY_CUTOUT_ALPHA_LOWER);
        cutoutEdgeSize = (float) jsonObject.optDouble(KEY_CUTOUT_EDGE_SIZE);
        cutoutAlphaUpper = (float) jsonObject.optDouble(KEY_CUTOUT_ALPHA_UPPER);
        CutoutFactor = (float) jsonObject.optDouble(KEY_CUTOUT_FACTOR);
        cutoutColor = jsonObject.optInt(KEY_CUTOUT_COLOR);

        mBaseToning.readJsonToning(jsonObject);

        alpha = (float) jsonObject.optDouble(KEY_ALPHA, 1.0);
        rotate = jsonObject.optInt(KEY_ROTATE);

        blendType = jsonObject.optInt(KEY_BLEND_TYPE);

        // Both rectangles are stored as fractions of the media size, not pixels.
        cropRect.readJson(jsonObject.optJSONObject(KEY_CROP_RECT_F));
        showRectF.readJson(jsonObject.optJSONObject(KEY_SHOE_RECT_F));

        templateMask = new TemplateMask();
        templateMask.readJson(jsonObject.optJSONObject(KEY_MASK));

        segmentType = jsonObject.optInt(KEY_SEGMENT);
        // The stored int is used as an index into values(), pairing with toJson writing ordinal(),
        // so the order of LockingType's constants must stay fixed for saved templates to read
        // back.
        int type = jsonObject.optInt(KEY_REPLACE_TYPE);
        replaceType = LockingType.values()[type];


        mHDR = (float) jsonObject.optDouble(KEY_HDR);

        return true;
    }

    /**
     * Must be called before moveFile, which returns false without a Context.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * 替换媒体：锁定时标记为锁定，否则沿用替换媒体的锁定类型
     */
    public void setReplace(ReplaceMedia replaceMedia) {
        // A null replacement, or one without a media object, is ignored; otherwise setData
        // overwrites every field from its media object, and the locking flag wins over the
        // replacement's own type.
        if (replaceMedia != null && replaceMedia.getMediaObject() != null) {

            if (replaceMedia.isLocking())
                replaceType = LockingType.Locking;
            else {
                replaceType = replaceMedia.getLockingType();
            }
            setData(replaceMedia.getMediaObject());
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_PATH, path);
            jsonObject.put(KEY_MIRROR_HORIZONTAL, isHorizontalMirror);
            jsonObject.put(KEY_MIRROR_VERTICAL, isVerticalMirror);

            // NaN is written as 0.0 because JSONObject.put throws JSONException for NaN, which
            // would end the whole serialization early.
            jsonObject.put(KEY_TRIM_TIME_FROM, Float.isNaN(trimTimeStart) ? 0.0 : trimTimeStart);
            jsonObject.put(KEY_TRIM_TIME_TO, Float.isNaN(trimTimeEnd) ? 0.0 : trimTimeEnd);
            toJsonFilter(jsonObject);
            jsonObject.put(KEY_BLUR_INTENSITY, Float.isNaN(blurIntensity) ? 0.0 : blurIntensity);
            jsonObject.put(KEY_BEAUTY_BLUR, Float.isNaN(beautyBlurIntensity) ? 0.0 : beautyBlurIntensity);
            jsonObject.put(KEY_BEAUTY_BRIGHT, Float.isNaN(beautyBrightIntensity) ? 0.0 : beautyBrightIntensity);
            jsonObject.put(KEY_BEAUTY_TONE, Float.isNaN(beautyToneIntensity) ? 0.0 : beautyToneIntensity);

            jsonObject.put(KEY_BEAUTY_THIN_FACE, Float.isNaN(beautyThinFaceIntensity) ? 0.0 : beautyThinFaceIntensity);
            jsonObject.put(KEY_BEAUTY_BIG_EYE, Float.isNaN(beautyBigEyeIntensity) ? 0.0 : beautyBigEyeIntensity);

            jsonObject.put(KEY_CUTOUT_ALPHA_LOWER, Float.isNaN(cutoutAlphaLower) ? 0.0 : cutoutAlphaLower);
            jsonObject.put(KEY_CUTOUT_EDGE_SIZE, Float.isNaN(cutoutEdgeSize) ? 0.0 : cutoutEdgeSize);
            jsonObject.put(KEY_CUTOUT_ALPHA_UPPER, Float.isNaN(cutoutAlphaUpper) ? 0.0 : cutoutAlphaUpper);
            jsonObject.put(KEY_CUTOUT_FACTOR, Float.isNaN(CutoutFactor) ? 0.0 : CutoutFactor);
            jsonObject.put(KEY_CUTOUT_COLOR, cutoutColor);
            if (mBlur != null)
                jsonObject.put(KEY_BLUR, mBlur.toJson());
            mBaseToning.toJsonToing(jsonObject);
            jsonObject.put(KEY_ALPHA, alpha);
            jsonObject.put(KEY_ROTATE, rotate);
            jsonObject.put(KEY_BLEND_TYPE, blendType);

            jsonObject.put(KEY_CROP_RECT_F, cropRect.toJson());
            jsonObject.put(KEY_SHOE_RECT_F, showRectF.toJson());
            if (templateMask != null) {
                jsonObject.put(KEY_MASK, templateMask.toJson());
            }
            jsonObject.put(KEY_SEGMENT, segmentType);

            // A null replaceType is written as ordinal 0.
            jsonObject.put(KEY_REPLACE_TYPE, replaceType != null ? replaceType.ordinal() : 0);

            jsonObject.put(KEY_HDR, Float.isNaN(mHDR) ? 0.0 : mHDR);


        } catch (JSONException e) {
            // On a JSON error the object is returned with only the keys added before the failure.
            e.printStackTrace();
        }
        return jsonObject;
    }


    public boolean updatePath(String path) {
        // A locked media keeps its path; the false result tells the caller the replacement was
        // refused.
        if (replaceType != LockingType.Locking) {
            this.path = path;
            return true;
        }
        return false;
    }

    @Override
    public PEImageObject getData(String dir) {
        // Built only on the first call; later calls return the cached object, so field changes
        // after that are not applied until setData replaces it.
        if (mMediaObject == null) {
            String media = PathUtils.getAbsolutePath(dir, path);
            try {
                mMediaObject = new PEImageObject(media);

                // Both flags give the combined flip; with neither, the flip type is left as the
                // constructor set it.
                if (isVerticalMirror && isHorizontalMirror) {
                    mMediaObject.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
                } else if (isVerticalMirror) {
                    mMediaObject.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                } else if (isHorizontalMirror) {
                    mMediaObject.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                }

                // blendType is an index that TemplateUtils.getBlend turns into blend parameters;
                // setData maps it back with getBlendIndex.
                mMediaObject.setBlendParameters(TemplateUtils.getBlend(blendType));
                ImageOb imageOb = ImageObHelper.getImageOb(mMediaObject);
                // A vignette is written into the adjust parameters only when nonzero, under the
                // same id 65553 that setData looks for.
                if (mBaseToning.vignette != 0) {
                    // 暗角
                    VisualFilterConfig visualFilterConfig = new VisualFilterConfig(65553);
                    visualFilterConfig.setDefaultValue(mBaseToning.vignette);
                    IMediaParamImp imediaParamImp = initAdjust(imageOb);
                    imediaParamImp.setVignetteId(65553);
                    imediaParamImp.setVignette(mBaseToning.vignette);
                }

                if (blurIntensity > 0) {
                    // 模糊
                    PipBackgroundUtils.applyBlur(mMediaObject, blurIntensity);
                }


                // The skin beauty filter is added to a copy of the current filter list, which then
                // replaces the list on the object.
                if (beautyBlurIntensity > 0 || beautyBrightIntensity > 0 || beautyToneIntensity > 0) {
                    VisualFilterConfig.SkinBeauty skinBeauty = new VisualFilterConfig.SkinBeauty(beautyBlurIntensity);
                    skinBeauty.setWhitening(beautyBrightIntensity);
                    skinBeauty.setRuddy(beautyToneIntensity);
                    // The skin beauty (smoothing, whitening and ruddy) goes on the picture's filters,
                    // where setData reads it back.
                    List<VisualFilterConfig> filters = new ArrayList<>(mMediaObject.getFilterList());
                    filters.add(skinBeauty);
                    mMediaObject.changeFilterList(filters);

                    BeautyInfo beautyInfo = initBeauty(imageOb);
                    beautyInfo.setWhitening(beautyBrightIntensity);

                    beautyInfo.setBrightness(beautyBrightIntensity);
                }

                VisualFilterConfig visualFilterConfig = null;

                // Face shaping is applied only when setData found face data earlier; readJson
                // alone never creates mBeautyFace.
                if (mBeautyFace != null) {
                    BeautyFaceInfo beautyFaceInfo = mBeautyFace.getData(null);
                    if (beautyBigEyeIntensity > 0 || beautyThinFaceIntensity > 0) {
                        beautyFaceInfo.setBigEyes(beautyBigEyeIntensity);
                        beautyFaceInfo.setFaceLift(beautyThinFaceIntensity);
                    }
                }


                // filterPath is resolved against dir and used only if it exists on disk.
                if (!TextUtils.isEmpty(filterPath)) {
                    String filterFilePath = PathUtils.getAbsolutePath(dir, filterPath);
                    File filterFile = new File(filterFilePath);
                    String filterMessage;
                    if (filterFile.exists()) {
                        filterMessage = PathUtils.readText(filterFilePath, "config.json");
                        // Without a config.json the folder itself becomes the filter config.
                        if (TextUtils.isEmpty(filterMessage)) {
                            visualFilterConfig = new VisualFilterConfig(filterFilePath);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(filterMessage);
                                String builtIn = jsonObject.optString("builtIn");
                                // The only builtIn value recognised is "MosaicPixel", which gives
                                // a pixelate filter in strip form when mStrip is 1; any other
                                // value, or JSON that fails to parse, leaves no filter.
                                if ("MosaicPixel".equals(builtIn)) {
                                    visualFilterConfig = new VisualFilterConfig.Pixelate(mStrip == 1);
                                }
                            } catch (JSONException e) {
                            }
                        }
                        // The filter intensity becomes the config's default value, and the filter
                        // is stored on the ImageOb.
                        if (visualFilterConfig != null) {
                            visualFilterConfig.setDefaultValue(filterIntensity);
                            FilterInfo filterInfo = new FilterInfo(visualFilterConfig);
                            imageOb.setFilterInfo(filterInfo);
                        }
                    }
                }


                if (cutoutColor != 0) {
                    VisualFilterConfig.ChromaKey chromaKey = new VisualFilterConfig.ChromaKey(cutoutColor);
                    // A CutoutFactor of exactly 0 selects mode 2 and any other value mode 1;
                    // setData maps mode 2 back to 0 and any other mode to 1, so a factor such as
                    // 0.5 reads back as 1.
                    if (CutoutFactor == 0)
                        chromaKey.setMode(2);
                    else
                        chromaKey.setMode(1);

                    chromaKey.setThresholdUpper(cutoutAlphaUpper);
                    chromaKey.setThresholdLower(cutoutAlphaLower);
                    mMediaObject.setChromaKey(chromaKey);
                }
                if (mBlur != null)
                    mMediaObject.setBlurConfig(mBlur.getBlurConfig());
                mMediaObject.setAlpha(alpha);
                mMediaObject.setShowAngle(rotate);

                RectF cropRectF = cropRect.getShowRectF();
                // The stored crop fractions are scaled to pixels: a left of 0.25 on a width of 800
                // gives 200.
                float l = cropRectF.left * mMediaObject.getWidth();
                float t = cropRectF.top * mMediaObject.getHeight();
                float r = cropRectF.right * mMediaObject.getWidth();
                float b = cropRectF.bottom * mMediaObject.getHeight();
                mMediaObject.setClipRectF(new RectF(l, t, r, b));
                // The show rectangle is passed on as fractions, unscaled.
                mMediaObject.setShowRectF(showRectF.getShowRectF());

                // Called after the vignette step, so both write into the same adjust parameters.
                IMediaParamImp iMediaParam = initAdjust(imageOb);
                mBaseToning.toParam(iMediaParam);
                imageOb.setSegment(segmentType);


                if (templateMask != null) {
                    mMediaObject.setMaskObject(templateMask.getData(dir));
                    mMediaObject.setBlendEnabled(true);
                }
                mMediaObject.setBlendEnabled(true);

                imageOb.setHDR(mHDR);
            } catch (InvalidArgumentException e) {
                // If the constructor throws, mMediaObject stays null and null is returned, so the
                // next call tries to build it again.
                e.printStackTrace();
            }
        }
        return mMediaObject;
    }

    @Override
    public boolean setData(PEImageObject source) {
        // Cleared first, so face data from an earlier source does not survive when the new one has
        // none.
        mBeautyFace = null;

        if (source == null)
            return false;
        // The source becomes the cache, so getData will return it as it is rather than rebuild it.
        mMediaObject = source;
        // The mirror flags are cleared and then set from the flip type.
        path = mMediaObject.getMediaPath();
        isVerticalMirror = false;
        isHorizontalMirror = false;
        FlipType flipType = mMediaObject.getFlipType();
        if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            isVerticalMirror = true;
            isHorizontalMirror = true;
        } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
            isVerticalMirror = true;
        } else if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
            isHorizontalMirror = true;
        }
        blendType = TemplateUtils.getBlendIndex(mMediaObject.getBlendParameters());

        // Type checks come before id checks, and a later filter of the same kind overwrites values
        // from an earlier one.
        for (VisualFilterConfig filterConfig : mMediaObject.getFilterList()) {
            if (filterConfig instanceof VisualFilterConfig.SkinBeauty) {
                VisualFilterConfig.SkinBeauty skinBeauty = (VisualFilterConfig.SkinBeauty) filterConfig;
                beautyBlurIntensity = skinBeauty.getBeauty();
                beautyBrightIntensity = skinBeauty.getWhitening();
                beautyToneIntensity = skinBeauty.getRuddy();
            } else if (filterConfig instanceof VisualFilterConfig.FaceAdjustment) {
                VisualFilterConfig.FaceAdjustment adjustFilter = (VisualFilterConfig.FaceAdjustment) filterConfig;
                beautyBigEyeIntensity = adjustFilter.getBigEyes();
                beautyThinFaceIntensity = adjustFilter.getFaceLift();
            } else if (filterConfig instanceof VisualFilterConfig.FaceAdjustmentExtra) {
                VisualFilterConfig.FaceAdjustmentExtra data = (VisualFilterConfig.FaceAdjustmentExtra) filterConfig;
                // A FaceAdjustmentExtra filter gives a new face-shape record, copied field by
                // field.
                BeautyFaceInfo info = new BeautyFaceInfo(0, 1.0f, null, null);

                info.setFaceWidth(data.getFaceWidth());
                info.setChinWidth(data.getChinWidth());
                info.setChinHeight(data.getChinHeight());
                info.setEyeDistance(data.getEyeDistance());
                info.setEyeSlant(data.getEyeSlant());
                info.setEyeWidth(data.getEyeWidth());
                info.setEyeHeight(data.getEyeHeight());
                info.setNoseWidth(data.getNoseWidth());
                info.setNoseHeight(data.getNoseHeight());
                info.setMouthWidth(data.getMouthWidth());
                info.setLipLower(data.getLipLower());
                info.setLipUpper(data.getLipUpper());
                info.setSmile(data.getSmile());
                mBeautyFace = new TemplateBeautyFace();
                mBeautyFace.setData(info);
            } else if (filterConfig.getId() == 65553) {
                // 暗角
                mBaseToning.vignette = filterConfig.getDefaultIntegerValue();
            } else if (filterConfig.getId() == 65548) {
                // 模糊
                blurIntensity = filterConfig.getDefaultValue();
            } else if (filterConfig.getId() == 0) {
                // 调色
                mBaseToning.readConfigValue(filterConfig);
            } else if (filterConfig.getId() == 65537) {
                // 滤镜
                filterType = 11;
                // A filter with id 65537 records type 11, its intensity and file; category and
                // resource ids come from the ImageOb tag when one is set.
                filterIntensity = filterConfig.getDefaultValue();
                filterPath = filterConfig.getFilterFilePath();
                Object object = mMediaObject.getTag();
                if (object instanceof ImageOb) {
                    ImageOb imageOb = (ImageOb) object;
                    FilterInfo filterInfo = imageOb.getFilter();
                    if (filterInfo != null) {
                        filterCategoryId = filterInfo.getSortId();
                        filterResourceId = filterInfo.getMaterialId();
                    }
                }
            } else if (filterConfig instanceof VisualFilterConfig.Pixelate) {
                // A pixelate filter stores its strip form as 1 or 0 in mStrip, the value that
                // getData reads back.
                filterType = TemplateUtils.getFilterType(filterConfig);
                mStrip = ((VisualFilterConfig.Pixelate) filterConfig).isStrip() ? 1 : 0;
                filterIntensity = filterConfig.getDefaultValue();
                filterPath = filterConfig.getFilterFilePath();
                Object object = mMediaObject.getTag();
                if (object instanceof ImageOb) {
                    ImageOb imageOb = (ImageOb) object;
                    FilterInfo filterInfo = imageOb.getFilter();
                    if (filterInfo != null) {
                        filterCategoryId = filterInfo.getSortId();
                        filterResourceId = filterInfo.getMaterialId();
                    }
                }
            }
        }


        VisualFilterConfig.ChromaKey chromaKey = mMediaObject.getChromaKey();
        if (chromaKey != null) {
            // Reverses the mode mapping used in getData.
            if (chromaKey.getMode() == 2)
                CutoutFactor = 0;
            else
                CutoutFactor = 1;

            cutoutAlphaUpper = chromaKey.getThresholdUpper();
            cutoutAlphaLower = chromaKey.getThresholdLower();
            cutoutColor = chromaKey.getColor();
        }
        VisualFilterConfig.BlurConfig config = mMediaObject.getBlurConfig();
        if (config != null) {
            mBlur = new TemplateBlur();
            mBlur.setKeyframe(config);
        }

        alpha = mMediaObject.getAlpha();
        rotate = mMediaObject.getShowAngle();
        // Folds any angle into 0 to 359: -90 gives (-90 + 360) % 360 = 270, and 450 gives (90 +
        // 360) % 360 = 90.
        rotate = (rotate % 360 + 360) % 360;

        RectF clipRectF = mMediaObject.getClipRectF();
        // A pixel crop is turned back into fractions, for example 200 / 800 = 0.25; with no crop
        // or an empty one, the full frame 0,0,1,1 is stored.
        if (clipRectF != null && !clipRectF.isEmpty()) {
            float left = clipRectF.left / mMediaObject.getWidth();
            float top = clipRectF.top / mMediaObject.getHeight();
            float right = clipRectF.right / mMediaObject.getWidth();
            float bottom = clipRectF.bottom / mMediaObject.getHeight();
            cropRect.setShowRectF(new RectF(left, top, right, bottom));
        } else
            cropRect.setShowRectF(new RectF(0, 0, 1, 1));

        RectF showRectF = mMediaObject.getShowRectF();
        // An empty or missing show rectangle becomes the full frame.
        if (showRectF != null && !showRectF.isEmpty()) {
            this.showRectF.setShowRectF(showRectF);
        } else
            this.showRectF.setShowRectF(new RectF(0, 0, 1, 1));


        // Segment and HDR keep their old values when the object has no tag.
        ImageOb imageOb = (ImageOb) mMediaObject.getTag();
        if (imageOb != null) {
            segmentType = imageOb.getSegment();
            mHDR = imageOb.getHDR();
        }

        Log.e(TAG, "setData: " + mHDR + " " + imageOb);

        MaskObject maskObject = mMediaObject.getMaskObject();
        // Without a mask on the source, the earlier templateMask is left in place.
        if (maskObject != null) {
            templateMask = new TemplateMask();
            if (!templateMask.setData(maskObject))
                templateMask = null;
        }

        return true;
    }

}
