/*
 * Runs a screen that lists ItemTable entries in a TreeView and steps them through server round
 * trips; the inherited int field layer picks what update, onKey and render do. enter sets layer
 * 100, and the next update builds the menu (101). Confirming a row sends command 2, and once the
 * skill-state reply arrives a TextPanel of its details opens (110). From the panel, key 21 asks
 * for confirmation (104) and sends command 20, whose reply (106) edits the menu. Key 5 opens a
 * one-row NumberedMenu (105) whose choice reaches the combat state through applyItem or
 * applyItemWithMode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CardListScreen extends UiNode implements NodeRenderer {
    private TreeView menu;
    /**
     * Captured once when the screen is built; the layer-105 branches of update and onKey read and
     * clear its pending flags.
     */
    private GameState mapState = PacketRouter.getCombatState();
    /**
     * Second element of the selected data in the detail panel's text, passed as a short id to
     * applyItem; it is only read while hasTarget is true.
     */
    private int selectedIndex;
    private boolean hasTarget;
    /**
     * A single label, so the key-5 menu always has exactly one row, matching the one-element
     * enabled array built in onKey.
     */
    private String[] labels = new String[]{UiMessages.autoPathfind};
    /**
     * Anchor for the key-5 menu, computed each time a detail panel opens.
     */
    private int messageX;
    private int messageY;
    /**
     * Text colours for unfocused rows, indexed by how far an entry's dropRate lies below the
     * player's level (see drawNode).
     */
    private int[] rowColors = new int[]{0xBDBDBD, 0x10E900, 0xFFFF00};

    /**
     * Polled repeatedly; each branch waits for a flag set by received data, clears the flag first
     * so one reply is handled only once, then swaps widgets and moves layer on.
     */
    public void update() {
        if (layer == 100) {
            // Drops the ClearScreen that enter pushed before the menu takes its place.
            WidgetStack.getInstance().removeTop();
            menu = new TreeView(Utils.fontHeight + 8);
            menu.setRenderer(this);
            // Each row gets an indent and a tag that findEntry later takes as group and id to get
            // the row's MonsterDrop.
            ItemTable.getInstance().writeTo(menu);
            menu.setWrapAround(true);
            WidgetStack.getInstance().addWidget(menu);
            layer = 101;
        } else if (layer == 101) {
            // Only reacts once onKey has sent command 2 (which cleared hasResult) and a new result
            // has come in.
            if (WidgetStack.getInstance().getTopKind() == 7 && PacketRouter.getSkillState().hasResult) {
                TreeNode node = menu.findSelected();
                int group = node.getIndent();
                int sub = node.getTag();
                MonsterDrop drop = ItemTable.getInstance().findEntry(group, sub);
                PacketRouter.getSkillState().hasResult = false;

                QuestReward reward = PacketRouter.getSkillState().reward;
                // Removes the ClearScreen that onKey pushed after sending command 2.
                WidgetStack.getInstance().removeTop();
                QuestReward item = reward;
                StringBuffer sb = new StringBuffer();
                // Type 2 uses the reply's text as it is; every other type gets a header
                // (raiseLabel for type 1, targetHeader otherwise), the description, the effect
                // subtitle, the effect's own text and the closing note, and only type 0 also adds
                // the table description; "/m" markers separate the sections.
                if (item.type == 2)
                    sb.append(item.text);
                else {
                    if (item.type == 1) {
                        sb.append(StatusEffect2.wrap(UiMessages.raiseLabel));
                        sb.append(item.description);
                    } else {
                        sb.append(StatusEffect2.wrap(UiMessages.targetHeader));
                        sb.append(item.description);
                    }
                    sb.append("/m").append("    ").append(item.effect.subtitle);
                    if (item.type == 0) {
                        sb.append(item.table.describe());
                    }
                    item.effect.appendTo(sb);
                    sb.append("/m").append(StatusEffect2.wrap(UiMessages.endHeader)).append(item.note);
                    sb.append(item.suffix);
                }
                // Checked apart from the branch above, so the effect note is also added to type-2
                // text when an effect is present.
                if (item.effect != null) {
                    sb.append("/m").append("    ").append(item.effect.note);
                }
                TextPanel panel = new TextPanel(sb.toString(), drop.itemName);
                // Puts the key-5 menu just right of the raiseLabel width plus the selected text's
                // width, one font height below the panel's top padding.
                messageX = panel.left + panel.padX + Utils.textWidth(UiMessages.raiseLabel, Utils.font) + Utils.textWidth(panel.getText().getSelectedText(), Utils.font);
                messageY = panel.top + panel.padY + Utils.fontHeight;
                // hasTarget is only set when the text has a selection carrying data; without it
                // key 5 does nothing at layer 110.
                if (panel.getText().getSelectedIndex() >= 0 && panel.getText().getSelectedData() != null) {
                    selectedIndex = panel.getText().getSelectedData()[1];
                    hasTarget = true;
                }
                WidgetStack.getInstance().addWidget(panel);
                layer = 110;
            }
        } else if (layer == 106) {
            if (PacketRouter.getSkillState().resultReady) {
                PacketRouter.getSkillState().resultReady = false;
                // The stack here is menu, detail panel, ClearScreen (the confirm box was already
                // removed at layer 104), so popping two leaves just the menu for layer 101.
                WidgetStack.getInstance().popTwo(2);
                byte option = PacketRouter.getSkillState().resultCode;
                // Result kind 1 rebuilds the whole menu from ItemTable, which is why the local row
                // edits below are skipped for that kind.
                if (PacketRouter.getSkillState().resultKind == 1) {
                    ItemTable.getInstance().writeTo(menu);
                }
                StringBuffer buffer = new StringBuffer();
                if (option == 0) {
                    TreeNode msg = menu.findSelected();
                    buffer.append(UiMessages.questAbandoned);
                    if (PacketRouter.getSkillState().resultKind != 1) {
                        ItemTable.getInstance().removeEntry(msg.getTag());
                        // Top-level rows (indent 0) stay in place as a placeholder with tag -1 and
                        // the empty label; deeper rows are removed from the tree.
                        if (msg.getIndent() == 0) {
                            msg.clearTag(-1);
                            msg.setLabel(UiMessages.mainQuestEmpty);
                        } else {
                            menu.removeSelected();
                        }
                    }
                } else if (option == 1) {
                    buffer.append(UiMessages.noSuchQuest);
                } else if (option == 2) {
                    buffer.append(UiMessages.cannotAbandonMainQuest);
                } else {
                    // Any other code is shown raw, for example 7 gives "option = 7".
                    buffer.append(new StringBuffer("option = ").append(option).toString());
                }
                layer = 101;
                // The message screen is pushed over this one; layer is already back at 101 for
                // when it returns.
                push(new MessageScreen(buffer.toString()));
            }
        } else if (layer == 105) {
            if (mapState.confirmPending) {
                mapState.confirmPending = false;

                WidgetStack.getInstance().removeTop();

                byte type = mapState.confirmKind;
                // Kind 0 turns confirmText into an options box, styled by whether confirmStyle is
                // 1; every other kind shows errorText in the plain box.
                if (type == 0) {
                    MessageBox.getAltInstance().showOptions(mapState.confirmText.describe(mapState.confirmStyle == 1));
                    WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
                } else {
                    MessageBox.getInstance().showError(mapState.errorText);
                    WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                }
            }
            if (mapState.noticePending) {
                mapState.noticePending = false;
                // Notice kind 0 only clears the flag and leaves the widget stack as it is.
                if (mapState.noticeKind != 0) {
                    WidgetStack.getInstance().removeTop();
                    MessageBox.getInstance().showError(mapState.noticeText);
                    WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                }
            }
        }
    }

    public void enter() {
        AudioManager.getInstance().setEnabled(true);
        StringBuffer sb = new StringBuffer();
        sb.append(GameConfig.titleLabel)
                .append(UiMessages.abandonQuestCommand)
                .append(GameConfig.optionsLabel)
                .append(UiMessages.autoPathCommand)
                .append(GameConfig.startLabel)
                .append(UiMessages.ExitLabel);
        UiRenderer.showNotice(sb.toString());
        WidgetStack.getInstance().addWidget(new ClearScreen());
        layer = 100;
    }

    /**
     * The key goes to the top widget first; its Result, together with the selected row's entry,
     * drives the layer branches below.
     */
    public void onKey(int key) {
        Result result = WidgetStack.getInstance().dispatchKey(key);
        TreeNode node = menu.findSelected();
        int type = node.getIndent();
        int value = node.getTag();
        MonsterDrop drop = ItemTable.getInstance().findEntry(type, value);
        // A key that maps to code 3 closes all widgets and leaves the screen from any layer.
        if (MenuScreen.getByteForCode(key) == 3) {
            WidgetStack.getInstance().clear();
            pop();
        } else if (layer == 101) {
            if (result.code == 1) {
                WidgetStack.getInstance().clear();
                pop();
            } else if (result.code == 0 && drop != null) {
                // Cleared before sending so the layer-101 branch of update waits for this
                // request's reply, not an older one.
                PacketRouter.getSkillState().hasResult = false;
                // command 2 with a 5-byte body: entry kind and id
                Connection2 handler = PacketRouter.getSkillState();
                Packet packet = new Packet();
                packet.setCommand(2);
                packet.setBuffer(new byte[5]);
                packet.writeByte(drop.dropType);
                packet.writeInt(drop.itemId);
                handler.send(packet);
                // Placeholder shown until the reply arrives; update removes it.
                WidgetStack.getInstance().addWidget(new ClearScreen());
            }
        } else if (layer == 110) {
            if (result.code == 0) {
                if (key == 21) {
                    // Entries with countType 2 cannot be removed, so key 21 does nothing for them;
                    // the two branches below differ only in the prompt text.
                    if (drop.countType != 2) {
                        if (node.getIndent() == 0) {
                            MessageBox.getAltInstance().showOptions(UiMessages.confirmAbandonMainQuest);
                            WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
                            layer = 104;
                        } else {
                            MessageBox.getAltInstance().showOptions(UiMessages.confirmAbandonQuest);
                            WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
                            layer = 104;
                        }
                    }
                } else if (key == 5 && hasTarget) {
                    // One flag for the one label; the same test also goes in as the menu's last
                    // argument.
                    boolean[] enabled = new boolean[]{PacketRouter.getSkillState().reward.flag == 1};
                    NumberedMenu.getMainInstance().showItemsEnabled(labels, enabled, messageX, messageY, PacketRouter.getSkillState().reward.flag == 1);
                    WidgetStack.getInstance().addWidget(NumberedMenu.getMainInstance());
                    layer = 105;
                }
            } else if (result.code == 1) {
                WidgetStack.getInstance().removeTop();
                hasTarget = false;
                layer = 101;
            }
        } else if (layer == 104) {
            if (result.code == 0) {
                WidgetStack.getInstance().removeTop();
                // Cleared before sending so layer 106 only reacts to the reply to this command.
                PacketRouter.getSkillState().resultReady = false;
                // command 20 with a 6-byte body: entry kind and id
                Connection2 handler = PacketRouter.getSkillState();
                Packet packet = new Packet();
                packet.setCommand(20);
                packet.setBuffer(new byte[6]);
                packet.writeByte(drop.dropType);
                packet.writeInt(drop.itemId);
                handler.send(packet);
                WidgetStack.getInstance().addWidget(new ClearScreen());
                layer = 106;
            } else if (result.code == 1) {
                WidgetStack.getInstance().removeTop();
                // Cancelling the confirm box returns to the still-open detail panel.
                layer = 110;
            }
        } else if (layer == 105) {
            // At layer 105 the result is read by the top widget's kind: kind 0 only closes on code
            // 1, kind 1 applies the item on code 0, and any other kind (the numbered menu) uses a
            // non-negative choice value.
            if (WidgetStack.getInstance().getTopKind() == 0) {
                if (result.code == 1) {
                    WidgetStack.getInstance().removeTop();
                }
            } else if (WidgetStack.getInstance().getTopKind() == 1) {
                if (result.code == 1) {
                    WidgetStack.getInstance().removeTop();
                } else if (result.code == 0) {
                    WidgetStack.getInstance().removeTop();

                    // Flags are cleared before applyItem so update only shows notices that arrive
                    // after this call.
                    mapState.rebuildFlag = false;
                    mapState.noticePending = false;
                    mapState.applyItem((short) selectedIndex, drop.itemId);
                    WidgetStack.getInstance().addWidget(new ClearScreen());
                }
            } else if (result.code == 0 && result.value >= 0) {
                // If the combat state already has selectedIndex selected, the item id is applied
                // to it; otherwise the target is applied with mode 1 and no item id, after
                // clearing confirmPending.
                if (PacketRouter.getCombatState().selectedId == selectedIndex) {
                    mapState.rebuildFlag = false;
                    mapState.applyItem((short) selectedIndex, drop.itemId);
                    WidgetStack.getInstance().addWidget(new ClearScreen());
                } else {
                    PacketRouter.getCombatState().confirmPending = false;
                    PacketRouter.getCombatState().applyItemWithMode((short) selectedIndex, (byte) 1);
                    WidgetStack.getInstance().addWidget(new ClearScreen());
                }
            } else if (result.code == 1) {
                WidgetStack.getInstance().removeTop();
                // Leaving the menu returns to the detail panel at layer 110.
                layer = 110;
            }
        }
    }
    /**
     * Paints from back to front; the menu frame is skipped at layer 100 because the menu is only
     * built on the first update, and the bottom text is the notice at layer 110 and the intro at
     * 101, 104, 105 and 106.
     */
    public void render(Graphics g) {
        UiRenderer.paintBackdrop(g, 0);

        if (layer != 100) {
            menu.drawFrame(g);
        }

        UiRenderer.drawSpriteFrame(g, UiAssets.getCaption(), 10);

        WidgetStack.getInstance().paintAll(g);

        if (layer != 100) {
            if (layer == 110) {

                UiRenderer.drawNotice(g);
            } else {
                UiRenderer.drawIntro(g);
            }
        }
    }

    /**
     * Row callback from the TreeView: draws a filled box with corners cut, the label in a colour
     * set by focus and level gap, and for the focused row a scrolling label and an outline box.
     */
    public void drawNode(Graphics g, int index, int y, boolean isFocused, TreeNode node) {
        int panelX = menu.getContentX() - 3;
        int w = menu.getInnerWidth() + 10;
        // The value from getRowsPerPage, minus 4, is used as the row box height.
        int lineH = menu.getRowsPerPage() - 4;

        // isRoot is only the first top-level node; isLeaf is every later top-level node, and those
        // rows are drawn 50 pixels narrower than the default width.
        boolean isRoot = (node.getPrevSibling() == null) && (node.getParent() == null);
        boolean isLeaf = (!isRoot) & (node.getParent() == null);
        if (isLeaf) {
            w = menu.getInnerWidth() - 40;
        }
        // The clip covers the row box plus one pixel on each side so the focus outline drawn at
        // panelX - 1 is not cut off.
        g.setClip(panelX - 1, y - 1, w + 2, lineH + 2);
        if (!isRoot && node.getParent() != null) {
            g.setColor(0x191D19);
        } else {
            g.setColor(0x32213D);
        }
        // The two rectangles, each inset one pixel on a different axis, leave the four corner
        // pixels unpainted.
        g.fillRect(panelX, y + 1, w, lineH - 2);
        g.fillRect(panelX + 1, y, w - 2, lineH);
        if (isFocused) {
            g.setColor(0xFDC363);
        } else {
            MonsterDrop drop = ItemTable.getInstance().findEntry(node.getIndent(), node.getTag());
            if (drop == null) {
                g.setColor(0xFFFFFF);
            } else {
                // For example dropRate 10 with player level 13 gives diff -3, so index 1 (green);
                // diff -4 or lower is grey, and -1 or higher is yellow.
                int diff = drop.dropRate - Battlefield.getInstance().getPlayer().createInfo().level;
                int colorIdx = 0;
                if (diff <= -4) {
                    colorIdx = 0;
                } else if (diff <= -2) {
                    colorIdx = 1;
                } else {
                    colorIdx = 2;
                }
                g.setColor(rowColors[colorIdx]);
            }
        }

        if (isFocused) {
            // scroll labels wider than the row
            int txtW = Utils.textWidth(node.getLabel(), Utils.font);
            if (txtW > w) {
                // The label's per-node depth offset moves one pixel left per paint; once the whole
                // text has passed (for width 150, at depth -150) it jumps to the row width to
                // slide in again from the right.
                node.depth--;
                if (-node.depth >= txtW) {
                    node.depth = w;
                }
            }
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            g.drawString(node.getLabel(), panelX + 4 + node.depth, y + 1, 20);
            UiAssets.drawBox(g, panelX - 1, y - 1, w + 2, lineH + 2);
        } else {
            g.drawString(node.getLabel(), panelX + 4, y + 1, 20);
        }
        // Restores the full-screen clip for whatever is painted after the row.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }


}
