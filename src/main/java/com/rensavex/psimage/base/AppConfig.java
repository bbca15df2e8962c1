package com.rensavex.psimage.base;

/** Settings of the old editors: directSave saves at once through the storage permission, skipping beforeSave. */
public class AppConfig {
    public static boolean directSave = false;
}
