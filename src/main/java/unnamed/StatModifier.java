/*
 * Reads a kind, subKind and amount from a packet. apply changes a unit's hp or mp once and
 * recomputes its bars on an 18-pixel scale. draw then shows the change: kinds below 4 draw as
 * numbers or markers, while kind 4 and above draw a StringTable name at index kind - 4.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * Changes a unit's hp or mp and draws the change.
 */
public final class StatModifier {
    /**
     * Kind 0 subtracts amount from hp and kind 1 from mp. Kind 2 adds amount to both hp and max
     * hp, kind 3 to both mp and max mp. Other kinds change nothing in apply.
     */
    public byte kind;
    protected byte subKind;
    public int amount;
    public boolean visible = false;
    public boolean enabled = true;
    protected byte phase;
    protected int offset;
    protected byte mode;
    private boolean applied = false;

    public final void read(Packet pkt) {
        this.kind = pkt.readByte();
        this.subKind = pkt.readByte();
        this.amount = pkt.readInt();
    }

    public final void apply(BattleUnit2 u) {
        // applied makes any further calls do nothing, so one modifier never changes a unit twice.
        if (this.applied) return;

        int hp = u.hp;
        int mp = u.mp;
        int newHp;
        switch (this.kind) {
            case 0:
                // A negative amount heals. hp is capped at maxHp here but has no lower clamp. For
                // example, hp 50, maxHp 100 and amount 30 give hp 20 and a bar of 20 * 18 / 100 =
                // 3.
                hp -= this.amount;
                if (hp > u.maxHp) hp = u.maxHp;

                newHp = hp * 18 / u.maxHp;
                u.hp = hp;
                u.hpBarWidth = newHp;
                break;
            case 1:
                mp -= this.amount;
                // mp is clamped to the range 0 to maxMp.
                if (mp > u.maxMp) mp = u.maxMp;
                else if (mp < 0) mp = 0;

                u.mp = mp;
                // Only units of kind 0 or 3 get their mp bar width updated.
                if (u.kind == 0 || u.kind == 3) {
                    newHp = mp * 18 / u.maxMp;
                    u.mpBarWidth = newHp;
                }
                break;
            case 2:
                int newMaxHp = u.maxHp + this.amount;
                hp += this.amount;
                // hp is kept at least 1. For example, hp 5, maxHp 100 and amount -20 give hp 1,
                // maxHp 80 and a bar of 1 * 18 / 80 = 0.
                if (hp <= 0) hp = 1;

                newHp = hp * 18 / newMaxHp;
                u.hp = hp;
                u.maxHp = newMaxHp;
                u.hpBarWidth = newHp;
                break;
            case 3:
                int newMaxMp = u.maxMp + this.amount;
                mp += this.amount;
                if (mp < 0) mp = 0;

                u.mp = mp;
                u.maxMp = newMaxMp;
                if (u.kind == 0 || u.kind == 3) {
                    int newMpWidth = mp * 18 / newMaxMp;
                    u.mpBarWidth = newMpWidth;
                }
        }

        this.visible = true;
        this.applied = true;
    }

    /**
     * Draw the hp/mp that is lost/recovered.
     *
     * @param g      Class used to draw
     * @param x      Coordinates to draw at
     * @param y      Coordinates to draw at
     * @param height Clip
     * @param side   Kind of the unit
     */
    public final void draw(Graphics g, int x, int y, int height, byte side) {
        // Unit kinds 0 and 3 share number style 0 and kind 1 uses style 1; any other side keeps 0.
        byte damageType = 0;
        switch (side) {
            case 0:
            case 3:
                damageType = 0;
                break;
            case 1:
                damageType = 1;
                break;
        }

        // subKind 1 is passed to drawNumber as its isMiss argument.
        boolean isMiss = this.subKind == 1;
        // The clip limits number drawing to the top height pixels of the screen.
        g.setClip(0, 0, GameConfig.screenWidth, height);

        if (this.kind < 4) {
            if (this.amount != 0) {
                if (this.kind == 0) {
                    UiAssets.drawNumber(g, damageType, 0, this.amount, isMiss, x, y);
                } else if (this.kind == 1) {
                    UiAssets.drawNumber(g, damageType, 1, this.amount, isMiss, x, y);
                }
            }

            // Kinds -1 and -2 draw crit and miss markers instead of a number. They also pass the
            // amount check above but match neither 0 nor 1 there.
            if (this.kind == -1) {
                UiAssets.drawCritNumber(g, damageType, x, y);
            } else if (this.kind == -2) {
                UiAssets.drawMissNumber(g, damageType, x, y);
            }
        } else {
            // Text kinds get the full-screen clip instead of the height limit.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // For example, kind 6 shows the name at index 2.
            String des = StringTable.getInstance().getName((short)(this.kind - 4));
            UiRenderer.drawOutlinedText(g, des, 4, x, y, 16777215, 946914, 17);
        }
    }
}
