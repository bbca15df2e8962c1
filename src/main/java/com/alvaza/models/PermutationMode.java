/*
 * Single-constant enum; Scene starts every instance in COMBINATION_MODE.
 */
package com.alvaza.models;

public enum PermutationMode {
    COMBINATION_MODE;
}
