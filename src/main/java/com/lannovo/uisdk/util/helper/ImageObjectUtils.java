package com.lannovo.uisdk.util.helper;

import com.alvaza.models.PEImageObject;

/** Gets engine image objects ready to be placed on the image. */
public class ImageObjectUtils {
    /** Gives the object its edit state (ImageOb tag), which the editor and the template export read. */
    public static void prepare(PEImageObject object) {
        ImageObHelper.getImageOb(object);
    }
}
