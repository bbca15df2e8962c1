package com.rensavex.psimage.account;

/**
 * Customer-service settings of the About page: whether it shows the support QQ line, and the number.
 */
public class AppConfig2 {
    public static boolean showCustomerService = false;
    public static String customerServiceQQ = "";
}
