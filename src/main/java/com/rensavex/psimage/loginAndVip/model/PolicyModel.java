/*
 * Public-field holder for a result code, a message and a nested Obj carrying privContent. The
 * constants name the code values 200, 1 and 0.
 */
package com.rensavex.psimage.loginAndVip.model;

public class PolicyModel {

    public static final int SUCCESSCODE = 200;
    public static final int USEREXISTCODE = 1;
    public static final int ERRORCODE = 0;

    public int code;
    public String msg;
    public Obj obj;

    public static class Obj {
        public String privContent;
    }
}
