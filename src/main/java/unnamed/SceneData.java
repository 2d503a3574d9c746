/*
 * Parses a titled list of battle units. Each slot starts with a side byte and a kind byte, and the
 * kind chooses how the rest is read. Kind 0 reads a ShopEntry, kind 1 reads an ActionData in mode
 * 1, and kind 3 reads one in mode 2; each is followed by max hp and max mp ints. Any other kind
 * reads nothing more and leaves its slot null.
 */
package unnamed;

public final class SceneData {
    private String title;
    private byte[] typesA;
    private byte[] typesB;
    private BattleUnit2[] actions;

    public static SceneData read(Packet pkt) {
        SceneData sd = new SceneData();
        sd.title = pkt.readString();
        byte numActions = pkt.readByte();
        sd.actions = new BattleUnit2[numActions];
        sd.typesA = new byte[numActions];
        sd.typesB = new byte[numActions];
        for (int i = 0; i < numActions; i++) {
            sd.typesA[i] = pkt.readByte();
            sd.typesB[i] = pkt.readByte();
            // Each case must read exactly its own bytes, because the next slot begins right after
            // them.
            switch (sd.typesB[i]) {
                case 0:
                    BattleUnit2 action = new BattleUnit2();
                    action.setSide(sd.typesA[i]);
                    action.kind = sd.typesB[i];
                    ShopEntry inve = new ShopEntry();
                    inve.read(pkt);
                    // For kind 0, max hp and max mp come after the ShopEntry; for kinds 1 and 3
                    // they come after the ActionData. This read order is part of the packet
                    // layout.
                    action.setMaxHp(pkt.readInt());
                    action.setMaxMp(pkt.readInt());
                    action.attachInfo(inve);
                    sd.actions[i] = action;
                    break;
                case 1:
                    action = new BattleUnit2();
                    ActionData enemy = ActionData.read(pkt, (byte)1);
                    action.setSide(sd.typesA[i]);
                    action.kind = sd.typesB[i];
                    action.setMaxHp(pkt.readInt());
                    action.setMaxMp(pkt.readInt());
                    action.setStats(enemy);
                    sd.actions[i] = action;
                    // Only kind 1 refreshes its labels, after its stats are set.
                    action.refreshLabels();
                    break;
                case 3:
                    action = new BattleUnit2();
                    ActionData player = ActionData.read(pkt, (byte)2);
                    action.setSide(sd.typesA[i]);
                    action.kind = sd.typesB[i];
                    action.setMaxHp(pkt.readInt());
                    action.setMaxMp(pkt.readInt());
                    action.setStats(player);
                    sd.actions[i] = action;
            }
        }
        return sd;
    }

    public final String getTitle() {
        return this.title;
    }

    public final BattleUnit2[] getActions() {
        return this.actions;
    }
}
