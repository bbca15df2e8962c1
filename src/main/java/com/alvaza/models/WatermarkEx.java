package com.alvaza.models;

import com.alvaza.exception.InvalidArgumentException;

/**
 * A watermark: a media (image or video) laid over the whole video.
 */
public class WatermarkEx extends MediaObject {
    public WatermarkEx(String mediaPath) throws InvalidArgumentException {
        super(mediaPath);
    }
}
