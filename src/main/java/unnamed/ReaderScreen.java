/*
 * Runs a screen with two views: a popup showing a name with two image buttons, and a paged text
 * view. enter() clears hasNames and calls sendReset() on the shared region state, then waits in
 * layer 100. update() polls that state: hasNames builds the popup text (layer 101), and hasNote
 * builds the paged text (layer 6). In the popup, option 0 pushes UnitDetailScreen and option 1
 * sends packet 3074 and waits in layer 106 for the note. Leaving the text view returns to the
 * popup; layers 102 and 104 ignore keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen that shows either a two-option popup or a paged block of text.
 */
public final class ReaderScreen extends MultiStateScreen
{

    /** Shared state holding the flags and texts this screen polls. */
    private ServerInfoPacket2 session;
    /**
     * The first name with four leading spaces, wrapped at 190 pixels.
     */
    private RichText    titleText;
    /** Bounds of the popup. */
    private Rect        area       = new Rect(23, 48, 198, 222);
    /** Selected option in the popup (0 or 1). */
    private byte        selected;
    /**
     * The note text, wrapped to the screen width minus 60.
     */
    private RichText    bodyText;
    /**
     * Lines that fit between the panel top and the page bar: (screenHeight - 87) / fontHeight, so
     * 320 and 16 give 14.
     */
    private byte        linesPerPage;
    /**
     * Index of the first line shown; it is always (currentPage - 1) * linesPerPage.
     */
    private byte        scrollOffset;
    /**
     * Holds lineCount / linesPerPage rounded down, so the last page number is pageCount + 1; 30
     * lines at 14 per page give 2, shown as pages 1 to 3.
     */
    private byte        pageCount;
    /**
     * One-based number of the page on screen.
     */
    private byte        currentPage;

    public final void update()
    {
        // hasNames is checked first, so when both flags are set the note is handled on the next
        // update.
        if (this.session.hasNames)
        {
            this.session.hasNames = false;
            StringBuffer buffer;
            (buffer = new StringBuffer()).append(new StringBuffer("    ").append(this.session.firstName).toString());
            this.titleText = RichText.parse(buffer.toString(), Utils.font, 
                    190);
            this.selected = 0;
            this.layer = 101;
            return;
        }
        if (this.session.hasNote)
        {
            this.session.hasNote = false;
            this.bodyText = RichText.parse(this.session.note, Utils.font, 
                    GameConfig.screenWidth - 60);
            this.linesPerPage = (byte)((GameConfig.screenHeight - 56 - 31) / 
                    Utils.fontHeight);
            this.scrollOffset = 0;
            this.pageCount = (byte)(this.bodyText.getLineCount() / this.linesPerPage);
            this.currentPage = 1;

            {
                StringBuffer buffer;
                (buffer = new StringBuffer()).append(GameConfig.backLabel);
                buffer.append(UiMessages.changeOutfit);
                buffer.append(GameConfig.startLabel).append(UiMessages.CloseLabel);
                UiRenderer.showNotice(buffer.toString());
            }

            // Layer 6 is the paged text view.
            this.layer = 6;
        }
    }

    public final void onKey(int key)
    {
        if (this.layer == 102)
        {
            return;
        }

        if (this.layer == 101)
        {
            this.handleKeySub(key);
            return;
        }

        if (this.layer == 104)
        {
            return;
        }

        if (this.layer == 103)
        {
            if (MessageBox.getInstance().handleKey(key).code == 1)
            {
                this.layer = 101;
            }

            return;
        }

        // Any non-negative result from handlePageKey, whether confirm or back, returns to the
        // popup.
        if ((this.layer == 6) && !(this.handlePageKey(key) < 0))
        {
            this.layer = 101;
        }
    }

    /** Turns pages of the text; returns 0 or 1 when the text should be closed, -1 otherwise. */
    private int handlePageKey(int key)
    {
        if (key == 0)
        {
            if (this.currentPage > 1)
            {
                this.currentPage--;
                this.scrollOffset = (byte)((this.currentPage - 1) * this.linesPerPage);
            }

            return -1;
        }

        if (key == 2)
        {
            // Moving forward is allowed while currentPage is at most pageCount; with pageCount 2
            // the pages go 1, 2, 3 and then stop.
            if (this.currentPage - 1 < this.pageCount)
            {
                this.currentPage++;
                this.scrollOffset = (byte)((this.currentPage - 1) * this.linesPerPage);
            }

            return -1;
        }

        // Both results close the text, and the caller treats 0 and 1 alike.
        if ((key == 21) || (key == 5))
        {
            return 0;
        }

        if (key == 22)
        {
            return 1;
        }

        return -1;
    }

    public final void enter()
    {
        this.session = PacketRouter.getRegionState();
        AudioManager.getInstance().setEnabled(true);
        this.session.hasNames = false;
        // hasNames is cleared before the reset is sent, so only a fresh reply can end layer 100.
        this.session.sendReset();
        this.layer = 100;
    }

    protected final void handleKeySub(int key)
    {
        // Keys 21 and 5 confirm the selected option; key 3 selects the upper button and key 1 the
        // lower one.
        if ((key == 21) || (key == 5))
        {
            if (this.selected == 0)
            {
                this.push(new UnitDetailScreen());
                return;
            }

            if (this.selected == 1)
            {
                // hasNote is cleared before the request so that update() only reacts to the reply
                // to packet 3074.
                this.session.hasNote = false;
                this.session.send(new Packet(3074));
                this.layer = 106;
            }

            return;
        }
        else if (key == 22)
        {
            this.pop();
            return;
        }
        else if (key == 3)
        {
            this.selected = 0;
            return;
        }
        else
        {
            if (key != 1)
            {
                return;
            }

            this.selected = 1;
            return;
        }
    }

    /**
     * Both hooks are left empty; this screen routes keys itself in onKey().
     */
    protected final void handleKeyExtra(int key)
    {
    }

    protected final void handleKeyMain(int key)
    {
    }

    public final void render(Graphics g)
    {
        // Layer 100 draws only the header; layers 101 to 106 draw the popup plus their own extra,
        // and layer 6 draws the text view.
        if (this.layer != 100)
        {
            if ((this.layer == 101) || (this.layer == 102))
            {
                this.paintOverlay(g);
                return;
            }

            if (this.layer == 104)
            {
                this.paintOverlay(g);
                MessageBox.getAltInstance().paint(g);
                return;
            }

            if (this.layer == 106)
            {
                this.paintOverlay(g);
                UiRenderer.drawHeaderLeft(g);
                return;
            }

            if (this.layer == 103)
            {
                this.paintOverlay(g);
                MessageBox.getInstance().paint(g);
                return;
            }

            if (this.layer == 6)
            {
                UiRenderer.paintBackdrop(g, 0);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                UiRenderer.drawPanel(g, 13, 29, GameConfig.screenWidth - 26, 
                        GameConfig.screenHeight - 69, 1712158);
                g.setColor(0xFFFFFF);
                this.bodyText.paintRange(g, 31, 35, this.scrollOffset, 
                        this.linesPerPage, Utils.fontHeight, 0xFFFFFF);
                // The page bar shows current/total around the centre, with an arrow on each side
                // only when there is a page in that direction.
                int barY = GameConfig.screenHeight - 56;
                int centerX = GameConfig.screenWidth / 2 - 2;
                UiAssets.drawSlash(g, 0, centerX, barY);
                UiAssets.drawNumGlyph(g, 0, this.currentPage, 
                        centerX - 9, barY);
                UiAssets.drawNumGlyph(g, 1, this.pageCount + 
                        1, centerX + 5, barY);
                if (this.currentPage > 1)
                {
                    UiAssets.drawDirArrow(g, 2, GameConfig.screenWidth / 2 - 20 - UiAssets.flag, barY);
                }

                if (this.currentPage < this.pageCount + 1)
                {
                    UiAssets.drawDirArrow(g, 3, GameConfig.screenWidth / 2 + 17 + 
                            UiAssets.flag, barY);
                }

                // The arrows bob: phase counts frames, and when it reaches mode the sign of level
                // flips and phase restarts. flag accumulates level, so the arrows drift outward
                // and back; with a level of 1 and a mode of 4, flag runs 1, 2, 3, 2, 1, 0, -1, 0.
                UiAssets.phase = (byte)(UiAssets.phase + 1);
                if (UiAssets.phase == UiAssets.mode)
                {
                    UiAssets.level = ((byte)(-UiAssets.level));
                    UiAssets.phase = 0;
                }

                UiAssets.flag += UiAssets.level;
                UiRenderer.drawNotice(g);
                UiAssets.drawHudBars(g);
                return;
            }

            return;
        }

        UiRenderer.drawHeaderLeft(g);
    }

    protected final void paintOverlay(Graphics g)
    {
        UiRenderer.fillTranslucentRect(g, this.area.x, this.area.y, this.area.width, 
                this.area.height, 6311019, 204);
        // Copies the top 34 rows of pickBoxImage as the popup's header strip; the title below is
        // centred 17 pixels into that strip.
        GraphicsUtil.drawImageClipped(g, UiAssets.pickBoxImage, this.area.x, this.area.y, 
                0, 0, 198, 34);
        UiRenderer.drawBorderedBox(g, this.area.x, this.area.y, 
                this.area.width, this.area.height);
        UiRenderer.drawOutlinedText(g, UiMessages.popupTitle, 0, 
                GameConfig.screenCenterX, this.area.y + 17 - Utils.fontHeight / 2, 0xFFFF00, 
                0, 17);
        this.titleText.paint(g, this.area.x + 5, this.area.y + 36, 
                Utils.fontHeight, 0xFFFFFF);
        // The buttons are four wide characters plus 50 pixels wide and centred, because the
        // subtraction binds before the shift; a character width of 12 on a 240-wide screen gives
        // width 98 at x 71.
        int buttonWidth = (Utils.chineseCharWidth << 2) + 50;
        int buttonX = GameConfig.screenWidth - buttonWidth >> 1;
        // The selected option's button gets a different fill colour from the other one.
        UiAssets.drawPanel(g, buttonX, 220, buttonWidth, 18, 
                this.selected == 0 ? 7232632 : 3219516);
        // The image is loaded the first time the popup is painted.
        if (UiAssets.rechargeImage == null)
        {
            UiAssets.loadRecharge();
        }

        // Each label is cut from rechargeImage by clipping to a small window and drawing the whole
        // image offset so that the wanted part falls inside it; anchor 20 is TOP | LEFT, and the
        // second label's region lies 110 pixels further right in the image.
        g.setClip(GameConfig.screenCenterX - 45, 223, 91, 12);
        g.drawImage(UiAssets.rechargeImage, GameConfig.screenCenterX - 45, 133, 20);
        UiAssets.drawPanel(g, buttonX, 242, buttonWidth, 18, 
                this.selected == 1 ? 7232632 : 3219516);
        g.setClip(GameConfig.screenCenterX - 43, 245, 85, 12);
        g.drawImage(UiAssets.rechargeImage, GameConfig.screenCenterX - 43 - 110, 155, 20);
    }
}
