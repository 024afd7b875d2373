/*
 * Mutable holder that carries a run count and a level together.
 */
package unnamed;

public final class TokenResult
{
    public int run;
    public int level;
}
