/*
 * Runs a screen in one of two modes, chosen by the priority given to the constructor. Priority 1
 * shows a dialog with two buttons that open ReaderScreen or RechargeScreen. Priority 0 shows a
 * skill tree of two groups on a three-column grid, plus six shortcut slots. In priority 0 mode the
 * layer field is a state machine: 101 for the top strip, 12 for the group tabs, 13 for the grid
 * cursor, 14 for the info box and action menu, 15 for picking a slot, and 3 or 4 while a server
 * reply is pending. onKey moves between these states and sends packets through
 * PacketRouter.getItemState(), update polls that same object for replies, and render reads the
 * same fields, so enter must run before the first render or key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillScreen extends UiNode {
   /**
    * Vertical pitch in pixels between grid rows; an icon's y is 59 + row * slotSize.
    */
   private int slotSize = 24;
   /**
    * Shared skill store that holds the two group rows, the 20-cell grid and the six shortcut slots
    * read throughout the screen.
    */
   private SkillManager skills;
   /**
    * Action menu labels; their order matches the enabled flags built in showMenu and the result
    * values 0 and 1 handled in onKey.
    */
   private static final String[] menuItems;
   /**
    * One coordinate pair per rank; drawSkillGrid indexes the frame arrays built from it with
    * rankId - 1, so rankId must lie in 1..5.
    */
   public static final int[][] iconCoords;
   private NumberedMenu menu;
   /**
    * Tab button frames per rank, built in enter with variant 1 here and variant 0 in normalFrames.
    */
   private SpriteFrame[][] selectedFrames;
   private SpriteFrame[][] normalFrames;
   /**
    * Shown group, 0 or 1; it also selects the 10-image block in skillImages.
    */
   private byte skillGroup;
   private BattleScene2 hero;
   /**
    * Cursor column 0..2, compared against each skill's job field.
    */
   private byte cursorX;
   /**
    * Cursor row, compared against each skill's rarity field.
    */
   private byte cursorY;
   /**
    * Skill that the info box and both packets refer to; it is set to null when backing out of
    * layer 13, and layers 14, 15, 3 and 4 need it set.
    */
   private SkillInfo selectedSkill;
   /**
    * Index of selectedSkill within the current group row, or -1 when a group switch found no skill
    * for the key.
    */
   private byte selectedIndex;
   /**
    * Six "n." prefixes, rebuilt by buildSlotLabels on each enter.
    */
   private StringBuffer[] slotLabels;
   /**
    * Shortcut slot picked in layer 15, 0..5 with wrap-around at both ends; it is sent with command
    * 4 and used again when the reply arrives.
    */
   private byte slotIndex;
   /**
    * Flags set by markLearnable, indexed [group][index].
    */
   private boolean[][] learnable;
   /**
    * Large skill images for both groups at index group * 10 + index, filled lazily and kept across
    * reset.
    */
   private Image[] skillImages;
   /**
    * While true in layers 3 and 4, render adds the header drawn by UiRenderer.drawHeaderLeft.
    */
   private boolean confirming;
   /**
    * Only built and painted in priority 1 mode.
    */
   private DialogFrame dialog;
   /**
    * Highlighted button in priority 1 mode: 0 opens ReaderScreen and 1 opens RechargeScreen.
    */
   private byte menuChoice;

   /**
    * Stores only the mode and the fixed-size arrays; enter does the rest, and reset calls enter
    * again.
    */
   public SkillScreen(byte priority) {
      this.skills = SkillManager.getInstance();
      this.slotLabels = new StringBuffer[6];
      this.learnable = new boolean[2][10];
      this.priority = priority;
   }

   /**
    * Polls for the reply to the packet that is outstanding: layer 3 waits for hasSkillData after
    * command 6, and layer 4 waits for hasLevelInfo after command 4. Each handled reply clears its
    * flag so that it is processed once.
    */
   public final void update() {
      if (this.layer == 3) {
         // Setting confirming on every poll keeps the header shown until a reply moves the layer.
         this.confirming = true;
         if (PacketRouter.getItemState().hasSkillData) {
            if (PacketRouter.getItemState().skillKind == 0) {
               // Returning before the flag is cleared below leaves hasSkillData set, so the same
               // reply is handled on a later update call once the inventory state is loaded.
               if (!PacketRouter.getInventoryState().loaded) {
                  return;
               }

               // Copies the 20 slot values row-major from spellSlots into the grid; for example,
               // entry 13 goes to row 1, column 3.
               SkillInfo[][] grid = SkillManager.getInstance().getGrid();

               for(int row = 0; row < 2; ++row) {
                  for(int col = 0; col < 10; ++col) {
                     grid[row][col].slot = PacketRouter.getItemState().spellSlots[row * 10 + col];
                  }
               }

               // Replaces the selected skill in its group with the skill object from the reply and
               // makes it the selection, so the info box below shows the new values.
               SkillManager.getInstance().setSkill(this.skillGroup, this.selectedIndex, PacketRouter.getItemState().spellRef);
               this.selectedSkill = PacketRouter.getItemState().spellRef;
               // A shortcut slot whose cooldown owner has the selected skill's id is re-pointed at
               // skillRef; the break means only the first match changes.
               if (this.skills.getCount() > 0) {
                  for(int slot = 0; slot < 6; ++slot) {
                     Cooldown cooldown;
                     if ((cooldown = this.skills.getSlot(slot)) != null && cooldown.owner.id == this.selectedSkill.id) {
                        this.skills.setSlotSkill(slot, PacketRouter.getItemState().skillRef);
                        break;
                     }
                  }
               }

               // On this path confirming stays true, unlike kinds 1 to 4.
               this.showSkillInfo();
               this.layer = 14;
               this.showMenu();
            } else if (PacketRouter.getItemState().skillKind == 1) {
               this.confirming = false;
               this.showSkillInfo();
               this.layer = 14;
               this.showMenu();
            } else if (PacketRouter.getItemState().skillKind == 2) {
               this.confirming = false;
               this.showSkillInfo();
               this.layer = 14;
               this.showMenu();
            } else if (PacketRouter.getItemState().skillKind == 3) {
               this.confirming = false;
               this.showSkillInfo();
               this.layer = 14;
               this.showMenu();
            } else if (PacketRouter.getItemState().skillKind == 4) {
               this.confirming = false;
               this.showSkillInfo();
               this.layer = 14;
               this.showMenu();
            }

            // Cleared after every kind, including kinds outside 0..4.
            PacketRouter.getItemState().hasSkillData = false;
         }
      } else if (this.layer == 4) {
         this.confirming = true;
         // There is no early return before this check, so the header stays up until hasLevelInfo
         // arrives.
         if (PacketRouter.getItemState().hasLevelInfo) {
            this.confirming = false;
            if (PacketRouter.getItemState().levelKind == 0) {
               Cooldown cooldown;
               (cooldown = new Cooldown(PacketRouter.getItemState().levelSkill)).kind = this.slotIndex;
               // Stores a new Cooldown in the chosen slot, tagged with the slot index in its kind
               // field, and then passes the level data from the reply to applyMask.
               this.skills.setSlot(this.slotIndex, cooldown);
               this.skills.applyMask(PacketRouter.getItemState().getLevels());
               // Reads the slot back to get the owner whose id picks the small icon through
               // NameTable2.getValueA.
               MonsterInfo2 owner = this.skills.getSlot((int)this.slotIndex).owner;
               Image icon = UiAssets.loadIndexedImage("skill/small", NameTable2.getInstance().getValueA(owner.id));
               SkillManager.getInstance().setIcon(this.slotIndex, icon);
               // A successful assignment returns to grid navigation; showMenu still refreshes the
               // shared menu, which render paints only in layers 14, 15, 3 and 4.
               this.layer = 13;
               this.showMenu();
            } else {
               // Any other levelKind returns to the info box and leaves the slot unchanged.
               this.layer = 14;
               this.showMenu();
            }

            PacketRouter.getItemState().hasLevelInfo = false;
         }
      }

   }

   /**
    * Sets up the screen for the mode chosen in the constructor and, for priority 0 or 1, ends at
    * layer 101. reset calls this again, so every step here must tolerate running more than once.
    */
   public final void enter() {
      if (this.priority == 1) {
         this.dialog = new DialogFrame();
         this.dialog.setContents(new SpriteFrame(UiAssets.getCaption(), 37), null);
         StringBuffer text;
         (text = new StringBuffer()).append(UiMessages.skillPromptStart);
         text.append(UiMessages.skillPromptEnd);
         // Centres the prompt in a box 181 wide at x 32. With fontHeight 12 the top is 79 + 78 =
         // 157 and the height is 282 - (79 + 90) = 113.
         TextBox.getInstance().showCentered(text.toString(), 32, 79 + 13 * Utils.fontHeight / 2, 181, 282 - (79 + 15 * Utils.fontHeight / 2));
         this.layer = 101;
      } else if (this.priority == 0) {
         // Builds one frame set per iconCoords entry, so the rank index used in drawSkillGrid
         // finds both variants.
         this.selectedFrames = new SpriteFrame[iconCoords.length][];
         this.normalFrames = new SpriteFrame[iconCoords.length][];

         for(int index = 0; index < iconCoords.length; ++index) {
            this.selectedFrames[index] = UiAssets.makeButtons(iconCoords[index], 1);
            this.normalFrames[index] = UiAssets.makeButtons(iconCoords[index], 0);
         }

         this.hero = Battlefield.getInstance().getPlayer();
         // Configures the shared tab strip with CharacterScreen's slot codes, page 3 and two
         // entries; UiRenderer.getSelectedIndex later becomes skillGroup.
         UiRenderer.setItems(CharacterScreen.slotCodes);
         UiRenderer.setPage(3);
         UiRenderer.setCount(2);
         UiAssets.loadSkillIconB();
         // Both helpers read the skill store, so they reflect its state at the time of entry.
         this.buildSlotLabels();
         this.markLearnable();
         // The slot picker starts at slot 0 on every entry.
         this.slotIndex = 0;
         // Allocated once; the null checks below skip images already loaded by an earlier enter.
         if (this.skillImages == null) {
            this.skillImages = new Image[20];
         }

         for(int row = 0; row < 2; ++row) {
            for(int col = 0; col < 10; ++col) {
               int imageIndex = row * 10 + col;
               if (this.skillImages[imageIndex] == null) {
                  // Keyed by the grid cell's getResultId; a null image stays null, and
                  // drawSkillGrid then draws only the frame for that cell.
                  this.skillImages[imageIndex] = UiAssets.loadIndexedImage("skill/large", SkillManager.getInstance().getGrid()[row][col].getResultId());
               }
            }
         }

         this.layer = 101;
      }

   }

   /**
    * Starts each of the six labels from a fresh StringBuffer as "1." through "6.". For a filled
    * slot both group rows are scanned for the owner's id, and the break ends only the scan of the
    * current group.
    */
   private void buildSlotLabels() {
      for(int slot = 0; slot < 6; ++slot) {
         this.slotLabels[slot] = new StringBuffer();
         this.slotLabels[slot].append(slot + 1);
         this.slotLabels[slot].append('.');
         Cooldown cooldown;
         if ((cooldown = this.skills.getSlot(slot)) != null) {
            short skillId = cooldown.owner.id;

            for(int group = 0; group < 2; ++group) {
               SkillInfo[] groupSkills = this.skills.getRow(group);

               for(int index = 0; index < groupSkills.length; ++index) {
                  if (groupSkills[index].id == skillId) {
                     this.slotLabels[slot].append((String)null);
                     break;
                  }
               }
            }
         }
      }

   }

   /**
    * Sets flags only while the player's t value is positive and never clears them, so a flag set
    * on an earlier entry stays set. A skill with sex 0 is marked only when its slot is 1; any
    * other skill is marked when sex + 1 <= price, for example sex 2 with price 3.
    */
   private void markLearnable() {
      if (this.hero.createInfo().t > 0) {
         for(int group = 0; group < 2; ++group) {
            SkillInfo[] groupSkills = this.skills.getRow(group);

            for(int index = 0; index < groupSkills.length; ++index) {
               SkillInfo skill;
               if ((skill = groupSkills[index]).sex == 0) {
                  if (skill.slot == 1) {
                     this.learnable[group][index] = true;
                  }
               } else if (skill.sex + 1 <= skill.price) {
                  this.learnable[group][index] = true;
               }
            }
         }

      }
   }

   /**
    * Dispatches a key first by mode and then, in priority 0 mode, by layer. Each case moves the
    * layer, moves the cursor or sends a packet. Keys 0 and 2 step the column and keys 3 and 1
    * search up and down.
    */
   public final void onKey(int key) {
      Result result;
      if (this.priority == 1) {
         // Back clears the widget stack before popping this screen.
         if (key == 22) {
            WidgetStack.getInstance().clear();
            this.pop();
            return;
         }

         // Confirm opens the screen for the highlighted button.
         if (key == 21 || key == 5) {
            if (this.menuChoice == 0) {
               this.push(new ReaderScreen());
               return;
            }

            if (this.menuChoice == 1) {
               this.push(new RechargeScreen());
               return;
            }
         } else {
            // Key 1 moves the highlight to the second button and key 3 to the first, with no wrap.
            if (key == 1) {
               this.menuChoice = 1;
               return;
            }

            if (key == 3) {
               this.menuChoice = 0;
               return;
            }
         }
      } else {
         int found;
         SkillInfo[] groupSkills;
         l1:
         switch(this.layer) {
         // Layer 7 ignores all keys.
         case 7:
            return;
         case 12:
            // In the tab row, keys 1, 5 and 21 enter the grid, keys 22 and 3 go back up to the
            // strip, and any other key goes to the tab strip.
            if (key != 1 && key != 5 && key != 21) {
               if (key == 22 || key == 3) {
                  this.layer = 101;
                  return;
               }

               // A result of 99 switches only from group 0 and a result of 98 only from group 1,
               // so each result acts in just one of the two groups.
               if ((result = UiRenderer.scrollAction(key)).value == 99) {
                  if (this.skillGroup == 0) {
                     this.skillGroup = UiRenderer.getSelectedIndex();
                     // Resets to the first skill of the new group with the cursor at column 0, row
                     // 0. findNearestSkill then picks the closest skill in column 0 for keys 0 and
                     // 2, and returns -1 for any other key.
                     this.selectedSkill = this.skills.getRow((int)this.skillGroup)[0];
                     this.cursorX = 0;
                     this.cursorY = 0;
                     this.selectedIndex = (byte)this.findNearestSkill(this.cursorY, key);
                  }
               } else if (result.value == 98 && this.skillGroup == 1) {
                  this.skillGroup = UiRenderer.getSelectedIndex();
                  this.selectedSkill = this.skills.getRow((int)this.skillGroup)[0];
                  this.cursorX = 0;
                  this.cursorY = 0;
                  this.selectedIndex = (byte)this.findNearestSkill(this.cursorY, key);
               }
            } else {
               // Enters the grid at column 0, row 0; if no skill sits there, selectedSkill and
               // selectedIndex keep their previous values.
               this.layer = 13;
               groupSkills = this.skills.getRow((int)this.skillGroup);
               this.cursorX = 0;
               this.cursorY = 0;

               for(found = 0; found < groupSkills.length; ++found) {
                  if (groupSkills[found].job == this.cursorX && groupSkills[found].rarity == this.cursorY) {
                     this.selectedSkill = groupSkills[found];
                     this.selectedIndex = (byte)found;
                     break;
                  }
               }
            }
            break;
         case 13:
            if (key != 5 && key != 21) {
               // Backing out clears the selection, so the info and packet paths need a new pick
               // first.
               if (key == 22) {
                  this.layer = 12;
                  this.selectedSkill = null;
                  return;
               }

               if (key == 0) {
                  // The column moves first. If the new column has no skill, the cursor stays on it
                  // with the old selection; otherwise it snaps to the skill nearest cursorY. For
                  // example, skills at rows 0 and 3 with cursorY 2 give distances 2 and 1, so the
                  // row 3 skill wins.
                  if (this.cursorX > 0) {
                     --this.cursorX;
                     if ((found = this.findNearestSkill(this.cursorY, key)) >= 0) {
                        this.selectedIndex = (byte)found;
                        groupSkills = this.skills.getRow((int)this.skillGroup);
                        this.cursorX = groupSkills[found].job;
                        this.cursorY = groupSkills[found].rarity;
                        this.selectedSkill = groupSkills[found];
                     }
                  }
               } else if (key == 2) {
                  // Same as the left move, bounded at column 2.
                  if (this.cursorX < 2) {
                     ++this.cursorX;
                     if ((found = this.findNearestSkill(this.cursorY, key)) >= 0) {
                        this.selectedIndex = (byte)found;
                        groupSkills = this.skills.getRow((int)this.skillGroup);
                        this.cursorX = groupSkills[found].job;
                        this.cursorY = groupSkills[found].rarity;
                        this.selectedSkill = groupSkills[found];
                     }
                  }
               } else if (key == 3) {
                  // Remembers the cursor so the check below can tell whether the upward search
                  // found anything.
                  byte previousX = this.cursorX;
                  byte previousY = this.cursorY;
                  if ((found = this.findNearestSkill(this.cursorY, key)) >= 0) {
                     this.selectedIndex = (byte)found;
                     groupSkills = this.skills.getRow((int)this.skillGroup);
                     this.cursorX = groupSkills[found].job;
                     this.cursorY = groupSkills[found].rarity;
                     this.selectedSkill = groupSkills[found];
                  }

                  // nothing further up: go back to the group tabs
                  if (previousX == this.cursorX && previousY == this.cursorY) {
                     this.layer = 12;
                     return;
                  }
               } else if (key == 1 && (found = this.findNearestSkill(this.cursorY, key)) >= 0) {
                  this.selectedIndex = (byte)found;
                  groupSkills = this.skills.getRow((int)this.skillGroup);
                  this.cursorX = groupSkills[found].job;
                  this.cursorY = groupSkills[found].rarity;
                  this.selectedSkill = groupSkills[found];
               }
            } else {
               // Confirm opens the action menu and the info box for the current selection.
               this.showMenu();
               this.showSkillInfo();
               this.layer = 14;
            }
            break;
         case 14:
            // Menu keys are handled only while NodeQueue's head value lies in 48..57. Otherwise
            // keys 3 and 1 scroll the info box, and keys 21, 5 and 22 close it back to layer 13.
            if ((found = NodeQueue.getHeadPosY()) >= 48 && found <= 57) {
               if ((result = this.menu.handleKey(key)).code == 0) {
                  switch(result.value) {
                  case 0:
                     // Always true inside this case. The first menu entry moves to layer 3 and
                     // sends command 6, whose 2-byte body is the selected skill id.
                     if (this.layer == 14) {
                        this.layer = 3;
                        // Both flags are cleared before sending, so update reacts only to a reply
                        // that arrives after this request.
                        PacketRouter.getInventoryState().loaded = false;
                        PacketRouter.getItemState().hasSkillData = false;
                        Connection2 connection = PacketRouter.getItemState();
                        short skillId = this.selectedSkill.id;
                        Packet packet;
                        (packet = new Packet()).setCommand(6);
                        packet.setBody(new byte[2]);
                        packet.writeShort(skillId);
                        connection.send(packet);
                        return;
                     }
                     break l1;
                  // The second entry opens the slot picker and falls through to the return.
                  case 1:
                     this.layer = 15;
                  default:
                     return;
                  }
               }
            } else if (key != 21 && key != 5 && key != 22) {
               if (key == 3 || key == 1) {
                  MessageBox.getInstance().handleKey(key);
               }
            } else {
               this.layer = 13;
            }
            break;
         case 15:
            // Here the head value, not the key, steps the slot: 1 goes back and 6 goes forward,
            // wrapping from 0 to 5 and from 5 to 0.
            found = NodeQueue.getHeadPosY();
            if (key == 22) {
               this.layer = 14;
            } else if (found == 1) {
               if (this.slotIndex > 0) {
                  --this.slotIndex;
               } else {
                  this.slotIndex = 5;
               }
            } else if (found == 6) {
               if (this.slotIndex < 5) {
                  ++this.slotIndex;
               } else {
                  this.slotIndex = 0;
               }
            }

            // Head values 49..54 pick slots 0..5 directly and 55..57 keep the current slot; the
            // request is sent either way. For example, 51 selects slot 2.
            if (found >= 49 & found <= 57) {
               int digitSlot;
               if ((digitSlot = found - 49) < 6) {
                  this.slotIndex = (byte)digitSlot;
               }

               // sendSkillPacket acts only in layer 15, so after key 22 has set layer 14 above, no
               // packet goes out.
               this.sendSkillPacket();
            } else if (key == 5 || key == 21) {
               this.sendSkillPacket();
            }
            break;
         case 101:
            // On the top strip, keys 1, 5 and 21 drop into the tab row and key 22 leaves the
            // screen. Navigation results 101 and 97 also enter the tab row, while 98 replaces this
            // screen with DeckEditScreen.
            if (key != 1 && key != 5 && key != 21) {
               if (key == 22) {
                  WidgetStack.getInstance().clear();
                  this.pop();
               } else if ((result = UiRenderer.navigationAction(key)).value == 101 || result.value == 97) {
                  this.layer = 12;
               } else if (result.value == 98) {
                  WidgetStack.getInstance().clear();
                  this.forward(new DeckEditScreen());
               }
            } else {
               this.layer = 12;
            }
            break;
         // Layer 103, like any layer not listed, ignores keys.
         case 103:
         }
      }

   }

   /**
    * Builds the info text for selectedSkill, which must not be null: the coloured NameTable2 name
    * and text, level data when quality is above 0, the description, and a required-level line. The
    * segments are joined with "/m" and shown in the shared MessageBox.
    */
   private void showSkillInfo() {
      StringBuffer text = new StringBuffer();
      int nameIndex = NameTable2.getInstance().indexOf(this.selectedSkill.id);
      text.append(RichText.colorTag(1622538, NameTable2.getInstance().names[nameIndex]));
      text.append("/m");
      text.append(NameTable2.getInstance().texts[nameIndex]);
      text.append("/m");
      if (this.selectedSkill.quality > 0) {
         int value;
         // maxValue is shown in thousandths, with one decimal only when the tenths digit is
         // non-zero: 2500 gives 2.5, 1000 gives 1 and 150 gives 0.1. Values under 100 skip the
         // line.
         if ((value = this.selectedSkill.maxValue) >= 100) {
            text.append(UiMessages.durationLabel).append(value / 1000);
            int tenths;
            if ((tenths = value % 1000 / 100) > 0) {
               text.append(".").append(tenths);
            }

            text.append("/m");
         }

         text.append(UiMessages.levelPrefix);
         text.append(this.selectedSkill.quality);
         text.append(UiMessages.levelSuffix2);
         text.append("/m");
         text.append(this.selectedSkill.name);
         text.append("/m");
      }

      text.append(UiMessages.descriptionLabel);
      text.append("/m");
      text.append(this.selectedSkill.description);
      // The required level is quality plus needLevel; for example, quality 2 and needLevel 10 give
      // 12, which is compared with the player's level.
      int requiredLevel = this.selectedSkill.quality + this.selectedSkill.needLevel;
      int playerLevel = Battlefield.getInstance().getPlayer().createInfo().level;
      String requirement = new StringBuffer(String.valueOf(UiMessages.RequiredLevel)).append(requiredLevel).toString();
      // red when the player's level is too low
      if (playerLevel < requiredLevel) {
         text.append(RichText.colorTag(16711680, requirement));
      } else {
         text.append(RichText.colorTag(14540253, requirement));
      }

      MessageBox messageBox;
      (messageBox = MessageBox.getInstance()).show(text.toString(), (byte)0, 16777215, (byte)1);
   }

   /**
    * Enables the first entry only when the skill's slot is 1 and the player's t value is positive,
    * and the second only when quality and iconType are both non-zero. The menu sits at x 218 plus
    * three character widths and rises by 10 plus one font height per entry; with fontHeight 12, y
    * = 280 - 44 = 236.
    */
   private void showMenu() {
      boolean hasPoints = Battlefield.getInstance().getPlayer().createInfo().t > 0;
      boolean canLearn = this.selectedSkill.slot == 1 && hasPoints;
      boolean canAssign = true;
      if (this.selectedSkill.quality == 0) {
         canAssign = false;
      } else if (this.selectedSkill.iconType == 0) {
         canAssign = false;
      }

      if (this.menu == null) {
         this.menu = NumberedMenu.getMainInstance();
      }

      int menuX = 218 + 3 * Utils.chineseCharWidth;
      int menuY = 280 - menuItems.length * (10 + Utils.fontHeight);
      boolean[] enabled = new boolean[]{canLearn, canAssign};
      this.menu.showItemsEnabled(menuItems, enabled, menuX, menuY, false);
   }

   /**
    * Returns the index, in the current group, of the skill in column cursorX nearest to row, or -1
    * if there is none. Keys 0 and 2 consider any row, key 3 only rows above and key 1 only rows
    * below; other keys return -1. The best distance starts at 9, so a skill 9 or more rows away is
    * never picked. Only a strictly smaller distance replaces the best, so a tie keeps the lower
    * index.
    */
   private int findNearestSkill(int row, int key) {
      if (key != 0 && key != 2) {
         if (key == 3 || key == 1) {
            SkillInfo[] groupSkills = this.skills.getRow((int)this.skillGroup);
            int best = -1;
            int bestDistance = 9;

            // key 3 searches above the current row, key 1 below it
            for(int index = 0; index < groupSkills.length; ++index) {
               if (groupSkills[index].job == this.cursorX) {
                  int distance;
                  if (key == 3) {
                     if (groupSkills[index].rarity < row && (distance = Math.abs(groupSkills[index].rarity - row)) < bestDistance) {
                        best = index;
                        bestDistance = distance;
                     }
                  } else if (groupSkills[index].rarity > row && (distance = Math.abs(groupSkills[index].rarity - row)) < bestDistance) {
                     best = index;
                     bestDistance = distance;
                  }
               }
            }

            return best;
         } else {
            return -1;
         }
      } else {
         SkillInfo[] groupSkills = this.skills.getRow((int)this.skillGroup);
         int best = -1;
         int bestDistance = 9;

         for(int index = 0; index < groupSkills.length; ++index) {
            int distance;
            if (groupSkills[index].job == this.cursorX && (distance = Math.abs(groupSkills[index].rarity - row)) < bestDistance) {
               best = index;
               bestDistance = distance;
            }
         }

         return best;
      }
   }

   /**
    * Sends command 4 with a 3-byte body, the slot byte followed by the skill id, and only from
    * layer 15. Switching to layer 4 first means a second confirm cannot send again before update
    * handles the reply.
    */
   private void sendSkillPacket() {
      if (this.layer == 15) {
         this.layer = 4;
         Connection2 connection = PacketRouter.getItemState();
         byte slot = this.slotIndex;
         short skillId = this.selectedSkill.id;
         Packet packet;
         (packet = new Packet()).setCommand(4);
         packet.setBody(new byte[3]);
         packet.writeByte(slot);
         packet.writeShort(skillId);
         connection.send(packet);
      }

   }

   /**
    * Draws the slot picker over a dimmed screen: a centred panel 160 pixels wide with six rows of
    * one font height, a title line above, and a filled highlight behind slotIndex. Empty slots
    * show the number with emptySlotLabel, and filled ones the number, separator and owner name. On
    * a 240-pixel-wide screen the panel starts at x 40.
    */
   private void drawSlotLabels(Graphics graphics) {
      int panelHeight = 6 * Utils.fontHeight + 20;
      int panelX = (GameConfig.screenWidth - 160) / 2;
      int panelY = (GameConfig.screenHeight - panelHeight) / 2;
      UiRenderer.fillTranslucentRect(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0, 191);
      UiRenderer.drawPanelFrame(graphics, panelX, panelY - Utils.fontHeight - 7, 160, panelHeight + Utils.fontHeight + 7, 0, 204);
      int titleY = panelY - (Utils.fontHeight + 7);
      UiRenderer.drawOutlinedText(graphics, UiMessages.slotPickerTitle, 0, GameConfig.screenWidth / 2, titleY + 5, 16776960, 0, 17);
      int lineY = titleY + (Utils.fontHeight + 7);

      for(int slot = 0; slot < 6; ++slot) {
         if (slot == this.slotIndex) {
            graphics.setColor(5323308);
            graphics.fillRect(panelX + 5, lineY + 5, 150, Utils.fontHeight);
            graphics.setColor(16630627);
         } else {
            graphics.setColor(16777215);
         }

         Cooldown cooldown;
         if ((cooldown = this.skills.getSlot(slot)) == null) {
            graphics.drawString(new StringBuffer(String.valueOf(slot + 1)).append(UiMessages.emptySlotLabel).toString(), panelX + 5, lineY + 5, 20);
         } else {
            NameTable2 nameTable;
            int nameIndex = (nameTable = NameTable2.getInstance()).indexOf(cooldown.owner.id);
            graphics.drawString(new StringBuffer(String.valueOf(slot + 1)).append(UiMessages.slotNameSeparator).append(nameTable.names[nameIndex]).toString(), panelX + 5, lineY + 5, 20);
         }

         lineY += Utils.fontHeight;
      }

   }

   /**
    * In priority 1 mode, paints the dialog, three player values with coin icons, two buttons and
    * the notice. Otherwise paints the skill grid, a name tooltip in layer 13, and the info box,
    * menu and slot picker overlays for the later layers.
    */
   public final void render(Graphics graphics) {
      if (this.priority == 1) {
         this.dialog.paint(graphics);
         UiRenderer.drawPanelFrame(graphics, 13, 42, 214, 240, 2305320, 255);
         GraphicsUtil.drawString(graphics, UiMessages.panelTitle, 33, 55, 16777215);
         int rowGap = Utils.fontHeight / 2 + 4;
         // Each drawNumber call returns an end x that places the coin icon just after the number.
         int extraEnd = UiRenderer.drawNumber(graphics, 0, Battlefield.getInstance().getPlayer().getExtraValue(), 33, 50 + Utils.fontHeight * 3 / 2 + 1) - 6;
         UiAssets.getCoinSprite().drawRegion(graphics, extraEnd + 9, 50 + Utils.fontHeight * 3 / 2 + 1 - 1, 4);
         int turnEnd = UiRenderer.drawNumber(graphics, 0, Battlefield.getInstance().getPlayer().getTurnCount(), 33, 50 + (Utils.fontHeight << 2) / 2 - 6 + rowGap) - 6;
         UiAssets.getCoinSprite().drawRegion(graphics, turnEnd + 9, 50 + (Utils.fontHeight << 2) / 2 + 1 + rowGap - 8, 3);
         // the value is split into three two-digit parts, each followed by its own icon
         int packed;
         // For example, 123456 splits into 56, then 1234, which leaves 34 and then 12; the parts
         // are drawn high, middle, low with coin frames 0, 1 and 2.
         int lowDigits = (packed = Battlefield.getInstance().getPlayer().getTargetIndex()) % 100;
         int rest;
         int middleDigits = (rest = (packed - lowDigits) / 100) % 100;
         int highEnd = UiRenderer.drawNumber(graphics, 0, (rest - middleDigits) / 100, 33, 35 + Utils.fontHeight * 5 / 2 + 1 + (rowGap << 1)) + 2;
         UiAssets.getCoinSprite().drawRegion(graphics, highEnd, 35 + Utils.fontHeight * 5 / 2 + 1 + (rowGap << 1), 0);
         highEnd += 12;
         int middleEnd = UiRenderer.drawNumber(graphics, 0, middleDigits, highEnd, 35 + Utils.fontHeight * 5 / 2 + 1 + (rowGap << 1)) + 2;
         UiAssets.getCoinSprite().drawRegion(graphics, middleEnd, 35 + Utils.fontHeight * 5 / 2 + 1 + (rowGap << 1) - 1, 1);
         middleEnd += 12;
         int lowEnd = UiRenderer.drawNumber(graphics, 0, lowDigits, middleEnd, 35 + Utils.fontHeight * 5 / 2 + 1 + (rowGap << 1)) + 2;
         UiAssets.getCoinSprite().drawRegion(graphics, lowEnd, 35 + Utils.fontHeight * 5 / 2 + 1 + (rowGap << 1) - 1, 2);
         int buttonHeight = Utils.fontHeight + 4;
         int labelWidth = Utils.textWidth(UiMessages.readerOption, Utils.font);
         int halfLine = Utils.fontHeight / 2;
         // The highlighted button gets the fill chosen by menuChoice.
         UiAssets.drawPanel(graphics, 30, 50 + Utils.fontHeight * 6 / 2 + 1 + rowGap * 3 - 20, labelWidth + 10, buttonHeight, this.menuChoice == 0 ? 7232632 : 3219516);
         GraphicsUtil.drawStringClipped(graphics, UiMessages.readerOption, 30 + Utils.chineseCharWidth / 3, 50 + Utils.fontHeight * 6 / 2 + rowGap * 3 + 3 - 20, 20, 16777215);
         UiAssets.drawPanel(graphics, 30, 50 + Utils.fontHeight * 6 / 2 + 1 + rowGap * 3 + halfLine, labelWidth + 10, buttonHeight, this.menuChoice == 1 ? 7232632 : 3219516);
         GraphicsUtil.drawStringClipped(graphics, UiMessages.rechargeOption, labelWidth / 2, 50 + Utils.fontHeight * 6 / 2 + rowGap * 3 + 3 + halfLine, 20, 16777215);
         graphics.setColor(10066329);
         graphics.fillRect(31, 50 + Utils.fontHeight * 6 / 2 + 1 + (rowGap << 2) + buttonHeight, 178, 1);
         TextBox.getInstance().paint(graphics);
         StringBuffer notice;
         (notice = new StringBuffer()).append(new StringBuffer(String.valueOf(GameConfig.titleLabel)).append(UiMessages.OrSeparator).toString()).append(new StringBuffer(String.valueOf(GameConfig.optionsLabel)).append(UiMessages.optionsSuffix).toString());
         notice.append(new StringBuffer(String.valueOf(GameConfig.startLabel)).append(UiMessages.startSuffix).toString());
         UiRenderer.showNotice(notice.toString());
         UiRenderer.drawNotice(graphics);
      } else {
         this.drawSkillGrid(graphics);
         if (this.layer == 13) {
            SkillInfo[] groupSkills = this.skills.getRow((int)this.skillGroup);

            for(int index = 0; index < groupSkills.length; ++index) {
               if (index == this.selectedIndex) {
                  int iconX = 36;
                  SkillInfo skill;
                  if ((skill = groupSkills[index]).job == 0) {
                     iconX += 5;
                  } else if (skill.job == 1) {
                     iconX += 69;
                  } else if (skill.job == 2) {
                     iconX += 33;
                  }

                  int iconY = 59 + skill.rarity * this.slotSize;
                  int boxX = iconX + 44;
                  int boxY = iconY + 22;
                  int nameIndex = NameTable2.getInstance().indexOf(groupSkills[index].id);
                  String name;
                  int boxWidth = Utils.textWidth(name = NameTable2.getInstance().names[nameIndex], Utils.font) + 10;
                  int boxHeight = Utils.fontHeight + 8;
                  // A box whose right edge would reach x 220 moves so that it ends 100 pixels
                  // right of the icon, and is then clamped at 0. With iconX 41 and width 140, 85 +
                  // 140 = 225, so boxX becomes 1.
                  if (boxX + boxWidth >= 220) {
                     boxX = iconX + 100 - boxWidth;
                  }

                  if (boxX < 0) {
                     boxX = 0;
                  }

                  UiAssets.drawFilledPanel(graphics, boxX, boxY, boxWidth, boxHeight, 2305320, 204);
                  // The clip is left set to the box after drawing.
                  graphics.setClip(boxX, boxY, boxWidth, boxHeight);
                  graphics.setColor(16777215);
                  graphics.drawString(name, boxX + 5, boxY + 4, 20);
               }
            }
         }

         // Every path into these layers passes through showMenu, which creates menu before it is
         // painted here.
         if (this.layer == 14 || this.layer == 15 || this.layer == 3 || this.layer == 4) {
            MessageBox.getInstance().paint(graphics);
            this.menu.paint(graphics);
            // Layer 4 keeps the slot picker visible while the assignment request is pending.
            if (this.layer == 15) {
               this.drawSlotLabels(graphics);
            } else if (this.layer == 3) {
               if (this.confirming) {
                  UiRenderer.drawHeaderLeft(graphics);
               }
            } else if (this.layer == 4) {
               this.drawSlotLabels(graphics);
               if (this.confirming) {
                  UiRenderer.drawHeaderLeft(graphics);
               }
            }
         }
      }

   }

   /**
    * Paints, in order, the tab strip, the tab frames for the hero's rank, the panel, the
    * prerequisite connectors, and the 32-pixel icons at y 59 + row * slotSize. It then adds the t
    * counter and the six shortcut slots.
    */
   private void drawSkillGrid(Graphics graphics) {
      UiRenderer.drawItemStrip(graphics, this.layer == 101);
      UiRenderer.drawItems(graphics, this.selectedFrames[this.hero.createInfo().rankId - 1], this.normalFrames[this.hero.createInfo().rankId - 1], false, this.layer == 12);
      UiRenderer.drawPanel(graphics, 9, 44, 224, 235, 6311019);
      byte group = this.skillGroup;
      graphics.setColor(61695);
      SkillInfo[] groupSkills = this.skills.getRow((int)group);

      // connectors from each skill to its prerequisites
      for(int index = 0; index < groupSkills.length; ++index) {
         SkillInfo skill;
         if ((skill = groupSkills[index]).attrIds.length > 0) {
            for(int link = 0; link < skill.attrIds.length; ++link) {
               SkillInfo required;
               // Each prerequisite id is looked up in the same group; style 0 is used when the
               // prerequisite's quality is above 0, and style 1 otherwise.
               byte requiredCol = (required = SkillManager.getInstance().getSkill(group, skill.attrIds[link])).job;
               byte requiredRow = required.rarity;
               byte col = skill.job;
               byte row = skill.rarity;
               int colDistance = Math.abs(requiredCol - col);
               int rowDistance = Math.abs(requiredRow - row);
               // In the same column, a vertical bar runs from the bottom of the prerequisite icon
               // to the top of this one. For column 1, rows 0 to 2, that is x 36 + 64 + 21 = 121,
               // from y 91 to 107, length 16.
               if (colDistance == 0) {
                  int lineX = 36 + (requiredCol << 6) + 16 + 5;
                  int lineY = 59 + requiredRow * 24 + 32;
                  int targetY;
                  int length = (targetY = 59 + row * 24) - lineY;
                  if (required.quality > 0) {
                     UiAssets.drawVerticalBar(graphics, 0, lineX, lineY, length);
                  } else {
                     UiAssets.drawVerticalBar(graphics, 1, lineX, lineY, length);
                  }
               } else if (colDistance == 1) {
                  if (rowDistance == 1) {
                     if (requiredCol > col) {
                        int lineX = 36 + (requiredCol << 6);
                        int lineY = 59 + requiredRow * 24 + 16;
                        if (required.quality > 0) {
                           UiAssets.drawRoundBox(graphics, 0, lineX, lineY, 27);
                        } else {
                           UiAssets.drawRoundBox(graphics, 1, lineX, lineY, 27);
                        }
                     } else {
                        int lineX = 36 + (requiredCol << 6) + 32 + 5;
                        int lineY = 59 + requiredRow * 24 + 16;
                        if (required.quality > 0) {
                           UiAssets.drawRoundBoxRight(graphics, 0, lineX, lineY, 27);
                        } else {
                           UiAssets.drawRoundBoxRight(graphics, 1, lineX, lineY, 27);
                        }
                     }
                  } else if (rowDistance == 2) {
                     if (requiredCol > col) {
                        int lineX = 36 + (requiredCol << 6);
                        int lineY = 59 + requiredRow * 24 + 16;
                        if (required.quality > 0) {
                           UiAssets.drawRoundBox(graphics, 0, lineX, lineY, 27);
                        } else {
                           UiAssets.drawRoundBox(graphics, 1, lineX, lineY, 27);
                        }
                     } else {
                        int lineX = 36 + (requiredCol << 6) + 32 + 5;
                        // For a gap of 2 with the prerequisite on the left, the connector starts
                        // at the icon's bottom (+32) instead of +16.
                        int lineY = 59 + requiredRow * 24 + 32;
                        if (required.quality > 0) {
                           UiAssets.drawRoundBoxRight(graphics, 0, lineX, lineY, 27);
                        } else {
                           UiAssets.drawRoundBoxRight(graphics, 1, lineX, lineY, 27);
                        }
                     }
                  }
               }
            }
         }
      }

      for(int index = 0; index < groupSkills.length; ++index) {
         int iconX = 36;
         SkillInfo skill;
         // Column offsets 5, 69 and 133 put icons at x 41, 105 and 169.
         if ((skill = groupSkills[index]).job == 0) {
            iconX += 5;
         } else if (skill.job == 1) {
            iconX += 69;
         } else if (skill.job == 2) {
            iconX += 133;
         }

         int iconY = 59 + skill.rarity * this.slotSize;
         graphics.setClip(iconX, iconY, 32, 32);
         graphics.setColor(11378054);
         graphics.fillRect(iconX + 1, iconY + 1, 30, 30);
         UiAssets.drawBox(graphics, iconX, iconY, 32, 32);
         // The selected icon in layer 13 gets a three-colour inset border inside its 32-pixel
         // frame.
         if (this.layer == 13 && index == this.selectedIndex) {
            graphics.setClip(iconX, iconY, 32, 32);
            graphics.setColor(65280);
            graphics.drawLine(iconX + 2, iconY + 1, iconX + 32 - 3, iconY + 1);
            graphics.drawLine(iconX + 2, iconY + 32 - 2, iconX + 32 - 3, iconY + 32 - 2);
            graphics.drawLine(iconX + 1, iconY + 2, iconX + 1, iconY + 32 - 3);
            graphics.drawLine(iconX + 32 - 2, iconY + 2, iconX + 32 - 2, iconY + 32 - 3);
            graphics.setColor(1409767);
            graphics.drawLine(iconX + 3, iconY + 2, iconX + 32 - 4, iconY + 2);
            graphics.drawLine(iconX + 3, iconY + 32 - 3, iconX + 32 - 4, iconY + 32 - 3);
            graphics.drawLine(iconX + 2, iconY + 3, iconX + 2, iconY + 32 - 3);
            graphics.drawLine(iconX + 32 - 3, iconY + 3, iconX + 32 - 3, iconY + 32 - 4);
            graphics.setColor(7916281);
            graphics.drawLine(iconX + 4, iconY + 3, iconX + 32 - 4, iconY + 3);
            graphics.drawLine(iconX + 4, iconY + 32 - 4, iconX + 32 - 4, iconY + 32 - 4);
            graphics.drawLine(iconX + 3, iconY + 3, iconX + 3, iconY + 32 - 4);
            graphics.drawLine(iconX + 32 - 4, iconY + 4, iconX + 32 - 4, iconY + 32 - 4);
         }

         // level badge in the lower right corner of the icon
         if (skill.quality > 0) {
            int badgeX = iconX + 24;
            int badgeY = iconY + 22;
            graphics.setClip(badgeX, badgeY, 20, 20);
            graphics.setColor(0);
            graphics.fillRect(badgeX + 3, badgeY + 3, 15, 13);
            graphics.setColor(1580056);
            graphics.drawLine(badgeX + 7, badgeY, badgeX + 16, badgeY);
            graphics.drawLine(badgeX + 17, badgeY + 1, badgeX + 17, badgeY + 1);
            graphics.drawLine(badgeX + 18, badgeY + 2, badgeX + 18, badgeY + 15);
            graphics.drawLine(badgeX + 17, badgeY + 16, badgeX + 17, badgeY + 16);
            graphics.drawLine(badgeX + 2, badgeY + 17, badgeX + 16, badgeY + 17);
            graphics.drawLine(badgeX + 1, badgeY + 16, badgeX + 1, badgeY + 16);
            graphics.drawLine(badgeX, badgeY + 10, badgeX, badgeY + 15);
            graphics.setColor(12432004);
            // The badge outline uses the selection colour for the selected skill in layer 13.
            if (this.layer == 13 && index == this.selectedIndex) {
               graphics.setColor(65280);
            }

            graphics.drawLine(badgeX + 6, badgeY + 1, badgeX + 16, badgeY + 1);
            graphics.drawLine(badgeX + 17, badgeY + 2, badgeX + 17, badgeY + 15);
            graphics.drawLine(badgeX + 2, badgeY + 16, badgeX + 16, badgeY + 16);
            graphics.drawLine(badgeX + 1, badgeY + 8, badgeX + 1, badgeY + 15);
            if (this.layer == 13 && index == this.selectedIndex) {
               graphics.setColor(1409767);
               graphics.drawLine(badgeX + 5, badgeY + 2, badgeX + 16, badgeY + 2);
               graphics.drawLine(badgeX + 16, badgeY + 3, badgeX + 16, badgeY + 14);
               graphics.drawLine(badgeX + 2, badgeY + 15, badgeX + 16, badgeY + 15);
               graphics.drawLine(badgeX + 2, badgeY + 7, badgeX + 2, badgeY + 14);
               graphics.setColor(7916281);
               graphics.drawLine(badgeX + 4, badgeY + 3, badgeX + 15, badgeY + 3);
               graphics.drawLine(badgeX + 15, badgeY + 4, badgeX + 15, badgeY + 13);
               graphics.drawLine(badgeX + 3, badgeY + 14, badgeX + 15, badgeY + 14);
               graphics.drawLine(badgeX + 3, badgeY + 6, badgeX + 3, badgeY + 13);
            }

            // The number is centred on badgeX + 9 by its digit count; if digitSize[0] is 6, two
            // digits start 6 pixels left of that point. Style 3 is used when sex equals quality,
            // and style 4 otherwise.
            int digits = Utils.digitCount(skill.quality);
            badgeX += 9;
            int numberX = badgeX - digits * UiAssets.digitSize[0] / 2;
            if (skill.sex == skill.quality) {
               UiRenderer.drawNumber(graphics, 3, skill.quality, numberX, badgeY + 5);
            } else {
               UiRenderer.drawNumber(graphics, 4, skill.quality, numberX, badgeY + 5);
            }
         }

         graphics.setClip(iconX + 4, iconY + 4, UiAssets.bannerSize[0], UiAssets.bannerSize[1]);
         Image image;
         // The index group * 10 + index holds for groups of up to 10 skills; skills whose quality
         // and slot are both 0 are dimmed.
         if ((image = this.skillImages[this.skillGroup * 10 + index]) != null) {
            graphics.drawImage(image, iconX + 4, iconY + 4, 20);
            if (groupSkills[index].quality == 0 && groupSkills[index].slot == 0) {
               UiRenderer.fillTranslucentRect(graphics, iconX + 4, iconY + 4, image.getWidth(), image.getHeight(), 2696992, 204);
            }
         }
      }

      GraphicsUtil.drawImageClipped(graphics, UiAssets.fontBagImage, 134, 30, 139, 83, 64, 12);
      // Shows the player's t value at the top right.
      UiRenderer.drawNumber(graphics, 0, this.hero.createInfo().t, 203, 32);

      // Six shortcut boxes 26 pixels apart from x 45 (slot 5 is at x 175); each shows its icon
      // when filled, plus its number 1..6.
      for(int slot = 0; slot < 6; ++slot) {
         GraphicsUtil.drawImageClipped(graphics, UiAssets.loginImage, 45 + slot * 26 + 3, 267, 0, 62, 16, 16);
         UiAssets.drawBox(graphics, 45 + slot * 26, 265, 20, 20);
         if (this.skills.getSlot(slot) != null) {
            graphics.setClip(45 + slot * 26 + 2, 267, 16, 16);
            if (SkillManager.getInstance().getIcon(slot) != null) {
               graphics.drawImage(SkillManager.getInstance().getIcon(slot), 45 + slot * 26 + 2, 267, 20);
            }
         }

         UiAssets.drawNumGlyph(graphics, 0, slot + 1, 45 + slot * 26 + 14, 278);
      }

      UiRenderer.drawIntro(graphics);
   }

   public final void reset() {
      // skillImages survives this call, so only images that are still missing are loaded again.
      this.enter();
   }

   static {
      // The two menu labels, in the order that showMenu's enabled flags and onKey's result values
      // expect.
      menuItems = new String[]{UiMessages.learnSkillItem, UiMessages.assignSlotItem};
      iconCoords = new int[][]{{13, 16}, {12, 16}, {15, 16}, {14, 16}, {28, 16}};
   }
}
