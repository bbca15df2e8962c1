/*
 * Mutable pair of public floats: a time factor and its speed.
 */
package com.alvaza.models;

public class SpeedCurvePoint {
    public float timeFactor;
    public float speed;
}
