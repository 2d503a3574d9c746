/*
 * Runs one of three list screens, chosen by the value stored in priority. Modes 0 and 1 list
 * entries from the state returned by PacketRouter.getFriendState: slotStore in mode 0 and
 * itemStore in mode 1. Mode 2 lists rows from PacketRouter.getCombatState. enter sends a request
 * and shows a ClearScreen at layer 100. update polls for the reply, swaps in a ScrollList2 that
 * calls back drawItem and draw, and moves to layer 101. onKey then moves the layer through action
 * menus (105), confirmations (104), waits for the server and sub views (111), and forwards to the
 * sub view its frame updates, keys and painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExchangeScreen extends UiNode implements CursorPainter, ItemPainter, ScreenListener {
   private byte mode = 0;
   /**
    * Layer entered after an empty-list error box is shown. At this layer a back result exits, and
    * render skips the notice or intro and the HUD bars.
    */
   private byte returnState = 1;
   private ScrollList2 dialog;
   private GameScreen activeView;
   /**
    * Maps each row of the open action menu to an index into optionLabels (mode 0) or actionLabels
    * (mode 1). It is rebuilt every time a list entry is selected.
    */
   private byte[] choices;
   /**
    * Caller's menu items and the two numbers exit passes back to NumberedMenu.showItems, so the
    * menu that opened this screen is shown again; only the four-argument constructor fills them.
    */
   private String[] savedList;
   private int savedIndex;
   private int savedTop;
   private ItemPacket player;
   private GameState shop;
   private String[] optionLabels = new String[]{
      UiMessages.viewLabel, UiMessages.friendsLabel, UiMessages.unequipLabel
   };
   private String[] actionLabels = new String[]{
      UiMessages.chatOption,
      UiMessages.actionOption,
      UiMessages.viewLabel,
      UiMessages.teamLabel,
      UiMessages.delete,
      UiMessages.addToBlacklist,
      UiMessages.inviteGuildLabel,
      UiMessages.setRecommend,
      UiMessages.cancelRecommend,
      UiMessages.other
   };
   private Image icon;

   /**
    * Stores mode in priority, which every method branches on: 0, 1 or 2.
    */
   public ExchangeScreen(byte mode) {
      this.priority = mode;
   }

   /**
    * Always selects mode 1, whatever mode is passed, and keeps the caller's menu for exit.
    */
   public ExchangeScreen(byte mode, String[] states, int savedIndex, int savedTop) {
      this.priority = 1;
      this.savedList = states;
      this.savedIndex = savedIndex;
      this.savedTop = savedTop;
   }

   public final void refresh() {
      this.finishDialog();
   }

   /**
    * Per-frame poll of the server flags. A reply is acted on once because its flag is cleared
    * before anything else is done.
    */
   public final void update() {
      if (this.priority == 0) {
         if (this.layer == 100) {
            if (this.player.hasSlotStore) {
               this.player.hasSlotStore = false;
               // Takes off the ClearScreen pushed by enter before the list or the error box goes
               // on the stack.
               WidgetStack.getInstance().removeTop();
               if (this.player.slotStoreCount > 0) {
                  AudioManager.getInstance().setEnabled(true);
                  this.dialog = new ScrollList2();
                  this.dialog.init(this.player.slotStoreCount, true);
                  this.dialog.setItemsWithTitle(new SpriteFrame(UiAssets.getCaption(), 0x0e), null);
                  this.dialog.setItemPainter(this);
                  this.dialog.setCursorPainter(this);
                  WidgetStack.getInstance().addWidget(this.dialog);
                  this.layer = 101;
               } else {
                  MessageBox.getInstance().showError(UiMessages.blacklistEmpty);
                  WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                  this.layer = this.returnState;
               }
            }
         } else if (this.layer == 111) {
            // While a sub view is open it gets its own frame update. Its closing is detected in
            // onKey through handleInput.
            this.activeView.update();
         } else if (this.layer == 0 && this.player.hasReset) {
            this.player.hasReset = false;
            // The entry is read before finishDialog removes it; afterwards the cursor index refers
            // to another row or lies past the end.
            RequirementInfo cur = this.player.getItem(this.dialog.getCursor());
            StringBuffer sb = new StringBuffer();
            sb.append(cur.label);
            sb.append(UiMessages.deleteSuccess);
            // Removes the ClearScreen shown during the wait.
            WidgetStack.getInstance().removeTop();
            this.finishDialog();
            this.push(new MessageScreen(sb.toString()));
            this.layer = 101;
         }
      } else if (this.priority == 1) {
         if (this.layer == 100) {
            if (this.player.hasItems) {
               this.player.hasItems = false;
               WidgetStack.getInstance().removeTop();
               if (this.player.itemCount > 0) {
                  AudioManager.getInstance().setEnabled(true);
                  this.dialog = new ScrollList2();
                  this.dialog.init(this.player.itemCount, true);
                  this.dialog.setCursorPainter(this);
                  this.dialog.setItemsWithTitle(new SpriteFrame(UiAssets.getCaption(), 0x0d), null);
                  this.dialog.setItemPainter(this);
                  WidgetStack.getInstance().addWidget(this.dialog);
                  this.layer = 101;
               } else {
                  MessageBox.getInstance().showError(UiMessages.noFriends);
                  WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                  this.layer = this.returnState;
               }
            }
         } else if (this.layer == 111) {
            this.activeView.update();
         } else if (this.layer == 102 && this.player.hasReset) {
            OptionInfo info = this.player.getEntry(this.dialog.getCursor());
            this.player.hasReset = false;
            String prefix = UiMessages.deleteSuccess;
            String suffix = "";
            // For an enabled entry, the one drawn with the icon, the message gains removedReferral
            // filled with the entry's label, and player.selectedItem is cleared.
            if (info.enabled) {
               this.player.selectedItem = null;
               suffix = Result.fillStr(UiMessages.removedReferral, info.label, 0);
            }

            MessageBox.getInstance().showError(prefix + suffix);
            WidgetStack.getInstance().removeTop();
            WidgetStack.getInstance().addWidget(MessageBox.getInstance());
            // finishDialog runs after info was read, for the same reason as in mode 0.
            this.finishDialog();
            // Layer 103 waits for the message box to be dismissed, then onKey returns to the list.
            this.layer = 103;
         }
      } else if (this.layer == 100 && this.shop.refreshPending) {
         this.shop.refreshPending = false;
         WidgetStack.getInstance().removeTop();
         this.dialog = new ScrollList2();
         this.dialog.init(this.shop.itemCount, true);
         this.dialog.setCursorPainter(this);
         this.dialog.setItemsWithTitle(new SpriteFrame(UiAssets.getCaption(), 0x34), null);
         this.dialog.setItemPainter(this);
         WidgetStack.getInstance().addWidget(this.dialog);
         this.layer = 101;
      }
   }

   /**
    * Keeps the count, the backing store and the ScrollList2 in step by removing the row at the
    * cursor from all three. Callers must read any entry data first and must not move the cursor in
    * between.
    */
   private void finishDialog() {
      if (this.priority == 0) {
         this.player.slotStoreCount--;
         this.player.slotStore.removeElementAt(this.dialog.getCursor());
         this.dialog.removeItem();
      } else {
         this.player.itemCount--;
         this.player.itemStore.removeElementAt(this.dialog.getCursor());
         this.dialog.removeItem();
      }
   }

   /**
    * Each mode clears its reply flag before sending, so update reacts only to the answer to this
    * request. Layer 100 marks the wait.
    */
   public final void enter() {
      if (this.priority == 0) {
         UiRenderer.showNotice(GameConfig.helpLabel + UiMessages.deleteBlacklist);
         this.player = PacketRouter.getFriendState();
         this.player.hasSlotStore = false;
         Packet packet = new Packet();
         packet.setCommand(6);
         this.player.send(packet);
         WidgetStack.getInstance().addWidget(new ClearScreen());
         this.layer = 100;
      } else if (this.priority == 1) {
         // Image whose region is drawn beside enabled entries in mode 1 by drawItem.
         this.icon = UiAssets.loadUiImage("returnmoney");
         this.player = PacketRouter.getFriendState();
         this.player.hasItems = false;
         Packet packet = new Packet();
         packet.setCommand(4);
         this.player.send(packet);
         WidgetStack.getInstance().addWidget(new ClearScreen());
         this.layer = 100;
      } else if (this.priority == 2) {
         this.shop = PacketRouter.getCombatState();
         this.shop.refreshPending = false;
         Packet packet = new Packet();
         packet.setCommand(50);
         this.shop.sendPacket(packet);
         WidgetStack.getInstance().addWidget(new ClearScreen());
         this.layer = 100;
      }
   }

   /**
    * Routes each key by mode, then by layer. Throughout, a result code 0 selects or confirms, and
    * 1 goes back.
    */
   public final void onKey(int key) {
      if (this.priority == 0) {
         if (this.layer == 111) {
            Result result = this.activeView.handleInput(key);
            if (result.code == 1) {
               // Everything under the closed sub view is marked for repaint.
               WidgetStack.getInstance().markAllDirty(true);
               this.layer = 101;
            }
         } else {
            // In mode 0 the list, menu and message boxes all sit on the widget stack, so the key
            // goes to whichever is on top.
            Result r = WidgetStack.getInstance().dispatchKey(key);
            if (this.layer == 101) {
               // A top widget of kind 1 means the key answered the box opened by key 11. Code 0
               // sends command 8 and empties the local list at once without waiting for a reply.
               // Code 1 only closes the box.
               if (WidgetStack.getInstance().getTopKind() == 1) {
                  if (r.code == 0) {
                     WidgetStack.getInstance().removeTop();
                     Packet packet = new Packet();
                     packet.setCommand(8);
                     this.player.send(packet);
                     this.player.slotStoreCount = 0;
                     this.player.slotStore.removeAllElements();
                     this.dialog.reset();
                     this.push(new MessageScreen(UiMessages.blacklistDeleteSuccess));
                     this.layer = 101;
                  } else if (r.code == 1) {
                     WidgetStack.getInstance().removeTop();
                  }

                  return;
               }

               if (r.code == 1) {
                  this.exit();
               } else if (r.code == 0) {
                  // Kind 1 entries get options 0, 1 and 2, and other kinds only 1 and 2. For a
                  // kind 2 entry the menu rows 0 and 1 map to friendsLabel and unequipLabel.
                  RequirementInfo entry = this.player.getItem(this.dialog.getCursor());
                  // indices into optionLabels
                  if (entry.kind == 1) {
                     this.choices = new byte[]{0, 1, 2};
                  } else {
                     this.choices = new byte[]{1, 2};
                  }

                  String[] labels = new String[this.choices.length];

                  for (int n = 0; n < this.choices.length; n++) {
                     labels[n] = this.optionLabels[this.choices[n]];
                  }

                  // Menu placed at half the screen width and at the list's y.
                  NumberedMenu.getMainInstance().showItems(labels, GameConfig.screenWidth >> 1, this.dialog.getY());
                  WidgetStack.getInstance().addWidget(NumberedMenu.getMainInstance());
                  this.layer = 105;
               } else if (key == 11) {
                  MessageBox.getAltInstance().showOptions(UiMessages.confirmDeleteBlacklist);
                  WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
               }
            } else if (this.layer == 105) {
               if (r.code == 1) {
                  WidgetStack.getInstance().removeTop();
                  this.layer = 101;
               } else if (r.code == 0) {
                  // r.value is the menu row, and choices turns it into an option. With choices {1,
                  // 2}, row 1 gives 2, the removal confirmation.
                  byte choice = this.choices[r.value];
                  if (choice == 0) {
                     WidgetStack.getInstance().removeTop();
                     RequirementInfo viewed = this.player.getItem(this.dialog.getCursor());
                     this.activeView = new ItemGridScreen(viewed.key, (byte)1);
                     this.layer = 111;
                  } else if (choice == 1) {
                     WidgetStack.getInstance().removeTop();
                     RequirementInfo selected = this.player.getItem(this.dialog.getCursor());
                     this.activeView = new ProgressScreen((byte)0, selected.key, selected.label);
                     this.activeView.setListener(this);
                     this.layer = 111;
                  } else if (choice == 2) {
                     WidgetStack.getInstance().removeTop();
                     StringBuffer sb = new StringBuffer();
                     sb.append(UiMessages.confirmRemoveFromBlacklist);
                     MessageBox.getAltInstance().showOptions(sb.toString());
                     WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
                     this.layer = 104;
                  }
               }
            } else if (this.layer == 104) {
               if (r.code == 0) {
                  RequirementInfo removed = this.player.getItem(this.dialog.getCursor());
                  this.player.hasReset = false;
                  // Sends the removal by key with type byte 1. The row stays until update sees
                  // hasReset at layer 0.
                  this.player.sendIndexed((byte)1, removed.key);
                  WidgetStack.getInstance().removeTop();
                  WidgetStack.getInstance().addWidget(new ClearScreen());
                  this.layer = 0;
               } else if (r.code == 1) {
                  WidgetStack.getInstance().removeTop();
                  this.layer = 101;
               }
            } else if (this.layer == this.returnState && r.code == 1) {
               this.exit();
            }
         }
      } else if (this.priority == 1) {
         // In mode 1 only the list is on the widget stack. The action menus are fed keys directly
         // here and painted by render.
         if (this.layer == 101) {
            Result listResult = WidgetStack.getInstance().dispatchKey(key);
            if (listResult.code == 1) {
               this.exit();
            } else if (listResult.code == 0) {
               OptionInfo entry = this.player.getEntry(this.dialog.getCursor());
               // indices into actionLabels
               if (entry.kind == 1) {
                  // Kind 1 entries get six actions. The fifth is 8 (cancelRecommend) when
                  // entry.enabled is true and 7 otherwise. For example, an enabled entry gives {0,
                  // 1, 2, 3, 8, 9}.
                  this.choices = new byte[]{0, 1, 2, 3, (byte)(entry.enabled ? 8 : 7), 9};
               } else {
                  // Other kinds get four actions: chat, delete, blacklist, and the recommend
                  // toggle in the last slot.
                  this.choices = new byte[4];
                  this.choices[0] = 0;
                  this.choices[1] = 4;
                  this.choices[2] = 5;
                  this.choices[this.choices.length - 1] = (byte)(entry.enabled ? 8 : 7);
               }

               String[] labels = new String[this.choices.length];

               for (int n = 0; n < this.choices.length; n++) {
                  labels[n] = this.actionLabels[this.choices[n]];
               }

               NumberedMenu.getMainInstance().showItems(labels, GameConfig.screenWidth >> 1, this.dialog.getY());
               this.layer = 105;
            }
         } else if (this.layer == 105) {
            Result menuResult = NumberedMenu.getMainInstance().handleKey(key);
            if (menuResult.code == 1) {
               this.layer = 101;
            } else if (menuResult.code == 0) {
               int selected = menuResult.value;
               // runAction takes an actionLabels index, not the menu row.
               this.runAction(this.choices[selected]);
            }
         } else if (this.layer == 0) {
            // Layer 0 here is the submenu opened by action 9. Its rows map to actions 4, 5 and 6,
            // matching the labels built there, and back returns to the main menu.
            Result subResult = NumberedMenu.getAltInstance().handleKey(key);
            if (subResult.code == 1) {
               this.layer = 105;
            } else if (subResult.code == 0) {
               int selected = subResult.value;
               if (selected == 0) {
                  this.runAction(4);
               } else if (selected == 1) {
                  this.runAction(5);
               } else if (selected == 2) {
                  this.runAction(6);
               }
            }
         } else if (this.layer == 103) {
            Result messageResult = WidgetStack.getInstance().dispatchKey(key);
            if (messageResult.code == 1) {
               WidgetStack.getInstance().removeTop();
               this.layer = 101;
            }
         } else if (this.layer == 111) {
            if (this.activeView.handleInput(key).code == 1) {
               WidgetStack.getInstance().markAllDirty(true);
               this.layer = 101;
               return;
            }
         } else if (this.layer == 104) {
            Result confirmResult = WidgetStack.getInstance().dispatchKey(key);
            if (confirmResult.code == 0) {
               OptionInfo removed = this.player.getEntry(this.dialog.getCursor());
               this.player.hasReset = false;
               // Same removal request as mode 0, but with type byte 0. The reply is handled at
               // layer 102.
               this.player.sendIndexed((byte)0, removed.key);
               WidgetStack.getInstance().removeTop();
               WidgetStack.getInstance().addWidget(new ClearScreen());
               this.layer = 102;
            } else if (confirmResult.code == 1) {
               WidgetStack.getInstance().removeTop();
               this.layer = 101;
            }
         } else if (this.layer == this.returnState) {
            Result returnResult = WidgetStack.getInstance().dispatchKey(key);
            if (returnResult.code == 1) {
               this.exit();
            }
         }
      } else if (this.layer == 101) {
         Result result = WidgetStack.getInstance().dispatchKey(key);
         if (result.code == 1) {
            this.exit();
         }
      }
   }

   /**
    * Carries out one actionLabels index for the entry under the cursor. Most actions open a sub
    * view at layer 111. Action 4 opens a confirmation at 104, and action 9 opens the submenu at
    * layer 0.
    */
   private void runAction(int action) {
      if (action == 0) {
         OptionInfo entry = this.player.getEntry(this.dialog.getCursor());
         // The shared input form is given its static settings before show, so it opens for this
         // entry.
         InputFormScreen.setPending(entry.key, entry.label);
         InputFormScreen.setMode(3);
         InputFormScreen.setKind((byte)1);
         InputFormScreen.getInstance().show();
         this.activeView = InputFormScreen.getInstance();
         this.layer = 111;
      } else if (action == 1) {
         OptionInfo entry = this.player.getEntry(this.dialog.getCursor());
         this.activeView = new ChoiceScreen(entry.key, (byte)3);
         this.layer = 111;
      } else if (action == 2) {
         OptionInfo entry = this.player.getEntry(this.dialog.getCursor());
         this.activeView = new ItemGridScreen(entry.key, (byte)1);
         this.layer = 111;
      } else if (action == 3) {
         OptionInfo entry = this.player.getEntry(this.dialog.getCursor());
         this.activeView = new TaskDialog((byte)2, entry.key, entry.label);
         this.layer = 111;
      } else if (action == 4) {
         OptionInfo entry = this.player.getEntry(this.dialog.getCursor());
         StringBuffer sb = new StringBuffer();
         sb.append(UiMessages.confirmRemoveFromFriends);
         if (entry.enabled) {
            // The warning is added when the entry is enabled, the same case that update later
            // reports as a removed referral.
            sb.append(UiMessages.referrerDeleteWarning);
         }

         MessageBox.getAltInstance().showOptions(sb.toString());
         WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
         this.layer = 104;
      } else if (action == 5) {
         OptionInfo entry = this.player.getEntry(this.dialog.getCursor());
         this.activeView = new ProgressScreen((byte)1, entry.key, entry.label);
         this.activeView.setListener(this);
         this.layer = 111;
      } else if (action == 6) {
         OptionInfo entry = this.player.getEntry(this.dialog.getCursor());
         this.activeView = new TaskDialog((byte)0, entry.key, entry.label);
         this.layer = 111;
      } else if (action == 7) {
         OptionInfo entry = this.player.getEntry(this.dialog.getCursor());
         this.activeView = new ConfirmScreen(entry.key, entry.label, (byte)0);
         this.layer = 111;
      } else if (action == 8) {
         OptionInfo entry = this.player.getEntry(this.dialog.getCursor());
         this.activeView = new ConfirmScreen(entry.key, entry.label, (byte)1);
         this.layer = 111;
      } else if (action == 9) {
         OptionInfo entry = this.player.getEntry(this.dialog.getCursor());
         String[] labels;
         if (entry.kind == 1) {
            // Only kind 1 entries get the third row, which maps to action 6.
            labels = new String[]{UiMessages.delete, UiMessages.addToBlacklist, UiMessages.inviteGuildLabel};
         } else {
            labels = new String[]{UiMessages.delete, UiMessages.addToBlacklist};
         }

         NumberedMenu.getAltInstance().showItems(labels, GameConfig.screenWidth >> 1, this.dialog.getY());
         this.layer = 0;
      }
   }

   /**
    * In mode 1, exit first re-shows the saved menu if there is one. Modes 0 and 1 clear the friend
    * state and call NodeQueue.releaseTail, mode 0 also drops its references, and every mode clears
    * the widget stack before pop.
    */
   private void exit() {
      if (this.priority == 1) {
         if (this.savedList != null) {
            NumberedMenu.getMainInstance().showItems(this.savedList, this.savedIndex, this.savedTop);
         }

         PacketRouter.getFriendState().clear();
         NodeQueue.releaseTail();
      } else if (this.priority == 0) {
         this.player.clear();
         NodeQueue.releaseTail();
         this.activeView = null;
         this.player = null;
         this.dialog = null;
      }

      WidgetStack.getInstance().clear();
      this.pop();
   }

   /**
    * Paints the widget stack first, then the overlays. The notice or intro and the HUD bars are
    * left out during the wait (100) and on the empty-list error (returnState).
    */
   public final void render(Graphics graphics) {
      if (this.priority == 0) {
         WidgetStack.getInstance().paintAll(graphics);
         if (this.layer != 100 && this.layer != this.returnState) {
            UiRenderer.drawNotice(graphics);
            UiAssets.drawHudBars(graphics);
         }

         if (this.layer == 111) {
            this.activeView.render(graphics);
         }
      } else if (this.priority == 1) {
         WidgetStack.getInstance().paintAll(graphics);
         if (this.layer != 100 && this.layer != this.returnState) {
            UiRenderer.drawIntro(graphics);
            UiAssets.drawHudBars(graphics);
         }

         // Mode 1 menus are not on the widget stack, so they are painted here after it.
         if (this.layer == 105) {
            NumberedMenu.getMainInstance().paint(graphics);
         } else if (this.layer == 0) {
            NumberedMenu.getAltInstance().paint(graphics);
         }

         // The sub view paints last so it covers the list.
         if (this.layer == 111) {
            this.activeView.render(graphics);
         }
      } else {
         WidgetStack.getInstance().paintAll(graphics);
         if (this.layer != 100) {
            // The intro is drawn only when the list has rows.
            if (this.shop.itemCount > 0) {
               UiRenderer.drawIntro(graphics);
            }

            UiAssets.drawHudBars(graphics);
         }
      }
   }

   /**
    * Called by the ScrollList2 for each row. Anchor 20 is TOP|LEFT in MIDP Graphics.
    */
   public final void drawItem(Graphics graphics, int index, int x, int y) {
      if (this.priority == 0) {
         RequirementInfo entry = this.player.getItem(index);
         // Kind 1 entries get a rank colour for the name and white text. Other kinds are grey
         // 0x999999.
         int nameColor = entry.kind == 1 ? Unit.getRankColor(entry.option) : 0x999999;
         int textColor = entry.kind == 1 ? 16777215 : 0x999999;
         GraphicsUtil.drawStringClipped(graphics, entry.label, x, y + 1, 20, nameColor);
         GraphicsUtil.clipToScreen(graphics);
         if (entry.text != null) {
            GraphicsUtil.drawStringClipped(graphics, entry.text, x + 70, y + 1, 20, textColor);
         }
      } else if (this.priority == 1) {
         OptionInfo entry = this.player.getEntry(index);
         int nameColor = entry.kind == 1 ? Unit.getRankColor(entry.option) : 0x999999;
         int textColor = entry.kind == 1 ? 16777215 : 0x999999;
         int offset = 0;
         if (entry.enabled) {
            // Draws the 37x11 region at (103, 0) of the icon image at y + fontHeight/2 - 7, and
            // moves the name 15 pixels right.
            GraphicsUtil.drawImageClipped(graphics, this.icon, x, y + Utils.fontHeight / 2 - 7, 103, 0, 37, 11);
            offset = 15;
         }

         GraphicsUtil.drawStringClipped(graphics, entry.label, x + offset, y + 1, 20, nameColor);
         // Kinds other than 1 show letterO in the second column instead of their text.
         GraphicsUtil.drawStringClipped(graphics, entry.kind == 1 ? entry.text : UiMessages.letterO, x + 110, y + 1, 20, textColor);
      } else {
         GraphicsUtil.drawStringClipped(graphics, this.shop.itemNames[index], x, y + 1, 20, 0xFFFF);
         // The value is drawn as value/max at x + 80. The y offset (fontHeight + 4 - 9) / 2 is 3
         // for a 12-pixel font.
         UiRenderer.drawSlashedNumber(graphics, 0, this.shop.itemValues[index], this.shop.itemMaxValues[index], x + 80, y + (Utils.fontHeight + 4 - 9) / 2);
         GraphicsUtil.drawStringClipped(graphics, UiMessages.remaining + this.shop.itemCounts[index] + UiMessages.turn, x + 135, y + 1, 20, 0xFFFFFF);
      }
   }

   /**
    * Paints the column captions 5 pixels below the given y. In modes 1 and 2 the x offsets match
    * the columns used by drawItem.
    */
   public final void draw(Graphics graphics, int x, int y) {
      y += 5;
      if (this.priority == 0) {
         SpriteSheet captions = UiAssets.getLineCaption();
         captions.drawRegion(graphics, x, y, 0);
         captions.drawRegion(graphics, x + 110, y, 1);
      } else if (this.priority == 1) {
         SpriteSheet captions = UiAssets.getLineCaption();
         captions.drawRegion(graphics, x, y, 0);
         captions.drawRegion(graphics, x + 110, y, 9);
      } else {
         SpriteSheet captions = UiAssets.getLineCaption();
         captions.drawRegion(graphics, x, y, 30);
         captions.drawRegion(graphics, x + 80, y, 31);
         captions.drawRegion(graphics, x + 135, y, 32);
      }
   }
}
