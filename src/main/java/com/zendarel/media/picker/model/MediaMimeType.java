/*
 * Filters files by the ending of their name, ignoring case.
 */
package com.zendarel.media.picker.model;

/** Which media files a listing takes, by file name ending. */
public enum MediaMimeType {
    IMAGE_DEFAULT_AND_GIF(".jpg", ".jpeg", ".png", ".webp", ".gif");

    private final String[] suffixes;

    MediaMimeType(String... suffixes) {
        this.suffixes = suffixes;
    }

    public boolean accepts(String name) {
        // Lower-casing first lets PHOTO.JPG match .jpg, while a name with no listed ending, such
        // as a.bmp, is rejected.
        String lower = name.toLowerCase();
        for (String suffix : suffixes) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
