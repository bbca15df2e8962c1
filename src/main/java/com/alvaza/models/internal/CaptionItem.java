package com.alvaza.models.internal;

/**
 * Any caption a composition holds: a caption, a lite caption or a caption template.
 */
public interface CaptionItem {
}
