/*
 * Runs a screen that trades cards for coins through a state machine held in layer. enter shows the
 * key hints, sends command 17 and waits in the ready state; update turns the server's reply into
 * an exchange rate and opens numeric entry, or shows the server's message. In entry each key edits
 * the amount, and recalcCost keeps amount and cost in step with the entry box. Confirming raises a
 * second dialog whose accept sends command 19 with the amount and drops back to ready to await the
 * next reply.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 交换界面

public final class RechargeScreen2 extends UiNode {
    private static final int FLAG_READY = 100;         // 准备状态（初始值）
    private static final int FLAG_INPUT = 101;         // 数量输入状态
    private static final int FLAG_NO_CARD = 103;       // 提示框显示状态
    private static final int FLAG_CONFIRM = 104;       // 确认  状态（确认按钮显示）

    private MapPacket profile;    // 连接对象（收发充值相关数据）
    private DialogFrame menu;              // 界面背景框架
    private NumericEntry buttonBar;        // 数字输入框对象
    private boolean waiting;                 // 首次加载标记（为 true 时只绘制提示文本）

    private Image rechargeIcon;            // 充值界面标题图标
    private int cost;                        // 可获得的金币数
    private int amount;                      // 输入的卡片数量
    private int ratioNum;                    // 卡片与金币的兑换比例（分子）
    private int ratioDen;                    // 卡片与金币的兑换比例（分母）

    /**
     * State is reset on every entry, but the icon is loaded only once and kept across visits.
     */
    public final void enter() {
        // 暂停背景音乐
        AudioManager.getInstance().setEnabled(true);

        // 获取大厅连接
        profile = PacketRouter.getLobbyState();

        // 初始化界面组件
        menu = new DialogFrame();       // 充值界面主菜单
        buttonBar = new NumericEntry();         // 数字输入框

        // 拼接菜单文本
        StringBuffer sb = new StringBuffer();
        sb.append(GameConfig.F3).append(UiMessages.confirmOption);
        sb.append(GameConfig.goLeft).append(UiMessages.edit);
        sb.append(GameConfig.goUp).append(UiMessages.back);
        sb.append(GameConfig.start).append(UiMessages.exitOption);
        UiRenderer.showNotice(sb.toString());   // 显示菜单提示

        // 加载充值界面图标（仅首次加载）
        if (rechargeIcon == null) {
            rechargeIcon = UiAssets.loadUiImage("recharge");
        }

        // 向服务器发送请求（类型 17）
        Packet req = new Packet();
        req.setCommand(17);
        // The reply is not read here; update polls profile for it while layer is FLAG_READY.
        profile.send(req);

        // 初始化界面状态
        layer = FLAG_READY;             // 设为准备状态（等待服务器数据）
        // waiting makes render show only the header until the first reply; after a confirm it is
        // cleared so the form stays visible while the next reply is awaited.
        waiting = true;                   // 标记首次加载
    }

    /**
     * Only the ready state listens, so replies to both command 17 and command 19 land here. A rate
     * reply restarts the entry box and returns to input; a text reply opens the single-button
     * message box.
     */
    public final void update() {
        // 处理已取得服务器数据的界面刷新
        if (layer == FLAG_READY) {
            // 检查是否收到汇率数据
            if (profile.hasMapFlag) {
                profile.hasMapFlag = false;  // 重置标志（避免重复触发）
                ratioNum = profile.mapY;     // 记录分子（金币兑换数）
                ratioDen = profile.mapX;     // 记录分母（卡片数）

                // 拼接充值界面文本（卡片兑换比例提示）
                String infoText = Result.fillIntArray(UiMessages.cardRewardInfo, new int[]{ratioDen, ratioNum});
                // The template's {0} gets the card count (mapX) and {1} the coins (mapY); the text
                // box fills the space from five lines below y = 75 down to 50 pixels above the
                // bottom.
                TextBox.getInstance().showCentered(
                        infoText,
                        32,                    // 文本左边距
                        75 + 5 * Utils.fontHeight,  // 文本顶部位置
                        GameConfig.screenWidth - 62,  // 文本宽度
                        GameConfig.screenHeight - (75 + 5 * Utils.fontHeight) - 50  // 文本高度
                );

                buttonBar.start(0, profile.mapZ);  // 初始化数字输入框
                layer = FLAG_INPUT;            // 切换为输入状态
                return;
            } else if (profile.hasMapExtra) {
                // 收到提示信息
                profile.hasMapExtra = false;
                MessageBox.getInstance().showError(profile.mapFlagText);  // 显示提示框
                layer = FLAG_NO_CARD;        // 切换为提示框状态
            }
        }
    }

    /**
     * In input, 22 leaves the screen, 21 submits, 12 clears, 0 drops the last digit (unless the
     * NodeQueue head has y 52, when it goes to the entry box), and any other key goes to the entry
     * box as a digit key.
     */
    public final void onKey(int keyCode) {
        // 输入状态下的按键处理
        if (layer == FLAG_INPUT) {
            if (keyCode == 22) {
                pop();
                return;
            } else if (keyCode == 21) {
                // Asking for more cards than getGiftMoney reports shows an error, clears the entry
                // and moves to FLAG_NO_CARD. A cost of 0, from an empty entry or an amount too
                // small to earn a whole coin, leaves the key without effect.
                if (amount > Battlefield.getInstance().getPlayer().getGiftMoney()) {
                    MessageBox.getInstance().showError(UiMessages.notEnoughCards);
                    buttonBar.setValue(0);   // 重置输入
                    recalcCost();            // 重新计算金币
                    layer = FLAG_NO_CARD;  // 切换为提示框状态
                    return;
                } else if (cost > 0) {       // 输入框有数字且可兑换
                    // {0} gets the cards and {1} the coins; the alternate box runs in two-button
                    // mode, so its accept and cancel give codes 0 and 1.
                    String confirmText = Result.fillIntArray(UiMessages.confirmExchange, new int[]{amount, cost});
                    MessageBox.getAltInstance().showOptions(confirmText);
                    layer = FLAG_CONFIRM;  // 切换为确认状态
                    return;
                }
                return;
            } else if (keyCode == 12) {
                buttonBar.setValue(0);
            } else if (keyCode == 0 && NodeQueue.getHeadPosY() != 52) {
                buttonBar.setValue(buttonBar.getValue() / 10);
            } else {

                buttonBar.handleDigitKey(keyCode);
            }
            // Runs after every edit branch so the drawn amount and cost follow the entry box; the
            // early returns above handle their own state.
            recalcCost();                  // 重新计算金币（输入变化后）
        }
        // 提示框
        else if (layer == FLAG_NO_CARD) {
            Result res = MessageBox.getInstance().handleKey(keyCode);
            // MessageBox.handleKey returns a new Result on every path, so any key, a scroll key
            // included, closes the message and goes back to input.
            if (res != null) {
                layer = FLAG_INPUT;        // 切换回输入状态
            }
        } else if (layer == FLAG_CONFIRM) {
            Result res = MessageBox.getAltInstance().handleKey(keyCode);
            if (res.code == 1) {               // 取消
                layer = FLAG_INPUT;            // 切换回输入状态
                buttonBar.setValue(0);          // 重置输入
                recalcCost();                   // 重新计算金币
            } else if (res.code == 0) { // 确认
                Connection2 profileRef = profile;
                // The amount is read before the entry is cleared below, since recalcCost then sets
                // the field to 0.
                int amount = this.amount;          // 输入数量

                // 向服务器发送充值金币请求
                Packet req = new Packet();
                req.setCommand(19);
                req.writeInt(amount);
                profileRef.send(req);

                // 重置状态
                layer = FLAG_READY;          // 回到准备状态
                waiting = false;                 // 等待期间继续绘制界面内容
                buttonBar.setValue(0);          // 重置输入
                recalcCost();                   // 重新计算金币（归零）
            }
        }
    }

    public final void render(Graphics g) {
        // 提示框
        if (layer == FLAG_NO_CARD) {
            drawContent(g);
            MessageBox.getInstance().paint(g);   // 绘制提示弹窗
        } else if (layer == FLAG_CONFIRM) {
            drawContent(g);
            MessageBox.getAltInstance().paint(g);
        }
        // 准备状态
        else if (layer == FLAG_READY) {
            if (waiting) {
                UiRenderer.drawHeaderLeft(g);  // 绘制左对齐标题
            } else {
                drawContent(g);
                UiRenderer.drawHeaderLeft(g);  // 绘制左对齐标题（叠加显示）
            }
        }
        // 输入状态
        else if (layer == FLAG_INPUT) {
            drawContent(g);  // 绘制输入界面内容
        }
    }

    /**
     * Lays the form out in lines fontHeight + 2 apart from y = 60: the entry box with the amount,
     * the coins it would give, then getBoundMoney and getGiftMoney. Sprite frame 3 follows the
     * amount and getGiftMoney, frame 4 the cost and getBoundMoney.
     */
    private void drawContent(Graphics g) {
        menu.paint(g);
        GraphicsUtil.drawImageClipped(g, rechargeIcon, (GameConfig.screenWidth - 78) / 2, 18, 0, 169, 77, 14);
        UiRenderer.drawPanelFrame(g, 13, 42, GameConfig.screenWidth - 26, GameConfig.screenHeight - 80, 2305320, 255);
        GraphicsUtil.drawString(g, UiMessages.enterExchangeCardCount, 25, 60, 16777215);  // 标签：兑换卡片数量
        int inputBoxY = 60 + Utils.fontHeight + 2;
        int inputBoxHeight = Utils.fontHeight;
        UiAssets.drawPanel(g, 25, inputBoxY, 50, inputBoxHeight, 6311019);
        UiRenderer.drawNumberRightAligned(g, 0, amount, 70, inputBoxY + inputBoxHeight / 2 - 4);
        UiAssets.getCoinSprite().drawRegion(g, 80, inputBoxY + inputBoxHeight / 2 - 5, 3);
        int exchangeableY = inputBoxY + inputBoxHeight + 2;
        GraphicsUtil.drawString(g, UiMessages.exchangeableLabel, 25, exchangeableY, 16750848);  // 标签：可兑换
        int exchangeableNumY = exchangeableY + Utils.fontHeight + 2;
        int costNumX = UiRenderer.drawNumber(g, 0, cost, 25, exchangeableNumY + Utils.fontHeight / 2 - 4);
        UiAssets.getCoinSprite().drawRegion(g, costNumX + 6, exchangeableNumY + Utils.fontHeight / 2 - 4, 4);
        int ownedY = exchangeableNumY + Utils.fontHeight + 2;
        GraphicsUtil.drawString(g, UiMessages.ownedLabel, 25, ownedY, 6737151);  // 标签：拥有
        int ownedPointsX = UiRenderer.drawNumber(g, 0, Battlefield.getInstance().getPlayer().getBoundMoney(), 25 + 5 * Utils.chineseCharWidth, ownedY + Utils.fontHeight / 2 - 4);
        UiAssets.getCoinSprite().drawRegion(g, ownedPointsX + 6, ownedY + Utils.fontHeight / 2 - 4, 4);
        int ownedCardsX = UiRenderer.drawNumber(g, 0, Battlefield.getInstance().getPlayer().getGiftMoney(), ownedPointsX + 20, ownedY + Utils.fontHeight / 2 - 4);
        UiAssets.getCoinSprite().drawRegion(g, ownedCardsX + 6, ownedY + Utils.fontHeight / 2 - 4, 3);
        int lineY = ownedY + Utils.fontHeight + 2;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(10066329);
        g.fillRect(25, lineY, GameConfig.backRect.width - 62, 1);  // 长度：背景区域宽度 - 62
        TextBox.getInstance().paint(g);                 // 绘制文本框内容
        UiRenderer.drawNotice(g);                       // 绘制顶部提示文本
    }

    // 重新计算可获得的金币数
    private void recalcCost() {
        // Multiplying before dividing keeps precision, and integer division truncates: 3 cards at
        // ratioNum 5, ratioDen 2 give 15 / 2 = 7 coins. ratioDen is 0 until the first rate reply,
        // which gives cost 0.
        amount = buttonBar.getValue();                 // 获取输入框当前值（卡片数量）
        // 金币数 = 卡片数量 * 兑换比例（分子/分母，整数运算）
        cost = ratioDen == 0 ? 0 : amount * ratioNum / ratioDen;
    }
}
