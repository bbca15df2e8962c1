/*
 * Keeps a synchronized list of ids, each packed with a flag shifted 16 bits up, with no
 * duplicates, and turns it into bytes once, emptying it.
 */
package com.alvaza.internal.sequence;

import com.alvaza.internal.editor.utils.ParcelWrapper;

import java.util.ArrayList;

public class IdSet {

    private ArrayList<Long> ids = new ArrayList<Long>();

    public synchronized void clear() {
        ids.clear();
    }

    // compares only the low 16 bits, the flag part is ignored
    public synchronized boolean contains(int id) {
        for (Long aLong : ids) {
            if ((aLong & 0xffff) == id) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean add(long id) {
        return add(id, 0);
    }

    /**
     * Example: id 3 with flag 2 is stored as 0x20003. A duplicate returns true without growing the
     * list.
     */
    public synchronized boolean add(long id, int id_flag) {
        Long item = id | ((long) id_flag << 16);
        // adding 5 cancels a pending 4 with the same flag
        if (id == 5) {
            Long tmp = 4 | ((long) id_flag << 16);
            if (ids.contains(tmp)) {
                ids.remove(tmp);
                return true;
            }
        }

        if (ids.contains(item)) {
            return true;
        }

        return ids.add(item);
    }


    /**
     * Returns null for an empty set when the flag is false. Otherwise it writes the flag, then the
     * ids, and clears the set. The wrapper is recycled in finally on every path.
     */
    public synchronized byte[] serialize(boolean Operating_draw_mode) {

        ParcelWrapper obtain = ParcelWrapper.obtain();
        try {
            if (ids.size() <= 0 && !Operating_draw_mode) {
                return null;
            }
            obtain.writeFlag(Operating_draw_mode);

            obtain.writeList(ids);

            clear();
            return obtain.marshall();
        } finally {
            obtain.recycle();
        }
    }


}
