/*
 * ProxyActor is an Actor2 that hands its frame update, body paint and overlay paint to an
 * NpcSprite at its screen position and draws no HUD; setRenderer must be called before any of
 * these.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProxyActor extends Actor2 {
    private NpcSprite renderer;

    public final void setRenderer(NpcSprite npcSprite) {
        this.renderer = npcSprite;
    }

    public final void update() {
        this.renderer.updateAnimation();
    }

    public final void paint(Graphics g) {
        this.renderer.drawSprite(g, this.screenX, this.screenY);
    }

    public final void paintOverlay(Graphics g) {
        this.renderer.drawHover(g, this.screenX, this.screenY);
    }

    public final void paintHud(Graphics g) {
    }
}
