/*
 * Runs the front-end screen flow as a state machine keyed by the inherited layer value. setState
 * switches the state and does its immediate setup, and the next update call runs enter for
 * deferred asset loading before any per-state logic. update, render and onKey each dispatch on the
 * same layer: they handle the cover, network-choice, login and server-list states here and forward
 * states 1, 2 and 7 to the LoadingScreen, LoginScreen and TeamEditScreen kept in fields. Login
 * goes through PacketRouter: a request is sent, then update polls handler flags (hasProfile,
 * hasHeader) each frame until the reply arrives. subState, messageShown, messageVisible and
 * waitingServer decide which message box gets keys and which one is painted.
 */
package unnamed;

import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements ItemPainter so that ShopMenu calls drawItem back for each server entry it shows in
 * state 3.
 */
public final class FlowScreen extends UiNode implements ItemPainter {
    /**
     * Both getInstance and the constructor set this, so a FlowScreen created directly with new
     * also becomes the shared instance and replaces any earlier one.
     */
    private static FlowScreen instance;

    /**
     * Created on demand by setState(1) and set to null again when state 2 is entered.
     */
    private LoadingScreen splashScene;
    /**
     * Created on demand by setState(2) and kept afterwards; handleMenuChoice and clearResources
     * use it only when it is non-null.
     */
    private LoginScreen loadingScene;
    /**
     * Created on demand by setState(7); choice 0 in handleMenuChoice calls reset on it.
     */
    private TeamEditScreen spriteScene;

    /**
     * Static flag set by the constructor and by setState. While it is true, the next update runs
     * enter instead of the per-state logic, and enter clears it, so asset setup lands one frame
     * after the switch.
     */
    private static boolean dirty;
    public static int sceneIndex;
    public static String pageTitle;

    /**
     * In state 3 this decides whether the server-list request is sent or control passes straight
     * to state 2.
     */
    private boolean firstRun = true;

    private Image imageTop;
    private Image imageBottom;

    /**
     * Advanced once per advanceLoading call and reset to 0 only when enter runs for state 0;
     * phases 2 to 12 each load a different group of assets.
     */
    private short loadPhase;
    /**
     * While true, onKey sends every key to the main MessageBox until it returns code 1, and render
     * paints that box over the current state.
     */
    private boolean messageShown;
    /**
     * True while a server reply is pending in states 3 and 5; in state 3 it blocks keys and makes
     * render paint only the message box.
     */
    private boolean waitingServer;
    /**
     * Used in state 3: a server detail box is open and takes keys instead of ShopMenu.
     */
    private boolean messageVisible;
    /**
     * Read and written through isReady/setReady, and its neighbour waiting through
     * isLoginReturn/setLoginReturn; handleMenuChoice clears both.
     */
    private boolean ready;
    private boolean waiting;

    /**
     * Makes sure state 5 sends its login packet only once per visit; setState(5) clears it.
     */
    private boolean loginSent;

    /**
     * The three option boxes of state 4; their indexes 0, 1 and 2 match selectedIndex.
     */
    private TextBox[] buttons;
    /**
     * The highlighted option in state 4, held in 0..2 by clamping in onKey.
     */
    private byte selectedIndex;
    /**
     * Static. Set true when option 2 is picked in state 4 and false for options 0 and 1;
     * resumeFromPause reads it to choose between retrying login and returning to state 0.
     */
    private static boolean useHardMode = false;

    /**
     * State machine sub-state.
     * -1 = none, 0..2 = specific sub-states within each system state.
     */
    private byte subState = -1;
    /**
     * Cycles 0..4 across render calls in states 0 and 8. The prompt text is drawn only for 0..2,
     * so it blinks, visible three frames out of five.
     */
    private byte animFrame;

    /**
     * Built by setState(4) from buttonLayouts and the welcome image; clearResources drops it.
     */
    private SpriteSheet menuData;

    /**
     * 33 source rectangles into the welcome image, each {x, y, width, height}, handed to menuData
     * as its regions.
     */
    private final short[][] buttonLayouts = new short[][]{
            {0, 0, 47, 14},
            {61, 0, 45, 14},
            {120, 0, 54, 14},
            {0, 15, 65, 14},
            {79, 15, 64, 14},
            {157, 15, 55, 14},
            {228, 15, 57, 14},
            {0, 30, 67, 14},
            {81, 30, 64, 14},
            {157, 30, 45, 14},
            {0, 44, 58, 14},
            {72, 44, 48, 14},
            {135, 44, 98, 14},
            {0, 58, 92, 14},
            {106, 58, 87, 14},
            {207, 58, 58, 14},
            {0, 72, 67, 14},
            {81, 72, 88, 14},
            {183, 72, 87, 14},
            {0, 86, 84, 14},
            {98, 86, 67, 14},
            {179, 86, 29, 14},
            {0, 100, 84, 14},
            {98, 100, 67, 14},
            {179, 100, 29, 14},
            {0, 114, 45, 14},
            {59, 115, 88, 14},
            {0, 128, 69, 14},
            {83, 128, 69, 14},
            {0, 142, 27, 14},
            {39, 142, 41, 14},
            {164, 115, 45, 14},
            {223, 115, 41, 14}
    };

    /**
     * Creates the shared screen on first use; the constructor itself stores instance.
     */
    public static FlowScreen getInstance() {
        if (instance == null) instance = new FlowScreen();
        return instance;
    }

    /**
     * Marks dirty so that the first update runs enter for the starting layer.
     */
    public FlowScreen() {
        instance = this;
        dirty = true;
    }

    /**
     * Saves the previous layer in zOrder, switches layer and marks dirty so enter runs on the next
     * update, then does the setup for the new state right away. Other values, such as 0, get only
     * the switch and the dirty flag.
     */
    public final void setState(byte state) {
        zOrder = this.layer;
        this.layer = state;
        dirty = true;

        if (state == 1) {
            if (splashScene == null) {
                splashScene = new LoadingScreen();
            }
            splashScene.enter();

        } else if (state == 2) {
            // Entering state 2 drops the LoadingScreen; a later setState(1) builds a new one.
            splashScene = null;
            if (loadingScene == null) {
                loadingScene = new LoginScreen();
            }
            loadingScene.enter();

        } else if (state == 7) {
            if (spriteScene == null) {
                spriteScene = new TeamEditScreen();
            }
            spriteScene.enter();

        } else if (state == 3) {
            // State 3 loads the welcome image, which render uses for its two corner labels.
            UiAssets.loadWelcome();
            messageVisible = false;
            if (firstRun) {
                waitingServer = true;
                // A fresh connection is opened and hasHeader cleared before sending, so the
                // hasHeader poll in update sees only the reply to this request.
                PacketRouter.getInstance().open(MainMidlet.getServerHost(), false);
                PacketRouter.handler().hasHeader = false;
                Connection2 session = PacketRouter.handler();
                Packet pkt = new Packet();
                // The request carries GameConfig.stageIndex both as the status byte and as the int
                // written into the body.
                pkt.setStatus((byte) GameConfig.stageIndex);
                pkt.setCommand(0);
                pkt.setBody(new byte[2]);
                pkt.writeInt(GameConfig.stageIndex);
                session.send(pkt);
            } else {
                // Without the request, the server list is skipped and control recurses once into
                // setState to open the login screen.
                setState((byte) 2);
            }

        } else if (state == 5) {
            // State 5 starts waiting and allows one new login packet; update does the sending and
            // the polling.
            waitingServer = true;
            loginSent = false;

        } else if (state == 8) {
            UiAssets.loadWelcome();

        } else if (state == 4) {
            // menuData is reused across visits; its image is loaded again only after
            // clearResources has dropped it.
            if (menuData == null) {
                menuData = new SpriteSheet();
                menuData.regions = buttonLayouts;
            }
            if (menuData.image == null) {
                UiAssets.loadWelcome();
                menuData.image = UiAssets.welcomeImage;
            }
            // -1 means no confirmation box is open.
            subState = -1;
            // Preselects the option saved in GameSettings2.
            selectedIndex = GameSettings2.getInstance().getFlag();

            // Initialize UI text boxes
            RichText.parse(UiMessages.networkChoiceHint, Utils.font, 200);
            buttons = new TextBox[3];
            buttons[0] = new TextBox();
            buttons[0].showFixed(UiMessages.wifiSuitableHint, 16, 78, 200, 22, false);
            buttons[1] = new TextBox();
            buttons[1].showFixed(UiMessages.gprs3gSuitableHint, 16, 146, 200, 22, false);
            buttons[2] = new TextBox();
            // The third box is shifted left by half of (160 - 6 * chineseCharWidth); with a width
            // of 12 that is (160 - 72) / 2 = 44, so x becomes 16 - 44 = -28.
            buttons[2].showFixed(UiMessages.autoChooseMethod, 16 - (160 - 6 * Utils.chineseCharWidth) / 2, 214, 200, 22, false);
            // All three boxes start scrolled to 0, and only the first is unpinned at first.
            for (int i = 0; i < 3; i++) {
                buttons[i].resetScroll(0);
            }
            buttons[0].setPinned(false);
        }
    }

    /**
     * Reloads the LoginScreen sprites if that screen exists, then sends choice 0 to state 7,
     * choice 1 to state 2 through enterGame, and choice 2 to a full setState(2). Choices 0 and 1
     * set layer directly, so dirty stays unset, zOrder is untouched and enter does not run. Any
     * other choice only clears ready and waiting.
     */
    public final void handleMenuChoice(int choice) {
        if (loadingScene != null) {
            loadingScene.loadSprites();
        }
        if (choice == 0) {
            layer = 7;
            spriteScene.reset();
        } else if (choice == 1) {
            layer = 2;
            loadingScene.enterGame();
        } else if (choice == 2) {
            layer = 2;
            setState(layer);
        }
        ready = false;
        waiting = false;
    }

    /**
     * Frees what this flow holds: LoginScreen sprites, the state 4 text boxes, the shared welcome
     * image, menuData and the game logo. The button entries are set to null but the array is kept,
     * so setState(4) rebuilds them.
     */
    public final void clearResources() {
        if (loadingScene != null) {
            loadingScene.releaseSprites();
        }
        if (buttons != null) {
            for (int i = 0; i < buttons.length; i++) {
                buttons[i] = null;
            }
        }
        UiAssets.welcomeImage = null;
        if (menuData != null) {
            menuData.regions = null;
            menuData.image = null;
            menuData = null;
        }
        UiAssets.unloadGameLogo();
    }

    /**
     * Deferred loading that update runs while dirty. State 0 loads the two splash images once and
     * restarts the loading phases. State 2 drops those images and loads the cover and logo. It
     * then sets zOrder to -1 and clears dirty, so it runs once per setState.
     */
    public final void enter() {
        zOrder = -1;
        switch (layer) {
            case 0:
                if (imageTop == null) {
                    imageTop = UiAssets.loadImage("image", "1");
                }
                if (imageBottom == null) {
                    imageBottom = UiAssets.loadImage("image", "0");
                }
                loadPhase = 0;
                break;
            case 2:
                imageTop = null;
                imageBottom = null;
                UiAssets.loadCover();
                UiAssets.loadGameLogo();
                break;
            default:
                break;
        }
        dirty = false;
    }

    /**
     * Shows an error in the main MessageBox and sets messageShown, which gives that box priority
     * in onKey and render until it returns code 1.
     */
    public final void showMessage(String message) {
        MessageBox.getInstance().showError(message);
        messageShown = true;
        zOrder = -1;
    }

    /**
     * Per-frame logic. A pending state switch is completed by enter first, and nothing else runs
     * in that frame.
     */
    public final void update() {
        if (dirty) {
            enter();
            return;
        }
        switch (layer) {
            case 8:
                // A key press set subState to 0. One frame passes with the loading message on
                // screen, and the switch to state 5 comes on the next frame.
                if (subState == 0) {
                    subState = 1;
                    return;
                }
                if (1 == subState) {
                    setState((byte) 5);
                    return;
                }
                break;
            case 0:
                // State 0 advances one loading phase every frame, also during the two-frame
                // hand-off to state 5.
                advanceLoading();
                if (subState == 0) {
                    subState = 1;
                    return;
                }
                if (1 == subState) {
                    setState((byte) 5);
                    return;
                }
                break;
            case 1:
                // States 1, 2 and 7 hand update entirely to their scene objects.
                splashScene.update();
                return;
            case 2:
                loadingScene.update();
                return;
            case 3:
                // Polls the reply flag each frame; setState(3) cleared it when the request went
                // out.
                if (waitingServer && PacketRouter.handler().hasHeader) {
                    LoginReply loginReply = PacketRouter.handler();
                    byte serverCount = loginReply.serverCount;
                    UiAssets.loadCaption();
                    // With at least one server, ShopMenu opens with one entry per server and this
                    // object as painter, the flag is cleared and waiting stops. With zero or a
                    // negative count, control passes straight to state 2.
                    if (serverCount > 0) {
                        SpriteFrame selFrame = new SpriteFrame(UiAssets.getCaption(), 30);
                        ShopMenu.getInstance().open(serverCount, selFrame, (byte) 4, false, false, (byte) 0);
                        ShopMenu.getInstance().setItemPainter(this);
                        PacketRouter.handler().hasHeader = false;
                        waitingServer = false;
                        return;
                    }
                    setState((byte) 2);
                    return;
                }
                break;
            case 4:
                if (subState == 1) {
                    subState = 2;
                    return;
                }
                if (subState == 2) {
                    setState((byte) 5);
                    return;
                }
                break;
            case 5:
                // While waiting, a logged-in account sends one login packet (command 0, status 0,
                // int 10) on a fresh connection with hasProfile cleared; otherwise loading keeps
                // advancing each frame.
                if (waitingServer) {
                    if (UserAccount.getInstance().isLoggedIn()) {
                        if (!loginSent) {
                            PacketRouter.getInstance().open(MainMidlet.getServerHost(), false);
                            PacketRouter.handler().hasProfile = false;
                            Connection2 loginSession = PacketRouter.handler();
                            Packet pkt = new Packet();
                            pkt.setCommand(0);
                            pkt.setStatus((byte) 0);
                            pkt.writeInt(10);
                            loginSession.send(pkt);
                            loginSent = true;
                        }
                    } else {
                        advanceLoading();
                    }
                    // hasProfile is used only once loginSent is true, because it was cleared just
                    // before sending. It is reset again so that a later visit waits for a new
                    // reply.
                    if (loginSent && PacketRouter.handler().hasProfile) {
                        waitingServer = false;
                        PacketRouter.handler().hasProfile = false;
                        setState((byte) 3);
                        return;
                    }
                }
                break;
            case 7:
                spriteScene.update();
                return;
            default:
                break;
        }
    }

    /**
     * Multi-phase loading sequence — loads game assets one phase per call.
     */
    private void advanceLoading() {
        // Every call reloads the account and, when logged in, the server config and the
        // GameSettings2 level, timings and flags, whatever the phase.
        UserAccount.getInstance().load();
        if (UserAccount.getInstance().isLoggedIn()) {
            MainMidlet.languageNames = GameConfig.loadServerConfig();
            GameSettings2.getInstance().loadLevel();
            GameSettings2.getInstance().loadTimings();
            GameSettings2.getInstance().loadFlags();
        }
        // Each call runs one phase, so asset loading is spread over successive frames. Phases 0, 1
        // and those above 12 add nothing. For example, the 11th call after enter resets the
        // counter runs phase 10 and loads digits and fonts.
        if (loadPhase == 2) {
            EffectManager.getInstance();
            EffectPool.getInstance();
            AudioManager.release();
        } else if (loadPhase == 3) {
            Battlefield.getInstance();
            UiAssets.loadAdmin();
            UiAssets.loadGm();
        } else if (loadPhase == 4) {
            SpriteRegistry.clear();
            AnimationLoader.getInstance();
            ImageCache.clear();
            HeroImageCache.getInstance();
        } else if (loadPhase == 5) {
            UiAssets.loadPickBox();
            MenuIconCache.getInstance();
            UiAssets.loadRoundPrompt();
        } else if (loadPhase == 6) {
            UiAssets.loadNewBox();
            UiAssets.loadLogin();
        } else if (loadPhase == 7) {
            UiAssets.loadAlpha();
            UiAssets.loadNum();
        } else if (loadPhase == 8) {
            UiAssets.loadDamageNum();
        } else if (loadPhase == 9) {
            UiAssets.loadEquipShadow();
            UiAssets.resetState(0, 3, 1, 0);
        } else if (loadPhase == 10) {
            UiAssets.loadDigits();
            UiAssets.loadFonts();
        } else if (loadPhase == 11) {
            UiAssets.loadWenhao();
        } else if (loadPhase == 12 && !AnimationLoader.getInstance().isBusy()) {
            AnimationLoader.getInstance().start();
        }
        // The counter keeps growing past 12; from 21 on, each call also touches the UserAccount
        // singleton.
        loadPhase++;
        if (loadPhase > 20) {
            UserAccount.getInstance();
        }
    }

    /**
     * Draws the current state; a message opened by showMessage is painted last, over everything.
     */
    public final void render(Graphics g) {
        switch (layer) {
            case 8:
                UiAssets.drawCoverScreen(g, false);
                if (animFrame < 3) {
                    // In MIDP Graphics, anchor 17 is TOP|HCENTER, 24 is TOP|RIGHT and 20 is
                    // TOP|LEFT, so these prompts are centred on the screen.
                    UiRenderer.drawOutlinedText(g, UiMessages.enterLabel, 4, GameConfig.screenWidth / 2, GameConfig.screenHeight - 45, 0xFFFF00, 0, 17);
                    UiRenderer.drawOutlinedText(g, UiMessages.loginButtonHint, 4, GameConfig.screenWidth / 2, GameConfig.screenHeight - 65, 0xFFFF00, 0, 17);
                }
                animFrame++;
                if (animFrame == 5) animFrame = 0;
                UiAssets.drawBox(g, 3, GameConfig.screenHeight - 18, 63, 18);
                GraphicsUtil.drawImageClipped(g, UiAssets.welcomeImage, 5, GameConfig.screenHeight - 16, 95, 143, 58, 11);
                GraphicsUtil.clipToGameArea(g);
                // Version text is built as V1.<serverLimit>.<level>; a limit of 3 and a level of 7
                // give V1.3.7.
                UiRenderer.drawOutlinedText(g, new StringBuffer("V1.").append(GameConfig.serverLimit).append(".").append(GameSettings2.getInstance().level).toString(), 4, 5, 8, 0xFFFF00, 0);
                UiRenderer.drawOutlinedText(g, UiMessages.permanentlyFreeLabel, 5, GameConfig.screenWidth - 5, 8, 0xFFFF00, 0, 24);
                // subState 0 and 1 are the two frames of the loading hand-off in update, while the
                // loading message is shown.
                if (subState == 0 || subState == 1) {
                    MessageBox.getInstance().paint(g);
                }
                break;
            case 0:
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                // Centres a 233-pixel-wide image. Subtraction binds tighter than >>, so a
                // 240-pixel screen gives (240 - 233) >> 1 = 3.
                int x = GameConfig.screenWidth - 233 >> 1;
                g.setColor(0x000000);
                g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                if (imageTop != null) {
                    g.drawImage(imageTop, x, 20, 20);
                }
                if (imageBottom != null) {
                    g.drawImage(imageBottom, GameConfig.screenWidth - 95, GameConfig.screenHeight - 42, 20);
                }
                UiRenderer.drawOutlinedText(g, UiMessages.footerLabel, 4, GameConfig.screenWidth / 2, GameConfig.screenHeight - 120, 0xFFFF00, 0, 17);
                if (animFrame < 3) {
                    UiRenderer.drawOutlinedText(g, UiMessages.enterLabel, 4, GameConfig.screenWidth / 2, GameConfig.screenHeight - 80, 0xFFFF00, 0, 17);
                    UiRenderer.drawOutlinedText(g, UiMessages.loginButtonHint, 4, GameConfig.screenWidth / 2, GameConfig.screenHeight - 100, 0xFFFF00, 0, 17);
                }
                animFrame++;
                if (animFrame == 5) animFrame = 0;
                break;
            case 1:
                splashScene.render(g);
                break;
            case 2:
                loadingScene.render(g);
                break;
            case 3:
                UiAssets.drawCoverScreen(g, true);
                // Once the server list has arrived, the menu, any open detail box and the two
                // corner labels are drawn.
                if (!waitingServer) {
                    ShopMenu.getInstance().paint(g);
                    if (messageVisible) {
                        MessageBox.getInstance().paint(g);
                    }
                    GraphicsUtil.clipToGameArea(g);
                    UiAssets.drawBox(g, 3, GameConfig.screenHeight - 18, 65, 17);
                    UiAssets.drawBox(g, GameConfig.screenWidth - 63, GameConfig.screenHeight - 18, 63, 17);
                    GraphicsUtil.drawImageClipped(g, UiAssets.welcomeImage, 5, GameConfig.screenHeight - 16, 167, 143, 61, 13);
                    GraphicsUtil.drawImageClipped(g, UiAssets.welcomeImage, GameConfig.screenWidth - 60, GameConfig.screenHeight - 16, 95, 143, 58, 11);
                    break;
                }
                // while waiting for the server the message box is drawn
            case 5:
                MessageBox.getInstance().paint(g);
                break;
            case 4:
                UiAssets.drawCoverScreen(g, true);
                for (int i = 0; i < buttons.length; i++) {
                    buttons[i].paint(g);
                }
                // The alternate box holds the option confirmation (subState 0), and the main box
                // holds the loading message during the hand-off (subState 1).
                if (subState == 0) {
                    MessageBox.getAltInstance().paint(g);
                } else if (subState == 1) {
                    MessageBox.getInstance().paint(g);
                }
                break;
            case 7:
                spriteScene.render(g);
                break;
            default:
                break;
        }
        if (messageShown) {
            MessageBox.getInstance().paint(g);
        }
    }

    /**
     * Key routing follows render: a box opened by showMessage takes every key first, then the
     * current state handles it.
     */
    public final void onKey(int key) {
        if (messageShown) {
            if (MessageBox.getInstance().handleKey(key).code == 1) {
                messageShown = false;
            }
            return;
        }
        switch (layer) {
            case 8:
                if (key == 22) {
                } else if (key == 5 || key == 21) {
                    subState = 0;
                    MessageBox.getInstance().showMessage(UiMessages.loadingLabel);
                    return;
                }
                return;
            case 0:
                if (key == 5 || key == 21) {
                    subState = 0;
                    MessageBox.getInstance().showMessage(UiMessages.loadingLabel);
                    return;
                }
                return;
            case 1:
                splashScene.onKey(key);
                return;
            case 2:
                loadingScene.onKey(key);
                return;
            case 3:
                // Keys are ignored until the server list has arrived.
                if (waitingServer) {
                    return;
                }
                if (messageVisible) {
                    Result result = MessageBox.getInstance().handleKey(key);
                    if (result.code == 1) {
                        messageVisible = false;
                    }
                } else {
                    Result result = ShopMenu.getInstance().handleKey(key);
                    // Code 0 opens the detail text of the server under the cursor from
                    // serverValues. Code 1 resets the handler, saves the network flag and moves on
                    // to state 2.
                    if (result.code == 0) {
                        short selIndex = ShopMenu.getInstance().getCursor();
                        if (!messageVisible) {
                            MessageBox.getInstance().showError(PacketRouter.handler().serverValues[selIndex]);
                            messageVisible = true;
                        }
                    } else if (result.code == 1) {
                        PacketRouter.handler().reset();
                        GameSettings2.getInstance().saveFlag();
                        setState((byte) 2);
                    }
                }
                return;
            case 4:
                // With the confirmation box open, code 0 accepts: the loading message is shown,
                // and update then moves through subState 2 to state 5. Code 1 closes the box and
                // returns to choosing.
                if (subState == 0) {
                    Result result = MessageBox.getAltInstance().handleKey(key);
                    if (result.code == 0) {
                        MessageBox.getInstance().showMessage(UiMessages.loadingLabel);
                        subState = 1;
                    } else if (result.code == 1) {
                        subState = -1;
                    }
                } else if (key == -1) {
                    // key -1 is ignored
                } else if (key == 1) {
                    // Clamped to 2: at 2, this key gives 3, which is set back to 2.
                    selectedIndex++;
                    if (selectedIndex == 3) {
                        selectedIndex = 2;
                    }
                    // The chosen box is unpinned, the other two are pinned, and all three scroll
                    // back to 0.
                    for (int i = 0; i < 3; i++) {
                        if (selectedIndex == i) {
                            buttons[i].setPinned(false);
                        } else {
                            buttons[i].setPinned(true);
                        }
                        buttons[i].resetScroll(0);
                    }
                } else if (key == 3) {
                    // Clamped to 0: at 0, the byte becomes -1, which the check sets back to 0.
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    for (int i = 0; i < 3; i++) {
                        if (selectedIndex == i) {
                            buttons[i].setPinned(false);
                        } else {
                            buttons[i].setPinned(true);
                        }
                        buttons[i].resetScroll(0);
                    }
                } else if (key == 5 || key == 21) {
                    // Options 0 and 1 store flags 0 and 1. Option 2 also stores flag 0 but sets
                    // useHardMode, which resumeFromPause reads.
                    String info = "";
                    if (selectedIndex == 0) {
                        useHardMode = false;
                        GameSettings2.getInstance().setFlag((byte) 0);
                        info = UiMessages.highSpeedModeInfo;
                    } else if (selectedIndex == 1) {
                        useHardMode = false;
                        GameSettings2.getInstance().setFlag((byte) 1);
                        info = UiMessages.normalModeInfo;
                    } else if (selectedIndex == 2) {
                        GameSettings2.getInstance().setFlag((byte) 0);
                        useHardMode = true;
                        info = UiMessages.autoModeInfo;
                    }
                    MessageBox.getAltInstance().showOptions(info);
                    subState = 0;
                } else if (key == 22) {
                    // Code 22 goes back to the cover screen of state 8.
                    setState((byte) 8);
                }
                return;
            case 7:
                spriteScene.onKey(key);
                return;
            default:
                return;
        }
    }

    public final LoginScreen getLoadingScene() {
        return loadingScene;
    }

    public final boolean isReady() {
        return ready;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Returns the waiting field, which setLoginReturn sets and handleMenuChoice clears.
     */
    public final boolean isLoginReturn() {
        return waiting;
    }

    public final void setLoginReturn(boolean waiting) {
        this.waiting = waiting;
    }

    public final TeamEditScreen getSpriteScene() {
        return spriteScene;
    }

    /**
     * Returns the LoadingScreen held for state 1, or null once state 2 has been entered.
     */
    public final LoadingScreen getActiveDialog() {
        return splashScene;
    }

    /**
     * Does nothing unless PacketRouter reports an active session. It unpauses the session, then
     * either retries login in state 5 when the auto option was picked and checkPending succeeds,
     * or shows a connection error and returns to state 0. subState is reset after setState so that
     * no stale confirmation or hand-off remains.
     */
    public final void resumeFromPause() {
        if (PacketRouter.isSessionActive()) {
            PacketRouter.setSessionPaused(false);
            if (useHardMode && PacketRouter.getInstance().checkPending()) {
                setState((byte) 5);
                subState = -1;
            } else {
                StringBuffer errBuf = new StringBuffer();
                errBuf.append(UiMessages.connectionFailedMessage);
                showMessage(errBuf.toString());
                setState((byte) 0);
                subState = -1;
            }
        }
    }

    /**
     * ShopMenu callback: draws server name number index in white at (x + 5, y), anchored TOP|LEFT,
     * under a full-screen clip, cut to fit 120 pixels.
     */
    public final void drawItem(Graphics g, int index, int x, int y) {
        String displayName = PacketRouter.handler().serverNames[index];
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0xFFFFFF);
        // Truncate text if too wide
        int totalWidth = 0;
        int charCount;
        // Stops at the first character whose width pushes the sum past 120, leaving charCount at
        // that character's index.
        for (charCount = 0; charCount < displayName.length(); charCount++) {
            totalWidth += Utils.font.charWidth(displayName.charAt(charCount));
            if (totalWidth > 120) break;
        }
        String truncated;
        // Keeps the characters before charCount - 1, dropping one more to make room, and appends
        // three dots. With 10-pixel characters and a 20-character name, the sum first passes 120
        // at index 12, so 11 characters plus ... are drawn; a name of exactly 12 such characters
        // fits and is drawn unchanged.
        if (charCount < displayName.length()) {
            String base = displayName.substring(0, charCount - 1);
            truncated = new StringBuffer(String.valueOf(base)).append('.').toString();
            truncated = new StringBuffer(String.valueOf(truncated)).append('.').toString();
            truncated = new StringBuffer(String.valueOf(truncated)).append('.').toString();
        } else {
            truncated = displayName;
        }
        g.drawString(truncated, x + 5, y, 20);
    }
}
