/*
 * Holds one filter in one of three forms: a parameter object (IMediaParamImp, where a BeautyInfo
 * adds per-face settings), an engine lookup config, or neither. It also carries the network sort
 * and material ids and a list of BeautyValues. copy makes a restorable snapshot, and equals
 * compares ids, parameters and lookup file with strength. Across a Parcel it writes the ids, a
 * kind tag, the parameters as Gson JSON, the beauty faces, the BeautyValues as JSON and the lookup
 * config, in that order. The Parcel constructor reads them back in the same order.
 */
package com.lannovo.uisdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.BeautyValue;
import com.alvaza.models.VisualFilterConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lannovo.uisdk.beauty.bean.BeautyFaceInfo;
import com.lannovo.uisdk.beauty.bean.BeautyInfo;
import com.lannovo.uisdk.bean.model.IMediaParamImp;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A filter of the edit: the adjust panel's tone values, or the beauty screen's values (with the
 * per-face settings), or a lookup filter.
 */
public class FilterInfo implements Parcelable {
    /**
     * Set only by the constructors; a parameter filter's lookupConfig starts null but
     * setLookupConfig can still give it one.
     */
    private final IMediaParamImp mediaParamImp;

    /** A lookup (material) filter: the engine config plus the network ids it was downloaded under. */
    private transient VisualFilterConfig lookupConfig;
    private String sortId;
    private String materialId;
    /**
     * setBeautyValueList turns null into an empty list, so values set through it are never null.
     */
    private ArrayList<BeautyValue> beautyValueList = new ArrayList<>();

    public FilterInfo(IMediaParamImp mediaParamImp) {
        this.mediaParamImp = mediaParamImp;
        this.lookupConfig = null;
    }

    public FilterInfo(VisualFilterConfig lookupConfig) {
        this.mediaParamImp = null;
        this.lookupConfig = lookupConfig;
    }

    public VisualFilterConfig getLookupConfig() {
        return lookupConfig;
    }

    public void setLookupConfig(VisualFilterConfig lookupConfig) {
        this.lookupConfig = lookupConfig;
    }

    /** A copy to restore later: its own lookup config (file and strength), the same network ids. */
    public FilterInfo copy() {
        // The parameter object is shared between original and copy, not duplicated; only the
        // lookup config is copied.
        FilterInfo copy = mediaParamImp != null ? new FilterInfo(mediaParamImp)
                : new FilterInfo(lookupConfig != null ? lookupConfig.copy() : null);
        copy.setNetworkId(sortId, materialId);
        // setBeautyValueList builds a new list, so the copy's list is separate but holds the same
        // BeautyValue objects.
        copy.setBeautyValueList(beautyValueList);
        return copy;
    }

    /** The same filter: the same network ids, tone values and lookup file at the same strength. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FilterInfo)) {
            return false;
        }
        FilterInfo other = (FilterInfo) o;
        VisualFilterConfig a = lookupConfig;
        VisualFilterConfig b = other.lookupConfig;
        // Example: two lookup filters with the same ids and file path, one at strength 0.5 and one
        // at 0.8, are not equal. Float.compare treats two NaN strengths as equal.
        return Objects.equals(sortId, other.sortId) && Objects.equals(materialId, other.materialId)
                && Objects.equals(mediaParamImp, other.mediaParamImp)
                && (a == b || (a != null && b != null && Objects.equals(a.mFilterFilePath, b.mFilterFilePath)
                && Float.compare(a.getDefaultValue(), b.getDefaultValue()) == 0));
    }

    @Override
    public int hashCode() {
        // Only the ids are hashed; equals also compares them, so equal filters always hash alike.
        return Objects.hash(sortId, materialId);
    }

    /** The beauty values when this filter holds them, else null. */
    public BeautyInfo getBeauty() {
        return mediaParamImp instanceof BeautyInfo ? (BeautyInfo) mediaParamImp : null;
    }

    public void setNetworkId(String sortId, String materialId) {
        this.sortId = sortId;
        this.materialId = materialId;
    }

    public String getSortId() {
        return sortId;
    }

    public String getMaterialId() {
        return materialId;
    }

    public IMediaParamImp getMediaParamImp() {
        return mediaParamImp;
    }

    public ArrayList<BeautyValue> getBeautyValueList() {
        return beautyValueList;
    }

    public void setBeautyValueList(List<BeautyValue> list) {
        beautyValueList = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Unset tone values are NaN. */
    private static Gson gson() {
        // Gson's default builder throws on NaN and infinite floats; this option writes them, so
        // unset tone values survive the round trip.
        return new GsonBuilder().serializeSpecialFloatingPointValues().create();
    }

    protected FilterInfo(Parcel in) {
        Gson gson = gson();
        sortId = in.readString();
        materialId = in.readString();
        // The kind tag from writeToParcel: 2 for BeautyInfo, 1 for any other parameter object, 0
        // for none.
        int kind = in.readInt();
        String values = in.readString();
        if (kind == 2) {
            BeautyInfo beauty = gson.fromJson(values, BeautyInfo.class);
            // The face list follows the beauty JSON directly in the parcel, matching
            // writeToParcel's order.
            beauty.setFaceList(in.createTypedArrayList(BeautyFaceInfo.CREATOR));
            mediaParamImp = beauty;
        } else {
            mediaParamImp = kind == 1 ? gson.fromJson(values, IMediaParamImp.class) : null;
        }
        // Read after the optional face list, as writeToParcel placed it.
        beautyValueList = gson.fromJson(in.readString(), new TypeToken<ArrayList<BeautyValue>>() {
        }.getType());
        lookupConfig = in.readParcelable(VisualFilterConfig.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sortId);
        dest.writeString(materialId);
        BeautyInfo beauty = getBeauty();
        // Example: a BeautyInfo writes 2, a non-beauty parameter object writes 1, and a
        // lookup-only filter writes 0 followed by a null string.
        dest.writeInt(beauty != null ? 2 : mediaParamImp != null ? 1 : 0);
        dest.writeString(mediaParamImp != null ? gson().toJson(mediaParamImp) : null);
        // The face list is written only for kind 2, so the reader reads it only in that case and
        // the later fields stay aligned.
        if (beauty != null) {
            dest.writeTypedList(beauty.getFaceList());
        }
        dest.writeString(gson().toJson(beautyValueList));
        // lookupConfig is transient for Gson, but it still travels through the parcel as its own
        // Parcelable.
        dest.writeParcelable(lookupConfig, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FilterInfo> CREATOR = new Creator<FilterInfo>() {
        @Override
        public FilterInfo createFromParcel(Parcel in) {
            return new FilterInfo(in);
        }

        @Override
        public FilterInfo[] newArray(int size) {
            return new FilterInfo[size];
        }
    };
}
