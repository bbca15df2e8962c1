package com.lannovo.uisdk.util.helper;

import java.util.List;

/**
 * List helpers.
 */
public class ListUtils {

    /** Whether both lists hold the same elements (the same objects) in the same order. */
    public static boolean isSame(List<?> a, List<?> b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i) != b.get(i)) {
                return false;
            }
        }
        return true;
    }
}
