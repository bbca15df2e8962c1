package com.alvaza.models;

import com.alvaza.annotation.Keep;

/**
 * 数据刷新的类型
 */
@Keep
public enum MediaRefreshType {
    /**
     * 全部刷新
     */

    ALL,
    /**
     * 只刷新MediaObject的位置信息
     */
    POSITION,
    /**
     * 只刷新滤镜相关数据
     */
    FILTER
}
