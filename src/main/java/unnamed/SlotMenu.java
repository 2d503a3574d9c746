/*
 * Keeps six per-slot lists of message rows and lets the user switch slots, move through a slot's
 * rows and the links inside them, and open numbered action menus for a slot or for a selected
 * link. One shared instance holds all state. The `layer` value picks which mode handles keys and
 * what render draws over the list: the slot strip, list navigation, the slot or row action menu, a
 * waiting state, message boxes, a widget overlay or a hosted sub-screen. A menu stores action
 * codes in menuActions and shows their labels through NumberedMenu, and runMenuAction turns the
 * chosen code into a sub-screen, a pushed screen, a sent packet or a list change. update() polls
 * shared connection flags to finish actions that wait on a reply, and passes updates to an open
 * sub-screen; addItem brings new rows in and keeps each list under a fixed cap.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The constructor is private and getInstance creates the object on first use, so every caller
 * shares the lists, current slot and mode below.
 */
public final class SlotMenu extends UiNode {
   /**
    * Mode value for the slot strip; the code writes and tests the literal 0 rather than this
    * field.
    */
   private byte layerIdle = 0;

   /**
    * Mode for moving through the current slot's rows; key 1 enters it from the strip, and most row
    * actions set it as the mode to return to.
    */
   private byte layerList = 1;

   /**
    * Mode while the slot-level action menu is open; action 1 in runMenuAction compares against it
    * to tell a slot menu choice from a row menu choice.
    */
   private byte layerSlotMenu = 3;

   /**
    * Mode while the action menu for a selected link is open; the reply box of mode 6 comes back
    * here when it is dismissed.
    */
   private byte layerItemMenu = 4;

   /**
    * Mode after action 10 sends its request; render draws the left header, and update leaves it
    * once the connection reports a sender.
    */
   private byte layerWaiting = 5;

   /**
    * Mode while MessageBox shows that reply; update sets it, and onKey consumes every key in it.
    */
   private byte layerMessage = 6;

   /**
    * One entry per slot; its length sets how many lists the constructor builds and the upper bound
    * for stepping to the next slot, and it is passed to UiRenderer as the strip items.
    */
   private static final byte[] slotKinds = {
      (byte) 6, (byte) 7, (byte) 8, (byte) 9, (byte) 10, (byte) 11
   };

   // indexed by the action codes held in menuActions
   private static final String[] menuLabels = {

      UiMessages.labelSay, UiMessages.actionLabel, UiMessages.secretLanguage,

      UiMessages.viewLabel, UiMessages.teamLabel,

      UiMessages.friendsLabel, UiMessages.labelClear,

      UiMessages.blacklistLabel, UiMessages.labelDisabled, UiMessages.labelHistory,

      UiMessages.viewLabel, UiMessages.labelDetail,

      UiMessages.labelQuery, UiMessages.other, UiMessages.friendsLabel, UiMessages.reportLabel,

      UiMessages.labelColor, UiMessages.labelSell,

      UiMessages.labelCancel, UiMessages.labelMoney, UiMessages.labelDonate,

      UiMessages.exchangeLabel,

      UiMessages.banLabel, UiMessages.managerLabel, UiMessages.distributionDesign,

      UiMessages.labelSingle, UiMessages.labelSell,

      UiMessages.recallLabel, UiMessages.inviteGuildLabel
   };

    /**
     * Mode to restore when a sub-screen (mode 111) or error box (mode 103) closes; -1 means none,
     * and the error box then falls back to mode 0.
     */
    private byte returnLayer = -1;

    /**
     * Row cap per list; once a list holds this many, addItem removes one row before it adds.
     */
    private byte maxItems = 30;


   /**
    * One list per slot, indexed by currentSlot.
    */
   private MenuList2[] lists;

   /**
    * Static notice code read by update: 0 is dropped, and 1, 2, 4, 5 and 7 open an error box;
    * update resets it to -1 after handling.
    */
   private static byte pendingNotice = -1;

    /**
     * Sub-screen that gets keys, updates and painting while the mode is 111; each action that
     * opens one replaces it.
     */
    private GameScreen screen;

    /**
     * Set by markDirty; the next enter() consumes it and switches to slot 3.
     */
    private boolean dirty = false;

    /**
     * enter() resets it to -1, and any other value makes the back key in the strip pop two nodes
     * instead of one.
     */
    private static int focusIndex;

   /**
    * Left edge of the list area, and also the margin used on both sides to derive listWidth.
    */
   private int listX;

   /**
    * Top edge of the list area, and where a popup menu is placed when its computed top would be
    * too high.
    */
   private int listY;


   /**
    * The right edge listX + listWidth is where slot menus are clamped.
    */
   private int listWidth;

   /**
    * Popup menus placed under a row are checked against this height.
    */
   private int listHeight;

   /**
    * Taken from the font height; used both for list rows and for the height of each menu entry.
    */
   private int rowHeight;

   /**
    * Passed to every MenuList2 at construction.
    */
   private int visibleRows;


   /**
    * Index into lists and slotKinds; the key handlers keep it between 0 and 5.
    */
   private byte currentSlot;

   /**
    * Action codes for the open numbered menu, each an index into menuLabels; a menu result value
    * is a position in this array, not a code. render paints no menu while it is null.
    */
   private byte[] menuActions;

   /**
    * Left edge of the last slot menu, saved with shownLabels so action 14 can open ExchangeScreen
    * at the same place.
    */
   private int menuX;

   /**
    * Top edge of that slot menu.
    */
   private int menuY;

   /**
    * Labels of the last slot menu as shown.
    */
   private String[] shownLabels;

   /**
    * Shared instance returned by getInstance.
    */
   private static SlotMenu instance;

   /**
    * Set only by action 22; while set, a result code 0 from the sub-screen switches to the error
    * box mode and arranges a return to the list.
    */
   private MessageSendForm linkScreen;


   /**
    * Empties every slot list and clears dirty and the next node link; the current slot and mode
    * are not changed.
    */
   public final void reset3() {
      for (int i = 0; i < this.lists.length; i++) {
         this.lists[i].clear();
      }
      this.dirty = false;

      this.next = null;
   }

   /**
    * Creates the instance on the first call; the constructor also stores itself here.
    */
   public static SlotMenu getInstance() {
      if (instance == null) {
         instance = new SlotMenu();
      }
      return instance;
   }

   private SlotMenu() {
      int i = slotKinds.length;
      this.listX = 16;
      this.listY = 35;
      // Equal margins of listX on each side: on a 240-pixel-wide screen the list is 240 - 32 = 208
      // wide.
      this.listWidth = GameConfig.screenWidth - 2 * this.listX;



      // Leaves listY at the top and 40 pixels at the bottom: a 320-pixel screen gives 320 - 35 -
      // 40 = 245.
      this.listHeight = GameConfig.screenHeight - this.listY - 40;

      this.rowHeight = Utils.fontHeight;

      // Integer division drops a partial row: 245 / 16 gives 15 rows.
      this.visibleRows = this.listHeight / this.rowHeight;


      if (this.lists == null) {
         this.lists = new MenuList2[i];
         for (int iLoop = 0; iLoop < i; iLoop++) {
            // Every slot list gets the same cap and the same visibleRows value.
            this.lists[iLoop] = new MenuList2(this.maxItems, this.visibleRows);
         }
      }
      instance = this;
   }

   @Override
   public final void enter() {
      // Audio is turned on only when the player is not paused; nothing here turns it off.
      if (!Battlefield.getInstance().getPlayer().getPaused()) {
         AudioManager.getInstance().setEnabled(true);
      }
      // Cleared on each entry, so a setFocusIndex call only counts if it comes after enter().
      focusIndex = -1;
      // A pending markDirty switches the view to slot 3 once, then is cleared.
      if (this.dirty) {
         this.currentSlot = (byte) 3;

         this.dirty = false;
      }
      // Puts the node back into the strip mode and clears link selections in the current list.
      this.refreshSlot();
      UiRenderer.setItems(slotKinds);
      // The hint joins the back label, a separator, the ok label and a suffix.
      UiRenderer.showNotice(new StringBuffer(String.valueOf(GameConfig.backLabel)).append(UiMessages.OrSeparator).append(GameConfig.okLabel).append(UiMessages.hintSuffix).toString());
   }

    /**
     * b indexes lists directly, so it must be a slot index from 0 to 5; this also resets the mode
     * to the strip.
     */
    public final void setSelectedSlot(byte b) {
        this.currentSlot = b;
      this.refreshSlot();
        UiRenderer.setPage(this.currentSlot);
   }

    /**
     * Sets the strip mode and resets the current list without changing which slot is shown.
     */
    private void refreshSlot() {
      this.layer = 0;
      // An empty list is skipped, so setFocus is not called on it.
      if (this.lists[this.currentSlot].size() > 0) {
         this.lists[this.currentSlot].setFocus(true, false);
         for (int iLoop = 0; iLoop < this.lists[this.currentSlot].size(); iLoop++) {
            MenuItem item = this.lists[this.currentSlot].get(iLoop);
            // Each row's link selection is turned off and cleared, so going back into the list
            // starts with no link highlighted.
            item.getLabel().setSelectionEnabled(false);
            item.getLabel().clearSelection();
         }
      }
   }

   /**
    * Adds a row to a slot's list, first removing one row if the list already holds maxItems. Slot
    * 0 never removes row 0, so its first row stays pinned; other slots remove row 0, the oldest.
    * For the slot on screen the removal is chosen so the selection stays on the same row.
    */
   public final void addItem(int slot, MenuItem item) {
      MenuList2 list = this.lists[slot];
      byte selectedIndex = list.getSelectedIndex();

        // Only the slot on screen has a selection that needs protecting.
        if (slot == this.currentSlot) {
         if (list.size() >= this.maxItems) {
            if (slot == 0) {
                 // Slot 0 with nothing selected: remove row 1, the oldest row that is not pinned.
                 if (selectedIndex == -1) {
                     list.removeAt(1);
                 } else if (selectedIndex == 0) {
                     list.removeAt(selectedIndex + 1);
                 } else if (selectedIndex == 1) {
                     list.removeAt(selectedIndex + 1);
                 } else {
                     list.removeAt(1);
                     list.setSelectedIndex((byte) (selectedIndex - 1));
                 }
            } else if (selectedIndex == -1) {
                 list.removeAt(0);
            } else if (selectedIndex == 0) {
                 list.removeAt(selectedIndex + 1);
            } else {
                 list.removeAt(0);
                 list.setSelectedIndex((byte) (selectedIndex - 1));
             }
         }
         list.add(item);

         // With no selection, setFocus is called on the list again; with a selection, only
         // updateWindow runs, so the selected row is kept.
         if (selectedIndex == -1) {



            list.setFocus(true, false);
         } else {
            list.updateWindow();
         }
      } else {
         // A slot that is not shown only trims and appends; its selection is not adjusted.
         if (list.size() >= this.maxItems) {
             if (slot == 0) {
                 list.removeAt(1);
             } else {
                 list.removeAt(0);
                }
         }
         list.add(item);
      }
   }

   /**
    * Paints the frame, the slot strip and the current list, then the overlay for the current mode,
    * then any open action menu on top.
    */
   @Override
    public final void render(Graphics graphics) {
        UiRenderer.paintFrame(graphics, 4);

        UiRenderer.setPage(this.currentSlot);
        // The strip is drawn as active only in mode 0.
        UiRenderer.drawItemStrip(graphics, this.layer == 0);
        // The frame sits 8 pixels outside the list area on the left and right and 4 above and
        // below.
        UiRenderer.drawPanelFrame(graphics, this.listX - 8, this.listY - 4, this.listWidth + 16, this.listHeight + 8, 2305320, 255);

        UiRenderer.drawNotice(graphics);
        // Clips to the list area only when there are rows, so painted rows stay inside it.
        if (this.lists[this.currentSlot].size() > 0) {
           graphics.setClip(this.listX, this.listY, this.listWidth, this.listHeight);
        }
        this.lists[this.currentSlot].paint(graphics, this.listX, this.listY, this.listWidth, this.rowHeight);


        // Overlays by mode: 103 and 6 draw the message box, 111 the hosted sub-screen, 5 the left
        // header.
        if (this.layer == 103 || this.layer == 6) {
           MessageBox.getInstance().paint(graphics);
        } else if (this.layer == 111) {
            this.screen.render(graphics);
        } else if (this.layer == 5) {
            UiRenderer.drawHeaderLeft(graphics);
        }
        // The clip goes back to the whole screen before menus are drawn, so a popup may extend
        // past the list area.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        // Modes 3 and 4 both draw NumberedMenu.getMainInstance(), which showItems filled when the
        // menu opened.
        if (this.menuActions != null) {
            if (this.layer == 3) {

                graphics.setColor(16777215);
                NumberedMenu.getMainInstance().paint(graphics);
            } else if (this.layer == 4) {
                graphics.setColor(16777215);
                NumberedMenu.getMainInstance().paint(graphics);
            }
        }
        // Mode 106 is set by action 12 while a ClearScreen widget waits for the reply.
        if (this.layer == 106) {
           WidgetStack.getInstance().paintAll(graphics);
        }
   }

   /**
    * Handles a key in one if/else chain on the mode: modes 3 and 4 pass keys to NumberedMenu, mode
    * 1 moves through rows and links, modes 6 and 111 pass keys to the open box or sub-screen, and
    * every other mode is handled by key code in the last branch, where code 12 is ignored.
    */
   @Override
   public final void onKey(int keyCode0) {
      int dispatchKeys = keyCode0;


      if (this.layer == 0) {
         // In the strip, a key that maps to id 4 closes the node at once, and key code 3 is
         // ignored.
         byte keyId = MenuScreen.getByteForCode(dispatchKeys);
         if (keyId == 4) {
            pop();
            return;
         } else if (keyCode0 == 3) {
            return;
         }
      }
      // Result code 0 means an entry was chosen, with value as its position in menuActions; code 1
      // closes the menu back to the strip. Any other code leaves the menu open.
      if (this.layer == 3) {
          Result slotResult = NumberedMenu.getMainInstance().handleKey(keyCode0);
          if (slotResult.code == 0) {
            runMenuAction(slotResult.value);
              return;
          } else if (slotResult.code == 1) {
              this.layer = 0;
              this.menuActions = null;
          }
      } else if (this.layer == 4) {
          // Same handling for the row menu, except that closing returns to list navigation.
          Result itemResult = NumberedMenu.getMainInstance().handleKey(keyCode0);
          if (itemResult.code == 0) {
            runMenuAction(itemResult.value);
              return;
          } else if (itemResult.code == 1) {
              this.layer = layerList;
              this.menuActions = null;
          }
      } else if (this.layer == layerList) {
          // Keys 21 and 5 open a menu for the link selected inside the selected row; nothing
          // happens if no row or no link is selected, or if the link has no data.
          if (keyCode0 == 21 || keyCode0 == 5) {
              byte selected = this.lists[this.currentSlot].getSelectedIndex();
              MenuItem selectedItem;
              int[] linkData;
              if (selected < 0) {
                  return;
              } else if ((selectedItem = this.lists[this.currentSlot].get(selected)).getLabel().getSelectedIndex() < 0 || (linkData = selectedItem.getLabel().getSelectedData()) == null) {
                  return;
              } else {
                  // the top byte of the first entry tells the kind of link
                  int linkType = linkData[0] >> 24;
                  // Type 99 carries an id in its second entry, which is compared with the player's
                  // own id.
                  if (linkType == 99) {
                      int targetId = linkData[1];
                      this.menuActions = null;
            // A link to oneself offers only action 1.
            if (targetId == Battlefield.getInstance().getPlayer().getId()) {
                  this.menuActions = new byte[1];
                  this.menuActions[0] = 1;

               } else {
                  // The array sizes put code 15 last in each layout: slots 1 and 2 with
                  // GameConfig.inMenu set get 7 entries ending 22, 15; slot 4 gets 7; every other
                  // slot gets 6.
                  if (GameConfig.inMenu && (this.currentSlot == 1 || (this.currentSlot) == 2)) {
                     this.menuActions = new byte[7];
                     this.menuActions[5] = 22;

                     this.menuActions[6] = 15;

                  } else if ((this.currentSlot) == 4) {
                     this.menuActions = new byte[7];
                     this.menuActions[6] = 15;

                  } else {
                     this.menuActions = new byte[6];
                     this.menuActions[5] = 15;

                  }
                  // The first three entries are the same in every layout for another player.
                  this.menuActions[0] = 2;

                  this.menuActions[1] = 1;

                  this.menuActions[2] = 3;


                  // Slot 4 inserts action 27 at position 3, giving 2, 1, 3, 27, 4, 21, 15; other
                  // slots give 2, 1, 3, 4, 21 and then their tail, e.g. 2, 1, 3, 4, 21, 15.
                  if ((this.currentSlot) == 4) {
                     this.menuActions[3] = 27;
                     this.menuActions[4] = 4;

                     this.menuActions[5] = 21;

                  } else {
                     this.menuActions[3] = 4;
                     this.menuActions[4] = 21;

                  }
               }
                  } else if (linkType == 98) {
                      // Type 98 offers only action 12, and any other type only action 10.
                      this.menuActions = new byte[1];
                      this.menuActions[0] = 12;
                  } else {
                      this.menuActions = new byte[1];
                      this.menuActions[0] = 10;
                  }
                  // Centres a menu that is five character widths wide.
                  int menuLeft = (GameConfig.screenWidth - 5 * Utils.chineseCharWidth) / 2;
                  // The menu starts at the height measureHeight returns for the list, measured
                  // from listY.
                  int menuTop = this.lists[this.currentSlot].measureHeight(this.listY, this.rowHeight);
                  int menuHeight = this.menuActions.length * this.rowHeight;
                  // If the menu and a 10-pixel gap would pass listHeight, it moves up by its
                  // height and the gap, less one row. Example: rowHeight 16 and six actions give
                  // menuHeight 96; menuTop 150 with listHeight 245 gives 256 > 245, so menuTop
                  // becomes 150 - 106 + 16 = 60.
                  if (menuTop + menuHeight + 10 > this.listHeight) {
                      menuTop = (menuTop - (menuHeight + 10)) + this.rowHeight;
                  }
                  // A top at or above 16 pixels from the screen top is reset to listY.
                  if (menuTop <= 16) {
                      menuTop = this.listY;
                  }
                  NumberedMenu.getMainInstance().showItems(buildLabels(), menuLeft, menuTop);
                  // The choice is handled later in the mode 4 branch of this method.
                  this.layer = layerItemMenu;
              }
          } else if (keyCode0 == 22) {
              // Key 22 leaves the list for the strip; if the list has rows, the selected row's
              // link selection is turned off and cleared before the row selection is dropped.
              this.layer = 0;
              int count = this.lists[this.currentSlot].size();
              byte selected = this.lists[this.currentSlot].getSelectedIndex();
              if (count > 0) {
                  MenuItem selectedItem = this.lists[this.currentSlot].get(selected);
                  selectedItem.getLabel().setSelectionEnabled(false);
                  selectedItem.getLabel().clearSelection();
              }
              this.lists[this.currentSlot].setSelectedIndex((byte) -1);
          } else if (keyCode0 == 3) {
              // Key 3 on the bottom row leaves the list for the strip and clears the row selection
              // and the last row's link selection; anywhere else the list handles the key.
              int count = this.lists[this.currentSlot].size();
              if (this.lists[this.currentSlot].isAtBottom()) {
                  this.layer = 0;
                  this.lists[this.currentSlot].setSelectedIndex((byte) -1);
                  MenuItem lastItem = this.lists[this.currentSlot].get(count - 1);
                  lastItem.getLabel().clearSelection();
                  return;
              }
              this.lists[this.currentSlot].handleKey(keyCode0);
          } else if (keyCode0 == 1) {
              // Keys 1 and 2 go straight to the list.
              this.lists[this.currentSlot].handleKey(keyCode0);
          } else if (keyCode0 == 0) {
              // Key 0 first tries to step to the previous link inside the selected row; only when
              // selectPrevious returns false does it leave the list (on the last row) or pass the
              // key to the list.
              byte selected = this.lists[this.currentSlot].getSelectedIndex();
              MenuItem selectedItem = this.lists[this.currentSlot].get(selected);
              if (!selectedItem.getLabel().selectPrevious()) {
                  int count = this.lists[this.currentSlot].size();
                  if (selected == count - 1) {
                      this.layer = 0;
                      this.lists[this.currentSlot].setFocus(false, false);
                      MenuItem lastItem = this.lists[this.currentSlot].get(count - 1);
                      lastItem.getLabel().clearSelection();
                      return;
                  }
                  this.lists[this.currentSlot].handleKey(keyCode0);
              }
          } else if (keyCode0 == 2) {
              this.lists[this.currentSlot].handleKey(keyCode0);
          }
      } else if (this.layer == 6) {
          // Every key is consumed here; result code 1 goes back to the row menu mode.
          Result messageResult = MessageBox.getInstance().handleKey(keyCode0);
          if (messageResult.code == 1) {
              this.layer = layerItemMenu;
          }
          return;
      } else if (this.layer == 111) {
          // Code 1 returns to the saved mode and forgets it; code 0 from a MessageSendForm moves
          // to the error box mode with the list as its return mode. Any other result keeps the
          // sub-screen open.
          int screenCode = this.screen.handleInput(keyCode0).code;
          if (screenCode == 1) {
              this.layer = returnLayer;
              this.returnLayer = -1;
              this.linkScreen = null;
              return;
          }
          if (screenCode == 0 && this.linkScreen != null) {
              this.layer = 103;
              this.returnLayer = layerList;
              this.linkScreen = null;
      }
      } else if (keyCode0 != 12) {
          // Keys 21 and 5 open the slot menu from the strip (not for slot 0), or close the error
          // box.
          if (keyCode0 == 21 || keyCode0 == 5) {
              if (this.layer == 0) {
              if (this.currentSlot > 0) {
                     byte slotIndex = this.currentSlot;
                     if (slotIndex > 0) {
                         this.menuActions = null;
                         // Each slot has its own action codes; all layouts here end with 6, and
                         // all but slot 3 start with 0, 1. Example: slot 2 gives 0, 1, 17, 16, 18,
                         // 6. Slot 4 adds action 24 only when TitleManager has entries and its
                         // current one is active, and otherwise gets 0, 1, 25, 6.
                         if (slotIndex == 3) {
                             this.menuActions = new byte[5];
                             this.menuActions[0] = 11;
                             this.menuActions[1] = 9;
                             this.menuActions[2] = 14;
                             this.menuActions[3] = 19;
                             this.menuActions[4] = 6;
                         } else if (slotIndex == 1) {
                             // Slot 1 also sends command 48 with status 0 on the shared connection
                             // before its menu is shown.
                             Connection2 connState = PacketRouter.getNpcState();
                             Packet packet = new Packet();
                             packet.setStatus((byte) 0);
                             packet.setCommand(48);
                             connState.send(packet);
                             this.menuActions = new byte[5];
                             this.menuActions[3] = 23;
                             this.menuActions[4] = 6;
                             this.menuActions[0] = 0;
                             this.menuActions[1] = 1;
                             this.menuActions[2] = 16;
                         } else if ((slotIndex) == 2) {
                             this.menuActions = new byte[6];
                             this.menuActions[0] = 0;
                             this.menuActions[1] = 1;
                             this.menuActions[2] = 17;
                             this.menuActions[3] = 16;
                             this.menuActions[4] = 18;
                             this.menuActions[5] = 6;
                         } else if (slotIndex == 5) {
                             this.menuActions = new byte[6];
                             this.menuActions[0] = 0;
                             this.menuActions[1] = 1;
                             this.menuActions[2] = 26;
                             this.menuActions[3] = 18;
                             this.menuActions[4] = 25;
                             this.menuActions[5] = 6;
                         } else if ((slotIndex) == 4 && TitleManager.getInstance().size() > 0 && TitleManager.getInstance().isCurrentActive()) {
                             // With defaultMode 4, action 20 is also offered before 24.
                             if (TitleManager.defaultMode == 4) {
                                 this.menuActions = new byte[6];
                                 this.menuActions[0] = 0;
                                 this.menuActions[1] = 1;
                                 this.menuActions[2] = 20;
                                 this.menuActions[3] = 24;
                                 this.menuActions[4] = 25;
                                 this.menuActions[5] = 6;
                             } else {
                                 this.menuActions = new byte[5];
                                 this.menuActions[0] = 0;
                                 this.menuActions[1] = 1;
                                 this.menuActions[2] = 24;
                                 this.menuActions[3] = 25;
                                 this.menuActions[4] = 6;
                                }
                         } else if ((slotIndex) == 4) {
                             this.menuActions = new byte[4];
                             this.menuActions[0] = 0;
                             this.menuActions[1] = 1;
                             this.menuActions[2] = 25;
                             this.menuActions[3] = 6;
                         } else {
                             this.menuActions = new byte[3];
                             this.menuActions[0] = 0;
                             this.menuActions[1] = 1;
                             this.menuActions[2] = 6;
                         }
                     }
                     // Places the menu under the slot's strip entry: 2.5 character widths, plus 3
                     // for each slot after the first, plus 2 pixels. Example with 12-pixel
                     // characters for slot 5: 24 + 6 + 144 + 2 = 176.
                     int itemX = 2 * Utils.chineseCharWidth + (Utils.chineseCharWidth / 2) + ((this.currentSlot - 1) * 3 * Utils.chineseCharWidth) + 2;
                     int itemY = 3 + this.rowHeight;
                     int itemW = 5 * Utils.chineseCharWidth;
                     // Clamps the five-character menu so it ends at the list's right edge: with
                     // listX 16 and listWidth 208 the edge is 224, and since 176 + 60 > 224 the
                     // menu moves to 164.
                     if (itemX + itemW > this.listX + this.listWidth) {
                         itemX = (this.listX + this.listWidth) - itemW;
                     }
                     // Saved for action 14, which reopens these labels at this position.
                     this.shownLabels = buildLabels();
                     this.menuX = itemX;
                     this.menuY = itemY;
                     NumberedMenu.getMainInstance().showItems(buildLabels(), itemX, itemY);
                     this.layer = layerSlotMenu;
              }
          } else if (this.layer == 103) {
              // In the error box mode, the confirm key returns to the saved mode, or to the strip
              // if none was saved.
              if (this.returnLayer >= 0) {
                  this.layer = this.returnLayer;
                  this.returnLayer = -1;
              } else {
                  this.layer = 0;
              }
          }
          } else if (keyCode0 == 22) {
              // Back from the strip clears the selection, calls setFocus on the current list and
              // turns off link selection on every row of every slot before popping this node; a
              // focusIndex other than -1 pops one more.
              if (this.layer == 0) {
                  UiNode prev = this.prev;
                  this.lists[this.currentSlot].setSelectedIndex((byte) -1);
                  this.lists[this.currentSlot].setFocus(true, false);
                  this.layer = 0;
                  for (int i2 = 0; i2 < this.lists.length; i2++) {
                      for (int iLoop = 0; iLoop < this.lists[i2].size(); iLoop++) {
                          MenuItem listItem = this.lists[i2].get(iLoop);
                          listItem.getLabel().setSelectionEnabled(false);
                      }
                  }
                  pop();
                  if (focusIndex != -1) {
                      pop();
                      return;
                  }
                  return;
              } else if (this.layer == 103) {
                  // Back in the error box mode acts like confirm.
                  if (this.returnLayer >= 0) {
                      this.layer = this.returnLayer;
                      this.returnLayer = -1;
                  } else {
                      this.layer = 0;
                  }
              }
          } else if (keyCode0 == 1) {
              // Key 1 from the strip enters the list at its last row and calls focusFirst on that
              // row's label; an empty list ignores it.
              if (this.layer == 0 && this.lists[this.currentSlot].size() > 0) {
                  this.layer = 1;
                  this.lists[this.currentSlot].setSelectedIndex((byte) (this.lists[this.currentSlot].size() - 1));
                  byte selectedIndex2 = this.lists[this.currentSlot].getSelectedIndex();
                  MenuItem selectedItem = this.lists[this.currentSlot].get(selectedIndex2);
                  selectedItem.getLabel().focusFirst();
                  this.lists[this.currentSlot].updateWindow();
              }
          } else if (keyCode0 == 0) {
              // Keys 0 and 2 step to the previous or next slot, stopping at 0 and at the last
              // slot.
              if (this.layer == 0 && this.currentSlot > 0) {
                  this.currentSlot = (byte) (this.currentSlot - 1);
                  this.lists[this.currentSlot].setFocus(true, false);
              }
          } else if (keyCode0 == 2 && this.layer == 0) {
              if (this.currentSlot < slotKinds.length - 1) {
                  this.currentSlot = (byte) (this.currentSlot + 1);
                  this.lists[this.currentSlot].setFocus(true, false);
              }
          }
      }
   }

   /**
    * Maps each code in menuActions to its label, in order; codes must be between 0 and 28, the
    * range of menuLabels.
    */
   private String[] buildLabels() {
      String[] item = new String[this.menuActions.length];
      for (int iLoop = 0; iLoop < this.menuActions.length; iLoop++) {
         item[iLoop] = menuLabels[this.menuActions[iLoop]];
      }
      return item;
   }

    /**
     * Runs the action at position i of menuActions, so i is the NumberedMenu result value, not the
     * code. Actions that open a sub-screen set screen, returnLayer and mode 111; the others push a
     * screen, send a packet, show a box or rebuild the menu.
     */
    private void runMenuAction(int i) {
      int linkId = -1;
      String linkName = null;
        // Link-based actions first read the target id from the second data entry of the selected
        // link, and that link's text as the name.
        switch (this.menuActions[i]) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 12:
            case 15:
            case 22:
            case 27:
            case 28: {
                MenuItem selectedItem = this.lists[this.currentSlot].getSelected();
                linkId = selectedItem.getLabel().getSelectedData()[1];
                linkName = selectedItem.getLabel().getSelectedText();
                break;
            }
            default:
                break;
        }
        switch (this.menuActions[i]) {
            // Opens the input form in the current slot's own mode; closing it returns to the
            // strip.
            case 0:
                InputFormScreen.setMode(this.currentSlot);
                InputFormScreen.setKind((byte) 0);
                InputFormScreen.getInstance().show();
                this.screen = InputFormScreen.getInstance();
                this.returnLayer = 0;
                this.layer = 111;
                return;
            // Picked from the row menu, action 1 returns to the list; from elsewhere it returns to
            // the mode that was current. From the slot menu, kind comes from
            // TierInfo.tierCodes[currentSlot - 1], which is in range because slot menus open only
            // for slots above 0. From the row menu, the item id is the link's id, and kind stays 0
            // for slot 0.
            case 1: {
                this.returnLayer = this.layer;
                byte kind = 0;
                int itemId = 0;
                if (this.returnLayer == layerSlotMenu) {
                    kind = TierInfo.tierCodes[this.currentSlot - 1];
                } else if (this.returnLayer == layerItemMenu) {
                    this.returnLayer = layerList;
                    itemId = this.lists[this.currentSlot].getSelected().getLabel().getSelectedData()[1];
                    if (this.currentSlot > 0) {
                        kind = TierInfo.tierCodes[this.currentSlot - 1];
                    }
                }
                this.screen = new ChoiceScreen(itemId, kind);
                this.layer = 111;
                return;
            }
            // Actions 2, 3 and 4 refuse to target oneself: they show an error box in mode 103 that
            // returns to the mode that was current.
            case 2:
                if (Battlefield.getInstance().getPlayer().getId() != linkId) {
                    InputFormScreen.setPending(linkId, linkName);
                    InputFormScreen.setMode(3);
                    InputFormScreen.setKind((byte) 0);
                    InputFormScreen.getInstance().show();
                    this.screen = InputFormScreen.getInstance();
                    this.returnLayer = layerList;
                    this.layer = 111;
                    return;
                }
                this.returnLayer = this.layer;
                MessageBox.getInstance().showError(UiMessages.cannotChatSelf);
                this.layer = 103;
                return;
            case 3:
                if (Battlefield.getInstance().getPlayer().getId() != linkId) {
                    this.screen = new ItemGridScreen(linkId, (byte) 5);
                    this.returnLayer = layerList;
                    this.layer = 111;
                    return;
                }
                this.returnLayer = this.layer;
                MessageBox.getInstance().showError(UiMessages.cannotCheckSelf);
                this.layer = 103;
                return;
            case 4:
                if (Battlefield.getInstance().getPlayer().getId() != linkId) {
                    this.screen = new TaskDialog((byte) 2, linkId, linkName);
                    this.returnLayer = layerList;
                    this.layer = 111;
                    return;
                }
                this.returnLayer = this.layer;
                MessageBox.getInstance().showError(UiMessages.cannotTeamSelf);
                this.layer = 103;
                return;
            case 5:
                this.screen = new ProgressScreen((byte) 0, linkId, linkName);
                this.returnLayer = layerList;
                this.layer = 111;
                return;
            // Empties the current slot's list and goes back to the strip.
            case 6:
                this.lists[this.currentSlot].clear();
                this.layer = 0;
                return;
            case 7:
                this.screen = new ProgressScreen((byte) 1, linkId, linkName);
                this.returnLayer = layerList;
                this.layer = 111;
                return;
            // Actions 8 and 13 do nothing.
            case 8:
                return;
            case 9:
                push(new TextListScreen());
                return;
            // Requests details for the selected row. It clears hasSender so update reacts only to
            // the coming reply, sends command 22 with a 5-byte body (one kind byte and one int
            // id), then waits in mode 5.
            case 10: {
                MenuItem selectedItem = this.lists[this.currentSlot].getSelected();
                int itemId = selectedItem.getLabel().getSelectedData()[1];
                PacketRouter.getNpcState().hasSender = false;
                Connection2 connState = PacketRouter.getNpcState();
                byte itemKind = selectedItem.getKind();
                Packet packet = new Packet();
                packet.setCommand(22);
                packet.setBody(new byte[5]);
                packet.writeByte(itemKind);
                packet.writeInt(itemId);
                connState.send(packet);
                this.layer = 5;
                return;
            }
            case 11:
                InputFormScreen.setPending(-1, null);
                InputFormScreen.setMode(3);
                InputFormScreen.setKind((byte) 1);
                InputFormScreen.getInstance().show();
                this.screen = InputFormScreen.getInstance();
                this.returnLayer = 0;
                this.layer = 111;
                return;
            // Sets up the input form with kind 2 but does not show it yet: it clears hasFriend,
            // sends command 34 and shows a ClearScreen widget in mode 106; update shows the form
            // once hasFriend is set.
            case 12: {
                InputFormScreen.setPending(linkId, linkName);
                InputFormScreen.setMode(3);
                InputFormScreen.setKind((byte) 2);
                PacketRouter.getNpcState().hasFriend = false;
                Connection2 connState = PacketRouter.getNpcState();
                Packet packet = new Packet();
                packet.setCommand(34);
                connState.send(packet);
                WidgetStack.getInstance().addWidget(new ClearScreen());
                this.layer = 106;
                return;
            }
            case 13:
                return;
            // Opens ExchangeScreen with the labels and position saved when the slot menu opened.
            case 14:
                push(new ExchangeScreen((byte) 1, this.shownLabels, this.menuX, this.menuY));
                return;
            // Removes the top widget before showing the input form of kind 3.
            case 15:
                WidgetStack.getInstance().removeTop();
                InputFormScreen.setPending(linkId, linkName);
                InputFormScreen.setMode(3);
                InputFormScreen.setKind((byte) 3);
                InputFormScreen.getInstance().show();
                this.screen = InputFormScreen.getInstance();
                this.returnLayer = layerList;
                this.layer = 111;
                return;
            case 16:
                push(new ColorEditScreen());
                return;
            case 17:
            // Actions 17 and 26 both open DialogScreen in mode 1.
            case 26:
                push(new DialogScreen(this.currentSlot, (byte) 1));
                return;
            case 18:
                push(new DialogScreen(this.currentSlot, (byte) 2));
                return;
            case 19:
                push(new ReturnMoneyScreen());
                return;
            case 20:
                this.screen = new WaitMessageScreen();
                this.returnLayer = 0;
                this.layer = 111;
                return;
            // Replaces the open menu with a sub-menu of actions 5 and 7, plus 28 for slots 2, 3
            // and 4, placed by the same rule as the row menu. The mode does not change, so the
            // next result indexes this new array.
            case 21: {
                this.menuActions = new byte[2];
                this.menuActions[0] = 5;
                this.menuActions[1] = 7;
                if (this.currentSlot == 3 || this.currentSlot == 2 || this.currentSlot == 4) {
                    this.menuActions = new byte[3];
                    this.menuActions[0] = 5;
                    this.menuActions[1] = 7;
                    this.menuActions[2] = 28;
                }
                int menuLeft = (GameConfig.screenWidth - 5 * Utils.chineseCharWidth) / 2;
                int menuTop = this.lists[this.currentSlot].measureHeight(this.listY, this.rowHeight);
                int menuHeight = this.menuActions.length * this.rowHeight;
                if (menuTop + menuHeight + 10 > this.listHeight) {
                    menuTop = (menuTop - (menuHeight + 10)) + this.rowHeight;
                }
                if (menuTop <= 16) {
                    menuTop = this.listY;
                }
                NumberedMenu.getMainInstance().showItems(buildLabels(), menuLeft, menuTop);
                return;
            }
            // Keeps the form in linkScreen so onKey can treat its result code 0 differently;
            // closing returns to the mode that was current.
            case 22:
                this.linkScreen = null;
                this.linkScreen = new MessageSendForm(linkId, linkName);
                this.screen = this.linkScreen;
                this.returnLayer = this.layer;
                this.layer = 111;
                return;
            case 23:
                this.screen = new ScrollListPanel();
                this.returnLayer = this.layer;
                this.layer = 111;
                return;
            // Opens TaskDialog mode 4 at the slot menu position, computed as when the strip opens
            // the menu.
            case 24: {
                int itemX = 2 * Utils.chineseCharWidth + (Utils.chineseCharWidth / 2) + ((this.currentSlot - 1) * 3 * Utils.chineseCharWidth) + 2;
                int itemY = 3 + this.rowHeight;
                int itemW = 5 * Utils.chineseCharWidth;
                if (itemX + itemW > this.listX + this.listWidth) {
                    itemX = (this.listX + this.listWidth) - itemW;
                }
                this.screen = new TaskDialog((byte) 4, itemX, itemY);
                this.returnLayer = 0;
                this.layer = 111;
                return;
            }
            // Sends the action for the current slot and leaves the mode and menu as they are.
            case 25:
                PacketRouter.getNpcState().sendAction(this.currentSlot, (byte) 1, (byte) -1, (byte) -1, -1);
                break;
            case 27:
                this.screen = new ProgressScreen((byte) 2, linkId, linkName);
                this.returnLayer = layerList;
                this.layer = 111;
                return;
            case 28:
                this.screen = new TaskDialog((byte) 0, linkId, linkName);
                this.returnLayer = layerList;
                this.layer = 111;
                return;
            default:
                break;
        }
   }

   /**
    * Marks the node so the next enter() switches to slot 3 and clears the mark.
    */
   public final void markDirty(boolean flag) {
      this.dirty = true;
   }

   /**
    * Only counts if called after enter(), which resets the value to -1.
    */
   public static void setFocusIndex(int i) {
      focusIndex = i;
   }

   /**
    * Returns the list area width computed in the constructor.
    */
   public final int getWidth() {
      return this.listWidth;
   }

   /**
    * On each call, it finishes a pending friend reply, handles a pending notice, then either
    * updates the sub-screen or checks for a sender reply.
    */
   @Override

   public final void update() {
      // In mode 106, once the connection sets hasFriend, the flag is cleared, the ClearScreen
      // widget is removed and the input form set up by action 12 opens as a sub-screen that
      // returns to the list.
      if (this.layer == 106 && PacketRouter.getNpcState().hasFriend) {
         PacketRouter.getNpcState().hasFriend = false;
         WidgetStack.getInstance().removeTop();
         InputFormScreen.getInstance().show();
         this.screen = InputFormScreen.getInstance();
         this.returnLayer = layerList;
         this.layer = 111;
      }
      // The notice bar is set visible and not pending on every call.
      NoticeBar.getInstance().setHidden(false);
      NoticeBar.getInstance().setPending(false);
        if (pendingNotice >= 0) {
           String noticeText = null;
           // Code 0 is dropped without a box and ends this call early; the other listed codes pick
           // a notice text.
           switch (pendingNotice) {
              case 0:
                 pendingNotice = -1;
                 return;
              case 1:
                 noticeText = UiMessages.noticeCode1;
                 break;
              case 2:
                 noticeText = UiMessages.noticeCode2;
                 break;
              case 4:
                 noticeText = UiMessages.noticeCode4;
                 break;
              case 5:
                 noticeText = UiMessages.noticeCode5;
                 break;
              case 7:
                 noticeText = UiMessages.noticeCode7;
                 break;
              default:
                 break;
           }
            // The error box returns to the mode that was active before it.
            this.returnLayer = this.layer;
           if (pendingNotice != -1) {
              MessageBox.getInstance().showError(noticeText);
              this.layer = 103;
           }
           pendingNotice = -1;
        }

        if (this.layer == 111) {
            this.screen.update();
      } else {
         // Outside mode 111, a set hasSender flag (cleared by action 10 before its request) is
         // handled once: sender mode 0 shows the sender item's display name and drops the item,
         // sender mode 1 shows a fixed notice, and both switch to mode 6.
         ChatPacket connState = PacketRouter.getNpcState();
         if (connState.hasSender) {
            connState.hasSender = false;
            byte kind = connState.senderMode;
            StringBuffer buffer = new StringBuffer();
            if (kind == 0) {
               buffer.append((Object) connState.senderItem.getDisplayName());
               connState.senderItem = null;
               MessageBox.getInstance().showWithMode(buffer.toString(), (byte) 1);
            } else if (kind == 1) {
               buffer.append(UiMessages.senderNotice);
               MessageBox.getInstance().showError(buffer.toString());
            }
            this.layer = 6;
         }
      }
   }
}
