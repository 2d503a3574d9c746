/*
 * Counts a timer down by the game loop's frame delta, clamped at zero, and restarts it from
 * maxTime on reset.
 */
package unnamed;

import com.evrabex.GameLoop;

public final class Cooldown
{
	public byte kind;
	public MonsterInfo2 owner;
	public int maxTime;
	public int time;

	public Cooldown(final MonsterInfo2 owner) {
		this.owner = owner;
	}

	public final void tick() {
		// A timer already at zero stays there; otherwise an overshoot, such as 5 minus a delta of
		// 16, is clamped to 0.
		if (this.time > 0) {
			this.time = (int)(this.time - GameLoop.frameDelta);
			if (this.time < 0) {
				this.time = 0;
			}
		}
	}

	public final void reset() {
		this.time = this.maxTime;
	}
}
