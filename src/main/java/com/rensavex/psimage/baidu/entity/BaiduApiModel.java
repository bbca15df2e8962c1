/*
 * Holds one API response; its defaults make unset fields read as -1 or an empty string rather than
 * null.
 */
package com.rensavex.psimage.baidu.entity;

public class BaiduApiModel {
    public long log_id = 0;
    public int error_code = -1;
    public String error_msg = "";
    public String foreground = "";
    public String image = "";
    public String result = "";
}
