/*
 * A modal dialog built by one of the static factories, which set a type code and fill a MessageBox
 * (or, for type 1, the ShopMenu) with formatted text. The owner then drives it through handleKey,
 * update and draw. handleKey reads the box or menu result code for each type, where codes 0 and 1
 * are the two answers and other codes leave the dialog open. Answers go out as Packets over
 * connections taken from PacketRouter. The finished flag tells the owner to dismiss the dialog and
 * dirty asks for a repaint. Types 4 and 1 keep state across calls, so a server reply is picked up
 * later in draw or update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Dialog implements ItemPainter {
   public static final byte TYPE_Warning = 0;
   public static final byte TYPE_Choose = 2;
   public static final byte TYPE_NPC = 4;
   public static final byte TYPE_Wait = 5;
   public static final byte TYPE_Input = 6;
   public static final byte TYPE_Instance = 7;
   public static final byte TYPE_Message = 8;
   public static final byte TYPE_Tip = 9;
   private byte type;
   private byte level;
   private byte mode;
   private MessageBox text;
   private ShopMenu view;
   private InputPacket state;
   private TileGroup target;
   private PlayerInfoPacket panel;
   /**
    * Progress of an NPC or message dialog: 101 shows the first prompt, 104 a follow-up prompt, 106
    * waits for the server reply and 103 shows that reply.
    */
   private byte stage;
   private String title;
   public byte style;
   private byte extra1;
   private byte extra2;
   private String extraText;
   private boolean active;
   private byte arg;
   /**
    * Type 1 only: true while a server response box covers the menu, and keys then go to that box.
    */
   private boolean waitingForInput;
   /**
    * Type 1 only: true from sending a buy request until update sees state.response arrive.
    */
   private boolean waitingForChat;
   protected boolean finished = false;
   protected boolean dirty = false;
   private byte selection;

   public final byte getType() {
      return this.type;
   }

   public final byte getLevel() {
      return this.level;
   }

   public final byte getMode() {
      return this.mode;
   }

   public static Dialog createPrompt(byte mode, String name, byte rank, int value) {
      return createPromptWithText(mode, name, rank, value, null);
   }

   /**
    * Builds a type-6 prompt whose text depends on mode. Modes 2 and 3 choose a challenge text with
    * or without the bet string extra, and mode 7 an invitation that always inserts extra. Any
    * other mode leaves the box empty. The name is wrapped in the rank's colour tag and value fills
    * the second placeholder.
    */
   public static Dialog createPromptWithText(byte mode, String name, byte rank, int value, String extra) {
      Dialog dialog;
      (dialog = new Dialog()).type = TYPE_Input;
      dialog.active = true;
      dialog.level = 3;
      dialog.mode = mode;
      dialog.title = name;
      dialog.arg = rank;
      dialog.text = new MessageBox();
      String s;
      if(mode == 2) {
         if(extra == null) {
            s = Result.fillStrings(UiMessages.challengeInvite, new String[] {RichText.colorTag(Unit.getRankColor(rank), name), String.valueOf(value)});
         } else {
            s = Result.fillStrings(UiMessages.challengeWithBet, new String[] {RichText.colorTag(Unit.getRankColor(rank), name), String.valueOf(value), extra});
         }

         dialog.text.showOptions(s);
      } else if(mode == 3) {
         if(extra == null) {
            s = Result.fillStrings(UiMessages.teamChallenge, new String[] {RichText.colorTag(Unit.getRankColor(rank), name), String.valueOf(value)});
         } else {
            s = Result.fillStrings(UiMessages.teamChallengeBet, new String[] {RichText.colorTag(Unit.getRankColor(rank), name), String.valueOf(value), extra});
         }

         dialog.text.showOptions(s);
      } else if(mode == 7) {
         s = Result.fillStrings(UiMessages.inviteToLocation, new String[] {RichText.colorTag(Unit.getRankColor(rank), name), String.valueOf(value), extra});
         dialog.text.showOptions(s);
      }

      return dialog;
   }

   /**
    * Builds the same type-6 prompt for modes 0, 1 and 6, which use the inviteTeam, tradeInvite and
    * guildInvite texts. Style, extra1, extra2 and extraText are stored so the caller can read them
    * back. In mode 0 extraText must not be null, because its length is read.
    */
   public static Dialog createItemDialog(byte mode, int unused, String name, byte style, byte rank, byte extra2, byte extra1, int value, String extraText) {
      Dialog dialog;
      (dialog = new Dialog()).type = TYPE_Input;
      dialog.active = true;
      dialog.level = 3;
      dialog.mode = mode;
      dialog.style = style;
      dialog.arg = rank;
      dialog.extra2 = extra2;
      dialog.extra1 = extra1;
      dialog.title = name;
      dialog.extraText = extraText;
      dialog.text = new MessageBox();
      String s;
      if(mode == 0) {
         s = Result.fillStrings(UiMessages.inviteTeam, new String[] {RichText.colorTag(Unit.getRankColor(rank), name), String.valueOf(value)});
         // A non-empty extraText is appended through the purposeDetails template and filled into
         // placeholder index 0.
         if(dialog.extraText.length() > 0) {
            s = Result.fillStr(new StringBuffer(String.valueOf(s)).append(UiMessages.purposeDetails).toString(), dialog.extraText, 0);
         }

         dialog.text.showOptions(s);
      } else if(mode == 1) {
         s = Result.fillStrings(UiMessages.tradeInvite, new String[] {RichText.colorTag(Unit.getRankColor(rank), name), String.valueOf(value)});
         dialog.text.showOptions(s);
      } else if(mode == 6) {
         s = Result.fillStrings(UiMessages.guildInvite, new String[] {RichText.colorTag(Unit.getRankColor(rank), name), String.valueOf(value), extraText});
         dialog.text.showOptions(s);
      }

      return dialog;
   }

   /**
    * Type 3 has no named constant; handleKey passes its two answers back through answerJoinRequest
    * as 0 or 1.
    */
   public static Dialog createInfoDialog(byte unused, String name, byte rank, int value) {
      Dialog dialog;
      (dialog = new Dialog()).type = 3;
      dialog.mode = 0;
      dialog.text = new MessageBox();
      String s;
      dialog.text.showOptions(s = Result.fillStrings(UiMessages.joinTeamRequest, new String[] {RichText.colorTag(Unit.getRankColor(rank), name), String.valueOf(value)}));
      return dialog;
   }

   /**
    * Type 5 has no text box: handleKey and draw both return false for it, so only its title, level
    * and mode are of use.
    */
   public static Dialog createStatusDialog(byte unused, int unusedValue, String title) {
      Dialog dialog;
      (dialog = new Dialog()).type = 5;
      dialog.level = 2;
      dialog.mode = 1;
      dialog.title = title;
      return dialog;
   }

   /**
    * Takes the current map state as its panel; the panel's subTitle is the first prompt, and stage
    * 101 waits for the answer to it.
    */
   public static Dialog createNpcDialog() {
      Dialog dialog;
      (dialog = new Dialog()).type = 4;
      dialog.panel = PacketRouter.getMapState();
      dialog.text = new MessageBox();
      dialog.text.showOptions(dialog.panel.subTitle);
      dialog.stage = 101;
      return dialog;
   }

   public static Dialog createMessageDialog(String message, byte mode) {
      Dialog dialog;
      (dialog = new Dialog()).type = TYPE_Message;
      dialog.mode = mode;
      dialog.text = new MessageBox();
      dialog.text.showOptions(message);
      dialog.stage = 104;
      return dialog;
   }

   public static Dialog createTextPanel(String message) {
      Dialog dialog;
      (dialog = new Dialog()).type = TYPE_Warning;
      dialog.text = new MessageBox();
      // Uses showError rather than showOptions, and the panel closes under the type-0 key rules.
      dialog.text.showError(message);
      return dialog;
   }

   public static Dialog createTipPanel(String message) {
      Dialog dialog;
      (dialog = new Dialog()).type = TYPE_Tip;
      dialog.text = new MessageBox();
      dialog.text.showError(message);
      return dialog;
   }

   public static Dialog createOptionDialog(String message, byte mode) {
      Dialog dialog;
      (dialog = new Dialog()).type = TYPE_Instance;
      dialog.mode = mode;
      dialog.text = new MessageBox();
      dialog.text.showOptions(message);
      return dialog;
   }

   public static Dialog createWarningPanel(String message) {
      Dialog dialog;
      (dialog = createTextPanel(message)).level = 4;
      return dialog;
   }

   /**
    * Lets the player confirm a tile of the given TileGroup; the box shows the group header's
    * description.
    */
   public static Dialog createTargetDialog(TileGroup target) {
      Dialog dialog;
      (dialog = new Dialog()).type = TYPE_Choose;
      dialog.text = new MessageBox();
      dialog.level = 1;
      dialog.target = target;
      ItemTooltip2 header;
      dialog.text.showOptions((header = dialog.target.header).describe(false));
      return dialog;
   }

   /**
    * Opens the shared ShopMenu with one row per goods entry and makes this dialog its row painter,
    * so drawItem receives each row. The audio manager stays enabled until the menu is cancelled.
    * state.goods must be present when this is called.
    */
   public static Dialog createQuestDialog() {
      Dialog dialog;
      (dialog = new Dialog()).type = 1;
      dialog.view = ShopMenu.getInstance();
      SpriteFrame frame = new SpriteFrame(UiAssets.getCaption(), 30);
      dialog.state = PacketRouter.getInfoState();
      byte count = dialog.state.goods.count;
      dialog.view.open(count, frame, (byte)4, false, false, (byte)0);
      dialog.view.setItemPainter(dialog);
      dialog.waitingForInput = false;
      dialog.waitingForChat = false;
      AudioManager.getInstance().setEnabled(true);
      return dialog;
   }

   /**
    * Resets the clip to the whole screen before drawing, then draws the name of goods row index 5
    * pixels right of x.
    */
   public final void drawItem(Graphics g, int index, int x, int y) {
      String s = this.state.goods.names[index];
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      g.setColor(16777215);
      g.drawString(s, x + 5, y, 20);
   }

   /**
    * With selection 0, a warning or tip panel closes on any key other than -1.
    */
   public final void setSelection(byte selection) {
      this.selection = selection;
   }

   /**
    * Routes a key by type and returns whether the owner should treat it as handled. Type 5 returns
    * false, and so does a type-6 prompt that is inactive or unanswered; an answered prompt returns
    * dirty, which is true there. Every other type returns true.
    */
   public final boolean handleKey(int key) {
      switch(this.type) {
      case 0:
      case 9:
         this.dirty = true;
         // With selection 0 any key except -1 closes the panel; otherwise it closes only when the
         // box returns code 1 and the key is 22.
         if(this.selection == 0) {
            if(key != -1) {
               this.finished = true;
               this.dirty = true;
            }
         } else {
            Result warningResult;
            if((warningResult = this.text.handleKey(key)).code == 1 && key == 22) {
               this.finished = true;
               this.dirty = true;
            }
         }
         break;
      case TYPE_NPC:
         this.dirty = true;
         // In stage 101, answer 0 switches to the stage-104 prompt when subType is 1; otherwise it
         // sends request 0 and waits in stage 106 for draw to show the reply. Answer 1 closes the
         // dialog.
         if(this.stage == 101) {
            Result hintResult;
            if((hintResult = this.text.handleKey(key)).code == 0) {
               if(this.panel.subType == 1) {
                  this.text.showOptions(UiMessages.noCardMessage);
                  this.stage = 104;
               } else {
                  this.panel.hasSubTitle = false;
                  this.panel.sendRequest((byte)0);
                  this.stage = 106;
               }
            } else if(hintResult.code == 1) {
               this.panel.hasSubTitle = false;
               this.finished = true;
            }
         } else if(this.stage == 104) {
            Result failResult;
            if((failResult = this.text.handleKey(key)).code == 0) {
               // Answer 0 in stage 104 sets audio state 2 and pushes the recharge screen before
               // closing.
               AudioManager.getInstance().setState((byte)2);
               BattleState.getInstance().pushScreen(new RechargeScreen());
               this.finished = true;
            } else if(failResult.code == 1) {
               this.finished = true;
            }
         } else if(this.stage == 103) {
            Result successResult;
            if((successResult = this.text.handleKey(key)).code == 1) {
               this.finished = true;
            }
         }
         break;
      case TYPE_Wait:
         return false;
      case TYPE_Input:
         if(this.active) {
            Result inputResult = this.text.handleKey(key);
            int choice = -1;
            if(inputResult.code == 0) {
               choice = 0;
               this.dirty = true;
               this.finished = true;
            } else if(inputResult.code == 1) {
               choice = 1;
               this.dirty = true;
               this.finished = true;
            }

            // Each mode sends its answer byte, 0 or 1, with a different command or call. Mode 1
            // also deactivates the prompt and finishes only on choice 1, so after choice 0 it
            // stays open but is neither drawn nor keyed.
            if(choice != -1) {
               if(this.mode == 0) {
                  Connection2 teamConnection = PacketRouter.getChatState();
                  Packet teamPacket;
                  (teamPacket = new Packet()).setCommand(2308);
                  teamPacket.writeByte((byte)choice);
                  teamConnection.send(teamPacket);
               } else if(this.mode == 7) {
                  Connection2 locationConnection = PacketRouter.getChatState();
                  Packet locationPacket;
                  (locationPacket = new Packet()).setCommand(2390);
                  locationPacket.writeByte((byte)choice);
                  locationConnection.send(locationPacket);
               } else if(this.mode == 1) {
                  this.finished = choice == 1;
                  this.active = false;
                  Connection2 tradeConnection = PacketRouter.getClanState();
                  Packet tradePacket;
                  (tradePacket = new Packet()).setCommand(2820);
                  tradePacket.writeByte((byte)choice);
                  tradeConnection.send(tradePacket);
               } else if(this.mode == 2) {
                  PacketRouter.getTradeState().answerChallenge((byte)1, (byte)choice);
               } else if(this.mode == 3) {
                  PacketRouter.getTradeState().answerChallenge((byte)2, (byte)choice);
               } else if(this.mode == 6) {
                  Connection2 guildConnection = PacketRouter.getCameraState();
                  Packet guildPacket;
                  (guildPacket = new Packet()).setCommand(4884);
                  guildPacket.writeByte((byte)choice);
                  guildConnection.send(guildPacket);
               }

               return this.dirty;
            }
         }

         return false;
      case 1:
         // While a response box is shown, keys go only to it; code 1 hides it and hands keys back
         // to the menu.
         if(this.waitingForInput) {
            Result replyResult;
            if((replyResult = this.text.handleKey(key)).code == 1) {
               this.waitingForInput = false;
            }

            this.dirty = true;
            return true;
         }

         // While waiting for the reply to a buy, keys are swallowed.
         if(this.waitingForChat) {
            this.dirty = true;
            return true;
         }

         Result menuResult;
         if((menuResult = this.view.handleKey(key)).code == 1) {
            // Cancelling clears the goods list and disables the audio manager, undoing what
            // createQuestDialog set up.
            this.state.goods = null;
            this.finished = true;
            this.dirty = true;
            AudioManager.getInstance().setEnabled(false);
         } else if(menuResult.code == 0) {
            this.state.response = null;
            Connection2 connection = this.state;
            // Code 0 buys the row under the cursor with a command-40 packet whose two-byte body
            // holds the item id as a short.
            short itemId = this.state.goods.ids[this.view.getCursor()];
            Packet buyPacket;
            (buyPacket = new Packet()).setCommand(40);
            buyPacket.setBody(new byte[2]);
            buyPacket.writeShort(itemId);
            connection.send(buyPacket);
            this.waitingForChat = true;
            this.dirty = true;
         }
         break;
      case 2:
         // Key 21 sends the selected tile's x and y as two bytes with command 2, then sets audio
         // state 0 and mode 1. Key 22 cancels. Any other key closes the dialog only when the map
         // no longer has a tile group.
         if(key == 21) {
            PacketRouter.getCombatState().sending = false;
            Connection2 moveConnection = PacketRouter.getCombatState();
            byte tileX = this.target.xs[this.target.selected];
            byte tileY = this.target.ys[this.target.selected];
            Packet movePacket;
            (movePacket = new Packet()).setCommand(2);
            movePacket.setStatus((byte)0);
            movePacket.setBody(new byte[2]);
            movePacket.writeByte(tileX);
            movePacket.writeByte(tileY);
            moveConnection.send(movePacket);
            AudioManager.getInstance().setState((byte)0);
            AudioManager.getInstance().setMode((byte)1);
            this.finished = true;
            this.dirty = true;
         } else if(key == 22) {
            this.finished = true;
            this.dirty = true;
         } else if(GameMap.getInstance().getSprites().getTileGroup() == null) {
            this.finished = true;
         }
         break;
      case 3:
         Result joinResult;
         if((joinResult = this.text.handleKey(key)).code == 0) {
            PacketRouter.getChatState().answerJoinRequest((byte)0);
            this.dirty = true;
            this.finished = true;
         } else if(joinResult.code == 1) {
            PacketRouter.getChatState().answerJoinRequest((byte)1);
            this.dirty = true;
            this.finished = true;
         }
         break;
      case TYPE_Instance:
         // Key 22 closes the dialog, only keys 21 and 5 confirm it, and other keys just mark it
         // for repaint.
         this.dirty = true;
         if(key == 22) {
            this.finished = true;
            this.dirty = true;
            break;
         } else if(key != 21 && key != 5) {
            break;
         }

         // In mode 1, confirming opens the unit detail screen if audio state is already 2, or if
         // audio mode is 4, after first setting state 2.
         if(this.mode == 1) {
            if(AudioManager.getInstance().getState() == 2) {
               BattleState.getInstance().pushScreen(new UnitDetailScreen());
            } else if(AudioManager.getInstance().getMode() == 4) {
               AudioManager.getInstance().setState((byte)2);
               BattleState.getInstance().pushScreen(new UnitDetailScreen());
            }
         }

         this.finished = true;
         this.dirty = true;
         break;
      case TYPE_Message:
         this.dirty = true;
         // Answer 0 runs the mode's action: mode 1 opens the unit detail screen, and mode 2 sends
         // a bodiless command-5654 packet on the login connection. Either answer closes the
         // dialog.
         if(this.stage == 104) {
            Result messageResult;
            if((messageResult = this.text.handleKey(key)).code == 0) {
               if(this.mode == 1) {
                  AudioManager.getInstance().setState((byte)2);
                  BattleState.getInstance().pushScreen(new UnitDetailScreen());
               } else if(this.mode == 2) {
                  Connection2 messageConnection = PacketRouter.getLoginState();
                  Packet messagePacket;
                  (messagePacket = new Packet()).setCommand(5654);
                  messageConnection.send(messagePacket);
               }

               this.finished = true;
            } else if(messageResult.code == 1) {
               this.finished = true;
            }
         }
      }

      return true;
   }

   /**
    * Returns false only for type 5 and for an inactive type-6 prompt, telling the caller nothing
    * was drawn.
    */
   public final boolean draw(Graphics g) {
      switch(this.type) {
      case 0:
      case 2:
      case 3:
      case TYPE_Instance:
      case TYPE_Message:
      case 9:
         this.text.paint(g);
         break;
      case TYPE_NPC:
         // The first time the panel reports a reply, stage 106 becomes 103: the panel's extra text
         // replaces the box content, and hasSubTitle is cleared so this happens once.
         if(this.stage == 106 && this.panel.hasSubTitle) {
            this.panel.hasSubTitle = false;
            this.text.showError(this.panel.extra);
            this.stage = 103;
         }

         // Stage 106 draws the box plus a header marker while it waits, stages 101, 104 and 103
         // draw only the box, and any other stage draws nothing.
         if(this.stage != 101 && this.stage != 104 && this.stage != 103) {
            if(this.stage == 106) {
               this.text.paint(g);
               UiRenderer.drawHeaderLeft(g);
            }
            break;
         }

         this.text.paint(g);
         break;
      case TYPE_Wait:
         return false;
      case TYPE_Input:
         if(this.active) {
            this.text.paint(g);
         }

         return this.active;
      case 1:
         // Draws the menu first, then any response box on top of it, then the waiting marker.
         this.view.paint(g);
         if(this.waitingForInput) {
            this.text.paint(g);
         }

         if(this.waitingForChat) {
            UiRenderer.drawHeaderLeft(g);
         }
      }

      return true;
   }

   /**
    * Only type 1 does work here. Once a buy reply arrives, a fresh MessageBox shows its text and
    * response is cleared so the reply is shown once. Keys then move to that box.
    */
   public final void update() {
      switch(this.type) {
      case 1:
         if(this.waitingForChat && this.state.response != null) {
            this.waitingForChat = false;
            this.text = new MessageBox();
            this.text.showError(this.state.response.text);
            this.state.response = null;
            this.waitingForInput = true;
         }
      default:
      }
   }

   public final String getTitle() {
      return this.title;
   }

   public final byte getExtra1() {
      return this.extra1;
   }

   public final byte getExtra2() {
      return this.extra2;
   }
}
