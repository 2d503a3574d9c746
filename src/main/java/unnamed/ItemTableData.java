package unnamed;

public final class ItemTableData extends Connection2 {
   public boolean hasTree;
   public TabPanel tree;
   public boolean hasCode;
   public byte codeKind;
   public String codeText;
   public int codeValue;
   public boolean hasLabel;
   public byte labelKind;
   public String label;
   public boolean hasEntries;
   public int entryCount;
   private byte entryLength;
   public int[] entryIds;
   public Inventory entryList;
   public byte[] entryFlags;
   public int[] entryOffsets;
   public String[] entryNames;
   public boolean hasSlots;
   private short slotCount;
   public int[] slotIds;
   public Inventory slotList;
   public byte[] slotFlags;
   public int[] slotValues;
   public boolean hasExtra;
   public byte extraKind;
   public String extraText;

   public ItemTableData(int var1) {
      super(14);
   }

   public final void decode(Packet var1) {
      byte var2 = var1.getStatus();
      switch(var1.getCommand() & 255) {
      case 1:
         this.tree = new TabPanel();
         byte var3 = var1.readByte();

         for(byte var4 = 0; var4 < var3; ++var4) {
            this.decodeNode(var1, this.tree, (OptionItem)null);
         }

         this.hasTree = true;
         return;
      case 3:
         if(var2 > 0) {
            this.codeText = var1.readString();
         } else {
            this.codeValue = var1.readInt();
         }

         this.codeKind = var2;
         this.hasCode = true;
         return;
      case 5:
         if(var2 == 0) {
            InventoryItem.parse(var1);
            var1.readByte();
            var1.readInt();
         } else {
            this.label = var1.readString();
         }

         this.labelKind = var2;
         this.hasLabel = true;
         return;
      case 7:
         if(var2 == 0) {
            this.entryCount = var1.readInt();
            this.entryLength = var1.readByte();
            this.entryIds = new int[this.entryLength];
            this.entryList = new Inventory(this.entryLength);
            this.entryFlags = new byte[this.entryLength];
            this.entryOffsets = new int[this.entryLength];
            this.entryNames = new String[this.entryLength];

            for(byte var6 = 0; var6 < this.entryLength; ++var6) {
               this.entryIds[var6] = var1.readInt();
               this.entryList.appendItem(InventoryItem.parse(var1));
               this.entryFlags[var6] = var1.readByte();
               this.entryOffsets[var6] = var1.readInt();
               this.entryNames[var6] = var1.readString();
            }
         } else {
            var1.readString();
         }

         this.hasEntries = true;
         return;
      case 9:
         if(var2 == 0) {
            this.slotCount = var1.readShort();
            this.slotIds = new int[this.slotCount];
            this.slotList = new Inventory(this.slotCount);
            this.slotFlags = new byte[this.slotCount];
            this.slotValues = new int[this.slotCount];

            for(int var5 = 0; var5 < this.slotCount; ++var5) {
               this.slotIds[var5] = var1.readInt();
               this.slotList.appendItem(InventoryItem.parse(var1));
               this.slotFlags[var5] = var1.readByte();
               this.slotValues[var5] = var1.readInt();
            }
         } else {
            var1.readString();
         }

         this.hasSlots = true;
         return;
      case 17:
         if(var2 != 0) {
            this.extraText = var1.readString();
         }

         this.extraKind = var2;
         this.hasExtra = true;
      default:
      }
   }

   // Reads one node; a node of type 1 is followed by its children, read recursively.
   private void decodeNode(Packet var1, TabPanel var2, OptionItem var3) {
      byte var4 = var1.readByte();
      byte var5 = var1.readByte();
      byte var6 = var1.readByte();
      byte var7 = var1.readByte();
      OptionItem var8;
      (var8 = new OptionItem("", false, var4, var7)).spacing = var4;
      var8.borderStyle = var5;
      var8.mode = var6;
      if(var3 == null) {
         var2.addChild(var8);
      } else {
         var3.addChild(var8);
      }

      if(var7 == 1) {
         byte var9 = var1.readByte();

         for(int var10 = 0; var10 < var9; ++var10) {
            this.decodeNode(var1, var2, var8);
         }
      }

   }

   public final void removeSlot(int var1) {
      --this.slotCount;
      this.slotList.removeAt(var1);

      for(int var2 = var1; var2 < this.slotCount; ++var2) {
         this.slotIds[var2] = this.slotIds[var2 + 1];
         this.slotFlags[var2] = this.slotFlags[var2 + 1];
         this.slotValues[var2] = this.slotValues[var2 + 1];
      }

   }
}
