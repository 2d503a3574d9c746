package unnamed;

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

   public ScenePacket(int var1) {
      super(3);
   }

   public final void decode(Packet var1) {
      byte var2 = var1.getStatus();
      switch(var1.getCommand() & 255) {
      case 1:
         byte var3 = var1.readByte();
         this.entryCount = var1.readByte();

         byte var4;
         InventoryItem var5;
         for(var4 = 0; var4 < this.entryCount; ++var4) {
            if(var3 == 0) {
               var5 = InventoryItem.parse(var1);
               PrimaryList.getCurrent().addItem(var5);
            } else {
               short var6;
               byte var7;
               if(var3 == 1) {
                  var6 = var1.readShort();
                  var7 = var1.readByte();
                  PrimaryList.getCurrent().reduceById(var6, var7);
               } else if(var3 == 2) {
                  var5 = InventoryItem.parse(var1);
                  PrimaryList.getCurrent().replaceById(var5.getId(), var5);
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
         this.kind = var1.getStatus();
         if(this.kind == 0) {
            this.numericValue = var1.readByte();
         } else {
            this.textValue = var1.readString();
         }

         this.hasLevel = true;
         return;
      case 9:
         this.nameKind = var1.getStatus();
         this.hasName = true;
         return;
      case 17:
         byte var8;
         this.ownerKind = var8 = var1.getStatus();
         if(var8 == 1) {
            short var9 = var1.readShort();
            PrimaryList.resize(var9);
         } else if(var8 == 0) {
            short var12 = var1.readShort();
            PrimaryList.create(var12);
            this.groupCount = var1.readShort();

            for(int var14 = 0; var14 < this.groupCount; ++var14) {
               InventoryItem var15 = InventoryItem.parse(var1);
               PrimaryList.getCurrent().addItem(var15);
            }
         } else {
            this.width = var1.readShort();
            short var13 = var1.readShort();
            this.itemList = new Inventory(this.width);

            for(int var10 = 0; var10 < var13; ++var10) {
               this.itemList.addItem(InventoryItem.parse(var1));
            }
         }

         this.hasOwner = true;
         return;
      case 19:
         try {
            if(var1.readByte() == 1) {
               Equipment.getInstance().clearSlots();
            }

            Equipment.getInstance().readFrom(var1);
            if(Equipment.getInstance().hasSpecialItem()) {
               SkillManager.getTemplateB();
            }

            this.hasNotify = true;
         } catch (Exception var2x) {
            var2x.printStackTrace();
         }

         return;
      case 21:
         this.positionKind = var1.getStatus();
         this.hasPosition = true;
         return;
      case 23:
         try {
            short var20;
            SecondaryList.create(var20 = var1.readShort());
            Inventory var21;
            (var21 = SecondaryList.getCurrent()).clear();
            byte var24 = var1.readByte();

            for(int var16 = 0; var16 < var24; ++var16) {
               var21.addItem(InventoryItem.parse(var1));
            }
         } catch (Exception var18) {
            var18.printStackTrace();
         }

         return;
      case 25:
         this.boundsKind = var1.getStatus();
         if(this.boundsKind == 0) {
            var1.readShort();
            this.boundsValue = var1.readShort();
         }

         this.hasBounds = true;
         return;
      case 33:
         this.slotCount = var1.readByte();

         for(byte var17 = 0; var17 < this.slotCount; ++var17) {
            byte var4x = var1.readByte();
            int var23 = var1.readInt();
            InventoryItem var22 = Equipment.getInstance().getSlot(var4x);
            var22.info.setDurability(var23);
         }

         return;
      case 35:
         BattleScene2 var10001;
         if(var2 >= 0) {
            if(var2 == 0) {
               int var11 = var1.readInt();
               (var10001 = Battlefield.getInstance().getPlayer()).setTargetIndex(var11);
               return;
            }

            if(var2 == 1) {
               int var25 = var1.readInt();
               (var10001 = Battlefield.getInstance().getPlayer()).setTurnCount(var25);
               return;
            }

            if(var2 == 2) {
               int var27 = var1.readInt();
               (var10001 = Battlefield.getInstance().getPlayer()).setOffsetX(var27);
               return;
            }

            if(var2 == 3) {
               int var29 = var1.readInt();
               (var10001 = Battlefield.getInstance().getPlayer()).setExtraValue(var29);
               return;
            }

            if(var2 == 4) {
               int var31 = var1.readInt();
               (var10001 = Battlefield.getInstance().getPlayer()).setOffsetY(var31);
               return;
            }

            if(var2 == 5) {
               int var33 = var1.readInt();
               (var10001 = Battlefield.getInstance().getPlayer()).setPivotY(var33);
               return;
            }

            if(var2 == 6) {
               int var35 = var1.readInt();
               (var10001 = Battlefield.getInstance().getPlayer()).setPivotX(var35);
               return;
            }
         } else {
            // a negative status carries all seven values at once
            int var26 = var1.readInt();
            int var28 = var1.readInt();
            int var30 = var1.readInt();
            int var32 = var1.readInt();
            int var34 = var1.readInt();
            int var36 = var1.readInt();
            int var37 = var1.readInt();
            (var10001 = Battlefield.getInstance().getPlayer()).setTargetIndex(var26);
            var10001.setTurnCount(var28);
            var10001.setExtraValue(var30);
            var10001.setOffsetY(var32);
            var10001.setOffsetX(var34);
            var10001.setPivotY(var36);
            var10001.setPivotX(var37);
         }

         return;
      case 37:
         if(this.cache.layerTypes != null) {
            for(int var3x = 0; var3x < this.cache.layerTypes.length; ++var3x) {
               this.cache.layerTypes[var3x] = 0;
               this.cache.imagePaths[var3x] = null;
               this.cache.binPaths[var3x] = null;
            }
         }

         this.cache.readFrom(var1);
         Actor2 var38 = Battlefield.getInstance().getPlayer();
         if(var38.getModel() != null) {
            HeroAvatar var39;
            (var39 = (HeroAvatar)var38.getModel()).applyState(this.cache);
            Bounds var7 = var39.buildLayout();
            var38.setLayer(var7);
            var38.setWidth(var7.getWidth());
            var38.setHeight((short)var39.getSprite().getSprite().getBounds(0).height);
         }

         Battlefield.getInstance().getPlayer().setMapLayer(this.cache);
         if(this.listener != null) {
            ((ItemGridScreen) this.listener).refreshStats();
         }

         return;
      case 39:
         this.slotKind = var1.getStatus();
         if(this.slotKind == 0) {
            this.defaultItem = InventoryItem.parse(var1);
         }

         this.hasSlots = true;
         return;
      case 41:
         short var52 = var1.readShort();
         SecondaryList.getCurrent().removeById(var52);
         return;
      case 49:
         StringBuffer var40 = new StringBuffer();
         if(var2 == 0) {
            var40.append(UiMessages.openTreasureSuccessMsg);
            int var41;
            if((var41 = var1.readInt()) > 0) {
               var40.append("/m");
               var40.append(UiMessages.receiveLabel).append(RichText.imageTag(var41));
            }

            byte var42 = var1.readByte();

            for(int var43 = 0; var43 < var42; ++var43) {
               String var44 = var1.readString();
               byte var45 = var1.readByte();
               short var46 = var1.readShort();
               var40.append("/m");
               var40.append(UiMessages.receiveLabel);
               var40.append(RichText.colorTag(InventoryItem.colorPalette[var45], (new StringBuffer(String.valueOf(var44))).append('*').append(var46).toString()));
            }
         } else {
            var40.append(var1.readString());
         }

         this.description = var40.toString();
         this.hasDescription = true;
         return;
      case 51:
         this.label = var1.readString();
         this.hasLabel = true;
         return;
      case 53:
         byte var47 = var1.readByte();

         for(int var48 = 0; var48 < var47; ++var48) {
            byte var49 = var1.readByte();
            String var50 = var1.readString();
            ScrollingNotice var51 = new ScrollingNotice(InventoryItem.colorPalette[var49], var50);
            NoticeQueue.getInstance().add(var51);
         }
      default:
      }
   }

   public final void clear() {
      this.textValue = null;
      this.defaultItem = null;
      this.description = null;
      this.label = null;
   }

   public final void sendShort(short var1) {
      Packet var2;
      (var2 = new Packet()).setCommand(792);
      var2.setBody(new byte[2]);
      var2.writeShort(var1);
      this.send(var2);
   }

   public final void sendTriple(byte var1, short var2, byte var3) {
      Packet var4;
      (var4 = new Packet()).setStatus(var1);
      var4.setCommand(774);
      var4.setBody(new byte[3]);
      var4.writeShort(var2);
      var4.writeByte(var3);
      this.send(var4);
   }

   public final void sendByte(byte var1) {
      Packet var2;
      (var2 = new Packet()).setStatus(var1);
      var2.setCommand(784);
      this.send(var2);
   }

   public final void sendShortByte(short var1, byte var2) {
      Packet var3;
      (var3 = new Packet()).setCommand(770);
      var3.setBody(new byte[3]);
      var3.writeShort(var1);
      var3.writeByte(var2);
      this.send(var3);
   }

   public final void sendQuery(short var1) {
      Packet var2;
      (var2 = new Packet()).setCommand(806);
      var2.setBody(new byte[2]);
      var2.writeShort(var1);
      this.send(var2);
   }

   public final void sendItemInfo(short var1) {
      Packet var2;
      (var2 = new Packet()).setCommand(816);
      var2.setBody(new byte[2]);
      var2.writeShort(var1);
      this.send(var2);
   }

   public final void send2e(short var1) {
      Packet var2;
      (var2 = new Packet()).setCommand(818);
      var2.setBody(new byte[2]);
      var2.writeShort(var1);
      this.send(var2);
   }

   public final HeroSprites getCache() {
      return this.cache;
   }
}
