/*
 * Widget that paints the left header and answers every key with a Result of code 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ClearScreen extends Widget
{
	public final void paint(Graphics g)
	{
		UiRenderer.drawHeaderLeft(g);
	}
	
	public final byte getKind()
	{
		return 7;
	}

	public final Result handleKey(int key)
	{
		return new Result(2);
	}
}
