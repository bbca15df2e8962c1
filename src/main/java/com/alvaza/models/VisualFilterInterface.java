package com.alvaza.models;

import com.alvaza.exception.InvalidArgumentException;

import java.util.List;

/**
 * A composition whose filters can be changed: the whole list, or one filter by id or config.
 */
public interface VisualFilterInterface {
    void changeFilterList(List<VisualFilterConfig> filters) throws InvalidArgumentException;

    List<VisualFilterConfig> getFilterList();

    void changeFilter(int filterId, float... params) throws InvalidArgumentException;

    void changeFilter(VisualFilterConfig config) throws InvalidArgumentException;
}
