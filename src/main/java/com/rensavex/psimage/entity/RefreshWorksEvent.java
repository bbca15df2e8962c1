package com.rensavex.psimage.entity;

/**
 * 刷新作品Event
 */
public final class RefreshWorksEvent {
}
