/*
 * Runs the battle screen as a lazily created singleton driven by a byte state. `enter` starts a
 * versus intro (state 0), then a loading step (1) that waits for turn data (2). Play then moves
 * through command selection (3), action playback (4), the summary view (6) or the turn-end fade
 * (7), and a team-battle panel (10). `update` polls the trade state from `PacketRouter` for server
 * results and calls `setState`, which sets up each stage. `paint` and `handleKey` dispatch on the
 * same state. `assignUnits` must run before any stage past loading, because the unit arrays, grid
 * and home positions it builds are read by the drawing, lookup and tick code.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen {

  /**
   * Creates the instance on first call; `reset` nulls it again, so the next call after a reset
   * builds a fresh screen.
   */
  public static BattleScreen getInstance() {
    if (_instance == null)
      _instance = new BattleScreen();
    return _instance;
  }

  /**
   * Does nothing when no instance exists. Otherwise it resets the command menu and order queue
   * singletons, drops every image and view reference, and discards the instance.
   */
  public static void reset() {
    final BattleScreen m = _instance;
    if (m != null) {
      TeamEditor.reset();
      OrderQueue.reset();
      m.enemySelectImage = null;
      m.resultView = null;
      m.summaryView = null;
      m.battleData = null;
      m.partnerData = null;
      m.state = 0;
      m.screenView = null;
      // Relies on `icons` and `skillIcons` being non-null, which the constructor guarantees until
      // this method nulls them.
      final int i1 = m.icons.length;
      for (int i = 0; i < i1; i++) {
        if (m.icons[i] != null) {
          m.icons[i] = null;
        }
      }

      m.icons = null;
      for (int j = 0; j < m.skillIcons.length; j++) {
        if (m.skillIcons[j] != null) {
          m.skillIcons[j] = null;
        }
      }

      m.skillIcons = null;
      m.topMenuSprite = null;
      _instance = null;
    }
  }

  /**
   * The scene data stored here is handed to the `VersusScene` when state 0 is entered, and dropped
   * again in state 1.
   */
  public final void setScreenView(SceneData screenView) {
    this.screenView = screenView;
  }

  /**
   * Sides below 50 are searched only among `frontSlots`, and sides of 50 or more only among
   * `backSlots`. Returns null when no unit carries the side.
   */
  public final BattleUnit2 findUnit(byte side) {
    if (side < 50) {
      for (int i = 0; i < frontSlots.length; i++) {
        if (units[frontSlots[i]].side == side) return units[frontSlots[i]];
      }

    } else {
      for (int i = 0; i < backSlots.length; i++) {
        if (units[backSlots[i]].side == side) return units[backSlots[i]];
      }

    }
    return null;
  }

  /**
   * Builds one "color|name" string per side byte in the trade state's `groupFlags`, for example
   * "rank color|name" for side 51. Returns null when that array is null. Each byte is resolved
   * through `findUnit`.
   */
  private String[] getUnitNames() {
    final byte data[] = PacketRouter.getTradeState().groupFlags;
    if (data == null) return null;
    final String df[] = new String[data.length];
    for (int i = 0; i < df.length; i++) {
      BattleUnit2 u = findUnit(data[i]);
      int col = Unit.getRankColor(u.info.profile.rank);
      df[i] = new StringBuffer().append(col).append("|").append(u.info.profile.name)
          .toString();
    }

    return df;
  }

  /**
   * Same search as `findUnit`, keyed by `leaderSlot`. Returns null while `leaderSlot` is -1,
   * because no unit side is negative in the tables this class indexes.
   */
  public final BattleUnit2 getLeader() {
    BattleUnit2 u = null;
    if (leaderSlot < 50) {
      for (int i = 0; i < frontSlots.length; i++) {
        if (units[frontSlots[i]].side == leaderSlot)
          return units[frontSlots[i]];
      }

    } else {
      for (int j = 0; j < backSlots.length; j++) {
        if (units[backSlots[j]].side == leaderSlot)
          return units[backSlots[j]];
      }

    }
    return u;
  }

  /**
   * Looks for the unit whose side is the leader's side plus 4, for example 54 for leader 50. That
   * is the partner's position in the layout this class builds.
   */
  public final BattleUnit2 getSecondUnit() {
    BattleUnit2 u = null;
    int side = 0;
    // Mode 8 has no partner unit, so the lookup is skipped.
    if (TitleManager.defaultMode == 8) return null;
    side = leaderSlot + 4;
    if (side < 50) {
      for (int i = 0; i < frontSlots.length; i++) {
        if (units[frontSlots[i]].side == side)
          return units[frontSlots[i]];
      }

    } else {
      for (int j = 0; j < backSlots.length; j++) {
        if (units[backSlots[j]].side == side)
          return units[backSlots[j]];
      }

    }
    return u;
  }

  public final void clearMoved() {
    for (int i = 0; i < units.length; i++) {
      units[i].highlighted = false;
    }

  }

  /**
   * Returns false as soon as any unit has bit 0x20 set in its flags; returns true for an empty
   * unit array.
   */
  public final boolean noneActing() {
    boolean b = true;
    for (int i = 0; i < units.length; i++) {
      if ((units[i].flags & 0x20) != 0) {
        b = false;
        break;
      }
    }

    return b;
  }

  /**
   * Assumes the side exists; `findUnit` returns null otherwise.
   */
  public final void markActed(byte side) {
    BattleUnit2 u = findUnit(side);
    u.confirmed = true;
  }

  /**
   * Singleton reference managed by `getInstance` and `reset`.
   */
  private static BattleScreen _instance;

  /**
   * Intro scene, alive only in states 0 and 1.
   */
  private VersusScene titleView;

  /**
   * Command menu singleton, fetched on first entry to state 3. While it is null, `drawMenuBar`
   * draws nothing.
   */
  private TeamEditor commandMenu;

  /**
   * Order queue started in state 4 and updated each frame there.
   */
  private OrderQueue resultView;

  /**
   * All battle units, set by `assignUnits`. `frontSlots`, `backSlots` and `drawOrder` hold indices
   * into this array.
   */
  protected BattleUnit2 units[];

  /**
   * Summary supplied by the trade state. It must be set before `setState(6)`, which calls its
   * `layout`.
   */
  private StageInfoPanel summaryView;

  /**
   * Turn data received in state 2. Its id becomes `cursor` when state 3 is entered.
   */
  protected AnimationData battleData;

  private SceneData screenView;

  /**
   * Action result received in state 2 while waiting on request 4120.
   */
  protected ResourceTable partnerData;

  /**
   * Indices of units whose side is below 50, in array order.
   */
  protected byte frontSlots[];

  /**
   * Indices of units whose side is 50 or more, in array order.
   */
  protected byte backSlots[];

  /**
   * Side value of the player's own unit. It stays -1 until `assignUnits` finds it, and the HP/MP
   * bars are drawn only once it is 0 or more.
   */
  protected byte leaderSlot;

  /**
   * Current stage, one of the `STAGE_` values. Change it only through `setState`, so that each
   * stage's setup runs.
   */
  private byte state;

  // request code awaited while in STAGE_WAITING_TURN
  protected int pendingRequest;

  /**
   * Copied from the turn data's id on entering state 3. The key hint in `paint` appears only when
   * it equals 1.
   */
  protected short cursor;

  /**
   * Twenty skill icons, loaded by `assignUnits` from a 2 by 10 skill grid. Index is row × 10 +
   * column.
   */
  protected Image icons[];

  private SkillInfo skills[];

  /**
   * Partner skill icons. There are five slots, filled only when a partner unit exists.
   */
  protected Image skillIcons[];

  protected Image topMenuSprite;

  /**
   * Four rows indexed by the row constants below. Each cell holds the side of the unit placed
   * there. Rows 1 and 3 stay null when no unit belongs to them.
   */
  protected byte units_grid[][];

  /**
   * Row constants, used both as `units_grid` row indices and as `frameSprites` indices.
   */
  static final byte ENEMY_FRONT = 0;

  static final byte ENEMY_BACK = 1;

  static final byte HERO_FRONT = 2;

  static final byte HERO_BACK = 3;

  /**
   * At most one of `magicOpen` and `itemOpen` is set at a time, and either one routes keys and
   * rendering to `subMenu`.
   */
  private boolean magicOpen;

  private boolean itemOpen;

  /**
   * Overlay screen. When non-null it takes every key in the key-handling states, and it is painted
   * last.
   */
  public ScreenHost popup;

  /**
   * Alpha of the turn-end fade. It rises by 15 per update from 0 and stops once it is no longer
   * below 255.
   */
  private short scrollPos;

  /**
   * Indices into `units`, re-sorted by `posY` on every draw.
   */
  private byte drawOrder[];

  protected Image enemySelectImage;

  /**
   * Home x coordinate for each row constant: 27 and 80 for the two enemy rows, 206 and 153 for the
   * hero front and back rows.
   */
  private static short frameSprites[] = {
      27, 80, 206, 153
  };

  /**
   * Home y layouts chosen by row population minus one. Row n holds 2(n+1) values: the first half
   * for front units, indexed by side mod 50, and the second half for back units.
   */
  private static short frameOffsets[][] = {
      {
          185, 198
      }, {
          133, 237, 146, 250
      }, {
          133, 185, 237, 146, 198, 250
      }, {
          159, 211, 263, 107, 172, 224, 276, 120
      }
  };

  /**
   * Identity mapping, so a unit's slot index is simply the counter value chosen in `assignUnits`.
   */
  private static byte slotOrder[][] = {
      {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}
  };

  private static String imagePath;

  /**
   * Stage values stored in `state`. Stage 2 has no setup of its own in `setState`.
   */
  static final byte STAGE_PROLOG = 0;

  static final byte STAGE_LOADING = 1;

  static final byte STAGE_WAITING_TURN = 2;

  static final byte STAGE_COMMAND_SELECT = 3;

  static final byte STAGE_READY = 4;

  static final byte STAGE_BATTLE_VIEW = 5;

  static final byte STAGE_RESULT_VIEW = 6;

  static final byte STAGE_TURN_END = 7;

  static final byte STAGE_TEAM_BATTLE = 10;

  private GameScreen subMenu;

  private TradeState resultPanel;

  /**
   * `leaderSlot` starts at -1 so that `assignUnits` can detect that no leader has been chosen yet.
   */
  public BattleScreen() {
    scrollPos = 0;
    leaderSlot = -1;
    icons = new Image[20];
    skillIcons = new Image[5];
    units_grid = new byte[4][];
    drawOrder = null;
  }

  /**
   * Asks the server for turn data, then waits in state 2 under request code 4128, which `update`
   * polls.
   */
  final void beginTurn() {
    PacketRouter.getTradeState().requestTurn();
    pendingRequest = 4128;
    setState((byte) 2);
  }

  /**
   * Sends the chosen action, then waits in state 2 under request code 4120 for the action result.
   */
  final void beginAction(byte co, short sprite, byte c, byte effects, short k1,
      byte k2) {
    PacketRouter.getTradeState().sendAction(co, sprite, c, effects, k1, k2);
    pendingRequest = 4120;
    setState((byte) 2);
  }

  /**
   * Builds every per-battle structure from the unit list: draw order, side-split index arrays, the
   * leader side, grid slots, home positions and skill icons.
   */
  public final void assignUnits(BattleUnit2 units[]) {
    this.units = units;
    int len = units.length;
    drawOrder = new byte[len];
    for (byte i = 0; i < len; i++) {
      drawOrder[i] = i;
    }

    // Counts units per row. Enemy sides 0–3 go to `backR` and 4 and up to `backMax`; hero sides
    // 50–53 go to `frontR` and 54 and up to `frontMax`. The names do not match the rows they
    // count.
    int frontMax = 0;
    int frontR = 0;
    int backMax = 0;
    int backR = 0;
    for (int l = 0; l < len; l++) {
      byte type = units[l].side;
      if (type < 50) {
        if (type < 4)
          backR++;
        else
          backMax++;
      } else if (type < 54)
        frontR++;
      else
        frontMax++;
    }

    // `frontSlots` is sized by all enemy-side units and `backSlots` by all hero-side units,
    // matching how `findUnit` splits sides at 50.
    frontSlots = new byte[backR + backMax];
    backSlots = new byte[frontR + frontMax];
    int b1 = 0;
    int b2 = 0;
    for (int i1 = 0; i1 < len; i1++) {
      if (units[i1].side < 50)
        frontSlots[b1++] = (byte) i1;
      else
        backSlots[b2++] = (byte) i1;
      // Only the first kind-0 unit whose profile id matches the player's id becomes leader. Later
      // matches are ignored.
      if (leaderSlot < 0 && units[i1].kind == 0
          && units[i1].info.profile.id == Battlefield.getInstance().getPlayer().getId())
        leaderSlot = units[i1].side;
    }

    // next free slot of each row
    byte k = 0;
    byte j1 = 0;
    byte j2 = 0;
    byte k2 = 0;
    BattleScreen s = this;
    // In a row with fewer than 4 units, slots are handed out in array order. In a full row, sides
    // below the row's last side take slots 1 to 3 and the last side takes slot 0. For example,
    // four enemy units with sides 0, 1, 2, 3 in order get slots 1, 2, 3, 0, so grid row 0 becomes
    // {3, 0, 1, 2}.
    for (int l = 0; l < s.units.length; l++) {
      BattleUnit2 u0 = s.units[l];
      if (u0.side < 50) {
        if (u0.side < 4) {
          if (backR < 4) {
            u0.slots[0] = ENEMY_FRONT;
            u0.slots[1] = slotOrder[ENEMY_FRONT][k++];
          } else if (u0.side < 3) {
            u0.slots[0] = ENEMY_FRONT;
            u0.slots[1] = slotOrder[ENEMY_FRONT][k + 1];
            k++;
          } else {
            u0.slots[0] = ENEMY_FRONT;
            u0.slots[1] = slotOrder[ENEMY_FRONT][0];
          }
        } else if (backMax < 4) {
          u0.slots[0] = ENEMY_BACK;
          u0.slots[1] = slotOrder[ENEMY_BACK][j1++];
        } else if (u0.side < 7) {
          u0.slots[0] = ENEMY_BACK;
          u0.slots[1] = slotOrder[ENEMY_BACK][j1 + 1];
          j1++;
        } else {
          u0.slots[0] = ENEMY_BACK;
          u0.slots[1] = slotOrder[ENEMY_BACK][0];
        }
      } else if (u0.side < 54) {
        if (frontR < 4) {
          u0.slots[0] = HERO_FRONT;
          u0.slots[1] = slotOrder[HERO_FRONT][j2++];
        } else if (u0.side < 53) {
          u0.slots[0] = HERO_FRONT;
          u0.slots[1] = slotOrder[HERO_FRONT][j2 + 1];
          j2++;
        } else {
          u0.slots[0] = HERO_FRONT;
          u0.slots[1] = slotOrder[HERO_FRONT][0];
        }
      } else if (frontMax < 4) {
        u0.slots[0] = HERO_BACK;
        u0.slots[1] = slotOrder[HERO_BACK][k2++];
      } else if (u0.side < 57) {
        u0.slots[0] = HERO_BACK;
        u0.slots[1] = slotOrder[HERO_BACK][k2 + 1];
        k2++;
      } else {
        u0.slots[0] = HERO_BACK;
        u0.slots[1] = slotOrder[HERO_BACK][0];
      }
    }

    // Row sizes equal the counts just taken, so every slot index produced above fits its row.
    units_grid[0] = new byte[backR];
    if (backMax > 0)
      units_grid[1] = new byte[backMax];
    units_grid[2] = new byte[frontR];
    if (frontMax > 0)
      units_grid[3] = new byte[frontMax];
    // Writes each unit's side into the cell its slots select.
    for (int i2 = 0; i2 < units.length; i2++) {
      BattleUnit2 u1 = units[i2];
      units_grid[u1.slots[0]][u1.slots[1]] = u1.side;
    }

    // The enemy layout row is picked by the front-row count. For example, 2 front units give row 1
    // {133, 237, 146, 250}: side 0 sits at y 133, and a back unit with side 4 uses index 0 + 2,
    // giving y 146.
    int k4 = backR - 1;
    for (int l3 = 0; l3 < b1; l3++) {
      BattleUnit2 u2 = this.units[frontSlots[l3]];
      if (u2.kind < 3) {
        if (u2.slots[0] == ENEMY_FRONT) {
          u2.homeX = frameSprites[ENEMY_FRONT];
          // Front units index the first half of the layout by side mod 50.
          u2.homeY = frameOffsets[k4][u2.side % 50];
        } else {
          u2.homeX = frameSprites[1];
          // Back units shift their side by 4 into the second half of the layout.
          u2.homeY = frameOffsets[k4][(u2.side % 50) - 4
              + (frameOffsets[k4].length / 2)];
        }
        if (u2.kind == 0) {
          HeroAvatar h0 = (HeroAvatar) u2.controller;
          h0.setDirection((byte) 0);
        }
      } else {
        // Units of kind 3 or more are always placed in the back column, whatever their slot row.
        u2.homeX = frameSprites[1];
        u2.homeY = frameOffsets[k4][(u2.side % 50) - 4
            + (frameOffsets[k4].length / 2)];
      }
      // Units start at their home position.
      u2.posX = u2.homeX;
      u2.posY = u2.homeY;
    }

    // The hero side repeats the same placement with its own front-row count, columns 206 and 153,
    // and facing direction 1.
    k4 = frontR - 1;
    for (int i4 = 0; i4 < b2; i4++) {
      BattleUnit2 u3 = units[backSlots[i4]];
      if (u3.kind < 3) {
        if (u3.slots[0] == HERO_FRONT) {
          u3.homeX = frameSprites[HERO_FRONT];
          u3.homeY = frameOffsets[k4][u3.side % 50];
        } else {
          u3.homeX = frameSprites[HERO_BACK];
          u3.homeY = frameOffsets[k4][(u3.side % 50) - 4
              + (frameOffsets[k4].length / 2)];
        }
        if (u3.kind == 0) {
          HeroAvatar h1 = (HeroAvatar) u3.controller;
          h1.setDirection((byte) 1);
        }
      } else {
        u3.homeX = frameSprites[HERO_BACK];
        u3.homeY = frameOffsets[k4][(u3.side % 50) - 4
            + (frameOffsets[k4].length / 2)];
      }
      u3.posX = u3.homeX;
      u3.posY = u3.homeY;
    }

    BattleScreen scr = this;
    // The icon file name is each skill's result id, loaded under the `imagePath` folder.
    SkillInfo skGrid[][] = SkillManager.getInstance().getGrid();
    for (int j4 = 0; j4 < 2; j4++) {
      for (int k5 = 0; k5 < 10; k5++) {
        scr.icons[j4 * 10 + k5] = UiAssets.loadImage(BattleScreen.imagePath,
            String.valueOf(skGrid[j4][k5].getResultId()));
      }

    }

    // Partner skill icons are loaded only outside mode 8, and only when a unit sits at the
    // leader's side plus 4.
    if (TitleManager.defaultMode != 8) {
      scr = this;
      int side = leaderSlot + 4;
      boolean found = false;
      for (int i5 = 0; i5 < scr.units.length; i5++) {
        if (scr.units[i5].side == side) {
          found = true;
          break;
        }
      }

      if (found) {
        // Icon count follows the partner hero's slot array. `skillIcons` has room for five.
        scr.skills = Battlefield.getInstance().getPartner().getHero().getSlots();
        int numSkills = scr.skills.length;
        for (int j5 = 0; j5 < numSkills; j5++) {
          scr.skillIcons[j5] = UiAssets.loadImage(BattleScreen.imagePath,
              String.valueOf(scr.skills[j5].getResultId()));
        }

      }
    }
    topMenuSprite = UiAssets.loadUiImage("BattleMenu");
  }

  /**
   * Stores the new stage, then runs that stage's setup. Several stages read fields that earlier
   * stages filled: 3 needs `battleData`, 4 needs `units`, and 6 needs `summaryView`.
   */
  final void setState(byte t) {
    state = t;
    BattleScreen scr = this;
    switch (state) {
      // Builds the intro scene around the stored scene data.
      case 0: {
        scr.resultPanel = null;
        scr.titleView = new VersusScene();
        VersusScene scene = scr.titleView;
        SceneData view = scr.screenView;
        VersusScene vsScene = scene;
        scene.unitManager = view;
        scr.titleView.initScene();
        return;
      }

      // Releases the intro's images, then calls `beginTurn`, which immediately moves the screen on
      // to state 2.
      case 1: {
        scr.screenView = null;
        UiAssets.loadTombstone();
        VersusScene vsScene;
        (vsScene = scr.titleView).leftBackdrop = null;
        vsScene.vsImage = null;
        vsScene.rightBackdrop = null;
        scr.titleView = null;
        scr.beginTurn();
        return;
      }

      // Makes the command menu owned by the received turn data and resets it to its first state.
      case 3: {
        NodeQueue.releaseTail();
        scr.commandMenu = TeamEditor.getInstance();
        scr.cursor = scr.battleData.id;
        scr.commandMenu.setOwner(scr.battleData);
        scr.commandMenu.setState((byte) 0);
        return;
      }

      // Clears every unit's confirmed mark before the order queue plays the turn.
      case BattleScreen.STAGE_READY: {
        int i = scr.units.length;
        for (int j = 0; j < i; j++)
          scr.units[j].confirmed = false;

        scr.resultView = OrderQueue.getInstance();
        scr.resultView.start();
        return;
      }

      case BattleScreen.STAGE_BATTLE_VIEW:
        return;

      // Closes any open sub menu or popup so the summary owns input and drawing.
      case BattleScreen.STAGE_RESULT_VIEW: {
        scr.magicOpen = false;
        scr.popup = null;
        scr.itemOpen = false;
        scr.resultPanel = null;
        scr.summaryView.layout();
        return;
      }

      // Restarts the fade from fully transparent.
      case BattleScreen.STAGE_TURN_END: {
        scr.scrollPos = 0;
        UiAssets.roundOverImage = null;
        return;
      }

      // Builds the team-battle panel from the trade state's team info and the names resolved by
      // `getUnitNames`.
      case BattleScreen.STAGE_TEAM_BATTLE:
        scr.resultPanel = new TradeState((byte) 3, PacketRouter.getTradeState().teamBattleInfo,
            scr.getUnitNames());
        break;

      default:
        break;
    }
  }

  /**
   * Resets the clip to the full screen before clearing it to black, then lets the map paint over
   * it.
   */
  static void drawBackground(Graphics g) {
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    g.setColor(0);
    g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    GameMap.getInstance().paint(g, false);
  }

  /**
   * Re-sorts, then renders units back to front. In the ready stage it also overlays any running
   * unit scripts.
   */
  final void drawUnits(Graphics g) {
    BattleScreen scr = this;
    // sort the draw order by vertical position
    for (int i = 0; i < scr.drawOrder.length; i++) {
      for (int j = scr.drawOrder.length - 1; j > i; j--) {
        BattleUnit2 b1 = scr.units[scr.drawOrder[j]];
        BattleUnit2 b2 = scr.units[scr.drawOrder[j - 1]];
        // Swaps only on a strictly smaller `posY`, so units with equal y keep their previous
        // relative order and do not flicker. Units further down the screen are drawn later and so
        // on top.
        if (b1.posY < b2.posY) {
          byte x = scr.drawOrder[j];
          scr.drawOrder[j] = scr.drawOrder[j - 1];
          scr.drawOrder[j - 1] = x;
        }
      }

    }

    for (int l = 0; l < drawOrder.length; l++) {
      BattleUnit2 u0 = units[drawOrder[l]];
      u0.render(g);
    }

    // Unit scripts are drawn only while the order queue plays, in state 4.
    if (state != BattleScreen.STAGE_READY) return;
    for (int k = 0; k < drawOrder.length; k++) {
      BattleUnit2 u = units[drawOrder[k]];
      BattleUnit2 bc = u;
      Graphics gc = g;
      BattleUnit2 cur = u;
      // Each script draws at its unit's pivot, after every unit body has been drawn.
      if (u.script != null && cur.script.isRunning()) {
        cur.script.draw(gc, cur.pivotX, cur.pivotY);
      }
    }

  }

  /**
   * Loads the target-selection image, then starts the intro.
   */
  public final void enter() {
    enemySelectImage = UiAssets.loadUiImage("enemyselect");
    setState((byte) 0);
  }

  /**
   * In states 2–5 and 10, the popup gets keys first, then the shortcut checks on the queued value,
   * then any open sub menu. Remaining keys go to the current stage's own handler.
   */
  public final void handleKey(int k) {
    boolean showingMenu2 = false;
    // Command-menu states 3 and 7 block the item shortcut below.
    if (commandMenu != null && (commandMenu.state == 3 || commandMenu.state == 7))
      showingMenu2 = true;
    if (state == BattleScreen.STAGE_TEAM_BATTLE
        || (state > BattleScreen.STAGE_LOADING
        && state < BattleScreen.STAGE_RESULT_VIEW)) {
      int focused = NodeQueue.getHeadPosY();
      if (popup != null) {
        popup.handleKey(k);
        return;
      }

      // Value 48 opens the target-clearing popup over the slot menu, focused on the entry for
      // value 4.
      if (focused == 48) {
        popup = new ClearTargetAction();
        SlotMenu.setFocusIndex(MenuScreen.indexOfValue(4));
        popup.pushScreen(SlotMenu.getInstance());
      } else if (focused == 42) {
        // A second press of this value closes the magic list. It opens only when `TitleManager`
        // holds entries; otherwise the checks continue below.
        if (magicOpen) {
          magicOpen = false;
          subMenu = null;
          NodeQueue.releaseTail();
          return;
        }

        if (TitleManager.getInstance().size() > 0) {
          magicOpen = true;
          itemOpen = false;
          subMenu = new NumberedListScreen();
          NodeQueue.releaseTail();
          return;
        }

      } else if (focused == 35 && !showingMenu2
          && TitleManager.getInstance().size() > 0) {
        itemOpen = true;
        magicOpen = false;
        InputFormScreen.setMode(4);
        InputFormScreen.setKind((byte) 0);
        InputFormScreen.getInstance().show();
        subMenu = InputFormScreen.getInstance();
        NodeQueue.releaseTail();
        return;
      }
      // While the magic list is open, every key is consumed here. A result code of 1 closes it.
      if (magicOpen) {
        if (subMenu == null) {
          magicOpen = false;
          NodeQueue.releaseTail();
          return;
        }

        if (subMenu.handleInput(k).code == 1) {
          magicOpen = false;
          subMenu = null;
          NodeQueue.releaseTail();
          return;
        }

        NodeQueue.releaseTail();
        return;
      }

      // A key the item form does not close it with falls through to the stage's own handler below.
      if (itemOpen) {
        if (subMenu == null) {
          itemOpen = false;
          NodeQueue.releaseTail();
          return;
        }

        if (subMenu.handleInput(k).code == 1) {
          itemOpen = false;
          subMenu = null;
          NodeQueue.releaseTail();
          return;
        }

      }
    }

    // Keys from stages outside the routing above, such as the intro, reach only this switch and
    // are ignored there.
    switch (state) {
      case BattleScreen.STAGE_COMMAND_SELECT:
        if (commandMenu != null) {
          commandMenu.onKey(k);
          return;
        }

        break;

      case BattleScreen.STAGE_RESULT_VIEW:
        summaryView.onKey(k);
        return;

      case BattleScreen.STAGE_TEAM_BATTLE:
        resultPanel.handleKey(k);
        break;

      default:
        break;

    }
  }

  /**
   * Draws the current stage, then the message bar, then one overlay: an open sub menu wins over
   * the popup.
   */
  public final void paint(Graphics g) {
    switch (state) {
      case 0:
        titleView.paint(g);
        break;

      case 1: {
        drawBackground(g);
        drawUnits(g);
        drawMenuBar(g);
        break;
      }

      case BattleScreen.STAGE_WAITING_TURN: {
        drawBackground(g);
        drawUnits(g);
        drawMenuBar(g);
        break;
      }

      case BattleScreen.STAGE_COMMAND_SELECT: {
        drawBackground(g);
        drawUnits(g);
        commandMenu.paint(g);
        drawMenuBar(g);
        // The key-binding hint appears only in command-menu state 1, with `cursor` 1 and a
        // non-empty `TitleManager`.
        if (commandMenu != null && commandMenu.state == 1
            && getInstance().cursor == 1
            && TitleManager.getInstance().size() > 0) {
          UiRenderer.drawOutlinedText(g, UiMessages.keyBindings, 0,
              GameConfig.screenCenterX,
              GameConfig.screenHeight - 3 * Utils.fontHeight - 4,
              16774663, 0, 17);
        }
        break;
      }

      case BattleScreen.STAGE_READY: {
        drawBackground(g);
        drawUnits(g);
        drawMenuBar(g);
        OrderQueue queue = OrderQueue.getInstance();
        Graphics target = g;
        OrderQueue current = queue;
        // The order queue's current label is drawn centred near the top only when it is non-empty.
        if (!queue.currentLabel.equals("")) {
          UiRenderer.drawOutlinedText(target, current.currentLabel, 4,
              GameConfig.screenWidth / 2, 55, 12713905, 15746, 17);
        }
        break;
      }

      case BattleScreen.STAGE_RESULT_VIEW:
        summaryView.paint(g);
        break;

      case BattleScreen.STAGE_TURN_END:
        // Darkens the whole screen with black at alpha `scrollPos`, which `update` raises each
        // frame.
        UiRenderer.fillTranslucentRect(g, 0, 0, GameConfig.screenWidth,
            GameConfig.screenHeight, 0, scrollPos);
        break;

      case BattleScreen.STAGE_TEAM_BATTLE: {
        drawBackground(g);
        drawUnits(g);
        Graphics target = g;
        BattleScreen s = this;
        resultPanel.render(target);
        break;
      }

      default:
        break;
    }
    MessageBar.getInstance().drawSpecial(g);
    if (magicOpen && subMenu != null) {
      subMenu.render(g);
      return;
    }

    if (itemOpen && subMenu != null) {
      subMenu.render(g);
      return;
    }

    // The popup is painted only when no sub menu is open.
    if (popup != null)
      popup.paintTop(g);
  }

  /**
   * Draws the top bar only once the command menu exists. The bar is a 34-pixel translucent band
   * with edge lines, the leader's HP and MP bars, the round indicators, and the command menu's
   * title.
   */
  private void drawMenuBar(Graphics g) {
    if (commandMenu != null) {
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      UiRenderer.fillTranslucentRect(g, 0, 0, GameConfig.screenWidth, 34,
          4009805, 127);
      g.setColor(0);
      g.drawLine(0, 0, GameConfig.screenWidth, 0);
      g.setColor(13948116);
      g.drawLine(0, 1, GameConfig.screenWidth, 1);
      g.setColor(0);
      g.fillRect(0, 31, GameConfig.screenWidth, 3);
      g.setColor(9406567);
      g.drawLine(0, 32, GameConfig.screenWidth, 32);
      // The HP and MP bars need a leader.
      if (leaderSlot >= 0) {
        BattleUnit2 leader = getInstance().getLeader();
        int mp = leader.hp;
        int hpMax = leader.maxHp;
        Graphics g0 = g;
        int ow = 4;
        int hh = 6;
        int h = 14;
        int nhp = mp;
        // HP is clamped to 0..max before scaling to the 51-pixel bar.
        if (mp < 0)
          nhp = 0;
        if (nhp > hpMax)
          nhp = hpMax;
        int barW = nhp * 51 / hpMax;
        // Bars narrower than 20.4 pixels use the low palette and are hidden at 0 HP. For example,
        // 30/100 HP gives 30×51/100 = 15 pixels, and 1500 < 2040 selects the low palette. 50/100
        // gives 25 pixels and the normal palette.
        if (barW * 100 < 2040) {
          if (nhp > 0) {
            GraphicsUtil.fillRectClipped(g0, 16, 8, barW, 1, 15934760);
            GraphicsUtil.fillRectClipped(g0, 16, 9, barW + 1, 2, 16610934);
            GraphicsUtil.fillRectClipped(g0, 16, 10, barW + 1, 2, 16646664);
            GraphicsUtil.fillRectClipped(g0, 16, 12, barW, 1, 10356230);
          }
        } else {
          GraphicsUtil.fillRectClipped(g0, 16, 8, barW, 1, 642391);
          GraphicsUtil.fillRectClipped(g0, 16, 9, barW + 1, 2, 1440555);
          GraphicsUtil.fillRectClipped(g0, 16, 10, barW + 1, 2, 642391);
          GraphicsUtil.fillRectClipped(g0, 16, 12, barW, 1, 430161);
        }
        GraphicsUtil.drawImageClipped(g, UiAssets.hpMpImage, 2, 6, 0, 0, 12, 8);
        mp = leader.mp;
        hpMax = leader.maxMp;
        g0 = g;
        ow = 4;
        hh = 15;
        h = 14;
        nhp = mp;
        // MP is clamped only to its maximum, not to zero.
        if (nhp > hpMax)
          nhp = hpMax;
        barW = nhp * 51 / hpMax;
        GraphicsUtil.fillRectClipped(g0, 16, 17, barW, 1, 807165);
        GraphicsUtil.fillRectClipped(g0, 16, 18, barW + 1, 2, 823037);
        GraphicsUtil.fillRectClipped(g0, 16, 19, barW + 1, 2, 807165);
        GraphicsUtil.fillRectClipped(g0, 16, 21, barW, 1, 197565);
        GraphicsUtil.drawImageClipped(g, UiAssets.hpMpImage, 2, 15, 0, 8, 12, 8);
      }
      // The two round indicators sit symmetrically around the screen centre.
      int lx = GameConfig.screenCenterX - 17 - 19;
      int rx = GameConfig.screenCenterX + 17 + 6;
      UiAssets.drawImageRegion(g, lx, 3, 0, 0, 19, 16);
      GraphicsUtil.drawImageFrame(g, UiAssets.roundPromptImage, rx, 3, 19, 16, 0, 0, 2);
      UiAssets.drawImageRegion(g, lx + 16, 19, 51, 19, 5, 9);
      UiAssets.drawImageRegion(g, rx - 2, 19, 57, 19, 5, 9);
      commandMenu.paintTitle(g);
    }
  }

  /**
   * Resumes the popup and ticks units once loading is past. It then advances the current stage,
   * mostly by polling trade-state flags and switching stages.
   */
  public final void update() {
    if (popup != null) {
      popup.onResume();
    }
    // Units exist only after `assignUnits`, so ticking waits until state 2 or later.
    if (state > BattleScreen.STAGE_LOADING) {
      for (int i = 0; i < units.length; i++)
        units[i].tick();

    }
    switch (state) {
      case 0: {
        VersusScene scene = titleView;
        ProgressBar l = ProgressBar.getInstance();
        l.advance();
        GameMap.getInstance().run();
        byte mapState = GameMap.getInstance().getState();
        // The versus animation starts once loading progress reaches 15.
        if (l.getCurrent() == 15)
          scene.versusShown = true;
        // Map loading states 1–7 set progress targets 15, 25, 30, 35, 40, 45 and 50.
        if (mapState == 1)
          l.setTarget(15);
        else if (mapState == 2)
          l.setTarget(25);
        else if (mapState == 3)
          l.setTarget(30);
        else if (mapState == 4)
          l.setTarget(35);
        else if (mapState == 5)
          l.setTarget(40);
        else if (mapState == 6)
          l.setTarget(45);
        else if (mapState == 7)
          l.setTarget(50);
        // Past 45, fade alpha rises by 7 per frame. An overshoot is clamped on the next frame; for
        // example, 252 becomes 259, then 255.
        if (l.getCurrent() > 45) {
          if (scene.fadeAlpha < 255)
            scene.fadeAlpha += 7;
          else if (scene.fadeAlpha > 255)
            scene.fadeAlpha = 255;
        }
        boolean flag3 = false;
        // The intro ends only when the fade is complete and progress is exactly 50.
        if (scene.fadeAlpha == 255 && l.getCurrent() == 50)
          flag3 = true;
        else {
          if (scene.versusShown) {
            if (scene.flashing)
              scene.flashing = false;
            if (scene.ready) {
              // The two halves slide 15 pixels toward each other per frame while `phase` cycles
              // 0–3. When they meet, `flashing` is set for a single frame, because the next update
              // clears it.
              if (scene.leftX + scene.slideWidths[0] < scene.rightX) {
                scene.leftX += 15;
                scene.rightX -= 15;
                scene.phase++;
                if (scene.phase == 4) {
                  scene.phase = 0;
                }
              } else {
                scene.ready = false;
                scene.flashing = true;
              }
            }
          }
          flag3 = false;
        }
        boolean flag4 = flag3;
        if (flag3) {
          setState((byte) 1);
          return;
        }
        break;
      }

      case BattleScreen.STAGE_WAITING_TURN: {
        BattleScreen screen = this;
        // Only the request code being waited on decides which reply is accepted.
        switch (pendingRequest) {
          // Turn data moves to command selection and is cleared in the trade state so it is not
          // taken twice. A ready summary checked afterwards overrides it with state 6.
          case 4128: {
            if (PacketRouter.getTradeState().hasTurnData()) {
              screen.battleData = PacketRouter.getTradeState().getTurnData();
              PacketRouter.getTradeState().setTurnDataReady(false);
              PacketRouter.getTradeState().clearTurnData();
              screen.setState((byte) 3);
            }
            if (PacketRouter.getTradeState().summaryReady) {
              screen.summaryView = PacketRouter.getTradeState().summary;
              screen.setState((byte) 6);
            }
            break;
          }

          // The action result starts playback in state 4.
          case 4120: {
            if (PacketRouter.getTradeState().actionResultReady) {
              screen.partnerData = PacketRouter.getTradeState().actionResult;
              PacketRouter.getTradeState().actionResultReady = false;
              screen.setState((byte) 4);
            }
            break;
          }

          // Waits for either the summary or the turn-end flag; the summary is checked first.
          case 4133: {
            if (PacketRouter.getTradeState().summaryReady) {
              screen.summaryView = PacketRouter.getTradeState().summary;
              screen.setState((byte) 6);
            } else if (PacketRouter.getTradeState().turnEnded) {
              screen.setState((byte) 7);
            }
            break;
          }
        }
        // Team-battle info overrides whatever stage was chosen above in the same frame.
        if (PacketRouter.getTradeState().teamBattleInfo != null) {
          setState((byte) 10);
        }
        if (commandMenu != null) {
          commandMenu.tick(false);
          return;
        }
        break;
      }

      case STAGE_COMMAND_SELECT: {
        commandMenu.update();
        // The summary is taken only after the command menu has left its first state.
        if (commandMenu.state != 0 && PacketRouter.getTradeState().summaryReady) {
          summaryView = PacketRouter.getTradeState().summary;
          setState((byte) 6);
          return;
        }
        break;
      }

      case STAGE_READY: {
        resultView.update();
        // The end of the turn during playback starts the fade.
        if (PacketRouter.getTradeState().turnEnded) {
          getInstance().setState((byte) 7);
          return;
        }
        break;
      }

      case STAGE_RESULT_VIEW:
        summaryView.tick();
        return;

      case STAGE_TURN_END: {
        BattleScreen screen = this;
        // The fade takes 17 updates: 15 × 17 = 255.
        if (screen.scrollPos < 255) {
          screen.scrollPos += 15;
        } else if (PacketRouter.getCombatState().ready) {
          PacketRouter.getTradeState().summaryReady = false;
          PacketRouter.getTradeState().turnEnded = false;
          PacketRouter.getTradeState().actionResultReady = false;
          PacketRouter.getTradeState().setTurnDataReady(false);
          int w0;
          int w1;
          BattleScene2 player;
          // Recreates the player's info, then removes units carrying the player's uid before
          // restoring stats.
          Unit b = (player = Battlefield.getInstance().getPlayer()).createInfo();
          player.resetInvulnTimer();
          Battlefield.getInstance().removeUnitsById((int) player.getUid());
          player.resetActionState();
          // HP and MP totals are recomputed from base, growth and bonus values, then applied both
          // to the player and to its sprite.
          w0 = ItemData.growStat(b.baseHp, b.growthPercent, b.bonusHp);
          w1 = ItemData.growStat(b.baseMp, b.mpGrowthPercent, b.bonusMp);
          player.addPrimary(w0);
          player.getSprite().setTotalA(w0);
          player.addSecondary(w1);
          player.getSprite().setTotalC(w1);
          AudioManager.getInstance().setState((byte) 0, (byte) 1);
        }
        return;
      }

      case STAGE_TEAM_BATTLE: {
        // A ready summary ends the team-battle panel; otherwise the panel keeps updating.
        if (PacketRouter.getTradeState().summaryReady) {
          summaryView = PacketRouter.getTradeState().summary;
          setState((byte) 6);
          return;
        }
        resultPanel.update();
        break;
      }

      default:
        break;
    }
  }

  static {
    // Folder from which `assignUnits` loads every skill icon.
    imagePath = "skill/large";
  }
}
