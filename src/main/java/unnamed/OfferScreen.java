/*
 * Runs one of two server-backed screens, chosen by the constructor's mode and stored in priority.
 * Mode 0 requests a list with command 38 for the context's kind and direction, shows it in a
 * SelectList, asks for confirmation with a filled warning, and then sends command 40 with the
 * chosen id. Mode 1 requests a list with command 48 and shows it in a ScrollList2 with a header
 * and a tail row. enter sends the request and sets layer 100. update polls the shared
 * ServerInfoPacket flags, clearing each one before acting on it. onKey and render branch on the
 * same mode and layer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OfferScreen extends UiNode implements Painter, CursorPainter, ItemPainter {
    private SelectList selector;
    private ScrollList2 pager;
    private ServerInfoPacket shopData;

    public OfferScreen(byte mode) {
        priority = mode;
    }

    public final void enter() {
        ServerInfoPacket s = PacketRouter.getLoginState();
        shopData = s;
        if (priority == 0) {
            // The flag is cleared before sending, so update waits for it to be set again after
            // this request.
            s.hasFlags = false;
            byte zone = UiNode.context.getKind();
            byte line = UiNode.context.getDirection();
            Packet pkt = new Packet(38);
            pkt.writeByte(zone);
            pkt.writeByte(line);
            s.send(pkt);
            // Layer 100 is the waiting state, in which render draws only the left header.
            layer = 100;
        } else if (priority == 1) {
            s.hasEntries = false;
            byte zone = UiNode.context.getKind();
            byte line = UiNode.context.getDirection();
            Packet pkt = new Packet(48);
            pkt.writeByte(zone);
            pkt.writeByte(line);
            s.send(pkt);
            layer = 100;
        }
    }

    public final void onKey(int key) {
        Result r;
        if (priority == 0) {
            if (layer == 101) {
                // Code 0 means an entry was chosen. The warning is filled with that entry's
                // flagValues value and flagSuffix, and layer 104 then waits for confirmation. Code
                // 1 closes the screen.
                if ((r = selector.handleKey(key)).code == 0) {
                    String template = UiMessages.totemPayWarning;
                    MessageBox.getAltInstance().showOptions(Result.fillStrings(template, new String[]{String.valueOf(
                            shopData.flagValues[selector.getCursor()]),
                            shopData.flagSuffix
                    }));
                    layer = 104;
                    return;
                } else if (r.code == 1) {
                    pop();
                    return;
                }
            } else if (layer == 104) {
                // On confirm, hasOwner is cleared and the flagData byte at the cursor is sent as
                // the offer id, then layer 106 waits for the reply. On cancel, control returns to
                // the list.
                if ((r = MessageBox.getAltInstance().handleKey(key)).code == 0) {
                    shopData.hasOwner = false;
                    byte zone = UiNode.context.getKind();
                    byte line = UiNode.context.getDirection();
                    byte offerId = shopData.flagData[selector.getCursor()];
                    Packet pkt = new Packet(40);
                    pkt.writeByte(zone);
                    pkt.writeByte(line);
                    pkt.writeByte(offerId);
                    shopData.send(pkt);
                    layer = 106;
                    return;
                } else if (r.code == 1) {
                    layer = 101;
                    return;
                }
            } else if (layer == 103) {
                if ((r = MessageBox.getInstance().handleKey(key)).code == 1) {
                    // Return to the list only if one was built (flagType 0). Otherwise there is
                    // nothing to go back to, so the screen closes.
                    if (shopData.flagType == 0) {
                        layer = 101;
                        return;
                    }
                    pop();
                }
            }
        } else if (priority == 1) {
            if (layer == 101) {
                if ((r = pager.handleKey(key)).code == 1) {
                    pop();
                }
            } else if (layer == 103 && (r = MessageBox.getInstance().handleKey(key)).code == 1) {
                pop();
            }
        }
    }

    public final void update() {
        ServerInfoPacket s = shopData;
        if (priority == 0) {
            if (s.hasFlags) {
                s.hasFlags = false;
                // flagType 0 means flagCount entries arrived. Any other type carries flagText,
                // which is shown as an error at layer 103.
                if (s.flagType == 0) {
                    selector = new SelectList(UiNode.context, s.flagCount);
                    selector.setItemPainter(this);
                    layer = 101;
                } else {
                    MessageBox.getInstance().showError(s.flagText);
                    layer = 103;
                }
            }
            // hasOwner is checked in the same tick after hasFlags and overrides the layer. For
            // example, after a confirm at 106 it moves the screen to 103 to show owner.
            if (s.hasOwner) {
                s.hasOwner = false;
                MessageBox.getInstance().showError(s.owner);
                layer = 103;
                return;
            }
        } else if (priority == 1 && s.hasEntries) {
            s.hasEntries = false;
            if (s.entryType == 0) {
                pager = new ScrollList2();
                pager.setup(s.entryCount, true, true, 1, true);
                pager.setItems(new SpriteFrame(UiAssets.getCaption(), 56));
                pager.setItemPainter(this);
                pager.setCursorPainter(this);
                pager.setHeader(this);
                layer = 101;
            } else {
                MessageBox.getInstance().showError(s.entryText);
                layer = 103;
            }
        }
    }

    public final void render(Graphics g) {
        if (priority == 0) {
            if (layer == 100) {
                UiRenderer.drawHeaderLeft(g);
                return;
            }
            // The selector exists only when flagType is 0, so in that case it is painted beneath
            // whichever dialog the current layer shows.
            if (shopData.flagType == 0) {
                selector.paint(g);
                UiRenderer.drawIntro(g);
            }
            if (layer == 104) {
                MessageBox.getAltInstance().paint(g);
                return;
            } else if (layer == 106) {
                UiRenderer.drawHeaderLeft(g);
                return;
            } else if (layer == 103) {
                MessageBox.getInstance().paint(g);
                return;
            }
        } else if (priority == 1) {
            if (layer == 100) {
                UiRenderer.drawHeaderLeft(g);
                return;
            }
            if (layer == 103) {
                MessageBox.getInstance().paint(g);
                return;
            }
            // The list layout is a translucent full-screen fill and a frame behind the pager, with
            // the intro drawn on top.
            UiRenderer.fillTranslucentRect(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0x604C6B, 0xBF);
            UiRenderer.drawFrameStyle(g, 4, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            pager.paint(g);
            UiRenderer.drawIntro(g);
        }
    }

    public final void drawItem(Graphics g, int idx, int x, int y) {
        if (priority == 0) {
            // The icon is centred vertically in the text row by offsetting half of (font height -
            // 16); a 20-pixel font gives y+2. The clip is then reset and the name is drawn 13 px
            // to the right.
            NpcSprite.getQuestFlags().drawRegion(g, x, y + (Utils.fontHeight - 16) / 2, 2);
            GraphicsUtil.clipToScreen(g);
            x += 13;
            GraphicsUtil.drawString(g, shopData.flagNames[idx], x, y, 0xFFFFFF);
        } else if (priority == 1) {
            // Row columns are the 1-based position at x, a badge and name at x+40, and the id at
            // x+160. The badge ends just left of the name and uses entryValues minus one as its
            // index.
            GraphicsUtil.drawString(g, new StringBuffer(String.valueOf(idx + 1)).toString(), x, y, 0xFFD700);
            UiAssets.drawZyBadge(g, x + 40 - 16, y + (Utils.fontHeight - 15) / 2, (byte) (shopData.entryValues[idx] - 1));
            GraphicsUtil.drawString(g, shopData.entryNames[idx], x + 40, y, 0xFFD700);
            GraphicsUtil.drawString(g, new StringBuffer(String.valueOf(shopData.entryIds[idx])).toString(), x + 160, y, 0xFFD700);
        }
    }

    /**
     * Header row: three caption regions aligned with the 0, 40 and 160 column offsets that
     * drawItem uses.
     */
    public final void draw(Graphics g, int x, int y) {
        SpriteSheet fc = UiAssets.getLineCaption();
        fc.drawRegion(g, x, y + 5, 16);
        fc.drawRegion(g, x + 40, y + 5, 11);
        fc.drawRegion(g, x + 160, y + 5, 36);
    }

    public final void draw2(Graphics g, int x, int y) {
        ServerInfoPacket s = shopData;
        // The tail row is drawn only when entryTail is positive, using the same three columns as
        // the list rows.
        if (s.entryTail > 0) {
            GraphicsUtil.drawString(g, new StringBuffer(String.valueOf(s.entryTail)).toString(), x, y, 0xFFD700);
            GraphicsUtil.drawString(g, s.entryTailText, x + 40, y, 0xFFD700);
            GraphicsUtil.drawString(g, new StringBuffer(String.valueOf(s.entryTailValue)).toString(), x + 160, y, 0xFFD700);
        }
    }
}
