/*
 * Runs short request dialogs whose behaviour is fixed by the mode the constructor sets. Modes 0, 2
 * and 3 send an invite or trade request when their checks pass, then only show a message box and
 * pass back its key result. Mode 1 shows an action menu, turns the pick into a state, sends it
 * through the trade state with the target id, and then shows a matching message; one constructor
 * can also start it with the state already chosen. Mode 4 offers two distribution options, asks
 * for confirmation in a second step, and then sends command 2406 on the chat connection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 显示/处理各类邀请、请求与确认的消息弹窗
 */
public final class TaskDialog extends GameScreen {
    // UI 类型：0-4 根据业务分支，具体见构造分支
    private byte mode;
    // 内部子状态：模式 4 分两段交互（先选分配方式，再弹确认框）
    private byte subMode;
    // 共用消息弹窗（提示、错误、确认等）
    private MessageBox messageBox;
    // 业务目标 ID（邀请目标、操作对象等）
    private int targetId;
    // 附加显示名称（拼接到消息文本中）
    private String targetName;
    // 模式 1 中选中的操作（-1 表示尚未选择）
    private byte state;
    // 选项菜单
    private NumberedMenu featureMenu;
    // 菜单项与业务动作的映射（用于模式 1）
    private int[] actionIds;
    // 菜单项显示文本（用于模式 1）
    private String[] featureLabels = {
        UiMessages.attackLabel, 
        UiMessages.killLabel, 
        UiMessages.formGroupLabel, 
        UiMessages.groupDamageLabel};
    // 模式 4 中选中的分配方式索引，确认后随请求发送至服务器
    private int choice;

    /**
     * 构造函数：根据传入的模式（mode）发送相应请求并显示提示
     *
     * @param mode   弹窗类型
     * @param id     目标ID
     * @param name   目标名称
     */
    public TaskDialog(byte mode, int id, String name) {
        // Mode 1, and any value outside 0 to 3, builds neither a box nor a menu in this
        // constructor.
        this.mode = mode;

        switch (mode) {
            case 0: {
                // A sourceKind of -1 blocks the invite: only the error is shown and nothing is
                // sent. The early return keeps mode 0, so render and handleInput use this box.
                if (PacketRouter.getCameraState().sourceKind == -1) {
                    // 条件不满足，只显示提示
                    messageBox = new MessageBox();
                    StringBuffer buf = new StringBuffer();
                    buf.append(UiMessages.noGuildCannotInvite);
                    messageBox.showError(buf.toString());
                    return;
                }

                // 发送邀请封包至服务器
                Connection2 clanState = PacketRouter.getCameraState();
                Packet packet = new Packet();
                packet.setCommand(4880);  // 协议命令号
                packet.writeInt(id);     // 邀请目标ID
                clanState.send(packet);

                // 弹出提示消息：已发送邀请
                messageBox = new MessageBox();
                String inviteMsg = Result.fillStr(
                        UiMessages.guildInviteMsg, name, 0);
                messageBox.showError(inviteMsg);
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                // mode == 2：队伍邀请
                if (TitleManager.getInstance().size() > 0) {
                    // The active and full checks apply only when the title list has entries; with
                    // an empty list the invite is sent at once. The team counts as full when its
                    // size equals TitleManager.defaultMode.
                    if (!TitleManager.getInstance().isCurrentActive()) {
                        messageBox = new MessageBox();
                        StringBuffer buf = new StringBuffer();
                        buf.append(UiMessages.notTeamLeaderInvite);
                        messageBox.showError(buf.toString());
                        return;
                    }
                    if (TitleManager.getInstance().size() == TitleManager.defaultMode) {
                        // 队伍已满员
                        messageBox = new MessageBox();
                        StringBuffer buf = new StringBuffer();
                        buf.append(UiMessages.teamFullMsg);
                        messageBox.showError(buf.toString());
                        return;
                    }
                }

                // 发送队伍邀请封包
                Connection2 chatState = PacketRouter.getChatState();
                Packet packet = new Packet();
                packet.setCommand(2304);              // 协议命令号
                packet.setStatus((byte) 0);
                packet.setBody(new byte[4]);    // 预留字段，填充4字节
                packet.writeInt(id);           // 被邀请目标ID
                chatState.send(packet);

                // 提示：邀请已发送
                messageBox = new MessageBox();
                String teamInviteMsg = Result.fillStr(
                        UiMessages.teamInviteMsg, name, 0);
                messageBox.showError(teamInviteMsg);
                break;
            }
            case 3: {
                // mode == 3：交易邀请
                BattleScene2 localPlayer = Battlefield.getInstance().getPlayer();
                // While the local player is in transition, the trade is refused and nothing is
                // sent.
                if (localPlayer.getInTransition()) {
                    // 当前不可交易
                    StringBuffer buf = new StringBuffer();
                    buf.append(UiMessages.cannotTradeHangUp);
                    messageBox = new MessageBox();
                    messageBox.showError(buf.toString());
                    return;
                }

                // 替换类型 2 的效果为新的状态弹窗
                EffectManager.getInstance().removeEffectByType((byte) 2);
                // The status dialog for this target is added after any type 2 effect has been
                // removed, and before the trade packet goes out.
                EffectManager.getInstance().addEffect(Dialog.createStatusDialog((byte) 1, id, name));

                // 发送交易封包
                Connection2 clanState = PacketRouter.getClanState();
                Packet packet = new Packet();
                packet.setCommand(2816);
                packet.setStatus((byte) 0);
                packet.setBody(new byte[4]);
                packet.writeInt(id);     // 目标 ID
                clanState.send(packet);

                // 弹窗提示已发起交易请求
                String tradeMsg = Result.fillStr(
                        UiMessages.tradeRequestSentMsg, name, 0);
                messageBox = new MessageBox();
                messageBox.showError(tradeMsg);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 第二个构造函数：以已选定的操作直接显示结果消息
     *
     * @param requestType 目标ID
     * @param targetId    目标名称
     * @param state       选定的操作
     */
    public TaskDialog(int requestType, String targetId, byte state) {
    	// requestType is stored as the target id and targetId as the name. There is no menu:
    	// refreshMessage sends the request for state at once, so state must be 1 to 4.
    	mode = 1;
        this.targetId = requestType;         // 目标 ID
        this.targetName = targetId;             // 目标名称
        this.state = state;               // 选定的操作
        refreshMessage();                      // 刷新弹窗内容
    }
    
    public TaskDialog(byte mode, int x, int y) {
        
        // The mode argument is not read; this constructor always builds the distribution menu in
        // mode 4.
        this.mode = 4;
        this.featureMenu = new NumberedMenu();
        byte curMode = PacketRouter.getChatState().level; // 当前分配方式
        String[] options = new String[2];
        // The option matching the chat state's level gets a trailing asterisk, so level 1 marks
        // the second option; any other level marks neither.
        options[0] = UiMessages.distributeSquad + (curMode == 0 ? "*" : "");
        options[1] = UiMessages.distributeLeader + (curMode == 1 ? "*" : "");
        featureMenu.showItems(options, x, y);
        this.subMode = 0;
    }

    /**
     * 第三个构造函数：显示可选操作菜单
     *
     * @param index   目标ID
     * @param message 目标名称
     */
    public TaskDialog(int index, String message, int offsetX, int offsetY) {
        // 设置当前界面类型为 1
        this.mode = 1;
        this.targetId = index;         // 目标 ID（根据构造参数传入）
        this.targetName = message;             // 目标名称
        this.state = -1;               // 初始状态为-1，表示尚未做出选择

        // Four actions need both an active current title and a target missing from the title list;
        // otherwise only actions 0 and 1 are offered.
        if (TitleManager.getInstance().isCurrentActive()
                && TitleManager.getInstance().findById(this.targetId) == null) {
            // 目标不在列表中时提供全部四个操作
            actionIds = new int[4];
            // actionIds[0] stays 0 from array creation, so the ids run 0 to 3 in order and each
            // menu row shows the label at its own index.
            actionIds[1] = 1;
            actionIds[2] = 2;
            actionIds[3] = 3;
            // 设置菜单项
            String[] opts = new String[4];
            for (int i = 0; i < opts.length; i++) {
                opts[i] = featureLabels[actionIds[i]];
            }
            featureMenu = new NumberedMenu();
            featureMenu.showItems(opts, offsetX, offsetY);   // 显示菜单项
        } else {
            // 否则只提供前两个操作
            actionIds = new int[2];
            actionIds[1] = 1;
            // 设置菜单项
            String[] opts = new String[2];
            for (int i = 0; i < opts.length; i++) {
                opts[i] = featureLabels[actionIds[i]];
            }
            featureMenu = new NumberedMenu();
            featureMenu.showItems(opts, offsetX, offsetY);   // 显示菜单项
        }
    }

    /** 该界面所有更新逻辑都在 handleInput() 中完成 */
    @Override
    public final void update() {
    }

    /** 绘制逻辑：根据模式分别绘制菜单或消息框 */
    @Override
    public final void render(Graphics g) {
        switch (mode) {
            case 0:
            case 2:
            case 3:
                messageBox.paint(g);
                return;

            case 1:
                if (state == -1) {
                    featureMenu.paint(g);
                } else {
                    messageBox.paint(g);
                }
                return;

            case 4:
            	// subMode 0 draws the menu and subMode 1 the confirmation box; no other value
            	// draws anything.
            	switch(subMode) {
            	case 0:
            		featureMenu.paint(g);
            		break;
            	case 1:
            		messageBox.paint(g);            		
            		break;
            	}
            	return;
            	default:
                    return;
        }
    }

    /** 处理输入（键盘事件），由主循环调度 */
    @Override
    public final Result handleInput(int key) {
        switch (mode) {
            case 0:
            case 2:
            case 3:
                return messageBox.handleKey(key);
            case 4:
                switch(subMode) {
                case 0:
                	// On a menu pick (code 0), the confirmation box replaces the menu and subMode
                	// advances. The menu result is returned unchanged in every case.
                	Result r = featureMenu.handleKey(key);
                	if(r.code == 0) {
                		choice = r.value;  // 分配方式索引
                        String modeTitle = "", modeDesc = "";
                        // Only choices 0 and 1 fill in the title and description; any other value
                        // leaves both empty.
                        switch (choice) {
                            case 0:
                                modeTitle = UiMessages.team;
                                modeDesc = UiMessages.teamSplitTreasureDesc;
                                break;
                            case 1:
                                modeTitle = UiMessages.teamLeaderLabel;
                                modeDesc = UiMessages.leaderSplitRightsDesc;
                                break;
                        }
                        // 拼接确认说明
                        StringBuffer confirmMsg = new StringBuffer();
                        confirmMsg.append(Result.fillStr(
                                UiMessages.askSplitModeMsg, modeTitle, 0));
                        confirmMsg.append(modeDesc);
                        messageBox = new MessageBox();
                        messageBox.showOptions(confirmMsg.toString());
                		subMode++;
                		
                	}
                	
                    return r;
                case 1:
                	r = messageBox.handleKey(key);
                	// Only a confirm (code 0) sends command 2406 with the chosen index as one
                	// byte, and the code is then changed to 1 before returning.
                	if(r.code == 0) {
                		Connection2 chatState = PacketRouter.getChatState();
                        Packet packet = new Packet();
                        packet.setCommand(2406);
                        packet.writeByte((byte) choice);  // 分配方式
                        chatState.send(packet);           // 发送给服务器
                        r.code = 1;
                	}
                	
                    return r;
                default:
                    return null;
                }
            case 1:
                if (state == -1) {
                    // 菜单选择中
                    Result menuResult = featureMenu.handleKey(key);
                    // Action ids map to states as 0 to 1, 1 to 3, 2 to 2 and 3 to 4.
                    // refreshMessage then sends the request and, since state is no longer -1, a
                    // message replaces the menu.
                    if (menuResult.code == 0) {
                        int idx = menuResult.value;
                        if (actionIds[idx] == 0) {
                            state = 1;
                        } else if (actionIds[idx] == 1) {
                            state = 3;
                        } else if (actionIds[idx] == 2) {
                            state = 2;
                        } else if (actionIds[idx] == 3) {
                            state = 4;
                        }
                        refreshMessage();
                    } else if (menuResult.code == 1) {
                        // Code 1 cancels: value becomes -1 and the result is returned. Any other
                        // code keeps the menu open with code 2.
                        menuResult.value = -1;  // 标记为取消
                        return menuResult;
                    }
                    return new Result(2);
                } else {
                    // 已选择，进入消息框
                    return messageBox.handleKey(key);
                }
        }
        // Modes outside 0 to 4 return null.
        return null;
    }
    private void refreshMessage() {
        // 提交选定的操作并展示对应信息
        SystemPacket tradeState = PacketRouter.getTradeState();
        // The request for state and target is sent every time this runs, before the message is
        // chosen.
        tradeState.sendValueRequest(state, targetId);

        String displayMsg;
        if (state == 3) {
            displayMsg = Result.fillStr(
                    UiMessages.duelInviteServerMsg, targetName, 0);
        } else if (state == 4) {
            displayMsg = Result.fillStr(
                    UiMessages.duelInviteTeamMsg, targetName, 0);
        } else {
            // 根据 state 获取操作名称
            String inviteMsg = UiMessages.inviteSentWaitReply;
            // For states 1 and 2, selOrder picks the label: state 1 reads selOrder[0] = 0 and
            // state 2 reads selOrder[1] = 2, so each shows the label of the menu action that
            // produced it.
            int[] selOrder = new int[4];
            selOrder[1] = 2;
            selOrder[2] = 1;
            selOrder[3] = 3;
            String selectedTitle = featureLabels[selOrder[state - 1]];
            displayMsg = Result.fillStr(inviteMsg, selectedTitle, 0);
        }
        messageBox = new MessageBox();
        messageBox.showError(displayMsg);
    }

}
