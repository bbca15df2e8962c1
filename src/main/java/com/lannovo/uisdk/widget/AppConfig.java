/*
 * Holds one shared constant: sixteen opaque ARGB colours, with white and black first.
 */
package com.lannovo.uisdk.widget;

import android.graphics.Color;

/**
 * The palette that the color pickers offer.
 */
public class AppConfig {
    public static final int[] colors = {
            Color.WHITE, Color.BLACK, 0xFF9E9E9E, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0,
            0xFF3F51B5, 0xFF2196F3, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A,
            0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFF795548
    };
}
