package com.alvaza.models;

import java.util.ArrayList;
import java.util.List;

/** A group of keyframe animations of a media, played in order. */
public class AnimationGroup {
    private final List<AnimationObject> animationObjectList;

    public AnimationGroup(List<AnimationObject> list) {
        animationObjectList = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public List<AnimationObject> getAnimationObjectList() {
        return animationObjectList;
    }
}
