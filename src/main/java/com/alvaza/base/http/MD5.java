package com.alvaza.base.http;

public class MD5 {
    public static java.lang.String getMD5(java.lang.String p0) {
        return null;
    }
}
