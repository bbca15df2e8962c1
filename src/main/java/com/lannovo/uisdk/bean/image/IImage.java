package com.lannovo.uisdk.bean.image;

/**
 * A short image: an edit known by its id (DraftManager looks its info up by it).
 */
public interface IImage {
    int getId();
}
