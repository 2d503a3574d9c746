/*
 * Holds two ints read as one PairTable entry, kept in read order.
 */
package unnamed;

public final class Pair
{

    public Pair(PairTable parent, int first, int second)
    {
        this.first = first;
        this.second = second;
    }

    public int first;
    public int second;
}
