package com.lannovo.uisdk.bean.model;

import com.alvaza.models.Pip;

import java.util.List;

/**
 * An element of the edit that the editor stacks over the picture: its engine layers, bottom first.
 */
public interface IPip {
    List<Pip> getListPip();
}
