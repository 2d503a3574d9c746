package unnamed;

import java.util.Vector;

/**
 * Decodes replies for group 13. The constructor argument is not used.
 */
public final class ItemPacket extends Connection2 {
   public boolean hasResult;
   public byte resultCode;
   public boolean hasReset;
   public boolean hasItems;
   public short itemCount;
   public Vector itemStore;
   public boolean hasSlotStore;
   public short slotStoreCount;
   public Vector slotStore;
   public boolean hasText;
   public byte textKind;
   public String text;
   public OptionInfo selectedItem;
   public boolean hasRange;
   public int rangeStart;
   public int rangeEnd;
   public short rangeCount;
   public ItemInfo[] ranges;

   public ItemPacket(int group) {
      super(13);
   }

   public final void decode(Packet packet) {
      byte status = packet.getStatus();
      switch(packet.getCommand() & 255) {
      case 1:
         this.resultCode = status;
         this.hasResult = true;
         return;
      case 3:
         this.hasReset = true;
         return;
      case 5:
         // selectedItem is reset first so that it ends as the last enabled entry in list order, or
         // null if no entry is enabled.
         this.selectedItem = null;
         this.itemCount = packet.readShort();
         this.itemStore = new Vector(5, 1);

         for(int i = 0; i < this.itemCount; ++i) {
            OptionInfo info = new OptionInfo(packet);
            this.itemStore.addElement(info);
            if(info.enabled) {
               this.selectedItem = info;
            }
         }

         this.hasItems = true;
         return;
      case 7:
         this.slotStoreCount = packet.readShort();
         this.slotStore = new Vector(5, 1);

         for(int i = 0; i < this.slotStoreCount; ++i) {
            this.slotStore.addElement(new RequirementInfo(packet));
         }

         this.hasSlotStore = true;
         return;
      case 16:
         this.textKind = packet.getStatus();
         this.text = packet.readString();
         this.hasText = true;
         return;
      case 18:
         this.rangeStart = packet.readInt();
         this.rangeEnd = packet.readInt();
         this.rangeCount = packet.readShort();
         this.ranges = new ItemInfo[this.rangeCount];

         for(int i = 0; i < this.rangeCount; ++i) {
            this.ranges[i] = new ItemInfo(packet);
         }

         this.hasRange = true;
      default:
      }
   }

   public final void sendIndexed(byte status, int key) {
      Packet packet;
      (packet = new Packet()).setCommand(2);
      packet.setStatus(status);
      // The body is sized to exactly the 4-byte key that is written next.
      packet.setBody(new byte[4]);
      packet.writeInt(key);
      this.send(packet);
   }

   public final void sendRequest(byte status, int key, String message) {
      byte[] encoded = TimedNode.encodeLengthPrefixed(message);
      Packet packet;
      (packet = new Packet()).setCommand(0);
      packet.setStatus(status);
      // The body holds the 4-byte key followed by the length-prefixed message. Its size must equal
      // the bytes written.
      packet.setBody(new byte[encoded.length + 4]);
      packet.writeInt(key);
      packet.writeBytes(encoded);
      this.send(packet);
   }

   public final OptionInfo getEntry(int index) {
      return (OptionInfo)this.itemStore.elementAt(index);
   }

   public final RequirementInfo getItem(int index) {
      return (RequirementInfo)this.slotStore.elementAt(index);
   }

   /**
    * After this call, getEntry and getItem throw NullPointerException until commands 5 and 7
    * rebuild the stores.
    */
   public final void clear() {
      this.itemStore = null;
      this.slotStore = null;
   }
}
