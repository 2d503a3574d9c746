package unnamed;

/**
 * Decodes replies for group 14. The constructor argument is not used.
 */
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

   public ItemTableData(int group) {
      super(14);
   }

   public final void decode(Packet packet) {
      byte status = packet.getStatus();
      switch(packet.getCommand() & 255) {
      case 1:
         this.tree = new TabPanel();
         byte nodeCount = packet.readByte();

         // nodeCount counts top-level nodes only. Each node's children follow it inline in the
         // stream, so nodes are read depth-first.
         for(byte i = 0; i < nodeCount; ++i) {
            this.decodeNode(packet, this.tree, (OptionItem)null);
         }

         this.hasTree = true;
         return;
      case 3:
         // A positive status carries text. A status of 0 or below carries an int.
         if(status > 0) {
            this.codeText = packet.readString();
         } else {
            this.codeValue = packet.readInt();
         }

         this.codeKind = status;
         this.hasCode = true;
         return;
      case 5:
         if(status == 0) {
            // For status 0, an item, a byte and an int are parsed only to keep the stream aligned,
            // and label keeps its old value.
            InventoryItem.parse(packet);
            packet.readByte();
            packet.readInt();
         } else {
            this.label = packet.readString();
         }

         this.labelKind = status;
         this.hasLabel = true;
         return;
      case 7:
         if(status == 0) {
            this.entryCount = packet.readInt();
            // The arrays hold entryLength records. That length is a signed byte, so there are at
            // most 127. entryCount is stored as read and is not used to size anything.
            this.entryLength = packet.readByte();
            this.entryIds = new int[this.entryLength];
            this.entryList = new Inventory(this.entryLength);
            this.entryFlags = new byte[this.entryLength];
            this.entryOffsets = new int[this.entryLength];
            this.entryNames = new String[this.entryLength];

            for(byte i = 0; i < this.entryLength; ++i) {
               this.entryIds[i] = packet.readInt();
               this.entryList.appendItem(InventoryItem.parse(packet));
               this.entryFlags[i] = packet.readByte();
               this.entryOffsets[i] = packet.readInt();
               this.entryNames[i] = packet.readString();
            }
         } else {
            packet.readString();
         }

         this.hasEntries = true;
         return;
      case 9:
         if(status == 0) {
            this.slotCount = packet.readShort();
            this.slotIds = new int[this.slotCount];
            this.slotList = new Inventory(this.slotCount);
            this.slotFlags = new byte[this.slotCount];
            this.slotValues = new int[this.slotCount];

            for(int i = 0; i < this.slotCount; ++i) {
               this.slotIds[i] = packet.readInt();
               this.slotList.appendItem(InventoryItem.parse(packet));
               this.slotFlags[i] = packet.readByte();
               this.slotValues[i] = packet.readInt();
            }
         } else {
            packet.readString();
         }

         this.hasSlots = true;
         return;
      case 17:
         if(status != 0) {
            this.extraText = packet.readString();
         }

         this.extraKind = status;
         this.hasExtra = true;
      default:
      }
   }

   // Reads one node; a node of type 1 is followed by its children, read recursively.
   private void decodeNode(Packet packet, TabPanel root, OptionItem parent) {
      byte spacing = packet.readByte();
      byte borderStyle = packet.readByte();
      byte mode = packet.readByte();
      byte type = packet.readByte();
      OptionItem node;
      (node = new OptionItem("", false, spacing, type)).spacing = spacing;
      node.borderStyle = borderStyle;
      node.mode = mode;
      // Top-level nodes attach to the root and deeper nodes attach to their parent, so the tree
      // mirrors the nesting in the stream.
      if(parent == null) {
         root.addChild(node);
      } else {
         parent.addChild(node);
      }

      if(type == 1) {
         byte childCount = packet.readByte();

         for(int i = 0; i < childCount; ++i) {
            this.decodeNode(packet, root, node);
         }
      }

   }

   /**
    * Shifts the parallel arrays left over the removed index. The arrays keep their length, and the
    * last old position keeps a stale copy. For example, with count 4, removing index 1 leaves
    * count 3 and copies positions 2 and 3 down into 1 and 2.
    */
   public final void removeSlot(int index) {
      --this.slotCount;
      this.slotList.removeAt(index);

      for(int i = index; i < this.slotCount; ++i) {
         this.slotIds[i] = this.slotIds[i + 1];
         this.slotFlags[i] = this.slotFlags[i + 1];
         this.slotValues[i] = this.slotValues[i + 1];
      }

   }
}
