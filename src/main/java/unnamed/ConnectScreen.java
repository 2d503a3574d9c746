/*
 * Runs one exchange over the skill-state connection. It requests the rule for a slot with command
 * 16, shows it as a one-row list, pages through its note, objective and optional reward, then
 * sends command 18 for the same slot and shows the returned title. The phase field orders the
 * flow: 0 waits for the rule, 1 shows the list, 2 shows the pages, 3 waits for the title and 4
 * shows the final message.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ConnectScreen extends GameScreen implements ItemPainter {
  private short slot;
  private BagPacket playerData;
  private SelectList loadingView;
  private byte step;
  private Widget activeView;
  private byte phase;
  private InfoPanel statusBar;

  public ConnectScreen(short slot) {
    this.slot = slot;
    this.statusBar = new InfoPanel();
    StringBuffer sb = new StringBuffer();
    sb.append(GameConfig.okLabel).append(UiMessages.MouseMoveHint);
    sb.append(GameConfig.titleLabel).append(UiMessages.OrSeparator);
    sb.append(GameConfig.optionsLabel).append(UiMessages.confirmOption);
    sb.append(GameConfig.startLabel).append(UiMessages.ExitLabel);
    this.statusBar.setText(sb.toString());
    this.playerData = PacketRouter.getSkillState();
    // Cleared before the request so update reacts only to the answer to this command.
    this.playerData.hasRule = false;
    Connection2 channel = this.playerData;
    short slotId = this.slot;
    Connection2 target = channel;
    Packet packet;
    (packet = new Packet()).setCommand(16);
    packet.writeShort(slotId);
    target.send(packet);
    this.phase = 0;
  }

  public final void update() {
    if (this.phase == 0) {
      if (playerData.hasRule) {
        playerData.hasRule = false;
        // With ruleType 0 a one-row list painted by drawItem is built. Any other type shows
        // ruleName in the shared MessageBox and skips straight to phase 4.
        if (playerData.ruleType == 0) {
          loadingView = new SelectList(null, 1);
          loadingView.setItemPainter(this);
          this.phase = 1;
          return;
        }
        MessageBox.getInstance().showError(playerData.ruleName);
        this.activeView = MessageBox.getInstance();
        playerData.ruleName = null;
        this.phase = 4;
      }
    } else if (this.phase == 3) {
      ConnectScreen screen = this;
      BagPacket bag;
      if ((bag = PacketRouter.getSkillState()).hasTitle) {
        bag.hasTitle = false;
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(bag.title);
        screen.activeView = new MessageList(null, buffer.toString());
        screen.phase = 4;
      }
    }
  }

  public final void render(Graphics g) {
    if (phase == 0) {
      UiRenderer.drawHeaderLeft(g);
      return;
    } else if (phase == 1) {
      this.loadingView.paint(g);
    } else {
      if (phase == 2) {
        this.activeView.paint(g);
      } else {
        // While the title is awaited, the last page stays on screen under the header.
        if (phase == 3) {
          this.activeView.paint(g);
          this.statusBar.paint(g);
          UiRenderer.drawHeaderLeft(g);
          return;
        }
        if (phase != 4) {
          return;
        }
        if (activeView != null) {
          activeView.paint(g);
        }
      }
    }

    this.statusBar.paint(g);
  }

  public final Result handleInput(int key) {
    if (this.phase == 1) {
      Result res;
      if ((res = this.loadingView.handleKey(key)).code == 1) {
        // The screen lets go of the state and the list before reporting cancel with code 1.
        playerData = null;
        loadingView = null;
        return new Result(1);
      }

      if (res.code == 0) {
        ChatOption info = playerData.ruleInfo;
        this.step = 0;
        activeView = new MessageList(null, info.effect.note);
        this.phase = 2;
      }
    } else if (phase == 2) {
      Result res;
      if ((res = this.activeView.handleKey(key)).code == 1) {
        this.phase = 1;
      } else if (res.code == 0) {
        ChatOption info = playerData.ruleInfo;
        // The step field walks the pages after the note shown on entering phase 2: the objective
        // at step 0, then the reward at step 1 only if hasEffect. With an effect, the first
        // confirm shows the objective, the second shows the reward and the third sends; without
        // one, the second confirm sends.
        if (this.step == 0) {
          this.activeView = new MessageList(
              null, RichText.colorTag(16315392, UiMessages.ObjectiveLabel),
              info.effect.subtitle, (byte) 0);
          this.step++;
          return new Result(2);
        }

        if (this.step == 1 && info.effect.hasEffect()) {
          this.activeView = new MessageList(
              null, RichText.colorTag(16315392, UiMessages.YouWillReceive),
              info.effect.describe(), (byte) 0);
          this.step++;
          return new Result(2);
        }
        // Cleared before command 18 goes out, so phase 3 waits for this reply.
        playerData.hasTitle = false;
        Connection2 channel = this.playerData;
        short slotId = this.slot;
        Connection2 target = channel;
        Packet packet;
        (packet = new Packet()).setCommand(18);
        packet.writeShort(slotId);
        target.send(packet);
        this.phase = 3;
      }
    } else {
      Result res;
      // Either confirm or cancel on the final message ends the screen and hands that result to the
      // caller.
      if (this.phase == 4 && ((res = this.activeView.handleKey(key)).code == 0 || res.code == 1)) {
        this.playerData = null;
        this.loadingView = null;
        return res;
      }
    }

    // Every other key leaves the screen open and reports code 2.
    return new Result(2);
  }

  public final void drawItem(Graphics g, int index, int x, int y) {
    ChatOption info = this.playerData.ruleInfo;
    NpcSprite.getQuestFlags().drawRegion(g, x, y, 0);
    GraphicsUtil.clipToScreen(g);
    x += 13;
    StringBuffer sb = new StringBuffer();
    sb.append(info.effect.name);
    // The row is the effect name followed by the stat name indexed by ruleCode in brackets, drawn
    // 13 px right of the quest-flag sprite; anchor 20 is Graphics.TOP|LEFT.
    sb.append("(").append(StatusEffect2.statNames[playerData.ruleCode]).append(")");
    g.drawString(sb.toString(), x, y, 20);
  }
}
