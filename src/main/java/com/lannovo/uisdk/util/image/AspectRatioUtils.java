package com.lannovo.uisdk.util.image;

/**
 * Preview aspects of an image info's proportion.
 */
public class AspectRatioUtils {

    /** The width-to-height ratio of a proportion value; a value of 0 or less (none chosen) is square. */
    public static float getRatio(float proportionValue) {
        return proportionValue > 0 ? proportionValue : 1f;
    }
}
