/*
 * Empty class with no fields or methods; it holds no state.
 */
package com.alvaza.models;

public class Trailer {
}
