/*
 * Reads an int count, then that many int pairs from a Packet, reading the first int of each pair
 * first.
 */
package unnamed;

public final class PairTable
{

    public PairTable(Packet packet)
    {
        this.count = packet.readInt();
        this.pairs = new Pair[count];
        for (int i = 0; i < count; i++)
            pairs[i] = new Pair(this, packet.readInt(), packet.readInt());
    }

    public Pair[] pairs;
    private int count;
}
