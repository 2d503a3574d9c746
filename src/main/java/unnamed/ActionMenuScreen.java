/*
 * Shows the players reported around the local player's tile and drives a chain of popup menus that
 * open per-player actions. enter() sends a request and leaves the screen waiting in layer 100.
 * update() polls the shared combat connection state until the reply list is ready, then builds the
 * scrolling list. onKey() is a state machine on the inherited layer field: 101 is the list, 105
 * the main menu, 0 a submenu, and 111 a child screen that receives both update and key calls.
 * Before entering 111 the current layer is saved in zOrder, so the child's close can restore the
 * matching menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ActionMenuScreen extends UiNode implements CursorPainter,
        ItemPainter {
    /**
     * Number of rows in the list, copied from the reply's listSize; members is indexed by the list
     * cursor, so it must hold at least this many entries.
     */
    private short index;
    /**
     * Reply entries; every row painter and every per-player action reads the entry at the list
     * cursor.
     */
    private ItemStat[] members;
    /**
     * Order matters: onKey treats main-menu selections 0 to 5 as these positions, with 1 opening
     * the pairLabels submenu, 4 a combat submenu and 5 the tradeLabels submenu.
     */
    private String[] mainLabels = { UiMessages.viewLabel, UiMessages.chatLabel,
            UiMessages.teamLabel, UiMessages.friendsLabel,
            UiMessages.battleLabel, UiMessages.exchangeLabel };
    private String[] pairLabels = { UiMessages.chatOption,
            UiMessages.actionOption };
    private String[] tradeLabels = { UiMessages.tradeLabel,
            UiMessages.inviteGuildLabel, UiMessages.blacklistOption,
            UiMessages.reportLabel };
    private ScrollList2 list;
    private GameScreen subScreen;
    private byte mode = 0;
    /**
     * Records which submenu is open while in layer 0: 0 for pairLabels, 5 for tradeLabels, 10 for
     * one of the combat label sets; it decides how a submenu selection is read.
     */
    private int pendingAction;
    /**
     * Combat label sets: positions must match the val-to-code mapping in the pendingAction 10
     * branch, where fullLabels positions 0 to 3 give codes 1, 3, 2, 4, partialLabels shares its
     * first two, limitedLabels gives 3 and 4, and minimalLabels only 3.
     */
    private String[] fullLabels = { UiMessages.attackLabel,
            UiMessages.killLabel, UiMessages.formGroupLabel,
            UiMessages.groupDamageLabel };
    private String[] partialLabels = { UiMessages.attackLabel,
            UiMessages.killLabel };
    private String[] limitedLabels = { UiMessages.killLabel,
            UiMessages.groupDamageLabel };
    private String[] minimalLabels = { UiMessages.killLabel };

    /**
     * Called each tick; in layer 100 it waits for the combat connection to flag the list reply,
     * clearing the flag first so the list is built once per reply.
     */
    public final void update() {
        if (this.layer == 100) {
            if (PacketRouter.getCombatState().listReady) {
                PacketRouter.getCombatState().listReady = false;
                // Removes the ClearScreen pushed by enter() before the list goes on the stack.
                WidgetStack.getInstance().removeTop();
                this.index = PacketRouter.getCombatState().listSize;
                this.members = PacketRouter.getCombatState().listMembers;
                this.list = new ScrollList2();
                SpriteFrame frame = new SpriteFrame(UiAssets.getCaption(), 9);
                // The row count comes from the reply; drawItem paints each row from members.
                this.list.init(this.index, true, true);
                this.list.setCursorPainter(this);
                this.list.setItemsWithTitle(frame, null);
                this.list.setItemPainter(this);
                WidgetStack.getInstance().addWidget(this.list);
                // Keys pressed while still in 100 reach the widget stack, but no branch of onKey
                // acts on them.
                this.layer = 101;
            }
        } else if (this.layer == 111) {
            // While a child screen is open it gets every tick.
            this.subScreen.update();
        }
    }

    @Override
    public final void enter() {
        // The widget stack and listReady are reset before sending, so a flag left over from an
        // earlier visit is not taken as this reply.
        AudioManager.getInstance().setEnabled(true);
        WidgetStack.getInstance().clear();
        PacketRouter.getCombatState().listReady = false;
        Actor2 bot = Battlefield.getInstance().getPlayer();
        Connection2 conn = PacketRouter.getCombatState();
        // Pixel coordinates shifted right by 4 give the 16-pixel tile index, e.g. x = 200 gives
        // tile 12; the byte cast keeps only the low 8 bits.
        byte x = (byte) (bot.getX() >> 4);
        byte y = (byte) (bot.getY() >> 4);
        byte action = bot.getAction();
        // request the list of nearby players for this tile
        Packet r = new Packet();
        // Command 20 with a three-byte body holding tile x, tile y, then the player's current
        // action byte, in that order.
        r.setCommand(20);
        r.setBody(new byte[3]);
        r.writeByte(x);
        r.writeByte(y);
        r.writeByte(action);
        conn.send(r);
        // ClearScreen sits on the stack while waiting; update() removes it when the list arrives.
        WidgetStack.getInstance().addWidget(new ClearScreen());
        this.layer = 100;
    }

    /**
     * Each handled branch returns right after switching layer, so one key press moves at most one
     * step.
     */
    public final void onKey(int b) {
        if (this.layer == 111) {
            // The child screen handles keys itself; code 1 here is treated as the child having
            // closed.
            Result ev = this.subScreen.handleInput(b);
            if (ev.code == 1) {
                // A value of -1 always returns to the main menu, whatever layer the child was
                // opened from.
                if (ev.value == -1) {
                    WidgetStack.getInstance().addWidget(
                            NumberedMenu.getMainInstance());
                    this.layer = 105;
                    return;
                }
                // Otherwise the layer saved in zOrder picks which menu to push back: 105 restores
                // the main menu and 0 the submenu, then that layer is resumed.
                if (this.zOrder == 105) {
                    WidgetStack.getInstance().addWidget(
                            NumberedMenu.getMainInstance());
                } else if (this.zOrder == 0) {
                    WidgetStack.getInstance().addWidget(
                            NumberedMenu.getAltInstance());
                }
                this.layer = this.zOrder;
            }
            return;
        }
        // In the other layers the key goes to the top widget; code 1 is handled as going back and
        // code 0 as a selection whose index is in value.
        Result ev = WidgetStack.getInstance().dispatchKey(b);
        if (this.layer == 101) {
            if (ev.code == 1) {
                WidgetStack.getInstance().clear();
                // Going back from the list clears all widgets and pops this screen.
                pop();
                return;
            }
            if (ev.code == 0) {
                // The main menu is placed at half the screen width and at the list's top y.
                NumberedMenu.getMainInstance()
                        .showItems(this.mainLabels, GameConfig.screenWidth >> 1,
                                this.list.getY());
                WidgetStack.getInstance().addWidget(
                        NumberedMenu.getMainInstance());
                this.layer = 105;
                return;
            }
        } else if (this.layer == 105) {
            if (ev.code == 1) {
                WidgetStack.getInstance().removeTop();
                this.layer = 101;
                return;
            }
            if (ev.code == 0) {
                int val = ev.value;
                // val is a position in mainLabels.
                if (val == 1) {
                    WidgetStack.getInstance().removeTop();
                    NumberedMenu.getAltInstance()
                            .showItems(this.pairLabels,
                                    GameConfig.screenWidth >> 1,
                                    this.list.getY());
                    WidgetStack.getInstance().addWidget(
                            NumberedMenu.getAltInstance());
                    this.pendingAction = 0;
                    this.layer = 0;
                    return;
                }
                if (val == 0) {
                    WidgetStack.getInstance().removeTop();
                    // Each per-player action reads the entry under the list cursor, which still
                    // points at the row chosen in layer 101.
                    ItemStat piece = this.members[this.list.getCursor()];
                    this.subScreen = new ItemGridScreen(piece.id,
                            (byte) 0);
                    // Saving 105 here lets the child's close bring back the main menu.
                    this.zOrder = this.layer;
                    this.layer = 111;
                    return;
                }
                if (val == 2) {
                    WidgetStack.getInstance().removeTop();
                    ItemStat piece = this.members[this.list.getCursor()];
                    this.subScreen = new TaskDialog((byte) 2,
                            piece.id, piece.name);
                    this.zOrder = this.layer;
                    this.layer = 111;
                    return;
                }
                if (val == 3) {
                    WidgetStack.getInstance().removeTop();
                    ItemStat piece = this.members[this.list.getCursor()];
                    this.subScreen = new ProgressScreen((byte) 0,
                            piece.id, piece.name);
                    this.zOrder = this.layer;
                    this.layer = 111;
                    return;
                }
                if (val == 4) {
                    WidgetStack.getInstance().removeTop();
                    ItemStat piece = this.members[this.list.getCursor()];
                    // The label set chosen here fixes how the later pick is turned into an action
                    // code, so these conditions must stay in step with the pendingAction 10 branch
                    // below.
                    if (PacketRouter.getCombatState().sceneType == 6) {
                        NumberedMenu.getAltInstance()
                                .showItems(this.minimalLabels,
                                        GameConfig.screenHeight >> 1,
                                        this.list.getY());
                    } else if (Battlefield
                            .getInstance().getPlayer().createInfo().rankId == piece.kind) {
                        // fullLabels appear only when a title is active and TitleManager has no
                        // entry for the picked player's id; otherwise the two-entry set is used.
                        if (TitleManager.getInstance().isCurrentActive()
                                && TitleManager.getInstance()
                                        .findById(piece.id) == null) {
                            NumberedMenu.getAltInstance().showItems(
                                    this.fullLabels,
                                    GameConfig.screenWidth >> 1,
                                    this.list.getY());
                        } else {
                            NumberedMenu.getAltInstance().showItems(
                                    this.partialLabels,
                                    GameConfig.screenWidth >> 1,
                                    this.list.getY());
                        }
                    } else if (TitleManager.getInstance().isCurrentActive()) {
                        NumberedMenu.getAltInstance().showItems(
                                this.limitedLabels, GameConfig.screenWidth >> 1,
                                this.list.getY());
                    } else {
                        NumberedMenu.getAltInstance().showItems(
                                this.minimalLabels,
                                GameConfig.screenWidth >> 1, this.list.getY());
                    }
                    WidgetStack.getInstance().addWidget(
                            NumberedMenu.getAltInstance());
                    this.pendingAction = 10;
                    this.layer = 0;
                    return;
                }
                if (val == 5) {
                    WidgetStack.getInstance().removeTop();
                    NumberedMenu.getAltInstance()
                            .showItems(this.tradeLabels,
                                    GameConfig.screenWidth >> 1,
                                    this.list.getY());
                    WidgetStack.getInstance().addWidget(
                            NumberedMenu.getAltInstance());
                    this.pendingAction = 5;
                    this.layer = 0;
                    return;
                }
            }
        } else if (this.layer == 0) {
            // Going back from a submenu re-adds the main menu without calling showItems again, and
            // layer 105 resumes.
            if (ev.code == 1) {
                WidgetStack.getInstance().removeTop();
                WidgetStack.getInstance().addWidget(
                        NumberedMenu.getMainInstance());
                this.layer = 105;
                return;
            }
            if (ev.code == 0) {
                int val = ev.value;
                // Negative selection values are ignored and the submenu stays open.
                if (val >= 0) {
                    if (this.pendingAction == 0) {
                        if (val == 0) {
                            WidgetStack.getInstance().removeTop();
                            ItemStat piece = this.members[this.list
                                    .getCursor()];
                            // InputFormScreen is a shared instance configured through its static
                            // setters before show() and then used as the child; this branch uses
                            // kind 1, the trade branch kind 3.
                            InputFormScreen.setPending(piece.id,
                                    piece.name);
                            InputFormScreen.setMode(3);
                            InputFormScreen.setKind((byte) 1);
                            InputFormScreen.getInstance().show();
                            this.subScreen = InputFormScreen.getInstance();
                            this.zOrder = this.layer;
                            this.layer = 111;
                            return;
                        }
                        if (val == 1) {
                            WidgetStack.getInstance().removeTop();
                            ItemStat piece = this.members[this.list
                                    .getCursor()];
                            this.subScreen = new ChoiceScreen(
                                    piece.id, (byte) 3);
                            this.zOrder = this.layer;
                            this.layer = 111;
                            return;
                        }
                    } else if (this.pendingAction == 5) {
                        if (val == 0) {
                            WidgetStack.getInstance().removeTop();
                            ItemStat piece = this.members[this.list
                                    .getCursor()];
                            this.subScreen = new TaskDialog((byte) 3,
                                    piece.id, piece.name);
                            this.zOrder = this.layer;
                            this.layer = 111;
                            return;
                        }
                        if (val == 1) {
                            WidgetStack.getInstance().removeTop();
                            ItemStat piece = this.members[this.list
                                    .getCursor()];
                            this.subScreen = new TaskDialog((byte) 0,
                                    piece.id, piece.name);
                            this.zOrder = this.layer;
                            this.layer = 111;
                            return;
                        }
                        if (val == 2) {
                            WidgetStack.getInstance().removeTop();
                            ItemStat piece = this.members[this.list
                                    .getCursor()];
                            this.subScreen = new ProgressScreen((byte) 1,
                                    piece.id, piece.name);
                            this.zOrder = this.layer;
                            this.layer = 111;
                            return;
                        }
                        if (val == 3) {
                            WidgetStack.getInstance().removeTop();
                            ItemStat piece = this.members[this.list
                                    .getCursor()];
                            InputFormScreen.setPending(piece.id,
                                    piece.name);
                            InputFormScreen.setMode(3);
                            InputFormScreen.setKind((byte) 3);
                            InputFormScreen.getInstance().show();
                            this.subScreen = InputFormScreen.getInstance();
                            this.zOrder = this.layer;
                            this.layer = 111;
                            return;
                        }
                    } else if (this.pendingAction == 10) {
                        // Combat pick: the menu is removed first, and num stays 0 if val matches
                        // no case.
                        WidgetStack.getInstance().removeTop();
                        int num = 0;
                        ItemStat piece = this.members[this.list
                                .getCursor()];
                        // Re-runs the scene and rank test from the val == 4 branch to know which
                        // set was shown; e.g. equal rank with fullLabels and val 2 gives num 2,
                        // while a different rank with val 1 gives 4.
                        if (PacketRouter.getCombatState().sceneType == 6) {
                            if (val == 0)
                                num = 3;
                        } else if (Battlefield
                                .getInstance().getPlayer().createInfo().rankId == piece.kind) {
                            if (val == 0) {
                                num = 1;
                            } else if (val == 1) {
                                num = 3;
                            } else if (val == 2) {
                                num = 2;
                            } else if (val == 3) {
                                num = 4;
                            }
                        } else if (val == 0) {
                            num = 3;
                        } else if (val == 1) {
                            num = 4;
                        }
                        // This TaskDialog constructor takes id, name and then the code, unlike the
                        // (code, id, name) form used in the other branches.
                        this.subScreen = new TaskDialog(piece.id,
                                piece.name, (byte) num);
                        this.zOrder = this.layer;
                        this.layer = 111;
                        return;
                    }
                }
            }
        } else if (this.layer == 103) {
            if (ev.code == 1) {
                WidgetStack.getInstance().removeTop();
                this.layer = 101;
                return;
            }
        }
    }

    @Override
    public final void render(Graphics g) {
        WidgetStack.getInstance().paintAll(g);
        // HUD bars are skipped only while waiting for the list.
        if (this.layer != 100)
            UiAssets.drawHudBars(g);
        // The child screen paints over the widget stack.
        if (this.layer == 111) {
            this.subScreen.render(g);
            return;
        }
    }

    @Override
    public final void drawItem(Graphics g, int index, int x, int y) {
        // Paints one row: an optional badge, the name, a second column, a count and an icon, at
        // offsets 70, 120 and 165 from the row's x.
        ItemStat piece = this.members[index];
        int offset = 0;
        // With a non-zero listMode a badge for kind - 1 comes first and the name shifts right 16
        // pixels; (fontHeight - 15) / 2 centres a 15-pixel graphic in a text row, e.g. fontHeight
        // 21 gives 3.
        if (PacketRouter.getCombatState().listMode != 0) {
            UiAssets.drawZyBadge(g, x, y
                    + (Utils.fontHeight - 15) / 2,
                    (byte) (piece.kind - 1));
            GraphicsUtil.clipToScreen(g);
            offset = 16;
        }
        StringBuffer buf = new StringBuffer();
        buf.append(piece.name);
        // Entries with starred == 1 get "(*)" appended to the name.
        if (piece.starred == 1)
            buf.append("(*)");
        // Highlighted names are drawn in red 0xFF0000 with anchor 20, which is TOP | LEFT; the
        // others use the color for their rank.
        if (piece.highlight == 1) {
            g.setColor(16711680);
            g.drawString(buf.toString(), x + offset, y, 20);
        } else {
            GraphicsUtil.drawString(g, buf.toString(),
                    x + offset, y,
                    Unit.getRankColor(piece.rank));
        }
        // In listMode 0 the second column is a frame for the entry's kind; otherwise it is the
        // reply's note at the same index, drawn in white.
        if (PacketRouter.getCombatState().listMode == 0) {
            UiAssets.drawAAFrame(g, piece.kind, x + 70,
                    y + (Utils.fontHeight - 14) / 2, 20);
        } else {
            GraphicsUtil.drawString(g,
                    PacketRouter.getCombatState().listNotes[index],
                    x + 70, y, 16777215);
        }
        UiRenderer.drawNumber(g,0, piece.count, x + 120, y
                + (Utils.fontHeight - 9) / 2);
        // The icon is caption region 5 + icon, centred for an 11-pixel height.
        UiAssets.getCaption().drawRegion(g, x + 165, y
                + (Utils.fontHeight - 11) / 2,
                5 + piece.icon);
    }

    @Override
    public final void draw(Graphics g, int cx, int cy) {
        // Draws line-caption regions 5 pixels lower, at offsets 0, then 64 or 45, then 115 and 145
        // from cx; the second region follows listMode, as drawItem's second column does.
        cy += 5;
        SpriteSheet im = UiAssets.getLineCaption();
        im.drawRegion(g, cx, cy, 0);
        if (PacketRouter.getCombatState().listMode == 0) {
            im.drawRegion(g, cx + 64, cy, 23);
        } else {
            im.drawRegion(g, cx + 45, cy, 11);
        }
        im.drawRegion(g, cx + 115, cy, 2);
        im.drawRegion(g, cx + 145, cy, 3);
        UiRenderer.drawIntro(g);
    }
}
