/*
 * Fills the shared CommandForm with a duration choice, a reason field of up to 50 characters, the
 * target's name and a warning, then shows it in place of the game canvas. commandAction handles
 * the form's two commands. The left one checks the reason and sends command 40 on the NPC
 * connection, and the right one cancels; either way the form is emptied and the canvas is shown
 * again. The game loop learns the outcome through handleInput, which reports 1 for cancelled, 0
 * for confirmed and 2 while the form is still open.
 */
package unnamed;

import com.evrabex.GameCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * 选择时长、填写理由并向服务器发送请求的表单
 */
public final class MessageSendForm extends GameScreen implements CommandListener {
    // 时长选项的值数组（以分钟为单位）
    // 分别对应：10分钟、30分钟、1小时、8小时、24小时
    private static final short[] DURATIONS_MINUTES = new short[]{10, 30, 60, 480, 1440};

    /**
     * Set by commandAction and read by handleInput, which the game loop polls; both flags are
     * reset at the end of the constructor.
     */
    private boolean cancelled;             // 用户是否取消（点击取消按钮触发）
    private boolean confirmed;             // 用户是否已确认提交（点击确认按钮触发）
    private ChoiceGroup durationChoice;    // 时长选项组件
    private TextField messageField;        // 输入理由的文本框
    private String targetName;             // 目标玩家名
    private int targetId;                  // 目标玩家 ID

    public MessageSendForm(int targetId, String targetName) {
        // 获取共享的 CommandForm 实例，用于构建 UI
        CommandForm form = CommandForm.getInstance();
        // The form is a shared singleton, so earlier items are removed before this screen's items
        // are appended.
        form.deleteAll();                                  // 清除之前留存的内容
        form.setTitle(UiMessages.banLabel);        // 设置标题

        // 保存目标信息
        this.targetName = targetName;
        this.targetId = targetId;

        // 初始化时长选择组件
        durationChoice = new ChoiceGroup(UiMessages.muteDurationPrompt, ChoiceGroup.POPUP);
        durationChoice.append(UiMessages.tenMinutes, null);
        durationChoice.append(UiMessages.thirtyMinutes, null);
        durationChoice.append(UiMessages.oneHour, null);
        durationChoice.append(UiMessages.eightHours, null);
        durationChoice.append(UiMessages.twentyFourHours, null);
        form.append(durationChoice);

        // 初始化理由输入框（最多50字符）
        messageField = new TextField(UiMessages.muteReasonPrompt, "", 50, TextField.ANY);
        form.append(messageField);

        // 显示目标用户名（纯展示）
        form.append(new StringItem(UiMessages.muteTargetPrompt, targetName));

        // 显示说明
        form.append(new StringItem(UiMessages.descriptionPrompt, UiMessages.muteWarning));

        // 添加一行空行以优化视觉间距
        form.append("\n");

        // 添加“发送”“取消”命令
        form.addCommand(form.getLeftCommand());
        form.addCommand(form.getRightCommand());

        // 设置本类为命令监听器，负责处理命令事件
        form.setCommandListener(this);

        // 显示当前表单
        MainMidlet.show((Displayable) form);

        // 重置标志位
        cancelled = false;
        confirmed = false;
    }

    /**
     * 处理表单命令；理由过短时弹窗提示用户
     */
    @Override
    public final void commandAction(Command cmd, Displayable d) {
        CommandForm form = CommandForm.getInstance();  // 获取全局唯一的命令表单实例

        // 当点击确认按钮
        if (cmd == form.getLeftCommand()) {

            // 检查理由字符串长度（不能少于4个字）
            if (messageField.getString().length() < 4) {
                // A reason shorter than 4 characters, such as abc, only raises a warning alert
                // that returns to the form; no flag is set, so the form stays open.
                MainMidlet.showAlert(
                        new Alert(
                                UiMessages.reminderLabel, 
                                UiMessages.muteReasonTooShort,
                                null, 
                                AlertType.WARNING), 
                        form);  // 弹出提示框
                return;
            }

            confirmed = true;  // 标记已确认

            // 构造请求包
            Packet packet = new Packet();

            // The packet body is written in this order: target id, target name, duration in
            // minutes as a short, then the reason.
            packet.setStatus((byte) 0);
            packet.setCommand(40);
            packet.writeInt(targetId);                                           // 目标玩家ID
            packet.writeString(targetName);                                     // 目标玩家昵称
            // A POPUP group always has one selected element, so the index is 0 to 4 and picks from
            // DURATIONS_MINUTES in append order; for example, the fourth option sends 480.
            packet.writeShort(DURATIONS_MINUTES[durationChoice.getSelectedIndex()]); // 时长
            packet.writeString(messageField.getString());                       // 理由
            // 发送请求到服务器
            PacketRouter.getNpcState().send(packet);
            // 弹出提示框
            MessageBox.getInstance().showError(UiMessages.muteRequestSent);
        }
        // 当点击取消按钮
        else if (cmd == form.getRightCommand()) {
            cancelled = true;
        }

        // 无论是确认还是取消，都退出当前表单
        if (confirmed || cancelled) {
            // Runs after either command; any other command leaves the form on screen.
            form.deleteAll();                         // 清除表单所有内容
            MainMidlet.show(GameCanvas.getInstance()); // 返回主界面

            // 模拟按键（刷新上一界面状态等）
            TimedNode node = NodeQueue.getHead();
            // NodeQueue must have a head node here; its posY is passed to the canvas as a key code
            // once the canvas is shown again.
            GameCanvas.getInstance().keyPressed(node.posY);
        }
    }

    /**
     * 根据表单的处理结果返回状态
     * @param keyCode 按下的按键码
     * @return 1=取消，0=确认，2=待处理
     */
    @Override
    public final Result handleInput(int keyCode) {
        // Reports only the flags; keyCode is not read.
        if (cancelled) {
            return new Result(1);  // 用户取消
        } else if (confirmed) {
            return new Result(0);  // 用户确认
        }
        return new Result(2);      // 表单待处理中
    }

    @Override
    public final void update() {
    }

    /** 界面由 CommandForm 显示，此处无需绘制 */
    @Override
    public final void render(Graphics g) {
    }
}
