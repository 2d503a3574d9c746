/*
 * Runs the role-slot screen as a state machine keyed on the inherited layer field. While a state
 * waits on the server or a message box, zOrder holds the state to return to. enter() sends a login
 * request and reset() asks for the role list. update() polls the flags that PacketRouter's info
 * state exposes and moves between the slot list, the appearance page, name entry, the delete
 * countdown and the waits for results. onKey() and commandAction() turn input into state changes
 * and requests, and render() draws whatever the current layer needs. The slot list, figures,
 * selection and scroll offset stay consistent through role creation, deletion and selection.
 */
package unnamed;

import com.evrabex.GameCanvas;
import com.evrabex.GameLoop;
import com.evrabex.MainMidlet;

import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class TeamEditScreen extends UiNode implements CommandListener {

   /**
    * Selected row on the appearance page, from 0 to 5. Rows 0 to 3 are option pickers, row 4 opens
    * name entry and row 5 submits the new role.
    */
   private byte menuIndex = 0;


   /**
    * Holds one entry per table slot, set in state 7 to the slot's flagsA value minus one. It is
    * sized to the table's capacity, not its count.
    */
   private int[] portraitIds;


   /**
    * Holds one avatar per table slot, built by buildFigures. Entries at or past the role count
    * stay null, and drawSlotPage paints the selected slot's avatar only when it is non-null.
    */
   private HeroAvatar[] figures;





   /**
    * Holds the role id each figure was built for, parallel to figures. After a deletion shifts the
    * arrays, freed entries are set to -1.
    */
   private int[] figureKeys;


   /**
    * Avatar shown on the appearance page. It is created in enterState(8) and rebuilt by
    * updatePreview, and drawAppearance paints it with no null check, so state 8 must be entered
    * through enterState.
    */
   private HeroAvatar previewFigure;


   // glyph ids of the row labels on the appearance page
   private static final byte[] labelIds;


   /**
    * Index of the first option row, kept in 0..1 by modulo 2. The value sent to the server is this
    * plus one.
    */
   private byte hairStyleIndex;


   /**
    * Index of the second option row, kept in 0..4 by modulo 5. Together with hairStyleIndex it
    * picks a description: index faceIndex + hairStyleIndex * 5, so hair 1 and face 2 give entry 7.
    */
   private byte faceIndex;


   /**
    * Index of the third option row, kept in 0..1. It is sent as is, not plus one.
    */
   private byte colorIndex;




   /**
    * Index of the fourth option row, kept in 0..3 and drawn as a digit.
    */
   private byte accessoryIndex;


   /**
    * Name entry field, created on the first visit to state 9 and reused after that. It takes at
    * most 8 characters.
    */
   private TextField nameField;


   /**
    * Name chosen for the new role. It is reset to an empty string on entering state 8 and replaced
    * only after commandAction accepts the input.
    */
   private String nickname;


   /**
    * Absolute slot index in the role table, not the row on screen. The visible row is selectedSlot
    * - scrollOffset.
    */
   private byte selectedSlot;


   /**
    * Frame counter for the appearance page, used to advance the shared arrow animation only on
    * every third frame.
    */
   private byte animTick;




   /**
    * First slot shown in the four-row window of the slot list. selectedSlot is kept within
    * scrollOffset to scrollOffset + 3.
    */
   private byte scrollOffset = 0;



   /**
    * Time the delete countdown began, in milliseconds. It is set when the delete is confirmed in
    * state 10 and read in state 13.
    */
   private long startTime;








   /**
    * Called each frame. States 7 and 8 animate figures, and the other handled states poll a
    * response flag once and clear it so each response is acted on only once.
    */
   public final void update() {
      switch(super.layer) {
      case 7:
      case 8:
         // Only the selected slot's figure is refreshed, so figures in other slots keep their last
         // frame.
         for(int slot = 0; slot < this.figures.length; ++slot) {
            if(this.figures[slot] != null && slot == this.selectedSlot) {
               HeroAvatar figure = this.figures[slot];
               figure.refresh();
            }
         }

         if(super.layer == 8) {
            if(this.previewFigure != null) {
               HeroAvatar figure = this.previewFigure;
               figure.refresh();
            }
         }
         break;
      case 11: {
         InputPacket deleteState;
         // hasSkip marks a delete response, and skipKind 0 means it succeeded.
         if((deleteState = PacketRouter.getInfoState()).hasSkip) {
            deleteState.hasSkip = false;
            if(deleteState.skipKind == 0) {
               this.showMessage(UiMessages.roleDeleted);
               RecordTable2 table = deleteState.inputConfig;
               // Count is lowered before the shift, so the loop copies entries down up to the new
               // count. With 3 roles and slot 0 deleted, count becomes 2, slot 0 takes slot 1 and
               // slot 1 takes slot 2. The old last entry stays beyond count.
               --table.count;

               // close the gap left by the deleted role
               for(int slot = this.selectedSlot; slot < table.count; ++slot) {
                  table.values[slot] = table.values[slot + 1];
                  table.typeCodes[slot] = table.typeCodes[slot + 1];
                  table.flagsA[slot] = table.flagsA[slot + 1];
                  table.flagsB[slot] = table.flagsB[slot + 1];
                  table.numbers[slot] = table.numbers[slot + 1];
                  table.nameA[slot] = table.nameA[slot + 1];
                  table.nameB[slot] = table.nameB[slot + 1];
                  table.flagsC[slot] = table.flagsC[slot + 1];
                  table.subItems[slot] = table.subItems[slot + 1];
               }

               // The figures are shifted across the whole array and not just up to count, so that
               // each step clears slot + 1. The final entry ends up null with key -1.
               this.figures[this.selectedSlot] = null;
               this.figureKeys[this.selectedSlot] = -1;

               for(int slot = this.selectedSlot; slot < this.figures.length - 1; ++slot) {
                  this.figures[slot] = this.figures[slot + 1];
                  this.figureKeys[slot] = this.figureKeys[slot + 1];
                  this.figures[slot + 1] = null;
                  this.figureKeys[slot + 1] = -1;
               }

               // When the last role was deleted, the selection now sits on an empty slot, so the
               // hint switches to the empty-slot text.
               if(this.selectedSlot >= deleteState.inputConfig.count) {
                  this.showSlotHint();
               }

               // The result message returns to the slot list once it is dismissed.
               super.zOrder = 7;
            } else {
               this.showMessage(UiMessages.roleDeleteFailed);
               super.zOrder = 7;
            }
         }
         break;
      }
      case 12:
         if(PacketRouter.getInfoState().selectReceived) {
            PacketRouter.getInfoState().selectReceived = false;
            // A selectResult of 0 means the role was accepted. Settings are saved, and figures,
            // the preview and the role table are dropped before control passes to
            // GameLoop.handleAction.
            if(PacketRouter.getInfoState().selectResult == 0) {
               GameSettings2.getInstance().save();
               FlowScreen.getInstance().clearResources();
               GameLoop.handleAction((byte)1, (byte)0);
               if(this.figures != null) {
                  for(int slot = 0; slot < this.figures.length; ++slot) {
                     this.figures[slot] = null;
                  }
               }

               this.previewFigure = null;
               PacketRouter.getInfoState().inputConfig = null;
            } else {
               switch(PacketRouter.getInfoState().selectResult) {
               case 1:
                  this.showMessage(UiMessages.selectErrorCode1);
                  break;
               case 5:
                  this.showMessage(UiMessages.selectErrorCode5);
                  break;
               case 6:
                  this.showMessage(UiMessages.selectErrorCode6);
                  break;
               case 7:
                  this.showMessage(UiMessages.selectErrorCode7);
                  break;
               default:
                  this.showMessage(UiMessages.selectErrorOther);
               }

               // On a failed select, the screen falls back to the loading scene in state 0 only if
               // FlowScreen reports ready. Otherwise it stays in state 12 with the flag cleared.
               if(FlowScreen.getInstance().isReady()) {
                  super.layer = 0;
               }
            }
         }
         break;
      case 13: {
         // a delete request is only sent once the 20 second countdown has run out
         if(System.currentTimeMillis() - this.startTime < 20000L) {
            RecordTable2 table = PacketRouter.getInfoState().inputConfig;
            int color = Unit.getRankColor(table.flagsA[this.selectedSlot]);
            String name = table.nameA[this.selectedSlot];
            String rankName = Unit.getRankName(table.flagsA[this.selectedSlot]);
            int number = table.numbers[this.selectedSlot];
            // Counts down in whole seconds. After 4500 ms have passed, 4500 / 1000 = 4, so 16
            // seconds are shown. The message box is refilled each frame with the current value.
            int secondsLeft = 20 - (int)((System.currentTimeMillis() - this.startTime) / 1000L);
            String text = Result.fillStrings(UiMessages.deleteCountdownFormat, new String[]{RichText.colorTag(color, name), String.valueOf(number), rankName, String.valueOf(secondsLeft)});
            MessageBox.getInstance().showError(text);
         } else {
            // hasSkip is cleared before sending, so update in state 11 reacts only to the response
            // to this request.
            PacketRouter.getInfoState().hasSkip = false;
            Connection2 connection = PacketRouter.getInfoState();
            int roleId = PacketRouter.getInfoState().inputConfig.values[this.selectedSlot];
            // delete-role request
            Packet packet;
            (packet = new Packet()).setCommand(36);
            // The body holds exactly the 4-byte role id.
            packet.setBody(new byte[4]);
            packet.writeInt(roleId);
            connection.send(packet);
            // Waits in state 11 for the delete response.
            super.layer = 11;
         }
         break;
      }
      case 100: {
         // A login result of 0 leaves the state unchanged so the role list can be handled below.
         // Code 1 goes on to wait for a select result, with zOrder remembering 100. Codes 3 to 6
         // clear the cache and fall back to state 0, and any other code changes nothing.
         if(PacketRouter.getInfoState().loginReceived) {
            PacketRouter.getInfoState().loginReceived = false;
            byte code;
            if((code = PacketRouter.getInfoState().loginResult) != 0) {
               if(code == 1) {
                  super.zOrder = super.layer;
                  super.layer = 12;
               } else if(code == 3) {
                  PacketRouter.clearCache();
                  MessageBox.getInstance().showError(UiMessages.loginErrorCode3);
                  super.layer = 0;
               } else if(code == 4) {
                  PacketRouter.clearCache();
                  MessageBox.getInstance().showError(UiMessages.loginErrorCode4);
                  super.layer = 0;
               } else if(code == 5) {
                  PacketRouter.clearCache();
                  MessageBox.getInstance().showError(UiMessages.loginErrorCode5);
                  super.layer = 0;
               } else if(code == 6) {
                  PacketRouter.clearCache();
                  MessageBox.getInstance().showError(UiMessages.loginErrorCode6);
                  super.layer = 0;
               }
            }
         }

         if(PacketRouter.getInfoState().listReceived) {
            PacketRouter.getInfoState().listReceived = false;
            // Only list kind 0 counts as a valid role list, and any other kind is treated as a
            // failure.
            switch(PacketRouter.getInfoState().inputConfig.kind) {
            case 0:
               // Unless the saved settings match this server and the group flag is set, the
               // pending role id is reset to -1 and the selection goes back to the first slot.
               if(!GameSettings2.getInstance().isSameServer() || !GameSettings2.getInstance().isGroupApplied()) {
                  GameSettings2.getInstance().setPendingCount(-1);
                  GameSettings2.getInstance().save();
                  this.selectedSlot = 0;
                  this.scrollOffset = 0;
               }

               // Figures must be built before entering state 7, because drawSlotPage and update
               // read them from the first frame.
               this.buildFigures();
               this.enterState((byte)7);
               this.showSlotHint();
               break;
            default:
               PacketRouter.clearCache();
               MessageBox.getInstance().showError(UiMessages.roleListFailed);
               super.layer = 0;
            }
         }
         break;
      }
      case 112:
         switch(super.zOrder) {
         case 8:
            // Only handled while the appearance page (zOrder 8) started the create. createResult
            // stays non-null until it is handled here.
            if(PacketRouter.getInfoState().createResult != null) {
               switch(PacketRouter.getInfoState().createResult.kind) {
               case 0:
                  // Success is applied only after the refreshed role list has also arrived. Until
                  // then the method returns without clearing createResult, so the next frame
                  // checks again.
                  if(PacketRouter.getInfoState().listReceived) {
                     this.buildFigures();
                     super.zOrder = 7;
                     this.showMessage(UiMessages.roleCreated);
                     // The new role is the last one, at count - 1. The window scrolls so it shows
                     // as the bottom row: with 5 roles the selection is 4 and scrollOffset becomes
                     // 1.
                     this.selectedSlot = PacketRouter.getInfoState().inputConfig.count;
                     --this.selectedSlot;
                     this.scrollOffset = this.selectedSlot > 3?(byte)(this.selectedSlot - 3):0;
                     this.showSlotHint();
                     break;
                  }
                  return;
               case 1:
                  // Every create failure returns to the appearance page once its message is
                  // dismissed, so the chosen options can be changed and sent again.
                  super.zOrder = 8;
                  this.showMessage(UiMessages.createErrorCode1);
                  break;
               case 2:
                  super.zOrder = 8;
                  this.showMessage(UiMessages.createErrorCode2);
                  break;
               case 3:
                  super.zOrder = 8;
                  this.showMessage(UiMessages.createErrorCode3);
                  break;
               case 4:
                  super.zOrder = 8;
                  this.showMessage(UiMessages.roleLimitReached);
                  break;
               case 5:
                  super.zOrder = 8;
                  this.showMessage(UiMessages.createErrorCode5);
                  break;
               case 6:
                  super.zOrder = 8;
                  this.showMessage(UiMessages.createErrorCode6);
                  break;
               case 7:
                  super.zOrder = 8;
                  this.showMessage(UiMessages.createErrorCode7);
                  break;
               case 8:
                  super.zOrder = 8;
                  this.showMessage(UiMessages.createErrorCode8);
                  break;
               case 9:
                  super.zOrder = 8;
                  this.showMessage(UiMessages.createErrorOther);
                  break;
               default:
                  super.zOrder = 8;
                  this.showMessage(UiMessages.createErrorOther);
               }

               // Cleared only after a final outcome, so each result is shown once.
               PacketRouter.getInfoState().createResult = null;
            }
         }
         break;
      default:
         break;
      }

   }

   /**
    * Refreshes the notice line with one of two texts, depending on whether the selected slot holds
    * a role.
    */
   private void showSlotHint() {
      // A slot holds a role when its index is below the count and the count is positive.
      boolean occupied = (this.selectedSlot < PacketRouter.getInfoState().inputConfig.count) & PacketRouter.getInfoState().inputConfig.count > 0;
      String hint;
      if(occupied) {
         hint = new StringBuffer(String.valueOf(GameConfig.titleLabel)).append(UiMessages.OrSeparator).append(GameConfig.optionsLabel).append(UiMessages.hintOccupiedMiddle).append(GameConfig.exitLabel).append(UiMessages.hintOccupiedEnd).toString();
      } else {
         hint = new StringBuffer(String.valueOf(GameConfig.titleLabel)).append(UiMessages.OrSeparator).append(GameConfig.optionsLabel).append(UiMessages.hintEmptyEnd).toString();
      }

      UiRenderer.showNotice(hint);
   }

   /**
    * Shows the message and enters state 103. After the box is dismissed onKey returns to zOrder,
    * so the caller must set zOrder itself.
    */
   private void showMessage(String message) {
      MessageBox.getInstance().showError(message);
      super.layer = 103;
   }

   /**
    * Both arrays are newly allocated at table capacity, so every figure is null and every key 0.
    * Each slot below the count therefore gets a fresh avatar built from the table's type, flag and
    * sprite data, while later slots stay null.
    */
   private void buildFigures() {
      RecordTable2 table = PacketRouter.getInfoState().inputConfig;
      int capacity = PacketRouter.getInfoState().inputConfig.values.length;
      this.figures = new HeroAvatar[capacity];
      this.figureKeys = new int[capacity];

      for(int slot = 0; slot < table.count; ++slot) {
         int key = table.values[slot];
         if(key != this.figureKeys[slot] || this.figures[slot] == null) {
            byte typeCode = table.typeCodes[slot];
            byte flagA = table.flagsA[slot];
            byte flagB = table.flagsB[slot];
            byte flagC = table.flagsC[slot];
            HeroSprites sprites = table.subItems[slot];
            (this.figures[slot] = new HeroAvatar()).setAppearanceAndLevel(typeCode, flagA, flagC, flagB);
            this.figures[slot].applyState(sprites);
            this.figures[slot].applyPose((byte)2, (byte)1);
            this.figureKeys[slot] = key;
         }
      }

   }

   /**
    * Starts the screen by sending a login request and entering state 100, where update waits for
    * the login and role-list responses.
    */
   public final void enter() {
      UiAssets.loadZt();
      PacketRouter.getInfoState().loginReceived = false;
      int roleId = 0;
      // When FlowScreen is ready, the saved pending role id is reused and the scene is reset for
      // it. Otherwise 0 is sent and stored.
      if(FlowScreen.getInstance().isReady()) {
         clearScene(roleId = GameSettings2.getInstance().getPendingCount());
      }

      GameSettings2.getInstance().setPendingCount(roleId);
      FlowScreen.sceneIndex = PacketRouter.handler().accountId;
      FlowScreen.pageTitle = PacketRouter.handler().accountName; // the account the recharge SMS names (its first letter)
      Connection2 connection = PacketRouter.getInfoState();
      int accountId = PacketRouter.handler().accountId;
      String accountName = PacketRouter.handler().accountName;
      // login request
      Packet packet;
      (packet = new Packet()).setCommand(16);
      packet.setStatus((byte)2);
      byte[] nameBytes = TimedNode.encodeLengthPrefixed(accountName);
      // Body size is the name bytes plus 13: account id 4, role id 4, three single bytes and one
      // short of 2.
      packet.setBody(new byte[(short)(nameBytes.length + 13)]);
      packet.writeInt(accountId);
      packet.writeBytes(nameBytes);
      packet.writeInt(roleId);
      packet.writeByte(GameConfig.gameMode);
      packet.writeByte(GameConfig.difficulty);
      packet.writeShort(GameConfig.stageIndex);
      packet.writeByte((byte)0);
      connection.send(packet);
      // The handler's account data is cleared only after it has been copied into the packet and
      // FlowScreen.
      PacketRouter.handler().clear();
      super.layer = 100;
   }

   /**
    * Asks the server for the role list again. listReceived is cleared first, so state 100 waits
    * for this response and not an earlier one.
    */
   public final void reset() {
      FlowScreen.getInstance().setReady(false);
      this.previewFigure = null;
      PacketRouter.getInfoState().listReceived = false;
      Connection2 connection = PacketRouter.getInfoState();
      // role-list request
      Packet packet;
      (packet = new Packet()).setCommand(20);
      connection.send(packet);
      super.layer = 100;
   }

   /**
    * Sets the layer first, then prepares the page that state needs. States other than 7, 8 and 9
    * only change the layer.
    */
   private void enterState(byte state) {
      super.layer = state;
      CommandForm.getInstance();
      switch(state) {
      case 7:
         // Clearing parent makes render in states 12 and 100 draw the slot list instead of the
         // parent scene.
         super.parent = null;
         this.portraitIds = null;
         UiAssets.resetState(0, 3, 1, 0);
         this.portraitIds = new int[PacketRouter.getInfoState().inputConfig.values.length];

         for(int slot = 0; slot < PacketRouter.getInfoState().inputConfig.count; ++slot) {
            int portrait = PacketRouter.getInfoState().inputConfig.flagsA[slot] - 1;
            this.portraitIds[slot] = portrait;
         }

         UiAssets.loadSz();
         break;
      case 8:
         this.nickname = "";
         this.previewFigure = new HeroAvatar();
         this.previewFigure.setAppearanceAndLevel((byte)(this.hairStyleIndex + 1), (byte)(this.faceIndex + 1), this.colorIndex, this.accessoryIndex);
         this.previewFigure.applyState((HeroSprites)null);
         // Shows the description for the current pair of options. The index runs from 0 to 9 given
         // the ranges of the two indices.
         TextBox.getInstance().showCentered(PacketRouter.getInfoState().roleDescriptions[this.faceIndex + this.hairStyleIndex * 5], 22, 212, 199, 65);
         break;
      case 9:
         if(this.nameField == null) {
            // The 8 here is the field's maximum length in characters. commandAction also limits
            // the GBK byte length.
            this.nameField = new TextField(UiMessages.nameFieldLabel, "", 8, 0);
         }

         this.nameField.setString(this.nickname);
         CommandForm form = CommandForm.getInstance();
         ((Form)form).deleteAll();
         ((Form)form).append(this.nameField);
         ((Form)form).append(UiMessages.nameFieldHint);
         // Name entry moves off the game canvas onto the form, and commandAction handles its two
         // commands.
         form.setListener(this);
         MainMidlet.show(form);
         break;
      default:
      }
   }

   /**
    * Resets the player, audio and packet sequence for the given role id before a role is used.
    */
   private static void clearScene(int roleId) {
      Battlefield.getInstance().resetPlayer();
      Battlefield.getInstance().getPlayer().setRoleId(roleId);
      AudioManager.getInstance().reset();
      PacketSender.setSequence(roleId);
   }

   public final void onKey(int key) {
      switch(super.layer) {
      case 0:
         // A dismissed message, code 1, hands control back to FlowScreen.
         if(MessageBox.getInstance().handleKey(key).code == 1) {
            FlowScreen.getInstance().handleMenuChoice(1);
         }
         break;
      case 7: {
         // Index of the last role, or -1 when there are none, so any selection counts as empty in
         // that case.
         byte lastSlot = (byte)(PacketRouter.getInfoState().inputConfig.count - 1);
         // Keys 21 and 5 confirm and fall through to the code after this block. Every other key is
         // handled here and returns.
         if(key != 21 && key != 5) {
            if(key == 22) {
               ((UiNode)FlowScreen.getInstance().getLoadingScene()).setParent(this);
               FlowScreen.getInstance().handleMenuChoice(1);
            } else if(key == 3) {
               byte count = PacketRouter.getInfoState().inputConfig.count;
               boolean wasOccupied = (this.selectedSlot < count) & count > 0;
               // Key 3 moves the selection one slot toward the top inside the window. At the top
               // row it scrolls instead, when the window is not already at slot 0.
               if(this.selectedSlot > this.scrollOffset) {
                  --this.selectedSlot;
                  boolean occupied = (this.selectedSlot < count) & count > 0;
                  if(wasOccupied != occupied) {
                     this.showSlotHint();
                  }
               } else if(this.selectedSlot == this.scrollOffset && this.scrollOffset > 0) {
                  --this.scrollOffset;
                  --this.selectedSlot;
               }
            } else if(key == 1) {
               byte count = PacketRouter.getInfoState().inputConfig.count;
               boolean wasOccupied = (this.selectedSlot < count) & count > 0;
               // Key 1 moves down inside the four-row window. At the bottom row it scrolls when
               // the selection is exactly 3 or when more roles follow. With 5 roles, offset 0 and
               // selection 3, it scrolls to offset 1 and selection 4, and stops there.
               if(this.selectedSlot >= this.scrollOffset && this.selectedSlot < this.scrollOffset + 3) {
                  ++this.selectedSlot;
                  boolean occupied = (this.selectedSlot < count) & count > 0;
                  if(wasOccupied != occupied) {
                     this.showSlotHint();
                  }
               } else if(this.selectedSlot == this.scrollOffset + 3 && (this.selectedSlot == 3 || this.selectedSlot < count - 1)) {
                  ++this.scrollOffset;
                  ++this.selectedSlot;
               }
            } else if(key == 12) {
               byte count = PacketRouter.getInfoState().inputConfig.count;
               // Deletion is offered only for a slot that holds a role.
               if((this.selectedSlot < count) & count > 0) {
                  MessageBox.getAltInstance().showOptions(UiMessages.deleteConfirm);
                  super.layer = 10;
               }
            }

            return;
         } else if(this.selectedSlot > lastSlot) {
            // an empty slot opens the role creation page
            if(lastSlot >= 4) {
               MessageBox.getInstance().showError(UiMessages.roleLimitReached);
               super.zOrder = 7;
               super.layer = 103;
            } else {
               Random random = new Random();
               this.hairStyleIndex = 1;
               // nextInt(1499999) returns at most 1499998, and 1499998 / 300000 = 4, so the random
               // face index falls in 0..4.
               this.faceIndex = (byte)(random.nextInt(1499999) / 300000);
               this.colorIndex = 0;
               this.accessoryIndex = 0;
               this.enterState((byte)8);
               this.portraitIds[this.selectedSlot] = 0;
               this.menuIndex = 0;
            }

            return;
         }

         // Confirming on an occupied slot saves its role id as pending, resets the scene and sends
         // a select request. The request is answered in state 12, which returns to the slot list
         // on error.
         int roleId = PacketRouter.getInfoState().inputConfig.values[this.selectedSlot];
         GameSettings2.getInstance().setPendingCount(roleId);
         GameSettings2.getInstance().save();
         PacketRouter.getInfoState().selectReceived = false;
         clearScene(roleId);
         Connection2 connection = PacketRouter.getInfoState();
         // select-role request
         Packet packet;
         (packet = new Packet()).setCommand(24);
         packet.writeInt(roleId);
         connection.send(packet);
         super.layer = 12;
         super.zOrder = 7;
         break;
      }
      case 8:
         if(key == 21 || key == 5) {
            // Confirm on row 4 opens name entry, and on row 5 it submits, provided a name has been
            // set.
            if(this.menuIndex == 4) {
               this.enterState((byte)9);
            } else if(this.menuIndex == 5) {
               if(this.nickname == null) {
                  MessageBox.getInstance().showError(UiMessages.nicknameEmpty);
                  super.zOrder = super.layer;
                  super.layer = 103;
                  return;
               }

               if(this.nickname.length() == 0) {
                  MessageBox.getInstance().showError(UiMessages.nicknameEmpty);
                  super.zOrder = super.layer;
                  super.layer = 103;
                  return;
               }

               // zOrder 8 tells update in state 112 that this page sent the create, and error
               // messages return here.
               super.zOrder = super.layer;
               this.enterState((byte)112);
               MainMidlet.show(GameCanvas.getInstance());
               RecordTable2 table;
               // The choices are written into the table entry just past the last role without
               // changing count. listReceived is cleared so update in state 112 waits for the new
               // list.
               byte newSlot = (table = PacketRouter.getInfoState().inputConfig).count;
               table.nameA[newSlot] = this.nickname;
               table.typeCodes[newSlot] = (byte)(this.hairStyleIndex + 1);
               table.flagsA[newSlot] = (byte)(this.faceIndex + 1);
               table.flagsB[newSlot] = this.accessoryIndex;
               PacketRouter.getInfoState().listReceived = false;
               Connection2 connection = PacketRouter.getInfoState();
               // create-role request
               Packet packet;
               (packet = new Packet()).setCommand(22);
               byte[] nameBytes = TimedNode.encodeLengthPrefixed(this.nickname);
               // Body size is the name bytes plus the six single-byte fields that follow.
               packet.setBody(new byte[nameBytes.length + 6]);
               packet.writeBytes(nameBytes);
               packet.writeByte((byte)(this.hairStyleIndex + 1));
               packet.writeByte((byte)(this.faceIndex + 1));
               packet.writeByte(this.accessoryIndex);
               packet.writeByte(this.colorIndex);
               packet.writeByte(GameConfig.gameMode);
               packet.writeByte(GameConfig.difficulty);
               connection.send(packet);
            }
         } else if(key == 2) {
            if(this.menuIndex < 4) {
               switch(this.menuIndex) {
               case 0:
                  // Key 2 steps the option on the selected row forward and wraps around. The
                  // preview is rebuilt after each change.
                  this.hairStyleIndex = (byte)((this.hairStyleIndex + 1) % 2);
                  this.updatePreview();
                  break;
               case 1:
                  this.faceIndex = (byte)((this.faceIndex + 1) % 5);
                  this.updatePreview();
                  break;
               case 2:
                  this.colorIndex = (byte)((this.colorIndex + 1) % 2);
                  this.updatePreview();
                  break;
               case 3:
                  this.accessoryIndex = (byte)((this.accessoryIndex + 1) % 4);
                  this.updatePreview();
                  break;
               default:
                  break;
               }
            }
         } else if(key == 0) {
            if(this.menuIndex < 4) {
               switch(this.menuIndex) {
               case 0:
                  // Adding the modulus before subtracting keeps the result non-negative. For
                  // example face 0 gives (0 + 5 - 1) % 5 = 4.
                  this.hairStyleIndex = (byte)((this.hairStyleIndex + 2 - 1) % 2);
                  this.updatePreview();
                  break;
               case 1:
                  this.faceIndex = (byte)((this.faceIndex + 5 - 1) % 5);
                  this.updatePreview();
                  break;
               case 2:
                  this.colorIndex = (byte)((this.colorIndex + 2 - 1) % 2);
                  this.updatePreview();
                  break;
               case 3:
                  this.accessoryIndex = (byte)((this.accessoryIndex + 4 - 1) % 4);
                  this.updatePreview();
                  break;
               default:
                  break;
               }
            }
         } else if(key == 22) {
            this.enterState((byte)7);
            return;
         } else if(key == 3) {
            // Key 3 and key 1 move between the six rows and wrap from 0 to 5 and back.
            if(this.menuIndex > 0) {
               --this.menuIndex;
            } else if(this.menuIndex == 0) {
               this.menuIndex = 5;
            }
         } else if(key == 1) {
            if(this.menuIndex < 5) {
               ++this.menuIndex;
            } else if(this.menuIndex == 5) {
               this.menuIndex = 0;
            }
         }
         break;
      case 10: {
         Result choice;
         // Code 0 accepts the delete prompt and starts the 20-second countdown warning. Code 1
         // cancels back to the list.
         if((choice = MessageBox.getAltInstance().handleKey(key)).code == 0) {
            RecordTable2 table = PacketRouter.getInfoState().inputConfig;
            int color = Unit.getRankColor(table.flagsA[this.selectedSlot]);
            String name = table.nameA[this.selectedSlot];
            String rankName = Unit.getRankName(table.flagsA[this.selectedSlot]);
            int number = table.numbers[this.selectedSlot];
            String text = Result.fillStrings(new StringBuffer(String.valueOf(UiMessages.deleteWarningHead)).append(UiMessages.deleteWarningTail).toString(), new String[]{RichText.colorTag(color, name), String.valueOf(number), rankName});
            MessageBox.getInstance().showError(text);
            this.startTime = System.currentTimeMillis();
            super.layer = 13;
         } else if(choice.code == 1) {
            super.layer = 7;
            return;
         }
         break;
      }
      case 13:
         // Key 22 cancels the countdown before any delete request is sent.
         if(key == 22) {
            super.layer = 7;
         }
         break;
      case 103:
         // Dismissing the message returns to whichever state was saved in zOrder.
         if(MessageBox.getInstance().handleKey(key).code == 1) {
            super.layer = super.zOrder;
         }
         break;
      default:
      }

   }

   /**
    * Each state draws its base page plus any overlay. The waiting states 12 and 100 draw the
    * parent scene when one is set.
    */
   public final void render(Graphics graphics) {
      switch(super.layer) {
      case 0:
         FlowScreen.getInstance().getLoadingScene().render(graphics);
         MessageBox.getInstance().paint(graphics);
         break;
      case 7:
         this.drawSlotPage(graphics);
         break;
      case 8:
         this.drawAppearance(graphics);
         break;
      case 10:
         this.drawSlotPage(graphics);
         MessageBox.getAltInstance().paint(graphics);
         break;
      case 11:
         this.drawSlotPage(graphics);
         UiRenderer.drawHeaderLeft(graphics);
         break;
      case 12:
         if(super.parent != null) {
            super.parent.render(graphics);
         } else if(super.zOrder == 7) {
            this.drawSlotPage(graphics);
         }

         UiRenderer.drawHeaderRight(graphics);
         break;
      case 13:
         this.drawSlotPage(graphics);
         MessageBox.getInstance().paint(graphics);
         break;
      case 100:
         if(super.parent != null) {
            super.parent.render(graphics);
         } else {
            this.drawSlotPage(graphics);
         }

         UiRenderer.drawHeaderRight(graphics);
         break;
      case 103:
         if(super.zOrder == 7) {
            this.drawSlotPage(graphics);
         } else if(super.zOrder == 8) {
            this.drawAppearance(graphics);
         }

         MessageBox.getInstance().paint(graphics);
         break;
      case 112:
         if(super.zOrder == 7) {
            this.drawSlotPage(graphics);
         }

         UiRenderer.drawHeaderLeft(graphics);
         break;
      default:
      }

   }

   private void drawSlotPage(Graphics graphics) {
      // Draws nothing until a role table exists.
      if(PacketRouter.getInfoState().inputConfig != null) {
         byte count = PacketRouter.getInfoState().inputConfig.count;
         GraphicsUtil.fillRectClipped(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 459264);
         GraphicsUtil.fillRectClipped(graphics, 7, 6, 226, 29, 3285309);
         UiAssets.getCaption().drawRegionFlipped(graphics, GameConfig.screenWidth / 2, 9, 2, 17);
         UiRenderer.drawBorderedBox(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         UiRenderer.drawBorderedBox(graphics, 8, 33, 223, 255);
         graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

         // Four rows 32 px apart, starting at y 44. Row 2 sits at 44 + 64 = 108, and the row
         // matching selectedSlot - scrollOffset is highlighted.
         for(int row = 0; row < 4; ++row) {
            GraphicsUtil.fillRectClipped(graphics, 15, 44 + row * 32, 121, 28, this.selectedSlot - this.scrollOffset == row?7232632:3285309);
            UiAssets.drawBox(graphics, 15, 44 + row * 32, 121, 28);
            // Row r shows slot r + scrollOffset, either the role's name or the empty-slot text.
            if(count > 0 & row + this.scrollOffset < count) {
               GraphicsUtil.drawStringClipped(graphics, PacketRouter.getInfoState().inputConfig.nameA[row + this.scrollOffset], 75, 44 + row * 32 + (32 - Utils.fontHeight) / 2, 17, 16711166);
            } else {
               UiAssets.drawOutlinedText(graphics, UiMessages.emptySlot, Utils.textWidth(UiMessages.emptySlot, Utils.font), 44 + row * 32 + (32 - Utils.fontHeight) / 2, 0, 11645104, 1);
            }
         }

         if(this.scrollOffset > 0) {
            UiAssets.drawDirArrow(graphics, 0, 70, 37 - UiAssets.flag);
         }

         // The down arrow shows at the first window position or when roles lie below the window.
         if(this.scrollOffset == 0 || this.scrollOffset + 4 < count) {
            UiAssets.drawDirArrow(graphics, 1, 70, 170 + UiAssets.flag);
         }

         // The shared animation flips its step sign every mode frames, and flag accumulates that
         // step. This makes the arrows move back and forth, and drawAppearance uses the same
         // state.
         if(++UiAssets.phase == UiAssets.mode) {
            UiAssets.level = (byte)(-UiAssets.level);
            UiAssets.phase = 0;
         }

         UiAssets.flag += UiAssets.level;
         UiRenderer.drawFrameStyle(graphics, 1, 145, 60, 77, 91);
         // The selected slot's avatar is painted only when it holds a role and its figure exists.
         // Otherwise UiAssets.drawWenhao is drawn in its place.
         if(this.selectedSlot < count & count > 0 && this.figures != null && this.figures[this.selectedSlot] != null) {
            HeroAvatar figure;
            (figure = this.figures[this.selectedSlot]).paintHero(graphics, 182, 133);
         } else {
            UiAssets.drawWenhao(graphics, 183, 105);
         }

         // The info panel shows a question mark for each value when the selected slot is empty.
         boolean occupied = count > 0 & this.selectedSlot < count;
         RecordTable2 table = PacketRouter.getInfoState().inputConfig;
         UiRenderer.drawFrameStyle(graphics, 1, 16, 181, 207, 92);
         int valueX = GraphicsUtil.drawStringAndAdvance(graphics, UiMessages.numberLabel, 22, 189, 16314110);
         GraphicsUtil.drawString(graphics, occupied?new StringBuffer().append(table.numbers[this.selectedSlot]).toString():"?", valueX, 189, 15594310);
         valueX = GraphicsUtil.drawStringAndAdvance(graphics, UiMessages.typeLabel, 100, 189, 16314110);
         GraphicsUtil.drawString(graphics, occupied?Unit.getTypeName(table.typeCodes[this.selectedSlot]):"?", valueX, 189, 15594310);
         valueX = GraphicsUtil.drawStringAndAdvance(graphics, UiMessages.rankLabel, 22, 210, 16314110);
         GraphicsUtil.drawString(graphics, occupied?Unit.getRankName(table.flagsA[this.selectedSlot]):"?", valueX, 210, 15594310);
         GraphicsUtil.drawStringAndAdvance(graphics, UiMessages.detailLabel, 22, 230, 16314110);
         GraphicsUtil.drawString(graphics, occupied?table.nameB[this.selectedSlot]:"?", 22, 250, 15594310);
         UiRenderer.drawNotice(graphics);
         UiAssets.drawHudBars(graphics);
         UiAssets.drawHudBars(graphics);
      }
   }

   /**
    * Draws six rows 32 px apart from y 12. Rows 0 to 3 have arrows, row 4 is a wider name box and
    * row 5 spans the panel. The description and the preview avatar are drawn to the side.
    */
   private void drawAppearance(Graphics graphics) {
      byte selectedRow = this.menuIndex;
      UiRenderer.drawPanel(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 459264);
      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      int rowY = 12;

      for(int row = 0; row < 6; ++row) {
         if(row < 5) {
            UiAssets.drawPanel(graphics, 6, rowY, 62, 28, selectedRow == row?7232632:3285309);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setColor(selectedRow == row?11049389:3285309);
            if(row < 4) {
               graphics.fillRect(70, rowY + 2, 73, 24);
            } else if(row == 4) {
               graphics.fillRect(70, rowY + 2, 151, 24);
            }
         } else {
            UiAssets.drawPanel(graphics, 6, rowY, 226, 25, selectedRow == row?11049389:3285309);
         }

         if(row < 5) {
            UiAssets.drawZtGlyph(graphics, labelIds[row], 41, rowY + 7, 17);
         } else {
            // The last label is centred on the assumption that it is 8 cells wide.
            UiAssets.drawZtGlyph(graphics, labelIds[row], (GameConfig.screenWidth - 8 * UiAssets.cellSize[0]) / 2, rowY + 6, 20);
         }

         if(row < 4) {
            if(row == selectedRow) {
               // Only the selected row's arrows follow the animation offset, in opposite
               // directions.
               UiAssets.drawDirArrow(graphics, 2, 73 - UiAssets.flag, rowY + 7);
               UiAssets.drawDirArrow(graphics, 3, 135 + UiAssets.flag, rowY + 7);
            } else {
               UiAssets.drawDirArrow(graphics, 2, 73, rowY + 7);
               UiAssets.drawDirArrow(graphics, 3, 133, rowY + 7);
            }
         }

         if(row == 0) {
            UiAssets.drawAAFrame(graphics, this.hairStyleIndex + 1, 109, rowY + 6, 17);
         } else if(row == 1) {
            UiAssets.drawBFrame(graphics, this.faceIndex + 1, 107, rowY + 6, 17);
         } else if(row == 3) {
            UiAssets.drawSzDigit(graphics, this.accessoryIndex, 101, rowY + 7);
         } else if(row == 2) {
            UiAssets.drawCFrame(graphics, this.colorIndex, 109, rowY + 6, 17);
         } else if(row == 4 && this.nickname != null) {
            UiAssets.drawOutlinedText(graphics, this.nickname, 114 - Utils.font.stringWidth(this.nickname) / 2, rowY + 15 - Utils.fontHeight / 2, 7075302, 2451140, 1);
         }

         rowY += 32;
      }

      UiRenderer.drawFrameStyle(graphics, 1, 150, 24, 79, 103);
      // the arrow animation advances every third frame on this page
      ++this.animTick;
      if(this.animTick % 3 == 0) {
         if(++UiAssets.phase == UiAssets.mode) {
            UiAssets.level = (byte)(-UiAssets.level);
            UiAssets.phase = 0;
         }

         UiAssets.flag += UiAssets.level;
         this.animTick = 0;
      }

      UiRenderer.drawPanelFrame(graphics, 6, 200, 228, 89, 3285309, 255);
      TextBox.getInstance().paint(graphics);
      // The preview must already exist here, which enterState(8) ensures.
      this.previewFigure.paintHero(graphics, 194, 100);
      GraphicsUtil.fillRectClipped(graphics, 6, 291, 228, 24, 3285309);
      GraphicsUtil.drawStringClipped(graphics, UiMessages.createFooter, GameConfig.screenWidth / 2, 291 + (24 - Utils.fontHeight) / 2, 17, 16512766);
      UiAssets.drawHudBars(graphics);
   }

   /**
    * Rebuilds the preview after the option on the selected row changes. Rows 0 and 1 also refresh
    * the description, because its index depends on those two values.
    */
   private void updatePreview() {
      byte hairStyle = (byte)(this.hairStyleIndex + 1);
      byte face = (byte)(this.faceIndex + 1);
      switch(this.menuIndex) {
      case 0:
      case 1:
         if(this.previewFigure == null) {
            this.previewFigure = new HeroAvatar();
         }

         this.previewFigure.setAppearanceAndLevel(hairStyle, face, this.colorIndex, this.accessoryIndex);
         this.previewFigure.applyState((HeroSprites)null);
         TextBox.getInstance().showCentered(PacketRouter.getInfoState().roleDescriptions[this.faceIndex + this.hairStyleIndex * 5], 22, 212, 199, 65);
         break;
      case 2:
         if(this.previewFigure == null) {
            this.previewFigure = new HeroAvatar();
         }

         this.previewFigure.setAppearanceAndLevel(hairStyle, face, this.colorIndex, this.accessoryIndex);
         this.previewFigure.applyState((HeroSprites)null);
         break;
      case 3:
         // The fourth option only updates the existing avatar's appearance, and this path does not
         // create a preview when it is null.
         this.previewFigure.setAppearance(hairStyle, this.accessoryIndex, this.colorIndex);
         this.previewFigure.applyState((HeroSprites)null);
      }

   }

   /**
    * Only acts during name entry. The left command validates and accepts the name, and the right
    * command returns to the appearance page with the old name kept.
    */
   public final void commandAction(Command command, Displayable displayable) {
      if(super.layer == 9) {
         if(command == CommandForm.getInstance().getLeftCommand()) {
            String text = this.nameField.getString();

            // Any space in the name is refused with a warning, and the form stays open.
            for(int index = 0; index < text.length(); ++index) {
               if(text.charAt(index) == ' ') {
                  MainMidlet.showAlert(new Alert(UiMessages.ReminderTitle, UiMessages.nicknameHasSpace, null, AlertType.WARNING), CommandForm.getInstance());
                  return;
               }
            }

            byte[] textBytes = TimedNode.toGbkBytes(text);
            // The GBK-encoded name must be 3 to 8 bytes long. For example, three ASCII characters
            // give 3 bytes and pass.
            if(textBytes.length <= 8 && textBytes.length >= 3) {
               if(text.length() > 0) {
                  this.nickname = this.nameField.getString();
                  super.layer = 8;
                  MainMidlet.show(GameCanvas.getInstance());
               } else {
                  MainMidlet.showAlert(new Alert(UiMessages.ReminderTitle, UiMessages.nicknameBlank, null, AlertType.WARNING), CommandForm.getInstance());
               }
            } else {
               MainMidlet.showAlert(new Alert(UiMessages.ReminderTitle, UiMessages.nicknameLengthInvalid, null, AlertType.WARNING), CommandForm.getInstance());
            }
         } else if(command == CommandForm.getInstance().getRightCommand()) {
            super.layer = 8;
            MainMidlet.show(GameCanvas.getInstance());
         }
      }

   }

   static {
      // Label glyph ids for the six appearance rows in order. Entry 0 keeps the default value 0.
      byte[] ids = new byte[6];
      ids[1] = 4;
      ids[2] = 1;
      ids[3] = 9;
      ids[4] = 5;
      ids[5] = 3;

      labelIds = ids;
   }
}
