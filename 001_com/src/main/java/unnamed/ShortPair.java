package unnamed;

public final class ShortPair {
    public short first = 0;
    public short second = 0;
}
