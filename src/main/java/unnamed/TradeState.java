/*
 * Runs one item screen as a state machine: state picks the flow, and phase tracks whether it is
 * waiting for a server reply, showing the list, showing a message or confirming. setState or the
 * list constructor starts a flow, and state 0 or 2 sends its first request there. update polls
 * PacketRouter each frame for the awaited reply, handleKey turns menu and dialog results into
 * requests, and render and drawItem paint from the same fields. ShopMenu is shared, so its rows
 * are removed in step with the underlying item source. advancePhase ends a flow by putting owner
 * back in mode 0.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.evrabex.GameLoop;

public final class TradeState implements ItemPainter {
   /**
    * Only the first constructor sets it; advancePhase, its only user, has no case for state 3,
    * which the second constructor starts in.
    */
   private AudioManager owner;
   /**
    * Flow selector: 0 works on the trader marker's items, 1 on the bag holder's slots, 2 runs a
    * progress bar for tradeInfo, 3 shows the items list with commands and a countdown.
    */
   private byte state;
   // 100 waiting, 101 list shown, 103 message shown, 104 confirm dialog, 106 request sent, 107 recipient list, 112 awaiting action result
   private byte phase;
   /**
    * In state 3, which dialog phase 104 is showing, so a confirm or cancel knows where to go;
    * starts at -1.
    */
   private byte subState;
   /**
    * Item or slot ids sent with the last request.
    */
   private byte[] selectedIndices;
   private Marker trader;
   private SelectorPanel bagHolder;
   private Actor tradeInfo;
   /**
    * State 3 rows; removals always touch both this Vector and ShopMenu, so row index equals
    * element index.
    */
   private Vector items;
   /**
    * Entries in "color|name" form, shown by TradeListMenu and split again when a recipient is
    * picked.
    */
   private String[] itemNames;
   private TradeListMenu listMenu;
   /**
    * Milliseconds elapsed in the state 3 countdown, clamped by update to timeLimit * 1000.
    */
   private long startTime;

   public TradeState(AudioManager owner) {
      this.owner = owner;
      UiAssets.loadZi1();
   }

   /**
    * Starts directly in state 3 with the list open; ShopMenu gets one row per item, added in the
    * same order as items.
    */
   public TradeState(byte kind, InventoryItem[] itemList, String[] itemNames) {
      this.state = 3;
      this.phase = 101;
      this.subState = -1;
      this.itemNames = itemNames;
      if (this.items == null) {
         this.items = new Vector();
      } else {
         this.items.removeAllElements();
      }

      for(int i = 0; i < itemList.length; ++i) {
         this.items.addElement(itemList[i]);
      }

      SpriteFrame caption = new SpriteFrame(UiAssets.getCaption(), 28);
      ShopMenu.getInstance().open(itemList.length, caption, (byte)4, true, true, (byte)1);
      ShopMenu.getInstance().setItemPainter(this);
      // Restart the countdown from zero.
      this.startTime = 0L;
   }

   /**
    * Each state reacts only while waiting, in phase 100, 106 or 112; other phases wait for
    * handleKey.
    */
   public final void update() {
      switch(this.state) {
      case 0:
         if (this.phase == 100) {
            // setState case 0 cleared resultReady before sending command 8, so this waits for that
            // reply.
            if (PacketRouter.getObjectState().resultReady) {
               byte count = PacketRouter.getObjectState().resultCode;
               this.trader.setItems(PacketRouter.getObjectState().resultArg);
               SpriteFrame caption = new SpriteFrame(UiAssets.getCaption(), 28);
               // resultCode is used as the row count, and the items go to trader first because
               // drawItem reads trader.items.
               ShopMenu.getInstance().open(count, caption, (byte)3, true, true, (byte)0);
               ShopMenu.getInstance().setItemPainter(this);
               this.phase = 101;
               // An empty reply still opens the menu but shows an error; dismissing it in
               // handleKey then leaves through advancePhase since the trader has no items.
               if (count == 0) {
                  MessageBox.getInstance().showError(UiMessages.noItemToPickUp);
                  this.phase = 103;
               }
            }
         } else if (this.phase == 106 && PacketRouter.getObjectState().hasResult) {
            // Cleared first so one reply is handled once; handleKey also clears it before each
            // send.
            PacketRouter.getObjectState().hasResult = false;
            byte resultType = PacketRouter.getObjectState().resultType;
            StringBuffer buffer = new StringBuffer();
            if (resultType == 0) {
               // Each returned slot is removed from trader and takes away one ShopMenu row.
               for(int i = 0; i < PacketRouter.getObjectState().itemCount; ++i) {
                  byte slot = PacketRouter.getObjectState().itemSlots[i];
                  this.trader.removeItem(slot);
                  ShopMenu.getInstance().removeItem();
               }

               // A positive rewardAmount is shown as a white scrolling notice with the formatted
               // number.
               if (PacketRouter.getObjectState().rewardAmount > 0) {
                  String amount = TextRenderer.formatNumber(PacketRouter.getObjectState().rewardAmount);
                  ScrollingNotice notice = new ScrollingNotice(16777215, amount);
                  NoticeQueue.getInstance().add(notice);
               }

               for(int i = 0; i < PacketRouter.getObjectState().itemCount; ++i) {
                  // Only items whose flag is 1 get a notice with their name and color.
                  if (PacketRouter.getObjectState().itemFlags[i] == 1) {
                     InventoryItem item;
                     String name = (item = PacketRouter.getObjectState().items[i]).getName();
                     int color = item.getColor();
                     ScrollingNotice notice = new ScrollingNotice(color, name);
                     NoticeQueue.getInstance().add(notice);
                  }
               }

               // Back to the list while items remain, otherwise the flow ends.
               if (this.trader.itemCount > 0) {
                  this.phase = 101;
               } else {
                  this.advancePhase();
               }
            } else {
               // Any nonzero resultType shows the server's message text.
               buffer.append(PacketRouter.getObjectState().message);
               MessageBox.getInstance().showError(buffer.toString());
               this.phase = 103;
            }
         }
         break;
      case 1:
         if (this.phase == 106 && PacketRouter.getObjectState().hasResult) {
            byte resultCode = PacketRouter.getObjectState().resultCode;
            StringBuffer buffer = new StringBuffer();
            if (resultCode == 0) {
               buffer.append(UiMessages.receivedPrefix);

               // Each returned slot id is removed from bagHolder and takes away one ShopMenu row.
               for(int i = 0; i < PacketRouter.getObjectState().itemCount; ++i) {
                  byte slot = PacketRouter.getObjectState().itemSlots[i];
                  this.bagHolder.removeItemById(slot);
                  ShopMenu.getInstance().removeItem();
               }

               for(int i = 0; i < PacketRouter.getObjectState().itemCount; ++i) {
                  InventoryItem item;
                  String name = (item = PacketRouter.getObjectState().items[i]).getName();
                  int color = item.getColor();
                  ScrollingNotice notice = new ScrollingNotice(color, name);
                  NoticeQueue.getInstance().add(notice);
               }

               if (this.bagHolder.itemCount > 0) {
                  this.phase = 101;
               } else {
                  this.advancePhase();
               }
            } else {
               // Failure codes map to texts: 1 and 2 to fixed messages, any other code to "option
               // = " followed by the number.
               if (resultCode == 1) {
                  buffer.append(UiMessages.pickUpFailed);
               } else if (resultCode == 2) {
                  buffer.append(UiMessages.bagFull2);
               } else {
                  buffer.append(new StringBuffer("option = ").append(resultCode).toString());
               }

               MessageBox.getInstance().showError(buffer.toString());
               this.phase = 103;
            }
         }
         break;
      case 2:
         if (this.phase == 100) {
            // Until awaitingReward turns true the bar only moves toward the target 20 set in
            // setState; after that the target jumps to the bar's maximum and the result is handled
            // once the bar is complete.
            if (PacketRouter.getObjectState().awaitingReward) {
               ProgressBar.getInstance().setTarget(ProgressBar.getInstance().getMax());
               if (ProgressBar.getInstance().isComplete()) {
                  // Undoes the setEnabled(false) from setState case 2.
                  AudioManager.getInstance().setEnabled(true);
                  PacketRouter.getObjectState().awaitingReward = false;
                  byte status = PacketRouter.getObjectState().status;
                  StringBuffer buffer = new StringBuffer();
                  if (status == 0) {
                     Reward reward;
                     // An empty reward ends the flow at once with no message.
                     if ((reward = PacketRouter.getObjectState().reward).isEmpty()) {
                        this.advancePhase();
                        return;
                     }

                     buffer.append(UiMessages.receivedPrefix);
                     buffer.append(reward.describe());
                     // tradeInfo is dropped after a success; phase then becomes 103, where render
                     // no longer reads it.
                     this.tradeInfo.reset();
                     this.tradeInfo = null;
                  } else if (status == 1) {
                     buffer.append(UiMessages.noItems);
                  } else if (status == 2) {
                     buffer.append(UiMessages.itemCannotBeUsed);
                  } else if (status == 3) {
                     buffer.append(UiMessages.bagFull2);
                  }

                  MessageBox.getInstance().showError(buffer.toString());
                  this.phase = 103;
               }
            }

            ProgressBar.getInstance().advance();
         }
         break;
      case 3:
         // handleKey sets actionType to -1 before sending, so neither branch fires until the reply
         // changes it.
         if (this.phase == 112) {
            byte actionType;
            if ((actionType = PacketRouter.getTradeState().actionType) == 0) {
               // actionType 0 removes the item under the cursor from both items and the menu and
               // closes the recipient list.
               this.items.removeElementAt(ShopMenu.getInstance().getCursor());
               ShopMenu.getInstance().removeItem();
               this.listMenu = null;
               this.phase = 101;
            } else if (actionType == 1) {
               // actionType 1 shows the server's text as a confirm dialog; subState 5 sends both
               // confirm and cancel back to the list.
               this.subState = 5;
               MessageBox.getAltInstance().showOptions(PacketRouter.getTradeState().actionText);
               this.phase = 104;
            }
         }

         // Advance the countdown clock up to the time limit in milliseconds.
         long limit = PacketRouter.getTradeState().timeLimit * 1000;
         // Example: timeLimit 30 gives a limit of 30000; from 29990 with frameDelta 50 the clock
         // stops at 30000 instead of 30040.
         if (this.startTime + GameLoop.frameDelta < limit) {
            this.startTime += GameLoop.frameDelta;
         } else {
            this.startTime = limit;
         }
      default:
      }
   }

   /**
    * States 0, 1 and 2 read trader, bagHolder or tradeInfo here, so the matching setter must run
    * first; state 3 only records the state.
    */
   public final void setState(byte state) {
      this.state = state;
      switch(state) {
      case 0: {
         Battlefield.getInstance().getPlayer().resetActionState();
         this.phase = 100;
         // Cleared before sending so update's phase 100 branch waits for the new reply.
         PacketRouter.getObjectState().resultReady = false;
         Connection2 connection = PacketRouter.getObjectState();
         Packet packet;
         (packet = new Packet()).setCommand(8);
         packet.setStatus((byte)0);
         // Body sized for exactly the two tile bytes written next.
         packet.setBody(new byte[2]);
         packet.writeByte(this.trader.tileX);
         packet.writeByte(this.trader.tileY);
         connection.send(packet);
         break;
      }
      case 1: {
         Battlefield.getInstance().getPlayer().resetActionState();
         // No request here: the menu opens straight from the bag holder's current count.
         byte count = this.bagHolder.itemCount;
         SpriteFrame caption = new SpriteFrame(UiAssets.getCaption(), 28);
         ShopMenu.getInstance().open(count, caption, (byte)3, true, true, (byte)0);
         ShopMenu.getInstance().setItemPainter(this);
         this.phase = 101;
         break;
      }
      case 2: {
         Battlefield.getInstance().getPlayer().resetActionState();
         // Stays disabled until update finishes handling the reply.
         AudioManager.getInstance().setEnabled(false);
         Connection2 connection = PacketRouter.getObjectState();
         byte tileX = this.tradeInfo.getTileX();
         byte tileY = this.tradeInfo.getTileY();
         Packet packet;
         (packet = new Packet()).setCommand(4);
         packet.setBody(new byte[2]);
         packet.writeByte(tileX);
         packet.writeByte(tileY);
         connection.send(packet);
         PacketRouter.getObjectState().awaitingReward = false;
         // The bar starts toward a partial target of 20; update raises it to the maximum once the
         // reply arrives.
         ProgressBar.getInstance().reset(50, GameConfig.screenWidth - 40);
         ProgressBar.getInstance().setTarget(20);
         this.phase = 100;
         break;
      }
      default:
      }

   }

   /**
    * In states 0 and 1 the map also drops the trader or bag holder once it has no items left;
    * state 3 has no case, so nothing happens there.
    */
   private void advancePhase() {
      switch(this.state) {
      case 0:
         this.owner.setMode((byte)0);
         if (this.trader.itemCount <= 0) {
            GameMap.getInstance().getSprites().removeSprite(this.trader);
         }
         break;
      case 1:
         NodeQueue.releaseTail();
         this.owner.setMode((byte)0);
         if (this.bagHolder.itemCount <= 0) {
            GameMap.getInstance().getSprites().removePickup(this.bagHolder.frameIndex, this.bagHolder.tileY);
         }
         break;
      case 2:
         this.owner.setMode((byte)0);
      }

   }

   /**
    * Menu and dialog results use code 1 to back out or close and code 0 to select.
    */
   public final void handleKey(int key) {
      switch(this.state) {
      case 0:
         if (this.phase == 101) {
            Result result;
            // Code 1 from the list ends the whole flow.
            if ((result = ShopMenu.getInstance().handleKey(key)).code == 1) {
               this.advancePhase();
            } else if (result.code == 0) {
               // A value of -1 sends only the cursor row's id; any other value sends every row,
               // e.g. 3 rows give ids from getItemId(0), (1) and (2).
               if (result.value == -1) {
                  byte itemId = this.trader.getItemId(ShopMenu.getInstance().getCursor());
                  this.selectedIndices = new byte[]{itemId};
               } else {
                  this.selectedIndices = new byte[ShopMenu.getInstance().getItemCount()];

                  for(byte i = 0; i < this.selectedIndices.length; ++i) {
                     this.selectedIndices[i] = this.trader.getItemId(i);
                  }
               }

               Connection2 connection = PacketRouter.getObjectState();
               byte tileX = this.trader.tileX;
               byte tileY = this.trader.tileY;
               byte count = (byte)this.selectedIndices.length;
               byte[] indices = this.selectedIndices;
               Packet packet;
               (packet = new Packet()).setCommand(16);
               // Body is count + 3 bytes: tile x, tile y, count, then the ids; two ids give 5
               // bytes.
               packet.setBody(new byte[count + 3]);
               packet.writeByte(tileX);
               packet.writeByte(tileY);
               packet.writeByte(count);
               packet.writeBytes(indices);
               connection.send(packet);
               // Cleared after sending so update waits for this request's reply in phase 106.
               PacketRouter.getObjectState().hasResult = false;
               this.phase = 106;
            }
         } else if (this.phase == 103) {
            if (MessageBox.getInstance().handleKey(key).code == 1) {
               if (this.trader.itemCount > 0) {
                  this.phase = 101;
               } else {
                  this.advancePhase();
               }
            }
         }
         break;
      case 1:
         if (this.phase == 101) {
            Result result;
            if ((result = ShopMenu.getInstance().handleKey(key)).code == 1) {
               this.advancePhase();
            } else if (key == 5) {
               // Key 5 is tested after code 1 and before code 0, so it sends every slot even when
               // the menu also reported a selection.
               this.selectedIndices = new byte[ShopMenu.getInstance().getItemCount()];

               for(byte i = 0; i < this.selectedIndices.length; ++i) {
                  this.selectedIndices[i] = this.bagHolder.getSlotId(i);
               }

               // Uses bagHolder.frameIndex and tileY as the location, the same pair advancePhase
               // uses to remove the pickup.
               PacketRouter.getObjectState().sendData(this.bagHolder.frameIndex, this.bagHolder.tileY, (byte)this.selectedIndices.length, this.selectedIndices);
               PacketRouter.getObjectState().hasResult = false;
               this.phase = 106;
            } else if (result.code == 0) {
               byte slot = this.bagHolder.getSlotId(ShopMenu.getInstance().getCursor());
               this.selectedIndices = new byte[]{slot};
               PacketRouter.getObjectState().sendData(this.bagHolder.frameIndex, this.bagHolder.tileY, (byte)this.selectedIndices.length, this.selectedIndices);
               PacketRouter.getObjectState().hasResult = false;
               this.phase = 106;
            }
         } else if (this.phase == 103) {
            if (MessageBox.getInstance().handleKey(key).code == 1) {
               if (this.bagHolder.itemCount > 0) {
                  this.phase = 101;
               } else {
                  this.advancePhase();
               }
            }
         }
         break;
      case 2:
         // Only dismissing the result message does anything in state 2.
         if (this.phase == 103 && MessageBox.getInstance().handleKey(key).code == 1) {
            this.advancePhase();
         }
         break;
      case 3:
         SystemPacket systemPacket = PacketRouter.getTradeState();
         short selected;
         // Nothing happens while the cursor is negative.
         if ((selected = ShopMenu.getInstance().getCursor()) >= 0) {
            if (this.phase == 101) {
               int lastKey;
               // lastKey comes from NodeQueue.getHeadPosY(); for 50, 52, 54 and 56 the menu never
               // sees the key, and for other values a code 0 result shows the item's tooltip as
               // subState 6, which a matching 49 or 51 branch below then replaces.
               if ((lastKey = NodeQueue.getHeadPosY()) != 50 && lastKey != 56 && lastKey != 52 && lastKey != 54 && ShopMenu.getInstance().handleKey(key).code == 0) {
                  InventoryItem item = (InventoryItem)this.items.elementAt(selected);
                  MessageBox.getAltInstance().showWithStyle(item.getTooltip().toString(), (byte)1);
                  this.phase = 104;
                  this.subState = 6;
               }

               // Mode 0 offers three prompts on 49, 50 and 51 with subStates 0 to 2; mode 1 opens
               // the recipient list on 49 and the subState 3 prompt on 51.
               switch(systemPacket.mode) {
               case 0:
                  if (lastKey == 49) {
                     InventoryItem item = (InventoryItem)this.items.elementAt(selected);
                     String prompt = Result.fillStr(UiMessages.summonCommandPrompt, RichText.colorTag(item.getColor(), item.getName()), 0);
                     MessageBox.getAltInstance().showOptions(prompt);
                     this.phase = 104;
                     this.subState = 0;
                     return;
                  }

                  if (lastKey == 50) {
                     InventoryItem item = (InventoryItem)this.items.elementAt(selected);
                     String prompt = Result.fillStr(UiMessages.randomCommandPrompt, RichText.colorTag(item.getColor(), item.getName()), 0);
                     MessageBox.getAltInstance().showOptions(prompt);
                     this.phase = 104;
                     this.subState = 1;
                     return;
                  }

                  if (lastKey == 51) {
                     InventoryItem item = (InventoryItem)this.items.elementAt(selected);
                     String prompt = Result.fillStr(UiMessages.cancelCommandPrompt, RichText.colorTag(item.getColor(), item.getName()), 0);
                     MessageBox.getAltInstance().showOptions(prompt);
                     this.phase = 104;
                     this.subState = 2;
                     return;
                  }
                  return;
               case 1:
                  if (lastKey == 49) {
                     this.phase = 107;
                     // One row per itemNames entry, six character widths wide and centred: with a
                     // width of 12 the list starts at screenCenterX - 36 and is 72 wide.
                     this.listMenu = new TradeListMenu(this, this.itemNames.length, 2, 5, GameConfig.screenCenterX - 3 * Utils.chineseCharWidth, 80 + Utils.fontHeight, 6 * Utils.chineseCharWidth);
                     return;
                  }

                  if (lastKey == 51) {
                     InventoryItem item = (InventoryItem)this.items.elementAt(selected);
                     String prompt = Result.fillStr(UiMessages.abandonCommandPrompt, RichText.colorTag(item.getColor(), item.getName()), 0);
                     MessageBox.getAltInstance().showOptions(prompt);
                     this.phase = 104;
                     this.subState = 3;
                     return;
                  }
                  return;
               default:
                  return;
               }
            } else if (this.phase == 107) {
               Result result;
               int code;
               // Closing the list returns to the items and drops listMenu so render stops painting
               // it.
               if ((code = (result = this.listMenu.handleKey(key)).code) == 1) {
                  this.phase = 101;
                  this.listMenu = null;
                  return;
               }

               if (code == 0) {
                  InventoryItem item = (InventoryItem)this.items.elementAt(selected);
                  // Entries are "color|name".
                  int separator = this.itemNames[result.value].indexOf(124);
                  // The recipient keeps its own color through the colorTag built from the parsed
                  // number.
                  String recipient = RichText.colorTag(Integer.parseInt(this.itemNames[result.value].substring(0, separator)), this.itemNames[result.value].substring(separator + 1, this.itemNames[result.value].length()));
                  // The prompt is filled with two strings in order: the colored item name, then
                  // the recipient.
                  String prompt = Result.fillStrings(UiMessages.sendItemPrompt, new String[]{RichText.colorTag(item.getColor(), item.getName()), recipient});
                  MessageBox.getAltInstance().showOptions(prompt);
                  this.phase = 104;
                  this.subState = 4;
                  return;
               }
            } else if (this.phase == 104) {
               int code;
               // Cancelling a send (4) or a server action (5) goes back to the recipient list;
               // other dialogs go back to the items.
               if ((code = MessageBox.getAltInstance().handleKey(key).code) == 1) {
                  if (this.subState != 4 && this.subState != 5) {
                     this.phase = 101;
                     this.listMenu = null;
                     return;
                  }

                  this.phase = 107;
                  return;
               }

               if (code == 0) {
                  switch(this.subState) {
                  case 0:
                  case 1:
                  case 2:
                     // subStates 0 to 2 send action 0 with the subState as argument, and the row
                     // and item are removed at once without waiting for a reply.
                     systemPacket.sendActionRequest((byte)0, ((InventoryItem)this.items.elementAt(selected)).getId(), this.subState, (byte)-1);
                     ShopMenu.getInstance().removeItem();
                     this.items.removeElementAt(selected);
                     this.phase = 101;
                     this.listMenu = null;
                     return;
                  case 3:
                     // subState 3 sends action 1 with both extra arguments -1 and removes the row
                     // at once.
                     systemPacket.sendActionRequest((byte)1, ((InventoryItem)this.items.elementAt(selected)).getId(), (byte)-1, (byte)-1);
                     ShopMenu.getInstance().removeItem();
                     this.items.removeElementAt(selected);
                     this.phase = 101;
                     this.listMenu = null;
                     return;
                  case 4: {
                     InventoryItem item = (InventoryItem)this.items.elementAt(selected);
                     // actionType is reset before sending so update's phase 112 branch waits; the
                     // group flag comes from the recipient list's cursor, and the list stays open
                     // until the reply.
                     PacketRouter.getTradeState().actionType = -1;
                     systemPacket.sendActionRequest((byte)1, item.getId(), (byte)-1, systemPacket.groupFlags[this.listMenu.getCursor()]);
                     this.phase = 112;
                     return;
                  }
                  case 5:
                     // Confirming the server's action text returns to the recipient list.
                     this.phase = 107;
                     return;
                  default:
                     // Any other subState, such as the tooltip's 6, returns to the items.
                     this.phase = 101;
                  }
               }
            }
         }
      }

   }

   /**
    * Phases 100 and 106 draw UiRenderer.drawHeaderLeft while a reply is awaited, over the list in
    * 106.
    */
   public final void render(Graphics g) {
      switch(this.state) {
      case 0:
         if (this.phase == 100) {
            UiRenderer.drawHeaderLeft(g);
         } else if (this.phase == 101) {
            this.renderItems(g);
         } else if (this.phase == 106) {
            this.renderItems(g);
            UiRenderer.drawHeaderLeft(g);
         } else if (this.phase == 103) {
            this.renderItems(g);
            MessageBox.getInstance().paint(g);
         }
         break;
      case 1:
         if (this.phase == 100) {
            UiRenderer.drawHeaderLeft(g);
         } else if (this.phase == 101) {
            this.renderItems(g);
         } else if (this.phase == 106) {
            this.renderItems(g);
            UiRenderer.drawHeaderLeft(g);
         } else if (this.phase == 103) {
            this.renderItems(g);
            MessageBox.getInstance().paint(g);
         }
         break;
      case 2:
         if (this.phase == 100) {
            StringBuffer label;
            (label = new StringBuffer()).append(this.tradeInfo.getName()).append("...");
            ProgressBar.getInstance().drawWithLabel(g, GameConfig.screenHeight * 6 / 10, true, label.toString());
         } else if (this.phase == 103) {
            MessageBox.getInstance().paint(g);
         }
         break;
      case 3:
         ShopMenu menu = ShopMenu.getInstance();
         menu.paint(g);
         byte mode = PacketRouter.getTradeState().mode;
         int x = menu.getX();
         int y = menu.getY() + menu.getItemHeight() + 10;
         if (mode == 0) {
            // x accumulates across calls: icons and texts land at menu x + 7, 27, 69, 89, 124 and
            // 152.
            UiAssets.drawRequestIcon(g, x += 7, y - 2, (byte)0);
            UiAssets.drawAssignText(g, x += 20, y, (byte)0);
            UiAssets.drawRequestIcon(g, x += 42, y - 2, (byte)1);
            UiAssets.drawAssignText(g, x += 20, y, (byte)1);
            UiAssets.drawRequestIcon(g, x += 35, y + 4, (byte)2);
            UiAssets.drawAssignText(g, x += 28, y, (byte)2);
         } else if (mode == 1) {
            UiAssets.drawRequestIcon(g, x += 23, y - 2, (byte)1);
            UiAssets.drawAssignText(g, x += 20, y, (byte)4);
            UiAssets.drawRequestIcon(g, x += 60, y + 4, (byte)2);
            UiAssets.drawAssignText(g, x += 28, y, (byte)5);
         } else if (mode == 2) {
            UiAssets.drawAssignText(g, x += 63, y, (byte)3);
         }

         // Remaining seconds of the countdown, never negative.
         int remaining;
         // Example: timeLimit 30 and startTime 12500 give (30000 - 12500) / 1000 = 17, as integer
         // division drops the half second.
         int seconds = (remaining = (int)((PacketRouter.getTradeState().timeLimit * 1000 - this.startTime) / 1000L)) < 0 ? 0 : remaining;
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         g.setColor(16777215);
         // Anchor 36 is LEFT|BOTTOM.
         g.drawString(String.valueOf(seconds), menu.getX() + 150, y + 58, 36);
         // The recipient list stays painted under the dialog in phases 104 and 112 while listMenu
         // is set.
         if (this.listMenu != null) {
            this.listMenu.paint(g);
         }

         if (this.phase == 104) {
            MessageBox.getAltInstance().paint(g);
         }

         if (this.phase == 112) {
            UiRenderer.drawHeaderLeft(g);
         }
      }

   }

   /**
    * ShopMenu is painted only when it has rows, and only in states 0 and 1.
    */
   private void renderItems(Graphics g) {
      switch(this.state) {
      case 0:
         if (ShopMenu.getInstance().getItemCount() > 0) {
            ShopMenu.getInstance().paint(g);
         }
         break;
      case 1:
         if (ShopMenu.getInstance().getItemCount() > 0) {
            ShopMenu.getInstance().paint(g);
         }
      }

   }

   public final void setTrader(Marker trader) {
      this.trader = trader;
   }

   /**
    * ShopMenu calls this for each row index; the item source depends on state.
    */
   public final void drawItem(Graphics g, int index, int x, int y) {
      InventoryItem item;
      switch(this.state) {
      case 0:
         if ((item = this.trader.items[index]) != null) {
            item.draw(g, x + 14, y + Utils.fontHeight / 2, true);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            int color = InventoryItem.colorPalette[item.info.getTier()];
            // Items with code 1 show their durability digits instead of a name.
            if (item.getItemCode() == 1) {
               TextRenderer.drawDigits(g, item.getDurability(), x + 43, y);
               break;
            }

            StringBuffer name;
            (name = new StringBuffer()).append(item.getName());
            // Long names are cut to 7 characters followed by "**".
            if (name.length() > 9) {
               // Example: a 10-character name keeps its first 7 characters plus "**", while a
               // 9-character name is drawn whole.
               GraphicsUtil.drawStringAndAdvance(g, new StringBuffer(String.valueOf(name.toString().substring(0, 7))).append("**").toString(), x + 43, y, color);
               break;
            }

            GraphicsUtil.drawStringAndAdvance(g, name.toString(), x + 43, y, color);
         }
         break;
      case 1:
         if ((item = this.bagHolder.slots[index]) != null) {
            drawItemSlot(g, x, y, item);
         }
         break;
      case 2:
         // Centres text in a 27-pixel row: with fontHeight 15 it is drawn at y + 6.
         g.drawString(this.tradeInfo.getName(), x + 43, y + (27 - Utils.fontHeight) / 2, 20);
         break;
      case 3:
         // Row index equals the items index because both are removed together.
         drawItemSlot(g, x, y, (InventoryItem)this.items.elementAt(index));
      }

   }

   /**
    * Draws the icon at x + 14 and the name from x + 43, with names clipped to a 100 by 50 box
    * rather than shortened.
    */
   private static void drawItemSlot(Graphics g, int x, int y, InventoryItem item) {
      item.draw(g, x + 14, y + Utils.fontHeight / 2, true);
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      int color = InventoryItem.colorPalette[item.info.getTier()];
      String name = item.getName();
      g.setColor(color);
      g.setClip(x + 43, y, 100, 50);
      g.drawString(name, x + 43, y, 20);
   }

   public final void setBagHolder(SelectorPanel bagHolder) {
      this.bagHolder = bagHolder;
   }

   public final void setTradeInfo(Actor tradeInfo) {
      this.tradeInfo = tradeInfo;
   }

   /**
    * Lets TradeListMenu read the "color|name" entries of its owning state.
    */
   static String[] getItemNames(TradeState state) {
      return state.itemNames;
   }
}
