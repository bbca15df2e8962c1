/*
 * Builds a VirtualIImageInfo from a loaded template with the user's replacement media placed into
 * it. buildImageInfo reads the template ratio and scene, copies each replacement into mediaList
 * with watermarks sorted last, and makes one word entry per template text. applyMedia then swaps
 * each unlocked replacement into the background scene or into a collage slot, and the template
 * elements are applied to a new image info. A replacement takes the original element's alpha,
 * angle, flip, mask, blend, chroma key and blur, plus a recomputed crop. Collage replacements also
 * get face data from a preview. applyCollage and applyReplace reuse this copying and need
 * buildImageInfo to have set scene and ratio first.
 */
package com.lannovo.uisdk.ui.template.replace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.lannovo.bean.template.ReplaceType;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.uisdk.bean.template.TemplateInfo;
import com.lannovo.uisdk.beauty.bean.BeautyFaceInfo;
import com.lannovo.uisdk.beauty.face.FaceDetectHelper;
import com.lannovo.uisdk.util.image.FilterParams;
import com.lannovo.uisdk.util.image.HdrPathHelper;
import com.lannovo.uisdk.util.helper.ImageObHelper;
import com.lannovo.uisdk.util.image.PreviewBitmapLoader;
import com.lannovo.uisdk.util.image.ShowRectCalculator;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 从模板中生成图片的信息
 *
 */
public class TemplateImageBuilder {
    /**
     * Filled by buildImageInfo. Each call appends and never clears, so a second call adds the
     * items again.
     */
    private final ArrayList<ReplaceMedia> mediaList = new ArrayList<>();
    private final ArrayList<ReplaceMedia> wordMedia = new ArrayList<>();
    private TemplateInfo template;
    //模板中替换的元素
    private ArrayList<ReplaceMedia> replaceMedia;
    /**
     * Starts as the template's own scene from initRatio; applyBackground later swaps in a newly
     * built scene.
     */
    private PEScene scene;
    /**
     * Template width divided by height, e.g. 1080x1920 gives 0.5625.
     */
    private float ratio;
    /**
     * Monitor used to signal the thread blocked in detectBeauty that background face detection has
     * finished.
     */
    private Object lock = new Object();

    public TemplateImageBuilder(TemplateSession session) {
        this.template = session.getTemplate();
        this.replaceMedia = session.getReplaceMedia();
    }

    /**
     * Returns a crop in media pixels, centred on the media. A non-empty clip keeps the clip's
     * shape: for 1000x500 media (ratio 2) and a square clip, the result is (250, 0, 750, 500).
     */
    private RectF computeCropRect(int mediaWidth, int mediaHeight, RectF clipRectF, RectF showWidth) {
        RectF src = null;
        float mediaRatio = 1.0f * mediaWidth / mediaHeight;//图片比例
        if (clipRectF != null && !clipRectF.isEmpty()) {
            float clipRatio = clipRectF.width() / clipRectF.height();
            if (clipRatio > mediaRatio) {
                float width = mediaWidth;
                float height = width / clipRatio;
                float top = (mediaHeight - height) / 2;//居中
                src = new RectF(0f, top, width, height + top);
            } else {
                float height = mediaHeight;
                float width = height * clipRatio;
                float left = (mediaWidth - width) / 2;//居中
                src = new RectF(left, 0f, left + width, height);
            }
        } else {
            float ratio = this.ratio;
            if (showWidth != null && !showWidth.isEmpty()) {
                ratio *= showWidth.width() / showWidth.height();//乘以显示区域比例
            }
            // Without a clip, the target ratio is the template ratio times the show rect's ratio.
            // For 1000x1000 media and target 2, y = (2-1)*1000/(2*1*2) = 250, giving a 1000x500
            // band. For 2000x1000 media and target 1, x = (2-1)*1000/2 = 500, giving 1000x1000. A
            // non-positive target gives an empty rect.
            if (ratio > 0) {
                if (ratio > mediaRatio) {
                    //高度大了
                    float y = (ratio - mediaRatio) * mediaWidth / (ratio * mediaRatio * 2);
                    src = new RectF(0f, y, mediaWidth, mediaHeight - y);
                } else {
                    float x = (mediaRatio - ratio) * mediaHeight / 2;
                    src = new RectF(x, 0f, mediaWidth - x, mediaHeight);
                }
            } else src = new RectF();
        }
        return src;
    }

    /**
     * Must run before any crop calculation, because computeCropRect reads ratio and the apply
     * methods read scene.
     */
    private void initRatio(TemplateInfo template) {
        ratio = template.getWidth() * 1.0f / template.getHeight();
        scene = template.getShortInfoImp().getScene();
    }

    /**
     * Items that have no media or are locked keep the template's original. A collage item whose
     * position is outside the slot list is ignored. Watermark and other types are skipped. The
     * face detector is initialised once before the loop and released after it.
     */
    private void applyMedia(Context context) {
        List<CollageInfo> pips = template.getShortInfoImp().getCollages();
        FaceDetectHelper.getInstance().init(context);
        for (ReplaceMedia item : replaceMedia) {
            if (item.getMediaObject() == null || item.isLocking()) {
                //没有替换图片/视频，保留原始图片/视频
            } else {
                final int index = item.getPosition();
                if (item.getMediaType() == ReplaceType.TypeBG) {
                    // The crop is fitted to the new media only when the template has no frames;
                    // otherwise only the show rect is recalculated.
                    boolean isReplace = template.getShortInfoImp().getFrames().isEmpty();
                    applyBackground(context, item.getMediaObject(), index, isReplace);
                } else if (item.getMediaType() == ReplaceType.TypePip) {
                    if (index >= 0 && index < pips.size()) {
                        applyPip(context, item.getMediaObject(), pips.get(index));
                    }
                } else if (item.getMediaType() == ReplaceType.TypeWater) {
                    // 水印
                } else {
                    // not support
                }
            }
        }
        FaceDetectHelper.getInstance().release();
    }

    /**
     * Copies the slot's attributes onto the new media, runs face detection for its beauty
     * settings, and stores a copy in the slot. That copy carries the updated data as its tag and
     * has FilterParams applied.
     */
    private void applyPip(Context context, PEImageObject media, CollageInfo ci) {
        if (media == null || ci == null) return;
        copyAttributes(media, ci.getImageObject(), true);
        ImageOb data = ImageObHelper.getImageOb(media);
        detectBeauty(context, data, media.getMediaPath());
        PEImageObject output = media.copy();
        output.setTag(data.copy());
        FilterParams.apply(output);
        ci.setMedia(output);

        ImageOb target = ImageObHelper.getImageOb(output);
        // If an HDR level is set but no HDR file exists at the derived path, HDR is switched off.
        // Otherwise the path goes onto both the tag data and the media.
        if (target.getHDR() > 0) {
            String hdr = HdrPathHelper.getHdrPath(output.getMediaPath());
            if (!FileUtils.isExist(hdr)) {
                target.setHDR(0);
            } else {
                target.setHDRPath(hdr);
                output.setHDR(hdr, target.getHDR());
            }
        }
    }

    /**
     * output receives the attributes and input is the template's original. Without keepCrop, the
     * show rect is recalculated against a product 1080 pixels wide at the template ratio, e.g.
     * 1080x1920 for a 1080x1920 template.
     */
    private void copyAttributes(PEImageObject output, PEImageObject input, boolean keepCrop) {
        if (output == null || input == null) return;
        output.setAlpha(input.getAlpha());
        output.setShowAngle(input.getShowAngle());
        output.setFlipType(input.getFlipType());
        output.setMaskObject(input.getMaskObject());
        output.setBlendParameters(input.getBlendParameters());
        output.setChromaKey(input.getChromaKey());
        output.setBlendEnabled(input.isBlendEnabled());
        output.setBlurConfig(input.getBlurConfig());

        if (keepCrop) {/* 根据媒体实际大小重设裁剪区 */
            RectF rectF = computeCropRect(output.getWidth(), output.getHeight(), input.getClipRectF(), input.getShowRectF());
            output.setClipRectF(rectF);
            output.setShowRectF(new RectF(input.getShowRectF()));
        } else {
            float ratio = output.getWidth() * 1.0f / output.getHeight();
            int productWidth = 1080;
            int productHeight = (int) (productWidth / (template.getWidth() * 1.0f / template.getHeight()));
            RectF showRect = ShowRectCalculator.calculate(input.getShowRectF(), ratio, productWidth, productHeight);
            output.setShowRectF(showRect);
        }
        // Assumes the input tag, when present, is an ImageOb, and passes it on through copy().
        ImageOb data = (ImageOb) input.getTag();
        if (data != null) {
            output.setTag(data.copy());
        }
    }

    /**
     * Requires scene to be set, which initRatio does. A filter list that changeFilterList rejects
     * is only logged.
     */
    private void applyBackground(Context context, PEImageObject output, int index, boolean keepCrop) {
        if (output == null || index < 0) return;
        PEImageObject input = scene.getPEImageObject();
        copyAttributes(output, input, keepCrop);
        if (output != null && input != null) {
            List<VisualFilterConfig> filterList = input.getFilterList();
            try {
                output.changeFilterList(filterList);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

        PEScene ps = scene;
        // A new scene is built instead of changing the current one, so the scene object obtained
        // from the template is not given the replacement image.
        scene = new PEScene();
        PEImageObject png = ps.getBackground();
        int bgColor = ps.getBackgroundColor();
        if (png != null) {
            scene.setBackground(png.copy());
        } else {
            // The background uses a copy of the old background image when one exists, and the old
            // background color otherwise.
            scene.setBackground(bgColor);
        }
        scene.setPEImage(output.copy());
    }

    //替换图片，使用原来默认设置，比如滤镜/色度/美化
    private void applyPicture(PEImageObject output, int index, boolean keepCrop) {
        // index is checked only for sign and does not choose which image is replaced.
        if (output == null || index < 0) return;
        PEImageObject scenImage = scene.getPEImageObject();
        copyAttributes(output, scenImage, keepCrop);

        // Unlike applyBackground, this changes the current scene in place, and the scene image's
        // own tag replaces the one copyAttributes set.
        PEImageObject input = output.copy();
        if (scenImage.getTag() != null) {
            input.setTag(((ImageOb) scenImage.getTag()).copy());
        }
        scene.setPEImage(input);
    }

    /**
     * Runs only when the image has beauty settings. Detection runs on a pool thread on a preview
     * loaded with size 640, while this thread blocks on lock until done is set.
     */
    private void detectBeauty(Context context, ImageOb data, String path) {
        final FilterInfo filterInfo = data.getBeauty();
        if (filterInfo == null || filterInfo.getBeauty() == null) return;

        final ArrayList<BeautyFaceInfo> beautyFaces = new ArrayList<>();
        try {
            PEImageObject input = new PEImageObject(context, path);
            Bitmap bitmap = PreviewBitmapLoader.load(context, input, 640);
            // The flag is a one-element array so the lambda can set it. Waiting loops on the flag,
            // so the early notify from detectFaces does not end the wait.
            final boolean[] done = {false};
            ThreadPoolUtils.executeEx(() -> {
                try {
                    detectFaces(bitmap, beautyFaces);
                } finally {
                    synchronized (lock) {
                        done[0] = true;
                        lock.notifyAll();
                    }
                }
            });
            /* 检测是异步的，等待完成 */
            synchronized (lock) {
                while (!done[0]) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            bitmap.recycle();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // Only the first detected face is used, copied into the first existing face entry; an
        // empty or missing face list is left as it is.
        if (beautyFaces.size() > 0) {
            List<BeautyFaceInfo> list = filterInfo.getBeauty().getFaceList();
            if (list != null && list.size() > 0) {
                //列表中可能未添加面部数据
                BeautyFaceInfo bfi = list.get(0);
                bfi.copyFrom(beautyFaces.get(0));
            }
        }
    }

    /**
     * Skips faces whose ID is already collected and faces with no landmarks. Face boxes are stored
     * as fractions of the bitmap size, e.g. left 160 on a 640-wide bitmap becomes 0.25.
     */
    private void detectFaces(Bitmap bitmap, ArrayList<BeautyFaceInfo> beautyFaces) {
        FaceDetectionReport[] report = FaceDetectHelper.getInstance().detect(bitmap);
        FaceDetectionReport face;
        if (report != null && report.length > 0) {
            for (FaceDetectionReport faceDetectionReport : report) {
                face = faceDetectionReport;
                boolean add = true;
                for (int i = 0; i < beautyFaces.size(); i++) {
                    if (beautyFaces.get(i).getFaceId() == face.faceID) {
                        add = false;
                        // Setting i to the list size ends the inner loop after the first match.
                        i = beautyFaces.size();
                    }
                }
                if (add) {
                    PointF[] vertice = FaceDetectHelper.getInstance().getLandmarks(face, bitmap.getWidth(), bitmap.getHeight());
                    if (vertice != null) {
                        RectF rect = new RectF(face.rect.left * 1f / bitmap.getWidth(),
                                face.rect.top * 1f / bitmap.getHeight(),
                                face.rect.right * 1f / bitmap.getWidth(),
                                face.rect.bottom * 1f / bitmap.getHeight());
                        float ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
                        beautyFaces.add(new BeautyFaceInfo(face.faceID, ratio, rect, vertice));
                    }
                }
            }
        }
        synchronized (lock) {
            lock.notifyAll();
        }
    }


    public float getRatio() {
        return ratio;
    }

    /**
     * Its media path serves as the cover for every word entry.
     */
    public PEImageObject getFirstCollageImage() {
        if (template.getShortInfoImp().getCollages().size() > 0) {
            return template.getShortInfoImp().getCollages().get(0).getImageObject();
        }
        return null;
    }

    public ArrayList<ReplaceMedia> getMediaList() {
        return mediaList;
    }

    public ArrayList<ReplaceMedia> getWordMedia() {
        return wordMedia;
    }

    public VirtualIImageInfo buildImageInfo(Context context) {
        initRatio(template);
        for (ReplaceMedia m : replaceMedia) {
            if (m != null) {
                if (m.getMediaObject() != null) {
                    // The cover is set on the source item before copy(), so the entry in mediaList
                    // is built from an item whose cover is already set.
                    m.setCover(m.getMediaObject().getMediaPath());
                }
                mediaList.add(m.copy());
            }
        }
        // Moves watermark entries after the others. Collections.sort is stable, so all other
        // entries keep their order.
        Collections.sort(mediaList, (o1, o2) -> {
            if (o1 == null || o2 == null) return 0;
            if (o1.getMediaType() == ReplaceType.TypeWater) return 1;
            if (o2.getMediaType() == ReplaceType.TypeWater) return -1;
            return 0;
        });
        //填充文字参数
        List<WordInfoExt> words = template.getShortInfoImp().getWords();
        if (words != null && words.size() > 0) {
            int i = 0;
            for (WordInfoExt ext : words) {
                ReplaceMedia rm = new ReplaceMedia(ReplaceType.TypeWord);
                rm.setWordInfoExt(ext);
                rm.setDuration(ext.getDuration());
                // Word entries are numbered 0, 1, 2… in the template's text order.
                rm.setPosition(i++);
                PEImageObject pio = getFirstCollageImage();
                rm.setCover(pio != null ? pio.getMediaPath() : null);
                wordMedia.add(rm);
            }
        }

        // A comparator that always returns 0 leaves the stable sort's insertion order unchanged.
        Collections.sort(wordMedia, (o1, o2) -> 0);

        applyMedia(context);
        VirtualIImageInfo imageInfo = new VirtualIImageInfo();
        TemplateElements elements = template.getShortInfoImp();
        // Inside applyTo, a template background color other than Integer.MIN_VALUE takes
        // precedence over the scene image.
        elements.applyTo(imageInfo, scene != null ? scene.getPEImageObject() : null, template.getBGColor());
        imageInfo.setProportionMode(1, ratio);
        imageInfo.setOriginalProportion(ratio);
        return imageInfo;
    }

    /**
     * Places media into a collage slot with the slot's attributes and tag, but without the face
     * detection, FilterParams or HDR handling that applyPip does.
     */
    public void applyCollage(PEImageObject media, CollageInfo ci) {
        if (media == null || ci == null) return;
        PEImageObject ip = ci.getImageObject();
        if (ip != null) {
            copyAttributes(media, ip, true);
        }
        PEImageObject input = media.copy();
        if (ip != null && ip.getTag() != null) {
            input.setTag(((ImageOb) ip.getTag()).copy());
        }
        ci.setMedia(input);
    }

    /**
     * Keeps a fitted crop only when the template has no frames, the same rule applyMedia uses for
     * backgrounds.
     */
    public void applyReplace(PEImageObject media, int index) {
        applyPicture(media, index, template.getShortInfoImp().getFrames().isEmpty());
    }
}
