package com.lannovo.uisdk.bean.model;

/**
 * An item placed on the editor's timeline (the bound of SSBaseFragment's and BaseScrollAdapter's
 * items).
 */
public interface ITimeLine {
}
