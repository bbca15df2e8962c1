/*
 * Declares an empty public class with no fields or methods.
 */
package com.rensavex.psimage;

public class DataBindingTriggerClass {
}
