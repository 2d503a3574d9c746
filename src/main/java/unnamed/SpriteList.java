/*
 * Keeps an ordered queue of StatModifier effects bound to one BattleUnit2 and runs them in turn.
 * updateSprites advances the first visible effect through its modes, applies and removes finished
 * ones, and starts hidden effects once the one before them is far enough along. drawSprite then
 * draws only the first visible, enabled effect. setMap must be called before updating or drawing,
 * because both read from the map.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpriteList
{
	private Vector sprites = new Vector(5, 3);
	private BattleUnit2 map;

	public final void addSprite(final StatModifier battleEffect)
	{
		this.sprites.addElement(battleEffect);
	}

	public final void setMap(final BattleUnit2 uiBattleMap)
	{
		this.map = uiBattleMap;
	}

	public final int getCount()
	{
		return this.sprites.size();
	}

	private StatModifier getSprite(final int index)
	{
		return (StatModifier)this.sprites.elementAt(index);
	}

	/**
	 * Each update takes one step: the mode counter rises by one, and the phase it lands in sets
	 * how far the offset moves up.
	 */
	public final void updateSprites()
	{
		if (this.sprites.size() > 0) {
			int index = 0;
			final int count = this.sprites.size();
			// only the first visible sprite advances per update
			while (index < count) {
				final StatModifier battleEffect;
				if ((battleEffect = this.getSprite(index)) == null || !battleEffect.visible) {
					index++;
					continue;
				}
				final byte nextMode;
				// Modes 0-1 move 6, modes 2-3 move 4, modes 4-7 move 1, and later modes move 0;
				// for example, mode 2 becomes 3 and the offset drops by 4.
				if ((nextMode = (byte)(battleEffect.mode + 1)) >= 0 && nextMode < 2) {
					battleEffect.phase = 6;
				}
				else if (nextMode > 1 && nextMode < 4) {
					battleEffect.phase = 4;
				}
				else if (nextMode > 3 && nextMode < 8) {
					battleEffect.phase = 1;
					// subKind 1 is cleared to 0 when an effect enters modes 4 to 7.
					if (battleEffect.subKind == 1) {
						battleEffect.subKind = 0;
					}
				}
				else {
					battleEffect.phase = 0;
				}
				battleEffect.mode = nextMode;
				battleEffect.offset -= battleEffect.phase;
				break;
			}
			// The loop walks backwards so that removing an element does not shift the indices
			// still to be visited.
			for (int i = this.sprites.size() - 1; i >= 0; --i) {
				final StatModifier battleEffect2;
				// An effect is finished once it is visible and either at mode 10 or above or no
				// longer enabled; it is applied to the map before removal.
				if ((battleEffect2 = this.getSprite(i)) != null && battleEffect2.visible && (battleEffect2.mode >= 10 || !battleEffect2.enabled)) {
					battleEffect2.apply(this.map);
					this.sprites.removeElementAt(i);
				}
			}
		}
		if (this.sprites.size() > 0) {
			final int count = this.sprites.size();
			for (int j = 0; j < count; j++) {
				final StatModifier battleEffect3;
				if ((battleEffect3 = this.getSprite(j)) != null && !battleEffect3.visible) {
					// The head of the queue starts at once, while later ones wait until their
					// predecessor passes mode 3. The start offset is minus half the map's
					// barOffset, for example -10 for 20.
					if (j == 0) {
						battleEffect3.offset = -(this.map.barOffset >> 1);
						battleEffect3.mode = 0;
						battleEffect3.apply(this.map);
					}
					else {
						final StatModifier battleEffect4;
						if ((battleEffect4 = this.getSprite(j - 1)) != null && battleEffect4.mode > 3) {
							battleEffect3.offset = -(this.map.barOffset >> 1);
							battleEffect3.mode = 0;
							battleEffect3.apply(this.map);
						}
					}
				}
			}
		}
	}

	public final void drawSprite(final Graphics graphics, int x, final int y, final byte style)
	{
		if (this.sprites.size() > 0) {
			final int count = this.sprites.size();
			for (int i = 0; i < count; i++) {
				final StatModifier statModifier;
				if ((statModifier = (StatModifier)this.sprites.elementAt(i)).visible && statModifier.enabled) {
					// For map sides 50 to 53, x moves left by 26 for amounts of 1000 or more and
					// by 10 for amounts of 100 or more.
					if (this.map.getSide() >= 50 && this.map.getSide() < 54) {
						if (statModifier.amount >= 1000) {
							x -= 26;
						}
						else if (statModifier.amount >= 100) {
							x -= 10;
						}
					}
					// The effect is drawn 7 pixels above y plus its offset, and the loop returns
					// after the first draw.
					statModifier.draw(graphics, x, y + statModifier.offset - 7, y, style);
					return;
				}
			}
		}
	}
}
