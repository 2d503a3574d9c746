/*
 * Parses a list of DropTable groups from a packet and publishes the latest parsed table as a
 * static instance. findGroup locates a group by its id, and findEntry locates an entry inside that
 * group by itemId. removeEntry deletes a matching entry from each group and keeps the group's
 * count in step with its vector. writeTo rebuilds a TreeView with one node per group.
 */
package unnamed;

public final class ItemTable {
    private DropTable[] groups;
    private byte groupCount;
    private static ItemTable instance;

    public ItemTable(Packet pkt) {
        this.groupCount = pkt.readByte();
        this.groups = new DropTable[this.groupCount];
        for (int i = 0; i < this.groupCount; i++) {
            this.groups[i] = new DropTable(pkt);
        }
        // The constructor publishes itself, so getInstance returns null until the first table is
        // parsed and the newest table after that.
        instance = this;
    }

    public static ItemTable getInstance() {
        return instance;
    }

    public final DropTable findGroup(int groupId) {
        // A linear scan that returns the first group whose id matches, or null when none does.
        for (byte i = 0; i < this.groupCount; i++) {
            if (this.groups[i].id == groupId) {
                return this.groups[i];
            }
        }
        return null;
    }

    public final MonsterDrop findEntry(int groupId, int entryId) {
        // Only the chosen group's first count entries are searched; the result is null when no
        // itemId matches.
        DropTable tbl = findGroup(groupId);
        for (int i = 0; i < tbl.count; i++) {
            MonsterDrop entry = (MonsterDrop) tbl.entries.elementAt(i);
            if (entry.itemId == entryId) {
                return entry;
            }
        }
        return null;
    }

    public final void removeEntry(int entryId) {
        for (int i = 0; i < this.groupCount; i++) {
            DropTable tbl = this.groups[i];
            for (int j = 0; j < tbl.count; j++) {
                MonsterDrop entry = (MonsterDrop) tbl.entries.elementAt(j);
                if (entry.itemId == entryId) {
                    // count is decremented by hand to stay equal to the vector size. The break
                    // stops after the first match, so each group loses at most one entry, but
                    // every group is still searched.
                    tbl.entries.removeElement(entry);
                    tbl.count = (byte) (tbl.count - 1);
                    break;
                }
            }
        }
    }

    public final void writeTo(TreeView tree) {
        tree.reset();
        for (int i = 0; i < this.groupCount; i++) {
            // Groups are looked up by ids 0 to groupCount - 1 rather than by array position, so
            // this assumes the group ids are exactly those indexes.
            DropTable tbl = findGroup(i);
            // A non-zero id becomes an expandable node captioned with the statNames entry for that
            // id, with one child added per entry.
            if (tbl.id != 0) {
                StringBuffer caption = new StringBuffer();
                caption.append(UiMessages.questLabel);
                caption.append(StatusEffect2.statNames[tbl.id]);
                TreeNode node = new TreeNode(caption.toString(), true, tbl.id, 0);
                for (int j = 0; j < tbl.count; j++) {
                    MonsterDrop entry = (MonsterDrop) tbl.entries.elementAt(j);
                    entry.addTo(tbl.id, node);
                }
                tree.addChild(node);
            } else if (tbl.count == 0) {
                tree.addChild(new TreeNode(UiMessages.mainQuestEmpty, false, tbl.id, -1));
            } else {
                String label =
                        UiMessages.mainHeader + ((MonsterDrop) tbl.entries.elementAt(0)).describeCount();
                tree.addChild(new TreeNode(label, false, tbl.id, ((MonsterDrop) tbl.entries.elementAt(0)).itemId));
            }
        }
        // The visible count is recomputed once, after every child has been added.
        tree.countVisible();
    }
}
