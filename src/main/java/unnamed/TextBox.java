/*
 * Shared text box, reached through getInstance, that shows parsed RichText in a clipped rectangle.
 * Mode 0 runs a one-row horizontal marquee and mode 1 scrolls lines upward, one step per paint. A
 * show method must run setup before paint draws anything; isAtEnd reports when scrolling has
 * finished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextBox
{
	private RichText text;

	private byte mode = 0;
	private Rect bounds;
	private int scroll;
	private int color;
	private boolean ready = false, atEnd, pinned;
	private static TextBox instance;
	
	public static TextBox getInstance()
	{
		if (instance == null)
			instance = new TextBox();
		return instance;
	}
	
	private void setup(String str, int x, int y, int width, int height, byte scrollMode, int color, boolean scrollToEnd)
	{
		text = RichText.parse(str, Utils.font, width);
		bounds = new Rect(x, y, width, height);
		mode = scrollMode;
		atEnd = false;
		pinned = false;
		
		if (mode == 0)
		{
			// Mode 0 starts a third of the width in, or pins the text at x+1 so paint never steps
			// it.
			if (scrollToEnd)
				scroll = width / 3;
			else
			{
				scroll = x + 1;
				pinned = true;
			}
		}
		else
		{
			// Short mode 1 text stays still 3 pixels down; e.g. height 40, font 12 fits (40+11)/12
			// = 4 lines, so 3 lines qualify. Otherwise it starts two-thirds down and rises.
			if (text.getLineCount() < (height + Utils.fontHeight - 1) / Utils.fontHeight &&
				!scrollToEnd)
			{
				atEnd = true;
				scroll = 3;
			}
			else
				scroll = height * 2 / 3;
		}
		
		this.color = color;
		ready = true;
	}
	
	public final void showCentered(String str, int x, int y, int width, int height)
	{
		this.setup(str, x, y, width, height, (byte)1, 0xFFFFFF, true);
	}

	public final void showWithColor(String str, int x, int y, int width, int height, int color)
	{
		this.setup(str, 32, y, width, height, (byte)1, 16774663, true);
	}

	public final void showWrapped(String str, int x, int y, int width, int height, boolean wrap)
	{
		this.setup(str, 30, y, width, height, (byte)1, 0xFFFFFF, false);
	}

	public final void showStatic(String str, int unused1, int unused2, int x, int y)
	{
		// Arguments shift: unused1 and unused2 become x and y, x and y become width and height.
		this.setup(str, unused1, unused2, x, y, (byte)0, 0xFFFFFF, true);
	}
	
	public final void showFixed(String str, int marginLeft, int marginRight, int indent, int y, boolean wrap)
	{
		this.setup(str, marginLeft, marginRight, 200, 22, (byte)0, 0xFFFFFF, false);
	}

	public final void paint(Graphics g)
	{
		if (!ready) return;
		
		// Set clip
		g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
		g.setColor(color);
		
		if (mode == 0)
		{
			int numLines = text.getLineCount(), 
				x = bounds.x + scroll,
				y = bounds.y + ((bounds.height - Utils.fontHeight) >> 1),
				lineWidth, startX = -1, endX = -1, centered = 1;
				
			// Text narrower than the box is centered and never stepped.
			if ((lineWidth = text.getTextWidth()) < bounds.width)
			{
				x = bounds.x + (bounds.width - lineWidth) / 2;
				centered = 0;
			}
			
			for (int i = 0; i < numLines; i++)
			{
				text.paintParagraph(g, i, x, y, color);
				if (i == 0)
					startX = x;
				x += text.getLineWidth(i);
				endX = x;
				
				// Once the last line ends left of the box, the text restarts from the right edge.
				if (x < bounds.x)
				{
					if (i == numLines - 1)
					{
						scroll = bounds.width;
						atEnd = true;
						break;
					}
				}
				else if (x > bounds.x + bounds.width)
					break;
			}
			
			if (centered != 0 && !pinned)
			{
				int leftGap = startX - (bounds.x + 2),
					rightGap = bounds.x + bounds.width - 2 - endX;
				// Stepping stops when the text sits inside with less room left than right;
				// otherwise it moves 2 pixels left per paint.
				boolean inside = (leftGap > 0) & (rightGap > 0) & (leftGap < rightGap);
				
				if (inside)
				{
					centered = 0;
					atEnd = true;
				}
				
				if (centered != 0)
				{
					scroll -= 2;
					return;
				}
				else
					return;
			}
			else
				return;
		}
		else // Scroll from bottom
		{
			int numLines = text.getLineCount(),
				x = bounds.x,
				y = bounds.y + scroll,
				lineHeight = Utils.fontHeight;

			g.setClip(bounds.x, bounds.y + 4, bounds.width, bounds.height - 4);
			
			for (int i = 0; i < numLines; i++)
			{
				text.paintParagraph(g, i, x, y, color);
				y += lineHeight;
			}
			
			int visible = 1;
			// Once the text bottom plus half a line is above the box, scroll parks at the box
			// height and stops.
			if (y + (lineHeight / 2) < bounds.y)
				visible = 0;
			
			if (!atEnd)
			{
				if (visible != 0)
					scroll--;
				else
				{
					scroll = bounds.height;
					atEnd = true; // scrolled through to its end (IntroScreen waits for it)
				}
			}
		}
	}

	public final void resetScroll(int unused)
	{
		scroll = 0;
	}

	public final boolean isAtEnd()
	{
		return atEnd;
	}

	public final void setColor(int color)
	{
		this.color = 16645816;
	}

	public final void setPinned(boolean pinned)
	{
		this.pinned = pinned;
	}
}
