/*
 * Shows a character's equipment as a two-column, six-row slot grid beside a hero avatar, an item
 * header (name, kind, rank, count) and a list of stats. The request constructor sends command 6 on
 * the inventory connection and sets waiting. update polls that connection's reply flag: on entry
 * type 0 it copies the reply's detail, equipment and profile and builds the avatar, and on any
 * other type it opens an error box. The data constructor takes everything at once and registers
 * itself as the player-state listener. Once data exists, handleInput moves the selected slot,
 * opens the selected item's description or exits with code 1, and render draws the grid with a
 * banner for the selected slot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemGridScreen extends GameScreen implements Listener {
    private Equipment character;         // 装备/角色数据
    private ItemStat itemInfo;           // 道具基本信息
    private MapObject itemDetail;        // 道具详细信息（可能为空）
    private HeroAvatar statPanel;       // 用于显示角色形象的面板
    /**
     * True only for the constructor given data directly; render uses it to pick the header layout
     * and where the box's version and flags come from.
     */
    private boolean detailMode;          // 是否直接使用传入的数据构造
    /**
     * Grid index 0 to 11: the column is index / 6 and the row is index % 6, so 0 to 5 run down the
     * left column and 6 to 11 down the right. It starts at 0.
     */
    private int selectedSlot;            // 当前选中的装备栏位索引

    // 装备栏位名称数组（光标所在栏位无装备时显示）
    public static final String[] slotIcons = {
        UiMessages.headSlotLabel, 
        UiMessages.neckSlotLabel, 
        UiMessages.armorLabel, 
        UiMessages.beltLabel,
        UiMessages.weaponLabel, 
        UiMessages.shoesLabel, 
        UiMessages.gloveLabel, 
        UiMessages.treasureLabel,
        UiMessages.rankLabel3, 
        UiMessages.rankLabel3, 
        UiMessages.shieldLabel, 
        UiMessages.guardianClassLabel};

    /**
     * Set only by the request constructor and cleared in update once the reply flag is seen; while
     * true, render draws just the header and handleInput ignores keys.
     */
    private boolean waiting;             // 是否正在等待服务器应答
    private boolean showingMessage;      // 是否正在显示消息框
    private MessageBox messageBox;       // 消息提示框，如错误提示等
    private int panelX = 70;             // 物品名称的X坐标
    private int panelY = 36;             // 物品名称的Y坐标
    private boolean cursorVisible;       // 是否显示光标
    private boolean showBackground;      // 是否显示背景

    /**
     * 构造函数：向服务器请求装备数据，收到应答后在 update() 中填充界面
     */
    public ItemGridScreen(int pageId, byte category) {
        // Request mode: the reply flag is cleared before sending, so a flag left from an earlier
        // reply is not taken by update as the answer to this request.
        detailMode = false;
        // 重置收包状态
        PacketRouter.getInventoryState().hasBuffFlag = false;
        Connection2 inventoryConn = PacketRouter.getInventoryState();
        Packet request = new Packet();
        request.setCommand(6);
        request.setStatus(category);
        // The request carries command 6, the category as status, a four-byte body, and then pageId
        // written with writeInt.
        request.setBody(new byte[4]);      // 四字节填充
        request.writeInt(pageId);

        inventoryConn.send(request);          // 发送请求
        waiting = true;
        showingMessage = false;
        cursorVisible = true;
        showBackground = true;
        // Detaches whatever screen was registered on the player state; this screen registers
        // itself only in the data constructor.
        PacketRouter.getPlayerState().listener = null;    // 重置状态页面
    }

    /**
     * 构造函数：通过指定角色和道具信息构造界面
     */
    public ItemGridScreen(Equipment equipment, ItemStat stat, MapObject detail) {
        this.character = equipment;
        this.itemInfo = stat;                 // 基础物品信息
        this.itemDetail = detail;             // 详细物品信息
        detailMode = true;
        waiting = false;
        showingMessage = false;
        cursorVisible = true;
        // No backdrop is drawn in this mode, unlike the request mode.
        showBackground = false;

        statPanel = new HeroAvatar();
        // 显示角色外观（发色、脸、性别、等级）
        BattleScene2 scene = Battlefield.getInstance().getPlayer();
        // The avatar here is built from the local player's info and map layer, not from detail.
        statPanel.setAppearanceAndLevel(
                scene.createInfo().rankId, 
                scene.createInfo().grade, 
                scene.createInfo().tier, 
                scene.createInfo().slot);
        statPanel.applyState(scene.getMapLayer());
        // Makes this screen the player-state listener; refreshStats reads the cache of that same
        // player state.
        PacketRouter.getPlayerState().listener = this;      // 注册当前界面
    }

    @Override
    public final void render(Graphics g) {
        // 绘制背景框
        if (showBackground) {
            UiRenderer.paintBackdrop(g, 0);
            UiRenderer.drawFrameStyle(g, 4, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }

        // 等待服务器响应
        if (waiting) {
            // While waiting, nothing below is drawn; the backdrop above is still drawn when
            // showBackground is set.
            UiRenderer.drawHeaderLeft(g);
            return;
        }

        // 显示物品详情
        if (itemDetail != null) {
            // Everything from here on needs itemDetail; after a failed reply, or a null detail in
            // the data constructor, only the backdrop and the message box appear.
            if (detailMode) {
                GraphicsUtil.fillRectClipped(g, 7, 23, 226, 28, 0x19201D);
                UiRenderer.drawBorderedBox(g, 7, 50, 226, 235);
                UiRenderer.drawIntro(g);
                // The name's y is panelY raised by half a font height, and its colour comes from
                // the item's rank.
                GraphicsUtil.drawStringClipped(g, itemInfo.name, panelX, panelY - Utils.fontHeight / 2, 24, Unit.getRankColor(itemInfo.rank));
                UiAssets.drawAAFrame(g, itemInfo.kind, 90, 29, 20); // 图标
                UiAssets.drawBFrame(g, itemInfo.rank, 145, 29, 20); // 品级
                // The value returned by drawNumber, plus one, is used as the x of glyph 18, so the
                // glyph's position follows the drawn count.
                UiAssets.drawFontText(g, 18, UiRenderer.drawNumber(g, 0, itemInfo.count, 201, 33) + 1, 31); // 数量
            } else {
                GraphicsUtil.fillRectClipped(g, 7, 8, 226, 43, 0x19201D);
                UiRenderer.drawBorderedBox(g, 7, 50, 226, 235);
                UiRenderer.drawIntro(g);
                // With an empty label, the name sits alone at y 21. Otherwise the name moves up to
                // 12 and the label follows at 29 in brackets, so label X becomes [X].
                if (itemDetail.label.length() == 0) {
                    GraphicsUtil.drawStringClipped(g, itemInfo.name, 17, 21, 20, Unit.getRankColor(itemInfo.rank));
                } else {
                    GraphicsUtil.drawStringClipped(g, itemInfo.name, 17, 12, 20, Unit.getRankColor(itemInfo.rank));
                    StringBuffer buf = new StringBuffer();
                    buf.append((new StringBuffer()).append("[").append(itemDetail.label).append("]").toString());
                    GraphicsUtil.drawStringClipped(g, buf.toString(), 17, 29, 20, 0x3366FF);
                }

                UiAssets.drawAAFrame(g, itemInfo.kind, 88, 24, 20);
                UiAssets.drawBFrame(g, itemInfo.rank, 144, 24, 20);
                UiAssets.drawFontText(g, 18, UiRenderer.drawNumber(g, 0, itemInfo.count, 201, 26) + 1, 24);
            }

            // 角色形象显示区域
            GraphicsUtil.fillRectClipped(g, 55, 68, 130, 71, 0x191D19);
            GraphicsUtil.drawRectOutline(g, 55, 68, 130, 71, 0x777777);
            statPanel.paintHero(g, 120, 127);

            // After a successful reply, character is itemDetail.equipment, so both branches read
            // the same object; the two can differ only in the data constructor.
            UiAssets.drawBox(g, detailMode ? character.version : itemDetail.equipment.version,
                    detailMode ? character.flags : itemDetail.equipment.flags, 182, 114);

            // 属性列表
            GraphicsUtil.fillRectClipped(g, 56, 149, 130, 123, 0x191D19);
            GraphicsUtil.drawRectOutline(g, 56, 149, 130, 123, 0x777777);
            UiAssets.drawFontText(g, 12, 68, 155);
            UiRenderer.drawSeparatedNumber(g, 0, itemDetail.x, itemDetail.y, 126, 158);
            UiAssets.drawFontText(g, 8, 68, 173);
            UiRenderer.drawNumber(g, 0, itemDetail.width, 126, 176);

            UiAssets.drawFontText(g, 13, 68, 191);
            UiRenderer.drawNumber(g, 0, itemDetail.height, 126, 194);
            UiAssets.drawFontText(g, 9, 68, 208);
            UiAssets.drawSymbol(g, 0, UiRenderer.drawNumber(g, 0, itemDetail.kind, 126, 211), 210);

            UiAssets.drawFontText(g, 5, 68, 226);
            UiRenderer.drawNumberRightAligned(g, 0, itemDetail.offsetX, 100, 238);
            UiAssets.drawFontText(g, 3, 124, 226);
            UiRenderer.drawNumberRightAligned(g, 0, itemDetail.offsetY, 156, 238);

            UiAssets.drawFontText(g, 2, 68, 248);
            UiRenderer.drawNumberRightAligned(g, 0, itemDetail.sizeX, 100, 259);
            UiAssets.drawFontText(g, 4, 124, 248);
            UiRenderer.drawNumberRightAligned(g, 0, itemDetail.sizeY, 156, 259);

            // 绘制装备栏位（2列 × 6行）
            for (int col = 0; col < 2; col++) {
                // Column 0 starts at x 13 and column 1 at x 193, and rows are 35 pixels apart from
                // y 60, so slot 8 (column 1, row 2) sits at 193, 130.
                int baseX = 13 + col * 180;
                for (int row = 0; row < 6; row++) {
                    int baseY = 60 + row * 35;

                    // The top row uses region 5, the bottom row region 7, and the four middle rows
                    // region 6.
                    int frame = (row == 0) ? 0 : (row == 5) ? 2 : 1;
                    UiAssets.getItemsBox().drawRegion(g, baseX, baseY, frame + 5);
                    UiAssets.getItemsBox().drawRegion(g, baseX + 4, baseY + 5, 8);

                    int x = baseX + 17;
                    int y = baseY + 18;
                    int index = col * 6 + row;
                    if (index != -1) {
                        // The shadow frame is chosen by grid index, so each of the 12 slots has
                        // its own frame, drawn before any item.
                        UiAssets.getEquipShadow().drawRegionFlipped(g, x, y, index, 3); // 绘制部位阴影
                    }

                    // 绘制栏位中的装备
                    int slotIndex = col * 6 + row;
                    // An empty slot returns null, so only its frame and shadow are drawn.
                    InventoryItem inv = getSlotItem(slotIndex);
                    if (inv != null) {
                        inv.draw(g, baseX + 17, baseY + 18, true);
                    }

                    // 绘制选中框
                    if (cursorVisible && selectedSlot == slotIndex) {
                        // Drawn after the item, so the selection frame lies on top of it.
                        InventoryItem.drawEmptySlot(g, baseX + 4, baseY + 5);
                    }
                }
            }

            // 绘制选中栏位的部位名称或道具名
            if (cursorVisible) {
                // The same column and row arithmetic as the grid loop places the banner under the
                // selected slot, 36 pixels below its base.
                int col = selectedSlot / 6;     // 选中列
                int row = selectedSlot % 6;      // 选中行
                int x = 13 + col * 180;          // X 基准坐标
                int y = 60 + row * 35;           // Y 基准坐标

                InventoryItem item = getSlotItem(selectedSlot);
                // Slot 11 always shows its slot label, even when it holds an item; other filled
                // slots show the item's name in the item's colour.
                if (item != null && selectedSlot != 11) {
                    // 栏位有装备时显示装备名称
                    BannerBox banner = new BannerBox(item.getDisplayName(), x + 17, y + 36, item.getColor(), 204);
                    banner.paint(g);
                } else {
                    // 显示部位名称
                    BannerBox banner = new BannerBox(slotIcons[selectedSlot], x + 17, y + 36, 0xFFFFFF, 204);
                    banner.paint(g);
                }
            }
        }

        // 绘制提示信息框
        if (showingMessage) {
            messageBox.paint(g);
        }
    }

    /**
     * 获取当前角色数据
     */
    public final Equipment getCharacter() {
        return character;
    }

    /**
     * 获取当前物品基本数据
     */
    public final ItemStat getItemInfo() {
        return itemInfo;
    }

    /**
     * 获取当前道具详情信息
     */
    public final MapObject getItemDetail() {
        return itemDetail;
    }

    /**
     * 获取指定栏位（0~11）的装备
     */
    public final InventoryItem getSlotItem(int slot) {
        // Maps a grid index to the equipment's slot codes, for example grid 0 reads slot 5 and
        // grid 7 reads slot 12; indices outside 0 to 11 return null. character must be non-null.
        Equipment e = character;
        switch (slot) {
            case 0: return e.getSlot((byte) 5);
            case 1: return e.getSlot((byte) 11);
            case 2: return e.getSlot((byte) 4);
            case 3: return e.getSlot((byte) 6);
            case 4:
                InventoryItem weapon = e.getSlot((byte) 1);
                // Grid 4 prefers slot 1 and falls back to slot 2 when slot 1 is empty.
                return (weapon != null) ? weapon : e.getSlot((byte) 2); // 为空时取另一栏位
            case 5: return e.getSlot((byte) 8);
            case 6: return e.getSlot((byte) 7);
            case 7: return e.getSlot((byte) 12);
            case 8: return e.getSlot((byte) 9);
            case 9: return e.getSlot((byte) 10);
            case 10:
                InventoryItem mainWeapon = e.getSlot((byte) 3);
                return (mainWeapon != null) ? mainWeapon : null;
            case 11: return e.getSlot((byte) 13);
            default: return null;
        }
    }

    /**
     * 获取当前选中格子的索引
     */
    public final int getSelectedSlot() {
        return selectedSlot;
    }

    @Override
    public final void update() {
        // 数据返回处理
        if (waiting && PacketRouter.getInventoryState().hasBuffFlag) {
            // The flag is cleared before the reply is read, so each reply is handled only once.
            PacketRouter.getInventoryState().hasBuffFlag = false;
            byte code = PacketRouter.getInventoryState().entryType;
            // Entry type 0 means the reply carries data; any other value opens the not-found error
            // and leaves itemDetail null.
            if (code == 0) {
                // 得到详情数据
                itemDetail = PacketRouter.getInventoryState().battleInfo;
                character = itemDetail.equipment;
                itemInfo = itemDetail.entry.profile;
                statPanel = new HeroAvatar();
                // The avatar uses the reply profile's kind, rank and rangeA plus the entry flag,
                // unlike the data constructor, which copies the local player.
                statPanel.setAppearanceAndLevel(itemInfo.kind, itemInfo.rank, itemInfo.rangeA, itemDetail.entry.flag);
                statPanel.applyState(itemDetail.entry.sprites);
            } else {
                StringBuffer errorBuf = new StringBuffer();
                errorBuf.append(UiMessages.characterNotFoundMsg);
                messageBox = new MessageBox();
                messageBox.showError(errorBuf.toString());
                showingMessage = true;
            }
            // Cleared on both outcomes, so key handling and drawing resume either way.
            waiting = false;
        }

        // 刷新角色形象
        if (!waiting && statPanel != null) {
            statPanel.refresh();
        }
    }

    @Override
    public final Result handleInput(int key) {
        if (!waiting) {
            // 显示消息框时，处理消息框按键
            if (showingMessage) {
                // While the box is open, every key goes to it and the cursor does not move.
                Result msgResult = messageBox.handleKey(key);
                if (msgResult.code == 1) {
                    showingMessage = false;
                    // When the error box closes, itemDetail is still null and there is nothing to
                    // show, so the box's result closes the screen; when data exists, the grid
                    // simply resumes.
                    if (itemDetail == null) {
                        return msgResult;
                    }
                }
            } else if (key == 22) {
                // 取消或退出
                return new Result(1);
            } else if (key == 21 || key == 5) {
                // 显示选中道具的详细说明
                if (selectedSlot != 11) {
                    // Keys 21 and 5 both open the description; slot 11 and empty slots do nothing.
                    InventoryItem item = getSlotItem(selectedSlot);
                    if (item != null) {
                        // The description uses the character's extra data and a type code adjusted
                        // by mapTypeCode for the selected slot.
                        StringBuffer buf = item.info.describe(
                                character.getExtra(),
                                mapTypeCode(item.getSocketCount()),
                                false);
                        messageBox = new MessageBox();
                        messageBox.showWithMode(buf.toString(), (byte) 1);
                        showingMessage = true;
                    }
                }
            } else {
                // 方向键移动格子
                moveCursor(key);
            }
        }
        // Every key that does not exit returns code 2, which keeps the screen open.
        return new Result(2);
    }

    /**
     * 将装备栏位索引转换为道具分类代码
     */
    public final byte mapTypeCode(byte baseType) {
        // Only slots 8, 9 and 10 change the code: 8 gives 9 and 9 gives 10, while 10 keeps 1 and
        // turns anything else into 3, so base 2 on slot 10 becomes 3.
        if (selectedSlot == 8) return 9;
        else if (selectedSlot == 9) return 10;
        else if (selectedSlot == 10) {
            return (baseType == 1) ? baseType : 3;
        }
        return baseType;
    }

    /**
     * 移动光标（选择装备栏位）
     * @param dir 0=左, 1=下, 2=右, 3=上
     */
    public final void moveCursor(int dir) {
        // The cursor stops at the edges instead of wrapping: left from 8 gives 2, right from 2
        // gives 8, and up from 6 stays at 6 because 6 % 6 is 0. Other key values leave the slot
        // unchanged.
        if (dir == 0) {
            if (selectedSlot >= 6) selectedSlot -= 6;
        } else if (dir == 2) {
            if (selectedSlot < 6) selectedSlot += 6;
        } else if (dir == 3) {
            if (selectedSlot % 6 > 0) selectedSlot--;
        } else if (dir == 1) {
            if (selectedSlot % 6 < 5) selectedSlot++;
        }
    }

    /**
     * 设置光标是否显示
     */
    public final void setCursorVisible(boolean visible) {
        cursorVisible = visible;
    }

    /**
     * 刷新角色形象面板
     */
    public final void refreshStats() {
        // statPanel must already exist, which holds after the data constructor or a successful
        // reply; this re-reads the local player's info and the player state's cache.
        BattleScene2 scene = Battlefield.getInstance().getPlayer();
        statPanel.setAppearanceAndLevel(
                scene.createInfo().rankId,      // 发型
                scene.createInfo().grade,      // 脸型
                scene.createInfo().tier,    // 性别
                scene.createInfo().slot);    // 等级
        statPanel.applyState(PacketRouter.getPlayerState().getCache());
    }
}
