/*
 * Reads a list of id and name pairs, then a list of trigger records that feed the message ticker
 * and the SlotMenu.
 */
package unnamed;

import java.util.Vector;

public final class TriggerList extends Table {
    public byte count;
    public short[] ids;
    public String[] names;
    private MenuItem primaryTrigger;
    private Vector pending = new Vector();

    public TriggerList(Packet packet) {
        this.count = packet.readByte();
        this.ids = new short[this.count];
        this.names = new String[this.count];
        for (byte i = 0; i < this.count; i++) {
            this.ids[i] = packet.readShort();
            this.names[i] = packet.readString();
        }
        byte triggerCount = packet.readByte();
        for (byte i = 0; i < triggerCount; i++) {
            // Each record holds a repeat count, text, two flags and an int. flagB 0 adds the text
            // to the ticker repeat times, and flagA 1 makes a menu item carrying the int.
            byte repeat = packet.readByte();
            String text = packet.readString();
            byte flagA = packet.readByte();
            byte flagB = packet.readByte();
            int value = packet.readInt();
            if (flagB == 0) {
                for (byte j = 0; j < repeat; j++) {
                    MessageTicker.getInstance().addLine(text);
                }
            }
            if (flagA == 1) {
                MenuItem item = new MenuItem((byte) 0, -1, "", text, "", SlotMenu.getInstance().getWidth(), value);
                // Text containing csOnline becomes the primary item, with the last such record
                // winning; every other item waits in pending.
                if (text.indexOf(UiMessages.csOnline) != -1) {
                    this.primaryTrigger = item;
                } else {
                    this.pending.addElement(item);
                }
            }
        }
        // The primary item goes to addItem before the pending ones, all at position 0, with the
        // pending items in record order.
        if (this.primaryTrigger != null) {
            SlotMenu.getInstance().addItem(0, this.primaryTrigger);
        }
        if (this.pending.size() > 0) {
            for (int i = 0; i < this.pending.size(); i++) {
                SlotMenu.getInstance().addItem(0, (MenuItem) this.pending.elementAt(i));
            }
        }
    }
}
