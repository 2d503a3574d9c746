/*
 * Shows a navigable world map built from a tree of SceneGroup objects. enter loads the UI images,
 * builds a sprite sheet over the number image and starts loaders for the map description and a
 * shared map image. update then parses the description and steps loading of whichever group is
 * shown. Keys move the focus between nodes, descend into child groups, climb to the parent, or
 * open menus whose choices send select, info or travel requests through the combat GameState;
 * update polls that state's pending flags to show the replies. One state byte drives update, onKey
 * and render together, and release clears the shared static images and map so the next enter
 * rebuilds them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BigMapScene extends UiNode {

    /**
     * Reads map.desc. update sets it to null once the tree is parsed, so every later enter creates
     * a new one.
     */
    private DataLoader mapLoader;

    private byte stateIdle = 0;
    private byte stateMenu = 1;
    private byte stateWaitA = 2;
    /**
     * Apart from stateMenu and stateWaitA, it takes these values: 100 while the description loads,
     * 0 (the value of stateIdle) while a group loads, 101 for browsing, 103 for an error box, 104
     * for the travel confirmation and 105 for the node menu.
     */
    private byte state;

    public static Image arrowImage;
    public static Image arrowImage1;
    public static Image numberImage;
    /**
     * The group on screen. Its nodes and currentIndex hold the focus that keys move and that
     * drawMap highlights.
     */
    private SceneGroup mapArea;
    /**
     * Shared sprite sheet over numberImage. enter rebuilds it and release clears it.
     */
    public static SpriteSheet mapData;

    /**
     * Called every tick. Each state has its own load or wait step here; states 101 and 103 to 105
     * have nothing to poll and fall through.
     */
    public final void update() {
        if (this.state == 100) {
            // Both loaders are pumped every tick until both report loaded, so the parse below runs
            // once, on the first tick they are both ready.
            this.mapLoader.load();
            SceneNode.sharedMap.reload();

            if (this.mapLoader.isLoaded() && SceneNode.sharedMap.isLoaded()) {
                DataInputStream stream = new DataInputStream(
                        new ByteArrayInputStream(this.mapLoader.getBlock().getData()));

                try {
                    this.mapArea = new SceneGroup(stream, 0);
                    // The parsed root stays in currentScene as the fallback for node lookups by id
                    // in onKey and drawMap.
                    SceneGroup.currentScene = this.mapArea;
                } catch (Exception e) {
                } finally {
                    try {
                        stream.close();
                    } catch (Exception e1) {
                    }
                }

                this.mapLoader = null;

                // Starts from the group found by the player's current map id rather than from the
                // root. State 0 then finishes loading it.
                this.mapArea = this.mapArea
                        .findSceneByExit(PacketRouter.getCombatState().playerId);
                this.state = 0;
            }
        } else if (this.state == 0) {
            // Loads the group one step per tick. The root has no parentScene, so reaching it
            // descends into its first node's child group and keeps loading there instead of
            // browsing the root.
            this.mapArea.loadStep();
            if (this.mapArea.isReady()) {
                if (this.mapArea.parentScene == null) {
                    this.mapArea = this.mapArea.nodes[0].childGroup;
                } else {
                    System.currentTimeMillis();
                    // A group with sceneId 1 gets its focus refreshed before browsing starts. The
                    // same is done when climbing back into such a group.
                    if (this.mapArea.sceneId == 1) {
                        this.mapArea.refreshFocus();
                    }
                    this.state = 101;
                }
            }
        } else if (this.state == this.stateMenu) {
            GameState session = PacketRouter.getCombatState();

            // This is the reply to the requestInfo sent from the node menu. Code 0 opens a
            // confirmation built from the reply item (state 104); any other code shows the reply
            // message as an error (state 103).
            if (session.pendingInfo) {
                session.pendingInfo = false;
                if ((session.pendingCode) == 0) {
                    MessageBox.getAltInstance().showOptions(session.pendingItem.describe(true));
                    this.state = 104;
                } else {
                    MessageBox.getInstance().showError(session.pendingMessage);
                    this.state = 103;
                }
            }
        } else if (this.state == this.stateWaitA) {
            GameState s = PacketRouter.getCombatState();

            // This is the reply to requestSelect. Its message always goes to the error box, and a
            // key there returns to browsing.
            if (s.pendingSelect) {
                s.pendingSelect = false;
                MessageBox.getInstance().showError(s.pendingSelectMessage);
                this.state = 103;
            }
        }
    }

    /**
     * Leaves the map: it disables audio, drops the map tree and shared images, asks for garbage
     * collection and pops this node. Nulling SceneNode.sharedMap makes the next enter start a
     * fresh image load.
     */
    public final void release() {
        AudioManager.getInstance().setEnabled(false);
        this.mapArea = null;
        SceneGroup.currentScene = null;
        arrowImage = null;
        arrowImage1 = null;
        numberImage = null;
        mapData = null;
        SceneNode.sharedMap = null;
        System.gc();
        super.pop();
    }

    /**
     * Prepares assets and loaders, shows the help notice and sets state 100 so update starts
     * polling the loaders.
     */
    public final void enter() {
        AudioManager.getInstance().setEnabled(true);
        arrowImage = UiAssets.loadUiImage("bigmaparrow");
        arrowImage1 = UiAssets.loadUiImage("bigmaparrow1");
        UiAssets.loadUiImage("qianwang");
        UiAssets.loadUiImage("weikaifang");
        numberImage = UiAssets.loadUiImage("bigmapnum");
        BigMapScene.mapData = new SpriteSheet();
        BigMapScene.mapData.image = numberImage;
        // Builds seven regions of four shorts each, zero except where set. For example, region0
        // ends up as {0, 0, 41, 11}, and region3 is given directly as {51, 36, 6, 8}.
        short[][] regions = new short[7][];
        short[] region0 = new short[4];
        region0[2] = 41;
        region0[3] = 11;
        regions[0] = region0;
        short[] region1 = new short[4];
        region1[1] = 12;
        region1[2] = 79;
        region1[3] = 11;
        regions[1] = region1;
        short[] region2 = new short[4];
        region2[1] = 24;
        region2[2] = 97;
        region2[3] = 11;
        regions[2] = region2;
        regions[3] = new short[] { 51, 36, 6, 8 };
        short[] region4 = new short[4];
        region4[0] = 50;
        region4[2] = 18;
        region4[3] = 11;
        regions[4] = region4;
        short[] region5 = new short[4];
        region5[1] = 12;
        region5[2] = 38;
        region5[3] = 11;
        regions[5] = region5;
        short[] region6 = new short[4];
        region6[0] = 78;
        region6[2] = 27;
        region6[3] = 11;
        regions[6] = region6;
        BigMapScene.mapData.regions = regions;
        StringBuffer notice = new StringBuffer();
        notice.append(GameConfig.helpLabel);
        notice.append(UiMessages.viewWorldMapHint);
        UiRenderer.showNotice(notice.toString());
        // If enter runs again before update has dropped the loader, the existing loader is kept
        // and its load is not restarted.
        if (this.mapLoader == null) {
            this.mapLoader = new DataLoader(true, ((byte) 14), "map.desc");
        }

        if (SceneNode.sharedMap == null) {
            SceneNode.sharedMap = new ImageLoader("map/999");
        }

        this.state = 100;
    }

    /**
     * In state 101 it handles browsing keys; in 104, 105 and 103 it passes keys to the
     * confirmation, node menu and error box. Keys in any other state are ignored.
     */
    public final void onKey(int key) {
        Result result;

        if (this.state == 101) {
            // A key whose action maps to 5 leaves the map at once. This check comes before the
            // confirm keys below.
            if (KeyUtil.toAction(key) == 5) {
                this.release();
                return;
            }

            if ((key == 21) || (key == 5)) {
                // Nodes with startX 0 and endX 1 lead into their child group, other startX 0 nodes
                // open a menu, and startX 1 nodes link into another group.
                SceneNode node = this.mapArea.nodes[this.mapArea.currentIndex];
                if (node.startX == 0) {
                    if (node.endX == 1) {
                        // A closed node (flagK other than 1) only shows the not-open message.
                        if (node.flagK != 1) {
                            MessageBox.getInstance().showError(UiMessages.areaNotOpenLabel);
                            this.state = 103;
                            return;
                        }

                        // A level 3 node is entered directly only if one of its child nodes has
                        // the player's current map id in endX. Otherwise it gets a details-only
                        // menu.
                        if (node.level == 3) {
                            SceneGroup group = node.childGroup;
                            short playerId = PacketRouter.getCombatState().playerId;
                            int containsPlayer;
                            int index = 0;
                            // Scans the child group in order: containsPlayer becomes 1 at the
                            // first match, or 0 after all nodeCount nodes fail.
                            while (true) {
                                if (index >= group.nodeCount) {
                                    containsPlayer = 0;
                                    break;
                                }
                                if (group.nodes[index].endX == playerId) {
                                    containsPlayer = 1;
                                    break;
                                }

                                ++index;
                            }

                            if (containsPlayer != 0) {
                                this.mapArea = node.childGroup;

                                // If the group is not yet loaded, control passes to state 0, which
                                // returns to browsing once the group is ready.
                                if (!this.mapArea.isReady()) {
                                    this.state = 0;
                                }
                                return;
                            }

                            if (node.level == 3) {
                                NumberedMenu.getMainInstance().showItems(new String[] { UiMessages.detailsLabel },
                                        node.posX + 7, node.posY + 7);
                                this.state = 105;
                            }
                            return;
                        }

                        // Other open nodes are entered only when flagD is 0 or equals the player's
                        // rankId; otherwise the key does nothing.
                        if (((node.flagD) == 0) || (node.flagD == Battlefield.getInstance().getPlayer()
                                .createInfo().rankId)) {
                            this.mapArea = node.childGroup;
                            if (!this.mapArea.isReady()) {
                                this.state = 0;
                            }
                        }
                    } else if ((node.flagK) == 1) {
                        // When flagF is 1 the menu offers enter and details, so result value 0
                        // means enter and 1 means details. Other nodes get details alone.
                        if (node.flagF == 1) {
                            NumberedMenu.getMainInstance().showItems(new String[] { UiMessages.enterInsideLabel,
                                    UiMessages.detailsLabel },
                                    node.posX + 7, node.posY + 7);
                            this.state = 105;
                        } else {
                            NumberedMenu.getMainInstance().showItems(new String[] { UiMessages.detailsLabel },
                                    node.posX + 7, node.posY + 7);
                            this.state = 105;
                        }
                    }
                }

                else if (node.startX == 1) {
                    SceneNode linked;
                    // The linked node is looked up through the parent scene first, then through
                    // the root currentScene.
                    if ((linked = this.mapArea.parentScene
                            .findNodeById(node.startX)) == null) {
                        linked = SceneGroup.currentScene.findNodeById(node.startX);
                    }

                    SceneNode owner;
                    // Travel through the link is allowed only if the node owning the linked node's
                    // group is open (flagK 1) and its flagD is 0 or the player's rankId.
                    if (((owner = linked.parentGroup.parentNode).flagK == 1) && ((((owner.flagD) == 0)
                            || (owner.flagD == Battlefield.getInstance().getPlayer().createInfo().rankId)))) {
                        this.mapArea = this.mapArea.parentScene
                                .findSceneByEntry(node.startX);

                        if (this.mapArea == null) {
                            this.mapArea = SceneGroup.currentScene.findSceneByEntry(node.startX);
                        }

                        if (!this.mapArea.isReady()) {
                            this.state = 0;
                        }
                    }
                }

                return;
            }

            // Climbs one level only when a grandparent exists, so browsing never climbs into the
            // root group itself.
            if (key == 11) {
                if (this.mapArea.parentScene.parentScene != null) {
                    // Before leaving, the current group's focus goes to its hint index and then to
                    // the last node whose endX is the player's map id. Coming back here then
                    // highlights the player's position.
                    this.mapArea.currentIndex =
                            this.mapArea.findHintIndex();
                    int index = 0;
                    while (index < this.mapArea.nodes.length) {
                        if (this.mapArea.nodes[index].endX == PacketRouter
                                .getCombatState().playerId) {
                            this.mapArea.currentIndex =
                                    index;
                        }

                        ++index;
                    }

                    this.mapArea = this.mapArea.parentScene;
                    if (!this.mapArea.isReady()) {
                        this.state = 0;
                    } else if (this.mapArea.sceneId == 1) {
                        this.mapArea.refreshFocus();
                    }
                }

                return;
            }

            if (key == 22) {
                this.release();
                return;
            }

            // Move the focus to the closest node in the pressed direction
            SceneGroup area = this.mapArea;
            // Keys 0 to 3 mean left, down, right and up, as the sign tests in the switch below
            // show.
            if (key == 3 || key == 1 || key == 0 || key == 2) {
                int target = -1;
                int found = 0;
                int[] candidates = new int[area.nodeCount];
                int[] distances = new int[area.nodeCount];
                SceneNode current = area.nodes[area.currentIndex];
                int x = current.posX;
                int y = current.posY;
                // Outside sceneIds 3 and 4, the search origin for down and right moves by half the
                // current node's image. For example, a 20 pixel tall image moves the down origin
                // 10 pixels lower.
                if (area.sceneId != 3 && area.sceneId != 4) {
                    if (key == 1) {
                        y += current.mapQ.getImage().getHeight() / 2;
                    }
                    if (key == 2) {
                        x += current.mapQ.getImage().getWidth() / 2;
                    }
                }

                for (int index = 0; index < area.nodeCount; index++) {
                    if (index != area.currentIndex) {
                        SceneNode other = area.nodes[index];
                        int dx = Math.abs(x - other.posX);
                        int dy = Math.abs(y - other.posY);
                        // Only nodes strictly beyond the origin in the pressed direction qualify.
                        // The off-axis distance counts double, so nodes in line with the origin
                        // are preferred.
                        switch (key) {
                            case 0:
                                if (other.posX < x) {
                                    candidates[found] = index;
                                    distances[found] = dx + dy * 2;
                                    found++;
                                }
                                break;
                            case 1:
                                if (other.posY > y) {
                                    candidates[found] = index;
                                    distances[found] = dx * 2 + dy;
                                    found++;
                                }
                                break;
                            case 2:
                                if (other.posX > x) {
                                    candidates[found] = index;
                                    distances[found] = dx + dy * 2;
                                    found++;
                                }
                                break;
                            case 3:
                                if (other.posY < y) {
                                    candidates[found] = index;
                                    distances[found] = dx * 2 + dy;
                                    found++;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }

                // Picks the smallest weighted distance, and a tie keeps the earlier node. Pressing
                // right from (100, 50), a node at (130, 50) scores 30 and one at (110, 80) scores
                // 10 + 60 = 70, so the first wins. With no candidate the focus stays put.
                if (found > 0) {
                    int best = 0;
                    int bestDistance = distances[0];
                    for (int index = 1; index < found; index++) {
                        if (distances[index] < bestDistance) {
                            best = index;
                            bestDistance = distances[best];
                        }
                    }
                    target = candidates[best];
                }

                if (target != -1) {
                    System.currentTimeMillis();
                    area.currentIndex = target;
                    area.refreshFocus();
                }
            }
        } else {
            if (this.state == 104) {
                // Travel confirmation: result code 1 returns to browsing, other nonzero codes keep
                // waiting, and 0 confirms the trip.
                result = MessageBox.getAltInstance().handleKey(key);
                if ((result.code) != 0) {
                    if ((result
                            .code) == 1) {
                        this.state = 101;
                    }

                    return;
                }

                SceneNode node = this.mapArea.nodes[this.mapArea
                        .currentIndex];
                // The target id is read before release, because release sets mapArea to null.
                short mapId = node.endX;
                this.release();
                BattleState.getInstance().resetTimers();
                PacketRouter.getCombatState().pendingA = false;
                GameState session = PacketRouter.getCombatState();

                // The travel request is command 2 with status 1 and a 2-byte body, which
                // writeShort fills with the map id.
                Packet packet = new Packet();
                packet.setCommand(2);
                packet.setStatus(((byte) 1));
                packet.setBody(new byte[2]);
                packet.writeShort(mapId);
                session.send(packet);
                AudioManager.getInstance().setState(((byte) 0));
                AudioManager.getInstance().setMode(((byte) 1));
                return;
            }

            if (this.state == 105) {
                // Node menu: code 1 cancels back to browsing, other nonzero codes keep the menu
                // open, and 0 is a choice whose item index is result.value.
                result = NumberedMenu.getMainInstance().handleKey(key);
                if ((result.code) != 0) {
                    if ((result
                            .code) == 1) {
                        this.state = 101;
                    }

                    return;
                }

                SceneNode node = this.mapArea.nodes[this
                        .mapArea.currentIndex];

                // A level 3 node had only the details item, so index 0 requests select with flag 1
                // and waits in stateWaitA.
                if ((node.level) == 3) {
                    if ((result.value) != 0) {
                        return;
                    }

                    PacketRouter.getCombatState().pendingSelect = false;
                    PacketRouter.getCombatState().requestSelect(node.endX, ((byte) 1));
                    this.state = this.stateWaitA;
                } else {
                    // For nodes without an enter item, flagF 0 requests select with flag 0 and any
                    // other flagF value does nothing.
                    if ((node.flagF) != 1) {
                        if ((node
                                .flagF) == 0) {
                            PacketRouter.getCombatState().pendingSelect = false;
                            PacketRouter.getCombatState().requestSelect(node.endX, ((byte) 0));
                            this.state = this.stateWaitA;
                        }

                        return;
                    }

                    if ((result.value) != 0) {
                        if ((result
                                .value) != 1) {
                            return;
                        }

                        PacketRouter.getCombatState().pendingSelect = false;
                        PacketRouter.getCombatState().requestSelect(node.endX, ((byte) 0));
                        this.state = this.stateWaitA;
                    } else {
                        // Choosing enter on a node whose flagD is neither 0 nor the player's
                        // rankId shows a restriction hint instead of asking for info.
                        if (((node.flagD) != 0)
                                && ((node.flagD) != Battlefield.getInstance().getPlayer()
                                        .createInfo().rankId)) {
                            MessageBox.getInstance().showError(UiMessages.restrictedAreaHint);
                            this.state = 103;
                            return;
                        }

                        // The flag is cleared first so that update in stateMenu reacts only to the
                        // reply to this request.
                        PacketRouter.getCombatState().pendingInfo = false;
                        PacketRouter.getCombatState().requestInfo(node.endX, ((byte) 0));
                        this.state = this.stateMenu;
                    }
                }
            } else {
                // In the error box only result code 1 returns to browsing.
                if ((this.state != 103)
                        || ((MessageBox.getInstance().handleKey(key).code) != 1)) {
                    return;
                }

                this.state = 101;
            }
        }
    }

    /**
     * Draws nothing while the description loads (state 100). Otherwise it draws the map plus the
     * overlay for the current state, with the header added during the info wait.
     */
    public final void render(Graphics g) {
        int current = this.state;

        if (current != 100) {
            if ((current == 0) || (current == this.stateMenu)
                    || (current == this.stateWaitA)) {
                this.drawMap(g);
                if (this.state == this.stateMenu) {
                    UiRenderer.drawHeaderLeft(g);
                }
            } else if (current == 101) {
                this.drawMap(g);
            } else if (current == 104) {
                this.drawMap(g);
                MessageBox.getAltInstance().paint(g);
            } else if (current == 105) {
                this.drawMap(g);
                NumberedMenu.getMainInstance().paint(g);
            } else if (current == 103) {
                this.drawMap(g);
                MessageBox.getInstance().paint(g);
                return;
            }
        }
    }

    private void drawMap(Graphics g) {
        // Clears the whole screen before each map frame.
        GraphicsUtil.fillRectClipped(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0);
        SceneGroup area = this.mapArea;

        // SceneIds 1 to 4 get a title frame showing the parent node's main map image, which is
        // loaded here on first draw.
        if ((area.sceneId > 0) && (area.sceneId <= 4)) {
            UiRenderer.drawPanelFrame(g, 55, 2, 130, 31, 3285309, 255);
            if (area.parentNode.mainMap == null) {
                area.parentNode.loadMap();
            }

            if (area.parentNode.mainMap != null) {
                area.parentNode.mainMap.drawImage(g, GameConfig.screenWidth / 2, 10, 17);
            }

            // The background image top is 34 for sceneId 1 and 38 otherwise.
            int top = 34;
            if (area.sceneId != 1) {
                top += 4;
            }

            if ((area.sceneId) == 3) {
                // SceneId 3 reuses the background of the node one level up and dims it with a
                // translucent rectangle.
                area.parentScene.parentNode.mapP.drawImage(g, 0, top, 20);
                UiRenderer.fillTranslucentRect(g, 0, top, 240, 240, 5391956, 216);
            } else if (area.parentNode.mapP != null) {
                area.parentNode.mapP.drawImage(g, 0, top, 20);
            }
        }

        // SceneIds 3 and 4 draw every node plus an info bar for the focused one; sceneIds 1 and 2
        // fall to the else branch.
        if (((area.sceneId) != 1) && ((area.sceneId) != 2)) {
            if (((area.sceneId) == 3) || ((area.sceneId) == 4)) {
                area.parentNode.drawWires(g);
                int index;

                for (index = 0; index < area.nodeCount; ++index) {
                    area.nodes[index].drawSprite(g);
                }

                area.nodes[area
                        .currentIndex].drawTag(g);
                SceneNode node = area.nodes[area
                        .currentIndex];
                // For a link node, the open flag shown is the linked node's flag when that node is
                // found.
                byte openFlag = node.flagK;

                if ((node.startX) != 0) {
                    SceneNode linked;
                    if ((linked =
                            area.parentScene.findNodeById(node.startX)) == null) {
                        linked = SceneGroup.currentScene.findNodeById(node.startX);
                    }

                    if (linked != null) {
                        openFlag = linked.flagK;
                    }
                }

                GraphicsUtil.fillRectClipped(g, 0, 36, GameConfig.screenWidth, 17, 3285309);
                // The info bar row is centred on y 44. Anchor 20 is left and top, so strings meant
                // to end near the centre subtract their own width.
                if ((node.startX) == 1) {
                    g.setColor(16737557);
                    g.drawString(
                            UiMessages.arriveText,
                            ((GameConfig.screenWidth) / 2) - 10 - g.getFont().stringWidth(UiMessages.arriveText),
                            44 - (g.getFont().getHeight() / 2),
                            20);
                    // The label colour follows the same rule in all three branches: level 3 first,
                    // then flagD 0, then any other flagD.
                    if (openFlag == 1) {
                        if (3 == SceneGroup.currentScene.findNodeById(node.startX).level) {
                            g.setColor(65535);
                        } else if ((SceneGroup.currentScene.findNodeById(node.startX).flagD) == 0) {
                            g.setColor(1834822);
                        } else {
                            g.setColor(16771847);
                        }

                        g.drawString(SceneGroup.currentScene.findNodeById(node.startX).label,
                                (GameConfig.screenWidth) / 2 - 6,
                                44 - (g.getFont().getHeight() / 2), 20);
                    } else {
                        g.setColor(12713905);
                        g.drawString(UiMessages.mapNotOpen,
                                (GameConfig.screenWidth) / 2 - 6 - g.getFont().stringWidth(UiMessages.mapNotOpen),
                                44 - (g.getFont().getHeight() / 2), 20);
                    }
                } else if (openFlag == 0) {
                    g.setColor(12713905);
                    g.drawString(UiMessages.mapNotOpen,
                            ((GameConfig.screenWidth) / 2) - 2 - g.getFont().stringWidth(UiMessages.mapNotOpen),
                            44 - (g.getFont().getHeight() / 2), 20);
                    if (3 == node.level) {
                        g.setColor(65535);
                    } else if ((node.flagD) == 0) {
                        g.setColor(1834822);
                    } else {
                        g.setColor(16771847);
                    }

                    g.drawString(node.label,
                            (GameConfig.screenWidth) / 2 + 2,
                            44 - (g.getFont().getHeight() / 2), 20);
                } else {
                    if (3 == node.level) {
                        g.setColor(65535);
                    } else if ((node.flagD) == 0) {
                        g.setColor(1834822);
                    } else {
                        g.setColor(16771847);
                    }

                    GameState session = PacketRouter
                            .getCombatState();
                    short mapId = node.endX;
                    RichText text;
                    int entry = 0;

                    // Finds the first session entry whose kind is not 3 and whose id equals the
                    // node's endX. Its rich text is shown beside the label; if none matches, text
                    // stays null.
                    while (true) {
                        if (entry >= (session.count)) {
                            text = null;
                            break;
                        }
                        if (((session.kinds[entry]) != 3) && ((session.ids[entry]) == mapId)) {
                            text = session.texts[entry];
                            break;
                        }

                        ++entry;
                    }

                    int centerX = GameConfig.screenWidth / 2;
                    int textY = 44 - (g.getFont().getHeight() / 2);

                    // Without extra text the label is centred (anchor 17). With it, the label ends
                    // 22 pixels left of centre (anchor 24) and the text starts 18 pixels left of
                    // centre.
                    if (text == null) {
                        g.drawString(node.label,
                                centerX,
                                textY,
                                17);
                    } else {
                        g.drawString(node.label,
                                centerX - 22,
                                textY,
                                24);
                        text.paintParagraph(g, 0, centerX - 18,
                                textY, 16777215);
                    }

                    // A node with its own label gets a second bar just below, at y 53.
                    if (node.hasLabel()) {
                        g.setColor(16777215);
                        GraphicsUtil.fillRectClipped(g, 0, 53, GameConfig.screenWidth, 17, 3285309);
                        node.drawLabel(g, (GameConfig.screenWidth) / 2, 53);
                    }
                }
            }
        } else {
            // Reached only for sceneIds 1 and 2. SceneId 1 also gets a bottom panel with the
            // shared TextBox.
            area.nodes[area.currentIndex].drawSprite(g);
            if (area.sceneId == 1) {
                UiRenderer.drawPanelFrame(g, 0, 222, 239, 59, 3285309, 255);
                TextBox.getInstance().paint(g);
            }
        }

        // The notice and HUD bars come last, so they sit above the map in every state that draws
        // it.
        UiRenderer.drawNotice(g);
        UiAssets.drawHudBars(g);
    }
}
