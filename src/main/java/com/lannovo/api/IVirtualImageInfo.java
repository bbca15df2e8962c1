package com.lannovo.api;

/**
 * A saved draft of the image editor, as the host lists it.
 */
public interface IVirtualImageInfo {

    int getId();

    /** The id of the draft's copy on the cloud-draft server, empty when it has none. */
    String getCloudId();

    /** The path of the draft's cover picture. */
    String getCover();
}
