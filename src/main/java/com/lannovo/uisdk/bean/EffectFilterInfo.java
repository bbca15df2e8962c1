/*
 * Parcelable description of an adjustable filter: a core filter id, a network resource id, a
 * folder path and a list of tunable uniform parameters. It converts to and from EffectInfo, and
 * when converting in it looks up the folder from EffectManager by filter id. copy duplicates each
 * parameter. Parcel writing and reading handle the four fields in the same fixed order.
 */
package com.lannovo.uisdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lannovo.uisdk.data.EffectManager;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.UniformParam;

import java.util.ArrayList;

public class EffectFilterInfo implements Parcelable {
    private static final String TAG = "EffectFilterInfo";
    /**
     * createFromParcel rebuilds an instance through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<EffectFilterInfo> CREATOR = new Parcelable.Creator<EffectFilterInfo>() {
        @Override
        public EffectFilterInfo createFromParcel(Parcel source) {
            return new EffectFilterInfo(source);
        }

        @Override
        public EffectFilterInfo[] newArray(int size) {
            return new EffectFilterInfo[size];
        }
    };

    private int coreFilterId;
    private String networkResourceId;
    /**
     * 滤镜文件所在文件夹
     */
    private String dir;
    /**
     * 可调整的参数列表
     */
    private ArrayList<UniformParam> mParamList;

    public EffectFilterInfo(int coreFilterId) {
        this.coreFilterId = coreFilterId;
    }

    public String getNetworkResourceId() {
        return networkResourceId;
    }

    public void setNetworkResourceId(String networkResourceId) {
        this.networkResourceId = networkResourceId;
    }

    protected EffectFilterInfo(Parcel in) {
        // Reads must follow writeToParcel's order exactly: resource id, filter id, folder, then
        // parameter list. Changing one side alone shifts every later field.
        networkResourceId = in.readString();
        coreFilterId = in.readInt();
        dir = in.readString();
        mParamList = in.createTypedArrayList(UniformParam.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(networkResourceId);
        dest.writeInt(coreFilterId);
        dest.writeString(dir);
        dest.writeTypedList(mParamList);
    }

    public int getCoreFilterId() {
        return coreFilterId;
    }

    public void setCoreFilterId(int coreFilterId) {
        this.coreFilterId = coreFilterId;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    /**
     * 获取可调参数列表
     *
     * @return
     */
    public ArrayList<UniformParam> getAllParamList() {
        // Returns a fresh list, empty when no parameters are set, so callers can change it without
        // touching this object's list; the elements themselves are shared.
        ArrayList<UniformParam> list = new ArrayList<>();
        if (mParamList != null) {
            list.addAll(mParamList);
        }
        return list;
    }

    /**
     * 是否有参数
     *
     * @return
     */
    public boolean isAdjust() {
        if (mParamList != null && mParamList.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 设置需要调节的参数列表
     *
     * @param mParamList
     */
    public void setParamList(ArrayList<UniformParam> mParamList) {
        this.mParamList = mParamList;
    }

    public EffectFilterInfo copy() {
        // Unlike getAllParamList, this duplicates each parameter through UniformParam.copy. The
        // copy's list is empty rather than null when this object has none.
        EffectFilterInfo copy = new EffectFilterInfo(coreFilterId);
        copy.networkResourceId = this.networkResourceId;
        copy.dir = this.dir;
        ArrayList<UniformParam> params = new ArrayList<>();
        if (mParamList != null) {
            for (UniformParam uniformParam : mParamList) {
                params.add(uniformParam.copy());
            }
        }

        copy.setParamList(params);
        copy.setCoreFilterId(this.getCoreFilterId());
        return copy;
    }


    public EffectInfo toEffect() {
        EffectInfo effectInfo = new EffectInfo(coreFilterId);
        // The parameter list is handed over by reference, so later edits to it are seen by both
        // objects.
        effectInfo.setUniformParamList(mParamList);
        return effectInfo;
    }

    public static EffectFilterInfo toEffect(EffectInfo effectInfo){
        EffectFilterInfo filterInfo=new EffectFilterInfo(effectInfo.getFilterId());
        // networkResourceId is not carried over; the folder is looked up from EffectManager by the
        // filter id.
        filterInfo.setDir(EffectManager.getInstance().getDir (effectInfo.getFilterId()));
        // A null list stays null; otherwise a new list holds the same parameter objects.
        filterInfo.setParamList (effectInfo.getUniformParamList () == null ? null : new ArrayList<> (effectInfo.getUniformParamList ()));
        return filterInfo;
    }
}
