package com.alvaza.models;

/**
 * A layer that VirtualImage stacks above its picture with addPip: a picture (PEImageObject), a
 * doodle or a caption template.
 */
public interface Pip {
}
