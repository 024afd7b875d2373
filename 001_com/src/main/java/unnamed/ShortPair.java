/*
 * Two public mutable short fields, both zero after construction.
 */
package unnamed;

public final class ShortPair {
    public short blockType = 0;
    public short codedMask = 0;
}
