/*
 * Empty class; Transition stores an instance and returns it unchanged.
 */
package com.alvaza.models;

public class TransitionType {
}
