/*
 * Shows a settings panel for the data in PacketRouter.getMapState. enter sends packet 2 and waits
 * at layer 100. update polls the state's hasData, hasName and hasMode flags and sets the layer,
 * and onKey hands each key to the handler for that layer. On the panel the player picks an hours
 * entry and one of two buttons: the first sends packet 4 with the chosen entry type after a
 * confirmation, and the second sends packet 5376. Replies appear as message boxes at layer 103;
 * when a reply carries modeFlag 0, dismissing it closes the screen and sends the player's
 * position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen2 extends MultiStateScreen {
   /**
    * Layer used after a mode 1 data reply. The pushed MessageScreen shows, and the next key or
    * reset pops this screen.
    */
   private byte nextState = 80;
   /**
    * 0 selects the upper button and 1 the lower one.
    */
   private byte selectedButton;
   /**
    * Index into the state's per-entry arrays. handleKeySub keeps it within 0 to entryCount - 1.
    */
   private byte selectedIndex;
   private Rect panel;
   private RichText textBlock;
   /**
    * Set by a hasMode reply with modeFlag 0, so that dismissing its message box closes the screen.
    */
   private boolean pendingExit;
   private PlayerInfoPacket state;

   public ShopScreen2() {
      // With a 12-pixel font the panel starts at y 42 and is 237 high. paintOverlay may move it
      // and grow it later.
      this.panel = new Rect(23, 48 - Utils.fontHeight / 2, 198, 222 + Utils.fontHeight + 3);
   }

   public final void update() {
      if (this.state.hasData) {
         this.state.hasData = false;
         // Mode 0 shows the panel. Mode 1 shows the description and closes the screen on the next
         // key.
         if (this.state.mode == 0) {
            this.layer = 101;
         } else if (this.state.mode == 1) {
            this.push(new MessageScreen(this.state.description));
            this.layer = this.nextState;
         }
      }

      if (this.state.hasName) {
         this.state.hasName = false;
         MessageBox.getInstance().showError(this.state.name);
         this.layer = 103;
      }

      if (this.state.hasMode) {
         this.state.hasMode = false;
         // Only modeFlag 0 makes the message lead to leaving. Any other value returns to the
         // panel.
         this.pendingExit = this.state.modeFlag == 0;
         MessageBox.getInstance().showError(this.state.title);
         this.layer = 103;
      }
   }

   public final void enter() {
      AudioManager.getInstance().setEnabled(true);
      this.pendingExit = false;
      this.state = PacketRouter.getMapState();
      this.state.hasData = false;
      this.state.send(new Packet(2));
      this.layer = 100;
   }

   @Override
   protected final void handleKeyMain(int key) {
   }

   @Override
   protected final void handleKeySub(int key) {
      // Keys 21 and 5 activate the selected button. Key 22 leaves, keys 3 and 1 choose a button,
      // and keys 0 and 2 step the entry.
      if (key != 21 && key != 5) {
         if (key == 22) {
            this.pop();
         } else if (key == 3) {
            this.selectedButton = 0;
         } else if (key == 1) {
            this.selectedButton = 1;
         } else if (key == 0) {
            if (this.selectedIndex > 0) {
               this.selectedIndex = (byte)(this.selectedIndex - 1);
            }
         } else if (key == 2 && this.selectedIndex + 1 < this.state.entryCount) {
            this.selectedIndex = (byte)(this.selectedIndex + 1);
         }
      } else if (this.selectedButton == 0) {
         MessageBox.getAltInstance().showOptions(UiMessages.confirmLeaveGameOfflineHang);
         this.layer = 104;
      } else if (this.selectedButton == 1) {
         // hasName is cleared before sending, so only the reply to 5376 opens the message box.
         this.state.hasName = false;
         this.state.send(new Packet(5376));
         this.layer = 106;
      }
   }

   @Override
   protected final void handleKeyExtra(int key) {
      Result result = MessageBox.getAltInstance().handleKey(key);
      if (result.code == 0) {
         // hasMode is cleared before sending, so the box that follows belongs to this request.
         this.state.hasMode = false;
         Packet packet = new Packet(4);
         packet.writeByte(this.state.entryTypes[this.selectedIndex]);
         this.state.send(packet);
         this.layer = 106;
      } else if (result.code == 1) {
         this.layer = 101;
      }
   }

   @Override
   public final void onKey(int key) {
      if (this.layer == 102) {
         this.handleKeyMain(key);
      } else if (this.layer == 101) {
         this.handleKeySub(key);
      } else if (this.layer == 104) {
         this.handleKeyExtra(key);
      } else if (this.layer == 103) {
         Result result = MessageBox.getInstance().handleKey(key);
         if (result.code == 1) {
            this.layer = 101;
            // On a pending exit, the screen pops, sends the player's position with the flag true,
            // then sets audio state 4 and exitKind 2.
            if (this.pendingExit) {
               this.pendingExit = false;
               this.pop();
               BattleScene2 player = Battlefield.getInstance().getPlayer();
               PacketRouter.getInfoState().sendPosition(true, player.getX(), player.getY(), player.getAction());
               AudioManager.getInstance().setState((byte)4);
               AudioManager.getInstance().exitKind = 2;
            }
         }
      } else if (this.layer == this.nextState) {
         this.pop();
      }
   }

   @Override
   public final void reset() {
      // Lets an outside reset close the screen while the mode 1 message is showing.
      if (this.layer == this.nextState) {
         this.pop();
      }
   }

   @Override
   public final void render(Graphics graphics) {
      // Layers 100 and 106 wait for the server, so they add the header drawn by drawHeaderLeft.
      // Layers 103 and 104 paint their message box over the panel.
      if (this.layer == 100) {
         super.render(graphics);
         UiRenderer.drawHeaderLeft(graphics);
      } else if (this.layer == 101 || this.layer == 102) {
         this.paintOverlay(graphics);
      } else if (this.layer == 104) {
         this.paintOverlay(graphics);
         MessageBox.getAltInstance().paint(graphics);
      } else if (this.layer == 106) {
         this.paintOverlay(graphics);
         UiRenderer.drawHeaderLeft(graphics);
      } else if (this.layer == 103) {
         this.paintOverlay(graphics);
         MessageBox.getInstance().paint(graphics);
      } else if (this.layer == this.nextState) {
         super.render(graphics);
      }
   }

   protected final void paintOverlay(Graphics graphics) {
      // narrow fonts: move the panel up and make room for the wrapped text
      if (this.textBlock == null && 15 + Utils.chineseCharWidth * 14 > this.panel.width) {
         this.panel.y -= Utils.fontHeight / 2;
         this.panel.height = this.panel.height + Utils.fontHeight + 3;
         this.textBlock = RichText.parse(UiMessages.randomReward, Utils.font, this.panel.width - 16);
      }

      // The content needs 47 pixels of header, then 6 lines or 5 plus the text lines, then 32 + 22
      // for the buttons. With a 12-pixel font and 2 text lines that is 47 + 7*15 + 54 = 206, which
      // fits a 237-high panel.
      if (this.panel.y
            + 47
            + (this.textBlock != null ? 5 + this.textBlock.getLineCount() : 6) * (Utils.fontHeight + 3)
            + 32
            + 22
         > this.panel.y + this.panel.height) {
         // The panel grows to the needed height plus a 7-pixel margin.
         this.panel.height = this.panel.y
               + 47
               + (
                     this.textBlock != null ? 5 + this.textBlock.getLineCount() : 6
                  )
                  * (Utils.fontHeight + 3)
               + 32
               + 22
               - this.panel.y
               + 7;
         if (this.panel.y + this.panel.height > GameConfig.screenHeight) {
            // If the panel then runs off the screen it is centred, or put at 0 when it is taller
            // than the screen. For example, a screen 320 high and a panel 300 high give y = 10.
            this.panel.y = GameConfig.screenHeight - this.panel.height > 0 ? (GameConfig.screenHeight - this.panel.height) / 2 : 0;
         }
      }

      // Fills the panel with alpha 204, then the 198x34 header image, the border and the title.
      UiRenderer.fillTranslucentRect(graphics, this.panel.x, this.panel.y, this.panel.width, this.panel.height, 6311019, 204);
      GraphicsUtil.drawImageClipped(graphics, UiAssets.pickBoxImage, this.panel.x, this.panel.y, 0, 0, 198, 34);
      UiRenderer.drawBorderedBox(graphics, this.panel.x, this.panel.y, this.panel.width, this.panel.height);
      // Anchor 17 is TOP|HCENTER. The title is centred vertically in the 34-pixel header.
      UiRenderer.drawOutlinedText(
         graphics,
         UiMessages.setOfflineHangup,
         0,
         GameConfig.screenCenterX,
         this.panel.y + 17 - Utils.fontHeight / 2,
         16776960,
         0,
         17
      );
      int left = this.panel.x + 15;
      int top = this.panel.y + 39;
      int lineHeight = Utils.fontHeight + 3;
      StringBuffer sb = new StringBuffer();
      sb.append(UiMessages.AfkTimePrompt);
      GraphicsUtil.drawString(graphics, sb.toString(), left - 4, top, 16777215);
      top += 2 + lineHeight;
      sb.delete(0, sb.length());
      sb.append(UiMessages.hangupTime);
      // Black strip behind the hours row, showing that this value is the one stepped by the entry
      // keys.
      GraphicsUtil.fillRectClipped(graphics, this.panel.x + 5, top - 1, this.panel.width - 10, Utils.fontHeight + 2, 0);
      GraphicsUtil.drawString(graphics, sb.toString(), left, top, 16777215);
      int valueX = left + Utils.font.stringWidth(sb.toString());
      sb.delete(0, sb.length());
      String hoursText = Result.fillInt(UiMessages.hoursFormat, this.state.entryTypes[this.selectedIndex], 0);
      int hoursWidth = Utils.font.stringWidth(hoursText) + 6;
      // The hours text is centred in a field hoursWidth + 14 wide that starts after the label, and
      // the arrows mark its sides. A 30-pixel text gives hoursWidth 36 and a centre at valueX +
      // 25.
      int hoursCenter = valueX + (hoursWidth + 14) / 2;
      GraphicsUtil.drawStringClipped(graphics, hoursText, hoursCenter, top, 17, 16777215);
      ArrowIndicator.getInstance().drawSides(graphics, hoursCenter - hoursWidth / 2, top + Utils.fontHeight / 2, hoursCenter + hoursWidth / 2);
      top += 2 + lineHeight;
      sb.delete(0, sb.length());
      // Builds level.flags with the flags padded to two digits. Level 3 with flags 5 reads "3.05".
      sb.append(UiMessages.canUpgradeToLevel).append(this.state.entryLevels[this.selectedIndex]).append('.');
      if (this.state.entryFlags[this.selectedIndex] < 10) {
         sb.append('0');
      }

      sb.append(this.state.entryFlags[this.selectedIndex]);
      GraphicsUtil.drawString(graphics, sb.toString(), left, top, 16777215);
      top += lineHeight;
      sb.delete(0, sb.length());
      sb.append(UiMessages.needGiftCard).append(this.state.entryValues[this.selectedIndex]);
      GraphicsUtil.drawString(graphics, sb.toString(), left, top, 16777215);
      top += lineHeight;
      sb.delete(0, sb.length());
      sb.append(UiMessages.currentGiftCards).append(this.state.version);
      GraphicsUtil.drawString(graphics, sb.toString(), left, top, 16777215);
      top += lineHeight;
      // If the text is parsed only here, it is first painted on the next frame.
      if (this.textBlock != null) {
         this.textBlock.paint(graphics, left, top, Utils.fontHeight, 16777215);
      } else {
         sb.delete(0, sb.length());
         this.textBlock = RichText.parse(UiMessages.randomReward, Utils.font, 180);
      }

      int buttonWidth = Utils.textWidth(UiMessages.startOfflineHangup, Utils.font) + 4;
      // Shift binds looser than minus, so this is (screenWidth - buttonWidth) / 2, centring the
      // button.
      int buttonX = GameConfig.screenWidth - buttonWidth >> 1;
      int buttonY = this.panel.y + 47 + 6 * lineHeight;
      if (this.textBlock != null) {
         // Matches the height formula above, so the buttons sit just under the last text line.
         buttonY = this.panel.y + 47 + (5 + this.textBlock.getLineCount()) * lineHeight;
      }

      // The selected button gets the lighter fill colour. The second button is 32 pixels lower.
      UiAssets.drawPanel(graphics, buttonX, buttonY, buttonWidth, 22, this.selectedButton == 0 ? 7232632 : 3219516);
      GraphicsUtil.drawStringClipped(
         graphics, UiMessages.startOfflineHangup, GameConfig.screenCenterX, buttonY + 11 - Utils.fontHeight / 2, 17, 16777215
      );
      UiAssets.drawPanel(graphics, buttonX, buttonY + 32, buttonWidth, 22, this.selectedButton == 1 ? 7232632 : 3219516);
      GraphicsUtil.drawStringClipped(
         graphics, UiMessages.helpInstructions, GameConfig.screenCenterX, buttonY + 32 + 11 - Utils.fontHeight / 2, 17, 16777215
      );
   }
}
