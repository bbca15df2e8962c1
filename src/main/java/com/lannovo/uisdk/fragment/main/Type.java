package com.lannovo.uisdk.fragment.main;

/**
 * Which page of the text panel opens: the text itself, its style, its bubble or its flower.
 */
public enum Type {
    MENU_TEXT, MENU_STYLE, MENU_BUBBLE, MENU_FLOWER
}
