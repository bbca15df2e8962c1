/*
 * Stand-in for the TiNet online customer-service SDK (a chat service that can't be had here): one entry of
 * the chat page's function panel (a type and an id).
 */
package com.tinet.oskit.model;

public class Function {
    private final int type;
    private final int id;

    public Function(int type, int id) {
        this.type = type;
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }
}
