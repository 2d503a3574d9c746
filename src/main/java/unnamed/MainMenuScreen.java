/*
 * Runs a three-entry button menu: choice 0 pushes ReaderScreen, 1 pushes RechargeScreen, and 2
 * pushes a RechargeScreen with exit requested. Key 22 leaves the menu. Both ways out (key 22 and
 * pop()) call PacketRouter.resetRegionRef() after the base pop. Layer 101 is the menu, and layer
 * 103 shows the message box until it returns code 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Menu that opens the reader screen or the recharge screen.
 */
public final class MainMenuScreen extends UiNode
{
    /** Button row holding the menu entries. */
    private ButtonRow input;

    /** Ids of the entries shown in the button row. */
    private byte[]    keyCodes = {28, 27, -2};

    public final void update()
    {
    }

    public final void reset()
    {
        AudioManager.getInstance().setEnabled(false);
    }

    public final void enter()
    {
        this.input = new ButtonRow(this.keyCodes, this.keyCodes.length);
        // The new button row is handed to the audio manager as its panel each time the screen is
        // entered.
        AudioManager.getInstance().setPanel(this.input);
        this.input.scrollToEnd();
        this.input.setActive(true);
        this.input.setLeftAligned(false);
        this.layer = 101;
    }

    public final void onKey(int key)
    {
        if (this.layer == 101)
        {
            // Key 22 is handled before the row sees it, with the same two steps as pop().
            if (key == 22)
            {
                this.input = null;
                super.pop();
                PacketRouter.resetRegionRef();
                return;
            }

            byte choice = this.input.handleKey(key);
            if (choice == 0)
            {
                this.push(new ReaderScreen());
                return;
            }

            // Any value other than 0, 1 or 2 from the row is ignored.
            if (choice != 1)
            {
                if (choice == 2)
                {
                    RechargeScreen screen = new RechargeScreen();
                    screen.setExitRequested(true);
                    this.push(screen);
                }

                return;
            }

            this.push(new RechargeScreen());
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
    }

    public final void render(Graphics g)
    {
        if (this.layer == 103)
        {
            MessageBox.getInstance().paint(g);
            return;
        }

        if (this.layer == 106)
        {
            UiRenderer.drawHeaderLeft(g);
        }
    }

    /**
     * Overridden so that every pop through this method also resets the region reference.
     */
    public final void pop()
    {
        super.pop();
        PacketRouter.resetRegionRef();
    }
}
