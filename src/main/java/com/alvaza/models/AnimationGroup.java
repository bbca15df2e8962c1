package com.alvaza.models;

public class AnimationGroup {
}
