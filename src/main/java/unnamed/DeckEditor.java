/*
 * Runs one of four slot-based item editing screens, chosen by the constructor's mode (0 to 3).
 * Each screen places inventory items into an InventoryItem[] and sends them to the server through
 * the shared ItemUpdatePacket state. Keys arrive in onKey, which routes by the inherited layer:
 * 101 edits the grid, 107 runs a SelectScreen filtered by accepts, 104 shows a confirmation, 103
 * shows a result message, 106 waits for a reply, and 111 runs a picker in modes 1 and 3. Every
 * request clears a reply flag on the state before sending, and update polls those flags each tick,
 * refills slots from the reply and moves the layer on. enter must run first, because setup creates
 * the slot array, the sprite sheet and the state reference that everything else reads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Implements ItemFilter so that Inventory.getCurrent().filter(this) keeps only the items accepts
 * allows. accepts reads mode and cursor, so cursor must already point at the target slot when a
 * filtered view is built.
 */
public final class DeckEditor extends UiNode implements ItemFilter {
    /**
     * Sprite sheet over the "compose" UI image, built in setup; drawScreen draws regions from it
     * by index and it is handed to both pickers.
     */
    private SpriteSheet panel;
    /**
     * Index of the focused slot. In mode 1 the value -1 stands for the recipe name field above the
     * grid, which drawScreen animates and fire opens the picker from.
     */
    private byte cursor;
    /**
     * Number of usable leading slots. drawSlot crosses out any index at or above it, setup sets it
     * to the array length, and mode 0 narrows it to 2 plus the server's material count.
     */
    private byte slotCount;
    /**
     * SelectScreen currently open in layer 107; replaced each time a list is opened and also
     * rebuilt by reset.
     */
    private SelectScreen session;
    /**
     * Shared reply state from PacketRouter.getMinimapState(). It serves both as the Connection2
     * that sends packets and as the holder of the reply flags and payloads that update polls. Each
     * request clears its flag before sending, so update reacts only once the flag is set again.
     */
    private ItemUpdatePacket state;
    /**
     * Screen variant, 0 to 3, that every switch in the class branches on.
     */
    private int mode;
    /**
     * Top-left x and y for each slot index in modes 2 and 3; left null for modes 0 and 1, whose
     * positions drawScreen computes.
     */
    private short[][] gridPositions = null;

    /**
     * Number of recipe material slots filled from the server's recipe: slots 0 upward in mode 1,
     * slots 1 upward in mode 3. Cursor clamping, crosses and the confirm checks all depend on it.
     */
    private byte lockedCount;
    /**
     * Display text of the chosen mode 3 option, taken from secondPicker.optionName. While null,
     * the option row shows enchantOptionPlaceholder.
     */
    private String subtitle;
    /**
     * Key of the chosen mode 3 option, taken from secondPicker.optionKey and written into the cost
     * and submit packets. While null, the player can neither confirm nor move down into the
     * material rows.
     */
    private String title;
    /**
     * Mode 3 only: true while focus is on the option row rather than a slot. cursor keeps its
     * value meanwhile, but the focused slot is not drawn.
     */
    private boolean confirming;
    /**
     * Mode 3 option picker, created on fire while confirming is set and driven by update and onKey
     * while layer is 111.
     */
    private ItemDetailScreen2 secondPicker;
    /**
     * Mode 1 recipe choice copied from the picker. selectedGroup and selectedItem index
     * state.arrayKeys and state.pairKeys when packets are built, and a non-null selectedName is
     * what enables the confirm action.
     */
    private String selectedName;
    private int selectedItem;
    private int selectedGroup;
    /**
     * Mode 1 recipe picker, created on first use and reset on later uses.
     */
    private ItemDetailScreen2 picker;

    /**
     * Allocated by setup at 8, 6, 8 or 7 entries for modes 0 to 3. A null entry is an empty slot;
     * an item with id -1 is a placeholder, drawn dimmed and marked with missingMark.
     */
    private InventoryItem[] slots = null;

    /**
     * Only modes 2 and 3 need a fixed layout table; the other modes compute slot positions inside
     * drawScreen.
     */
    public DeckEditor(final int mode) {
        this.mode = mode;
        if (this.mode == 2) {
            // Mode 2 layout: indexes 0 and 1 are stacked in the right column, 2 to 4 form a row at
            // y 136, and 5 to 7 a row at y 202. The key handler's +3 and -3 moves rely on this
            // shape.
            this.gridPositions = new short[][]{{155, 33}, {155, 69}, {51, 136}, {103, 136}, {155, 136}, {51, 202}, {103, 202}, {155, 202}};
            return;
        }
        if (this.mode == 3) {
            // Mode 3 layout: index 0 sits alone at the top, 1 to 3 form the recipe row and 4 to 6
            // the extra row.
            this.gridPositions = new short[][]{{155, 33}, {51, 136}, {103, 136}, {155, 136}, {51, 202}, {103, 202}, {155, 202}};
        }
    }

    /**
     * Called in two passes per slot. The unfocused pass draws the box and the item icon with its
     * amount from getSlot(). The focused pass draws the highlight and name banner only for the
     * cursor slot. Callers therefore draw all slots unfocused first, so the banner painted below
     * the cursor slot is not covered by later boxes.
     */
    private void drawSlot(final Graphics graphics, final int x, final int y, final int index, final boolean focused) {
        if (!focused) {
            UiAssets.getItemsBox().drawRegion(graphics, x, y, 8);
            final InventoryItem equipment;
            if ((equipment = this.slots[index]) != null) {
                final InventoryItem equipment2 = equipment;
                final Graphics graphics2 = graphics;
                final int iconX = x + 13;
                final int iconY = y + 13;
                final InventoryItem equipment3 = equipment2;
                equipment2.drawWithCount(graphics2, iconX, iconY, equipment3.getSlot(), true);
                // An id of -1 marks a placeholder item that is not matched to an inventory entry
                // (reset tries to resolve these), so a translucent fill dims its icon.
                if (equipment3.getId() == -1) {
                    UiRenderer.fillTranslucentRect(graphics, x, y, 26, 26, 1712158, 102);
                }
            }
        }
        // Indexes at or beyond slotCount cannot be used: they never get a banner, and in the
        // unfocused pass a cross is drawn over them instead.
        if (index < this.slotCount) {
            if (focused && index == this.cursor) {
                InventoryItem.drawEmptySlot(graphics, x, y);
                final InventoryItem equipment;
                if ((equipment = this.slots[index]) != null) {
                    final StringBuffer sb = new StringBuffer(equipment.getDisplayName());
                    // An amount above 1 is appended after '*'; for example an item whose getSlot()
                    // is 3 is labelled with its name followed by "*3".
                    if (equipment.getSlot() > 1) {
                        sb.append('*').append(equipment.getSlot());
                    }
                    // Placeholders get missingMark prepended to the banner text. After the banner
                    // is painted, the mark is drawn again at the banner's top-left in 16711680, so
                    // it keeps that color whatever the item's own color is.
                    if (equipment.getId() == -1) {
                        sb.insert(0, UiMessages.missingMark);
                    }
                    final BannerBox area;
                    final BannerBox banner = new BannerBox(sb.toString(), x, y + 26, equipment.getColor(), 204);
                    area = banner;
                    banner.paint(graphics);
                    if (equipment.getId() == -1) {
                        GraphicsUtil.drawString(graphics, UiMessages.missingMark, area.getArea().x, area.getArea().y, 16711680);
                        return;
                    }
                }
            }
        } else if (!focused) {
            drawCross(graphics, x, y);
        }
    }

    /**
     * Shifts the origin by one pixel so the two 24-pixel diagonals fall inside the 26-pixel slot
     * box. clipToScreen runs first so a clip left by earlier drawing does not cut the lines.
     */
    private static void drawCross(final Graphics graphics, int x, int y) {
        ++x;
        ++y;
        GraphicsUtil.clipToScreen(graphics);
        graphics.setColor(16711680);
        graphics.drawLine(x, y, x + 24, y + 24);
        graphics.drawLine(x + 24, y, x, y + 24);
    }

    /**
     * Counts non-null entries across the whole array, not just below slotCount. Mode 0 uses the
     * result to size the id array and to require that every usable slot is filled.
     */
    private byte countFilled() {
        byte filled = 0;
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] != null) {
                ++filled;
            }
        }
        return filled;
    }

    /**
     * Handles keys while a SelectScreen is open (layer 107). Result code 1 closes it back to
     * editing. Code 0 stores the chosen item in slots[cursor], and the mode then decides whether
     * to return to editing, ask the server for slot data, or request a new cost. Any other code
     * leaves the list open.
     */
    private void handleSelection(final int keyCode) {
        final Result result;
        if ((result = this.session.handleInput(keyCode)).code == 1) {
            this.layer = 101;
            return;
        }
        if (result.code == 0) {
            switch (this.mode) {
                case 0: {
                    this.slots[this.cursor] = this.session.getSelected();
                    // Placing the slot 0 item needs no server round trip.
                    if (this.cursor == 0) {
                        this.layer = 101;
                        return;
                    }
                    // Choosing the slot 1 item sends command 5176 with its id. The screen waits in
                    // layer 106 until update sees mergeSlotsReplied and fills the material slots
                    // from the reply.
                    if (this.cursor == 1) {
                        final ItemUpdatePacket state = this.state;
                        final short itemId = this.session.getSelected().getId();
                        final ItemUpdatePacket questState = state;
                        final short itemId2 = itemId;
                        questState.mergeSlotsReplied = false;
                        final Connection2 connection2 = questState;
                        final short itemId3 = itemId2;
                        final Packet packet = new Packet();
                        packet.setCommand(5176);
                        packet.writeShort(itemId3);
                        connection2.send(packet);
                        this.layer = 106;
                        return;
                    }
                    break;
                }
                case 1: {
                    // In mode 1 a list is only opened for cursor 3 and up, so any selection lands
                    // in an extra slot and changes the cost, which is requested at once.
                    this.slots[this.cursor] = this.session.getSelected();
                    this.sendRequest();
                    return;
                }
                case 2: {
                    this.slots[this.cursor] = this.session.getSelected();
                    // Choosing the slot 1 item sends command 5152 with its id. update handles
                    // upgradeSlotsReplied by filling slots 2 to 4 from upgradeRecipe.
                    if (this.cursor == 1) {
                        this.state.upgradeSlotsReplied = false;
                        final ItemUpdatePacket state2 = this.state;
                        final short itemId4 = this.slots[this.cursor].getId();
                        final ItemUpdatePacket state3 = state2;
                        final short itemId5 = itemId4;
                        state3.upgradeSlotsReplied = false;
                        final Connection2 connection3 = state3;
                        final short itemId6 = itemId5;
                        final Packet packet2 = new Packet();
                        packet2.setCommand(5152);
                        packet2.writeShort(itemId6);
                        connection3.send(packet2);
                        this.layer = 106;
                        return;
                    }
                    // Slots 5 to 7 are extra materials, so the cost is requested again; a new slot
                    // 0 item simply returns to editing.
                    if (this.cursor >= 5) {
                        this.sendRequest();
                        return;
                    }
                    this.layer = 101;
                    return;
                }
                case 3: {
                    this.slots[this.cursor] = this.session.getSelected();
                    // A new target invalidates the chosen option and its materials. The loop
                    // clears slots 1 to 3 (i + 1) and 4 to 6 (i + 4), and the recipe and cost are
                    // dropped, so an option has to be picked again.
                    if (this.cursor == 0) {
                        this.title = null;
                        this.subtitle = null;
                        for (int i = 0; i < 3; ++i) {
                            this.slots[i + 1] = null;
                            this.slots[i + 4] = null;
                        }
                        this.state.enchantRecipe = null;
                        this.state.enchantCost = null;
                        this.layer = 101;
                        return;
                    }
                    // Slots 4 to 6 are extra materials, so choosing one triggers a new cost
                    // request.
                    if (this.cursor >= 4) {
                        this.sendRequest();
                        return;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Handles the alternate MessageBox confirmation (layer 104). Code 1 cancels back to editing.
     * Code 0 builds the mode's submit packet, clears that mode's reply flag, sends it, and leaves
     * the screen waiting in layer 106. Any other code keeps the dialog open.
     */
    private void sendPacket(final int keyCode) {
        final Result result;
        if ((result = MessageBox.getAltInstance().handleKey(keyCode)).code == 1) {
            this.layer = 101;
            return;
        }
        if (result.code == 0) {
            switch (this.mode) {
                case 0: {
                    // Ids of filled slots are gathered in slot order. The key handler only opens
                    // this dialog with slots 0 and 1 set and at least three slots filled, so the
                    // array has at least three entries and ids[0] and ids[1] are the slot 0 and
                    // slot 1 items.
                    final byte filled = this.countFilled();
                    final short[] ids = new short[filled];
                    byte count = 0;
                    for (int i = 0; i < this.slots.length; ++i) {
                        if (this.slots[i] != null) {
                            ids[count] = this.slots[i].getId();
                            ++count;
                        }
                    }
                    final short[] ids2 = ids;
                    this.state.mergeReplied = false;
                    final ItemUpdatePacket state = this.state;
                    final byte group = DeckEditor.context.getKind();
                    final byte index = DeckEditor.context.getDirection();
                    // Only those two ids follow the context's getKind() and getDirection() bytes
                    // in command 5122.
                    final short firstId = ids2[0];
                    final short secondId = ids2[1];
                    final ItemUpdatePacket state2 = state;
                    final byte group2 = group;
                    final byte index2 = index;
                    final short firstId2 = firstId;
                    final short secondId2 = secondId;
                    state2.mergeReplied = false;
                    final Connection2 connection2 = state2;
                    final byte group3 = group2;
                    final byte index3 = index2;
                    final short firstId3 = firstId2;
                    final short secondId3 = secondId2;
                    final Packet packet = new Packet();
                    packet.setCommand(5122);
                    packet.writeByte(group3);
                    packet.writeByte(index3);
                    packet.writeShort(firstId3);
                    packet.writeShort(secondId3);
                    connection2.send(packet);
                    break;
                }
                case 1: {
                    this.state.craftReplied = false;
                    // The recipe is identified by state.arrayKeys[selectedGroup] and
                    // state.pairKeys[selectedItem]. Here the key is written as the bytes returned
                    // by TimedNode.encodeLengthPrefixed, after the group byte.
                    final byte group = this.state.arrayKeys[this.selectedGroup];
                    final String recipeKey = this.state.pairKeys[this.selectedItem];
                    final byte group2 = group;
                    final String recipeKey2 = recipeKey;
                    final ItemUpdatePacket state3 = this.state;
                    final InventoryItem[] slots3 = this.slots;
                    final byte group3 = group2;
                    final String recipeKey3 = recipeKey2;
                    state3.craftReplied = false;
                    final Connection2 connection3 = state3;
                    final byte[] encodedKey = TimedNode.encodeLengthPrefixed(recipeKey3);
                    final byte group4 = group3;
                    final byte[] encodedKey2 = encodedKey;
                    final Connection2 connection4 = connection3;
                    final InventoryItem[] materials = slots3;
                    // The packet body is set to a new 100-byte array before any of the writes
                    // below.
                    final byte[] padding = new byte[100];
                    final Packet packet2 = new Packet();
                    packet2.setCommand(5144);
                    packet2.setBody(padding);
                    packet2.writeByte(group4);
                    packet2.writeBytes(encodedKey2);
                    // Extra materials in slots 3 to 5 are sent as a count byte followed by one
                    // (amount byte, id short) entry per filled slot, skipping nulls. For example,
                    // with slots 3 and 5 filled the count is 2, followed by the entry for slot 3
                    // and then the entry for slot 5.
                    byte materialCount = 0;
                    for (int i = 0; i < 3; ++i) {
                        if (materials[i + 3] != null) {
                            ++materialCount;
                        }
                    }
                    packet2.writeByte(materialCount);
                    for (int i = 0; i < 3; ++i) {
                        if (materials[i + 3] != null) {
                            packet2.writeByte(materials[i + 3].getSlot());
                            packet2.writeShort(materials[i + 3].getId());
                        }
                    }
                    connection4.send(packet2);
                    break;
                }
                case 2: {
                    // Command 5156 carries the context's kind and direction bytes, the ids of
                    // slots 0 and 1, and then the extra slots 5 to 7 in the same
                    // count-then-entries form. The recipe materials in slots 2 to 4 are not
                    // written.
                    this.state.upgradeReplied = false;
                    final byte group = DeckEditor.context.getKind();
                    final byte index = DeckEditor.context.getDirection();
                    final InventoryItem[] slots2 = this.slots;
                    final byte group2 = group;
                    final byte index2 = index;
                    final ItemUpdatePacket state4 = this.state;
                    state4.upgradeReplied = false;
                    final Connection2 connection5 = state4;
                    final byte group3 = group2;
                    final byte index3 = index2;
                    final InventoryItem[] materials = slots2;
                    final Packet packet3 = new Packet();
                    packet3.setCommand(5156);
                    packet3.writeByte(group3);
                    packet3.writeByte(index3);
                    packet3.writeShort(materials[0].getId());
                    packet3.writeShort(materials[1].getId());
                    byte materialCount = 0;
                    for (int i = 0; i < 3; ++i) {
                        if (materials[i + 5] != null) {
                            ++materialCount;
                        }
                    }
                    packet3.writeByte(materialCount);
                    for (int i = 0; i < 3; ++i) {
                        if (materials[i + 5] != null) {
                            packet3.writeByte(materials[i + 5].getSlot());
                            packet3.writeShort(materials[i + 5].getId());
                        }
                    }
                    connection5.send(packet3);
                    break;
                }
                case 3: {
                    // Command 5172 carries the slot 0 item id, the option key held in title, and
                    // the extra slots 4 to 6 as count and entries. The panel key handler only
                    // confirms with slot 0 and title both set.
                    final ItemUpdatePacket state5 = this.state;
                    final short itemId = this.slots[0].getId();
                    final String optionKey = this.title;
                    final InventoryItem[] slots2 = this.slots;
                    final short itemId2 = itemId;
                    final String optionKey2 = optionKey;
                    state5.enchantReplied = false;
                    final Connection2 connection6 = state5;
                    final short itemId3 = itemId2;
                    final String optionKey3 = optionKey2;
                    final InventoryItem[] materials = slots2;
                    final Packet packet4 = new Packet();
                    packet4.setCommand(5172);
                    packet4.writeShort(itemId3);
                    packet4.writeString(optionKey3);
                    byte materialCount = 0;
                    for (int i = 0; i < 3; ++i) {
                        if (materials[i + 4] != null) {
                            ++materialCount;
                        }
                    }
                    packet4.writeByte(materialCount);
                    for (int i = 0; i < 3; ++i) {
                        if (materials[i + 4] != null) {
                            packet4.writeByte(materials[i + 4].getSlot());
                            packet4.writeShort(materials[i + 4].getId());
                        }
                    }
                    connection6.send(packet4);
                    break;
                }
            }
            // Reached for every mode once code 0 is returned; the screen stays in 106 until update
            // sees that mode's reply flag.
            this.layer = 106;
        }
    }

    /**
     * Paints the editor for the current mode: frame and panels, section labels, a cost readout in
     * modes 1 to 3, and then the slots with crosses over unusable ones. Within each group of slots
     * the unfocused pass comes before the focused one.
     */
    private void drawScreen(final Graphics graphics) {
        switch (this.mode) {
            case 0: {
                UiRenderer.drawBorderedBox(graphics, 9, 9, 223, 275);
                UiRenderer.drawPanel(graphics, 14, 18, 213, 199, 1514519);
                UiRenderer.drawPanel(graphics, 14, 221, 213, 50, 1514519);
                this.panel.drawRegionFlipped(graphics, GameConfig.centerX, 239, 3, 17);
                UiAssets.drawPanel(graphics, 42, 34, 90, 22, 7232632);
                GraphicsUtil.drawStringClipped(graphics, UiMessages.mergeTargetLabel, 87, 45 - Utils.fontHeight / 2, 17, 16777215);
                UiAssets.drawPanel(graphics, 42, 70, 90, 22, 7232632);
                GraphicsUtil.drawStringClipped(graphics, UiMessages.auxiliaryLabel, 87, 81 - Utils.fontHeight / 2, 17, 16777215);
                UiAssets.drawPanel(graphics, 42, 106, 148, 22, 7232632);
                GraphicsUtil.drawStringClipped(graphics, UiMessages.mergeMaterialsLabel, GameConfig.centerX, 117 - Utils.fontHeight / 2, 17, 16777215);
                // Slots 0 and 1 sit in the right column. Both are drawn unfocused first, then the
                // focused calls draw the highlight and banner for whichever of them holds the
                // cursor.
                this.drawSlot(graphics, 155, 30, 0, false);
                this.drawSlot(graphics, 155, 69, 1, false);
                this.drawSlot(graphics, 155, 30, 0, true);
                this.drawSlot(graphics, 155, 69, 1, true);
                // i is the pass (0 unfocused, 1 focused), j the column and k the row. The index j
                // + 2 + k * 3 puts slots 2 to 4 on the top row and 5 to 7 on the bottom. For
                // example, if the slot 0 item has getMaterialSlots() equal to 3, then indexes 5, 6
                // and 7 exceed 4 and get a cross in the focused pass.
                for (int i = 0; i < 2; ++i) {
                    for (int j = 2; j >= 0; --j) {
                        for (int k = 1; k >= 0; --k) {
                            // material slots beyond what the main item allows are crossed out
                            if (this.slots[0] != null && j + 2 + k * 3 > this.slots[0].info.getMaterialSlots() + 1 && i == 1) {
                                GraphicsUtil.clipToScreen(graphics);
                                graphics.setColor(16711680);
                                graphics.drawLine(52 + j * 51, 140 + k * 36, 52 + j * 51 + 24, 140 + k * 36 + 24);
                                graphics.drawLine(52 + j * 51 + 24, 140 + k * 36, 52 + j * 51, 140 + k * 36 + 24);
                            }
                            this.drawSlot(graphics, 51 + j * 51, 139 + k * 36, j + 2 + k * 3, i == 1);
                        }
                    }
                }
                GraphicsUtil.clipToScreen(graphics);
                return;
            }
            case 1: {
                UiRenderer.drawBorderedBox(graphics, 9, 9, 223, 275);
                UiRenderer.drawPanel(graphics, 14, 18, 213, 234, 1514519);
                UiRenderer.drawPanel(graphics, 9, 253, 223, 30, 1514519);
                this.panel.drawRegionFlipped(graphics, GameConfig.centerX, 263, 3, 17);
                GraphicsUtil.clipToScreen(graphics);
                GraphicsUtil.fillRectClipped(graphics, 44, 42, 152, 22, 7232632);
                // With the cursor at -1 in normal editing, the recipe name field is animated to
                // show it has focus.
                if (this.layer == 101 && this.cursor == -1) {
                    UiAssets.drawItemsBoxAnim(graphics, 44, 42, 152, 22);
                }
                // Shows selectedName once a recipe is picked and recipePlaceholder before that.
                // The text color changes while the picker is open (layer 111).
                final String name = (this.selectedName == null) ? UiMessages.recipePlaceholder : this.selectedName;
                final int color = (this.layer == 111) ? 16777215 : 16776960;
                GraphicsUtil.drawStringClipped(graphics, name, GameConfig.centerX, 53 - Utils.fontHeight / 2, 17, color);
                UiAssets.drawPanel(graphics, 45, 88, 148, 22, 7232632);
                GraphicsUtil.drawStringClipped(graphics, UiMessages.recipeMaterialsLabel, GameConfig.centerX, 99 - Utils.fontHeight / 2, 17, 16777215);
                UiAssets.drawPanel(graphics, 45, 166, 148, 22, 7232632);
                GraphicsUtil.drawStringClipped(graphics, UiMessages.extraMaterialsLabel, GameConfig.centerX, 177 - Utils.fontHeight / 2, 17, 16777215);
                this.panel.drawRegion(graphics, 40, 234, 4);
                byte costKind = 0;
                byte costAmount = 0;
                byte extraCostKind = 0;
                byte extraCostAmount = 0;
                // The cost stays zero while the picker is open or no recipe is loaded. When
                // recipeCost is present it replaces the recipe's base cost. enter and the craft
                // reply both clear recipeCost, so the base cost shows again afterwards.
                if (this.layer != 111 && this.state.recipe != null) {
                    if (this.state.recipeCost == null) {
                        costKind = this.state.recipe.costKind;
                        costAmount = this.state.recipe.costAmount;
                        extraCostKind = this.state.recipe.extraCostKind;
                        extraCostAmount = this.state.recipe.extraCostAmount;
                    } else {
                        costKind = this.state.recipeCost.costKind;
                        costAmount = this.state.recipeCost.costAmount;
                        extraCostKind = this.state.recipeCost.extraCostKind;
                        extraCostAmount = this.state.recipeCost.extraCostAmount;
                    }
                }
                // With no second cost component only one amount is drawn; otherwise both pairs are
                // drawn, starting a little further left.
                if (extraCostKind == 0 && extraCostAmount == 0) {
                    UiRenderer.drawClock(graphics, 0, costKind, costAmount, 158, 235, 16777215);
                } else {
                    UiRenderer.drawParenthesizedPair(graphics, 0, 2, costKind, costAmount, extraCostKind, extraCostAmount, 154, 235, 16777215, 65535);
                }
                // The grid has three columns 52 pixels apart and two rows 78 pixels apart, with
                // index = row * 3 + column. Row 0 holds the recipe materials (0 to 2) and row 1
                // holds the extras (3 to 5). Pass 0 draws every slot, and pass 1 redraws only the
                // cursor slot focused, so a cursor of -1 focuses nothing.
                for (int pass = 0; pass < 2; ++pass) {
                    for (int column = 0; column < 3; ++column) {
                        final int slotX = 55 + column * 52;
                        for (int row = 0; row < 2; ++row) {
                            final int slotY = 119 + row * 78;
                            final int index;
                            if (pass == 0) {
                                this.drawSlot(graphics, slotX, slotY, index = row * 3 + column, false);
                                // Recipe slots beyond lockedCount are crossed out unless the
                                // picker is open. For example, lockedCount 1 crosses out indexes 1
                                // and 2.
                                if (index < 3 && index >= this.lockedCount && this.layer != 111) {
                                    drawCross(graphics, slotX, slotY);
                                }
                            } else if ((index = row * 3 + column) == this.cursor) {
                                this.drawSlot(graphics, slotX, slotY, index, true);
                            }
                        }
                    }
                }
                return;
            }
            case 2: {
                UiRenderer.drawBorderedBox(graphics, 9, 9, 223, 275);
                UiRenderer.drawPanel(graphics, 14, 18, 213, 236, 1514519);
                UiRenderer.drawPanel(graphics, 9, 253, 223, 30, 1514519);
                this.panel.drawRegionFlipped(graphics, GameConfig.centerX, 263, 3, 17);
                GraphicsUtil.clipToScreen(graphics);
                UiAssets.drawPanel(graphics, 42, 34, 90, 22, 7232632);
                GraphicsUtil.drawStringClipped(graphics, UiMessages.upgradeTargetLabel, 87, 45 - Utils.fontHeight / 2, 17, 16777215);
                UiAssets.drawPanel(graphics, 42, 70, 90, 22, 7232632);
                GraphicsUtil.drawStringClipped(graphics, UiMessages.auxiliaryLabel, 87, 81 - Utils.fontHeight / 2, 17, 16777215);
                UiAssets.drawPanel(graphics, 42, 106, 148, 22, 7232632);
                GraphicsUtil.drawStringClipped(graphics, UiMessages.upgradeMaterialsLabel, GameConfig.centerX, 117 - Utils.fontHeight / 2, 17, 16777215);
                UiAssets.drawPanel(graphics, 42, 172, 148, 22, 7232632);
                GraphicsUtil.drawStringClipped(graphics, UiMessages.extraMaterialsLabel, GameConfig.centerX, 183 - Utils.fontHeight / 2, 17, 16777215);
                this.panel.drawRegion(graphics, 35, 234, 8);
                byte costKind = 0;
                byte costAmount = 0;
                byte extraCostKind = 0;
                byte extraCostAmount = 0;
                // Same cost selection as mode 1, but from upgradeRecipe and upgradeCost and
                // without the picker check.
                if (this.state.upgradeRecipe != null) {
                    if (this.state.upgradeCost == null) {
                        costKind = this.state.upgradeRecipe.costKind;
                        costAmount = this.state.upgradeRecipe.costAmount;
                        extraCostKind = this.state.upgradeRecipe.extraCostKind;
                        extraCostAmount = this.state.upgradeRecipe.extraCostAmount;
                    } else {
                        costKind = this.state.upgradeCost.costKind;
                        costAmount = this.state.upgradeCost.costAmount;
                        extraCostKind = this.state.upgradeCost.extraCostKind;
                        extraCostAmount = this.state.upgradeCost.extraCostAmount;
                    }
                }
                if (extraCostKind == 0 && extraCostAmount == 0) {
                    UiRenderer.drawClock(graphics, 0, costKind, costAmount, 154, 235, 16777215);
                } else {
                    UiRenderer.drawParenthesizedPair(graphics, 0, 2, costKind, costAmount, extraCostKind, extraCostAmount, 140, 235, 16777215, 65535);
                }
                // All eight positions come from gridPositions. Since slotCount is 8 here, drawSlot
                // never crosses out a mode 2 slot on its own.
                for (int i = 0; i < 8; ++i) {
                    this.drawSlot(graphics, this.gridPositions[i][0], this.gridPositions[i][1], i, false);
                }
                // The cursor slot is drawn focused last, so its banner lies over the other boxes.
                this.drawSlot(graphics, this.gridPositions[this.cursor][0], this.gridPositions[this.cursor][1], this.cursor, true);
                return;
            }
            case 3: {
                UiRenderer.drawBorderedBox(graphics, 9, 9, 223, 275);
                UiRenderer.drawPanel(graphics, 14, 18, 213, 236, 1514519);
                UiRenderer.drawPanel(graphics, 9, 253, 223, 30, 1514519);
                this.panel.drawRegionFlipped(graphics, GameConfig.centerX, 263, 3, 17);
                GraphicsUtil.clipToScreen(graphics);
                UiAssets.drawPanel(graphics, 42, 34, 90, 22, 7232632);
                GraphicsUtil.drawStringClipped(graphics, UiMessages.enchantTargetLabel, 87, 45 - Utils.fontHeight / 2, 17, 16777215);
                // The option row shows subtitle once an option is picked, and it is animated while
                // it has focus (confirming set during normal editing).
                GraphicsUtil.fillRectClipped(graphics, 54, 74, 130, 22, 7232632);
                String optionText = UiMessages.enchantOptionPlaceholder;
                if (this.subtitle != null) {
                    optionText = this.subtitle;
                }
                GraphicsUtil.drawStringClipped(graphics, optionText, GameConfig.centerX, 85 - Utils.fontHeight / 2, 17, 16777215);
                if (this.layer == 101 && this.confirming) {
                    UiAssets.drawItemsBoxAnim(graphics, 54, 74, 130, 22);
                }
                UiAssets.drawPanel(graphics, 42, 106, 148, 22, 7232632);
                GraphicsUtil.drawStringClipped(graphics, UiMessages.enchantMaterialsLabel, GameConfig.centerX, 117 - Utils.fontHeight / 2, 17, 16777215);
                UiAssets.drawPanel(graphics, 42, 172, 148, 22, 7232632);
                GraphicsUtil.drawStringClipped(graphics, UiMessages.extraMaterialsLabel, GameConfig.centerX, 183 - Utils.fontHeight / 2, 17, 16777215);
                this.panel.drawRegion(graphics, 30, 234, 5);
                byte costKind = 0;
                byte costAmount = 0;
                byte extraCostKind = 0;
                byte extraCostAmount = 0;
                // Same cost selection as the other modes, using enchantRecipe and enchantCost.
                if (this.state.enchantRecipe != null) {
                    if (this.state.enchantCost == null) {
                        costKind = this.state.enchantRecipe.costKind;
                        costAmount = this.state.enchantRecipe.costAmount;
                        extraCostKind = this.state.enchantRecipe.extraCostKind;
                        extraCostAmount = this.state.enchantRecipe.extraCostAmount;
                    } else {
                        costKind = this.state.enchantCost.costKind;
                        costAmount = this.state.enchantCost.costAmount;
                        extraCostKind = this.state.enchantCost.extraCostKind;
                        extraCostAmount = this.state.enchantCost.extraCostAmount;
                    }
                }
                if (extraCostKind == 0 && extraCostAmount == 0) {
                    UiRenderer.drawClock(graphics, 0, costKind, costAmount, 158, 235, 16777215);
                } else {
                    UiRenderer.drawParenthesizedPair(graphics, 0, 2, costKind, costAmount, extraCostKind, extraCostAmount, 144, 235, 16777215, 65535);
                }
                for (int i = 0; i < 7; ++i) {
                    this.drawSlot(graphics, this.gridPositions[i][0], this.gridPositions[i][1], i, false);
                    // Slot i holds recipe material i - 1, so slots whose material index is at or
                    // beyond lockedCount are crossed out. For example, lockedCount 2 crosses out
                    // only slot 3.
                    if (i > 0 && i < 4 && i - 1 >= this.lockedCount && this.layer != 111) {
                        drawCross(graphics, this.gridPositions[i][0], this.gridPositions[i][1]);
                    }
                }
                // While the option row has focus, no slot is highlighted.
                if (!this.confirming) {
                    this.drawSlot(graphics, this.gridPositions[this.cursor][0], this.gridPositions[this.cursor][1], this.cursor, true);
                }
                break;
            }
        }
    }

    /**
     * Polls the reply flags on state once per tick for the current mode. Each flag is cleared as
     * soon as it is handled, so one reply is acted on once. The outcome is written into slots and
     * shown in a MessageBox (layer 103), or the screen simply returns to editing (layer 101).
     */
    public final void update() {
        switch (this.mode) {
            case 0: {
                // Mode 0 only looks at replies while it is waiting in layer 106.
                if (this.layer == 106) {
                    if (this.state.mergeReplied) {
                        this.state.mergeReplied = false;
                        final byte result;
                        // nameKind 0 clears every slot, restores slotCount to the full array and
                        // moves the cursor to 0. The returned nameSource then replaces the
                        // inventory entry with its id. Any other value keeps the slots as they
                        // are. In both cases nameValue is shown.
                        if ((result = this.state.nameKind) == 0) {
                            for (int i = 0; i < this.slots.length; ++i) {
                                this.slots[i] = null;
                            }
                            this.slotCount = (byte) this.slots.length;
                            this.cursor = 0;
                            final InventoryItem mergedItem = this.state.nameSource;
                            Inventory.getCurrent().replaceById(mergedItem.getId(), mergedItem);
                        }
                        MessageBox.getInstance().showError(this.state.nameValue);
                        this.layer = 103;
                    }
                    // The reply decides how many material slots exist. For example, materialCount
                    // 3 gives slotCount 5: slots 2 to 4 are copied from mergeSlots.materials and
                    // slots 5 to 7 stay null and are drawn crossed.
                    if (this.state.mergeSlotsReplied) {
                        this.state.mergeSlotsReplied = false;
                        this.slotCount = (byte) (2 + this.state.mergeSlots.materialCount);
                        for (int j = 2; j < 8; ++j) {
                            this.slots[j] = null;
                        }
                        for (int k = 2; k < this.slotCount; ++k) {
                            this.slots[k] = this.state.mergeSlots.materials[k - 2];
                        }
                        this.layer = 101;
                        return;
                    }
                    return;
                } else {
                    return;
                }
            }
            case 1: {
                // The picker is ticked while open, and selectedRecipe stays -1 until it reports a
                // choice.
                if (this.layer == 111) {
                    this.picker.update();
                    if (this.picker.selectedRecipe != -1) {
                        this.selectedGroup = this.picker.selectedGroup;
                        this.selectedItem = this.picker.selectedRecipe;
                        this.selectedName = this.picker.selectedName;
                        // This reads state.recipe, which must already be loaded when the picker
                        // reports a choice. Only the first slotCount entries are cleared, and then
                        // the first lockedCount are copied from the recipe. For example,
                        // materialCount 2 fills slots 0 and 1, while slot 2 stays null and is
                        // crossed out.
                        this.lockedCount = this.state.recipe.materialCount;
                        for (int i = 0; i < this.slotCount; ++i) {
                            this.slots[i] = null;
                        }
                        for (int limit = this.lockedCount, i = 0; i < limit; ++i) {
                            this.slots[i] = this.state.recipe.materials[i];
                        }
                        this.layer = 101;
                        return;
                    }
                    return;
                } else {
                    if (this.layer == 106) {
                        // Labelled blocks let a successful reply wait. When labelKind is 0 but
                        // recipeUpdated is still false, break craftReply leaves craftReplied set,
                        // so this branch runs again next tick; the recipeCostReplied check is
                        // skipped for that tick as well.
                        craftReply:
                        {
                            if (this.state.craftReplied) {
                                final byte result;
                                resultCheck:
                                {
                                    // A nonzero labelKind skips the slot refill and goes straight
                                    // to showing labelText, leaving the slots as they were.
                                    if ((result = this.state.labelKind) != 0) {
                                        break resultCheck;
                                    }
                                    // a successful result is handled once the refreshed recipe arrives
                                    if (!this.state.recipeUpdated) {
                                        break craftReply;
                                    }
                                    // After success all six slots are cleared and the locked ones
                                    // refilled from the refreshed recipe. lockedCount keeps the
                                    // value set when the recipe was picked, and the extra slots
                                    // end empty.
                                    this.state.recipeUpdated = false;
                                    for (int i = 0; i < 6; ++i) {
                                        this.slots[i] = null;
                                    }
                                    for (int i = 0, limit = this.lockedCount; i < limit; ++i) {
                                        this.slots[i] = this.state.recipe.materials[i];
                                    }
                                }
                                // Both outcomes clear the flag, show labelText and drop
                                // recipeCost, so the base recipe cost is displayed again.
                                this.state.craftReplied = false;
                                MessageBox.getInstance().showError(this.state.labelText);
                                this.state.recipeCost = null;
                                this.layer = 103;
                            }
                            // A cost reply only returns to editing; drawScreen then shows whatever
                            // state.recipeCost holds.
                            if (this.state.recipeCostReplied) {
                                this.state.recipeCostReplied = false;
                                this.layer = 101;
                            }
                        }
                        return;
                    }
                    return;
                }
            }
            case 2: {
                // Mode 2 polls in every layer. For the slot 1 reply, slots 2 to 7 and the cost are
                // cleared and then slots 2 onward are filled from upgradeRecipe. For example,
                // materialCount 2 fills slots 2 and 3 and leaves slot 4 empty.
                if (this.state.upgradeSlotsReplied) {
                    this.state.upgradeSlotsReplied = false;
                    for (int i = 0; i < 3; ++i) {
                        this.slots[i + 2] = null;
                        this.slots[i + 5] = null;
                    }
                    this.state.upgradeCost = null;
                    for (int i = 0, limit = this.state.upgradeRecipe.materialCount; i < limit; ++i) {
                        this.slots[i + 2] = this.state.upgradeRecipe.materials[i];
                    }
                    this.layer = 101;
                }
                if (this.state.upgradeReplied) {
                    this.state.upgradeReplied = false;
                    final byte result;
                    // descKind 0 empties every slot and drops the recipe and cost, so the next
                    // item starts from scratch. Any other value keeps the slots, and descText is
                    // shown either way.
                    if ((result = this.state.descKind) == 0) {
                        for (int i = 0; i < this.slots.length; ++i) {
                            this.slots[i] = null;
                        }
                        this.state.upgradeRecipe = null;
                        this.state.upgradeCost = null;
                    }
                    MessageBox.getInstance().showError(this.state.descText);
                    this.layer = 103;
                }
                if (this.state.upgradeCostReplied) {
                    this.state.upgradeCostReplied = false;
                    this.layer = 101;
                }
                return;
            }
            case 3: {
                // Mode 3 ticks the option picker only while it is open. A non-null optionKey means
                // a choice was made, and the recipe materials for that option are then copied into
                // slots 1 onward.
                if (this.layer == 111) {
                    this.secondPicker.update();
                    if (this.secondPicker.optionKey != null) {
                        this.title = this.secondPicker.optionKey;
                        this.subtitle = this.secondPicker.optionName;
                        for (int i = 0; i < 3; ++i) {
                            this.slots[i + 1] = null;
                        }
                        for (int i = 0, limit = this.state.enchantRecipe.materialCount; i < limit; ++i) {
                            this.slots[i + 1] = this.state.enchantRecipe.materials[i];
                        }
                        for (int i = 0; i < 3; ++i) {
                            this.slots[i + 4] = null;
                        }
                        // lockedCount is set from enchantRecipe.materialCount, so the cursor clamp
                        // and the crosses match the number of slots just filled.
                        this.lockedCount = this.state.enchantRecipe.materialCount;
                        this.state.enchantCost = null;
                        this.layer = 101;
                    }
                }
                // tagKind 0, 1 and 2 are handled together; 3 resets everything, slot 0 included;
                // any other value leaves the slots as they were and only shows tagText.
                if (this.state.enchantReplied) {
                    this.state.enchantReplied = false;
                    final byte result;
                    if ((result = this.state.tagKind) != 0 && result != 1 && result != 2) {
                        if (result == 3) {
                            for (int i = 0; i < this.slots.length; ++i) {
                                this.slots[i] = null;
                            }
                            this.subtitle = null;
                            this.title = null;
                            this.state.enchantRecipe = null;
                            this.secondPicker = null;
                            this.cursor = 0;
                            this.confirming = false;
                            this.lockedCount = 0;
                        }
                    } else {
                        for (int i = 0; i < this.slots.length; ++i) {
                            this.slots[i] = null;
                        }
                        // With enchantRetained set, the item returned as enchantItem goes back
                        // into slot 0 and the same option stays chosen (title and subtitle are
                        // kept). The recipe materials are copied again and the extras cleared, so
                        // the player can repeat at once.
                        if (this.state.enchantRetained) {
                            this.state.enchantRetained = false;
                            this.secondPicker = null;
                            this.cursor = 0;
                            this.confirming = false;
                            this.lockedCount = 0;
                            this.slots[0] = this.state.enchantItem;
                            for (int i = 0, limit = this.state.enchantRecipe.materialCount; i < limit; ++i) {
                                this.slots[i + 1] = this.state.enchantRecipe.materials[i];
                            }
                            for (int i = 0; i < 3; ++i) {
                                this.slots[i + 4] = null;
                            }
                            this.lockedCount = this.state.enchantRecipe.materialCount;
                            this.state.enchantRetained = false;
                            this.state.enchantCost = null;
                        } else {
                            // Without enchantRetained, the option and recipe are dropped, and only
                            // enchantItem is put back into slot 0, so an option has to be picked
                            // again.
                            this.subtitle = null;
                            this.title = null;
                            this.state.enchantRecipe = null;
                            this.secondPicker = null;
                            this.cursor = 0;
                            this.confirming = false;
                            this.lockedCount = 0;
                            this.slots[0] = this.state.enchantItem;
                        }
                    }
                    // Every enchant reply ends the same way: tagText is shown, any cost is
                    // dropped, and the screen moves to the message layer.
                    MessageBox.getInstance().showError(this.state.tagText);
                    this.state.enchantCost = null;
                    this.layer = 103;
                }
                // A cost reply only returns to editing, and drawScreen reads the new enchantCost
                // from state.
                if (this.state.enchantCostReplied) {
                    this.state.enchantCostReplied = false;
                    this.layer = 101;
                    return;
                }
                return;
            }
        }
    }

    /**
     * Must run before the first update, key or render call. setup sizes the slots per mode (8, 6,
     * 8, 7) and loads the shared state. Modes 1 to 3 also clear the recipe and cost held on that
     * shared state, so a readout from an earlier use of the screen is not shown.
     */
    public final void enter() {
        switch (this.mode) {
            case 0: {
                this.setup((byte) 8);
                return;
            }
            case 1: {
                this.setup((byte) 6);
                // Mode 1 starts with focus on the recipe name field, since no material slot is
                // usable before a recipe is picked.
                this.cursor = -1;
                this.state.recipe = null;
                this.state.recipeCost = null;
                this.layer = 101;
                return;
            }
            case 2: {
                this.setup((byte) 8);
                this.state.upgradeRecipe = null;
                this.state.upgradeCost = null;
                return;
            }
            case 3: {
                this.setup((byte) 7);
                this.state.enchantRecipe = null;
                this.state.enchantCost = null;
                break;
            }
        }
    }

    /**
     * Shared initialisation for every mode. size becomes both the array length and the starting
     * slotCount, and the screen opens in the editing layer with the cursor on slot 0.
     */
    private void setup(final byte size) {
        this.state = PacketRouter.getMinimapState();
        final DeckEditor deckEditor = this;
        deckEditor.panel = new SpriteSheet();
        // Nine source rectangles, each x, y, width and height in the "compose" image. drawScreen
        // uses region 3 flipped for the bottom strip and regions 4, 8 and 5 in modes 1, 2 and 3.
        deckEditor.panel.regions = new short[][]{{0, 0, 95, 11}, {110, 0, 18, 11}, {0, 13, 56, 11}, {0, 25, 169, 11}, {0, 39, 103, 11}, {117, 39, 79, 11}, {0, 52, 100, 11}, {0, 63, 97, 12}, {0, 77, 63, 11}};
        deckEditor.panel.image = UiAssets.loadUiImage("compose");
        this.slots = new InventoryItem[size];
        this.slotCount = size;
        this.cursor = 0;
        this.layer = 101;
    }

    /**
     * While a picker is open in modes 1 and 3, every key goes to it. Otherwise the key is routed
     * by layer: 107 goes to the SelectScreen, 103 to the message box, 104 to the confirmation, and
     * 101 to the mode's own editing handler. Keys arriving in layer 106 are ignored.
     */
    public final void onKey(final int keyCode) {
        if ((this.mode == 1 || this.mode == 3) && this.layer == 111) {
            Result result = null;
            if (this.mode == 1) {
                result = this.picker.handleInput(keyCode);
            } else if (this.mode == 3) {
                result = this.secondPicker.handleInput(keyCode);
            }
            if (result != null) {
                // Both result codes 0 and 1 close the picker and return to editing; other codes
                // keep it open.
                if (result.code == 0) {
                    this.layer = 101;
                    return;
                }
                if (result.code == 1) {
                    this.layer = 101;
                    return;
                }
            }
            return;
        }
        switch (this.layer) {
            case 107: {
                this.handleSelection(keyCode);
                return;
            }
            case 103: {
                // Only result code 1 closes the message.
                if (MessageBox.getInstance().handleKey(keyCode).code == 1) {
                    this.layer = 101;
                }
                return;
            }
            case 104: {
                this.sendPacket(keyCode);
                return;
            }
            case 101: {
                // A key code of -1 is ignored while editing.
                if (keyCode == -1) {
                    return;
                }
                switch (this.mode) {
                    case 0:
                        final DeckEditor deckEditor = this;
                        final int action;
                        // Mode 0 works on the value from NodeQueue.getHeadPosY(), compared against
                        // the codes 22, 21 or 8, 48, 35, 6, 1, 2 and 5 below.
                        if ((action = NodeQueue.getHeadPosY()) == 22) {
                            deckEditor.pop();
                            return;
                        }
                        // A list is only opened for slots 0 and 1, since the material slots are
                        // filled by the server reply. The filtered view is reduced by one for the
                        // id of each placed item before the SelectScreen is built over it.
                        if (action == 21 || action == 8) {
                            if (deckEditor.cursor < 2) {
                                final Inventory view = Inventory.getCurrent().filter(deckEditor);
                                for (int i = 0; i < deckEditor.slots.length; ++i) {
                                    if (deckEditor.slots[i] != null) {
                                        view.reduceById(deckEditor.slots[i].getId(), 1);
                                    }
                                }
                                deckEditor.session = new SelectScreen(view, false);
                                deckEditor.layer = 107;
                                return;
                            }
                            return;
                        }
                        else {
                            // Confirming needs slots 0 and 1 set, at least three filled slots, and
                            // every usable slot filled. For example, slotCount 5 with slots 0 to 4
                            // set passes, while slotCount 5 with only four set does not.
                            if (action == 48) {
                                if (deckEditor.slots[0] == null || deckEditor.slots[1] == null) {
                                    return;
                                }
                                final byte filled;
                                if ((filled = deckEditor.countFilled()) >= 3 && filled == deckEditor.slotCount) {
                                    MessageBox.getAltInstance().showOptions(UiMessages.mergeConfirm);
                                    deckEditor.layer = 104;
                                    return;
                                }
                                return;
                            }
                            else if (action == 35) {
                                if (deckEditor.cursor >= 2) {
                                    return;
                                }
                                for (int j = deckEditor.cursor; j < deckEditor.slots.length; ++j) {
                                    deckEditor.slots[j] = null;
                                }
                                if (deckEditor.cursor == 0) {
                                    deckEditor.slotCount = (byte) deckEditor.slots.length;
                                    return;
                                }
                                return;
                            }
                            else if (action == 6) {
                                if (deckEditor.cursor < 2) {
                                    if (deckEditor.slots[deckEditor.cursor] != null) {
                                        ++deckEditor.cursor;
                                        return;
                                    }
                                    return;
                                }
                                else {
                                    if (deckEditor.cursor + 3 < deckEditor.slotCount) {
                                        deckEditor.cursor += 3;
                                        return;
                                    }
                                    if (deckEditor.cursor + 1 < deckEditor.slotCount) {
                                        ++deckEditor.cursor;
                                        return;
                                    }
                                    return;
                                }
                            }
                            else if (action == 1) {
                                if (deckEditor.cursor - 3 < 2 && deckEditor.cursor > 1) {
                                    deckEditor.cursor = 1;
                                    return;
                                }
                                if (deckEditor.cursor - 3 >= 2) {
                                    deckEditor.cursor -= 3;
                                    return;
                                }
                                if (deckEditor.cursor > 0) {
                                    --deckEditor.cursor;
                                    return;
                                }
                                return;
                            }
                            else if (action == 2) {
                                if (deckEditor.cursor <= 1) {
                                    return;
                                }
                                if ((deckEditor.cursor - 2) % 3 <= 0 && deckEditor.cursor <= 4) {
                                    return;
                                }
                                --deckEditor.cursor;
                                return;
                            }
                            else if (action == 5) {
                                if (deckEditor.cursor <= 1) {
                                    return;
                                }
                                if ((deckEditor.cursor - 2) % 3 < 2 && deckEditor.cursor + 1 < deckEditor.slotCount) {
                                    ++deckEditor.cursor;
                                    return;
                                }
                                if (deckEditor.cursor == 4) {
                                    if (deckEditor.slotCount <= 5) {
                                        return;
                                    }
                                    ++deckEditor.cursor;
                                    return;
                                }
                                return;
                            }
                            else {
                                return;
                            }
                        }
                    case 1:
                        final DeckEditor deckEditor2 = this;
                        final int pressed = keyCode;
                        final int keyAction = NodeQueue.getHeadPosY();
                        // Modes 1 to 3 test the raw keyCode 21 or 5 for fire before reading the
                        // action value, so a key code of 5 opens a list rather than moving right.
                        if (pressed == 21 || pressed == 5) {
                            if (deckEditor2.cursor == -1) {
                                if (deckEditor2.picker == null) {
                                    deckEditor2.picker = new ItemDetailScreen2(DeckEditor.context, deckEditor2.panel, (byte) 1);
                                }
                                else {
                                    deckEditor2.picker.reset();
                                }
                                deckEditor2.layer = 111;
                            }
                            else if (deckEditor2.cursor >= 3) {
                                final Inventory view = Inventory.getCurrent().filter(deckEditor2);
                                for (int k = 0; k < deckEditor2.slotCount; ++k) {
                                    if (deckEditor2.slots[k] != null) {
                                        view.reduceById(deckEditor2.slots[k].getId(), deckEditor2.slots[k].getSlot());
                                    }
                                }
                                deckEditor2.session = new SelectScreen(view, true);
                                // An empty list still opens, but noMatchingItems is raised as a
                                // dialog effect first.
                                if (deckEditor2.session.getMenu().getCount() == 0) {
                                    final Dialog dialog;
                                    EffectManager.getInstance().addEffect(dialog = Dialog.createOptionDialog(UiMessages.noMatchingItems, (byte)1));
                                }
                                deckEditor2.layer = 107;
                            }
                        }
                        else if (keyAction == 22) {
                            deckEditor2.pop();
                        }
                        else if (keyAction == 48 && deckEditor2.selectedName != null) {
                            boolean complete = true;
                            for (int l = 0; l < deckEditor2.lockedCount; ++l) {
                                if (deckEditor2.slots[l].getId() == -1) {
                                    complete = false;
                                    break;
                                }
                            }
                            if (complete) {
                                MessageBox.getAltInstance().showOptions(UiMessages.craftConfirm);
                                deckEditor2.layer = 104;
                            }
                            else {
                                final StringBuffer sb;
                                (sb = new StringBuffer()).append(UiMessages.errorTitle);
                                sb.append("/m");
                                sb.append(UiMessages.craftMissingMaterials);
                                MessageBox.getInstance().showError(sb.toString());
                                deckEditor2.layer = 103;
                            }
                        }
                        else if (keyAction == 6) {
                            if (deckEditor2.cursor == -1) {
                                deckEditor2.cursor = 0;
                            }
                            else if (deckEditor2.cursor < 3) {
                                deckEditor2.cursor += 3;
                            }
                        }
                        else if (keyAction == 1) {
                            if (deckEditor2.cursor >= 3) {
                                deckEditor2.cursor -= 3;
                            }
                            else {
                                deckEditor2.cursor = -1;
                            }
                        }
                        else if (keyAction == 2) {
                            if (deckEditor2.cursor >= 0 && deckEditor2.cursor % 3 > 0) {
                                --deckEditor2.cursor;
                            }
                        }
                        else if (keyAction == 5) {
                            if (deckEditor2.cursor >= 0 && deckEditor2.cursor % 3 < 2) {
                                ++deckEditor2.cursor;
                            }
                        }
                        else if (keyAction == 35 && deckEditor2.cursor >= 3 && deckEditor2.slots[deckEditor2.cursor] != null) {
                            deckEditor2.slots[deckEditor2.cursor] = null;
                            deckEditor2.sendRequest();
                        }
                        // After every key the cursor is pulled back onto the last locked recipe
                        // slot. For example, with lockedCount 2, cursor 2 becomes 1. With
                        // lockedCount 0, any recipe-row position becomes -1, the name field.
                        if (deckEditor2.cursor < 3 && deckEditor2.cursor >= deckEditor2.lockedCount) {
                            deckEditor2.cursor = (byte) (deckEditor2.lockedCount - 1);
                            return;
                        }
                        return;
                    case 2:
                        this.handleGridKey(keyCode);
                        return;
                    case 3:
                        this.handlePanelKey(keyCode);
                        return;
                    default:
                        return;
                }
            }
            default: {}
        }
    }

    /**
     * The backdrop and frame are always drawn. Layer 107 shows only the SelectScreen; the other
     * known layers draw the editor and then add the message box, the confirmation, the header, or
     * the open picker on top.
     */
    public final void render(final Graphics graphics) {
        UiRenderer.paintBackdrop(graphics, 0);
        UiRenderer.drawFrameStyle(graphics, 4, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        switch (this.layer) {
            case 103: {
                this.drawScreen(graphics);
                MessageBox.getInstance().paint(graphics);
                break;
            }
            case 107: {
                this.session.render(graphics);
                break;
            }
            case 106: {
                this.drawScreen(graphics);
                UiRenderer.drawHeaderLeft(graphics);
                break;
            }
            case 101: {
                this.drawScreen(graphics);
                break;
            }
            case 104: {
                this.drawScreen(graphics);
                MessageBox.getAltInstance().paint(graphics);
                break;
            }
            // Layer 111 is only drawn for modes 1 and 3; any other layer value draws just the
            // backdrop and frame.
            default: {
                if ((this.mode == 1 || this.mode == 3) && this.layer == 111) {
                    this.drawScreen(graphics);
                    if (this.mode == 3) {
                        this.secondPicker.render(graphics);
                        return;
                    }
                    if (this.mode == 1) {
                        this.picker.render(graphics);
                    }
                }
            }
        }
    }

    /**
     * Decides which inventory items a SelectScreen may offer, based on the mode and the current
     * cursor. Items that match none of the rules are refused.
     */
    public final boolean accepts(final InventoryItem equipment) {
        switch (this.mode) {
            case 0: {
                final InventoryItem equipment2 = equipment;
                final DeckEditor deckEditor = this;
                // Mode 0 rules by slot. Slot 0 needs group 1, type 100 or 200 to 300, status 0 and
                // at least one material slot. Slot 1 needs subType 804. Any other slot needs type
                // 700.
                switch (deckEditor.cursor) {
                    case 0: {
                        final int type;
                        if (equipment2.info.getGroup() == 1 && ((type = equipment2.info.getType()) == 100 || (type >= 200 && type <= 300)) && equipment2.info.getStatus() == 0 && equipment2.info.getMaterialSlots() > 0) {
                            return true;
                        }
                        break;
                    }
                    case 1: {
                        final int subType;
                        if ((subType = equipment2.info.getSubType()) == 804) {
                            return true;
                        }
                        break;
                    }
                    default: {
                        final int type;
                        if ((type = equipment2.info.getType()) == 700) {
                            return true;
                        }
                        break;
                    }
                }
                return false;
            }
            case 1: {
                // Mode 1 accepts any item with tier 809, whatever the cursor, since lists are only
                // opened for the extra slots.
                if (equipment.getTier() == 809) {
                    return true;
                }
                break;
            }
            case 2: {
                final InventoryItem equipment3 = equipment;
                final DeckEditor deckEditor2 = this;
                // Mode 2 rules by slot. Slot 0 needs group 1 with type 100 or 200 to 300, slot 1
                // needs subType 805, and slots 5 to 7 need tier 809. Slots 2 to 4 accept nothing.
                if (deckEditor2.cursor == 0) {
                    if (equipment3.info.getGroup() == 1) {
                        final int type;
                        if ((type = equipment3.info.getType()) == 100) {
                            return true;
                        }
                        if (type >= 200 && type <= 300) {
                            return true;
                        }
                    }
                }
                else if (deckEditor2.cursor == 1) {
                    final int subType;
                    if ((subType = equipment3.info.getSubType()) == 805) {
                        return true;
                    }
                }
                else if (deckEditor2.cursor >= 5 && equipment3.getTier() == 809) {
                    return true;
                }
                return false;
            }
            case 3: {
                // Mode 3 is like mode 2's slot 0 rule but widens the type range to 400, and slots
                // 4 to 6 need tier 809; slots 1 to 3 accept nothing.
                if (this.cursor == 0) {
                    if (equipment.info.getGroup() == 1) {
                        final int type;
                        if ((type = equipment.info.getType()) == 100) {
                            return true;
                        }
                        if (type >= 200 && type <= 400) {
                            return true;
                        }
                    }
                }
                else if (this.cursor >= 4 && equipment.getTier() == 809) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Editing keys for mode 2, on the layout in gridPositions: slot 0 above slot 1, the recipe row
     * 2 to 4, and the extra row 5 to 7.
     */
    private void handleGridKey(final int keyCode) {
        final int action = NodeQueue.getHeadPosY();
        if (keyCode == 21 || keyCode == 5) {
            // Slots 0 and 1 open a list reduced by one per placed item's id. Slots 5 to 7 open a
            // list reduced by each item's amount. Slots 2 to 4 are filled by the server and open
            // nothing.
            if (this.cursor < 2) {
                final Inventory view = Inventory.getCurrent().filter(this);
                for (int i = 0; i < this.slots.length; ++i) {
                    if (this.slots[i] != null) {
                        view.reduceById(this.slots[i].getId(), 1);
                    }
                }
                this.session = new SelectScreen(view, false);
                this.layer = 107;
                return;
            }
            if (this.cursor >= 5) {
                final Inventory view = Inventory.getCurrent().filter(this);
                for (int j = 0; j < this.slotCount; ++j) {
                    if (this.slots[j] != null) {
                        view.reduceById(this.slots[j].getId(), this.slots[j].getSlot());
                    }
                }
                this.session = new SelectScreen(view, true);
                if (this.session.getMenu().getCount() == 0) {
                    final Dialog dialog;
                    EffectManager.getInstance().addEffect(dialog = Dialog.createOptionDialog(UiMessages.noMatchingItems, (byte)1));
                }
                this.layer = 107;
            }
        }
        else {
            if (action == 22) {
                this.pop();
                return;
            }
            // Confirming needs slots 0 and 1 set and no placeholder (id -1) among slots 2 to 4.
            // Empty recipe slots do not block it.
            if (action == 48) {
                boolean complete = true;
                for (int k = 0; k < 2; ++k) {
                    if (this.slots[k] == null) {
                        complete = false;
                        break;
                    }
                }
                for (int l = 0; l < 3; ++l) {
                    if (this.slots[l + 2] != null && this.slots[l + 2].getId() == -1) {
                        complete = false;
                        break;
                    }
                }
                if (complete) {
                    MessageBox.getAltInstance().showOptions(UiMessages.upgradeConfirm);
                    this.layer = 104;
                    return;
                }
                final StringBuffer sb;
                (sb = new StringBuffer()).append(UiMessages.errorTitle);
                sb.append("/m");
                sb.append(UiMessages.missingMaterials);
                MessageBox.getInstance().showError(sb.toString());
                this.layer = 103;
                return;
            }
            else if (action == 6) {
                // Down goes from 0 to 1. From slots 1 to 4 it moves down by 3 once slots 0 and 1
                // are both set; for example, slot 1 goes to 4, the right end of the recipe row.
                if (this.cursor == 0) {
                    this.cursor = 1;
                    return;
                }
                if (this.cursor < 5 && this.slots[0] != null && this.slots[1] != null) {
                    this.cursor += 3;
                    return;
                }
                return;
            }
            else if (action == 1) {
                if (this.cursor == 1) {
                    --this.cursor;
                    return;
                }
                if (this.cursor > 1 && this.cursor < 5) {
                    this.cursor = 1;
                    return;
                }
                if (this.cursor >= 5) {
                    this.cursor -= 3;
                    return;
                }
                return;
            }
            else if (action == 2) {
                if ((this.cursor - 2) % 3 > 0) {
                    --this.cursor;
                    return;
                }
                return;
            }
            else if (action == 5) {
                if ((this.cursor - 2) % 3 < 2) {
                    ++this.cursor;
                    return;
                }
                return;
            }
            else if (action == 35) {
                // Clearing slot 0 leaves the rest alone. Clearing slot 1 also clears every later
                // slot, since the recipe slots came from the slot 1 reply.
                if (this.cursor == 0) {
                    this.slots[this.cursor] = null;
                    return;
                }
                if (this.cursor == 1) {
                    for (int i = this.cursor; i < this.slotCount; ++i) {
                        this.slots[i] = null;
                    }
                    return;
                }
                // Removing an extra material triggers a new cost request.
                if (this.cursor >= 5 && this.slots[this.cursor] != null) {
                    this.slots[this.cursor] = null;
                    this.sendRequest();
                }
            }
        }
    }

    /**
     * Asks the server for the cost of the current materials and waits in layer 106 for the
     * matching Replied flag. In every case the extras are sent as a count byte followed by (amount
     * byte, id short) entries for the filled slots.
     */
    private void sendRequest() {
        switch (this.mode) {
            case 0: {
                // Mode 0 has no cost request; the layer is left unchanged.
                return;
            }
            case 1: {
                // Command 5142 carries the recipe group byte, the recipe key written with
                // writeString, and the extras from slots 3 to 5.
                final byte group = this.state.arrayKeys[this.selectedGroup];
                final String recipeKey = this.state.pairKeys[this.selectedItem];
                this.state.recipeCostReplied = false;
                final Connection2 connection2 = this.state;
                final InventoryItem[] slots2 = this.slots;
                final byte group2 = group;
                final String recipeKey2 = recipeKey;
                final Connection2 connection3 = connection2;
                final InventoryItem[] materials = slots2;
                final byte group3 = group2;
                final String recipeKey3 = recipeKey2;
                final Packet packet = new Packet();
                packet.setCommand(5142);
                packet.writeByte(group3);
                packet.writeString(recipeKey3);
                byte materialCount = 0;
                for (int i = 0; i < 3; ++i) {
                    if (materials[i + 3] != null) {
                        ++materialCount;
                    }
                }
                packet.writeByte(materialCount);
                for (int j = 0; j < 3; ++j) {
                    if (materials[j + 3] != null) {
                        packet.writeByte(materials[j + 3].getSlot());
                        packet.writeShort(materials[j + 3].getId());
                    }
                }
                connection3.send(packet);
                this.layer = 106;
                return;
            }
            case 2: {
                // Command 5154 needs a set slot 1, whose id is written first, followed by the
                // extras from slots 5 to 7. The down key only reaches the extra row once slots 0
                // and 1 are set.
                this.state.upgradeCostReplied = false;
                final Connection2 connection4 = this.state;
                final short auxiliaryId = this.slots[1].getId();
                final InventoryItem[] slots3 = this.slots;
                final short auxiliaryId2 = auxiliaryId;
                final InventoryItem[] slots4 = slots3;
                final Connection2 connection5 = connection4;
                final short auxiliaryId3 = auxiliaryId2;
                final InventoryItem[] materials = slots4;
                final Packet packet2 = new Packet();
                packet2.setCommand(5154);
                packet2.writeShort(auxiliaryId3);
                byte materialCount = 0;
                for (int k = 0; k < 3; ++k) {
                    if (materials[k + 5] != null) {
                        ++materialCount;
                    }
                }
                packet2.writeByte(materialCount);
                for (int l = 0; l < 3; ++l) {
                    if (materials[l + 5] != null) {
                        packet2.writeByte(materials[l + 5].getSlot());
                        packet2.writeShort(materials[l + 5].getId());
                    }
                }
                connection5.send(packet2);
                this.layer = 106;
                return;
            }
            case 3: {
                // Command 5170 needs slot 0 and title set, then writes the extras from slots 4 to
                // 6. The extra row is only reachable once both are present.
                this.state.enchantCostReplied = false;
                final ItemUpdatePacket state = this.state;
                final short itemId = this.slots[0].getId();
                final String optionKey = this.title;
                final InventoryItem[] slots5 = this.slots;
                final short itemId2 = itemId;
                final String optionKey2 = optionKey;
                final ItemUpdatePacket state2 = state;
                final InventoryItem[] slots6 = slots5;
                final short itemId3 = itemId2;
                final String optionKey3 = optionKey2;
                state2.enchantCostReplied = false;
                final Connection2 connection6 = state2;
                final short itemId4 = itemId3;
                final String optionKey4 = optionKey3;
                final InventoryItem[] materials = slots6;
                final Packet packet3 = new Packet();
                packet3.setCommand(5170);
                packet3.writeShort(itemId4);
                packet3.writeString(optionKey4);
                byte materialCount = 0;
                for (int i = 0; i < 3; ++i) {
                    if (materials[i + 4] != null) {
                        ++materialCount;
                    }
                }
                packet3.writeByte(materialCount);
                for (int i = 0; i < 3; ++i) {
                    if (materials[i + 4] != null) {
                        packet3.writeByte(materials[i + 4].getSlot());
                        packet3.writeShort(materials[i + 4].getId());
                    }
                }
                connection6.send(packet3);
                this.layer = 106;
                return;
            }
        }
    }

    /**
     * Editing keys for mode 3. confirming marks focus on the option row between slot 0 and the
     * recipe row; cursor stays unchanged while it is set.
     */
    private void handlePanelKey(final int keyCode) {
        final int action = NodeQueue.getHeadPosY();
        if (keyCode == 21 || keyCode == 5) {
            // Fire on the option row opens a new option picker for the slot 0 item. Slot 0 opens
            // an unreduced list, and slots 4 to 6 open a list reduced by each placed item's
            // amount.
            if (this.confirming) {
                this.secondPicker = new ItemDetailScreen2(DeckEditor.context, this.slots[0], this.panel, (byte) 2);
                this.layer = 111;
            }
            else if (this.cursor == 0) {
                final Inventory view = Inventory.getCurrent().filter(this);
                this.session = new SelectScreen(view, false);
                this.layer = 107;
            }
            else if (this.cursor >= 4) {
                final Inventory view = Inventory.getCurrent().filter(this);
                for (int i = 0; i < this.slotCount; ++i) {
                    if (this.slots[i] != null) {
                        view.reduceById(this.slots[i].getId(), this.slots[i].getSlot());
                    }
                }
                this.session = new SelectScreen(view, true);
                if (this.session.getMenu().getCount() == 0) {
                    final Dialog dialog;
                    EffectManager.getInstance().addEffect(dialog = Dialog.createOptionDialog(UiMessages.noMatchingItems, (byte)1));
                }
                this.layer = 107;
            }
        }
        else if (action == 48) {
            // Confirming needs an item in slot 0, a picked option, and no placeholder (id -1)
            // among the lockedCount recipe slots starting at slot 1.
            if (this.slots[0] != null && this.title != null) {
                boolean complete = this.title != null;
                for (int j = 0; j < this.lockedCount; ++j) {
                    if (this.slots[j + 1].getId() == -1) {
                        complete = false;
                        break;
                    }
                }
                if (complete) {
                    MessageBox.getAltInstance().showOptions(UiMessages.enchantConfirm);
                    this.layer = 104;
                }
                else {
                    final StringBuffer sb;
                    (sb = new StringBuffer()).append(UiMessages.errorTitle);
                    sb.append("/m");
                    sb.append(UiMessages.missingMaterials);
                    MessageBox.getInstance().showError(sb.toString());
                    this.layer = 103;
                }
            }
        }
        else if (action == 22) {
            this.pop();
        }
        else if (action == 6) {
            if (this.confirming) {
                this.confirming = false;
                this.cursor = 1;
            }
            else if (this.cursor == 0) {
                if (this.slots[0] != null) {
                    this.confirming = true;
                }
            }
            else if (this.cursor < 4 && this.slots[0] != null && this.title != null) {
                this.cursor += 3;
            }
        }
        else if (action == 1) {
            if (this.confirming) {
                this.confirming = false;
                this.cursor = 0;
            }
            else if (this.cursor > 0 && this.cursor < 4) {
                this.confirming = true;
            }
            else if (this.cursor >= 4) {
                this.cursor -= 3;
            }
        }
        else if (action == 2) {
            if (!this.confirming && (this.cursor - 1) % 3 > 0) {
                --this.cursor;
            }
        }
        else if (action == 5) {
            if (!this.confirming && (this.cursor - 1) % 3 < 2) {
                ++this.cursor;
            }
        }
        else if (action == 35 && this.cursor >= 4 && this.slots[this.cursor] != null) {
            this.slots[this.cursor] = null;
            this.sendRequest();
        }
        // The cursor is pulled back onto the last locked recipe slot, which is slot lockedCount.
        // For example, with lockedCount 2, cursor 3 becomes 2; with lockedCount 0, cursor 1
        // becomes 0.
        if (this.cursor < 4 && this.cursor > 0 && this.cursor >= this.lockedCount) {
            this.cursor = this.lockedCount;
        }
    }

    /**
     * For modes 1 to 3, rebuilds the SelectScreen from the current inventory with every placed
     * item's amount deducted. It then tries to resolve placeholder slots. Mode 0 is left
     * untouched.
     */
    public final void reset() {
        switch (this.mode) {
            case 1:
            case 2:
            case 3: {
                final Inventory view = Inventory.getCurrent().filter(this);
                for (int i = 0; i < this.slotCount; ++i) {
                    if (this.slots[i] != null) {
                        view.reduceById(this.slots[i].getId(), this.slots[i].getSlot());
                    }
                }
                this.session = new SelectScreen(view, true);
                // resolve placeholder slots against items now in the inventory
                for (int j = 0; j < this.slotCount; ++j) {
                    if (this.slots[j] != null && this.slots[j].getId() == -1) {
                        final InventoryItem found;
                        // A placeholder is matched by its template id and amount. When a match is
                        // found, the slot's id is set to the found item's id, so the slot stops
                        // being dimmed and marked, and it no longer blocks the confirm checks.
                        if ((found = Inventory.getCurrent().find(this.slots[j].info.getTemplateId(), this.slots[j].getSlot())) != null) {
                            this.slots[j].setId(found.getId());
                        }
                    }
                }
                return;
            }
            default:
        }
    }
}
