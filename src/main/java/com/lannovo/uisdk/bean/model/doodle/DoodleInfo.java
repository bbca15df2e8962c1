/*
 * Wraps one Doodle layer and keeps beside it a list of DoodleSteps that mirrors the strokes drawn
 * on it, so strokes can later be saved with their brush. endPaint appends a step for each finished
 * stroke, and revoke and reduction move the last step between stepList and the redo list in step
 * with the Doodle's own undo and redo. Only the id, the Doodle and stepList are written to a
 * Parcel, so the Config and the redo list do not survive copy or unparcelling.
 */
package com.lannovo.uisdk.bean.model.doodle;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.lannovo.uisdk.util.ViewFinder;
import com.alvaza.annotation.Keep;
import com.alvaza.doodle.Doodle;
import com.alvaza.doodle.DoodleConfig;
import com.alvaza.doodle.DoodleItem;

import java.util.ArrayList;

@Keep
public class DoodleInfo implements Parcelable {
    private Doodle mDoodle = new Doodle();
    /**
     * Undone steps, newest last; reduction takes from the end.
     */
    private final transient ArrayList<DoodleStep> stepReductionList = new ArrayList<>();
    private final ArrayList<DoodleStep> stepList = new ArrayList<>();
    private transient Config mConfig;
    private int mId;

    public DoodleInfo() {
        mId = ViewFinder.generateId();
    }

    public void setAngle(float angle) {
        mDoodle.setAngle(angle);
    }

    public float getAngle() {
        return mDoodle.getAngle();
    }

    /**
     * Deep-copies through a Parcel round trip, so the copy ends with the same mId (readFromParcel
     * overwrites the freshly generated one), its own Doodle and steps, a null Config and an empty
     * redo list.
     */
    public DoodleInfo copy() {
        DoodleInfo doodleInfo = new DoodleInfo();
        Parcel obtain = Parcel.obtain();
        writeToParcel(obtain, 0);
        obtain.setDataPosition(0);
        doodleInfo.readFromParcel(obtain);
        obtain.recycle();
        return doodleInfo;
    }

    public float getTimelineStart() {
        return mDoodle.getTimelineStart();
    }

    public float getTimelineEnd() {
        return mDoodle.getTimelineEnd();
    }

    public void setTimeline(float mStart, float mEnd) {
        mDoodle.setTimeline(mStart, mEnd);
    }

    public void setShowRectF(RectF showRectF) {
        mDoodle.setShowRectF(showRectF);
    }

    public RectF getShowRectF() {
        return mDoodle.getShowRectF();
    }

    public void setId(final int mId) {
        this.mId = mId;
    }

    public int getId() {
        return mId;
    }

    public Doodle getDoodle() {
        return mDoodle;
    }

    public Config getConfig() {
        return mConfig;
    }

    /**
     * The values are written into the Config's own DoodleConfig, not a copy, so a Config shared
     * through DoodleManager's cache carries them to every holder. With a null config the Doodle
     * keeps its previous DoodleConfig, but refreshConfig still runs.
     */
    public void setConfig(Config config, int color, float size, float opacity, float hardness, int shapeMode) {
        mConfig = config;
        if (mConfig != null) {
            DoodleConfig doodleConfig = mConfig.getConfig();
            doodleConfig.getDoodleParam().setColor(color).
                    setOpacity(opacity).setSize(size)
                    .setHardness(hardness).setShapeMode(shapeMode);
            mDoodle.setConfig(doodleConfig);
        }
        mDoodle.refreshConfig(false);
    }

    public boolean isReduction() {
        return mDoodle.isReduction();
    }

    public boolean isRevoke() {
        return mDoodle.isRevoke();
    }

    public void reduction() {
        mDoodle.reduction();
        // A redone step returns to stepList only if the redo list is non-empty and stepList is
        // shorter than the Doodle's item list after the redo.
        if (stepReductionList.size() > 0 && stepList.size() < mDoodle.getDoodleItemList().size()) {
            DoodleStep step = stepReductionList.remove(stepReductionList.size() - 1);
            stepList.add(step);
        }
    }

    public void revoke() {
        mDoodle.revoke();
        // Example: three steps and three items; after mDoodle.revoke() two items remain, 3 > 2, so
        // the last step moves to the redo list. If the Doodle had nothing to undo, the counts stay
        // equal and no step moves.
        if (stepList.size() > 0 && stepList.size() > mDoodle.getDoodleItemList().size()) {
            DoodleStep step = stepList.remove(stepList.size() - 1);
            stepReductionList.add(step);
        }
    }

    public void refresh() {
        mDoodle.refresh(false, true);
    }

    public void startPaint(float x, float y, float p) {
        mDoodle.startPaint(x, y, p,0);
    }

    public void painting( float x, float y, float p) {
        mDoodle.painting(x, y, p,0);
    }

    public void endPaint() {
        DoodleItem doodleItem = mDoodle.endPaint();
        // Only a non-null item becomes a step, and the step stores a copy of the current Config
        // rather than the Config object itself.
        if (doodleItem != null) {
            stepList.add(new DoodleStep(doodleItem, mConfig));
        }
    }

    public ArrayList<DoodleStep> getStepList() {
        return stepList;
    }

    /**
     * Clears and refills the existing list instead of swapping it, so a list obtained from
     * getStepList stays the live one; null or empty input leaves it empty.
     */
    public void setStepList(final ArrayList<DoodleStep> stepList) {
        this.stepList.clear();
        if (null != stepList && stepList.size() > 0) {
            this.stepList.addAll(stepList);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mId);
        dest.writeParcelable(this.mDoodle, flags);
        dest.writeTypedList(this.stepList);
    }

    protected DoodleInfo(Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * Adds the read steps to whatever stepList already holds; copy() and the Parcel constructor
     * call it on an instance whose list is still empty.
     */
    public void readFromParcel(Parcel in) {
        this.mId = in.readInt();
        this.mDoodle = in.readParcelable(Doodle.class.getClassLoader());
        ArrayList<DoodleStep> steps = in.createTypedArrayList(DoodleStep.CREATOR);
        if (steps != null) {
            this.stepList.addAll(steps);
        }
    }

    public static final Creator<DoodleInfo> CREATOR = new Creator<DoodleInfo>() {
        @Override
        public DoodleInfo createFromParcel(Parcel source) {
            return new DoodleInfo(source);
        }

        @Override
        public DoodleInfo[] newArray(int size) {
            return new DoodleInfo[size];
        }
    };
}
