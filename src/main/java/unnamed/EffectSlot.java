package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Effect slot for visual combat feedback (HP/MP numbers, state).
 *
 */
public final class EffectSlot {

	/** Effect type. */
	private byte type;
	/** Source actor that owns this effect. */
	private Unit2 owner;
	/** Target actor for this effect. */
	public Unit2 target;
	/** Number value (HP/MP change). */
	private int amount;
	/** Flag indicating this effect is focused/highlighted. */
	private boolean highlighted;
	/** Flag indicating effect has been applied. */
	private boolean done = false;
	/** Icon ID for display. */
	private byte iconId;
	/** Target position mode. */
	private byte targetMode;
	/** Visual style: 0=plain, 1=left slot, 2=right slot. */
	public byte style;
	/** Frame variant. */
	private byte variant;
	/** Bonus amount. */
	private int bonus;
	/** Effect tag identifier. */
	private byte tag;

	/**
	 * One-arg constructor.
	 * @param owner the owning actor
	 */
	public EffectSlot(Unit2 owner) {
		this.owner = owner;
		trackProgress();
	}

	/**
	 * Two-arg constructor with target.
	 * @param owner the owning actor
	 * @param target the target actor
	 */
	public EffectSlot(Unit2 owner, Unit2 target) {
		this.owner = owner;
		this.target = target;
		trackProgress();
	}

	/**
	 * Four-arg constructor with type and number.
	 * @param owner the owning actor
	 * @param tag the effect type
	 * @param id not used
	 * @param amount the number value
	 */
	public EffectSlot(Unit2 owner, byte tag, boolean id, int amount) {
		// The tag argument goes into type, which picks the draw and apply branch. The tag field
		// keeps its default of 0.
		this.owner = owner;
		this.type = tag;
		this.highlighted = false;
		this.amount = amount;
		trackProgress();
	}

	/**
	 * Records a value derived from the current counter when the owner is a battle unit.
	 */
	private void trackProgress() {
		// Runs once per construction, and only for battle-unit owners.
		if (this.owner instanceof BattleUnit) {
			int freeSpace = AudioManager.getInstance().getCounter();
			int result = freeSpace % 5;
			result *= (freeSpace ^ 0x22b8);
			AudioManager.getInstance().record((byte) 2, result);
		}
	}

	/**
	 * Set the effect amount value.
	 * @param amount the number
	 */
	public final void setAmount(int amount) {
		this.amount = amount;
	}

	public final boolean isHighlighted() {
		return this.highlighted;
	}

	public final void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	/**
	 * Draw this effect slot with number, effect, or state display.
	 *
	 * @param g graphics context
	 * @param dstScaleX x screen position
	 * @param dstScaleY y screen position
	 * @param anchor clip height for number display
	 */
	public final void draw(Graphics g, int dstScaleX, int dstScaleY, int anchor) {
		// Numbers are clipped to the given height. The state branch widens the clip to the full
		// screen height.
		g.setClip(0, 0, GameConfig.backRect.width, anchor);

		// number display
		if (this.type < 4) {
			// An amount of zero draws no number, but the slot icon below is still drawn.
			if (this.amount > 0) {
				if (this.type == 0) {
					UiAssets.drawNumber(g, this.iconId, 0, 
							this.amount, this.highlighted, dstScaleX, dstScaleY);
				} else if (this.type == 1) {
					UiAssets.drawNumber(g, this.iconId, 1, 
							this.amount, this.highlighted, dstScaleX, dstScaleY);
				} else if (this.type == 2) {
					// framed number; the shifted x is also used for the slot icon below
					dstScaleX -= 30;
					GraphicsUtil.drawImageClipped(g, UiAssets.damageNumImage, 
							dstScaleX, dstScaleY, 122, 108, 83, 15);
					GraphicsUtil.drawImageClipped(g, UiAssets.damageNumImage, 
							dstScaleX + 85, dstScaleY, 0, 104, 11, 15);
					DigitRenderer.drawDigits(g, 0, this.amount, dstScaleX + 95, dstScaleY);
				}
			} else if (this.amount < 0) {
				if (this.type == 0) {
					UiAssets.drawNumber(g, this.iconId, 0, 
							this.amount, this.highlighted, dstScaleX, dstScaleY);
				} else if (this.type == 1) {
					UiAssets.drawNumber(g, this.iconId, 1, 
							this.amount, this.highlighted, dstScaleX, dstScaleY);
				}
			}

			// slot icon
			if (this.style == 1) {
				UiAssets.drawCritNumber(g, this.iconId, dstScaleX, dstScaleY);
				return;
			} else if (this.style == 2) {
				UiAssets.drawMissNumber(g, this.iconId, dstScaleX, dstScaleY);
				return;
			}
		} else {
			// state with text
			g.setClip(0, 0, GameConfig.backRect.width, GameConfig.screenHeight);
			StringTable table = StringTable.getInstance();
			// State names are numbered after the number types: type 4 reads name 1 and type 5
			// reads name 2.
			int stateId = this.type - 3;
			String stateName = table.getName((short) stateId);

			if (this.amount > 0) {
				// The amount is appended straight after the name with no separator, so a name and
				// 5 give the name followed by "5".
				StringBuffer buffer = new StringBuffer(String.valueOf(stateName));
				buffer.append(this.amount);
				String label = buffer.toString();
				UiRenderer.drawOutlinedText(g, label, 4, dstScaleX, dstScaleY, 
						0xffffff, 0xe72e2, 0x11);
				return;
			}
			String iconText = stateName;
			UiRenderer.drawOutlinedText(g, iconText, 4, dstScaleX, dstScaleY, 
					0xffffff, 0xe72e2, 0x11);
		}
	}

	public final boolean isDone() {
		return this.done;
	}

	/**
	 * Sets effect type.
	 * @param type the effect type value
	 */
	public final void setType(byte type) {
		this.type = type;
	}

	/**
	 * Apply effect: update HP/MP numbers on the actor.
	 * type 0 (primary/HP): subtract amount, clamp to range, handle reaching zero
	 * type 1 (secondary/MP): subtract amount, clamp to range, clear related effects at zero
	 */
	public final byte applyEffect() {
		// Fetched before the switch because both clamps use the sprite's totals as their upper
		// bound.
		SpriteFrame2 sprite = this.owner.getSprite();
		switch (this.type) {
		case 0: {
			// HP adjustment
			int currentHp = this.owner.getPrimaryCount();
			// A positive amount lowers the value and a negative one raises it. For example, 50 -
			// 70 = -20, which is clamped to 0 below.
			int newHp = currentHp - this.amount;

			// Only positive amounts are counted, and only for battle units.
			if (this.amount > 0 && this.owner instanceof BattleUnit) {
				BattleUnit battleUnit = (BattleUnit) this.owner;
				battleUnit.addMoveCount(this.amount);
			}

			// When refreshReady is true the value is left alone, yet the slot is still marked done
			// and the icon is returned.
			if (!this.owner.refreshReady()) {
				if (newHp <= 0) {
					newHp = 0;
					// iconId 1 casts the owner to BattleUnit, so it may only be set on effects
					// whose owner is one. targetMode 3 sends 1; 0 and any other mode send 0.
					if (this.iconId == 1) {
						byte deathType = 0;
						if (this.targetMode == 0) {
							deathType = 0;
						} else if (this.targetMode == 3) {
							deathType = 1;
						}
						BattleUnit battleUnit = (BattleUnit) this.owner;
						battleUnit.sendState(deathType);
						battleUnit.startBlink(true);

						int sample = AudioManager.getInstance().getCounter();
						int result = sample % 100;
						result += sample >> 2;
						AudioManager.getInstance().record((byte) 3, result);
					}
				} else if (newHp > sprite.getTotalB()) {
					newHp = (short) sprite.getTotalB();
				}
				// Apply
				this.owner.addPrimary(newHp);
				// The sprite total is updated to match the stored value.
				this.owner.getSprite().setTotalA(this.owner.getPrimaryCount());
			}
			this.done = true;
			return this.iconId;
		}
		case 1: {
			// MP adjustment
			int currentMp = this.owner.getSecondaryCount();
			int newMp = currentMp - this.amount;
			if (newMp < 0) {
				newMp = 0;
			} else if (newMp > sprite.getTotalD()) {
				newMp = (short) sprite.getTotalD();
			}

			// Clear related effects when the value reaches zero
			if (newMp == 0) {
				this.owner.getEffects2().removeEffect(779);
				this.owner.getEffects2().removeEffect(778);
				this.owner.getEffects2().removeEffectsByKind((byte) 23);
			}

			this.owner.addSecondary(newMp);
			this.owner.getSprite().setTotalC(this.owner.getSecondaryCount());
			break;
		}
		}

		// Types other than 0 and 1 change nothing but are still marked done. Every type except 0
		// returns -1.
		this.done = true;
		return -1;
	}

	/**
	 * Set icon ID for the effect; 3 is stored as 0.
	 * @param iconId the icon ID
	 */
	public final void setIconId(byte iconId) {
		if (iconId == 3) {
			iconId = 0;
		}
		this.iconId = iconId;
	}

	/**
	 * Sets target mode.
	 * @param mode the target mode
	 */
	public final void setTargetMode(byte mode) {
		this.targetMode = mode;
	}

	public final byte getVariant() {
		return this.variant;
	}

	public final void setVariant(byte variant) {
		this.variant = variant;
	}

	public final int getBonus() {
		return this.bonus;
	}

	public final void setBonus(int value) {
		this.bonus = value;
	}

	public final byte getTag() {
		return this.tag;
	}

	public final void setTag(byte tag) {
		this.tag = tag;
	}

	/**
	 * Gets stored amount.
	 * @return the number amount
	 */
	public final int getAmount() {
		return this.amount;
	}
}
