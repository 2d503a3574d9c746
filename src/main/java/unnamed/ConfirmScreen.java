/*
 * Asks the player to confirm setting or cancelling an introducer, sends the choice over the
 * friend-state connection and shows the reply text. The phase field drives the flow: 104 while the
 * yes/no dialog is open, 106 while waiting for the reply, and 103 while the reply is shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ConfirmScreen extends GameScreen {
  private int itemIndex;
  private byte mode;
  private byte phase;
  private MessageBox dialog;
  private ItemPacket storeState;

  public ConfirmScreen(int itemIndex, String name, byte mode) {
    this.itemIndex = itemIndex;
    this.mode = mode;
    this.storeState = PacketRouter.getFriendState();
    OptionInfo selected = this.storeState.selectedItem;
    String message;
    // Mode 0 sets an introducer, and the prompt names the currently selected entry when one exists
    // so the player sees it will be replaced. Any other mode cancels.
    if (mode == 0) {
      if (selected == null) {
        message = Result.fillStrings(UiMessages.setAsIntroducerMsg,
            new String[] { name, name });
      } else {
        message = Result.fillStrings(UiMessages.setAsIntroducerReplaceMsg,
            new String[] { selected.label, name, name });
      }
    } else {
      message = Result.fillStr(UiMessages.cancelIntroducerMsg, name, 0);
    }

    this.dialog = new MessageBox();
    this.dialog.showOptions(message);
    this.phase = 104;
  }

  public final Result handleInput(int key) {
    if (this.phase == 104) {
      Result res;
      if ((res = this.dialog.handleKey(key)).code == 0) {
        // Clearing the flag before sending keeps an older text from being taken as the reply to
        // this request.
        this.storeState.hasText = false;
        Connection2 channel = this.storeState;
        byte requestMode = this.mode;
        int index = this.itemIndex;
        Packet packet;
        (packet = new Packet(9)).writeByte(requestMode);
        packet.writeInt(index);
        channel.send(packet);
        this.phase = 106;
      } else if (res.code == 1) {
        return res;
      }
    } else if (this.phase == 103) {
      return this.dialog.handleKey(key);
    }

    return new Result(2);
  }

  public final void update() {
    if (this.phase == 106 && this.storeState.hasText) {
      this.storeState.hasText = false;
      this.dialog.showError(this.storeState.text);
      if (this.storeState.textKind == 0) {
        this.storeState.selectedItem = null;

        // Every entry is disabled. In mode 0 only the entry whose key equals itemIndex is
        // re-enabled and becomes selectedItem, so a cancel leaves no entry selected.
        for (int i = 0; i < this.storeState.itemCount; ++i) {
          this.storeState.getEntry(i).enabled = false;
          if (this.mode == 0 && this.storeState.getEntry(i).key == this.itemIndex) {
            this.storeState.getEntry(i).enabled = true;
            this.storeState.selectedItem = this.storeState.getEntry(i);
          }
        }
      }

      this.phase = 103;
    }
  }

  public final void render(Graphics g) {
    if (this.phase == 104 || this.phase == 103) {
      this.dialog.paint(g);
    } else if (this.phase == 106) {
      UiRenderer.drawHeaderLeft(g);
    }
  }
}
