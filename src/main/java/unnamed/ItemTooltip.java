/*
 * Draws a popup describing one inventory item, which must be a MonsterInfo, over the money bar and
 * the player's four stat boxes. drawLabel works in two passes. It first counts lines and finds the
 * widest among title, name, positive stats and entries, then paints a BannerBox of that size and
 * writes the same lines in the same order. When the widest line passes 215 pixels, entries merge
 * into one wrapped RichText block and the line count follows it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Item tooltip popup — displays item details and base stats.
 * 
 * <p>Also paints the player's stat bars below the inventory grid.
 */
final class ItemTooltip extends FramedPanel {

    /** Label prefix drawn before each stat line */
    private String format;
    
    /** Extra width reserved beside each entry name (three characters) */
    private int indent;
    
    /** Wrapped rich text content */
    private RichText wrappedText;

    /**
     * Build the panel over the given inventory.
     */
    public ItemTooltip(ConsignScreen3 parent, Inventory inventory, boolean highlighted) {
        super(inventory, true);
        format = UiMessages.RequiredLabel;
        // Room for three chineseCharWidth units beside an entry name, counted only when sizing.
        indent = 3 * Utils.chineseCharWidth;
        wrappedText = null;
        
        // Shifts the panel 9 pixels up from where FramedPanel placed it.
        originY -= 9;
    }

    // ---------------------------------------------------------------------
    // Core overrides
    // ---------------------------------------------------------------------

    /**
     * Paints the money bar and the player's stat bars near the bottom
     * of the screen.
     */
    protected final void paintBackground(Graphics graphics) {
        TextRenderer.drawMoneyBar(graphics);
        // Attack, defense and luck share the row 83 pixels above the bottom at x 20, 94 and 160;
        // speed sits 20 pixels lower at x 20; each box is 60 wide. The last argument per stat
        // (attack 5, defense 6, speed 7, luck 8) matches the code drawLabel passes to
        // drawBoxedNumber.
        TextRenderer.drawPriceBox(graphics, Battlefield.getInstance().getPlayer().getSpeed(), 20, GameConfig.screenHeight - 63, 60, 7);
        TextRenderer.drawPriceBox(graphics, Battlefield.getInstance().getPlayer().getAttack(), 20, GameConfig.screenHeight - 83, 60, 5);
        TextRenderer.drawPriceBox(graphics, Battlefield.getInstance().getPlayer().getLuck(), 160, GameConfig.screenHeight - 83, 60, 8);
        TextRenderer.drawPriceBox(graphics, Battlefield.getInstance().getPlayer().getDefense(), 94, GameConfig.screenHeight - 83, 60, 6);
    }

    // -----------------------------------------------------------------------
    // Custom label rendering — inline tooltip for a single item
    // -----------------------------------------------------------------------

    /**
     * Draw the detailed tooltip for the item at the given index; stat lines
     * are only drawn for values above zero.
     */
    public final void drawLabel(Graphics graphics, int index, int x, int y) {
        // Cleared on every call so a wrapped block built for an earlier item is never painted for
        // this one.
        this.wrappedText = null;
        // Nothing is drawn for an index past the item count or while the panel is hidden.
        if (index < this.source.getCount() & this.visible) {
            // The popup anchors at the horizontal centre of the cell and just below it.
            int boxX = x + cellW / 2;
            int boxY = y + cellH;
            MonsterInfo info = (MonsterInfo) this.source.getItem(index);
            String title = info.getTitle();
            String name = info.getName();
            int width;
            int lines;
            // Both branches measure name and title alike; only the starting line count differs, 2
            // with a title and 1 without.
            if (info.hasTitle()) {
                width = Utils.font.stringWidth(name);
                width = Math.max(width, Utils.font.stringWidth(title));
                lines = 2;
            } else {
                width = Utils.font.stringWidth(name);
                width = Math.max(width, Utils.font.stringWidth(title));
                lines = 1;
            }

            int hp = info.hp;
            int mp = info.mp;
            int attack = info.attack;
            int defense = info.defense;
            int speed = info.speed;
            int luck = info.luck;
            // hp and mp share one line. hp alone reserves the label plus hp plus one
            // chineseCharWidth, mp alone the TextRenderer width of mp, and both together the sum
            // of those two.
            if (hp > 0 || mp > 0) {
                ++lines;
                if (hp > 0 && mp <= 0) {
                    width = Math.max(width, Utils.font.stringWidth(new StringBuffer(String.valueOf(this.format)).append(hp).toString()) + Utils.chineseCharWidth);
                } else if (hp <= 0 && mp > 0) {
                    width = Math.max(width, TextRenderer.getWidth((byte) 0, mp));
                } else if (hp > 0 && mp > 0) {
                    width = Math.max(width, Utils.font.stringWidth(new StringBuffer(String.valueOf(this.format)).append(hp).toString()) + Utils.chineseCharWidth + TextRenderer.getWidth((byte) 0, mp));
                }
            }

            if (attack > 0) {
                ++lines;
                // Stat lines reserve label plus value plus fixed padding, 13 pixels for attack and
                // 15 for the rest; e.g. a 40-pixel label and value needs 53 for attack and 55 for
                // defense.
                width = Math.max(width, Utils.font.stringWidth(new StringBuffer(String.valueOf(this.format)).append(attack).toString()) + 13);
            }

            if (defense > 0) {
                ++lines;
                width = Math.max(width, Utils.font.stringWidth(new StringBuffer(String.valueOf(this.format)).append(defense).toString()) + 15);
            }

            if (speed > 0) {
                ++lines;
                width = Math.max(width, Utils.font.stringWidth(new StringBuffer(String.valueOf(this.format)).append(speed).toString()) + 15);
            }

            if (luck > 0) {
                ++lines;
                width = Math.max(width, Utils.font.stringWidth(new StringBuffer(String.valueOf(this.format)).append(luck).toString()) + 15);
            }

            StringBuffer buffer;
            // Each entry takes its own line; a value above 1 also reserves the width of '*' and
            // the value, e.g. '*3'.
            if (info.entryCount > 0) {
                for (int i = 0; i < info.entryCount; ++i) {
                    ++lines;
                    if (info.entryValues[i] > 1) {
                        width = Math.max(width, Utils.font.stringWidth(info.entryNames[i]) + this.indent + Utils.font.stringWidth(new StringBuffer("*").append(info.entryValues[i]).toString()));
                    } else {
                        width = Math.max(width, Utils.font.stringWidth(info.entryNames[i]) + this.indent);
                    }
                }
            }

            // Too wide: entries are joined into one wrapped rich-text block
            if (width > 215) {
                width = 215;
                // Builds one string: the label, then each entry colour-tagged by its palette type
                // and followed by ';', wrapped to 215 pixels.
                if (info.entryCount > 0) {
                    (buffer = new StringBuffer()).append(this.format);

                    for (int i = 0; i < info.entryCount; ++i) {
                        if (info.entryValues[i] > 1) {
                            buffer.append(RichText.colorTag(InventoryItem.colorPalette[info.entryTypes[i]], new StringBuffer(String.valueOf(info.entryNames[i])).append("*").append(info.entryValues[i]).toString())).append(";");
                        } else {
                            buffer.append(RichText.colorTag(InventoryItem.colorPalette[info.entryTypes[i]], info.entryNames[i])).append(";");
                        }
                    }

                    this.wrappedText = RichText.parse(buffer.toString(), Utils.font, 215);
                    // Swaps the per-entry lines for the wrapped count: title, name, one stat and
                    // four entries give 7 lines, and if the entries wrap into 2 lines the box gets
                    // 7 - 4 + 2 = 5.
                    lines = lines - info.entryCount + this.wrappedText.getLineCount();
                }
            }

            BannerBox box;
            (box = new BannerBox(lines, boxX, boxY, width, 204)).paint(graphics);
            if (info.hasTitle()) {
                box.drawLine(graphics, title, info.getColor(), 0);
                box.drawLine(graphics, name, info.getColor(), 1);
            } else {
                box.drawLine(graphics, name, info.getColor(), 0);
            }

            int textX = box.getArea().x;
            // Text starts below the one or two heading lines.
            int textY = box.getArea().y + (info.hasTitle() ? box.getLineHeight() * 2 : box.getLineHeight());
            int valueX;
            // The first branch draws the combined line when both are set; the following if/else
            // matches only hp alone or mp alone, so exactly one hp/mp line is drawn, matching the
            // single line counted when sizing.
            if (hp > 0 || mp > 0) {
                if (hp > 0 && mp > 0) {
                    GraphicsUtil.clipToScreen(graphics);
                    // 16777215 is 0xFFFFFF, white.
                    GraphicsUtil.drawString(graphics, new StringBuffer(String.valueOf(this.format)).append(hp).append(UiMessages.LevelSuffix).toString(), textX, textY, 16777215);
                    // mp digits start right after the hp text and are shifted down by (fontHeight
                    // - 19) / 2, e.g. 3 pixels for a 25-pixel font.
                    TextRenderer.drawDigits(graphics, mp, textX + Utils.font.stringWidth(new StringBuffer(String.valueOf(this.format)).append(hp).append(UiMessages.LevelSuffix).toString()), textY + (Utils.fontHeight - 19) / 2);
                    textY += box.getLineHeight();
                }

                if (hp > 0 && mp <= 0) {
                    GraphicsUtil.clipToScreen(graphics);
                    GraphicsUtil.drawString(graphics, new StringBuffer(String.valueOf(this.format)).append(hp).append(UiMessages.LevelSuffix).toString(), textX, textY, 16777215);
                    textY += box.getLineHeight();
                } else if (hp <= 0 && mp > 0) {
                    GraphicsUtil.clipToScreen(graphics);
                    GraphicsUtil.drawString(graphics, this.format, textX, textY, 16777215);
                    TextRenderer.drawDigits(graphics, mp, textX + Utils.font.stringWidth(this.format), textY + (Utils.fontHeight - 19) / 2);
                    textY += box.getLineHeight();
                }
            }

            if (attack > 0) {
                GraphicsUtil.clipToScreen(graphics);
                GraphicsUtil.drawString(graphics, this.format, textX, textY, 16777215);
                valueX = textX + Utils.font.stringWidth(this.format);
                // Each stat draws the label, then a boxed number directly after it, using the same
                // code as its stat box in paintBackground.
                TextRenderer.drawBoxedNumber(graphics, attack, valueX, textY + (Utils.fontHeight - 19) / 2, 5);
                textY += box.getLineHeight();
            }

            if (defense > 0) {
                GraphicsUtil.clipToScreen(graphics);
                GraphicsUtil.drawString(graphics, this.format, textX, textY, 16777215);
                valueX = textX + Utils.font.stringWidth(this.format);
                TextRenderer.drawBoxedNumber(graphics, defense, valueX, textY + (Utils.fontHeight - 19) / 2, 6);
                textY += box.getLineHeight();
            }

            if (speed > 0) {
                GraphicsUtil.clipToScreen(graphics);
                GraphicsUtil.drawString(graphics, this.format, textX, textY, 16777215);
                valueX = textX + Utils.font.stringWidth(this.format);
                TextRenderer.drawBoxedNumber(graphics, speed, valueX, textY + (Utils.fontHeight - 19) / 2, 7);
                textY += box.getLineHeight();
            }

            if (luck > 0) {
                GraphicsUtil.clipToScreen(graphics);
                GraphicsUtil.drawString(graphics, this.format, textX, textY, 16777215);
                valueX = textX + Utils.font.stringWidth(this.format);
                TextRenderer.drawBoxedNumber(graphics, luck, valueX, textY + (Utils.fontHeight - 19) / 2, 8);
                textY += box.getLineHeight();
            }

            if (info.entryCount > 0) {
                // A wrapped block from the sizing pass is painted as is, one fontHeight per line.
                if (this.wrappedText != null) {
                    GraphicsUtil.clipToScreen(graphics);
                    this.wrappedText.paint(graphics, textX, textY, Utils.fontHeight, 16777215);
                } else {
                    // Otherwise the label appears once, on the first entry line, and each entry
                    // follows to its right in its palette colour with ampersands stripped, one box
                    // line each.
                    GraphicsUtil.drawString(graphics, this.format, textX, textY, 16777215);

                    for (int i = 0; i < info.entryCount; ++i) {
                        GraphicsUtil.clipToScreen(graphics);
                        if (info.entryValues[i] > 1) {
                            GraphicsUtil.drawString(graphics, new StringBuffer(String.valueOf(RichText.stripAmpersands(info.entryNames[i]))).append("*").append(info.entryValues[i]).toString(), textX + Utils.font.stringWidth(this.format), textY, InventoryItem.colorPalette[info.entryTypes[i]]);
                        } else {
                            GraphicsUtil.drawString(graphics, RichText.stripAmpersands(info.entryNames[i]), textX + Utils.font.stringWidth(this.format), textY, InventoryItem.colorPalette[info.entryTypes[i]]);
                        }

                        textY += box.getLineHeight();
                    }

                }
            }
        }
    }
}
