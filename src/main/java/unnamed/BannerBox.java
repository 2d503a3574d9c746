package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A banner box widget with text content
 */

public final class BannerBox extends Widget
{
	private int lineHeight = Utils.fontHeight;
	private Rect area;
	private int frameColor;
	private String caption;
	private int captionLine;
	
	/**
	 * Main constructor
	 * @param lines number of lines
	 * @param x position X
	 * @param y position Y
	 * @param width width
	 * @param frameColor frame color
	 */
	public BannerBox(int lines, int x, int y, int width, int frameColor)
	{
		// One font line per line, with no minimum, so zero lines gives a zero-height area.
		int height = lines * lineHeight;
		
		// Keeps the right edge 12 pixels inside the screen; e.g. screen width 240 and box width
		// 200 move x to 28.
		if (x + width > GameConfig.screenWidth - 12)
			x = (GameConfig.screenWidth - 12) - width;
		
		this.area = new Rect(x, y, width, height);
		this.frameColor = frameColor;
	}
	
	public BannerBox(String text, int center, int y, int align, int frameColor)
	{
		this(1, center, y, Utils.textWidth(text, Utils.font), 204);
		
		this.caption = text;
		this.captionLine = align;
	}
	
	/**
	 * The panel reaches 10 pixels past the area on each side and 3 above and below, so text drawn
	 * at area.x sits inside the frame.
	 */
	public final void paint(Graphics g)
	{
		// Caja de fondo
		UiAssets.drawFilledPanel(g, 
				area.x - 10, 
				area.y - 3, 
				area.width + 20, 
				area.height + 6, 0, frameColor);
		
		if (caption != null)
			this.drawLine(g, this.caption, this.captionLine, 0);
	}

	/**
	 * line is zero-based; anchor 20 is TOP|LEFT, so the text's top is line * lineHeight below
	 * area.y.
	 */
	public final void drawLine(Graphics g, String text, int color, int line)
	{
		GraphicsUtil.drawStringClipped(g, text, area.x, area.y + (line * lineHeight), 20, color);
	}
	
	// Implementacion de Widget
	
	public final byte getKind()
	{
		return 0;
	}

	public final Result handleKey(int key)
	{
		return null;
	}

	/* Getters */
	public final int getLineHeight()
	{
		return lineHeight;
	}
	
	public final Rect getArea()
	{
		return area;
	}
}
