package com.rensavex.psimage.entity.event;

/** An EventBus message told apart by its tag (10000: an AI image was saved, 10001: the use count changed). */
public class EventBusBean {
    private final int tag;

    public EventBusBean(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }
}
