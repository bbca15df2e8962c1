/*
 * A plain bean of one sort's fields, filled through setters, of which only id and name can be read
 * back. BaseLikeViewModel builds its liked tab from just these two, and RVSortAdapter shows only
 * the name.
 */
package com.dalrivio.camera.sticker;

/**
 * A sort (tab) of a material type, as the material service lists it.
 */
public class ISortApi {
    /**
     * Compared with BaseLikeViewModel.LIKE_SORT_ID to tell the liked tab, which sits first in the
     * sort list, from the service's sorts.
     */
    private String id;
    private String name;
    private String nameEn;
    private String appkey;
    private String type;
    private String icon;
    private String iconUnchecked;
    private String iconChecked;
    private String updatetime;
    private String bgColor;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The tab label; for the liked tab it comes from a string resource rather than from service
     * text.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconUnchecked(String iconUnchecked) {
        this.iconUnchecked = iconUnchecked;
    }

    public void setIconChecked(String iconChecked) {
        this.iconChecked = iconChecked;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }
}
