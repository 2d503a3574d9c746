/*
 * Lets the player pick a color from a 16-entry palette or edit one of four custom slots, and asks
 * the server to apply it. The shared MenuScreen.itemValues array holds the current color at 0 and
 * the four slots at 1 to 4, while values keeps a per-slot copy split into bytes for the editor.
 * onKey moves between layers 101 (palette), 107 (slot row), 108 (component editor) and 110
 * (numeric entry). Sending a request enters 106 or 111, where update() polls the connection state
 * for its notice and shows the reply in a MessageScreen. update() also replays a held key after
 * 200 ms while values are being changed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ColorEditScreen extends UiNode implements CellRenderer {
    private DialogFrame toolbar;
    private PagedGrid selector;
    /**
     * Colors as 0xRRGGBB ints; a grid cell's index is its palette index.
     */
    private int[] palette;
    /**
     * Selected custom slot, 1 to 4, used as itemValues[channel] and values[channel - 1]; keys 0
     * and 2 wrap it within that range.
     */
    private byte channel;
    /**
     * Edited component 0 to 2, used as values[...][2 - component], so 0 is the high byte (red), 1
     * green and 2 the low byte (blue).
     */
    private byte component;
    /**
     * For each slot, [0] holds bits 0 to 7, [1] bits 8 to 15 and [2] bits 16 to 23 of the color,
     * each 0 to 255.
     */
    private int[][] values;
    /**
     * Set when a key changed a component value, letting update() repeat that key.
     */
    private boolean dirty;
    private String title = UiMessages.colorPickHint;
    private RichText font;
    /**
     * Shared connection state whose hasNotice, noticeText and noticeType carry the server's reply.
     */
    private ChatPacket textInput;

    public ColorEditScreen() {
        this.palette = new int[] {
            16776960, 16679734, 8404995, 16711680, 10040268, 16738047, 16515709, 10027008,
            8421375, 65280, 686336, 253, 8191999, 8355336, 0, 16777215
        };
        this.channel = 1;
        this.component = 0;
        this.values = new int[4][3];
        // The hint text is wrapped to 200 pixels and painted in the editor overlay.
        this.font = RichText.parse(this.title, Utils.font, 200);
        this.textInput = PacketRouter.getNpcState();
    }

    @Override
    public final void enter() {
        toolbar = new DialogFrame();
        toolbar.setContents(new SpriteFrame(UiAssets.getCaption(), 45), null);
        selector = new PagedGrid();
        selector.configure(21, 75, 50, 30, 4, 4, 16);
        selector.setCursorPosition(0);
        selector.setCellPainter(this);
        StringBuffer buffer = new StringBuffer();
        buffer.append(GameConfig.tipLabel).append(UiMessages.chooseColorCommand);
        buffer.append(GameConfig.optionsLabel).append(UiMessages.customColorCommand);
        buffer.append(GameConfig.titleLabel).append(UiMessages.confirmOption);
        buffer.append(GameConfig.startLabel).append(UiMessages.exitOption);
        UiRenderer.showNotice(buffer.toString());
        UiAssets.resetState(0, 3, 1, 0);
        this.layer = 101;
    }

    @Override
    public final void update() {
        // Key repeat: while the head event is not linked, is older than 200 ms and the last key
        // changed a value, the key in its posY is replayed on every tick; once it is linked, dirty
        // is cleared and repeating stops.
        TimedNode event = NodeQueue.getHead();
        if (!event.linked  && (System.currentTimeMillis() - event.timestamp) > 200L
                && this.dirty) {
            this.onKey(event.posY);
        } else if (event.linked) {
            this.dirty = false;
        }
        if (this.layer == 106) {
            // Reply to sendRequest: an empty noticeText is taken as success, and any other text is
            // shown to the player.
            if (this.textInput.hasNotice) {
                this.textInput.hasNotice = false;
                if (this.textInput.noticeText.length() == 0) {
                    // On success the sent color goes into itemValues[0]: the palette cell if sent
                    // from 101, the slot color if sent from 107.
                    if (this.zOrder == 101) {
                        MenuScreen.itemValues[0] = this.palette[this.selector.getCursor()];
                    } else if (this.zOrder == 107) {
                        MenuScreen.itemValues[0] = MenuScreen.itemValues[this.channel];
                    }
                    // removeTop drops the ClearScreen pushed when the request was sent.
                    WidgetStack.getInstance().removeTop();
                    pop();
                    return;
                }
                WidgetStack.getInstance().removeTop();
                // On failure the screen stays open, the message is pushed over it, and the saved
                // layer resumes.
                push(new MessageScreen(this.textInput.noticeText));
                this.layer = this.zOrder;
                return;
            }
        } else if (this.layer == 111 && this.textInput.hasNotice) {
            this.textInput.hasNotice = false;
            if (this.textInput.noticeType == 0) {
                // Packs the bytes as (v[2] << 16) + (v[1] << 8) + v[0]; e.g. 18, 171 and 52 give
                // 0x12AB34.
                int color = 0 + (this.values[this.channel - 1][2]
                        << 16 & 0xFF0000) + (this.values[this.channel - 1][1]
                        << 8 & 0xFF00)+ this.values[this.channel - 1][0];
                MenuScreen.itemValues[this.channel] = color;
            }
            WidgetStack.getInstance().removeTop();
            push(new MessageScreen(this.textInput.noticeText));
            this.layer = this.zOrder;
        }
    }

    @Override
    public final void drawItem(Graphics g, boolean selected, final int index, int x, int y) {
    }

    @Override
    public final void drawLabel(Graphics g, final int index, int x, final int y) {
        // The cell box is drawn only while the grid is visible; the grid is hidden in layer 107,
        // so the slot highlight is the only cursor there.
        if (this.selector.isVisible()) {
            UiAssets.drawItemsBoxAnim(g, x, y, 49, 29);
        }
    }

    @Override
    public final void drawBackground(Graphics g, final int index, int x,int y) {
        // Fills each 49 x 29 cell with its palette color.
        GraphicsUtil.fillRectClipped(g, x, y, 49, 29,this.palette[index]);
    }

    @Override
    public final void render(Graphics g) {
        toolbar.paint(g);
        UiRenderer.drawPanelFrame(g, 13, 40, 214, 242, 2305320, 255);
        UiAssets.getCaption().drawRegionFlipped(g, 25, 55, 47, 20);
        this.selector.paint(g);
        GraphicsUtil.drawBorder(g, 18, 72, this.selector.getCellCount()+5, 198,
                2, 2, 16777215);
        int i = Utils.textWidth(UiMessages.previewColorLabel, Utils.font) + 7;
        // The preview uses the palette color under the cursor in the palette layers and the
        // selected slot's color in 107.
        if (this.layer == 101 || this.layer == 106) {
            GraphicsUtil.drawRectOutline(g, 25, 198, i, Utils.fontHeight + 2,
                    this.palette[this.selector.getCursor()]);
            GraphicsUtil.drawString(g, UiMessages.previewColorLabel, 30, 199,
                    this.palette[this.selector.getCursor()]);
        } else if (this.layer == 107 || this.layer == 106) {
            GraphicsUtil.drawRectOutline(g, 25, 198, i, Utils.fontHeight + 2,
                    MenuScreen.itemValues[this.channel]);
            GraphicsUtil.drawString(g, UiMessages.previewColorLabel, 30, 199,
                    MenuScreen.itemValues[this.channel]);
        }
        UiAssets.getCaption().drawRegionFlipped(g, 173, 205, 46, 20);
        GraphicsUtil.fillRectClipped(g, 195, 200, 25, 20,MenuScreen.itemValues[0]);
        GraphicsUtil.fillRectClipped(g, 21, 225,this.selector.getCellCount(), 2, 0);
        UiAssets.getCaption().drawRegionFlipped(g, 25, 230, 48, 20);
        // Four slot swatches 40 pixels apart, at x = 25 + 40 * (slot - 1).
        for (byte b = 0; b < 4; b = (byte)(b + 1)) {
            GraphicsUtil.fillRectClipped(g, 25 + b * 40, 245, 39, 20,
                    MenuScreen.itemValues[b + 1]);
        }
        if (this.layer == 107)
            UiAssets.drawItemsBoxAnim(g, 25 + (this.channel - 1) * 40, 245, 39,
                    20);
        UiRenderer.drawNotice(g);
        // The editor overlay is shown in layers 108, 110 and 111.
        if (this.layer == 108 || this.layer == 110 || this.layer == 111) {
            UiRenderer.fillTranslucentRect(g, 0, 0, GameConfig.screenWidth,
                    GameConfig.screenHeight, 1712158, 191);
            GraphicsUtil.fillRectClipped(g, 15, 43, 210, 240, 0);
            GraphicsUtil.drawBorder(g, 12, 40, 215, 245, 2, 2, 16777215);
            UiRenderer.fillTranslucentRect(g, 55, 67, 150, 6, 16711680, 255);
            UiRenderer.fillTranslucentRect(g, 55, 102, 150, 6, 65280, 255);
            UiRenderer.fillTranslucentRect(g, 55, 137, 150, 6, 255, 255);
            for (byte b1 = 0; b1 < 3; b1 = (byte)(b1 + 1)) {
                UiAssets.getCaption().drawRegion(g, 25, 65 + b1 * 35, 49 + b1);
                // The marker x is 55 + value * 150 / 256, which places 0 at 55 and 255 at 204 on
                // the 150-pixel bar; e.g. 128 gives 130.
                GraphicsUtil.fillRectClipped(g,
                        55 + this.values[this.channel - 1][2 - b1] * 150
                                / 256,
                        65 + b1 * 35 + 2 - 3, 2, 13, 16371082);
                // Arrows beside the selected bar move by level on each paint, and level flips sign
                // each time phase reaches mode.
                if (b1 == this.component) {
                    UiAssets.drawDirArrow(g, 2, 45 - UiAssets.flag,
                            65 + b1 * 35);
                    UiAssets.drawDirArrow(g, 3, 209 + UiAssets.flag,
                            65 + b1 * 35);
                    if (++UiAssets.phase == UiAssets.mode) {
                        UiAssets.level = (byte)-UiAssets.level;
                        UiAssets.phase = 0;
                    }
                    UiAssets.flag += UiAssets.level;
                }
            }
            GraphicsUtil.fillRectClipped(g, 55, 160, 50, 30,
                    0 + (this.values[this.channel - 1][2]
                            << 16 & 0xFF0000)
                            + (this.values[this.channel - 1][1]
                                    << 8 & 0xFF00)
                            + this.values[this.channel - 1][0]);
            GraphicsUtil.fillRectClipped(g, 14, 200, 211, 2,16777215);
            GraphicsUtil.clipToScreen(g);
            this.font.paint(g, 20, 208, Utils.fontHeight + 3,16777215);
            UiAssets.drawSlotLeft(g, 15, 280);
            UiAssets.drawSlotRight(g, 222, 280);
        }
        WidgetStack.getInstance().paintAll(g);
    }

    @Override
    public final void onKey(int key) {
        if (this.layer == 101) {
            if (key == 1) {
                // From the palette, key 1 in cells 12 to 15 leaves the grid for the slot row; in
                // other cells the key reaches the grid.
                if (this.selector.getCursor() > 11) {
                    this.selector.setVisible(false);
                    this.layer = 107;
                    return;
                }
            } else if (key == 21) {
                this.textInput.hasNotice=false;
                this.textInput.sendRequest(this.palette[this.selector.getCursor()]);
                WidgetStack.getInstance().addWidget(new ClearScreen());
                this.zOrder = this.layer;
                this.layer = 106;
                return;
            }
            // Other keys move the grid, and code 1 from it closes the screen.
            Result ev = this.selector.handleKey(key);
            if (ev.code == 1) {
                pop();
                return;
            }
        } else if (this.layer == 107) {
            if (key == 3) {
                this.selector.setVisible(true);
                this.layer = 101;
                return;
            }
            if (key == 22) {
                pop();
                return;
            }
            // Stepping below 1 wraps to 4 and above 4 wraps to 1.
            if (key == 0) {
                this.channel = (byte)(this.channel - 1);
                if (this.channel <= 0) {
                    this.channel = 4;
                    return;
                }
            } else if (key == 2) {
                this.channel = (byte)(this.channel + 1);
                if (this.channel > 4) {
                    this.channel = 1;
                    return;
                }
            } else {
                 // Key 5 opens the editor on a byte split of the slot color; e.g. 0x12AB34 gives
                 // [0] = 0x34, [1] = 0xAB and [2] = 0x12.
                 if (key == 5) {
                    for (byte b = 0; b < 3; b = (byte)(b + 1))
                        this.values[this.channel - 1][b] = MenuScreen.itemValues[this.channel]
                                >> (b << 3) & 0xFF;
                    this.layer = 108;
                    return;
                }
                if (key == 21) {
                    this.textInput.hasNotice=false;
                    this.textInput.sendRequest(MenuScreen.itemValues[this.channel]);
                    WidgetStack.getInstance().addWidget(new ClearScreen());
                    this.zOrder = this.layer;
                    this.layer = 106;
                    return;
                }
            }
        } else if (this.layer == 108) {
            if (key == 22) {
                this.layer = 107;
                return;
            }
            // Keys 1 and 3 cycle the component through 0 to 2 with wrap.
            if (key == 1) {
                this.component = (byte)(this.component + 1);
                if (this.component > 2) {
                    this.component = 0;
                    return;
                }
            } else if (key == 3) {
                this.component = (byte)(this.component - 1);
                if (this.component < 0) {
                    this.component = 2;
                    return;
                }
            } else if (key == 0) {
                // Keys 0 and 2 step the value by 1, clamped to 0..255, and set dirty so a held key
                // repeats from update().
                this.dirty = true;
                this.values[this.channel - 1][2 - this.component] = this.values[this.channel - 1][2 - this.component] - 1;
                if (this.values[this.channel - 1][2 - this.component] < 0) {
                    this.values[this.channel - 1][2 - this.component] = 0;
                    return;
                }
            } else if (key == 2) {
                this.dirty = true;
                this.values[this.channel - 1][2 - this.component] = this.values[this.channel - 1][2 - this.component] + 1;
                if (this.values[this.channel - 1][2 - this.component] > 255) {
                    this.values[this.channel - 1][2 - this.component] = 255;
                    return;
                }
            } else {
                if( key == 5) {
                    // The numeric entry is started with the current value and 255.
                    NumericEntry.getInstance().startMode(
                            this.values[this.channel - 1][2 - this.component], 255,
                            (byte)0);
                    WidgetStack.getInstance().addWidget(NumericEntry.getInstance());
                    this.layer = 110;
                    return;
                }
                 if (key == 21) {
                    // noticeType is reset to -1 before sending, so only a value set by the new
                    // reply can mark success.
                    this.textInput.noticeType = -1;
                    this.textInput.hasNotice=false;
                    int color = 0 + (this.values[this.channel - 1][2]
                            << 16 & 0xFF0000) + (this.values[this.channel - 1][1]
                            << 8 & 0xFF00)+ this.values[this.channel - 1][0];
                    // send the edited color for the selected slot
                    Connection2 conn = this.textInput;
                    byte slot = (byte)(this.channel - 1);
                    Packet packet = new Packet();
                    // Command 38 with status 1 carries the slot index 0 to 3, then the packed
                    // color as an int.
                    packet.setStatus((byte)1);
                    packet.setCommand(38);
                    packet.writeByte(slot);
                    packet.writeInt(color);
                    conn.send(packet);
                    WidgetStack.getInstance().addWidget(new ClearScreen());
                    this.zOrder = this.layer;
                    // zOrder saves 108 so the reply returns to the editor.
                    this.layer = 111;
                    return;
                }
            }
        } else if (this.layer == 110) {
            // Keys go to the numeric entry: code 1 cancels, and code 0 stores its value into the
            // edited component.
            Result ev = WidgetStack.getInstance().dispatchKey(key);
            if (ev.code == 1) {
                WidgetStack.getInstance().removeTop();
                this.layer = 108;
                return;
            }
            if (ev.code == 0) {
                WidgetStack.getInstance().removeTop();
                this.values[this.channel - 1][2 - this.component] = ev.value;
                this.layer = 108;
            }
        }
    }
}
