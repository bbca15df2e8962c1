package com.alvaza.models.caption;

/**
 * One frame of an animated caption background: the picture shown from time (ms) on.
 */
public class FrameInfo {
    public int time;
    public String pic;

    public FrameInfo() {
    }

    public FrameInfo(int time, String pic) {
        this.time = time;
        this.pic = pic;
    }
}
