/*
 * Holds one drop entry read from a packet, tagged with the type byte of its table. A count table
 * follows only when countType is 0. describeCount turns the entry into a label, and addTo appends
 * that label to a tree as a child node.
 */
package unnamed;

public final class MonsterDrop {
    public byte dropType;
    public int itemId;
    public String itemName;
    public int dropRate;
    public byte countType;
    public MenuTable counts;

    public MonsterDrop(Packet packet, byte b) {
        this.dropType = b;
        this.itemId = packet.readInt();
        this.itemName = packet.readString();
        this.dropRate = packet.readInt();
        this.countType = packet.readByte();
        if (this.countType == 0) {
            this.counts = MenuTable.read(packet);
        }
    }

    public final String describeCount() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(this.itemName).append("(");
        // Summed counts are shown only for countType 0 with a non-empty table; otherwise a status
        // label indexed by countType is shown. The || short-circuits, so counts, which is null
        // when countType is not 0, is never dereferenced. Example: xs {2,3} and ys {5,5} give
        // "name(5/10)".
        if (this.countType != 0 || this.counts.count <= 0) {
            stringBuffer.append(StatusEffect2.statLabels[this.countType]);
        } else {
            int i = 0;
            int i2 = 0;
            for (int i3 = 0; i3 < this.counts.count; i3++) {
                i += this.counts.xs[i3];
                i2 += this.counts.ys[i3];
            }
            stringBuffer.append(i).append("/").append(i2);
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    public final void addTo(int i, TreeNode treeNode) {
        treeNode.addChild(new TreeNode(describeCount(), false, i, this.itemId));
    }
}
