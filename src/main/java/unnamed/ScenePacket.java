package unnamed;

/**
 * Decodes replies for group 3. The constructor argument is not used.
 */
public final class ScenePacket extends Connection2 {
   private byte entryCount = 0;
   public boolean hasFlag = false;
   public boolean hasLevel = false;
   public byte kind = -1;
   public byte numericValue;
   public String textValue;
   public boolean hasName = false;
   public byte nameKind = -1;
   public boolean hasOwner = false;
   public byte ownerKind;
   private short groupCount = 0;
   private HeroSprites cache = new HeroSprites();
   public Listener listener;
   public boolean hasNotify = false;
   public boolean hasBounds = false;
   public byte boundsKind;
   public short boundsValue;
   public boolean hasPosition = false;
   public byte positionKind;
   private byte slotCount;
   public boolean hasSlots = false;
   public byte slotKind;
   public InventoryItem defaultItem;
   public boolean hasDescription;
   public String description;
   public boolean hasLabel;
   public String label;
   public short width;
   public Inventory itemList;

   public ScenePacket(int group) {
      super(3);
   }

   public final void decode(Packet packet) {
      byte status = packet.getStatus();
      switch(packet.getCommand() & 255) {
      case 1:
         // Action 0 adds parsed items, 1 reduces an id by a count, and 2 replaces an item by its
         // id. Any other action reads nothing per entry, so the rest of the body stays unread.
         byte action = packet.readByte();
         this.entryCount = packet.readByte();

         byte entryIndex;
         InventoryItem item;
         for(entryIndex = 0; entryIndex < this.entryCount; ++entryIndex) {
            if(action == 0) {
               item = InventoryItem.parse(packet);
               PrimaryList.getCurrent().addItem(item);
            } else {
               short itemId;
               byte count;
               if(action == 1) {
                  itemId = packet.readShort();
                  count = packet.readByte();
                  PrimaryList.getCurrent().reduceById(itemId, count);
               } else if(action == 2) {
                  item = InventoryItem.parse(packet);
                  PrimaryList.getCurrent().replaceById(item.getId(), item);
               }
            }
         }

         return;
      case 3:
         this.hasFlag = true;
         return;
      case 5:
         return;
      case 7:
         this.kind = packet.getStatus();
         if(this.kind == 0) {
            this.numericValue = packet.readByte();
         } else {
            this.textValue = packet.readString();
         }

         this.hasLevel = true;
         return;
      case 9:
         this.nameKind = packet.getStatus();
         this.hasName = true;
         return;
      case 17:
         byte ownerKind;
         // Owner kind 1 resizes the primary list, and 0 rebuilds it from the packet. Any other
         // kind fills a separate Inventory that has the width read here.
         this.ownerKind = ownerKind = packet.getStatus();
         if(ownerKind == 1) {
            short newSize = packet.readShort();
            PrimaryList.resize(newSize);
         } else if(ownerKind == 0) {
            short size = packet.readShort();
            PrimaryList.create(size);
            this.groupCount = packet.readShort();

            for(int i = 0; i < this.groupCount; ++i) {
               InventoryItem listItem = InventoryItem.parse(packet);
               PrimaryList.getCurrent().addItem(listItem);
            }
         } else {
            this.width = packet.readShort();
            short itemCount = packet.readShort();
            this.itemList = new Inventory(this.width);

            for(int i = 0; i < itemCount; ++i) {
               this.itemList.addItem(InventoryItem.parse(packet));
            }
         }

         this.hasOwner = true;
         return;
      case 19:
         // Errors while reading equipment are printed and swallowed. hasNotify is set only if
         // every step succeeded.
         try {
            // A leading byte of 1 empties all slots first, so the slots sent replace the old set
            // instead of merging with it.
            if(packet.readByte() == 1) {
               Equipment.getInstance().clearSlots();
            }

            Equipment.getInstance().readFrom(packet);
            if(Equipment.getInstance().hasSpecialItem()) {
               SkillManager.getTemplateB();
            }

            this.hasNotify = true;
         } catch (Exception e) {
            e.printStackTrace();
         }

         return;
      case 21:
         this.positionKind = packet.getStatus();
         this.hasPosition = true;
         return;
      case 23:
         try {
            short newSize;
            SecondaryList.create(newSize = packet.readShort());
            Inventory inventory;
            (inventory = SecondaryList.getCurrent()).clear();
            byte itemCount = packet.readByte();

            for(int i = 0; i < itemCount; ++i) {
               inventory.addItem(InventoryItem.parse(packet));
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         return;
      case 25:
         this.boundsKind = packet.getStatus();
         if(this.boundsKind == 0) {
            // The leading short is discarded to keep the stream aligned.
            packet.readShort();
            this.boundsValue = packet.readShort();
         }

         this.hasBounds = true;
         return;
      case 33:
         this.slotCount = packet.readByte();

         for(byte i = 0; i < this.slotCount; ++i) {
            byte slot = packet.readByte();
            int durability = packet.readInt();
            InventoryItem slotItem = Equipment.getInstance().getSlot(slot);
            slotItem.info.setDurability(durability);
         }

         return;
      case 35:
         BattleScene2 player;
         // Statuses 0 to 6 each set a single value, and statuses above 6 read nothing. The
         // numbering differs from the all-at-once wire order: 2 is offsetX and 4 is offsetY.
         if(status >= 0) {
            if(status == 0) {
               int targetIndex = packet.readInt();
               (player = Battlefield.getInstance().getPlayer()).setTargetIndex(targetIndex);
               return;
            }

            if(status == 1) {
               int turnCount = packet.readInt();
               (player = Battlefield.getInstance().getPlayer()).setTurnCount(turnCount);
               return;
            }

            if(status == 2) {
               int offsetX = packet.readInt();
               (player = Battlefield.getInstance().getPlayer()).setOffsetX(offsetX);
               return;
            }

            if(status == 3) {
               int extraValue = packet.readInt();
               (player = Battlefield.getInstance().getPlayer()).setExtraValue(extraValue);
               return;
            }

            if(status == 4) {
               int offsetY = packet.readInt();
               (player = Battlefield.getInstance().getPlayer()).setOffsetY(offsetY);
               return;
            }

            if(status == 5) {
               int pivotY = packet.readInt();
               (player = Battlefield.getInstance().getPlayer()).setPivotY(pivotY);
               return;
            }

            if(status == 6) {
               int pivotX = packet.readInt();
               (player = Battlefield.getInstance().getPlayer()).setPivotX(pivotX);
               return;
            }
         } else {
            // a negative status carries all seven values at once
            int targetIndex = packet.readInt();
            int turnCount = packet.readInt();
            int extraValue = packet.readInt();
            int offsetY = packet.readInt();
            int offsetX = packet.readInt();
            int pivotY = packet.readInt();
            int pivotX = packet.readInt();
            (player = Battlefield.getInstance().getPlayer()).setTargetIndex(targetIndex);
            player.setTurnCount(turnCount);
            player.setExtraValue(extraValue);
            player.setOffsetY(offsetY);
            player.setOffsetX(offsetX);
            player.setPivotY(pivotY);
            player.setPivotX(pivotX);
         }

         return;
      case 37:
         // Every layer is reset to type 0 with null paths before reading, so any layer that
         // readFrom does not overwrite ends up blank rather than stale.
         if(this.cache.layerTypes != null) {
            for(int i = 0; i < this.cache.layerTypes.length; ++i) {
               this.cache.layerTypes[i] = 0;
               this.cache.imagePaths[i] = null;
               this.cache.binPaths[i] = null;
            }
         }

         this.cache.readFrom(packet);
         Actor2 actor = Battlefield.getInstance().getPlayer();
         // Without a model, only the map layer is updated.
         if(actor.getModel() != null) {
            HeroAvatar avatar;
            (avatar = (HeroAvatar)actor.getModel()).applyState(this.cache);
            Bounds layout = avatar.buildLayout();
            actor.setLayer(layout);
            actor.setWidth(layout.getWidth());
            // The height is taken from the bounds of the first frame, index 0.
            actor.setHeight((short)avatar.getSprite().getSprite().getBounds(0).height);
         }

         Battlefield.getInstance().getPlayer().setMapLayer(this.cache);
         // The listener must be an ItemGridScreen, or the cast throws ClassCastException.
         if(this.listener != null) {
            ((ItemGridScreen) this.listener).refreshStats();
         }

         return;
      case 39:
         this.slotKind = packet.getStatus();
         if(this.slotKind == 0) {
            this.defaultItem = InventoryItem.parse(packet);
         }

         this.hasSlots = true;
         return;
      case 41:
         short itemId = packet.readShort();
         SecondaryList.getCurrent().removeById(itemId);
         return;
      case 49:
         StringBuffer message = new StringBuffer();
         if(status == 0) {
            message.append(UiMessages.openTreasureSuccessMsg);
            int amount;
            // The amount line appears only when the amount is positive. "/m" separates lines in
            // the rich text.
            if((amount = packet.readInt()) > 0) {
               message.append("/m");
               message.append(UiMessages.receiveLabel).append(RichText.imageTag(amount));
            }

            byte itemCount = packet.readByte();

            for(int i = 0; i < itemCount; ++i) {
               String itemName = packet.readString();
               byte colorIndex = packet.readByte();
               short quantity = packet.readShort();
               message.append("/m");
               message.append(UiMessages.receiveLabel);
               // Each line shows the name, '*' and the quantity in the item's colour, for example
               // "Potion*3". colorIndex indexes the palette directly, so an out-of-range index
               // throws ArrayIndexOutOfBoundsException.
               message.append(RichText.colorTag(InventoryItem.colorPalette[colorIndex], (new StringBuffer(String.valueOf(itemName))).append('*').append(quantity).toString()));
            }
         } else {
            message.append(packet.readString());
         }

         this.description = message.toString();
         this.hasDescription = true;
         return;
      case 51:
         this.label = packet.readString();
         this.hasLabel = true;
         return;
      case 53:
         byte noticeCount = packet.readByte();

         for(int i = 0; i < noticeCount; ++i) {
            byte colorIndex = packet.readByte();
            String text = packet.readString();
            ScrollingNotice notice = new ScrollingNotice(InventoryItem.colorPalette[colorIndex], text);
            NoticeQueue.getInstance().add(notice);
         }
      default:
      }
   }

   /**
    * Only the text and object fields are dropped; the has-flags keep their values.
    */
   public final void clear() {
      this.textValue = null;
      this.defaultItem = null;
      this.description = null;
      this.label = null;
   }

   public final void sendShort(short itemId) {
      Packet packet;
      (packet = new Packet()).setCommand(792);
      packet.setBody(new byte[2]);
      packet.writeShort(itemId);
      this.send(packet);
   }

   /**
    * The action travels in the status. The 3-byte body is the item id short followed by the slot
    * byte.
    */
   public final void sendTriple(byte action, short itemId, byte slot) {
      Packet packet;
      (packet = new Packet()).setStatus(action);
      packet.setCommand(774);
      packet.setBody(new byte[3]);
      packet.writeShort(itemId);
      packet.writeByte(slot);
      this.send(packet);
   }

   /**
    * The mode travels in the status, and the request has no body.
    */
   public final void sendByte(byte mode) {
      Packet packet;
      (packet = new Packet()).setStatus(mode);
      packet.setCommand(784);
      this.send(packet);
   }

   public final void sendShortByte(short itemId, byte slot) {
      Packet packet;
      (packet = new Packet()).setCommand(770);
      packet.setBody(new byte[3]);
      packet.writeShort(itemId);
      packet.writeByte(slot);
      this.send(packet);
   }

   public final void sendQuery(short itemId) {
      Packet packet;
      (packet = new Packet()).setCommand(806);
      packet.setBody(new byte[2]);
      packet.writeShort(itemId);
      this.send(packet);
   }

   public final void sendItemInfo(short itemId) {
      Packet packet;
      (packet = new Packet()).setCommand(816);
      packet.setBody(new byte[2]);
      packet.writeShort(itemId);
      this.send(packet);
   }

   public final void send2e(short itemId) {
      Packet packet;
      (packet = new Packet()).setCommand(818);
      packet.setBody(new byte[2]);
      packet.writeShort(itemId);
      this.send(packet);
   }

   public final HeroSprites getCache() {
      return this.cache;
   }
}
