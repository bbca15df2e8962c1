/*
 * Holds a single hex int constant, fixed when this class compiles.
 */
package app.resids;

public final class AttrResIds {

    public static final int attrIdValue = 0x7f030000;
}
