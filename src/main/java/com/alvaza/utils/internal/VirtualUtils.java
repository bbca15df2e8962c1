package com.alvaza.utils.internal;

public class VirtualUtils {
    public static boolean getSnapShot(java.lang.String p0, java.lang.String p1, float p2, int p3, int p4) {
        return false;
    }
    public static java.util.List<java.lang.Object> buildCaptionSeos(java.util.List<com.alvaza.models.internal.CaptionItem> p0, com.alvaza.BaseVirtual.Size p1, com.alvaza.utils.internal.Refresher p2, boolean p3) {
        return null;
    }
    /** One animation effect a resource: its filter id over the resource's time range. */
    public static java.util.List<com.alvaza.internal.editor.modal.AnimationEffects> buildEffects(java.util.List<com.alvaza.models.internal.EffectResource> p0) {
        java.util.List<com.alvaza.internal.editor.modal.AnimationEffects> effects = new java.util.ArrayList<>();
        for (com.alvaza.models.internal.EffectResource resource : p0) {
            effects.add(new com.alvaza.internal.editor.modal.AnimationEffects(resource.getFilterId(),
                    com.alvaza.utils.MiscUtils.s2ms(resource.getStartTime()), resource.getDurationMs()));
        }
        return effects;
    }
}
