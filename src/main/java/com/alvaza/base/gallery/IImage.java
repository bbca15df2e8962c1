package com.alvaza.base.gallery;

/**
 * One picture of the device's media store, as the album and the camera list it.
 */
public interface IImage {
    long getId();

    /** The file path of the picture (MediaStore's DATA column). */
    String getDataPath();

    String getMimeType();

    long getDateModified();

    /** True when the row names a file that is there and not empty. */
    boolean isValid();
}
