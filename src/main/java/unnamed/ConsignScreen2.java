/*
 * Runs the screen for listing an item at the consignment shop, as a state machine over the layer
 * field: 102 is the navigation bar, 101 browses the item panel, 104 shows item details with a
 * confirm, 108 picks the quantity, and 106 waits for the server's reply. enter() loads the shared
 * sprite table and builds the item list by filtering the current primary list through accepts().
 * Confirming a quantity sends a command-2 packet through the state object returned by
 * PacketRouter.getSoundState(). update() polls that same object's hasCode flag while in layer 106,
 * shows the result, and on success deducts the listed quantity from the local list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Consignment listing screen.
 * Lets an item be picked and listed for sale at the consignment shop.
 */
public final class ConsignScreen2 extends UiNode implements ItemPainter, ItemFilter {
    
    /**
     * Holds an ItemDetailScreen over itemList; this screen draws its rows through drawItem.
     */
    private PagedMenu itemPanel;
    private Inventory itemList;
    private SettingsPanel quantityPicker;
    /**
     * Recorded when the request is sent so that update() can deduct the right item after a
     * successful reply.
     */
    private short selectedItemId;
    private byte quantity;
    
    /**
     * Loaded lazily by initConsignTable and set to null by clearSelection, so the next
     * initConsignTable call loads it again.
     */
    public static SpriteSheet consignData;
    
    public final void update() {
        // Only the waiting layer reacts; clearing hasCode before acting makes each reply handled
        // once.
        if (layer == 106) {
            ItemTableData state = PacketRouter.getSoundState();
            if (state.hasCode) {
                state.hasCode = false;
                byte resultCode = state.codeKind;
                StringBuffer msg = new StringBuffer();
                // Code 0 is the success path, where codeValue is formatted after the fee message;
                // any other code shows the server's codeText instead.
                if (resultCode == 0) {
                    msg.append(UiMessages.SaleListedFeeMsg);
                    msg.append(TextRenderer.formatNumber(state.codeValue));
                    itemList.reduceById(selectedItemId, quantity);
                    // The panel is repositioned using the reduced item count.
                    itemPanel.setPosition(itemList.getCount());
                } else {
                    msg.append(state.codeText);
                    // The text is dropped after use so a later reply cannot show it again.
                    state.codeText = null;
                }
                push(new MessageScreen(msg.toString()));
                // After the message is pushed, control returns to browsing the item panel.
                layer = 101;
            }
        }
    }
    
    public final void enter() {
        initConsignTable();
        itemList = PrimaryList.getCurrent().filter(this);
        itemPanel = new ItemDetailScreen(itemList);
        itemPanel.setRenderer(this);
        // The panel stays hidden until the navigation bar opens it in layer 101.
        itemPanel.setVisible(false);
        layer = 102;
    }
    
    public final void onKey(int key) {
        if (layer == 102) {
            Result r = UiRenderer.navigationAction(key);
            switch (r.code) {
                case 0:
                    if (r.value == 97 || r.value == 101) {
                        // The panel opens only when the list has items, so later getItem calls on
                        // the panel position have an entry to read.
                        if (itemList.getCount() > 0) {
                            layer = 101;
                            itemPanel.setVisible(true);
                        }
                    } else if (r.value == 98) {
                        // The picker and the static sprite sheet are released before moving to the
                        // other shop screen.
                        clearSelection();
                        forward(new ConsignScreen());
                    } else if (r.value == 99) {
                        clearSelection();
                        forward(new TradeScreen());
                    }
                    break;
                case 1:
                    clearSelection();
                    pop();
                    break;
            }
            
        } else if (layer == 101) {
            Result r = itemPanel.handleKey(key);
            if (r.code == 1) {
                itemPanel.setVisible(false);
                layer = 102;
            } else if (r.code == 0) {
                InventoryItem entry = itemList.getItem(itemPanel.getPosition());
                StringBuffer sb = entry.getTooltip();
                MessageBox.getAltInstance().showWithStyle(sb.toString(), (byte) 1);
                // zOrder remembers the browsing layer so that cancelling the details box restores
                // it.
                zOrder = layer;
                layer = 104;
            }
            
        } else if (layer == 104) {
            // Details view with confirm
            Result r = MessageBox.getAltInstance().handleKey(key);
            if (r.code == 0) {
                InventoryItem entry = itemList.getItem(itemPanel.getPosition());
                // A bound entry uses its slot value for both numeric picker arguments, otherwise 1
                // is used; for a bound entry in slot 5 the picker is built with 5 and 5.
                byte bindable = entry.isBound() ? entry.getSlot() : (byte) 1;
                // The picker's first argument follows the text style: 0 when the style is 1, and 1
                // when the style is 0.
                if (TextRenderer.style == 1) {
                    quantityPicker = new SettingsPanel((byte) 0, bindable, bindable);
                } else if (TextRenderer.style == 0) {
                    quantityPicker = new SettingsPanel((byte) 1, bindable, bindable);
                }
                layer = 108;
            } else if (r.code == 1) {
                layer = zOrder;
            }
            
        } else if (layer == 108) {
            // Amount selection
            Result r = quantityPicker.handleKey(key);
            if (r.code == 0) {
                InventoryItem entry = itemList.getItem(itemPanel.getPosition());
                selectedItemId = entry.getId();
                quantity = (byte) quantityPicker.getFirstCount();
                // A zero or negative count leaves the screen in layer 108 without sending
                // anything.
                if (quantity <= 0 || quantityPicker.getSecondCount() <= 0)
                    return;
                // The reply flag is cleared before sending so update() reacts only to the answer
                // to this request.
                PacketRouter.getSoundState().hasCode = false;
                ItemTableData state = PacketRouter.getSoundState();
                byte codeA = context.getKind();
                byte codeB = context.getDirection();
                byte style = TextRenderer.style;
                int secondCount = quantityPicker.getSecondCount();
                Packet packet = new Packet();
                packet.setCommand(2);
                // The fields written below take 10 bytes of the 20-byte body: two bytes for the
                // context, two for the item id, one for the quantity, one for the style and four
                // for the second count.
                packet.setBody(new byte[20]);
                packet.writeByte(codeA);
                packet.writeByte(codeB);
                packet.writeShort(selectedItemId);
                packet.writeByte(quantity);
                packet.writeByte(style);
                packet.writeInt(secondCount);
                state.send(packet);
                // update() takes over from here until the reply arrives.
                layer = 106;
                
            } else if (r.code == 1) {
                layer = 101;
            }
        }
    }
    
    private void clearSelection() {
        quantityPicker = null;
        consignData = null;
    }
    
    public final void render(Graphics g) {
        // The strip is drawn highlighted only while the navigation bar has focus.
        UiRenderer.drawItemStrip(g, layer == 102);
        
        if (layer == 102) {
            paintPanel(g);
        } else if (layer == 101) {
            paintPanel(g);
        } else if (layer == 104) {
            paintPanel(g);
            MessageBox.getAltInstance().paint(g);
        } else if (layer == 105) {
            paintPanel(g);
            MessageBox.getAltInstance().paint(g);
            NumberedMenu.getMainInstance().paint(g);
        } else if (layer == 108) {
            paintPanel(g);
            quantityPicker.paint(g);
        } else if (layer == 106) {
            paintPanel(g);
            // While waiting for the server, the header is drawn over the panel.
            UiRenderer.drawHeaderLeft(g);
        }
    }
    
    private void paintPanel(Graphics g) {
        itemPanel.paint(g);
        UiRenderer.drawIntro(g);
    }
    
    // ItemPainter implementation
    public final void drawItem(Graphics g, int index, int col, int row) {
        // Here index is the row index in itemList, as supplied by the panel.
        InventoryItem entry = itemList.getItem(index);
        FramedPanel.drawValueDialog(g, entry, col, row, false);
    }
    
    // Load consignment dialog image and its regions
    public static void initConsignTable() {
        // The image and regions load only once and are reused until clearSelection nulls the
        // sheet; each of the 17 region rows holds four values.
        if (consignData == null) {
            consignData = new SpriteSheet();
            consignData.image = UiAssets.loadUiImage("consign");
            consignData.regions = new short[][]{
                {76, 1, 60, 9}, {0, 1, 54, 9}, {0, 27, 125, 12}, {0, 40, 105, 12},
                {0, 53, 138, 11}, {0, 14, 32, 11}, {44, 14, 7, 11}, {62, 14, 25, 11},
                {80, 78, 46, 10}, {0, 65, 50, 12}, {24, 77, 17, 11}, {0, 77, 16, 11},
                {161, 65, 15, 12}, {130, 65, 18, 12}, {63, 65, 54, 12}, {50, 77, 20, 11},
                {0, 89, 69, 11}
            };
        }
    }
    
    public final boolean accepts(InventoryItem entry) {
        // Every entry is accepted, so the list contains all items of the current primary list.
        return true;
    }
}
