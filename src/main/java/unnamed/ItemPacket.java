package unnamed;

import java.util.Vector;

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

   public ItemPacket(int var1) {
      super(13);
   }

   public final void decode(Packet var1) {
      byte var2 = var1.getStatus();
      switch(var1.getCommand() & 255) {
      case 1:
         this.resultCode = var2;
         this.hasResult = true;
         return;
      case 3:
         this.hasReset = true;
         return;
      case 5:
         this.selectedItem = null;
         this.itemCount = var1.readShort();
         this.itemStore = new Vector(5, 1);

         for(int var3 = 0; var3 < this.itemCount; ++var3) {
            OptionInfo var4 = new OptionInfo(var1);
            this.itemStore.addElement(var4);
            if(var4.enabled) {
               this.selectedItem = var4;
            }
         }

         this.hasItems = true;
         return;
      case 7:
         this.slotStoreCount = var1.readShort();
         this.slotStore = new Vector(5, 1);

         for(int var5 = 0; var5 < this.slotStoreCount; ++var5) {
            this.slotStore.addElement(new RequirementInfo(var1));
         }

         this.hasSlotStore = true;
         return;
      case 16:
         this.textKind = var1.getStatus();
         this.text = var1.readString();
         this.hasText = true;
         return;
      case 18:
         this.rangeStart = var1.readInt();
         this.rangeEnd = var1.readInt();
         this.rangeCount = var1.readShort();
         this.ranges = new ItemInfo[this.rangeCount];

         for(int var6 = 0; var6 < this.rangeCount; ++var6) {
            this.ranges[var6] = new ItemInfo(var1);
         }

         this.hasRange = true;
      default:
      }
   }

   public final void sendIndexed(byte var1, int var2) {
      Packet var3;
      (var3 = new Packet()).setCommand(2);
      var3.setStatus(var1);
      var3.setBody(new byte[4]);
      var3.writeInt(var2);
      this.send(var3);
   }

   public final void sendRequest(byte var1, int var2, String var3) {
      byte[] var4 = TimedNode.encodeLengthPrefixed(var3);
      Packet var5;
      (var5 = new Packet()).setCommand(0);
      var5.setStatus(var1);
      var5.setBody(new byte[var4.length + 4]);
      var5.writeInt(var2);
      var5.writeBytes(var4);
      this.send(var5);
   }

   public final OptionInfo getEntry(int var1) {
      return (OptionInfo)this.itemStore.elementAt(var1);
   }

   public final RequirementInfo getItem(int var1) {
      return (RequirementInfo)this.slotStore.elementAt(var1);
   }

   public final void clear() {
      this.itemStore = null;
      this.slotStore = null;
   }
}
