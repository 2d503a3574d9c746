/*
 * Keeps cooldown entries built from item info in six primary slots. For BattleScene owners it also
 * keeps a matching secondary row and one overflow entry. setItems clears every slot and rebuilds
 * them from an item list, placing each item by its kind, levelReq and subType; addItem either
 * refreshes a matching entry in place or rebuilds through setItems. updateAll ticks each filled
 * entry. startAction may swap reserve entries into the primary row, then picks and checks nextSlot
 * and nextMode, sets activeIndex and drives the owner's mover; getActionState and canReach then
 * read activeIndex.
 */
package unnamed;

public final class SlotManager
{
	/**
	 * Six entries indexed by slot number; slot 0 is the default that startAction falls back to
	 * when no other slot is chosen.
	 */
	private Cooldown[] primarySlots;
	/**
	 * Slot chosen by the last completed startAction; getActiveSlot, getActionState and canReach
	 * all read it, and 0 selects the default attack box in canReach.
	 */
	public byte activeIndex;
	/**
	 * Allocated only when the owner is a BattleScene, so it stays null for other owners and every
	 * use checks for null first; index i backs up primarySlots[i].
	 */
	private Cooldown[] secondarySlots;
	/**
	 * Holds one extra item for a slot whose primary and secondary entries are both taken; a later
	 * such item replaces it.
	 */
	private Cooldown overflowSlot;

	private Unit2 owner;
	/**
	 * Scratch choice made by startAction; nextMode 0 approaches directly, while 1 and 2 are passed
	 * to setMoveMode as 0 and 1.
	 */
	private byte nextSlot;
	private byte nextMode;

	public SlotManager(Unit2 owner)
	{
		this.primarySlots = new Cooldown[6];
		this.owner = owner;
		// The reserve row exists only for BattleScene owners, which is what enables the swapping
		// in startAction and the routing in setItems.
		if(owner instanceof BattleScene)
		{
			this.secondarySlots = new Cooldown[6];
		}
	}

	public final void updateAll()
	{
		int length;
		if((length = this.primarySlots.length) != 0)
		{
			for(int i = 0; i < length; ++i)
			{
				if(this.primarySlots[i] != null)
				{
					this.primarySlots[i].tick();
				}
			}
		}

		if(this.secondarySlots != null && ((length = this.secondarySlots.length) != 0))
		{
			for(int i = 0; i < length; ++i)
			{
				if(this.secondarySlots[i] != null)
				{
					this.secondarySlots[i].tick();
				}
			}
		}

		if(this.overflowSlot != null)
		{
			this.overflowSlot.tick();
		}
	}

	/**
	 * Every slot is emptied first, so an item missing from the new list loses its entry; a null
	 * list leaves all slots empty.
	 */
	public final void setItems(MonsterInfo2[] items)
	{
		int i;
		for(i = 0; i < this.primarySlots.length; ++i)
		{
			this.primarySlots[i] = null;
		}

		int j;
		if(this.secondarySlots != null)
		{
			for(j = 0; j < this.secondarySlots.length; ++j)
			{
				this.secondarySlots[j] = null;
			}
		}

		if(this.overflowSlot != null)
		{
			this.overflowSlot = null;
		}

		if(items != null)
		{
			if(this.owner instanceof BattleScene2)
			{
				// For BattleScene2 owners items keep their array index as their slot, so element i
				// lands in slot i and a null element leaves that slot empty.
				for(byte index = 0; index < items.length; ++index)
				{
					if(items[index] != null)
					{
						this.primarySlots[index] = new Cooldown(items[index]);
						this.primarySlots[index].kind = index;
						this.primarySlots[index].maxTime = 0;
					}
				}
			}
			else
			{
				MonsterInfo2 item;
				int slot;
				byte subType;
				for(i = 0; i < items.length; ++i)
				{
					// Items of kind 0 are skipped; any case not matched below leaves the item in
					// slot 0.
					if((item = items[i]).kind != 0)
					{
						slot = 0;
						if(item.kind == 1 || item.kind == 2 || item.kind == 6)
						{
							// Example: kind 1 with levelReq 3 goes to slot 1 when attribute 2314
							// reads 1 and to slot 2 otherwise, and id 1004 forces slot 1 either
							// way. levelReq 2 falls into the empty case 1 and keeps slot 2, and
							// levelReq 1 keeps slot 0.
							switch(item.levelReq)
							{
							case 3:
								if((byte)item.getAttr(2314) == 1)
								{
									slot = 1;
								}
								else
								{
									slot = 2;
								}

								if(item.id == 1004)
								{
									slot = 1;
								}
								break;
							case 0:
							case 4:
								slot = 1;
								if(item.id == 4010)
								{
									slot = 5;
								}
								break;
							case 2:
								slot = 2;
							case 1:
							}
						}
						else if(item.kind == 3)
						{
							subType = item.subType;
							switch(subType)
							{
							case 2:
								slot = 5;
								break;
							case 3:
							case 4:
								slot = 3;
							}
						}
						else if(item.kind == 5)
						{
							subType = item.subType;
							// subType 1 or 2 gives slot 5, subType 4 gives slot 4, and every other
							// subType keeps slot 0.
							switch(subType)
							{
							case 1:
							case 2:
								slot = 5;
								break;
							case 3:
							default:
								break;
							case 4:
								slot = 4;
							}
						}

						// a slot already taken goes to the secondary row, then to the overflow slot
						if(this.secondarySlots != null && this.primarySlots[slot] != null && slot < this.secondarySlots.length)
						{
							if(this.secondarySlots[slot] != null)
							{
								this.overflowSlot = new Cooldown(items[i]);
								this.overflowSlot.kind = (byte)slot;
								this.overflowSlot.maxTime = 0;
							}
							else
							{
								this.secondarySlots[slot] = new Cooldown(items[i]);
								this.secondarySlots[slot].kind = (byte)slot;
								this.secondarySlots[slot].maxTime = 0;
							}
						}
						else
						{
							// Reached when there is no reserve row or the primary slot is still
							// free; without a reserve row, a later item for the same slot
							// overwrites the earlier one.
							this.primarySlots[slot] = new Cooldown(items[i]);
							this.primarySlots[slot].kind = (byte)slot;
							this.primarySlots[slot].maxTime = 0;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns null when the active slot holds no entry.
	 */
	public final Cooldown getActiveSlot()
	{
		return this.primarySlots[this.activeIndex];
	}

	/**
	 * Only BattleScene owners are restricted; for every other owner this returns true.
	 */
	private boolean isUsable(Cooldown slot)
	{
		boolean usable = true;
		if(this.owner instanceof BattleScene)
		{
			Equipment equipment = ((BattleScene)this.owner).getHero().getEquipment();
			InventoryItem weapon = null;
			if(slot.owner.type == 1)
			{
				// For type 1 items the weapon is the first filled equipment slot among 2, 3 and 1;
				// if all three are empty the entry is unusable.
				if((weapon = equipment.getSlot((byte)2)) == null && (weapon = equipment.getSlot((byte)3)) == null && (weapon = equipment.getSlot((byte)1)) == null)
				{
					usable = false;
				}
			}

			// weapon stays null for items that are not type 1, so the durability check applies
			// only to them.
			if(weapon != null && weapon.getDurability() == 0)
			{
				usable = false;
			}

			int duration;
			// Camp 1 items also need equipment slot 3 to hold an item whose code is 200.
			if(usable && slot.owner.camp == 1)
			{
				InventoryItem offHand;
				if((offHand = equipment.getSlot((byte)3)) == null)
				{
					usable = false;
				}

				if(offHand != null && offHand.getItemCode() != 200)
				{
					usable = false;
				}
			}

			// A positive duration is treated as an item type that the equipment must contain.
			if(usable && (duration = slot.owner.duration) > 0)
			{
				usable = equipment.hasItemOfType(duration);
			}
		}

		return usable;
	}

	public final void startAction()
	{
		if(this.secondarySlots != null)
		{
			boolean checkSecondary = true;
			if(this.overflowSlot != null)
			{
				byte kind = this.overflowSlot.kind;
				// The overflow entry is swapped in only when it is off cooldown and usable, and
				// one of three holds: a roll below 33, both of that slot's entries cooling down,
				// or neither of them usable. The displaced primary becomes the new overflow, and
				// the row scan below is then skipped for this call.
				if(this.overflowSlot.time == 0 && this.isUsable(this.overflowSlot) && (Utils.randomBelow(100) < 33 || this.primarySlots[kind].time > 0 && this.secondarySlots[kind].time > 0 || !this.isUsable(this.primarySlots[kind]) && !this.isUsable(this.secondarySlots[kind])))
				{
					Cooldown previous = this.primarySlots[kind];
					this.primarySlots[kind] = this.overflowSlot;
					this.overflowSlot = previous;
					checkSecondary = false;
				}
			}

			if(checkSecondary)
			{
				int length = this.secondarySlots.length;
				for(int i = 0; i < length; ++i)
				{
					// A ready, usable reserve entry replaces its primary on a roll below 50 or
					// when the primary is cooling down or unusable; the old primary moves to the
					// reserve row so it can return later.
					if(this.secondarySlots[i] != null && this.secondarySlots[i].time == 0 && this.isUsable(this.secondarySlots[i]) && (Utils.randomBelow(100) < 50 || this.primarySlots[i].time > 0 || !this.isUsable(this.primarySlots[i])))
					{
						Cooldown previous = this.primarySlots[i];
						this.primarySlots[i] = this.secondarySlots[i];
						this.secondarySlots[i] = previous;
					}
				}
			}
		}

		// Default choice is slot 0 with mode 1, raised to mode 2 for a grade 5 BattleScene2, a
		// jobClass 5 hero or a BattleUnit whose attack mode is 1.
		this.nextSlot = 0;
		this.nextMode = 1;
		if(this.owner instanceof BattleScene2)
		{
			if(((BattleScene2)this.owner).createInfo().grade == 5)
			{
				this.nextMode = 2;
			}
		}

		if(this.owner instanceof BattleScene)
		{
			if(((Hero)((BattleScene)this.owner).createInfo()).jobClass == 5)
			{
				this.nextMode = 2;
			}
		}

		if(this.owner instanceof BattleUnit)
		{
			if(((BattleUnit)this.owner).getUnitData().getAttackMode() == 1)
			{
				this.nextMode = 2;
			}
		}

		// Slot 3 takes priority whenever the owner's effects have no building with that entry's
		// tag.
		if(this.primarySlots[3] != null)
		{
			byte tag = this.primarySlots[3].owner.tag;
			if(this.owner.getEffects2().findBuilding(tag) == null)
			{
				this.nextSlot = 3;
				this.nextMode = 0;
			}
		}

		// Slot 4 is chosen when the primary count is below half of totalB, using integer division;
		// for example, totalB 7 gives a threshold of 3.
		if(this.nextSlot == 0 && this.primarySlots[4] != null && this.owner.getPrimaryCount() < this.owner.getSprite().getTotalB() / 2)
		{
			this.nextSlot = 4;
			this.nextMode = 0;
		}

		if(this.nextSlot == 0)
		{
			short targetId;
			// With no target id (-1), or a target that is refreshing or inactive, the method
			// returns before activeIndex or the mover change.
			if((targetId = this.owner.getTargetId()) == -1)
			{
				return;
			}

			Unit2 target = Battlefield.getInstance().getCell(targetId);
			if(target.refreshReady() || !target.isActive())
			{
				return;
			}

			int roll = Utils.randomBelow(10);
			// A roll of 0 to 3 out of randomBelow(10) gives slot 5 its chance; it is then picked
			// only when one of the conditions below holds.
			if(roll < 4 && this.primarySlots[5] != null)
			{
				boolean pick = false;
				MonsterInfo2 info;
				if((info = this.primarySlots[5].owner).id == 4010)
				{
					pick = true;
				}

				if(info.kind == 3)
				{
					byte tag = info.tag;
					if(this.owner.getEffects2().findBuilding(tag) == null)
					{
						pick = true;
					}
				}
				else if(info.kind == 5)
				{
					if(info.id == 2110)
					{
						if(!this.owner.hasState((short)8))
						{
							pick = true;
						}
					}
					else if(info.id == 4110)
					{
						if(!this.owner.hasState((short)16))
						{
							pick = true;
						}
					}
				}

				if(pick && this.primarySlots[5] != null)
				{
					this.nextSlot = 5;
					this.nextMode = 2;
				}
			}

			if(this.nextSlot == 0)
			{
				// Slot 2 is tried before slot 1, each only when off cooldown; zero rangeMin and
				// rangeMax give mode 1, and any range gives mode 2.
				if(this.primarySlots[2] != null && this.primarySlots[2].time == 0)
				{
					this.nextSlot = 2;
					MonsterInfo2 info = this.primarySlots[2].owner;
					if(info.rangeMax == 0 && info.rangeMin == 0)
					{
						this.nextMode = 1;
					}
					else
					{
						this.nextMode = 2;
					}
				}
				else if(this.primarySlots[1] != null && this.primarySlots[1].time == 0)
				{
					this.nextSlot = 1;
					MonsterInfo2 info = this.primarySlots[1].owner;
					if(info.rangeMax == 0 && info.rangeMin == 0)
					{
						this.nextMode = 1;
					}
					else
					{
						this.nextMode = 2;
					}
				}
			}
		}

		boolean proceed;
		if(this.nextSlot > 0)
		{
			if(this.primarySlots[this.nextSlot].time == 0)
			{
				MonsterInfo2 info = this.primarySlots[this.nextSlot].owner;
				boolean usable = true;
				int effectTotal = info.effectTotal;
				// For facing 0 or 3, an effectTotal above the owner's secondary count rejects the
				// slot.
				if((this.owner.getFacing() == 0 || this.owner.getFacing() == 3) && effectTotal > this.owner.getSecondaryCount())
				{
					usable = false;
				}

				if(usable)
				{
					// For facing 0, each failed check shows a notice that starts with the item
					// name, so the player sees which requirement is missing.
					if(this.owner.getFacing() == 0)
					{
						if(BattleScene2.isSkillAvailable(info.type))
						{
							if(BattleScene2.meetsLevelRequirement(info))
							{
								if(!(usable = BattleScene2.canAfford(info)))
								{
									NoticeBox.getInstance().show((new StringBuffer(String.valueOf(info.name))).append(UiMessages.needSuitableEquip).toString());
									usable = false;
								}
							}
							else
							{
								NoticeBox.getInstance().show((new StringBuffer(String.valueOf(info.name))).append(UiMessages.needThuanBai).toString());
								usable = false;
							}
						}
						else
						{
							NoticeBox.getInstance().show((new StringBuffer(String.valueOf(info.name))).append(UiMessages.needWeapon).toString());
							usable = false;
						}
					}
					else if(this.owner.getFacing() == 3)
					{
						usable = this.isUsable(this.primarySlots[this.nextSlot]);
					}
				}

				// A rejected slot falls back to the default choice; with facing 0 and skill type 1
				// unavailable, the method then stops without acting.
				if(!usable)
				{
					this.nextSlot = 0;
					this.nextMode = 1;
					if(this.owner instanceof BattleScene2)
					{
						if(((BattleScene2)this.owner).createInfo().grade == 5)
						{
							this.nextMode = 2;
						}
					}

					if(this.owner instanceof BattleScene)
					{
						if(((Hero)((BattleScene)this.owner).createInfo()).jobClass == 5)
						{
							this.nextMode = 2;
						}
					}

					if(this.owner instanceof BattleUnit)
					{
						if(((BattleUnit)this.owner).getUnitData().getAttackMode() == 1)
						{
							this.nextMode = 2;
						}
					}

					if(this.owner.getFacing() == 0 && !BattleScene2.isSkillAvailable((byte)1))
					{
						proceed = false;
					}
					else
					{
						proceed = true;
					}
				}
				else
				{
					proceed = true;
				}
			}
			else
			{
				// A chosen slot still on cooldown reverts to slot 0 and always proceeds.
				this.nextSlot = 0;
				this.nextMode = 1;
				if(this.owner instanceof BattleScene2)
				{
					if(((BattleScene2)this.owner).createInfo().grade == 5)
					{
						this.nextMode = 2;
					}
				}

				if(this.owner instanceof BattleScene)
				{
					if(((Hero)((BattleScene)this.owner).createInfo()).jobClass == 5)
					{
						this.nextMode = 2;
					}
				}

				proceed = true;
			}
		}
		else
		{
			if(this.owner.getFacing() == 0 && !BattleScene2.isSkillAvailable((byte)1))
			{
				proceed = false;
			}
			else
			{
				proceed = true;
			}
		}

		if(!proceed)
		{
			return;
		}

		byte slot = this.nextSlot;
		byte mode = this.nextMode;
		MonsterAi mover = this.owner.getMover();
		// activeIndex is set only here, so an early return leaves the previous choice in place.
		this.activeIndex = slot;
		if(mode == 0)
		{
			mover.approachTarget();
		}
		else
		{
			// Mode 1 checks reach with canHit on the attack box, while mode 2 asks the animator;
			// either way, the mover approaches when the target is in reach and chases otherwise.
			mover.setMoveMode((byte)(mode - 1));
			Unit2 target = Battlefield.getInstance().getCell(this.owner.getTargetId());
			if(mode == 1)
			{
				if(this.canHit(target))
				{
					mover.approachTarget();
				}
				else
				{
					mover.chaseTarget();
				}
			}
			else if(this.owner.getAnimator().canReach(target))
			{
				mover.approachTarget();
			}
			else
			{
				mover.chaseTarget();
			}
		}
	}

	/**
	 * Returns 0 for the default slot, for an empty slot, and for items whose ConfigTable kind is
	 * 3, 10 or 11; any other kind gives 1.
	 */
	public final int getActionState()
	{
		byte index = this.activeIndex;
		int result = 0;
		MonsterInfo2 info;
		if(index == 0)
		{
			result = 0;
		}
		else if(this.getActiveSlot() != null && (info = this.getActiveSlot().owner) != null)
		{
			byte itemKind;
			if((itemKind = ConfigTable.getInstance().getKind(info.id)) != 3 && itemKind != 10 && itemKind != 11)
			{
				result = 1;
			}
			else
			{
				result = 0;
			}
		}

		return result;
	}

	public final boolean canReach(Actor2 target)
	{
		// Only the position of the target's body box is shifted to screen space; its width and
		// height are kept as they are.
		short[] body = target.getLayer().getBodyBox(target.getAction());
		short[] targetBox = new short[]{body[0], body[1], body[2], body[3]};
		targetBox[0] += target.getScreenX();
		targetBox[1] += target.getScreenY();
		int[] box = null;
		short ownerX = this.owner.getScreenX();
		short ownerY = this.owner.getScreenY();
		short targetX = target.getScreenX();
		if(this.activeIndex == 0)
		{
			// direction is 1 when the owner stands right of the target, which flips the boxes
			// below to extend to the left.
			int direction = ownerX > targetX ? 1 : 0;
			short[] attack = this.owner.getLayer().getAttackBox((byte)direction);
			box = new int[]{attack[0], attack[1], attack[2], attack[3]};
			if(this.owner instanceof BattleScene2 && Equipment.getInstance().hasSpecialItem())
			{
				// With the special item equipped, the box becomes a strip (rangeMin - 1) * 16 wide
				// and half the owner's height tall, ending at ownerY. Example: rangeMin 4,
				// direction 1, ownerX 100 gives box[0] 52 and width 48.
				int range = SkillManager.getTemplateB().rangeMin;
				box[0] = ownerX;
				box[1] = ownerY - this.owner.getHeight() / 2;
				box[3] = this.owner.getHeight() / 2;
				if(direction == 1)
				{
					box[0] -= (range - 1 << 4);
				}

				box[2] = (range - 1 << 4);
			}

			if(this.owner instanceof BattleScene && ((Hero)((BattleScene)this.owner).createInfo()).getEquipment().hasSpecialItem())
			{
				int range = SkillManager.getTemplateA().rangeMin;
				box[0] = ownerX;
				box[1] = ownerY - this.owner.getHeight() / 2;
				box[3] = this.owner.getHeight() / 2;
				if(direction == 1)
				{
					box[0] -= (range - 1 << 4);
				}

				box[2] = (range - 1 << 4);
			}

			if(this.owner instanceof BattleUnit)
			{
				// Only BattleUnit attack boxes are moved to screen position here; other owners use
				// the box as returned.
				box[0] += this.owner.getScreenX();
				box[1] += this.owner.getScreenY();
			}
		}
		else
		{
			Cooldown active;
			if((active = this.getActiveSlot()) == null)
			{
				return false;
			}

			MonsterInfo2 info = active.owner;
			int rangeMin = info.rangeMin;
			int rangeMax = info.rangeMax;
			byte shape = info.flag;
			int direction = ownerX > targetX ? 1 : 0;
			if(shape == 3 || shape == 2 || shape == 5)
			{
				box = new int[4];
				box[0] = ownerX;
				box[1] = ownerY - this.owner.getHeight() / 2;
				box[3] = this.owner.getHeight() / 2;
				if(direction == 1)
				{
					box[0] -= (rangeMin - 1 << 4);
				}

				box[2] = (rangeMin - 1 << 4);
			}
			else if(shape == 4 || shape == 6)
			{
				// A square with side rangeMax * 16, centred vertically on ownerY and shifted
				// rangeMin * 16 toward the facing side. Example: rangeMin 2, rangeMax 3 gives side
				// 48 and box[0] at ownerX - 32 for direction 1, or ownerX + 32 for direction 0.
				box = new int[]{ownerX, ownerY - (rangeMax << 4) / 2, rangeMax << 4, rangeMax << 4};
				if(direction == 1)
				{
					box[0] -= rangeMin << 4;
				}
				else
				{
					box[0] += rangeMin << 4;
				}
			}
			else if(shape == 1)
			{
				// Shape 1 is a square of side rangeMax * 16 centred on the owner.
				int size = rangeMax << 4;
				box = new int[]{ownerX - size / 2, ownerY - size / 2, size, size};
			}
			else if(shape == 0)
			{
				short[] attack = this.owner.getLayer().getAttackBox((byte)direction);
				box = new int[]{attack[0], attack[1], attack[2], attack[3]};
			}
		}

		return Rect.overlaps(box[0], box[1], box[2], box[3], targetBox[0], targetBox[1], targetBox[2], targetBox[3]);
	}

	/**
	 * Faces right (direction 0) when the target's map x is greater than the owner's, and otherwise
	 * faces left.
	 */
	public final boolean canHit(Actor2 target)
	{
		if(target == null)
		{
			return false;
		}
		else
		{
			byte direction;
			if(target.getX() > this.owner.getX())
			{
				direction = 0;
			}
			else
			{
				direction = 1;
			}

			return this.intersects(this.owner.getLayer().getAttackBox(direction), target.getLayer().getBodyBox(target.getAction()), target);
		}
	}

	public final boolean intersects(short[] attackBox, short[] bodyBox, Actor2 target)
	{
		// The target's screen y is moved 5 pixels by the sign of the map-y difference, and the
		// attack origin is moved 9 pixels away from the target's side before the boxes are
		// compared.
		int targetY = target.getScreenY();
		if(this.owner.getY() > target.getY())
		{
			targetY -= 5;
		}
		else if(this.owner.getY() < target.getY())
		{
			targetY += 5;
		}

		return Battlefield.overlaps(attackBox, bodyBox, target.getX() > this.owner.getX() ? this.owner.getScreenX() - 9 : this.owner.getScreenX() + 9, this.owner.getScreenY(), target.getScreenX(), targetY);
	}

	public final void addItem(MonsterInfo2 info)
	{
		// Only BattleScene owners accept added items; for other owners the call does nothing.
		if(this.owner instanceof BattleScene)
		{
			int count = 0;
			int i;
			if(this.primarySlots != null)
			{
				for(i = 0; i < this.primarySlots.length; ++i)
				{
					if(this.primarySlots[i] != null)
					{
						++count;
						// A matching id swaps in the new info but keeps the existing Cooldown
						// object and its timer.
						if(this.primarySlots[i].owner.id == info.id)
						{
							this.primarySlots[i].owner = info;
							return;
						}
					}
				}
			}

			if(this.secondarySlots != null)
			{
				for(i = 0; i < this.secondarySlots.length; ++i)
				{
					if(this.secondarySlots[i] != null)
					{
						++count;
						if(this.secondarySlots[i].owner.id == info.id)
						{
							this.secondarySlots[i].owner = info;
							return;
						}
					}
				}
			}

			if(this.overflowSlot != null)
			{
				++count;
				if(this.overflowSlot.owner.id == info.id)
				{
					this.overflowSlot.owner = info;
					return;
				}
			}

			// The rebuilt list is ordered primary, then secondary, then overflow, then the new
			// item. This lets current primaries reclaim their slots first when setItems routes
			// them again, but every entry becomes a new Cooldown.
			if(info.kind != 0)
			{
				MonsterInfo2[] list = new MonsterInfo2[count + 1];
				count = 0;
				if(this.primarySlots != null)
				{
					for(i = 0; i < this.primarySlots.length; ++i)
					{
						if(this.primarySlots[i] != null)
						{
							list[count++] = this.primarySlots[i].owner;
						}
					}
				}

				if(this.secondarySlots != null)
				{
					for(i = 0; i < this.secondarySlots.length; ++i)
					{
						if(this.secondarySlots[i] != null)
						{
							list[count++] = this.secondarySlots[i].owner;
						}
					}
				}

				if(this.overflowSlot != null)
				{
					list[count++] = this.overflowSlot.owner;
				}

				list[count] = info;
				this.setItems(list);
			}
		}
	}
}
