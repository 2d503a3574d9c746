/*
 * Shows an Inventory as a list and lets the player pick one item, optionally with an amount. Three
 * layers stack: the list, a tooltip dialog opened on confirm (dialogOpen) and a NumericEntry for
 * the amount (toastVisible). handleInput sends keys to the topmost open layer, and render draws
 * the list beneath it. A pick ends with code 0 and a copy of the item in getSelected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SelectScreen extends GameScreen {
  protected Inventory menu;
  protected FramedPanel menuView;
  protected MessageBox dialog;
  protected boolean dialogOpen;
  private boolean toastVisible;
  private InventoryItem selected;
  private boolean fastMode;
  private boolean selectable;

  public SelectScreen(Inventory menu, boolean selectable) {
    this.menu = menu;
    this.menuView = new FramedPanel(menu, false);
    this.menuView.setActive(true);
    this.dialogOpen = false;
    this.selectable = selectable;
  }

  public final Inventory getMenu() {
    return this.menu;
  }

  public SelectScreen(Inventory menu) {
    this(menu, true);
  }

  public final void resetView() {
    this.menuView.setDrawBackground(false);
  }

  public final void enableFastMode(boolean fastMode) {
    this.fastMode = true;
  }

  public final void update() {
  }

  public void render(Graphics g) {
    this.menuView.paint(g);
    if (this.dialogOpen) {
      this.dialog.paint(g);
    } else if (this.toastVisible) {
      NumericEntry.getInstance().paint(g);
    }
  }

  public final InventoryItem getSelected() {
    return this.selected;
  }

  public Result handleInput(int key) {
    if (this.dialogOpen) {
      Result res;
      if ((res = this.dialog.handleKey(key)).code == 0) {
        InventoryItem item;
        // An item whose isBound() is false returns its copy unchanged. A bound item either returns
        // a copy with setSlot(1) when selectable is false, or opens a NumericEntry, passing
        // getSlot() as both arguments in fast mode and 1 and getSlot() otherwise.
        if (!(item = this.menu.getItem(this.menuView.getCursor())).isBound()) {
          this.selected = this.menu
              .getItem(this.menuView.getCursor()).copy();
          return res;
        }

        if (!this.selectable) {
          this.selected = this.menu
              .getItem(this.menuView.getCursor()).copy();
          this.selected.setSlot(1);
          return res;
        }
        if (this.fastMode) {
          NumericEntry.getInstance().start(item.getSlot(), item.getSlot());
        } else {
          NumericEntry.getInstance().start(1, item.getSlot());
        }
        this.dialogOpen = false;
        this.toastVisible = true;
      } else if (res.code == 1) {
        this.dialogOpen = false;
      }
    } else if (this.toastVisible) {
      Result res;
      if ((res = NumericEntry.getInstance().handleKey(key)).code == 0) {
        int value;
        // Only a value above zero finishes the pick; zero or less keeps the entry open.
        if ((value = NumericEntry.getInstance().getValue()) > 0) {
          this.selected = this.menu
              .getItem(this.menuView.getCursor()).copy();
          this.selected.setSlot(value);
          return res;
        }
      } else if (res.code == 1) {
        // Cancel returns to the list, since dialogOpen was cleared when the entry opened.
        this.toastVisible = false;
      }
    } else {
      Result res;
      if ((res = this.menuView.handleKey(key)).code == 0) {
        InventoryItem item = this.menu.getItem(this.menuView.getCursor());
        this.dialog = new MessageBox();
        this.dialog.showWithStyle(item.getTooltip().toString(), (byte) 1);
        this.dialogOpen = true;
      } else if (res.code == 1) {
        return res;
      }
    }

    return new Result(2);
  }
}
