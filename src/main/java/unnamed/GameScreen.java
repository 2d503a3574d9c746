/*
 * Base for screens: handleInput takes a key and returns a Result, update advances state and render
 * draws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class GameScreen {
  protected ScreenListener listener;
  public abstract Result handleInput(int keyCode);
  public abstract void update();
  public abstract void render(Graphics g);
  public final void setListener(ScreenListener listener) {
    this.listener = listener;
  }
}
