/*
 * Callback interface for objects that can be told to refresh themselves.
 */
package com.alvaza.models.internal;

public interface Refreshable {
    void refresh();
}
