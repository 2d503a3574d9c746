/*
 * Base for screens whose inherited layer selects both key handling and drawing. Subclasses supply
 * three key handlers and the overlay painter, and layers 103 and 104 draw a message box over that
 * overlay.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class MultiStateScreen extends UiNode {
public void onKey(int key) {
		if (layer == 102) {
			this.handleKeyMain(key);
		} else if (layer == 101) {
			this.handleKeySub(key);
		} else if (layer == 104) {
			this.handleKeyExtra(key);
		} else if (layer == 103 && MessageBox.getInstance().handleKey(key).code == 1) {
			layer = 101;
		}
	}

	protected abstract void handleKeyMain(int paramInt);

	protected abstract void handleKeySub(int paramInt);

	protected abstract void handleKeyExtra(int paramInt);

	protected abstract void paintOverlay(Graphics paramGraphics);

	public void render(Graphics graphics) {
		if (layer == 100) {
			UiRenderer.drawHeaderLeft(graphics);
		} else if ((layer == 101) || (layer == 102)) {
			paintOverlay(graphics);
		} else if (layer == 104) {
			paintOverlay(graphics);
			MessageBox.getAltInstance().paint(graphics);
		} else if (layer == 106) {
			paintOverlay(graphics);
			UiRenderer.drawHeaderLeft(graphics);
		} else if (layer == 103) {
			paintOverlay(graphics);
			MessageBox.getInstance().paint(graphics);
		}
	}
}
