/*
 * Shows the player's consigned listings, fetched from the server, and lets one listing be
 * cancelled. enter() sends a command-8 request through the PacketRouter state object and waits in
 * layer 100 behind an empty placeholder panel; update() builds the list panel once hasSlots is
 * set. Selecting an entry opens a price detail box (110), then a yes/no prompt (104), which sends
 * command 16 with the slot id and waits in 106. The reply is then shown in a message box (103).
 * The slotIds, slotFlags and slotValues arrays are read at the panel's cursor index, so they and
 * the list must stay aligned.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Lists the consigned items with their prices and lets a listing be cancelled.
 */
public final class TradeScreen extends UiNode implements ItemPainter {
    
    /**
     * Created only in update() after the slot list arrives; before that, layer 100 paints
     * introPanel instead.
     */
    private FramedPanel listPanel;
    private FramedPanel introPanel;
    private Inventory itemList;
    /**
     * An Inventory built with the argument 42, used only by the placeholder panel shown in layer
     * 100.
     */
    private Inventory introList;
    private ItemTableData sessionData;
    private MessageBox messageBox;
    
    /**
     * Passed as the price caption for every row drawn by drawItem.
     */
    private String label = UiMessages.SellPriceLabel;
    
    public final void update() {
        // Wait for the network replies
        if (layer == 100) {
            // Clearing the flag makes the list panel get built once per reply.
            if (sessionData.hasSlots) {
                // Slot list received
                sessionData.hasSlots = false;
                itemList = sessionData.slotList;
                listPanel = new ItemListPanel(this, itemList);
                listPanel.setRenderer(this);
                listPanel.setVisible(false);
                layer = 102;
            }
            
        } else if (layer == 106) {
            if (sessionData.hasExtra) {
                // Cancel-sale reply received
                sessionData.hasExtra = false;
                byte status = sessionData.extraKind;
                StringBuffer msg = new StringBuffer();
                if (status == 0) {
                    msg.append(UiMessages.SellCancelledMsg);
                    // Drop the cancelled entry from the list
                    int idx = listPanel.getCursor();
                    sessionData.removeSlot(idx);
                    listPanel.removeItem();
                } else {
                    msg.append(sessionData.extraText);
                    // The error text is dropped after use so a later reply cannot repeat it.
                    sessionData.extraText = null;
                }
                messageBox = new MessageBox();
                messageBox.showError(msg.toString());
                layer = 103;
            }
        }
    }
    
    public final void enter() {
        introList = new Inventory((short) 42);
        introPanel = new ItemListPanel(this, introList);
        
        sessionData = PacketRouter.getSoundState();
        // The flag is cleared before the request so only the new reply moves the screen out of
        // layer 100.
        sessionData.hasSlots = false;
        // Request the slot list
        byte codeA = context.getKind();
        byte codeB = context.getDirection();
        Packet packet = new Packet();
        packet.setCommand(8);
        // The two-byte body holds exactly the two context bytes written below.
        packet.setBody(new byte[2]);
        packet.writeByte(codeA);
        packet.writeByte(codeB);
        sessionData.send(packet);
        layer = 100;
    }
    
    public final void onKey(int key) {
        if (layer == 102) {
            Result r = UiRenderer.navigationAction(key);
            switch (r.code) {
                case 0:
                    if (r.value == 97 || r.value == 101) {
                        // The list opens only when it has entries, so cursor reads into the slot
                        // arrays have data.
                        if (itemList.getCount() > 0) {
                            layer = 101;
                            listPanel.setVisible(true);
                        }
                    } else if (r.value == 98) {
                        forward(new ConsignScreen2());
                    }
                    break;
                case 1:
                    // Clean up
                    sessionData.slotIds   = null;
                    sessionData.slotList   = null;
                    sessionData.slotFlags     = null;
                    sessionData.slotValues = null;
                    sessionData = null;
                    pop();
                    break;
            }
            
        } else if (layer == 101) {
            Result r = listPanel.handleKey(key);
            // Key 22 closes the list as well, whatever the panel returns.
            if (r.code == 1 || key == 22) {
                listPanel.setVisible(false);
                layer = 102;
            } else if (r.code == 0) {
                int idx = listPanel.getCursor();
                InventoryItem entry = itemList.getItem(idx);
                StringBuffer sb = entry.getTooltip();
                // The tooltip is extended with a price line built from the flag and value at the
                // same index as the entry.
                sb.append("/m");
                sb.append(UiMessages.PriceLabel);
                byte flag = sessionData.slotFlags[idx];
                int value = sessionData.slotValues[idx];
                sb.append(UiRenderer.colorText(TextRenderer.formatByType((int) flag, value)));
                MessageBox.getAltInstance().showWithStyle(sb.toString(), (byte) 1);
                zOrder = layer;
                layer = 110;
            }
            
        } else if (layer == 104) {
            // Yes/No prompt for cancel sale
            Result r = MessageBox.getAltInstance().handleKey(key);
            if (r.code == 0) {
                // Clearing hasExtra before sending makes update() wait for the reply to this
                // cancel.
                sessionData.hasExtra = false;
                byte codeA = context.getKind();
                byte codeB = context.getDirection();
                int idx = listPanel.getCursor();
                int slotId = sessionData.slotIds[idx];
                Packet packet = new Packet();
                packet.setCommand(16);
                // Six bytes: two context bytes followed by the four-byte slot id.
                packet.setBody(new byte[6]);
                packet.writeByte(codeA);
                packet.writeByte(codeB);
                packet.writeInt(slotId);
                sessionData.send(packet);
                layer = 106;
            } else if (r.code == 1) {
                layer = 101;
            }
            
        } else if (layer == 110) {
            // Details view with cancel option
            Result r = MessageBox.getAltInstance().handleKey(key);
            if (r.code == 0) {
                // Confirming the details box reuses the same shared box for the cancel prompt.
                MessageBox.getAltInstance().showOptions(UiMessages.AskCancelSale);
                layer = 104;
            } else if (r.code == 1) {
                layer = 101;
            }
            
        } else if (layer == 103
                && (messageBox.handleKey(key).code == 0 || messageBox.handleKey(key).code == 1)) {
            // Error/result dialog
            layer = 101;
        }
    }
    
    public final void render(Graphics g) {
        UiRenderer.drawItemStrip(g, layer == 102);
        
        // While the slot list is loading, the empty placeholder panel and the header are drawn.
        if (layer == 100) {
            introPanel.paint(g);
            UiRenderer.drawIntro(g);
            UiRenderer.drawHeaderLeft(g);
            
        } else if (layer == 102) {
            paintPanel(g);
            
        } else if (layer == 101) {
            paintPanel(g);
            
        } else if (layer == 103) {
            paintPanel(g);
            messageBox.paint(g);
            
        } else if (layer == 106) {
            paintPanel(g);
            UiRenderer.drawHeaderLeft(g);
            
        } else if (layer == 104 || layer == 110) {
            paintPanel(g);
            MessageBox.getAltInstance().paint(g);
        }
    }
    
    private void paintPanel(Graphics g) {
        listPanel.paint(g);
        UiRenderer.drawIntro(g);
    }
    
    public final void reset() {
        // Only while the result dialog is open are the renderer's items set to
        // ConsignScreen.exitKeys on page 2.
        if (layer == 103) {
            UiRenderer.setItems(ConsignScreen.exitKeys);
            UiRenderer.setPage(2);
        }
    }
    
    // ItemPainter implementation
    public final void drawItem(Graphics g, int index, int col, int row) {
        // The same index selects the inventory entry and its price fields in slotFlags and
        // slotValues.
        InventoryItem entry = itemList.getItem(index);
        String displayName = entry.getDisplayName();
        String priceLabel = label;
        byte flag = sessionData.slotFlags[index];
        int value = sessionData.slotValues[index];
        int color = entry.getColor();
        
        SelectableGrid.drawCaption(g, displayName, priceLabel, flag, value, col, row, color);
    }
}
