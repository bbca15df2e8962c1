package com.lannovo.uisdk.util.helper;

import com.lannovo.uisdk.bean.model.ImageOb;
import com.alvaza.models.PEImageObject;

/**
 * The edit state (ImageOb) a picture object carries as its tag.
 */
public class ImageObHelper {

    /** The picture's edit state, given to it first when it has none. */
    public static ImageOb getImageOb(PEImageObject image) {
        if (!(image.getTag() instanceof ImageOb)) {
            image.setTag(new ImageOb());
        }
        return (ImageOb) image.getTag();
    }
}
