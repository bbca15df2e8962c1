/*
 * Holds two decimal int constants; the second exceeds the first by 19.
 */
package app.resids;

public final class ArrayResIds {

    public static final int arrayIdFirst = 2130771986;
    public static final int arrayIdSecond = 2130772005;
}
