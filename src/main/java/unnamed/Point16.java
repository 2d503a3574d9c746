/*
 * Holds a plain pair of short coordinates, with no behavior.
 */
package unnamed;

public final class Point16 {
    public short x;
    public short y;
}
