package com.alvaza;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.customfilter.IEffect;
import com.alvaza.models.internal.AnimationItem;
import com.alvaza.models.internal.EffectItem;

import java.io.File;

/**
 * Registers effect, animation and mask packages (a folder holding config.json) with the editor as
 * custom filters, and answers their ids.
 */
public class AlvaZaHelper {
    private static final String CONFIG = "config.json";

    private static int register(String dir) {
        if (dir == null) {
            return -1;
        }
        return EnhanceVideoEditor.registerCustomFilter(EnhanceVideoEditor.getContext(), new File(dir, CONFIG).getPath());
    }

    /** The registered effect, or null when the package can't be read. */
    public static IEffect registerEffect(String dir) {
        int id = register(dir);
        if (id < 0) {
            return null;
        }
        EffectItem item = new EffectItem();
        item.setId(id);
        return item;
    }

    /** The registered animation, or null when the package can't be read. */
    public static IAnimation registerAnim(String dir) {
        int id = register(dir);
        return id < 0 ? null : new AnimationItem(id, false, false);
    }

    /** The mask's filter id; negative when the package can't be read. */
    public static int registerMask(String dir) {
        return register(dir);
    }
}
