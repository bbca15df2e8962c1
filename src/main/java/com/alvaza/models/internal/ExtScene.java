/*
 * Holds a scene's background, which is either a solid color or a background MediaObject; the media
 * case is marked by nBgColor equal to Integer.MIN_VALUE. It also holds transient engine state:
 * scene rect, transition, group and bound image. Only the color, the background media and the
 * filter id and value pass through the Parcel and copy. createBGColorImageObject turns the
 * background into an ImageObject covering the scene's time window and adds unmuted background
 * video audio to the caller's list.
 */
package com.alvaza.models.internal;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.annotation.Keep;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;
import com.alvaza.utils.internal.ClipLayoutHelper;
import com.alvaza.utils.internal.MediaSegmentFactory;
import com.alvaza.utils.internal.MediaSegmentWriter;
import com.alvaza.utils.internal.MusicFilterHelper;

import java.util.List;

@Keep
public class ExtScene implements Parcelable {
    public static final Creator<ExtScene> CREATOR = new Creator<ExtScene>() {
        @Override
        public ExtScene createFromParcel(Parcel in) {
            return new ExtScene(in);
        }

        @Override
        public ExtScene[] newArray(int size) {
            return new ExtScene[size];
        }
    };
    private static final String TAG = "ExtScene";
    private int nBgColor = Color.BLACK;
    private MediaObject mBgMediaObject = null;
    private Rect mSceneRect;
    private transient T mTransition;
    private int mBgFilterId = 0;
    private float mBgFilterValue = 0;
    private transient ImageObject mBindImageObject = null;
    private transient MGroup mMGroup = null;
    private transient boolean isGroupByGroup = false;

    public ExtScene() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: color, media, filter id,
     * filter value. Changing one side alone breaks restoring.
     */
    protected ExtScene(Parcel in) {
        nBgColor = in.readInt();
        mBgMediaObject = in.readParcelable(MediaObject.class.getClassLoader());
        mBgFilterId = in.readInt();
        mBgFilterValue = in.readFloat();
    }

    /**
     * The background media is copied deeply. The scene rect, transition, group and bound image are
     * not copied.
     */
    public ExtScene copy() {
        ExtScene scene = new ExtScene();
        scene.nBgColor = this.nBgColor;
        scene.mBgFilterId = this.mBgFilterId;
        scene.mBgFilterValue = this.mBgFilterValue;
        if (mBgMediaObject != null) {
            scene.mBgMediaObject = mBgMediaObject.copy();
        }

        return scene;
    }

    public ImageObject createBGColorImageObject(Scene scene, boolean isPreview, boolean isExport,
                                                int inVideoStartTime, int nDuration, Rect sceneRect,
                                                PermutationMode permutationMode,
                                                List<VideoObject> videoObjectList, final MusicReverbConfig musicReverbConfig) {
        ImageObject bgImageObject;
        // Cleared first so that an early null return leaves no stale bound image.
        mBindImageObject = null;
        // Returns null for preview without export, so only export, or preview while exporting,
        // builds a background layer.
        if (isPreview && !isExport)
            return null;
        if (Integer.MIN_VALUE == nBgColor) {

            if (mBgMediaObject == null)
                return null;

            final Rect madeRect = new Rect(sceneRect);
            bgImageObject = ClipLayoutHelper.createImageObject(isPreview, mBgMediaObject, madeRect, sceneRect, 2, true);
            bgImageObject.setMatrix(MediaSegmentFactory.create(
                    isPreview, mBgMediaObject, bgImageObject, permutationMode == PermutationMode.COMBINATION_MODE, madeRect, sceneRect).getMatrix());
            MediaSegmentWriter.write(bgImageObject, mBgMediaObject);

            bgImageObject.setAnimationType(VisualM.AnimationType.STATIC);

            bgImageObject.setBackgroundVisible(mBgMediaObject.isBackgroundVisiable());
            bgImageObject.setSpeed(mBgMediaObject.getSpeed());
            bgImageObject.setShowAngle(mBgMediaObject.getShowAngle());
            if (bgImageObject instanceof VideoObject) {
                if (mBgMediaObject.isHasAudio()) {
                    VideoObject videoObject = (VideoObject) bgImageObject;
                    videoObject.setMixFactor(mBgMediaObject.getMixFactor());
                    videoObject.setMixFactorPoints(MusicFilterHelper.convertPoints(mBgMediaObject.getMixFactorPoints()));
                    videoObject.setForceSWDecoder(mBgMediaObject.isForceSWDecoder());
                    videoObject.setAudioMute(mBgMediaObject.isAudioMute());
                    if (!mBgMediaObject.isAudioMute()) {
                        // The flag is set just before it is read, so the ternary on the next line
                        // always picks the independent-mix mode on this path.
                        mBgMediaObject.setIndependentMixFactor(true);
                        videoObject.setMixMode(mBgMediaObject.isIndependentMixFactor() ? 2 : 0);

                        MusicFilterHelper.applyFilter(videoObject, mBgMediaObject, musicReverbConfig);
                        // Only background videos with audio that are not muted reach the caller's
                        // list.
                        videoObjectList.add(videoObject);
                    }
                }
                bgImageObject.setSharedSource(true);
            } else {
                int size = scene.getAllMedia().size();
                for (int i = 0; i < size; i++) {
                    MediaObject mediaObject = scene.getAllMedia().get(i);
                    String path = mBgMediaObject.getMediaPath();
                    // A still background that shares a path with any media in the scene is marked
                    // as a shared source.
                    if (!TextUtils.isEmpty(path) && TextUtils.equals(path, mediaObject.getMediaPath())) {
                        bgImageObject.setSharedSource(true);
                    }
                }
            }
            // The ratio is width over height as a float, for example 1920 by 1080 gives about
            // 1.78.
            mBgMediaObject.bindImageObjectInternal(bgImageObject, (float) sceneRect.width() / sceneRect.height());
        } else {
            bgImageObject = new ImageObject(nDuration).setColor(nBgColor);
            bgImageObject.setShowRect(sceneRect, sceneRect);
        }
        // Z-order 0 keeps the background beneath the scene's media. The trim starts at
        // inVideoStartTime and runs nDuration, so 2000 and 3000 give 2000 to 5000.
        bgImageObject.setZOrder(0);
        bgImageObject.setTrimRange(inVideoStartTime, nDuration + inVideoStartTime);
        mBindImageObject = bgImageObject;
        return bgImageObject;
    }

    public MediaObject getBackground() {
        return mBgMediaObject;
    }

    public Scene toScene() {
        return new Scene(this);
    }

    public int getBgColor() {
        return nBgColor;
    }

    public ImageObject getBindImageObject() {
        return mBindImageObject;
    }

    public MGroup getMGroup() {
        return mMGroup;
    }

    public Rect getSceneRect() {
        return mSceneRect;
    }

    public T getTransition() {
        return mTransition;
    }

    public VisualM getVisualM() {
        // When grouped by group, this returns the group's first child, so setMGroup must have
        // supplied a non-null group before this is called.
        return isGroupByGroup ? mMGroup.getChild(0) : mMGroup;
    }

    /**
     * Clearing the media sends createBGColorImageObject down the color branch.
     */
    public void setBackground(int color) {
        nBgColor = color;
        mBgMediaObject = null;
    }

    public void setMGroup(boolean groupByGroup, MGroup group) {
        this.isGroupByGroup = groupByGroup;
        mMGroup = group;
    }

    public void setSceneRect(Rect sceneRect) {
        mSceneRect = sceneRect;
    }

    public void setTransition(T transition) {
        mTransition = transition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nBgColor);
        dest.writeParcelable(mBgMediaObject, flags);
        dest.writeInt(mBgFilterId);
        dest.writeFloat(mBgFilterValue);
    }

    public void setBackground(MediaObject bgMediaObject) {
        // The sentinel color selects the media branch in createBGColorImageObject. A null media
        // then makes that method return null.
        nBgColor = Integer.MIN_VALUE;
        mBgMediaObject = bgMediaObject;
        if (bgMediaObject != null) {
            bgMediaObject.getInternalObj().setObjectType(2);
        }
    }
}
