package com.lannovo.uisdk.bean.template;

import org.json.JSONObject;

/**
 * One element of a template's config.json, standing for the editor object T: read from and written
 * to its JSON, turned into T (its files found under a template folder) and taken from T, and its
 * files copied into a template being made.
 */
public interface BaseInfo<T> {

    /** Copies the element's files from the folder oldFolder into newFolder (relative to it: relativePath). */
    boolean moveFile(String oldFolder, String newFolder, String relativePath);

    boolean readJson(JSONObject json);

    JSONObject toJson();

    /** The editor object, its files resolved against the template folder basePath. */
    T getData(String basePath);

    /** Takes the editor object's values; false when it can't be kept in a template. */
    boolean setData(T data);
}
