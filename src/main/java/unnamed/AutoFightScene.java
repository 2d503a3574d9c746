/*
 * Lets the player assign skills to five slots of an automatic-fight setup, pick each one from a
 * filtered list, and send the result to the server. The layer field drives the screen: enter sends
 * command 55 and shows layer 100 until the shared inventory state sets startRequested, after which
 * update moves to 101, the slot list. From 101, key 5 opens the picker (107) or an info box (103,
 * which returns through 106). The confirming, waitingResult and showingError flags decide which
 * dialog gets keys in 101. update polls the same inventory state for the server's answer and, on
 * success, copies the chosen skills into the player's animator and info.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AutoFightScene extends UiNode implements Listener {
   private BattleScene2 player;
   /**
    * Display label for each of the five slots, kept in step with slotSkillIds by enter and by a
    * pick in layer 107.
    */
   private String[] slotNames = new String[5];
   /**
    * Skill id chosen for each slot; 0 means no skill, and only positive ids are counted and sent
    * on confirm.
    */
   private short[] slotSkillIds = new short[5];
   /**
    * True while the alternate MessageBox asks the player to confirm; in layer 101 it routes keys
    * to that box and hides the row highlight.
    */
   private boolean confirming;
   /**
    * Set after the equip request is sent and cleared by update once the inventory state reports a
    * result; while set, slot keys are ignored.
    */
   private boolean waitingResult;
   private boolean showingError;
   /**
    * Picker entries for the slot being edited: index 0 is -1 for no skill, every later entry is a
    * skill index page*10+column.
    */
   private byte[] options;
   private byte selectedOption;
   /**
    * Index of the option shown in the first visible picker row; the row drawn at screen position r
    * is options[r + scrollTop].
    */
   private byte scrollTop;
   /**
    * Picker rows that fit on screen, computed once in enter and kept across later visits.
    */
   private byte visibleRows;
   private int listX;
   private int listY;
   private int listWidth;
   private int rowHeight;
   private boolean showingDetail;
   private Rect panel;
   private Image uiImage;
   /**
    * Cursor row in layer 101: 0 to 4 are skill slots, 5 is the extra info row under the separator.
    */
   private byte selectedSlot;
   /**
    * Width reserved for a bracketed slot name: four Chinese characters, two bracket characters and
    * 6 pixels of padding.
    */
   private int bracketAreaWidth;
   private byte bracketWidth;
   private MessageBox detailBox;
   /**
    * Small skill icons indexed page*10+column, the same index that options holds, so render can
    * look up an icon straight from an option.
    */
   private Image[] skillIcons;

   public final void pop() {
      // Stopping the scene also turns off the AudioManager flag that enter turned on.
      super.pop();
      AudioManager.getInstance().setEnabled(false);
   }

   public final void update() {
      // Layer 100 waits behind the ClearScreen widget pushed by enter; once the server side sets
      // startRequested, the flag is consumed and that widget removed so the slot list is shown.
      if (this.layer == 100 && PacketRouter.getInventoryState().startRequested) {
         PacketRouter.getInventoryState().startRequested = false;
         WidgetStack.getInstance().removeTop();
         this.layer = 101;
      }

      // Layer 106 is only a one-frame stop after the info box of layer 103 was closed; it drops
      // straight back to the slot list.
      if (this.layer == 106) {
         this.layer = 101;
      }

      if (this.layer == 101 && this.waitingResult) {
         // hasTask is cleared in onKey just before the request is sent, so a set flag here is the
         // answer to that request; clearing it again stops the result being handled twice.
         if (PacketRouter.getInventoryState().hasTask) {
            this.waitingResult = false;
            PacketRouter.getInventoryState().hasTask = false;
            byte resultCode;
            // taskType 0 is success; codes 1 to 3 pick an error text, and any other code shows an
            // empty message.
            if ((resultCode = PacketRouter.getInventoryState().taskType) == 0) {
               this.player.setInTransition(true);
               MessageTicker.getInstance().addLine(UiMessages.startAutoHang);
               BattleState.getInstance().onCreate();
               SkillManager equipment = SkillManager.getInstance();
               // states and flags are parallel arrays: flags[i] names the slot that states[i]
               // fills, so the loop below takes the player's own entry for a slot and falls back
               // to the SkillManager template only when none is found.
               MonsterInfo2[] equippedItems = this.player.createInfo().states;
               byte[] equippedSlots = this.player.createInfo().flags;
               // Six entries because slot s is stored at s + 1, leaving index 0 unused; slots with
               // id 0 or no item found stay null.
               MonsterInfo2[] items = new MonsterInfo2[6];

               for (int slot = 0; slot < this.slotSkillIds.length; ++slot) {
                  if (this.slotSkillIds[slot] > 0) {
                     MonsterInfo2 item = null;

                     for (int index = 0; index < equippedSlots.length; ++index) {
                        if (slot == equippedSlots[index]) {
                           item = equippedItems[index];
                           break;
                        }
                     }

                     if (item == null) {
                        item = equipment.findSlotTemplate(this.slotSkillIds[slot]);
                     }

                     if (item != null) {
                        items[slot + 1] = item;
                     }
                  }
               }

               Battlefield.getInstance().getPlayer().getAnimator().setItems(items);

               // All five ids are written back, including zeros, so a slot cleared in the picker
               // is cleared on the player as well.
               for (int slot = 0; slot < this.slotSkillIds.length; ++slot) {
                  this.player.createInfo().setAbility(slot, this.slotSkillIds[slot]);
               }

               // Returning skips the error branch below; the scene stays in layer 101 with all
               // dialog flags off.
               return;
            }

            StringBuffer message = new StringBuffer();
            switch (resultCode) {
            case 1:
               message.append(UiMessages.noSkillLearned);
               break;
            case 2:
               message.append(UiMessages.skillSettingError);
               break;
            case 3:
               message.append(UiMessages.mapHangLocked);
            }

            MessageBox.getInstance().showError(message.toString());
            // The error box takes the keys from now on until the player closes it with a result
            // code of 1.
            this.showingError = true;
         }
      }

   }

   public final void enter() {
      // Audio is switched on for the lifetime of the scene and off again in pop.
      AudioManager.getInstance().setEnabled(true);
      this.player = Battlefield.getInstance().getPlayer();
      this.uiImage = UiAssets.loadUiImage("autoFight");
      // Labels come from NameTable2 by id; an empty slot shows the physical-attack text for slots
      // 0 and 1 and the noLabel text for slots 2 to 4.
      short[] equippedIds = this.player.createInfo().abilities;

      for (int slot = 0; slot < this.slotSkillIds.length; ++slot) {
         if (equippedIds[slot] > 0) {
            this.slotSkillIds[slot] = equippedIds[slot];
            int index = NameTable2.getInstance().indexOf(equippedIds[slot]);
            this.slotNames[slot] = NameTable2.getInstance().names[index];
         } else {
            this.slotSkillIds[slot] = 0;
            if (slot < 2) {
               this.slotNames[slot] = UiMessages.physicalAttack;
            } else {
               this.slotNames[slot] = UiMessages.noLabel;
            }
         }
      }

      this.panel = new Rect();
      // The panel is centred vertically and inset 25 pixels left and right; with fontHeight 12 it
      // is 174 pixels high, and on a 240-pixel wide screen it is 190 wide.
      this.panel.height = 90 + 7 * Utils.fontHeight;
      this.panel.x = 25;
      this.panel.y = (GameConfig.screenHeight - this.panel.height) / 2;
      this.panel.width = GameConfig.screenWidth - (this.panel.x << 1);
      this.selectedOption = 0;
      this.listX = this.panel.x + 6;
      this.listY = this.panel.y + 6;
      this.listWidth = this.panel.width - 12;
      this.rowHeight = Utils.fontHeight + 4;
      if (this.visibleRows == 0) {
         // Fits the picker list into 166 pixels; with fontHeight 12, rowHeight is 16 and 166 / 16
         // gives 10 rows.
         this.visibleRows = (byte)(166 / this.rowHeight);
      }

      this.bracketWidth = (byte)Utils.font.charWidth('[');
      this.bracketAreaWidth = 4 * Utils.chineseCharWidth + 2 * this.bracketWidth + 6;
      // Resets the UiAssets pulse counters that drawList uses to move the selection brackets in
      // and out.
      UiAssets.resetState(0, 5, 1, 0);
      if (this.skillIcons == null) {
         // Icons are loaded once per scene instance from the 2 by 10 skill grid, in the same
         // page*10+column order used for options.
         this.skillIcons = new Image[20];
         SkillInfo[][] grid = SkillManager.getInstance().getGrid();

         for (int page = 0; page < 2; ++page) {
            for (int column = 0; column < 10; ++column) {
               this.skillIcons[page * 10 + column] = UiAssets.loadIndexedImage("skill/small", grid[page][column].getResultId());
            }
         }
      }

      this.showHint();
      Connection2 connection = PacketRouter.getInventoryState();
      Packet packet;
      (packet = new Packet()).setCommand(55);
      connection.send(packet);
      WidgetStack.getInstance().addWidget(new ClearScreen());
      // Layer 100 paints only the widget stack, so the screen stays blank until update moves on.
      this.layer = 100;
   }

   private void showHint() {
      // The hint is also re-shown every time the picker closes, because the picker replaces the
      // TextBox text with its own hint.
      String hint = Result.fillStr(UiMessages.pressToStartAutoHang, GameConfig.titleLabel, 0);
      TextBox.getInstance().showStatic(hint, this.panel.x + 6, this.panel.y + 68 + 6 * Utils.fontHeight, this.panel.width - 12, Utils.fontHeight);
   }

   public final void onKey(int key) {
      // In layer 103 only key 22 closes the info box; the 106 step lets update return to 101 on
      // the next frame.
      if (this.layer == 103 && key == 22) {
         WidgetStack.getInstance().removeTop();
         this.layer = 106;
      }

      if (this.layer == 101) {
         // Slot navigation runs only when no dialog is open; otherwise the key goes to the confirm
         // box or the error box below.
         if (!this.confirming && !this.showingError && !this.waitingResult) {
            if (key == 5) {
               if (this.selectedSlot < 5) {
                  byte slot = this.selectedSlot;
                  this.selectedOption = 0;
                  this.scrollTop = 0;
                  SkillManager equipment = SkillManager.getInstance();
                  Vector candidates = new Vector();

                  for (int page = 0; page < 2; ++page) {
                     for (int column = 0; column < 10; ++column) {
                        SkillInfo skill;
                        // Only skills with a positive sex field are offered; each is then checked
                        // against the rules of the selected slot.
                        if ((skill = equipment.getSkill(page, column)).sex > 0) {
                           int index = NameTable2.getInstance().indexOf(skill.id);
                           byte kind = NameTable2.getInstance().flagsA[index];
                           byte extra = NameTable2.getInstance().extraFlags[index];
                           boolean matches;
                           // each slot accepts its own kind of skill
                           switch (slot + 1) {
                           case 1:
                              // Slot 0 takes skills of icon type 1, 2 or 6 with extra flag not 1
                              // and kind 0 or 4, plus skill 3003 of kind 3 at quality 1 only.
                              if (extra == 1 || skill.iconType != 1 && skill.iconType != 2 && skill.iconType != 6) {
                                 matches = false;
                                 break;
                              }

                              if (kind != 0 && kind != 4) {
                                 matches = kind == 3 && skill.id == 3003 && skill.quality == 1;
                                 break;
                              }

                              matches = true;
                              break;
                           case 2:
                              // Slot 1 takes any skill with extra flag 1; otherwise, for icon type
                              // 1, 2 or 6, kind 2, or kind 3 except skill 3003 at quality 1 or
                              // below, so 3003 moves from slot 0 to slot 1 once its quality passes
                              // 1.
                              if (extra == 1) {
                                 matches = true;
                                 break;
                              }

                              if (skill.iconType != 1 && skill.iconType != 2 && skill.iconType != 6) {
                                 matches = false;
                                 break;
                              }

                              if (kind == 2) {
                                 matches = true;
                                 break;
                              }

                              if (kind == 3) {
                                 matches = skill.id != 3003 || skill.quality > 1;
                                 break;
                              }

                              matches = false;
                              break;
                           case 3:
                              matches = skill.iconType == 3 && (skill.rangeType == 4 || skill.rangeType == 3);
                              break;
                           case 4:
                              matches = skill.iconType == 5 && skill.rangeType == 4;
                              break;
                           case 5:
                              if (skill.iconType == 3) {
                                 matches = skill.rangeType == 2;
                              } else {
                                 matches = skill.iconType == 5 && skill.rangeType != 4;
                              }
                              break;
                           default:
                              matches = false;
                           }

                           if (matches) {
                              boolean usable = true;
                              // Besides the slot rule, cooldownType 1 needs something in at least
                              // one equipment slot 1, 2 or 3, targetType 1 needs equipment slot 3
                              // filled, and a positive cooldown needs an item of that type in
                              // Equipment.
                              if (skill.cooldownType == 1 && Equipment.getInstance().getSlot((byte)2) == null
                                    && Equipment.getInstance().getSlot((byte)3) == null
                                    && Equipment.getInstance().getSlot((byte)1) == null) {
                                 usable = false;
                              }

                              if (usable) {
                                 boolean targetAvailable = !(skill.targetType == 1 && Equipment.getInstance().getSlot((byte)3) == null);
                                 if (targetAvailable) {
                                    boolean hasItem = skill.cooldown > 0 ? Equipment.getInstance().hasItemOfType(skill.cooldown) : true;
                                    if (hasItem) {
                                       // The stored byte is page*10+column, which getSkillByIndex
                                       // and skillIcons both accept.
                                       candidates.addElement(new Byte((byte)(page * 10 + column)));
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }

                  // the first entry (-1) stands for "no skill"
                  this.options = new byte[candidates.size() + 1];
                  // Because of this extra entry the picker always has at least one row, even when
                  // no skill matches the slot.
                  this.options[0] = -1;

                  for (int index = 1; index < this.options.length; ++index) {
                     Byte value = (Byte)candidates.elementAt(index - 1);
                     this.options[index] = value;
                  }

                  if (this.options.length > 0) {
                     StringBuffer hint = new StringBuffer();
                     hint.append(Result.fillStr(UiMessages.pressToViewSkill, GameConfig.titleLabel, 0));
                     TextBox.getInstance().showStatic(hint.toString(), this.panel.x, this.panel.y + this.panel.height - 12, this.panel.width, Utils.fontHeight);
                  } else {
                     StringBuffer hint;
                     (hint = new StringBuffer()).append(UiMessages.noSkillOptions);
                     TextBox.getInstance().showStatic(hint.toString(), this.panel.x, this.panel.y + this.panel.height - 2, this.panel.width, Utils.fontHeight);
                  }

                  // Layer 107 switches render to the picker and onKey to its key handling.
                  this.layer = 107;
               } else if (this.selectedSlot == 5) {
                  // The sixth row shows the server-supplied errorText and waits in layer 103 until
                  // key 22.
                  MessageBox.getInstance().showError(PacketRouter.getInventoryState().errorText);
                  WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                  this.layer = 103;
               }
            } else if (key == 21) {
               // Confirmation is offered only when Equipment reports hand state 1; otherwise an
               // error box explains that a weapon is needed.
               if (Equipment.getInstance().getHandState() == 1) {
                  MessageBox.getAltInstance().showOptions(UiMessages.confirmAutoHangSetting);
                  this.confirming = true;
               } else {
                  MessageBox.getInstance().showError(UiMessages.needWeaponToHang);
                  this.showingError = true;
               }
            } else if (key == 22) {
               this.pop();
            } else if (key == 3) {
               // Key 3 moves up and key 1 moves down through rows 0 to 5, stopping at the ends
               // without wrapping.
               if (this.selectedSlot > 0) {
                  --this.selectedSlot;
               }
            } else if (key == 1 && this.selectedSlot < 5) {
               ++this.selectedSlot;
            }
         } else if (this.confirming) {
            Result answer;
            if ((answer = MessageBox.getAltInstance().handleKey(key)).code == 0) {
               // Only slots with a positive id are sent, as parallel slot and id arrays; for
               // example, ids set in slots 1 and 4 give count 2, slots {1, 4} and their two ids.
               int count = 0;

               for (int slot = 0; slot < 5; ++slot) {
                  if (this.slotSkillIds[slot] > 0) {
                     ++count;
                  }
               }

               byte[] slots = new byte[count];
               short[] skillIds = new short[count];
               int filled = 0;

               for (int slot = 0; slot < 5; ++slot) {
                  if (this.slotSkillIds[slot] > 0) {
                     slots[filled] = (byte)slot;
                     skillIds[filled] = this.slotSkillIds[slot];
                     ++filled;
                  }
               }

               // Clearing hasTask before sending makes sure update reacts only to the answer to
               // this request.
               PacketRouter.getInventoryState().hasTask = false;
               PacketRouter.getInventoryState().sendEquipRequest((byte)0, (byte)filled, slots, skillIds);
               this.confirming = false;
               this.waitingResult = true;
            } else if (answer.code == 1) {
               this.confirming = false;
            }
         } else if (this.showingError && MessageBox.getInstance().handleKey(key).code == 1) {
            this.showingError = false;
         }
      } else if (this.layer == 107) {
         if (this.showingDetail) {
            // While the detail box is open, keys go only to it and close it on result code 1.
            if (MessageBox.getInstance().handleKey(key).code == 1) {
               this.showingDetail = false;
            }
         } else if (key == 5) {
            // Choosing the -1 entry clears the slot to id 0; its label becomes the physical-attack
            // text for slots 0 and 1 and the notSet text for the others.
            if (this.options[this.selectedOption] >= 0) {
               SkillInfo skill = SkillManager.getInstance().getSkillByIndex(this.options[this.selectedOption]);
               this.slotSkillIds[this.selectedSlot] = skill.id;
               int index = NameTable2.getInstance().indexOf(this.slotSkillIds[this.selectedSlot]);
               this.slotNames[this.selectedSlot] = NameTable2.getInstance().names[index];
            } else {
               if (this.selectedSlot < 2) {
                  this.slotNames[this.selectedSlot] = UiMessages.physicalAttack;
               } else {
                  this.slotNames[this.selectedSlot] = UiMessages.notSet;
               }

               this.slotSkillIds[this.selectedSlot] = 0;
            }

            this.layer = 101;
            this.showHint();
         } else if (key == 21) {
            if (this.options.length > 0) {
               if (this.options[this.selectedOption] >= 0) {
                  this.showingDetail = true;
                  StringBuffer detail = new StringBuffer();
                  SkillInfo skill = SkillManager.getInstance().getSkillByIndex(this.options[this.selectedOption]);
                  short skillId = skill.id;
                  int index = NameTable2.getInstance().indexOf(skillId);
                  // The detail text is name, description, then rank and skill name when quality is
                  // positive, then the next-level label and the description text, with /m between
                  // the parts.
                  detail.append(RichText.colorTag(1622538, NameTable2.getInstance().names[index]));
                  detail.append("/m");
                  detail.append(NameTable2.getInstance().texts[index]);
                  detail.append("/m");
                  if (skill.quality > 0) {
                     detail.append(UiMessages.rankLabel);
                     detail.append(skill.quality);
                     detail.append(UiMessages.levelSuffix2);
                     detail.append("/m");
                     detail.append(skill.name);
                     detail.append("/m");
                  }

                  detail.append(UiMessages.NextLevel);
                  detail.append("/m");
                  detail.append(skill.description);
                  this.detailBox = MessageBox.getInstance();
                  this.detailBox.show(detail.toString(), (byte)0, 16777215, (byte)0);
               } else if (this.selectedSlot < 2) {
                  this.showingDetail = true;
                  this.detailBox = MessageBox.getInstance();
                  String text = Result.fillInt(UiMessages.physicalAttackBasic, 1622538, 0);
                  this.detailBox.show(text, (byte)0, 16777215, (byte)0);
               }
            } else {
               this.layer = 101;
               this.showHint();
            }
         } else if (key == 22) {
            this.layer = 101;
            this.showHint();
         } else if (key == 3) {
            --this.selectedOption;
            // Moving up scrolls once the cursor would reach the top visible row while rows are
            // hidden above, keeping one row of margin above it.
            if (this.scrollTop > 0) {
               if (this.selectedOption < this.scrollTop + 1) {
                  --this.scrollTop;
               }
            } else if (this.selectedOption < this.scrollTop) {
               // wrap around to the last entry
               this.selectedOption = (byte)(this.options.length - 1);
               // With 14 options and 10 rows, the wrap selects 13 and sets scrollTop to 4, so rows
               // 4 to 13 are shown with the cursor on the bottom row.
               if (this.scrollTop + this.visibleRows < this.options.length) {
                  this.scrollTop = (byte)(this.selectedOption - this.visibleRows + 1);
               } else {
                  this.scrollTop = 0;
               }
            }
         } else if (key == 1) {
            ++this.selectedOption;
            // While rows remain below the window, the list scrolls once the cursor passes the
            // second-to-last visible row. With 14 options and 10 rows, the cursor at 9 moves
            // scrollTop to 1, and scrolling stops at scrollTop 4; one more step from 13 wraps to
            // 0.
            if (this.scrollTop + this.visibleRows < this.options.length) {
               if (this.selectedOption > this.scrollTop + this.visibleRows - 2) {
                  ++this.scrollTop;
               }
            } else if (this.selectedOption == this.options.length) {
               this.selectedOption = 0;
               this.scrollTop = 0;
            } else if (this.selectedOption == this.scrollTop + this.visibleRows) {
               this.selectedOption = 0;
               this.scrollTop = 0;
            }
         }
      }

      // Runs after every key, including keys that no branch above used.
      NodeQueue.releaseTail();
   }

   private void drawList(Graphics graphics) {
      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      // The body frame and a 34-pixel header strip are drawn in two colours; both are 10 pixels
      // wider than panel.width.
      UiRenderer.drawPanelFrame(graphics, this.panel.x, this.panel.y, this.panel.width + 10, this.panel.height, 6311019, 255);
      UiRenderer.drawPanelFrame(graphics, this.panel.x, this.panel.y, this.panel.width + 10, 34, 1646621, 255);
      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      int titleY = this.panel.y + 9;
      int titleX = (GameConfig.screenWidth - this.uiImage.getWidth()) / 2 + 40;
      // uiImage is a sheet of several labels; each draw sets a clip window and shifts the image up
      // or left so only the wanted part shows.
      graphics.setClip(titleX, titleY, this.uiImage.getWidth(), 13);
      graphics.drawImage(this.uiImage, titleX, titleY, 20);
      int rowY = this.panel.y + 37;
      int headerX = this.panel.x + 7;
      graphics.setClip(headerX, rowY, 100, 11);
      graphics.drawImage(this.uiImage, headerX, rowY - 14, 20);
      rowY += 19;
      int labelX = this.panel.x + 10;

      for (int slot = 0; slot < this.slotNames.length; ++slot) {
         // The highlight and the pulsing brackets are drawn only when no confirm or error box is
         // open, matching the times when slot keys are accepted.
         if (this.selectedSlot == slot && !this.confirming && !this.showingError) {
            int areaX = this.panel.width - this.bracketAreaWidth;
            graphics.setClip(this.panel.x + 6, rowY, this.panel.width, Utils.fontHeight);
            graphics.setColor(1646621);
            graphics.fillRect(this.panel.x + 6, rowY, this.panel.width - 2, Utils.font.getHeight());
            graphics.setColor(16777215);
            int center = areaX + this.bracketAreaWidth / 2;
            int textWidth = Utils.font.stringWidth(this.slotNames[slot]);
            int textX = center - textWidth / 2 + 20;
            // the brackets pulse outwards by Cursor.flag
            int leftX = textX - (UiAssets.flag + this.bracketWidth);
            graphics.drawChar('[', leftX, rowY, 20);
            int nameX = leftX + (UiAssets.flag + this.bracketWidth);
            graphics.drawString(this.slotNames[slot], nameX, rowY, 20);
            graphics.drawChar(']', nameX + (UiAssets.flag + textWidth), rowY, 20);
         } else {
            int areaX = this.panel.width - this.bracketAreaWidth;
            graphics.setClip(areaX, rowY, 200, Utils.font.getHeight());
            graphics.setColor(16777215);
            int center = areaX + this.bracketAreaWidth / 2 + 20;
            int textWidth = Utils.font.stringWidth(this.slotNames[slot]);
            int textX = center - textWidth / 2;
            int leftX = textX - this.bracketWidth;
            graphics.drawChar('[', leftX, rowY, 20);
            int nameX = leftX + this.bracketWidth;
            graphics.drawString(this.slotNames[slot], nameX, rowY, 20);
            graphics.drawChar(']', nameX + textWidth, rowY, 20);
         }

         // Each slot uses a different part of the sheet: the clip width fits that label and the
         // negative offsets select its row and column.
         int labelY = rowY + Utils.fontHeight / 2 - 6;
         if (slot == 0) {
            graphics.setClip(labelX, labelY, 59, 12);
            graphics.drawImage(this.uiImage, labelX, labelY - 25, 20);
         } else if (slot == 1) {
            graphics.setClip(labelX, labelY, 67, 12);
            graphics.drawImage(this.uiImage, labelX - 72, labelY - 25, 20);
         } else if (slot == 2) {
            graphics.setClip(labelX, labelY, 107, 12);
            graphics.drawImage(this.uiImage, labelX, labelY - 38, 20);
         } else if (slot == 3) {
            graphics.setClip(labelX, labelY, 77, 12);
            graphics.drawImage(this.uiImage, labelX - 120, labelY - 38, 20);
         } else if (slot == 4) {
            graphics.setClip(labelX, labelY, 88, 11);
            graphics.drawImage(this.uiImage, labelX, labelY - 52, 20);
         }

         rowY += Utils.fontHeight;
      }

      rowY += 3;
      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      graphics.setColor(2305320);
      graphics.drawLine(this.panel.x + 6, rowY, this.panel.x + this.panel.width + 4, rowY);
      rowY += 6;
      // Row 5, the info row, gets the same highlight colour as the slot rows but no brackets.
      if (this.selectedSlot == 5 && !this.confirming && !this.showingError) {
         graphics.setColor(1646621);
         graphics.fillRect(this.panel.x + 6, rowY, this.panel.width - 12, Utils.font.getHeight());
      }

      graphics.setClip(labelX, rowY + Utils.fontHeight / 2 - 6, 88, 11);
      graphics.drawImage(this.uiImage, labelX - 98, rowY + Utils.fontHeight / 2 - 58, 20);
      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      int statusY = rowY;
      graphics.setColor(16777215);
      GraphicsUtil.clipToGameArea(graphics);
      // Anchor 17 is HCENTER and TOP in MIDP Graphics, so the status text is centred on x 170.
      graphics.drawString(PacketRouter.getInventoryState().statusText, 170, statusY, 17);
      if (!this.confirming && !this.showingError) {
         // phase counts frames up to mode, then level changes sign, so flag moves by level each
         // frame and reverses direction every mode frames; the motion stops while a dialog is
         // open.
         if (++UiAssets.phase == UiAssets.mode) {
            UiAssets.level = (byte)(-UiAssets.level);
            UiAssets.phase = 0;
         }

         UiAssets.flag += UiAssets.level;
      }

      int barY = rowY + (Utils.fontHeight + 3);
      // The bar below the status row is the background for the hint that TextBox paints over it.
      graphics.setClip(this.panel.x + 6, barY, this.panel.width - 2, Utils.fontHeight);
      graphics.setColor(2305320);
      graphics.fillRect(this.panel.x + 6, barY, this.panel.width - 2, Utils.fontHeight);
      TextBox.getInstance().paint(graphics);
   }

   public final void render(Graphics graphics) {
      // Layer 101 draws the slot list plus the HUD bar; the confirm, error and waiting overlays at
      // the end are painted on top in any layer.
      if (this.layer == 101) {
         this.drawList(graphics);
         UiAssets.drawHudBar(graphics);
      }

      if (this.layer == 107) {
         int boxX = this.panel.x;
         int boxY = this.panel.y;
         int boxWidth = this.panel.width;
         int boxHeight = this.panel.height + Utils.fontHeight;
         // The picker box is one font line taller than the slot panel, drawn with alpha 191 of 255
         // over what was shown before.
         UiRenderer.fillTranslucentRect(graphics, boxX, boxY, boxWidth, boxHeight, 3285309, 191);
         UiRenderer.drawBorderedBox(graphics, boxX, boxY, boxWidth, boxHeight);
         graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         graphics.setColor(3285309);
         int lineY = boxY + boxHeight - 12;
         graphics.drawLine(boxX + 4, lineY, boxX + boxWidth - 8, lineY);
         --lineY;
         int barY = lineY - Utils.fontHeight;
         graphics.fillRect(boxX + 4, barY, boxWidth - 8, Utils.fontHeight);
         barY -= 2;
         graphics.drawLine(boxX + 4, barY, boxX + boxWidth - 8, barY);
         graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

         // The loop stops at the shorter of the option count and visibleRows and reads options[row
         // + scrollTop], so scrollTop must stay within options.length - visibleRows; the scrolling
         // in onKey keeps it there.
         for (int row = 0; row < this.options.length && row < this.visibleRows; ++row) {
            SkillInfo skill = null;
            Image icon = null;
            String label;
            if (this.options[row + this.scrollTop] >= 0) {
               skill = SkillManager.getInstance().getSkillByIndex(this.options[row + this.scrollTop]);
               int index = NameTable2.getInstance().indexOf(skill.id);
               label = NameTable2.getInstance().names[index];
               icon = this.skillIcons[this.options[row + this.scrollTop]];
            } else if (this.selectedSlot < 2) {
               label = UiMessages.physicalAttack;
            } else {
               label = UiMessages.unsetSlotLabel;
            }

            int rowX = this.listX;
            int rowY = this.listY + row * (this.rowHeight + 2);
            int rowWidth = this.listWidth;
            int height = this.rowHeight;
            // The row under the cursor is drawn 1 pixel larger on each side in a lighter colour.
            if (row == this.selectedOption - this.scrollTop) {
               graphics.setColor(7232632);
               --rowX;
               --rowY;
               rowWidth += 2;
               height += 2;
            } else {
               graphics.setColor(1645849);
            }

            graphics.fillRect(rowX, rowY, rowWidth, height);
            graphics.setColor(9926807);
            graphics.drawRect(rowX, rowY, rowWidth, height);
            if (icon != null) {
               // Entries with a skill get an 18-pixel icon frame, the icon centred vertically on
               // the row, and the skill quality drawn over its corner; the -1 entry has text only.
               UiAssets.drawPanel(graphics, rowX + 2, rowY + height / 2 - 9, 18, 18, 0);
               graphics.drawImage(icon, rowX + 3, rowY + height / 2, 6);
               UiRenderer.drawNumberRightAligned(graphics, 7, skill.quality, rowX + 19, rowY + height / 2 + 1);
            }

            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setColor(16777215);
            graphics.drawString(label, rowX + 35, rowY + height / 2 - Utils.font.getBaselinePosition() / 2, 20);
         }

         if (this.options.length > 0) {
            TextBox.getInstance().paint(graphics);
         }

         if (this.showingDetail) {
            MessageBox.getInstance().paint(graphics);
         }
      }

      // In layer 100 only the widget stack, holding the ClearScreen pushed by enter, is drawn.
      if (this.layer == 100) {
         WidgetStack.getInstance().paintAll(graphics);
      }

      // Layer 103 draws the slot list under the info MessageBox that onKey pushed onto the widget
      // stack.
      if (this.layer == 103) {
         this.drawList(graphics);
         WidgetStack.getInstance().paintAll(graphics);
      }

      if (this.confirming) {
         MessageBox.getAltInstance().paint(graphics);
      }

      if (this.showingError) {
         MessageBox.getInstance().paint(graphics);
      }

      if (this.waitingResult) {
         // A header indicator stays on screen while the equip request awaits its answer in update.
         UiRenderer.drawHeaderLeft(graphics);
      }

   }

   /**
    * Events delivered through Listener are ignored; all input arrives through onKey and all server
    * results through update.
    */
   public final void handleEvent(Event event) {
   }
}
