package unnamed;

import com.evrabex.GameLoop;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * The world scene (GameLoop state 1): the map, the units and the HUD, the
 * in-game screens held by BattleState, the turn-based battle, and the way out
 * to the title flow.
 */
public final class AudioManager {
    /** Entering a map: waits for the map reply (module 88, 0x5803), then loads the map. */
    private static final byte STATE_LOADING = 0;
    /** Walking on the map. */
    private static final byte STATE_WORLD = 1;
    /** An in-game screen is open on BattleState (menus, NPC menu, chat, shops...). */
    private static final byte STATE_SCREEN = 2;
    /** Turn-based battle, driven by BattleScreen. */
    private static final byte STATE_BATTLE = 3;
    /** Leaving the world (system menu quit, offline hang). */
    private static final byte STATE_LEAVING = 4;

    private static AudioManager instance;

    /** Set while the HUD help (TipScreen) is open: the world is drawn under it even when covered. */
    public static boolean ready;

    private byte state;
    /**
     * Sub-state. While loading: 0 the first entry (skills and HUD are loaded too), 1 a map change.
     * In the world: 0 walking, otherwise the TradeState interaction kind + 1.
     */
    private byte mode;
    /** Where leaving the world goes: 0 the character list, 1 the login screen, 2 the login screen after offline hang. */
    public int exitKind;
    /** An in-game screen covers the whole display: the world is neither updated nor drawn. */
    private boolean covered;
    /** The world takes keys (cleared while a revive request is pending). */
    private boolean inputEnabled = true;
    /** The button row drawn over the world by the open menu (MainMenu, ActionMenu, TitleScreen...). */
    private ButtonRow panel;
    /** The pick-up / treasure interaction on the map. */
    private TradeState tradeState;
    /** The key node last handed to a screen, a dialog or the battle; the world ignores it. */
    private TimedNode screenNode;

    private byte loadStep;
    /** The map of this entry is loaded; until then the world is neither updated nor drawn. */
    private boolean mapLoaded;
    private ResourceLoadTask unitTask;
    private ReadyWaitTask skillTask;

    /**
     * Check counter: advanced by every world frame and by the values the actions record;
     * each action derives the value it records from the current counter.
     */
    private int counter;
    /**
     * Values recorded per action kind until the end of the frame: 0 and 4 a skill or weapon attack
     * spawned (Enemy), 1 and 4 a plain attack spawned, 2 an effect on a monster, 3 a monster killed,
     * 5 the attack key, 6 a skill hotkey (BattleScene2, EffectSlot).
     */
    private int[] records = new int[7];

    /** A new character's story to push (setState(STATE_SCREEN, mode) after group 2 sub 49). */
    private boolean storyPending;

    public static AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    private AudioManager() {
    }

    /** Drops the scene; the next getInstance() builds a new one. */
    public static void release() {
        instance = null;
    }

    /** Starts a new session in the world (a character was chosen). */
    public final void reset() {
        this.state = STATE_LOADING;
        this.mode = 0;
        this.exitKind = 0;
        this.covered = false;
        this.inputEnabled = true;
        this.panel = null;
        this.tradeState = null;
        this.screenNode = null;
        this.loadStep = 0;
        this.counter = 0;
        for (int i = 0; i < this.records.length; i++) {
            this.records[i] = 0;
        }
        MainMenu.getInstance().clearPending((byte) 0);
    }

    public final void setState(byte state) {
        if (state == STATE_BATTLE) {
            // the battle opens on the network thread (SystemPacket sub 23): it is drawn once it is set up; the map is
            // left at once (the battle loads its own into GameMap: the world's units must not walk on it meanwhile)
            this.state = STATE_LOADING;
            this.loadStep = 0;
            this.mapLoaded = false;
            BattleState.getInstance().leave();
            this.covered = false;
            this.tradeState = null;
            BattleScreen.getInstance().enter();
        }
        this.state = state;
        switch (state) {
            case STATE_LOADING:
                // screens left open are closed: nothing drives them while loading
                BattleState.getInstance().leave();
                this.loadStep = 0;
                this.mapLoaded = false;
                this.covered = false;
                this.tradeState = null;
                ProgressBar.getInstance().reset(60, GameConfig.screenWidth - 40);
                ProgressBar.getInstance().setTarget(0);
                break;
            case STATE_WORLD:
                if (!this.mapLoaded) {
                    // a screen opened during the loading was closed: the loading goes on
                    this.state = STATE_LOADING;
                } else {
                    // back on the map: the player acts again (the NPC menu, ActionMenu, stops it)
                    Battlefield.getInstance().getPlayer().setActive(true);
                }
                break;
            default:
                break;
        }
    }

    public final void setState(byte state, byte mode) {
        setState(state);
        this.mode = mode;
        // a new character (group 2 sub 49): its story waits for the game's thread (update)
        this.storyPending = state == STATE_SCREEN && PacketRouter.getInventoryState().getItemData() != null;
    }

    public final byte getState() {
        return this.state;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
        if (mode == 0 && this.state == STATE_WORLD) {
            // the map interaction is over: back to the plain world
            this.tradeState = null;
            this.covered = false;
        }
    }

    public final byte getMode() {
        return this.mode;
    }

    public final void setEnabled(boolean covered) {
        this.covered = covered;
    }

    public final void setBgmEnabled(boolean enabled) {
        this.inputEnabled = enabled;
    }

    public final void setPanel(ButtonRow panel) {
        this.panel = panel;
        // a screen that hands the world a panel (ChoiceScreen2, the menus) shows over the world
        this.covered &= panel == null;
    }

    public final int getCounter() {
        return this.counter;
    }

    public final void record(byte kind, int value) {
        this.records[kind] += value;
    }

    /** Battlefield.updateTurn: the units of one frame are updated between beginFrame and endFrame. */
    public final void beginFrame() {
        this.counter++;
    }

    /** Folds the values recorded since the last frame into the counter. */
    public final void endFrame() {
        for (int i = 0; i < this.records.length; i++) {
            this.counter += this.records[i];
            this.records[i] = 0;
        }
    }

    // ------------------------------------------------------------------ keys

    public final void handleKey(TimedNode node) {
        int key = node.posX;
        if (key < 0) {
            return;
        }
        switch (this.state) {
            case STATE_WORLD:
                if (node == this.screenNode || !this.inputEnabled) {
                    return;
                }
                if (this.tradeState != null) {
                    this.screenNode = node;
                    node.released = true;
                    this.tradeState.handleKey(key);
                    return;
                }
                if (EffectManager.getInstance().dispatchInput(key)) {
                    // a dialog over the map (a portal's question...) takes the press once, as a screen does
                    this.screenNode = node;
                    node.released = true;
                    return;
                }
                if (key == 21 || key == 22) {
                    openMenu(key == 22);
                    node.release();
                    return;
                }
                if (key == 10 && NoticeBar.getInstance().handleAction(key)) {
                    node.release();
                    return;
                }
                byte action;
                if ((action = MenuScreen.getByteForCode(key)) != -1 || node.posY == 35 || node.posY == 42
                        || node.posY == 48 || node.posY >= 55) {
                    // a shortcut key (7, 8, 9, *, 0, #) is taken once, whether or not its action applies here
                    runShortcut(action);
                    node.release();
                    return;
                }
                if (node.posY == 8 || (node.posY >= 49 && node.posY <= 54)) {
                    // the attack and the skill hotkeys act once the key is let go (onKey)
                    node.released = node.linked;
                    return;
                }
                if (node.posY != 1 && node.posY != 2 && node.posY != 5 && node.posY != 6) {
                    // a key the map takes no action for (one with no game action comes as raw 0) is released as well
                    node.release();
                    return;
                }
                Battlefield.getInstance().getPlayer().handleInput(node);
                return;
            case STATE_SCREEN:
                // a screen takes each press once, as the title flow does
                this.screenNode = node;
                node.released = true;
                if (EffectManager.getInstance().dispatchInput(key)) {
                    return;
                }
                if (BattleState.getInstance().topScreen() != null) {
                    BattleState.getInstance().handleKey(key);
                }
                return;
            case STATE_BATTLE:
                // the battle's menus move one step per press, as screens do
                this.screenNode = node;
                node.released = true;
                BattleScreen.getInstance().handleKey(key);
                return;
            default:
                return;
        }
    }

    /** Key released: the attack (fire) and the skill hotkeys 1-6 act once per press; a walk stops. */
    public final void onKey(int key) {
        if (this.state != STATE_WORLD || this.tradeState != null || !this.inputEnabled
                || NodeQueue.getHead() == this.screenNode) {
            return;
        }
        if (key == 8 || (key >= 49 && key <= 54)) {
            Battlefield.getInstance().getPlayer().onKey(key);
        } else if (key == 1 || key == 2 || key == 5 || key == 6) {
            // a direction key let go: the walk stops, unless a double press made the player run
            Battlefield.getInstance().getPlayer().cancelAction();
        }
    }

    /** Left soft key: the main menu (left row); right soft key: its social and system row (right row). */
    private void openMenu(boolean socialRow) {
        MainMenu menu = MainMenu.getInstance();
        openScreen(menu);
        if (socialRow) {
            menu.resetMenu();
        }
    }

    private void openScreen(UiNode screen) {
        setState(STATE_SCREEN);
        BattleState.getInstance().pushScreen(screen);
    }

    /** The action set on keys 7, 8, 9, *, 0, # (MenuScreen settings page 1). */
    private boolean runShortcut(byte action) {
        switch (action) {
            case 0:
                openScreen(new CharacterScreen());
                return true;
            case 1:
                openScreen(new ItemScreen2());
                return true;
            case 3:
                openScreen(new CardListScreen());
                return true;
            case 4:
                SlotMenu.setFocusIndex(MenuScreen.indexOfValue(4));
                openScreen(SlotMenu.getInstance());
                return true;
            case 5:
                return interact();
            default:
                return false;
        }
    }

    /** Map interaction: the player in focus, the NPC faced, a loot pile, a money bag or a treasure. */
    private boolean interact() {
        ShopEntry other;
        if ((other = Battlefield.getActiveItemInfo()) != null) {
            UnitSwitchScreen.setCurrentUnit(other);
            openScreen(new UnitSwitchScreen());
            return true;
        }
        Level level = GameMap.getInstance().getSprites();
        NpcSprite npc;
        if ((npc = level.findNearbyHotspot()) != null) {
            UiNode.setContext(npc);
            openScreen(new ActionMenu());
            return true;
        }
        Marker pile;
        if ((pile = level.findNearbySprite()) != null) {
            startTrade((byte) 0).setTrader(pile);
            this.tradeState.setState((byte) 0);
            return true;
        }
        SelectorPanel bag;
        if ((bag = level.findNearbyPickup()) != null) {
            startTrade((byte) 1).setBagHolder(bag);
            this.tradeState.setState((byte) 1);
            return true;
        }
        Actor treasure;
        if ((treasure = level.findNearbyCharacter()) != null) {
            startTrade((byte) 2).setTradeInfo(treasure);
            this.tradeState.setState((byte) 2);
            return true;
        }
        return false;
    }

    private TradeState startTrade(byte kind) {
        this.tradeState = new TradeState(this);
        this.mode = (byte) (kind + 1);
        return this.tradeState;
    }

    // ---------------------------------------------------------------- update

    public final void update() {
        TaskQueue.getInstance().updateTasks();
        GameState world = PacketRouter.getCombatState();
        if (world.rebuildFlag && world.noticeKind == 0 && this.mapLoaded) {
            // the walk to a quest target was agreed (CardListScreen): the screens close and the player walks there
            world.rebuildFlag = false;
            BattleState.getInstance().onCreate();
            Battlefield.getInstance().getPlayer().markIfMatched((world.targetX << 4) + 8, (world.targetY << 4) + 16);
        }
        RoleInfoPacket info = PacketRouter.getInventoryState();
        if (info.hasLevelUp && this.mapLoaded) {
            // group 2 sub 65 [int seconds]: the revive must wait; the tombstone counts down (CountdownScene) until
            // sub 67 revives the player
            info.hasLevelUp = false;
            BattleState.getInstance().leave();
            this.inputEnabled = true;
            openScreen(new CountdownScene(info.levelUpExp));
        }
        if (this.storyPending && (this.state == STATE_LOADING || this.state == STATE_SCREEN)) {
            // a new character's story (decoded in the reader's thread, which closes the screens before it asks for
            // this one): told while the map loads, pushed here in the game's thread (the select reply may have
            // started the loading since)
            this.storyPending = false;
            setState(STATE_SCREEN);
            BattleState.getInstance().pushScreen(IntroScreen.instance = new IntroScreen());
            PacketRouter.getInventoryState().setItemData((ItemData) null);
        }
        switch (this.state) {
            case STATE_LOADING:
                updateLoading();
                return;
            case STATE_WORLD:
                updateWorld();
                if (this.tradeState != null) {
                    this.tradeState.update();
                    return;
                }
                BattleScene2 player = Battlefield.getInstance().getPlayer();
                if (!player.getPaused() && !player.isBlocked()) {
                    // hit points used up: the tombstone and the revive question
                    openScreen(new WelcomeScene());
                }
                return;
            case STATE_SCREEN:
                if (!this.mapLoaded) {
                    updateLoading();
                } else if (!this.covered) {
                    updateWorld();
                }
                if (BattleState.getInstance().topScreen() != null) {
                    BattleState.getInstance().onResume();
                }
                return;
            case STATE_BATTLE:
                BattleScreen.getInstance().update();
                return;
            case STATE_LEAVING:
                leaveWorld();
                return;
            default:
                return;
        }
    }

    private void updateWorld() {
        Battlefield.getInstance().updateTurn();
        GameMap.getInstance().update();
        EffectManager.getInstance().updateEffects();
        MessageBar.getInstance().update();
        NoticeQueue.getInstance().update();
    }

    /** Map loading: the map reply, the map data, the NPCs and monsters of the map, the skills. */
    private void updateLoading() {
        ProgressBar bar = ProgressBar.getInstance();
        bar.advance();
        GameMap map = GameMap.getInstance();
        switch (this.loadStep) {
            case 0: {
                GameState world = PacketRouter.getCombatState();
                if (!world.ready) {
                    return;
                }
                world.ready = false;
                Battlefield.getInstance().removeAllUnits();
                Battlefield.getInstance().clearItems(true);
                TaskQueue.getInstance().removeFinished(); // the last map's players not yet stood up (SpawnTask)
                for (int i = 1; i < 30; i++) {
                    // the monsters of the map left: the new map's are set up again from its markers
                    Unit2 cell;
                    if ((cell = Battlefield.getInstance().getCell(i)) != null) {
                        cell.setActive(false);
                    }
                }
                EffectManager.getInstance().pruneEffects();
                map.reset();
                map.setPath(String.valueOf(world.playerId));
                // the player stands on the tile the map reply gives (x the middle, y the bottom of the tile)
                Battlefield.getInstance().getPlayer().setX((short) ((world.tileX << 4) + 8));
                Battlefield.getInstance().getPlayer().setY((short) ((world.tileY << 4) + 16));
                map.start((byte) 0, bar);
                BagPacket contents = PacketRouter.getSkillState();
                if (contents.reader != null) {
                    Level level = map.getSprites();
                    level.load(contents.reader);
                    contents.reader = null;
                    byte count = level.getHotspotCount();
                    Battlefield.getInstance().setSlotCount(count);
                    for (int i = 0; i < count; i++) {
                        Battlefield.getInstance().placePanel(i, level.getHotspots()[i]);
                    }
                }
                if (this.mode == 0) {
                    UiAssets.loadJyUi();
                    UiAssets.loadShadow();
                    UiAssets.loadExitSprite();
                    UiAssets.loadHeroFlag();
                    UiAssets.loadMapItemSelect();
                    UiAssets.loadNpcSelect();
                    UiAssets.loadPickupTip();
                    // the HUD, bag, minimap and battle pictures that nothing else loads
                    UiAssets.loadBl();
                    UiAssets.loadLm();
                    UiAssets.loadZl();
                    UiAssets.loadChest();
                    UiAssets.loadExpandSprite();
                    UiAssets.loadHeroHead();
                    UiAssets.loadHpMp();
                    UiAssets.loadInputTip();
                    UiAssets.loadItemNone();
                    UiAssets.loadItemsBox();
                    UiAssets.loadLineCaption();
                    UiAssets.loadRageHit();
                    UiAssets.loadSkillNum();
                    UiAssets.loadSmallMap();
                    UiAssets.loadYasui();
                    UiAssets.loadFontBag(); // the skill and equipment panels' class buttons (UiAssets.makeButtons)
                    SkillManager.getInstance().setListener(bar);
                    this.skillTask = null;
                } else {
                    bar.addTarget(20);
                }
                this.loadStep = 1;
                return;
            }
            case 1:
                map.run();
                if (map.isDone()) {
                    this.unitTask = new ResourceLoadTask(bar);
                    this.loadStep = 2;
                }
                return;
            case 2:
                this.unitTask.run();
                if (!this.unitTask.isDone()) {
                    return;
                }
                this.unitTask = null;
                this.loadStep = 3;
                return;
            case 3:
                if (this.mode == 0) {
                    SkillManager skills = SkillManager.getInstance();
                    if (!skills.isDone()) {
                        skills.run();
                        return;
                    }
                    if (this.skillTask == null) {
                        this.skillTask = new ReadyWaitTask(false, bar);
                    }
                    this.skillTask.run();
                    if (!this.skillTask.isDone()) {
                        return;
                    }
                    this.skillTask = null;
                }
                this.loadStep = 4;
                return;
            default:
                if (!bar.isComplete()) {
                    return;
                }
                BattleScene2 player = Battlefield.getInstance().getPlayer();
                if (this.mode == 0) {
                    // first entry: the select reply (group 0 sub 25) gave full hit points and inner force
                    player.refreshStats();
                }
                player.initNode();
                player.enterScene();
                BattleScene partner = Battlefield.getInstance().getPartner();
                if (partner != null && partner.getHero() != null) {
                    // the partner comes along (as Battlefield.clearAll keeps it): beside the player, its AI idled on this map
                    partner.loadConfig();
                    partner.getMover().idle();
                    partner.setTargetId((short) -1);
                }
                // where the player stands on the new map: the server answers with the states of its NPCs
                PacketRouter.getInfoState().sendPosition(true, player.getX(), player.getY(), player.getFacing());
                this.mode = 0;
                this.mapLoaded = true;
                if (this.state == STATE_LOADING) {
                    setState(STATE_WORLD);
                } else if (BattleState.getInstance().isAttacking()) {
                    // the new character's story is over and its map is loaded: the key help over the map (IntroScreen.reset)
                    BattleState.getInstance().replaceScreen(IntroScreen.instance);
                }
                return;
        }
    }

    /**
     * Back to the title flow as FlowScreen.handleMenuChoice takes the exit kinds (TitleScreen's quit choices less
     * one): 0 the character list asked anew, 1 logged in again (the server list), 2 the login screen.
     */
    private void leaveWorld() {
        BattleState.getInstance().leave();
        EffectManager.getInstance().clearEffects();
        TaskQueue.getInstance().clearTasks();
        Battlefield.getInstance().clearAll(true);
        GameMap.getInstance().reset();
        SlotMenu.getInstance().reset3();
        // not left in the leaving state: a next entry started on the network thread (GameLoop.handleAction for a new
        // character's story) may let one update run before it sets the loading state
        this.state = STATE_LOADING;
        GameLoop.resetState((byte) 0);
        FlowScreen.getInstance().handleMenuChoice(this.exitKind);
    }

    /** After update: the panel slides and the units take their screen positions for this frame. */
    public final void postUpdate() {
        if (this.panel != null) {
            this.panel.advanceScroll();
        }
        if (!this.mapLoaded || (this.state != STATE_WORLD && this.state != STATE_SCREEN)) {
            return;
        }
        int sx = GameMap.getInstance().getScrollX();
        int sy = GameMap.getInstance().getScrollY();
        Battlefield field = Battlefield.getInstance();
        for (int i = 0; i < 31; i++) {
            Unit2 cell;
            if ((cell = field.getCell(i)) != null) {
                cell.updateScreenPos(sx, sy);
            }
        }
        for (int i = 0; i < 10; i++) {
            field.getItem(i).updateScreenPos(sx, sy);
        }
        for (int i = 0; i < field.getSlotCount(); i++) {
            ProxyActor proxy;
            if ((proxy = field.getPanel(i)) != null) {
                proxy.updateScreenPos(sx, sy);
            }
        }
        for (int i = 0; i < field.getUnitCount(); i++) {
            field.getUnit(i).updateScreenPos(sx, sy);
        }
    }

    // ---------------------------------------------------------------- render

    public final void render(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        switch (this.state) {
            case STATE_LOADING:
                g.setColor(0);
                g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                ProgressBar.getInstance().drawWithLabel(g, GameConfig.screenHeight * 6 / 10, true, UiMessages.loadingLabel);
                return;
            case STATE_BATTLE:
                BattleScreen.getInstance().paint(g);
                return;
            case STATE_LEAVING:
                g.setColor(0);
                g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                return;
            default:
                break;
        }
        // a map interaction (TradeState) is drawn over the world even while it pauses it (a treasure's reward)
        if (this.mapLoaded && (!this.covered || ready || this.tradeState != null)) {
            drawWorld(g);
            drawHud(g);
            if (this.tradeState != null) {
                this.tradeState.render(g);
            }
            if (this.panel != null) {
                this.panel.paint(g);
            }
        } else {
            g.setColor(0);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
        if (this.state == STATE_SCREEN) {
            BattleState.getInstance().paintTop(g);
        }
        NoticeBox.getInstance().draw(g);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (this.state == STATE_SCREEN || this.mode != 0) { // where EffectManager.dispatchInput hands them keys
            EffectManager.getInstance().drawEffects(g, (byte) 7);
        }
    }

    /** The map, the objects on it, then the units: shadows, bodies sorted by height, names and bars. */
    private void drawWorld(Graphics g) {
        GameMap map = GameMap.getInstance();
        map.paint(g, true);
        Level level = map.getSprites();
        for (int i = 0; i < level.getSpriteCount(); i++) {
            Marker pile = level.getSprite(i);
            pile.draw(g, (short) (pile.tileX << 4), (short) ((pile.tileY << 4) + 28));
        }
        for (int i = 0; i < level.getPickupCount(); i++) {
            SelectorPanel bag = level.getPickup(i);
            bag.drawPointer(g, (bag.frameIndex << 4) - 12, (bag.tileY << 4) + 14);
        }
        for (int i = 0; i < level.getCharacterCount(); i++) {
            Actor treasure = level.getCharacter(i);
            treasure.draw(g, treasure.getTileX() << 4, (treasure.getTileY() << 4) + 16);
        }

        Actor2[] actors = collectActors();
        NpcSprite2.focused = false;
        for (int i = 0; i < actors.length; i++) {
            actors[i].paintOverlay(g);
        }
        for (int i = 0; i < actors.length; i++) {
            actors[i].paint(g);
        }
        for (int i = 0; i < actors.length; i++) {
            actors[i].paintHud(g);
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /** The visible units on screen, in drawing order (lower on the map is drawn later). */
    private Actor2[] collectActors() {
        Battlefield field = Battlefield.getInstance();
        Vector list = new Vector(20, 10);
        for (int i = 0; i < 31; i++) {
            addActor(list, field.getCell(i));
        }
        for (int i = 0; i < 10; i++) {
            addActor(list, field.getItem(i));
        }
        for (int i = 0; i < field.getSlotCount(); i++) {
            addActor(list, field.getPanel(i));
        }
        for (int i = 0; i < field.getUnitCount(); i++) {
            addActor(list, field.getUnit(i));
        }
        Actor2[] actors = new Actor2[list.size()];
        list.copyInto(actors);
        for (int i = 1; i < actors.length; i++) {
            Actor2 a = actors[i];
            int j = i - 1;
            while (j >= 0 && actors[j].getY() > a.getY()) {
                actors[j + 1] = actors[j];
                j--;
            }
            actors[j + 1] = a;
        }
        return actors;
    }

    private static void addActor(Vector list, Actor2 actor) {
        // the partner (BattleScene) has no visible flag of its own: it is on the map while active
        if (actor != null && actor.isActive() && (actor.isVisible() || actor == Battlefield.getInstance().getPartner())
                && actor.isOnScreen()) {
            list.addElement(actor);
        }
    }

    /** The bottom bar (experience, skill hotkeys), the message lines, the notices and the dialogs. */
    private void drawHud(Graphics g) {
        UiAssets.drawJyUi(g);
        Unit unit = Battlefield.getInstance().getPlayer().createInfo();
        if (unit != null && unit.expCap > 0) {
            int expW;
            if (unit.exp > 10000000) {
                expW = 143 * (unit.exp >> 7) / (unit.expCap >> 7);
            } else {
                expW = 143 * unit.exp / unit.expCap;
            }
            GraphicsUtil.fillRectClipped(g, 49, 310, expW, 1, 12234883);
            GraphicsUtil.fillRectClipped(g, 49, 311, expW, 3, 10104554);
            GraphicsUtil.fillRectClipped(g, 49, 314, expW, 1, 12234883);
        }
        SkillManager.getInstance().paint(g);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        MessageTicker.getInstance().paint(g);
        MessageBar.getInstance().draw(g);
        NoticeQueue.getInstance().draw(g);
        NoticeBar.getInstance().paintBadge(g);
        if (this.state == STATE_WORLD) {
            EffectManager.getInstance().drawEffects(g, (byte) 0);
        }
    }

    // ------------------------------------------------------------ bar painters

    /** Hit-point bar: green, red under 40 percent. */
    public static void drawMeter(Graphics g, int x, int y, int width, int value, int max, boolean back, boolean frame) {
        int w = barWidth(width, value, max);
        drawBarBack(g, x, y, width, back, frame);
        if (w * 100 < width * 40) {
            if (w > 0) {
                drawBarRows(g, x, y, w, 15934760, 16610934, 16646664, 10356230);
            }
        } else {
            drawBarRows(g, x, y, w, 642391, 1440555, 642391, 430161);
        }
    }

    /** Inner-force (mana) bar: blue. */
    public static void drawMeterAlt(Graphics g, int x, int y, int width, int value, int max, boolean back, boolean frame) {
        int w = barWidth(width, value, max);
        drawBarBack(g, x, y, width, back, frame);
        if (w > 0) {
            drawBarRows(g, x, y, w, 807165, 823037, 807165, 197565);
        }
    }

    private static int barWidth(int width, int value, int max) {
        if (max <= 0 || value <= 0) {
            return 0;
        }
        if (value > max) {
            value = max;
        }
        return value * width / max;
    }

    private static void drawBarBack(Graphics g, int x, int y, int width, boolean back, boolean frame) {
        if (back) {
            GraphicsUtil.fillRectClipped(g, x, y, width, 5, 0);
        }
        if (frame) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(9406567);
            g.drawRect(x - 1, y - 1, width + 1, 6);
        }
    }

    private static void drawBarRows(Graphics g, int x, int y, int w, int c0, int c1, int c2, int c3) {
        GraphicsUtil.fillRectClipped(g, x, y, w, 1, c0);
        GraphicsUtil.fillRectClipped(g, x, y + 1, w, 2, c1);
        GraphicsUtil.fillRectClipped(g, x, y + 2, w, 2, c2);
        GraphicsUtil.fillRectClipped(g, x, y + 4, w, 1, c3);
    }
}
