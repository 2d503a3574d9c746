/*
 * Drives battle command input as a byte-coded state machine. State 0 applies the turn's start data
 * and waits for effects to finish. States 1 to 4 build the leader's command (menu, skill grid,
 * item list, target) and states 5 to 8 do the same for the partner. State 9 marks a submitted
 * turn. setState runs each state's entry work, onKey routes keys to the current state's handler,
 * update advances timers every frame and paint draws the matching screen. Choices gather in the
 * pending fields until commit hands them to BattleScreen.beginAction.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 战斗指令选择界面
public final class TeamEditor
implements ItemPainter, ItemFilter {
    /** 类单例 */
    private static TeamEditor sharedInstance;
    /** 战斗初始数据 */
    private AnimationData owner;
    /** 提示消息显示时间 */
    private static final int TIP_DISPLAY_TIME = 1000;

    /**
     * 保存队伍编辑器各可操作指令
     */
    private static byte[] ACTION_CODES = new byte[]{0, 1, 2, 3, 4};

    /** 目前处于的状态 */
    byte state;
    /** 前一个（最近）状态 */
    private byte prevState;
    /** 菜单项 */
    private byte[] menuItems;
    /** 菜单光标 */
    private byte menuCursor;
    /** 主角技能格子：[0]为状态（0可用，负数不可用，正数为冷却），[1]为冷却总数 */
    private byte[][] slots = new byte[2 * 5 * 2][2];
    /** 同伴技能格子，格式同slots */
    private byte[][] extraSlots = new byte[1 * 5][2];
    /** 当前技能光标 */
    private byte slotCursor;
    /** 是否显示选中技能弹框 */
    private boolean dialogOpen;
    /**
     * Two glyph indices taken from SkillScreen.iconCoords for the player's grade in showPrompt;
     * paintSlots draws [0] above the first skill block and [1] above the second.
     */
    private int[] iconPosition = new int[2];
    /** 可用物品id列表，与列表索引一一对应 */
    private short[] iconIds;
    /** 物品选择列表数据 */
    private Inventory panel;
    /** 物品选择列表 */
    private FramedPanel panelList;
    /** 物品说明弹框是否显示 */
    private boolean tipOpen;
    /** 可选择目标容器数组，第一维度代表目标行，第二维度代表索引所指向的目标行中列 */
    private byte[][] targetRows;
    /** 可选择目标容器光标行数 */
    private byte targetRowCursor;
    /** 可选择目标容器光标列 */
    private byte targetRowCol;
    /** 可选择的目标个数 */
    private byte targetRowCount;
    /** 主角行动类型 */
    private byte pendingType;
    /** 使用技能/物品 id（类型不同，保存数值也不同，看pendingType） */
    private short pendingId;
    /** 主角行动目标 */
    private byte pendingA;
    /** 同伴行动类型 */
    private byte pendingKind;
    /** 使用目标id（类型不同，保存数值也不同，看pendingKind） */
    private short pendingB;
    /** 同伴行动目标 */
    private byte pendingC;
    /** 可操作目标的类型 */
    private byte pendingLevel;
    /** 当前菜单项名称 */
    private String hint = "";
    /** 回合计时 */
    private int timer = 0;
    /**
     * Text box holding the help line at the bottom of the item and skill screens. It is set by
     * showHint or showPrompt when states 2, 3, 6 or 7 are entered, and paintPanel draws it, so one
     * of them must have run first.
     */
    private TextBox box;
    /** 显示技能等具体内容 */
    private MessageBox dialog;
    /** 临时提示信息 */
    private String tip;
    /** 显示提示信息计时器 */
    private int tipTimer = 0;
    /**
     * Strip of digit glyphs, loaded once on the first entry to state 0, from which paintTitle cuts
     * the two countdown digits through 12-pixel-wide clips.
     */
    private Image digitImage;
    /** 整个页面下方显示的提示文字 */
    private String footer = "";
    /**
     * Text placed before and after the remaining count in drawItem's second line; the suffix is
     * also drawn beside the countdown in paintTitle.
     */
    private static final String prefix;
    private static final String suffix;

    static {
        prefix = UiMessages.frozenPrefix;
        suffix = UiMessages.turnLabel;
    }

    /**
     * Creates the shared editor on the first call; after reset the next call builds a fresh one
     * whose slots, timers and pending actions are back at their initial values.
     */
    public static TeamEditor getInstance() {
        if (TeamEditor.sharedInstance == null) {
            TeamEditor.sharedInstance = new TeamEditor();
        }
        return TeamEditor.sharedInstance;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private TeamEditor() {
    }

    /**
     * Drops the shared instance so the next getInstance starts with fresh per-battle state.
     */
    public static void reset() {
        TeamEditor.sharedInstance = null;
    }

    /**
     * Stores the old state in prevState, switches to n and runs the entry work for n. Several
     * entries call setState or commit again, so the state after the call can differ from n.
     * onAction uses prevState to step back out of target selection.
     */
    final void setState(byte n) {
        this.prevState = this.state;
        this.state = n;
        final TeamEditor teamEditor = this;
        switch (this.state) {
            // 战斗开始，读取初始数据
            case 0: {
                final TeamEditor teamEditor2 = teamEditor;
                if (teamEditor2.digitImage == null) {
                    // Loaded only when still null, so later turns reuse the same image.
                    teamEditor2.digitImage = UiAssets.loadUiImage("shuzi");
                }
                // In state 0, tipTimer counts update calls rather than milliseconds; update opens
                // the menu when it reaches 5.
                teamEditor2.tipTimer = 0;
                // 更新单位的血量与怒气
                for (int i = 0; i < teamEditor2.owner.itemCount; i++) {
                    BattleUnit2 unit2 = BattleScreen.getInstance().findUnit(teamEditor2.owner.itemKinds[i]);
                    // Copies this turn's hp and mp into each listed unit and rescales its health
                    // bar to 18 pixels with integer division, e.g. hp 50 of maxHp 200 gives 50 *
                    // 18 / 200 = 4.
                    unit2.hp = teamEditor2.owner.itemValues[i];
                    unit2.mp = teamEditor2.owner.itemLimits[i];
                    //血量MAX与当前显示的比例
                    unit2.hpBarWidth = unit2.hp * 18 / unit2.maxHp;
                    // Only kinds 0 and 3 get a mana bar, scaled the same way: mp 30 of maxMp 100
                    // gives 30 * 18 / 100 = 5.
                    if (unit2.kind == 0 || unit2.kind == 3) {
                        unit2.mpBarWidth = unit2.mp * 18 / unit2.maxMp;
                    }
                }
                // Each group entry adds groupLengths[i] sprites from groupFrames[i] to one unit's
                // effects; update keeps waiting while any living unit still has effects.
                if (teamEditor2.owner.groupCount > 0) {
                    for (int i = 0; i < teamEditor2.owner.groupCount; i++) {
                        BattleUnit2 unit = BattleScreen.getInstance().findUnit(teamEditor2.owner.groupKinds[i]);
                        for (int k = 0; k < teamEditor2.owner.groupLengths[i]; k++) {
                            unit.effects.addSprite(teamEditor2.owner.groupFrames[i][k]);
                        }
                    }
                }
                // For each keyed unit, setMaxHp is called once per entry of pairs[j], up to
                // codes[j] entries, and then subCounts[j] sprites from subFrames[j] are added to
                // its effects.
                if (teamEditor2.owner.count > 0) {
                    for (int j = 0; j < teamEditor2.owner.count; j++) {
                        BattleUnit2 unit = BattleScreen.getInstance().findUnit(teamEditor2.owner.keys[j]);
                        for (int k = 0; k < teamEditor2.owner.codes[j]; k++) {
                            unit.setMaxHp(teamEditor2.owner.pairs[j][k]);
                        }
                        // 增加角色效果
                        for (int k = 0; k < teamEditor2.owner.subCounts[j]; k++) {
                            unit.effects.addSprite(teamEditor2.owner.subFrames[j][k]);
                        }
                    }
                }
                break;
            }

            // 主角菜单界面
            case 1: {
                // Opening the leader menu highlights the leader, restarts the countdown at 30000
                // ms, rebuilds slot states and menu entries through load(0) and puts the cursor on
                // the first entry.
                final BattleUnit2 leader = BattleScreen.getInstance().getLeader();
                teamEditor.footer = UiMessages.playerAction;
                leader.highlighted = true;

                teamEditor.timer = 30 * 1000;
                teamEditor.load((byte) 0);
                teamEditor.menuCursor = 0;
                break;
            }
            // 同伴菜单界面
            case 5: {
                // The partner menu does not reset timer, so the partner uses whatever remains of
                // the 30 seconds started in state 1.
                final TeamEditor teamEditor3 = teamEditor;
                teamEditor3.footer = UiMessages.lineAction;
                BattleScreen.getInstance().getSecondUnit().highlighted = true;
                teamEditor3.load((byte) 3);
                teamEditor3.menuCursor = 0;
                break;
            }
            // 物品选择
            case 3:
            // Both item lists only refresh the help line; load already built panel and panelList
            // when the menu opened.
            case 7: {
                teamEditor.showHint();
                break;
            }
            // 技能格子选择
            case 2: {
                // showPrompt(0) also moves the cursor to the first usable leader slot.
                teamEditor.showPrompt((byte) 0);
                break;
            }
            case 6: {
                teamEditor.showPrompt((byte) 3);
                break;
            }

            // 目标选择
            case 4: {
                // prepareSelection returns true when no target has to be picked. In that case
                // confirmSelection either opens the partner menu (state 5, returning false) or,
                // when no partner can act, fills in idle partner defaults and returns true so
                // commit submits the turn. Otherwise onAction waits for target keys.
                final TeamEditor teamEditor4 = teamEditor;
                teamEditor4.targetRowCol = 0;
                boolean done = false;
                if (teamEditor4.prepareSelection() && teamEditor4.state == 4) {
                    done = teamEditor4.confirmSelection();
                }
                if (done) {
                    teamEditor4.commit();
                }
                break;
            }
            // Partner targeting submits the turn at once when no choice is needed; otherwise
            // onAction takes the keys.
            case 8: {
                if (teamEditor.prepareSelection()) {
                    teamEditor.commit();
                }
                break;
            }
        }
        // This is applied after the switch, whatever state the entry work ended in.
        if (n == 4 || n == 8) {
            this.footer = UiMessages.chooseTarget;
        }
    }

    /**
     * Ends the leader's part of the turn. With no second unit, or one whose mode is not 0, the
     * partner gets the idle defaults and true tells the caller to commit. Otherwise highlights are
     * cleared, the partner menu opens and false is returned.
     */
    private boolean confirmSelection() {
        boolean b = false;
        BattleUnit2 a;
        if ((a = BattleScreen.getInstance().getSecondUnit()) == null || a.mode != 0) {
            //无可行动的同伴
            this.resetPending();
            b = true;
        } else {
            BattleScreen.getInstance().clearMoved();
            //转到同伴指令选择
            this.setState((byte) 5);
        }
        return b;
    }

    /**
     * Idle partner action: kind 4 with id and target -1, the same values onConfirm sets when the
     * partner picks menu code 3.
     */
    private void resetPending() {
        this.pendingKind = 4;
        this.pendingB = -1;
        this.pendingC = -1;
    }

    //显示技能格子界面的操作提示
    private void showPrompt(byte type) {
        this.slotCursor = 0;
        byte count;
        if (type == 0) {
            // grade starts at 1, so grade 1 reads row 0 of iconCoords.
            this.iconPosition[0] = SkillScreen.iconCoords[Battlefield.getInstance().getPlayer().createInfo().grade - 1][0];
            this.iconPosition[1] = SkillScreen.iconCoords[Battlefield.getInstance().getPlayer().createInfo().grade - 1][1];
            int index = 0;
            while (true) {
                if (index >= 20) {
                    break;
                }
                //判断当前格是否可用
                count = this.slots[index][0];
                if (count == 0) {
                    this.slotCursor = (byte) index;
                    break;
                }
                ++index;
            }
        }

        // The help line alternates GameConfig key labels with the action text each key performs.
        StringBuffer sb = new StringBuffer();
        sb.append(GameConfig.helpLabel);
        sb.append(UiMessages.showSkillDesc);
        sb.append(GameConfig.tipLabel);
        sb.append(UiMessages.MouseMoveCommaHint);
        sb.append(GameConfig.titleLabel).append(UiMessages.chooseLabel);
        sb.append(GameConfig.startLabel).append(UiMessages.ExitLabel);
        // 设置文本框
        this.box = TextBox.getInstance();
        final int x = this.panelList.getLayout().x;
        final int y = this.panelList.getLayout().y;
        final int width = this.panelList.getLayout().width;
        // The font-height terms cancel, so py = y + layout height - 11. That is two pixels below
        // the top of the dark band paintPanel fills at y + layout height - 13.
        final int py = y + (this.panelList.getLayout().height + Utils.fontHeight) - 11 - Utils.fontHeight;
        this.box.showStatic(sb.toString(), x + 4, py, width - 8, Utils.fontHeight);
        this.box.setColor(16645816);
    }

    /**
     * Help line for the item lists: a leading text, the current entry name held in hint, and a
     * trailing text. It goes in the same place as showPrompt's line.
     */
    private void showHint() {
        box = TextBox.getInstance();
        int x = panelList.getLayout().x;
        int y = panelList.getLayout().y;
        int width = panelList.getLayout().width;
        int lineHeight = Utils.fontHeight;
        int py = y + (panelList.getLayout().height + lineHeight) - 11 - lineHeight;
        StringBuffer sb = new StringBuffer(UiMessages.pressHashDisplay);
        sb.append(hint);
        sb.append(UiMessages.descriptionLabel);
        box.showStatic(sb.toString(), x + 4, py, width - 8, lineHeight);
        box.setColor(16645816);
    }

    /**
     * Called every frame. Outside state 0 it ages any tip and runs the countdown. In state 0 it
     * waits until no living unit has effects, applies group flags and removes the extra units, and
     * then, on the fifth call with nothing left to wait for, either ends the battle or starts the
     * command phase.
     */
    final void update() {
        if (this.state != 0) {
            if (tip != null) {
                // Here tipTimer adds frameDelta, so a tip disappears after about TIP_DISPLAY_TIME
                // ms; handleKey and handleSecondaryKey reset it to 0 whenever they set a new tip.
                if (tipTimer < TIP_DISPLAY_TIME) {
                    this.tipTimer += com.evrabex.GameLoop.frameDelta;
                } else {
                    tip = null;
                    tipTimer = 0;
                }
            }
            // tick(true) counts down and, once the time is used up, submits the default attack for
            // both actors.
            tick(true);
            return;
        }

        final TeamEditor teamEditor = this;
        // notAlliveMapUnit stays true only while nothing is left to wait for. notDeadTeamUnit ends
        // true when one side has no unit with mode 0 or below.
        boolean notAlliveMapUnit = true, notDeadTeamUnit = true;
        int unitCount = BattleScreen.getInstance().units.length;

        // 仍有单位带有效果时等待
        for (int i = 0; i < unitCount; i++) {
            BattleUnit2 unit2 = BattleScreen.getInstance().units[i];
            if (unit2.mode == 0) {
                if (unit2.effects.getCount() > 0) {
                    notAlliveMapUnit = false;
                    break;
                }
            }
        }

        if (notAlliveMapUnit) {
            // Group entries whose kind is 1 set flags 64 on unit 1. groupCount is then cleared so
            // this happens once. Any living unit still carrying flags 64 keeps the wait going in
            // the loop below.
            for (int i = 0; i < teamEditor.owner.groupCount; i++) {
                if (teamEditor.owner.groupKinds[i] == 1) {
                    BattleUnit2 unit2 = BattleScreen.getInstance().findUnit(teamEditor.owner.groupKinds[i]);
                    if (unit2.flags != 64) {
                        unit2.flags = 64;
                    }
                }
            }
            teamEditor.owner.groupCount = 0;
            // 移除单位
            for (int i = 0; i < teamEditor.owner.extraCount; i++) {
                BattleUnit2 unit2 = BattleScreen.getInstance().findUnit(teamEditor.owner.extraIds[i]);
                unit2.mode = 2;
                unit2.visible = false;
            }
            teamEditor.owner.extraCount = 0;
            for (int i = 0; i < unitCount; i++) {
                BattleUnit2 unit2 = BattleScreen.getInstance().units[i];
                if (unit2.mode == 0) {
                    if (BattleScreen.getInstance().units[i].flags == 64) {
                        notAlliveMapUnit = false;
                        break;
                    }
                }
            }
        }

        // Counts the calls made once everything has settled; the side check and menu opening run
        // only on the fifth.
        if (notAlliveMapUnit) {
            teamEditor.tipTimer++;
            if (teamEditor.tipTimer == 5) {
                for (int i = 0; i < unitCount; i++) {
                    BattleUnit2 unit2 = BattleScreen.getInstance().units[i];
                    // Units with side below 50 form one side and those at 50 or above the other. A
                    // unit with mode 0 or below keeps its side in the battle, and the battle ends
                    // when either side has none.
                    if (unit2.side < 50) {
                        if (unit2.mode <= 0) {
                            notDeadTeamUnit = false;
                            break;
                        }
                    }
                }
                if (!notDeadTeamUnit) {
                    notDeadTeamUnit = true;
                    for (int i = 0; i < unitCount; i++) {
                        BattleUnit2 unit2 = BattleScreen.getInstance().units[i];
                        if (unit2.side > 49) {
                            if (unit2.mode <= 0) {
                                notDeadTeamUnit = false;
                                break;
                            }
                        }
                    }
                }
                if (notDeadTeamUnit) {
                    // 一方没有可行动的单位，结束战斗
                    BattleScreen.getInstance().pendingRequest = 0x1025;
                    BattleScreen.getInstance().setState((byte) 2);
                    return;
                }

                BattleScreen.getInstance().clearMoved();
                // A leader in mode 1 gets no menu. An idle action (type 4 and kind 4, ids and
                // targets -1) is submitted for both actors, and the editor is parked in state 9 by
                // direct assignment, without entry work.
                if (BattleScreen.getInstance().getLeader().mode == 1) {
                    BattleScreen.getInstance().beginAction((byte) 4, (short) -1, (byte) -1, (byte) 4, (short) -1, (byte) -1);

                    state = 9;
                    BattleScreen.getInstance().setState((byte) 2);
                } else {
                    // Otherwise the leader menu opens and the counter is cleared for the next
                    // turn's wait.
                    setState((byte) 1);
                    teamEditor.tipTimer = 0;
                }
            }
        }
    }

    // 回合倒计时，超时后自动执行默认行动
    protected final void tick(final boolean b) {
        // frameDelta is subtracted while time remains. The default fires on the first call that
        // finds the timer at 0 or below, e.g. 30000 ms at 50 ms per frame runs out after 600
        // calls.
        if (this.timer > 0) {
            this.timer -= com.evrabex.GameLoop.frameDelta;
            return;
        } else {
            if (b) {
                //默认使用普通攻击
                this.slotCursor = 0;
                this.dialogOpen = false;
                this.tipOpen = false;
                final TeamEditor teamEditor = this;
                teamEditor.pendingType = 1;
                teamEditor.pendingId = 999;
                byte a = 0;

                // The default target is the side of the last living unit in backSlots when
                // leaderSlot is below 50, and in frontSlots otherwise. Each unit in mode 0
                // overwrites a, so the final one wins, and a stays 0 when none lives.
                if (BattleScreen.getInstance().leaderSlot < 50) {
                    for (int i = 0; i < BattleScreen.getInstance().backSlots.length; i++) {
                        BattleUnit2 a2;
                        if ((a2 = BattleScreen.getInstance().units[BattleScreen.getInstance().backSlots[i]]) != null) {
                            if (a2.mode == 0) {
                                a = a2.side;
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < BattleScreen.getInstance().frontSlots.length; i++) {
                        BattleUnit2 a2;
                        if ((a2 = BattleScreen.getInstance().units[BattleScreen.getInstance().frontSlots[i]]) != null) {
                            if (a2.mode == 0) {
                                a = a2.side;
                            }
                        }
                    }
                }
                teamEditor.pendingA = a;
                // A partner in mode 0 copies the leader's plain attack on the same target. A
                // missing partner gets the idle defaults, and a partner in any other mode keeps
                // its earlier pending values.
                BattleUnit2 unit = BattleScreen.getInstance().getSecondUnit();
                if (unit == null) {
                    this.resetPending();
                } else {
                    if (unit.mode == 0) {
                        this.pendingKind = 1;
                        this.pendingB = 999;
                        this.pendingC = this.pendingA;
                    }
                }
                this.commit();
            }
        }
    }

    /**
     * Returns the side values of the units in grid row offset whose mode is 0, in grid order, or
     * null when that row is null; the result may have length 0.
     */
    private static byte[] collectIds(int offset, byte[][] b) {
        byte[] unitIds = null;
        if (b[offset] != null) {
            Vector vectorB = new Vector();
            for (int i = 0; i < b[offset].length; i++) {
                BattleUnit2 unit = BattleScreen.getInstance().findUnit(b[offset][i]);
                //剔除已死亡的角色
                if (unit.mode == 0) {
                    vectorB.addElement(unit);
                }
            }
            unitIds = new byte[vectorB.size()];
            for (int i = 0; i < vectorB.size(); i++) {
                unitIds[i] = ((BattleUnit2) vectorB.elementAt(i)).side;
            }
        }
        return unitIds;
    }

    /**
     *
     * @param first 操作队伍
     * @param type 使用对象类型
     */
    private void buildChoices(final byte first, final byte type) {
        // Fills targetRows from units_grid, keeping only rows that have at least one living unit,
        // and sums their lengths into targetRowCount. Types 2 and 4 use rows 2 and 3 when first is
        // 0, and rows 0 and 1 otherwise. Type 1 uses all four rows in the order 0, 1, 3, 2. For
        // example, row 2 with two living units and an empty row 3 give a single row and a count of
        // 2.
        this.targetRowCount = 0;
        final byte[][] slotGrid = BattleScreen.getInstance().units_grid;
        byte[][] j = null;
        int index = 0;

        if (type == 2 || type == 4) {
            byte[] unitIds = null;
            byte[] unitIds2 = null;
            if (first == 0) {
                if (slotGrid[2] != null) {
                    unitIds = collectIds(2, slotGrid);
                }
                if (slotGrid[3] != null) {
                    unitIds2 = collectIds(3, slotGrid);
                }
            } else {
                if (slotGrid[0] != null) {
                    unitIds = collectIds(0, slotGrid);
                }
                if (slotGrid[1] != null) {
                    unitIds2 = collectIds(1, slotGrid);
                }
            }

            //只保留非空的行
            if (unitIds != null && unitIds.length > 0) {
                ++index;
            }
            if (unitIds2 != null && unitIds2.length > 0) {
                ++index;
            }
            byte[][] array7 = new byte[index][];
            int k = 0;
            if (unitIds != null && unitIds.length > 0) {
                array7[k++] = unitIds;
            }
            if (unitIds2 != null && unitIds2.length > 0) {
                array7[k++] = unitIds2;
            }
            j = array7;
        } else if (type == 1) {

            byte[] unitsOfAFirst = null;
            byte[] unitsOfBFirst = null;
            byte[] unitsOfA2Firsts = null;
            byte[] unitsOfB2Firsts = null;
            if (slotGrid[0] != null) {
                unitsOfAFirst = collectIds(0, slotGrid);
            }
            if (slotGrid[1] != null) {
                unitsOfBFirst = collectIds(1, slotGrid);
            }
            if (slotGrid[2] != null) {
                unitsOfA2Firsts = collectIds(2, slotGrid);
            }
            if (slotGrid[3] != null) {
                unitsOfB2Firsts = collectIds(3, slotGrid);
            }
            if (unitsOfAFirst != null && unitsOfAFirst.length > 0) {
                ++index;
            }
            if (unitsOfBFirst != null && unitsOfBFirst.length > 0) {
                ++index;
            }
            if (unitsOfB2Firsts != null && unitsOfB2Firsts.length > 0) {
                ++index;
            }
            if (unitsOfA2Firsts != null && unitsOfA2Firsts.length > 0) {
                ++index;
            }

            byte[][] array8 = new byte[index][];
            int l = 0;

            // l counts the rows placed so far, so each later non-empty row goes into the next free
            // index.
            if (unitsOfAFirst != null && unitsOfAFirst.length > 0) {
                ++l;
                array8[0] = unitsOfAFirst;
            }
            if (unitsOfBFirst != null && unitsOfBFirst.length > 0) {
                array8[l++] = unitsOfBFirst;
            }
            if (unitsOfB2Firsts != null && unitsOfB2Firsts.length > 0) {
                array8[l++] = unitsOfB2Firsts;
            }
            if (unitsOfA2Firsts != null && unitsOfA2Firsts.length > 0) {
                array8[l] = unitsOfA2Firsts;
            }

            j = array8;
        }
        for (int i = 0; i < j.length; ++i) {
            this.targetRowCount += j[i].length;
        }
        this.targetRows = j;
    }

    //返回当前行动是否无需再选择目标
    private boolean prepareSelection() {
        // Works on the leader's pending fields in state 4 and on the partner's otherwise. It maps
        // the action to a target class: items (type 2) to 4, plain attacks (id 999) to 2, other
        // skills to their targetType. It returns true with the target already stored when no
        // choice is needed. Otherwise it places the cursor and highlight for onAction and returns
        // false.
        final BattleScreen instance = BattleScreen.getInstance();
        instance.clearMoved();
        //可操作目标类型
        byte state = 0;
        byte b;
        short a;
        // From here this.state is the editor state and the local state is the target class; b and
        // a are the action type and id of whichever actor is choosing.
        if (this.state == 4) {
            b = this.pendingType;
        } else {
            b = this.pendingKind;
        }
        if (this.state == 4) {
            a = this.pendingId;
        } else {
            a = this.pendingB;
        }
        if (b == 2) {
            state = 4;
        } else {
            if (b == 1) {
                if (a == 999) {
                    //普通攻击
                    state = 2;
                } else {
                    if (this.state == 4) {
                        // Leader skills are found through SkillManager, partner skills among the
                        // partner hero's slots.
                        state = SkillManager.getInstance().findSkill(a).targetType;
                    } else {
                        state = Battlefield.getInstance().getPartner().getHero().findSlotById(a).targetType;
                    }
                    //该技能无需选择目标
                    final int index = NameTable2.getInstance().indexOf(a);
                    // A NameTable2 flagsA value of 2 or 4 marks a skill that needs no target. Its
                    // target is stored as -1 and selection is skipped.
                    final byte flag;
                    if ((flag = NameTable2.getInstance().flagsA[index]) == 2 || flag == 4) {
                        if (this.state == 4) {
                            this.pendingA = -1;
                        } else {
                            this.pendingC = -1;
                        }
                        return true;
                    }
                }
            }
        }
        this.pendingLevel = state;
        // Class 2 picks rows through buildChoices with first set to 1 when leaderSlot is above 49
        // and 0 otherwise. The cursor starts on the first unit of the first row, which is
        // highlighted.
        if (state == 2) {
            if (BattleScreen.getInstance().leaderSlot > 49) {
                this.buildChoices((byte) 1, state);
            } else {
                this.buildChoices((byte) 0, state);
            }
            final BattleUnit2 unit = BattleScreen.getInstance().findUnit(this.targetRows[0][0]);
            unit.highlighted = true;
            this.targetRowCursor = 0;
            this.targetRowCol = 0;
        } else if (state == 3) {
            if (this.state == 4) {
                this.pendingA = BattleScreen.getInstance().leaderSlot;
            } else {
                this.pendingC = (byte) (BattleScreen.getInstance().leaderSlot + 4);
            }
            return true;
        } else if (state == 4) {
            if (BattleScreen.getInstance().leaderSlot > 49) {
                this.buildChoices((byte) 0, state);
            } else {
                this.buildChoices((byte) 1, state);
            }
            final BattleUnit2 unit2;
            if (this.state == 4) {
                unit2 = BattleScreen.getInstance().getLeader();
            } else {
                unit2 = BattleScreen.getInstance().getSecondUnit();
            }
            unit2.highlighted = true;
            for (int i = 0; i < this.targetRows.length; ++i) {
                for (int j = 0; j < this.targetRows[i].length; ++j) {
                    if (this.targetRows[i][j] == unit2.side) {
                        this.targetRowCursor = (byte) i;
                        this.targetRowCol = (byte) j;
                        break;
                    }
                }
            }
        } else if (state == 1) {
            this.buildChoices((byte) 1, state);
            BattleUnit2 unit2 = BattleScreen.getInstance().getLeader();
            unit2.highlighted = true;
            //找到当前角色所处位置
            for (int i = 0; i < this.targetRows.length; ++i) {
                for (int j = 0; j < this.targetRows[i].length; ++j) {
                    if (this.targetRows[i][j] == unit2.side) {
                        this.targetRowCursor = (byte) i;
                        this.targetRowCol = (byte) j;
                        break;
                    }
                }
            }
        }
        // A single candidate is taken without asking, e.g. one living unit in one row gives
        // targetRowCount 1 and that unit becomes the target.
        if (this.targetRowCount == 1) {
            //只有一个目标时直接选定
            if (this.state == 4) {
                this.pendingA = this.targetRows[0][0];
            } else {
                this.pendingC = this.targetRows[0][0];
            }
            this.targetRowCol = 0;
            this.targetRowCursor = 0;
            return true;
        }
        // Every case that reaches this point returns false, leaving the choice to onAction with
        // the cursor as placed above.
        if (this.pendingLevel == 4 || this.pendingLevel == 1) {
            for (int i = 0; i < this.targetRows.length; ++i) {
                for (int j = 0; j < this.targetRows[i].length; ++j) {
                    if (this.state == 1) {
                        if (this.targetRows[i][j] == BattleScreen.getInstance().leaderSlot) {
                            this.targetRowCol = (byte) j;
                            this.targetRowCursor = (byte) i;
                            BattleScreen.getInstance().getLeader().highlighted = true;
                            break;
                        }
                    } else if (this.state == 5 && this.targetRows[i][j] == BattleScreen.getInstance().leaderSlot + 4) {
                        this.targetRowCol = (byte) j;
                        this.targetRowCursor = (byte) i;
                        BattleScreen.getInstance().getSecondUnit().highlighted = true;
                        break;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 技能需要武器时，检查是否装备了武器
     */
    private static boolean meetsRequirement(final SkillInfo skill) {
        // Only skills with cooldownType 1 are checked. They pass when any of equipment slots 1, 2
        // or 3 is filled, and load marks a failure with -3.
        boolean b = true;

        if (skill.cooldownType == 1) {
            if (Equipment.getInstance().getSlot((byte) 2) == null) {
                if (Equipment.getInstance().getSlot((byte) 3) == null) {
                    if (Equipment.getInstance().getSlot((byte) 1) == null) {
                        b = false;
                    }
                }
            }
        }
        return b;
    }

    /**
     * Skills with targetType 1 need equipment slot 3 filled; load marks a failure with -4.
     */
    private static boolean meetsTypeRequirement(final SkillInfo skill) {
        if (skill.targetType == 1) {
            return Equipment.getInstance().getSlot((byte) 3) != null;
        }
        return true;
    }

    /**
     * A positive cooldown field names an item type the equipment must hold; zero or less always
     * passes. load marks a failure with -5.
     */
    private static boolean meetsLevelRequirement(final SkillInfo skill) {
        final int p5 = skill.cooldown;
        return p5 <= 0 || Equipment.getInstance().hasItemOfType(p5);
    }

    /**
     * Filter for load's item lists: only items whose code is 10 are listed in battle.
     */
    public final boolean accepts(final InventoryItem item) {
        return item.getItemCode() == 10;
    }

    //构建主角(0)或同伴(3)的指令菜单
    private void load(final byte b) {

        // Availability of action codes 0 to 4. All start enabled and are narrowed below; the
        // surviving codes become menuItems in order.
        boolean[] array = new boolean[5];
        for (int n = 0; n < 5; ++n) {
            array[n] = true;
        }
        // Bits of the actor's cooldown tailFlag disable menu entries at the end.
        byte tailFlag = 0;
        if (b == 0) {
            final TeamEditor teamEditor = this;
            final SkillManager instance = SkillManager.getInstance();

            final ActionData s = BattleScreen.getInstance().battleData.leaderCooldowns;
            //技能格状态初始化
            for (int i = 0; i < teamEditor.slots.length; i++) {
                teamEditor.slots[i][0] = 0;
            }
            // Each cooldown entry sets the slot's state to its count. While the state is still 0
            // the count is also stored in [1], the total that paintStars divides by. E.g. entries
            // 3 then 2 for one id give total 3 and state 2. Ids not found return a negative index
            // and are skipped.
            for (int i = 0; i < s.getCountA(); i++) {
                final int slotIndex = instance.indexOfSkill(s.getIdsA()[i]);
                if (slotIndex >= 0) {
                    if (teamEditor.slots[slotIndex][0] == 0) {
                        teamEditor.slots[slotIndex][1] = s.getFlagsA()[i];
                    }
                    teamEditor.slots[slotIndex][0] = s.getFlagsA()[i];
                }
            }
            // When BattleScreen.cursor is 1, every first-row slot (0 to 9) is set to -6 and only
            // slots 10 to 19 can become usable. A second-row skill also needs iconType 3 and
            // targetType 3 or 4 before the equipment and mana checks. In this branch slots that
            // pass are set to 0 even if they had a cooldown.
            if (BattleScreen.getInstance().cursor == 1) {
                for (int i = 0; i < 10; ++i) {
                    teamEditor.slots[i][0] = -6;
                    teamEditor.slots[i][1] = 0;
                    final SkillInfo skill = instance.getSkill(1, i);
                    if (skill.sex > 0) {
                        if (skill.iconType == 3) {
                            if (skill.targetType != 4 && skill.targetType != 3) {
                                teamEditor.slots[i + 10][0] = -6;
                            } else {
                                final boolean a2 = meetsRequirement(skill);
                                if (a2) {
                                    final boolean b2 = meetsTypeRequirement(skill);
                                    if (b2) {
                                        final boolean b3 = meetsLevelRequirement(skill);
                                        if (b3) {
                                            if (skill.minValue > BattleScreen.getInstance().getLeader().mp) {
                                                //法力值不足
                                                teamEditor.slots[i + 10][0] = -7;
                                            } else {
                                                teamEditor.slots[i + 10][0] = 0;
                                            }
                                        } else {
                                            teamEditor.slots[i + 10][0] = -5;
                                        }
                                    } else {
                                        teamEditor.slots[i + 10][0] = -4;
                                    }
                                } else {
                                    //请装备武器
                                    teamEditor.slots[i + 10][0] = -3;
                                }
                            }
                        } else if (skill.iconType == 0) {
                            teamEditor.slots[i + 10][0] = -1;
                        } else {
                            teamEditor.slots[i + 10][0] = -6;
                        }
                    } else {
                        teamEditor.slots[i + 10][0] = -2;
                    }
                }
            } else {
                // Otherwise all 20 slots are checked in this order: passive (iconType 0) is -1,
                // sex not above 0 is -2, then the equipment checks give -3, -4 and -5. A slot that
                // passes keeps a positive cooldown; if not cooling it becomes -7 when minValue
                // exceeds the leader's mp, or 0. k = row * 10 + column, e.g. row 1 column 3 is
                // slot 13.
                for (int i = 0; i < 2; ++i) {
                    for (int i2 = 0; i2 < 10; ++i2) {
                        final SkillInfo skill = instance.getSkill(i, i2);
                        final int k = i * 10 + i2;
                        if (skill.iconType != 0) {
                            if (skill.sex > 0) {
                                if (meetsRequirement(skill)) {
                                    if (meetsTypeRequirement(skill)) {
                                        if (meetsLevelRequirement(skill)) {
                                            if (teamEditor.slots[k][0] <= 0) {
                                                if (skill.minValue > BattleScreen.getInstance().getLeader().mp) {
                                                    //法力值不足
                                                    teamEditor.slots[k][0] = -7;
                                                } else {
                                                    teamEditor.slots[k][0] = 0;
                                                }
                                            }
                                        } else {
                                            teamEditor.slots[k][0] = -5;
                                        }
                                    } else {
                                        teamEditor.slots[k][0] = -4;
                                    }
                                } else {
                                    //未装备武器
                                    teamEditor.slots[k][0] = -3;
                                }
                            } else {
                                //未解锁
                                teamEditor.slots[k][0] = -2;
                            }
                        } else {
                            //被动技能无法使用
                            teamEditor.slots[k][0] = -1;
                        }
                    }
                }
            }
            final TeamEditor teamEditor2 = this;
            // The item list is PrimaryList.getCurrent() filtered by accepts. iconIds copies each
            // item's id by list index, and the FramedPanel wrapping the list calls drawItem for
            // each row.
            final Inventory a4 = PrimaryList.getCurrent().filter(teamEditor2);

            teamEditor2.panel = a4;
            int index2 = 0;
            teamEditor2.iconIds = new short[a4.getCount()];
            while (index2 < teamEditor2.iconIds.length) {
                teamEditor2.iconIds[index2] = a4.getItem(index2).getId();
                ++index2;
            }
            teamEditor2.panelList = new FramedPanel(a4, false);
            teamEditor2.panelList.setDrawBackground(false);
            teamEditor2.panelList.setVisible(true);
            teamEditor2.panelList.setRenderer(teamEditor2);
            // The skill entry stays enabled only if a slot in the allowed range has state 0; with
            // cursor 1 only slots 10 to 19 count.
            boolean b4 = false;
            if (BattleScreen.getInstance().cursor == 1) {
                for (int j = 10; j < slots.length; ++j) {
                    if (slots[j][0] == 0) {
                        b4 = true;
                        break;
                    }
                }
            } else {
                for (int j = 0; j < slots.length; ++j) {
                    if (slots[j][0] == 0) {
                        b4 = true;
                        break;
                    }
                }
            }
            array[1] = b4;
            tailFlag = BattleScreen.getInstance().battleData.leaderCooldowns.getTailFlag();
        } else if (b == 3) {
            final TeamEditor teamEditor3 = this;
            // Partner slots use the same state codes, built from partnerCooldowns and the partner
            // hero's skills.
            final ActionData t = BattleScreen.getInstance().battleData.partnerCooldowns;
            final Hero partnerSet;
            final SkillInfo[] slots2 = (partnerSet = Battlefield.getInstance().getPartner().getHero()).getSlots();
            for (int k2 = 0; k2 < teamEditor3.extraSlots.length; ++k2) {
                teamEditor3.extraSlots[k2][0] = 0;
            }

            // Same cooldown rule as the leader's: the first count seen for a slot is also kept in
            // [1] as its total.
            for (int k2 = 0; k2 < t.getCountA(); ++k2) {
                final int c = partnerSet.indexOfSlotId(t.getIdsA()[k2]);
                if (c >= 0) {
                    if (teamEditor3.extraSlots[c][0] == 0) {
                        teamEditor3.extraSlots[c][1] = t.getFlagsA()[k2];
                    }
                    teamEditor3.extraSlots[c][0] = t.getFlagsA()[k2];
                }
            }
            // With cursor 1, only partner slots not cooling are rechecked. Unlearned is -2;
            // iconType 3 with targetType 3 or 4 gets the mana check; other iconType 3 skills and
            // non-passive types are -6; passive is -1. No equipment check applies here.
            if (BattleScreen.getInstance().cursor == 1) {
                for (int k3 = 0; k3 < slots2.length; ++k3) {
                    if (teamEditor3.extraSlots[k3][0] == 0) {
                        if (slots2[k3].sex > 0) {
                            if (slots2[k3].iconType == 3) {
                                if (slots2[k3].targetType != 4 && slots2[k3].targetType != 3) {
                                    teamEditor3.extraSlots[k3][0] = -6;
                                } else if (slots2[k3].minValue > BattleScreen.getInstance().getSecondUnit().mp) {
                                    //法力值不足
                                    teamEditor3.extraSlots[k3][0] = -7;
                                } else {
                                    teamEditor3.extraSlots[k3][0] = 0;
                                }
                            } else if (slots2[k3].iconType == 0) {
                                //被动技能
                                teamEditor3.extraSlots[k3][0] = -1;
                            } else {
                                teamEditor3.extraSlots[k3][0] = -6;
                            }
                        } else {
                            //未解锁
                            teamEditor3.extraSlots[k3][0] = -2;
                        }
                    }
                }
            } else {
                // Otherwise passive skills become -1 even while cooling. Other slots are rechecked
                // only when their state is 0, in this order: slot 3 for targetType 1 (-4), the
                // required item type (-5), learned (-2), mana against the second unit (-7). The
                // partner's list has no -3 case.
                for (int k3 = 0; k3 < slots2.length; ++k3) {
                    if (slots2[k3].iconType != 0) {
                        if (teamEditor3.extraSlots[k3][0] == 0) {
                            if (slots2[k3].targetType == 1
                                    && Battlefield.getInstance().getPartner().getHero().getEquipment().getSlot((byte) 3) == null) {
                                teamEditor3.extraSlots[k3][0] = -4;
                            } else {
                                final int required = slots2[k3].cooldown;
                                if (!(required > 0
                                        ? Battlefield.getInstance().getPartner().getHero().getEquipment().hasItemOfType(required)
                                        : true)) {
                                    teamEditor3.extraSlots[k3][0] = -5;
                                } else if (slots2[k3].sex > 0) {
                                    //法力值
                                    if (slots2[k3].minValue > BattleScreen.getInstance().getSecondUnit().mp) {
                                        teamEditor3.extraSlots[k3][0] = -7;
                                    } else {
                                        teamEditor3.extraSlots[k3][0] = 0;
                                    }
                                } else {
                                    //未解锁
                                    teamEditor3.extraSlots[k3][0] = -2;
                                }
                            }
                        }
                    } else {
                        //被动技能无法使用
                        teamEditor3.extraSlots[k3][0] = -1;
                    }
                }
            }
            final TeamEditor teamEditor4 = this;
            final Hero eu1;
            // The partner's items come from its hero's own bag, through the same filter and
            // renderer as the leader's.
            final Inventory a5 = (eu1 = Battlefield.getInstance().getPartner().getHero()).getBag().filter(teamEditor4);
            teamEditor4.panel = a5;
            int index3 = 0;
            teamEditor4.iconIds = new short[a5.getCount()];
            while (index3 < teamEditor4.iconIds.length) {
                teamEditor4.iconIds[index3] = a5.getItem(index3).getId();
                ++index3;
            }
            teamEditor4.panelList = new FramedPanel(a5, false);
            teamEditor4.panelList.setDrawBackground(false);
            teamEditor4.panelList.setVisible(true);
            teamEditor4.panelList.setRenderer(teamEditor4);
            // Both branches scan all five partner slots, so cursor does not change the partner's
            // skill entry.
            boolean b5 = false;
            if (BattleScreen.getInstance().cursor == 1) {
                for (int l2 = 0; l2 < extraSlots.length; ++l2) {
                    if (extraSlots[l2][0] == 0) {
                        b5 = true;
                        break;
                    }
                }
            } else {
                for (int l2 = 0; l2 < extraSlots.length; ++l2) {
                    if (extraSlots[l2][0] == 0) {
                        b5 = true;
                        break;
                    }
                }
            }
            array[1] = b5;
            tailFlag = BattleScreen.getInstance().battleData.partnerCooldowns.getTailFlag();
        }
        //按标志位禁用对应指令
        if ((tailFlag & 0x80) != 0x0) {
            array[0] = false;
        }
        if ((tailFlag & 0x40) != 0x0 || this.iconIds.length == 0) {
            array[2] = false;
        }
        if ((tailFlag & 0x20) != 0x0) {
            array[1] = false;
        }
        if ((tailFlag & 0x10) != 0x0 || BattleScreen.getInstance().cursor == 0) {
            array[4] = false;
        }
        // Counts the enabled entries, then copies their codes in order. Code 3 is never disabled,
        // so menuItems always has at least one entry for the switch below.
        byte b6 = 0;
        for (int i3 = 0; i3 < 5; ++i3) {
            if (array[i3]) {
                ++b6;
            }
        }
        this.menuItems = new byte[b6];
        byte b7 = 0;
        for (byte b8 = 0; b8 < ACTION_CODES.length; b8 = (byte) (b8 + 1)) {
            if (array[b8]) {
                this.menuItems[b7++] = ACTION_CODES[b8];
            }
        }

        //显示第一个菜单项的名称
        switch (this.menuItems[0]) {
            //攻击
            case 0: {
                this.hint = UiMessages.attackLabel2;
                break;
            }
            //技能
            case 1: {
                this.hint = UiMessages.skillText;
                break;
            }
            //道具
            case 2: {
                this.hint = UiMessages.toolLabel;
                break;
            }
            case 3: {
                this.hint = UiMessages.room;
                break;
            }
            case 4: {
                this.hint = UiMessages.run;
                break;
            }
        }
    }

    /**
     * Acts on the highlighted menu code for the leader (b 0) or the partner (b 3). Attack stores
     * type 1 with id 999 and goes to targeting. Skills and items set the type and open their
     * screens. Code 3 sets the idle action, and code 4 stores type 3 with target 0 for the leader.
     * b2 marks a finished action that leads to commit.
     */
    private void onConfirm(final byte b) {
        boolean b2 = false;
        switch (this.menuItems[this.menuCursor]) {
            case 0: {
                this.hint = UiMessages.attackLabel2;
                if (b == 0) {
                    this.pendingType = 1;
                    this.pendingId = 999;
                    this.setState((byte) 4);
                    break;
                } else if (b == 3) {
                    this.pendingKind = 1;
                    this.pendingB = 999;
                    this.setState((byte) 8);
                    break;
                }
                break;
            }
            case 1: {
                this.hint = UiMessages.skillText;
                this.slotCursor = 0;
                // The leader's skill cursor starts on the first slot with state 0, the same rule
                // showPrompt applies again on entering state 2.
                if (b == 0) {
                    int index = 0;
                    while (true) {
                        if (index >= 20) {
                            break;
                        }
                        final byte b2_ = this.slots[index][0];
                        if (b2_ == 0) {
                            this.slotCursor = (byte) index;
                            break;
                        }
                        ++index;
                    }
                    this.pendingType = 1;
                    this.setState((byte) 2);
                    break;
                } else if (b == 3) {
                    this.pendingKind = 1;
                    this.setState((byte) 6);
                    break;
                }
                break;
            }
            case 2: {
                this.hint = UiMessages.toolLabel;
                if (b == 0) {
                    this.pendingType = 2;
                    this.setState((byte) 3);
                    break;
                } else if (b == 3) {
                    this.pendingKind = 2;
                    this.setState((byte) 7);
                    break;
                }
                break;
            }
            case 3: {
                // Leader idle: confirmSelection decides whether the partner still chooses (state
                // 5) or the turn is submitted.
                if (b == 0) {
                    this.pendingType = 4;
                    this.pendingId = -1;
                    this.pendingA = -1;
                    b2 = this.confirmSelection();
                    break;
                } else if (b == 3) {
                    // The partner's idle choice needs nothing more and is committed at once.
                    this.pendingKind = 4;
                    this.pendingB = -1;
                    this.pendingC = -1;
                    b2 = true;
                    break;
                }
                break;
            }
            case 4: {
                // Only the leader acts on code 4; for the partner, confirming it changes nothing.
                if (b == 0) {
                    this.pendingType = 3;
                    this.pendingId = -1;
                    this.pendingA = 0;
                    b2 = this.confirmSelection();
                    break;
                }
                break;
            }
        }
        if (b2) {
            this.commit();
        }
    }

    // 按当前状态分发按键
    final void onKey(final int n) {
        // -1 is ignored. Other codes go to the current state's handler, with 0 meaning the leader
        // and 3 the partner; states 0 and 9 take no input.
        if (n == -1) {
            return;
        }
        final int state = this.state;
        switch (state) {
            case 1: {
                moveCursor(n, (byte) 0);
                break;
            }
            case 5: {
                moveCursor(n, (byte) 3);
                break;
            }
            case 3: {
                handleSecondaryKey(n, (byte) 0);
                break;
            }
            case 7: {
                handleSecondaryKey(n, (byte) 3);
                break;
            }
            case 2: {
                handleKey(n, (byte) 0);
                break;
            }
            case 6: {
                handleKey(n, (byte) 3);
                break;
            }
            case 4: {
                onAction(n, (byte) 0);
                break;
            }
            case 8: {
                onAction(n, (byte) 3);
                break;
            }
        }
    }

    /**
     * Menu keys. A NodeQueue head value from 49 to 53, the digits 1 to 5, picks that entry
     * directly and confirms it. Code 3 moves up and code 1 down, both wrapping; 5 or 21 confirm.
     */
    private void moveCursor(final int n, final byte b) {

        final int key;
        //数字键1-5直接选择菜单项
        if ((key = NodeQueue.getHeadPosY()) > 48 && key < 54) {
            final int n2;
            // E.g. key 51 gives n2 = 3 and entry index 2, accepted only when menuItems has at
            // least 3 entries; the queued key is released after confirming.
            if ((n2 = key - 48) - 1 < this.menuItems.length) {
                this.menuCursor = (byte) (n2 - 1);
                this.onConfirm(b);
                NodeQueue.releaseTail();
            }
            //向上方向
        } else if (n == 3) {
            // Up from the first entry wraps to the last; down from the last wraps to 0.
            if (this.menuCursor > 0) {
                --this.menuCursor;
            } else {
                this.menuCursor = (byte) (this.menuItems.length - 1);
            }
            showChoiceHint();
            //向下方向
        } else if (n == 1) {
            if (this.menuCursor < this.menuItems.length - 1) {
                ++this.menuCursor;
            } else {
                this.menuCursor = 0;
            }
            showChoiceHint();
        } else if (n == 21 || n == 5) {
            onConfirm(b);
        }
    }

    /**
     * Refreshes hint with the highlighted code's name; paintPanel shows it in the title box and
     * showHint puts it in the help line.
     */
    private void showChoiceHint() {
        switch (this.menuItems[this.menuCursor]) {

            case 0: {
                this.hint = UiMessages.attackLabel2;
                break;
            }
            case 1: {
                this.hint = UiMessages.skillText;
                break;
            }
            case 2: {
                this.hint = UiMessages.toolLabel;
                break;
            }
            case 3: {
                this.hint = UiMessages.ChangeLabel;
                break;
            }
            case 4: {
                this.hint = UiMessages.run;
                break;
            }
        }
    }

    /**
     * Clears highlights and parks the editor in state 9, so onKey ignores further keys. Only then
     * does it pass both actors' pending type, id and target to BattleScreen.beginAction.
     */
    private void commit() {
        final BattleScreen instance = BattleScreen.getInstance();
        instance.clearMoved();
        this.setState((byte) 9);
        BattleScreen.getInstance().beginAction(this.pendingType, this.pendingId, this.pendingA, this.pendingKind, this.pendingB, this.pendingC);
    }

    private void onAction(final int n, final byte b) {
        // Codes 1 and 3 move along the current row and 2 and 0 between rows, all wrapping by
        // modulo. The old target loses its highlight and the new one gains it. E.g. column 2 in a
        // row of 3 moved with code 1 gives (2 + 1) % 3 = 0.
        if (n == 1 || n == 3 || n == 0 || n == 2) {
            final BattleUnit2 a;
            (a = BattleScreen.getInstance().findUnit(this.targetRows[this.targetRowCursor][this.targetRowCol])).highlighted = false;
            final int length = this.targetRows.length;
            final int length2 = this.targetRows[this.targetRowCursor].length;
            if (n == 1) {
                this.targetRowCol = (byte) ((this.targetRowCol + 1) % length2);
            } else if (n == 3) {
                this.targetRowCol = (byte) ((this.targetRowCol + length2 - 1) % length2);
            } else if (n == 2) {
                this.targetRowCursor = (byte) ((this.targetRowCursor + 1) % length);
            } else if (n == 0) {
                this.targetRowCursor = (byte) ((this.targetRowCursor + length - 1) % length);
            }
            final int length3 = this.targetRows[this.targetRowCursor].length;
            // Changing rows clamps the column to the new row's last entry, e.g. column 3 moved
            // into a row of 2 becomes 1.
            if (this.targetRowCol >= length3) {
                this.targetRowCol = (byte) (length3 - 1);
            }
            final BattleUnit2 a2 = BattleScreen.getInstance().findUnit(this.targetRows[this.targetRowCursor][this.targetRowCol]);
            a2.highlighted = true;
        } else if (n == 5 || n == 21) {
            // The leader's confirm stores the target and lets confirmSelection choose between the
            // partner menu and commit; the partner's confirm commits at once.
            if (b == 0) {
                this.pendingA = this.targetRows[this.targetRowCursor][this.targetRowCol];
                if (this.confirmSelection()) {
                    this.commit();
                }
            } else if (b == 3) {
                this.pendingC = this.targetRows[this.targetRowCursor][this.targetRowCol];
                this.commit();
            }
        } else if (n == 22) {
            BattleScreen.getInstance().clearMoved();
            this.state = this.prevState;
        }
    }

    // 沿方向n查找下一个可用的技能格子，找不到时保持原位
    private byte findFreeSlot(final byte b, final int n) {
        // Treats the 20 leader slots as 4 rows of 5 (b / 5, b % 5) and scans from the neighbour in
        // direction n for a slot with state 0. Left (0) and right (2) scan the other 4 cells of
        // the row, wrapping. Up (3) and down (1) scan 5 cells in each of 3 rows, stepping columns
        // the same way as rows. With no hit b is returned. E.g. b 7 moving right tries slots 8, 9,
        // 5 and 6.
        byte n2 = (byte) (b / 5);
        byte n3 = (byte) (b % 5);
        int n4 = 0;
        int n5 = 0;
        int n6 = 0;
        int n7 = 0;
        int n8 = 0;
        int n9 = 0;
        switch (n) {
            case 0: {
                n4 = n2;
                n5 = ((n3 - 1 < 0) ? 4 : (n3 - 1));
                n6 = 1;
                n7 = 4;
                n9 = 0;
                n8 = -1;
                break;
            }
            case 3: {
                n4 = ((n2 - 1 < 0) ? 3 : (n2 - 1));
                n5 = n3;
                n6 = 3;
                n7 = 5;
                n9 = -1;
                n8 = -1;
                break;
            }
            case 1: {
                n4 = ((n2 + 1 > 3) ? 0 : (n2 + 1));
                n5 = n3;
                n6 = 3;
                n7 = 5;
                n9 = 1;
                n8 = 1;
                break;
            }
            case 2: {
                n4 = n2;
                n5 = ((n3 + 1 > 4) ? 0 : (n3 + 1));
                n6 = 1;
                n7 = 4;
                n9 = 0;
                n8 = 1;
                break;
            }
        }
        int n10 = n4;
        for (int i = 0; i < n6; ++i) {
            int n11 = n5;
            for (int j = 0; j < n7; ++j) {
                final byte n12 = (byte) (n10 * 5 + n11);
                final byte b2 = this.slots[n12][0];
                if (b2 == 0) {
                    return n12;
                }
                if ((n11 += n8) >= 5) {
                    n11 = 0;
                } else if (n11 < 0) {
                    n11 = 4;
                }
            }
            if ((n10 += n9) >= 4) {
                n10 = 0;
            } else if (n10 < 0) {
                n10 = 3;
            }
        }
        return b;
    }

    // 技能格子界面按键处理
    private void handleKey(final int n, final byte b) {
        // While the description dialog is open it takes every key and closes on result code 0 or
        // 1. Leader moves jump to usable slots through findFreeSlot; partner moves step one cell
        // at a time and wrap.
        if (this.dialogOpen) {
            final Result handleKey;
            if ((handleKey = this.dialog.handleKey(n)).code == 0 || handleKey.code == 1) {
                this.dialogOpen = false;
            }
            return;
        }
        int a = 0;
        if (b == 0) {
            a = this.slots.length;
        } else if (b == 3) {
            a = this.extraSlots.length;
        }
        // extraSlots holds 5 entries, so a > 5 is false and up and down leave the partner cursor
        // in place.
        if (n == 3) {
            if (b == 0) {
                this.slotCursor = this.findFreeSlot(this.slotCursor, 3);
            } else if (a > 5) {
                if (this.slotCursor < 5) {
                    this.slotCursor = (byte) (a - 5);
                } else {
                    this.slotCursor -= 5;
                }
            }
        } else if (n == 1) {
            if (b == 0) {
                this.slotCursor = this.findFreeSlot(this.slotCursor, 1);
            } else if (a > 5) {
                if (this.slotCursor > a - 5 - 1) {
                    this.slotCursor -= a - 5;
                } else {
                    this.slotCursor += 5;
                }
            }
        } else if (n == 0) {
            if (b == 0) {
                this.slotCursor = this.findFreeSlot(this.slotCursor, 0);
            } else if (this.slotCursor > 0) {
                --this.slotCursor;
            } else {
                this.slotCursor = (byte) (a - 1);
            }
        } else if (n == 2) {
            if (b == 0) {
                this.slotCursor = this.findFreeSlot(this.slotCursor, 2);
            } else if (this.slotCursor < a - 1) {
                ++this.slotCursor;
            } else {
                this.slotCursor = 0;
            }
        } else {
            // On confirm, state 0 stores the skill id and enters targeting. A positive cooldown or
            // a negative code instead shows its tip, which update clears after TIP_DISPLAY_TIME
            // ms.
            if (n == 5 || n == 21) {
                byte b2 = 0;
                short skillByIndex = 0;
                if (b == 0) {
                    b2 = this.slots[this.slotCursor][0];
                    skillByIndex = SkillManager.getInstance().getSkillByIndex(this.slotCursor).id;
                } else if (b == 3) {
                    b2 = this.extraSlots[this.slotCursor][0];
                    skillByIndex = Battlefield.getInstance().getPartner().getHero().getSlot(this.slotCursor).id;
                }
                if (b2 == 0) {
                    if (b == 0) {
                        this.pendingId = skillByIndex;
                        this.setState((byte) 4);
                    } else if (b == 3) {
                        this.pendingB = skillByIndex;
                        this.setState((byte) 8);
                    }
                    return;
                }
                if (b2 > 0) {
                    this.tip = UiMessages.skillNotReady;
                } else {
                    switch (b2) {
                        case -7: {
                            this.tip = UiMessages.notEnoughMagic;
                            break;
                        }
                        case -6: {
                            this.tip = UiMessages.cannotDeployBeforeTurn;
                            break;
                        }
                        case -5: {
                            this.tip = UiMessages.equipmentIncompatible;
                            break;
                        }
                        case -4: {
                            this.tip = UiMessages.noThuanBai;
                            break;
                        }
                        case -3: {
                            this.tip = UiMessages.noWeapon;
                            break;
                        }
                        case -2: {
                            this.tip = UiMessages.skillNotLearned;
                            break;
                        }
                        case -1: {
                            this.tip = UiMessages.cannotDeployPassiveSkill;
                            break;
                        }
                    }
                }
                // Restarting the timer gives each new tip its full display time.
                this.tipTimer = 0;
                return;
            }
            else if (n == 22) {
                // Back sets the menu state directly, so the countdown is not restarted and the
                // menu cursor is kept.
                if (b == 0) {
                    this.state = 1;
                } else if (b == 3) {
                    this.state = 5;
                }
            } else if (n == 11 && !this.dialogOpen) {
                //技能说明弹框
                this.dialogOpen = true;
                final StringBuffer sb = new StringBuffer();
                SkillInfo skill = null;
                if (b == 0) {
                    skill = SkillManager.getInstance().getSkillByIndex(this.slotCursor);
                } else if (b == 3) {
                    skill = Battlefield.getInstance().getPartner().getHero().getSlot(this.slotCursor);
                }
                final short a2 = skill.id;
                final int index = NameTable2.getInstance().indexOf(a2);
                final String s2 = NameTable2.getInstance().names[index];
                sb.append(RichText.colorTag(1622538, s2));
                sb.append("/m");
                sb.append(NameTable2.getInstance().texts[index]);
                sb.append("/m");
                if (skill.quality > 0) {
                    sb.append(UiMessages.rankLabel);
                    sb.append(skill.quality);
                    sb.append(UiMessages.levelSuffix2);
                    sb.append("/m");
                    sb.append(skill.name);
                    sb.append("/m");
                }
                sb.append(UiMessages.NextLevel);
                sb.append("/m");
                sb.append(skill.description);
                this.dialog = MessageBox.getInstance();
                this.dialog.show(sb.toString(), (byte) 0, 16777215, (byte) 1);
            }
        }
    }

    // 物品列表界面按键处理
    private void handleSecondaryKey(final int n, final byte b) {
        // Item keys. An open tooltip takes every key and closes on result code 0 or 1. Otherwise
        // each key first goes to panelList; code 12 opens the highlighted item's tooltip, 22
        // returns to the menu, and a result code 0 picks the item while 1 goes back.
        if (this.tipOpen) {
            final Result handleKey;
            if ((handleKey = this.dialog.handleKey(n)).code == 0 || handleKey.code == 1) {
                this.tipOpen = false;
            }
        } else {
            final Result handleKey2 = this.panelList.handleKey(n);
            if (n == 12) {
                if (!this.tipOpen) {
                    this.tipOpen = true;
                    this.dialog = MessageBox.getInstance();
                    final String s = this.panel.getItem(this.panelList.getCursor()).getTooltip().toString();
                    this.dialog.showError(s);
                }
            } else if (n == 22) {
                if (b == 0) {
                    this.state = 1;
                } else if (b == 3) {
                    this.state = 5;
                }
            } else if (handleKey2 != null) {
                if (handleKey2.code == 0) {
                    final int tier = this.panel.getItem(this.panelList.getCursor()).getTier();
                    byte cooldown;
                    // A value of 0 or more blocks the item's tier for this actor and shows a tip
                    // instead; drawItem prints the same number on the row.
                    if ((cooldown = BattleScreen.getInstance().battleData.getItemCooldown(b, tier)) >= 0) {
                        this.tip = UiMessages.itemNotUsable;
                        this.tipTimer = 0;
                        return;
                    }
                    // A leader item goes to targeting, where type 2 gives target class 4. A
                    // partner item is aimed at leaderSlot + 4 and committed at once.
                    if (b == 0) {
                        this.pendingId = this.panel.getItem(this.panelList.getCursor()).getId();
                        this.setState((byte) 4);
                    } else if (b == 3) {
                        final int h = this.panelList.getCursor();
                        this.pendingB = this.panel.getItem(h).getId();
                        this.pendingC = (byte) (BattleScreen.getInstance().leaderSlot + 4);
                        this.commit();
                    }
                } else if (handleKey2.code == 1) {
                    if (b == 0) {
                        this.state = 1;
                    } else if (b == 3) {
                        this.state = 5;
                    }
                }
            }
        }
    }

    /**
     * Shows the countdown as two digits cut from digitImage, offsetting the image 12 pixels per
     * digit value behind a 12 by 17 clip. E.g. timer 25400 gives a = 25: tens 2 at offset 24 and
     * ones 5 at offset 60. Then draws the range for BattleScreen.cursor and the suffix text with
     * the full-screen clip.
     */
    public final void paintTitle(final Graphics graphics) {
        final int a = this.timer / 1000;
        graphics.setClip(GameConfig.screenCenterX + 3 - 13, 11, 12, 17);
        graphics.drawImage(this.digitImage, GameConfig.screenCenterX + 3 - 13 - a / 10 * 12, 11, 20);
        graphics.setClip(GameConfig.screenCenterX + 3 + 1, 11, 12, 17);
        graphics.drawImage(this.digitImage, GameConfig.screenCenterX + 3 + 1 - a % 10 * 12, 11, 20);
        UiRenderer.drawRange(graphics, 0, BattleScreen.getInstance().cursor, 99, 235, 14);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(16777215);
        graphics.drawString(suffix, 200, 19 - Utils.font.getHeight() / 2, 24);
    }

    //绘制战斗菜单界面
    final void paint(final Graphics graphics) {
        // Draws the screen of the current state; states 0 and 9 only get the tip, if one is set.
        final int state = this.state;
        switch (state) {
            //菜单界面
            case 1:
            case 5: {
                // The menu box is 84 pixels wide, 22 per entry plus 2 high, and centred, e.g. 5
                // entries give 112 pixels.
                int boxHeight = this.menuItems.length * 22 + 2;
                int startX = (GameConfig.screenWidth - 84) / 2;
                int startY = (GameConfig.screenHeight - boxHeight) / 2;
                UiAssets.drawPanel(graphics, startX, startY, 84, boxHeight, 2696228);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.setColor(4869208);
                // 左右分界线
                graphics.drawLine(startX+1, startY+1, startX+1, startY + boxHeight - 2);
                graphics.drawLine(startX + 84 - 2, startY+1, startX + 84 - 2, startY + boxHeight - 2);
                // One more divider than entries, so each entry is enclosed above and below.
                for (int i = 0; i < menuItems.length + 1; i++) {
                    graphics.drawLine(startX+1, startY+1 + i * 22, startX + 84 - 2, startY+1 + i * 22);
                }
                startY += 6;
                for (int i = 0; i < this.menuItems.length; ++i) {
                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    int cur = 0;
                    if (i == this.menuCursor) {
                        cur = 1;
                        graphics.setColor(6311019);
                        graphics.fillRect(startX + 2, startY - 2, 78, 16);
                    }
                    //序列号
                    UiAssets.drawNumGlyph(graphics, cur, i + 1, startX + 6, startY);
                    //具体内容
                    graphics.setClip(startX + 15, startY - 2, 54, 13);
                    // topMenuSprite holds the entry labels 54 pixels apart across and in two
                    // 13-pixel rows. The highlighted entry (cur 1) uses row 0 and the others row
                    // 1, through |cur - 1| * 13.
                    graphics.drawImage(BattleScreen.getInstance().topMenuSprite, startX + 16 - menuItems[i] * 54, startY - 2 - Math.abs(cur - 1) * 13, 20);
                    startY += 22;
                }
                paintFooter(graphics);
                break;
            }
            // 绘制技能选择面板
            case 2: {
                this.paintSlots((byte) 0, graphics);
                if (this.dialogOpen) {
                    this.dialog.paint(graphics);
                }
                break;
            }
            case 6: {
                this.paintSlots((byte) 3, graphics);
                if (this.dialogOpen) {
                    this.dialog.paint(graphics);
                }
                break;
            }
            case 7:
            case 3: {
                this.paintPanel(graphics);
                this.panelList.paintFrame(graphics);
                if (this.tipOpen) {
                    this.dialog.paint(graphics);
                    break;
                }
                break;
            }
            case 4:
            case 8: {
                this.paintFooter(graphics);
                break;
            }
        }
        // The tip is drawn last, over whatever state is showing.
        if (this.tip != null) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            UiRenderer.drawOutlinedText(graphics, this.tip, 4, GameConfig.screenCenterX, 80, 65496, 0, 17);
        }
    }


    //绘制操作提示
    private void paintFooter(final Graphics graphics) {
        // Draws the footer chosen by setState, centred at y 55 with the full-screen clip.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        UiRenderer.drawOutlinedText(graphics, this.footer, 4, GameConfig.screenCenterX, 55, 12713905, 15746, 17);
    }

    // 绘制面板、当前菜单项名称与底部说明
    private void paintPanel(final Graphics graphics) {
        // The background is the list area plus one font height. Its bottom band holds the text box
        // placed by showPrompt or showHint. The title box at (35, 33) is one character wider than
        // hint, e.g. a 2-character hint gives 3 * chineseCharWidth.
        final int x = this.panelList.getLayout().x;
        int y = this.panelList.getLayout().y;
        final int width = this.panelList.getLayout().width;
        final int height = this.panelList.getLayout().height + Utils.fontHeight;
        UiRenderer.fillTranslucentRect(graphics, x, y, width, height, 2431533, 191);
        UiRenderer.drawBorderedBox(graphics, x, y, width, height);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(3285309);
        int lineY = y + height - 12;
        graphics.drawLine(x + 4, lineY, x + width - 8, lineY);
        lineY--;
        int topY = lineY - Utils.fontHeight;
        graphics.fillRect(x + 4, topY, width - 8, Utils.fontHeight);
        topY -= 2;
        graphics.drawLine(x + 4, topY, x + width - 8, topY);

        String hint = this.hint;

        int chars = hint.length() + 1;
        int titleWidth = chars * Utils.chineseCharWidth;
        UiAssets.drawPanel(graphics, 35, 33, chars * Utils.chineseCharWidth, Utils.fontHeight + 4, 0);
        graphics.setColor(0xffffff);
        graphics.drawString(hint, 35 + titleWidth / 2, 35, 17);
        this.box.paint(graphics);
    }

    /**
     * Overlays one slot's state. A negative code gets a full 24-pixel alpha cover; a positive
     * count gets a bar for remaining over total plus the number; 0 gets nothing. E.g. state 2 of
     * total 3 gives a 2 * 24 / 3 = 16 pixel bar.
     */
    private static void paintStars(final Graphics graphics, final byte[] array, final int n, final int n2) {
        if (array[0] < 0) {
            UiAssets.drawAlphaFill(graphics, n, n2, 24, 24);
        } else if (array[0] > 0) {
            UiRenderer.fillTranslucentRect(graphics, n, n2, array[0] * 24 / array[1], 24, 2696992, 153);
            UiAssets.drawNumGlyph(graphics, 0, array[0], n + 9, n2 + 8);
        }
    }

    // b为0绘制主角技能，为3绘制同伴技能
    private void paintSlots(final byte b, final Graphics graphics) {
        // The leader grid draws two blocks of 2 rows by 5 cells, slots 0 to 9 from y 78 and 10 to
        // 19 from y 160, 34 pixels apart, each cell with icon, quality and state overlay. The
        // partner grid draws its 5 slots from y 78.
        this.paintPanel(graphics);
        if (b == 0) {
            UiAssets.drawFontBagGlyph(graphics, this.iconPosition[0], 41, 60, 0);
            for (int i = 0; i < 10; ++i) {
                final int n = 41 + i % 5 * 34;
                final int n2 = 78 + i / 5 * 34;
                UiAssets.drawBox(graphics, n, n2, 26, 26);
                graphics.setClip(n + 1, n2 + 1, 24, 24);
                if (BattleScreen.getInstance().icons[i] != null) { // a slot with no skill has no icon
                    graphics.drawImage(BattleScreen.getInstance().icons[i], n + 1, n2 + 1, 20);
                }
                UiRenderer.drawNumberRightAligned(graphics, 7, SkillManager.getInstance().getSkillByIndex((byte) i).quality, n + 25, n2 + 18);
                paintStars(graphics, this.slots[i], n + 1, n2 + 1);
            }
            UiAssets.drawFontBagGlyph(graphics, this.iconPosition[1], 41, 142, 0);
            for (int i = 0; i < 10; ++i) {
                final int n3 = 41 + i % 5 * 34;
                final int n4 = 160 + i / 5 * 34;
                UiAssets.drawBox(graphics, n3, n4, 26, 26);
                graphics.setClip(n3 + 1, n4 + 1, 24, 24);
                if (BattleScreen.getInstance().icons[i + 10] != null) { // a slot with no skill has no icon
                    graphics.drawImage(BattleScreen.getInstance().icons[i + 10], n3 + 1, n4 + 1, 20);
                }
                UiRenderer.drawNumberRightAligned(graphics, 7, SkillManager.getInstance().getSkillByIndex((byte) (i + 10)).quality, n3 + 25, n4 + 18);
                paintStars(graphics, this.slots[i + 10], n3 + 1, n4 + 1);
            }
        } else if (b == 3) {
            for (byte b2 = 0; b2 < extraSlots.length; b2 = (byte) (b2 + 1)) {
                final int n5 = 41 + b2 % 5 * 34;
                final int n6 = 78 + b2 / 5 * 34;
                UiAssets.drawBox(graphics, n5, n6, 26, 26);
                graphics.setClip(n5 + 1, n6 + 1, 24, 24);
                graphics.drawImage(BattleScreen.getInstance().skillIcons[b2], n5 + 1, n6 + 1, 20);
                UiRenderer.drawNumberRightAligned(graphics, 7, Battlefield.getInstance().getPartner().getHero().getSlot(b2).quality, n5 + 25, n6 + 18);
                paintStars(graphics, extraSlots[b2], n5 + 1, n6 + 1);
            }
        }
        int n7 = 0;
        int n8 = 0;
        // Cursor position uses the same layout, e.g. slot 13 gives x 41 + 3 * 34 = 143 and y 160 +
        // (13 - 10) / 5 * 34 = 160.
        if (this.slotCursor < 10) {
            n7 = 41 + this.slotCursor % 5 * 34;
            n8 = 78 + this.slotCursor / 5 * 34;
        } else {
            n7 = 41 + this.slotCursor % 5 * 34;
            n8 = 160 + (this.slotCursor - 10) / 5 * 34;
        }
        // 绘制选中格子的矩形
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(65395);
        graphics.drawRect(n7 - 1, n8 - 1, 26, 26);
        graphics.setColor(51199);
        graphics.drawRect(n7 - 2, n8 - 2, 28, 28);
        //光标所在列，决定名字框的位置
        final int actornColume = this.slotCursor % 5;
        SkillInfo skill = null;
        byte b3 = 0;
        if (b == 0) {
            skill = SkillManager.getInstance().getSkillByIndex(this.slotCursor);
            b3 = slots[this.slotCursor][0];
        } else if (b == 3) {
            skill = Battlefield.getInstance().getPartner().getHero().getSlot(this.slotCursor);
            b3 = extraSlots[this.slotCursor][0];
        }
        final int index4 = NameTable2.getInstance().indexOf(skill.id);
        final String s = NameTable2.getInstance().names[index4];
        final int y = n8 + 3 + 15;
        final int n11 = Utils.textWidth(s, Utils.font) + 10;
        int xNameBg = 0;
        // In column 4 the name box ends at x 177, that column's left edge; other columns start it
        // at the cell's left edge.
        if (actornColume < 4) {
            xNameBg = n7;
        } else {
            xNameBg = 177 - n11;
        }
        UiAssets.drawPanel(graphics, xNameBg, y, n11, 10 + Utils.font.getBaselinePosition(), 0);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The name uses one colour for a usable slot (state 0) and another for any other state.
        if (b3 != 0) {
            graphics.setColor(16527670);
        } else {
            graphics.setColor(16777215);
        }

        graphics.drawString(s, xNameBg + 5, y + 5, 20);
    }

    /**
     * Row renderer for the item list. The first line is the item name. When getItemCooldown for
     * the current actor (state 3 leader, 7 partner) is 0 or more, a second line shows prefix,
     * count and suffix, and the banner widens to the longer line. index is reused for the name's
     * pixel width.
     */
    public final void drawItem(final Graphics graphics, int index, int x, int y) {
        final InventoryItem item = this.panel.getItem(index);
        final String displayName = item.getDisplayName();
        index = Utils.font.stringWidth(displayName);
        byte tip = 0;
        if (this.state == 3) {
            tip = BattleScreen.getInstance().battleData.getItemCooldown((byte) 0, item.getTier());
        } else if (this.state == 7) {
            tip = BattleScreen.getInstance().battleData.getItemCooldown((byte) 3, item.getTier());
        }
        int width = index;
        int n = 1;
        String string2 = null;
        if (tip >= 0) {
            string2 = new StringBuffer(String.valueOf(TeamEditor.prefix)).append(tip).append(TeamEditor.suffix).toString();
            width = Math.max(index, Utils.font.stringWidth(string2));
            n = 2;
        }
        final BannerBox bannerBox = new BannerBox(n, x, y, width, 204);
        bannerBox.paint(graphics);
        bannerBox.drawLine(graphics, displayName, 16777215, 0);
        x = bannerBox.getArea().x;
        y = bannerBox.getArea().y + bannerBox.getLineHeight();
        GraphicsUtil.clipToScreen(graphics);
        graphics.setColor(16777215);
        if (tip >= 0) {
            graphics.drawString(string2, x, y, 20);
        }
    }

    /**
     * Supplies the turn data read when state 0 is entered and by update; it must be set before
     * setState(0).
     */
    public final void setOwner(final AnimationData owner) {
        this.owner = owner;
    }
}
