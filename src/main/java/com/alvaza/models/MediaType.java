/*
 * Two constants telling an image medium from a video one.
 */
package com.alvaza.models;

public enum MediaType {
    MEDIA_IMAGE_TYPE, MEDIA_VIDEO_TYPE;
}
