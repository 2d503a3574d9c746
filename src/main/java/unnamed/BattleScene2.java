/*
 * A player-controlled battle unit: update runs once per frame and drives cooldown timers,
 * automatic potion use, path following, a state machine (-1 idle, 0 to 3 movement, 5 attack, 100
 * and 101 casting) and hit-point and inner-power regeneration. paint, paintOverlay and paintHud
 * draw the hero, its shadow, flag, buffs and upgrade animation, or a tombstone once the unit is
 * dead. handleInput turns keys into movement states, normal attacks, skill hotkeys and the
 * active-slot cast, all checked against the same state field. isBlocked switches the unit into the
 * dead (paused) mode when its hit points run out. inTransition marks an automatic mode in which
 * monsterAi drives the unit instead of the keys.
 */
package unnamed;

import com.evrabex.GameLoop;
import javax.microedition.lcdui.Graphics;

/**
 * 战场场景节点标识
 */
public final class BattleScene2 extends Unit2 {

	private int zoneIndex;
	private int roleId;
	/**
	 * 节点数据
	 */
	private Unit sceneData;
	/**
	 * 目标索引
	 */
	private int targetIndex;
	private int turnCount;
	/**
	 * 扩展值1
	 */
	private int extraValue;
	/**
	 * 偏移量
	 */
	private int offsetX, offsetY, pivotX, pivotY;
	/**
	 * 数据刷新标记
	 */
	private boolean needsRefresh = false;
	/**
	 * Cycles 0 to 15 in paintHud; divided by 4 it picks hero flag frame 0 to 3, so each flag frame
	 * lasts four HUD paints.
	 */
	private int animTick;
	/**
	 * 是否自动攻击
	 */
	private boolean autoAttacking;
	/**
	 * When true, update lets slotManager and monsterAi drive the unit; setInTransition also
	 * records the home point when it turns this on.
	 */
	private boolean inTransition;
	/**
	 * Reused by every getBounds call, so each call overwrites the rectangle handed out by the
	 * previous one.
	 */
	private Rect clipRect = new Rect();
	private HeroSprites mapLayer;
	/**
	 * Idle-animation pause in ticks: counts down in state -1 and is reloaded to 80 when the idle
	 * animation wraps back to frame 0.
	 */
	private short idleTimer;
	/**
	 * Set by isBlocked when hit points run out; while true, paint draws only the tombstone and
	 * paintOverlay and paintHud return at once.
	 */
	private boolean paused;
	/**
	 * 操作冷却时间 单位为毫秒
	 */
	private int cooldownMs;
	/**
	 * Milliseconds left: resetInvulnTimer loads 3000, update subtracts the frame delta and clamps
	 * at 0, and isInvulnExpired reports 0.
	 */
	private int invulnTimer;
	/**
	 * 是否需要重绘
	 */
	public boolean repaintRequested;
	/**
	 * 总共经过帧数
	 */
	public byte tickCount;
	/**
	 * Raised at most once per update, because paint only increments it after update has set
	 * repaintRequested and paint then clears that flag.
	 */
	public byte animFrame;
	/**
	 * Capped at 2: update zeroes it while it is below 2, then each tick in a movement state adds
	 * one.
	 */
	public byte hitCounter;
	/**
	 * 死亡动画帧数
	 */
	public byte frameIndex;
	/**
	 * Wall-clock milliseconds of the last regeneration step; starting at 0 makes the first update
	 * with positive hit points regenerate at once.
	 */
	private long lastSyncTime;
	/**
	 * Created by startUpgradeAnim, drawn by paintHud while upgradeState is 1, and dropped once
	 * upgradeState reaches 2.
	 */
	private Sprite upgradeAnim;
	/**
	 * 升级动画状态
	 */
	private int upgradeState;
	/**
	 * 升级动画周期
	 */
	private int upgradeTick;

	public final int getOffsetX() {
		return offsetX;
	}

	public final void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public final int getOffsetY() {
		return offsetY;
	}

	public final void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public final int getPivotX() {
		return pivotX;
	}

	public final void setPivotX(int pivotX) {
		this.pivotX = pivotX;
	}

	public final int getPivotY() {
		return pivotY;
	}

	public final void setPivotY(int pivotY) {
		this.pivotY = pivotY;
	}

	/**
	 * @return 获取数据刷新标记
	 */
	public final boolean getNeedsRefresh() {
		return needsRefresh;
	}

	/**
	 * @param needsRefresh 设置数据刷新标记
	 */
	public final void setNeedsRefresh(boolean needsRefresh) {
		this.needsRefresh = needsRefresh;
	}

	/**
	 * 若坐标匹配则设置刷新标记
	 *
	 * @param x 横坐标
	 * @param y 纵坐标
	 */
	public final void markIfMatched(int x, int y) {
		// moveTo reporting a match sets needsRefresh, which makes update call followPath every
		// tick until the path reports completion.
		if (pathFollower.moveTo(x, y)) {
			needsRefresh = true;
		}
	}

	/**
	 * pathFollower is created first because MonsterAi receives it; the AI, slot manager and effect
	 * list all keep a reference to this unit.
	 */
	public BattleScene2() {
		pathFollower = new PathFollower(this);
		monsterAi = new MonsterAi(this, this, pathFollower);
		slotManager = new SlotManager(this);
		paused = false;
		autoAttacking = false;
		effectList = new EffectList(this);
	}

	/**
	 * 进入当前场景
	 */
	public final void enterScene() {
		needsRedraw = false;
		resetHold();
		setAutoRepeat(false);
	}

	/**
	 * Builds the hero avatar only when no model exists yet, from the rank, grade, tier and slot in
	 * sceneData, so setSceneData must have been called first.
	 */
	public final void initNode() {
		paused = false;
		if (model == null) {
			HeroAvatar hero = new HeroAvatar();
			hero.setAppearanceAndLevel(sceneData.rankId, sceneData.grade, sceneData.tier, sceneData.slot);
			hero.applyPose((byte) 2, action);
			model = hero;
			setVisible(true);
		}
	}

	public final void paint(Graphics g) {
		if (paused) {
			// frameIndex / 3 shows each tombstone frame for three paints and stops on the last
			// one; with 4 frames frameIndex halts at 11, and 11 / 3 = 3 is the final frame.
			Sprite.drawAt(g, UiAssets.tombstoneSprite, 0, frameIndex / 3, screenX, screenY);
			// 播放墓碑动画
			if (frameIndex + 1 < UiAssets.tombstoneSprite.actions[0].length * 3) {
				frameIndex++;
			}
			if (repaintRequested) {
				repaintRequested = false;
				animFrame++;
			}
			return;
		}
		if (repaintRequested) {
			repaintRequested = false;
			animFrame++;
		}
		HeroAvatar hero;
		if ((hero = (HeroAvatar) model) != null) {
			// In state 100 the shadow is always drawn, but the hero is drawn only when action is 0
			// or 1; any other action value leaves just the shadow.
			if (state == 100) {
				UiAssets.getShadow().drawRegionFlipped(g, screenX, screenY, 1, 3);
				switch (action) {
					case 0:
						hero.paintHero(g, screenX, screenY);
						break;
					case 1:
						hero.paintHero(g, screenX, screenY);
						break;
					default:
						break;
				}
			} else {
				hero.paintHero(g, screenX, screenY);
			}
		}
		// Restores a full-screen clip so that a clip set while the hero was drawn does not limit
		// later drawing.
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	public final void paintOverlay(Graphics g) {
		if (paused) {
			return;
		}
		// The shadow goes 2 pixels below the unit's screen position.
		UiAssets.getShadow().drawRegionFlipped(g, screenX, screenY + 2, 1, 3);
	}

	public final void paintHud(Graphics g) {
		if (paused) {
			return;
		}
		// The flag is drawn 60 pixels above the unit and buffs 40 pixels above it; item effects
		// are drawn at the unit, with their icons at a fixed screen point (100, 10).
		animTick = (animTick + 1) % 16;
		UiAssets.heroFlagSprite.drawRegionFlipped(g, screenX, screenY - 60, animTick / 4, 17);
		if (effectList.getCount() > 0) {
			effectList.drawBuffs(g, screenX, screenY - 40);
		}
		if (effectList.getItemCount() > 0) {
			effectList.drawItems(g, screenX, screenY);
			effectList.drawItemIcons(g, 100, 10);
		}
		// Each upgrade frame is shown for two HUD paints; when upgradeTick / 2 reaches the frame
		// count the state becomes 2, and the next call releases the sprite.
		if (upgradeState == 1) {
			Sprite.drawAt(g, upgradeAnim, 0, upgradeTick / 2, screenX, screenY);
			upgradeTick++;
			// 播放升级动画
			if (upgradeTick / 2 >= upgradeAnim.actions[0].length) {
				upgradeState = 2;
				return;
			}
			return;
		}
		if (upgradeState == 2) {
			// 释放动画引用
			upgradeAnim = null;
		}
	}

	/**
	 * Runs once per frame in this order: timers, slot cooldowns, automatic mode, potion checks,
	 * path following, the state machine, effect ticks, regeneration, then invulnerability.
	 */
	public final void update() {
		if (cooldownMs > 0) {
			// Reduced by the loop's frame delta and clamped at 0, so the check against 0 below can
			// tell when the notice may be shown again.
			cooldownMs = (int) (cooldownMs - GameLoop.frameDelta);
			if (cooldownMs < 0) {
				cooldownMs = 0;
			}
		}
		SkillManager.getInstance().updateSlots();
		tickCount++;
		// 需要重绘
		repaintRequested = true;
		// Leaving this labeled block early skips monsterAi.update and the weapon check while an
		// attack or cast animation is still running (frame below frameCount); action 7 outside
		// state 101 advances with the Y origin, and actions 3 to 8 outside states 5 and 101
		// advance with the X origin.
		transition:
		if (inTransition) {
			slotManager.updateAll();
			byte flag = getModel().getAction();
			if (flag == 7 && state != 101) {
				int frameCount = model.getFrameCount();
				int frame = model.getFrame();
				if (frame < frameCount) {
					applyDelayB(world.getOriginY());
					break transition;
				}
			} else if (state != 5 && state != 101 && (flag > 2 && flag < 9 ? true : false)) {
				int frameCount = model.getFrameCount();
				int frame = model.getFrame();
				if (frame < frameCount) {
					applyDelayA(world.getOriginX());
					break transition;
				}
			}
			monsterAi.update();
			// A hand state other than 1 ends automatic mode: an equip request is sent, the AI
			// returns to state 0, any movement state drops to idle and a message line is added.
			if (Equipment.getInstance().getHandState() != 1) {
				PacketRouter.getInventoryState().hasTask = false;
				PacketRouter.getInventoryState().sendEquipRequest((byte) 1, (byte) 0, null, null);
				inTransition = false;
				monsterAi.setState((byte) 0);
				switch (getState()) {
					case 0:
					case 1:
					case 2:
					case 3:
						setState((byte) -1);
						break;
					default:
						break;
				}
				MessageTicker.getInstance().addLine(UiMessages.weaponInvalid);
			}
		}
		// Potions are used only when duration is 0; while it is positive it counts down by the
		// frame delta instead.
		if (duration == 0) {
			if (!paused) {
				int percent;
				// The setting is a percentage from 1 to 100 of the hit-point total; for example,
				// 30 percent of 500 gives 150, so at 149 hit points a potion is looked for, first
				// with meta (10, 11, 0) and then (10, 13, 0).
				if ((percent = GameSettings2.getInstance().getLimitA()) > 0 && percent <= 100) {
					int total = percent * world.getTotalB() / 100;
					int hp = getPrimaryCount();
					if (hp < total) {
						int slot;
						if ((slot = PrimaryList.getCurrent().findSlotByMeta(10, 11, 0)) == -1) {
							slot = PrimaryList.getCurrent().findSlotByMeta(10, 13, 0);
						}
						if (slot >= 0) {
							// 使用物品
							applyEffects(PrimaryList.getCurrent().getItem(slot));
						} else if (cooldownMs == 0) {
							// 物品不足
							NoticeBox.getInstance().show(UiMessages.medicineOut);
							// With no potion left, the notice is shown and cooldownMs is set to
							// one minute; the hit-point and inner-power checks share this timer,
							// so their notices appear at most once a minute together.
							cooldownMs = 60000;
						}
					}
				}
				// Same check for inner power against the D total, looking first for meta (10, 12,
				// 0) and then for the shared (10, 13, 0).
				if ((percent = GameSettings2.getInstance().getLimitB()) > 0 && percent <= 100) {
					int total = percent * world.getTotalD() / 100;
					int mp = getSecondaryCount();
					if (mp < total) {
						int slot;
						if ((slot = PrimaryList.getCurrent().findSlotByMeta(10, 12, 0)) == -1) {
							slot = PrimaryList.getCurrent().findSlotByMeta(10, 13, 0);
						}
						if (slot >= 0) {
							// 使用物品
							applyEffects(PrimaryList.getCurrent().getItem(slot));
						} else if (cooldownMs == 0) {
							// 物品不足
							NoticeBox.getInstance().show(UiMessages.potionOut);
							cooldownMs = 60000;
						}
					}
				}
			}
		} else {
			duration = (int) (duration - GameLoop.frameDelta);
			if (duration < 0) {
				duration = 0;
			}
		}
		updateTimers();
		if (hitCounter < 2) {
			hitCounter = 0;
		}
		boolean completed;
		// followPath returns true once the path is done; then action 1 is sent and the unit goes
		// idle.
		if (needsRefresh && (completed = pathFollower.followPath())) {
			needsRefresh = false;
			PacketRouter.getCombatState().sendAction((byte) 1);
			setState((byte) -1);
		}
		switch (state) {
			case -1: {
				needsRedraw = false;
				HeroAvatar avatar;
				// In idle, a non-zero action is first reset to 0; after that idleTimer counts
				// down, and at 0 the idle animation advances until it wraps to frame 0, which
				// reloads an 80-tick pause.
				if ((avatar = (HeroAvatar) this.model).getAction() != 0) {
					avatar.setAction((byte) 0);
				} else {
					if (idleTimer > 0) {
						idleTimer--;
					}
					if (idleTimer == 0) {
						avatar.refresh();
						if (this.model.getFrame() == 0) {
							idleTimer = 80;
						}
					}
				}
				break;
			}
			case 0:
			case 1:
			case 2:
			// States 0 to 3 step the unit each tick unless effect 4609 is present; states 1 and 3
			// send direction 4 and states 0 and 2 send direction 5.
			case 3: {
				needsRedraw = false;
				StatusEffect effect;
				if ((effect = effectList.findSkill(4609)) == null) {
					int cmd = 5;
					if (state == 3 || state == 1) {
						cmd = 4;
					}
					if (hitCounter < 2) {
						hitCounter++;
					}
					sendCommand((byte) cmd);
					HeroAvatar avatar;
					(avatar = (HeroAvatar) this.model).refresh();
					byte pose = this.model.getAction();
					// Pose 2 is reapplied when the avatar is not already in it; for states 0 and 2
					// it is also reapplied when the facing differs from action.
					if (state == 3 || state == 1) {
						if (pose != 2) {
							avatar.applyPose((byte) 2, action);
						}
					} else if (state == 0 || state == 2) {
						if (avatar.getAction() != 2) {
							avatar.applyPose((byte) 2, action);
						} else if (action != avatar.getDirection()) {
							avatar.applyPose((byte) 2, action);
						}
					}
				}
				break;
			}
			// The attack state waits while the battlefield still has a unit with this uid, then
			// clears autoRepeat and goes idle.
			case 5:
				if (Battlefield.getInstance().hasUnitWithId((int) getUid())) {
					applyDelayA(world.getOriginX());
				} else {
					needsRedraw = false;
					autoRepeat = false;
					setState((byte) -1);
				}
				break;
			case 100: {
				HeroAvatar avatar;
				if (!(avatar = (HeroAvatar) this.model).isFinished()) {
					avatar.refresh();
				}
				break;
			}
			// Unlike state 5, state 101 has no exit here; it only advances while a unit with this
			// uid exists, so another call must change the state.
			case 101:
				if (Battlefield.getInstance().hasUnitWithId((int) getUid())) {
					applyDelayB(world.getOriginY());
				}
				break;
			default:
				break;
		}
		effectList.tickItems();
		effectList.tickBuffs();
		// 每隔5秒回复血量和内力
		if (primary.get() > 0 && System.currentTimeMillis() - lastSyncTime > 5000L) {
			lastSyncTime = System.currentTimeMillis();
			int maxHP = getSprite().getTotalB();
			if (primary.get() < maxHP && getSprite().getHpRegen() > 0) {
				int val;
				if ((val = getSprite().getHpRegen() / 10) <= 0) {
					val = 1;
				}
				primary.set(primary.get() + val);
				if (primary.get() > maxHP) {
					primary.set(maxHP);
				}
				world.setTotalA(primary.get());
			}
			int maxMP = getSprite().getTotalD();
			if (secondary.get() < maxMP) {
				// 内力回复量
				int mp = (maxMP + maxMP * getSprite().getMpRegenBonus() / 100) / 50;
				secondary.set(secondary.get() + mp);
				if (secondary.get() > maxMP) {
					secondary.set(maxMP);
				}
				world.setTotalC(secondary.get());
			}
		}
		if (invulnTimer > 0) {
			invulnTimer = (int) (invulnTimer - GameLoop.frameDelta);
			if (invulnTimer < 0) {
				invulnTimer = 0;
			}
		}
	}

	/**
	 * 重置血量和内力上限
	 */
	public final void refreshStats() {
		// Fills both counters to the sprite's totals and mirrors them into world.
		primary.set(getSprite().getTotalB());
		world.setTotalA(primary.get());
		secondary.set(getSprite().getTotalD());
		world.setTotalC(secondary.get());
	}

	/**
	 * 血量耗尽时进入死亡状态
	 *
	 * @return 血量耗尽时返回false
	 */
	public final boolean isBlocked() {
		// Death handling: automatic mode is switched off first, then this unit's entries are
		// removed and the tombstone is loaded before paused is set, so paint has a sprite to draw.
		if (getPrimaryCount() <= 0) {
			if (inTransition) {
				PacketRouter.getInventoryState().hasTask = false;
				PacketRouter.getInventoryState().sendEquipRequest((byte) 1, (byte) 0, null, null);
				setInTransition(false);
				MessageTicker.getInstance().addLine(UiMessages.autoHangClosed);
				MainMenu.getInstance().resetFlag(5, (byte) 88);
			}
			// 从列表中移除
			Battlefield.getInstance().removeUnitsById((int) getUid());
			// 载入墓碑动画
			UiAssets.loadTombstone();
			// 移除所有效果
			resetEffects();
			resetHold();
			needsRedraw = false;
			// Drawing moves to the shared primary frame, and frameIndex is set to 0 so the
			// tombstone animation starts from its first frame.
			world = SpriteFrame2.primary;
			paused = true;
			frameIndex = 0;
			BattleScene partner;
			// A partner whose hero has element type 1 also gets its A total set to -1.
			if ((partner = Battlefield.getInstance().getPartner()) != null && partner.getHero().elementType == 1) {
				partner.getSprite().setTotalA(-1);
			}
			// 将活动单位从列表中移除并停止
			for (int i = 1; i < 30; i++) {
				BattleUnit unit;
				if ((unit = (BattleUnit) Battlefield.getInstance().getCell(i)) != null && unit.isActive()) {
					Battlefield.getInstance().removeUnitsById((int) unit.getUid());
					unit.getMover().returnHome();
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * @return 获取节点数据
	 */
	public final Unit createInfo() {
		// Returns the stored scene data, which is null after reset.
		return sceneData;
	}

	/**
	 * @param key 按键值
	 */
	public final void onKey(int key) {
		// 生成按键节点
		TimedNode node;
		(node = new TimedNode(key, key)).linked = true;
		// Keys fed through here are marked linked, so the skill-hotkey branch releases the node
		// after handling it.
		handleInput(node);
	}

	/**
	 * 处理按键动作
	 *
	 * @param node 按键节点
	 */
	public final void handleInput(TimedNode node) {
		// The key code comes from posY, which onKey fills with the key.
		int key = node.posY;
		// States 100, 101 and 5 (casting and attacking) ignore all input.
		if (state != 100 && state != 101 && state != 5) {
			// 刷新当前状态
			updateInputFlags();
			// Direction keys 2, 1, 6 and 5 select states 0, 3, 1 and 2, but only when canInput is
			// set and the battlefield holds no living unit with this uid.
			if (!Battlefield.getInstance().hasLivingUnitWithId(getUid()) && canInput) {
				switch (key) {
					case 2:
						resetHold();
						setState((byte) 0);
						node.released = true;
						break;
					case 1:
						resetHold();
						setState((byte) 3);
						node.released = true;
						break;
					case 6:
						resetHold();
						setState((byte) 1);
						node.released = true;
						break;
					case 5:
						resetHold();
						setState((byte) 2);
						node.released = true;
						break;
					default:
						break;
				}
			}
			HeroAvatar sprite = (HeroAvatar) model;
			switch (key) {
				// Key 8 is the normal attack and needs movable; with a special item it casts
				// template B with action 25, otherwise it attacks with pose 3, or during
				// auto-repeat it moves a special last pose on to pose + 1.
				case 8:
					if (movable) {
						int counter;
						int value = ((counter = AudioManager.getInstance().getCounter()) - 33) * (counter / 7) - counter;
						AudioManager.getInstance().record((byte) 5, value);
						delayTicks = 0;
						autoAttacking = false;
						byte dir = getAction();
						// 是否装备特殊武器
						if (Equipment.getInstance().hasSpecialItem()) {
							boolean created;
							if (SkillManager.getTemplateB().init() && (created = Enemy.spawnFrom(SkillManager.getTemplateB(), this, sceneData.level, dir))) {
								setState((byte) 5);
								needsRedraw = true;
								mode = 3;
								sprite.setAction((byte) 25);
							}
						} else {
							Enemy.spawn(this, sceneData.level, dir);
							setState((byte) 5);
							needsRedraw = true;
							mode = 3;
							if (autoRepeat) {
								byte pose;
								if (HeroAvatar.isSpecialPose(pose = sprite.getLastPose())) {
									sprite.applyPose((byte) (pose + 1), dir);
								} else {
									sprite.setAction((byte) 3);
								}
							} else {
								sprite.setAction((byte) 3);
							}
						}
					}
					break;
				// Keys 49 to 54 map to skill slots 0 to 5 through key - 49.
				case 49:
				case 50:
				case 51:
				case 52:
				case 53:
				case 54:
					// 技能快捷键
					SkillManager skillManager;
					Cooldown slot;
					if ((slot = (skillManager = SkillManager.getInstance()).getSlot(key - 49)) != null && slot.owner.init()) {
						int counter;
						counter = (counter = AudioManager.getInstance().getCounter()) / 3 + counter % 7 + (counter << 1);
						AudioManager.getInstance().record((byte) 6, counter);
						boolean valid = false;
						MonsterInfo2 monsterInfo2 = slot.owner;
						byte actionType;
						// Kinds 3, 10 and 11 need movable, or auto-repeat on the last delay tick
						// (delayLimit - 1) outside state 5; other kinds need interruptible.
						if ((actionType = ConfigTable.getInstance().getKind(monsterInfo2.id)) == 3 || actionType == 10 || actionType == 11) {
							if (movable) {
								valid = true;
							} else if (autoRepeat && delayTicks == delayLimit - 1 && state != 5) {
								valid = true;
							}
						} else if (interruptible) {
							valid = true;
						}
						if (valid) {
							// Checks run in this order: cooldown is 0, weapon available, level
							// requirement, required equipment; the first failure shows its notice
							// and clears needsRedraw.
							int time;
							if ((time = slot.time) == 0) {
								boolean skillAvailable;
								if (skillAvailable = isSkillAvailable(monsterInfo2.type)) {
									boolean levelSatisfied;
									if (levelSatisfied = meetsLevelRequirement(monsterInfo2)) {
										boolean affordable;
										if (!(affordable = canAfford(monsterInfo2))) {
											NoticeBox.getInstance().show(UiMessages.needSuitableEquip);
											needsRedraw = false;
										} else {
											int mp;
											// The cast goes ahead only when inner power covers
											// effectTotal; the remaining amount is passed to
											// addSecondary and mirrored into world.
											if ((mp = getSecondaryCount()) >= slot.owner.effectTotal) {
												byte dir = getFacing();
												if (Enemy.spawnFrom(monsterInfo2, this, sceneData.level, dir)) {
													// maxTime is taken from the skill cost only the
													// first time, while it is still 0.
													if (slot.maxTime == 0) {
														slot.maxTime = monsterInfo2.cost;
													}
													// 扣除内力消耗
													addSecondary(mp - slot.owner.effectTotal);
													world.setTotalC(getSecondaryCount());
													// 重置冷却时间
													slot.reset();
													// Kind 10 enters state 100 with action 8, kind 3
													// state 5 with action 3, kind 11 state 5 with action
													// 25, and any other kind state 101 with action 7,
													// matching the branches in update.
													this.mode = actionType;
													if (this.mode == 3 || this.mode == 10 || this.mode == 11) {
														if (this.mode == 10) {
															setState((byte) 100);
															needsRedraw = true;
															sprite.setAction((byte) 8);
														} else if (this.mode == 3) {
															setState((byte) 5);
															needsRedraw = true;
															sprite.setAction((byte) 3);
														} else if (this.mode == 11) {
															setState((byte) 5);
															needsRedraw = true;
															sprite.setAction((byte) 25);
														}
													} else {
														setState((byte) 101);
														needsRedraw = true;
														sprite.setAction((byte) 7);
													}
													if (monsterInfo2.kind == 1 && monsterInfo2.flag == 2) {
														needsRedraw = true;
													}
												}
											} else {
												// 内力不足 释放失败
												NoticeBox.getInstance().show(UiMessages.effectiveLow);
												needsRedraw = false;
											}
										}
									} else {
										// 需要等级
										NoticeBox.getInstance().show(UiMessages.levelTooLow);
										needsRedraw = false;
									}
								} else {
									// 没有对应武器
									NoticeBox.getInstance().show(UiMessages.skillNotReady);
									needsRedraw = false;
								}
							} else {
								// 未冷却
								NoticeBox.getInstance().show(UiMessages.skillFrozen);
								needsRedraw = false;
							}
						}
					} else {
						// 没有设置快捷使用
						NoticeBox.getInstance().show(UiMessages.noSkillShortcut);
						needsRedraw = false;
					}
					// 处理完成
					if (node.linked) {
						node.released = true;
					}
					break;
				// Key 99 casts the active slot of slotManager toward the AI's target side; with
				// too little inner power, or when init fails, it clears the active index and falls
				// back to a normal attack.
				case 99:
					// 释放当前激活的技能
					Cooldown skill;
					MonsterInfo2 info2 = (skill = slotManager.getActiveSlot()).owner;
					int mp;
					if ((mp = getSecondaryCount()) >= skill.owner.effectTotal && skill.owner.init()) {
						// 方向与怪物一致
						byte dir = monsterAi.getTargetSide();
						setTargetIndex(dir);
						// 释放技能成功
						if (Enemy.spawnFrom(info2, this, sceneData.level, dir)) {
							byte actionType;
							actionType = ConfigTable.getInstance().getKind(info2.id);
							Cooldown second;
							// A SkillManager slot holding the same skill gets the same maxTime and
							// is reset together, so both slots show one cooldown.
							second = SkillManager.getInstance().findSlotBySkill(skill.owner.id);
							if (skill.maxTime == 0) {
								skill.maxTime = info2.cost;
								if (second != null) {
									second.maxTime = info2.cost;
								}
							}
							// 重置CD
							skill.reset();
							if (second != null) {
								second.reset();
							}
							addSecondary(mp - skill.owner.effectTotal);
							world.setTotalC(getSecondaryCount());
							this.mode = actionType;
							if (this.mode == 3 || this.mode == 10 || this.mode == 11) {
								needsRedraw = true;
								if (this.mode == 10) {
									setState((byte) 100);
									sprite.applyPose((byte) 8, getFacing());
								} else if (this.mode == 3) {
									setState((byte) 5);
									sprite.setAction((byte) 3);
								} else if (this.mode == 11) {
									setState((byte) 5);
									sprite.applyPose((byte) 25, getFacing());
								}
							} else {
								// Non-attack casts also set the AI to state 2 and clear the path
								// so that movement does not interrupt the cast.
								monsterAi.setState((byte) 2);
								pathFollower.clearPath();
								setState((byte) 101);
								needsRedraw = true;
								sprite.applyPose((byte) 7, getFacing());
							}
							if (info2.kind == 1 && info2.flag == 2) {
								needsRedraw = true;
							}
						}
					} else {
						slotManager.activeIndex = -1;
						// 方向与怪物一致
						byte dir = monsterAi.getTargetSide();
						setTargetIndex(dir);
						if (Equipment.getInstance().hasSpecialItem()) {
							boolean created;
							if (SkillManager.getTemplateB().init() && (created = Enemy.spawnFrom(SkillManager.getTemplateB(), this, sceneData.level, dir))) {
								setState((byte) 5);
								needsRedraw = true;
								mode = 3;
								sprite.applyPose((byte) 25, getFacing());
							}
						} else {
							Enemy.spawn(this, sceneData.level, dir);
							setState((byte) 5);
							needsRedraw = true;
							mode = 3;
							if (autoRepeat) {
								byte pose;
								if (HeroAvatar.isSpecialPose(pose = sprite.getLastPose())) {
									sprite.applyPose((byte) (pose + 1), dir);
								} else {
									sprite.setAction((byte) 3);
								}
							} else {
								sprite.setAction((byte) 3);
							}
						}
					}
					NodeQueue.releaseTail();
					break;
				default:
					break;
			}
			// Double-tap: the same direction key within 400 ms of the previous node starts
			// auto-attack; while it is on, the same key again more than 200 ms later stops it.
			// node.prev must be set.
			switch (key) {
				case 1:
				case 2:
				case 5:
				case 6:
					int prev = node.prev.posY;
					// 是否处于等待操作状态
					if (autoRepeat) {
						autoRepeat = false;
					}
					if (autoAttacking) {
						if (prev == key && node.timestamp - node.prev.timestamp > 200L) {
							autoAttacking = false;
						}
					} else {
						long delta = System.currentTimeMillis() - node.prev.timestamp;
						if (prev == key && delta < 400L) {
							autoAttacking = true;
							NodeQueue.releaseHead();
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 取消当前攻击
	 */
	public final void cancelAction() {
		// Does nothing during auto-attack; otherwise it sends movement states back to idle.
		if (!autoAttacking) {
			switch (state) {
				case 0:
				case 1:
				case 2:
				case 3:
					setState((byte) -1);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Only type 1 checks equipment: the first item found in slots 2, 3, then 1 is used, and false
	 * is returned when none exists or that slot's state is 0; other types always pass.
	 */
	public static boolean isSkillAvailable(byte skillType) {
		InventoryItem slot = null;
		int index = 0;
		if (skillType == 1) {
			index = 2;
			if ((slot = Equipment.getInstance().getSlot((byte) 2)) == null) {
				index = 3;
				if ((slot = Equipment.getInstance().getSlot((byte) 3)) == null) {
					index = 1;
					if ((slot = Equipment.getInstance().getSlot((byte) 1)) == null) {
						return false;
					}
				}
			}
		}
		if (slot != null && Equipment.getInstance().getSlotStates()[index] == 0) {
			return false;
		}
		return true;
	}

	public static boolean meetsLevelRequirement(MonsterInfo2 monsterInfo2) {
		// Camp 1 skills need an item with code 200 in slot 3.
		if (monsterInfo2.camp == 1) {
			InventoryItem slot;
			if ((slot = Equipment.getInstance().getSlot((byte) 3)) == null) {
				return false;
			}
			if (slot.getItemCode() == 200) {
				return true;
			}
			return false;
		}
		return true;
	}

	public static boolean canAfford(MonsterInfo2 monsterInfo2) {
		int duration;
		// A positive duration is taken as the item type that must be equipped.
		if ((duration = monsterInfo2.duration) > 0) {
			// 需要装备指定类型的物品
			return Equipment.getInstance().hasItemOfType(duration);
		}
		return true;
	}

	public final int getTargetIndex() {
		return targetIndex;
	}

	public final void setTargetIndex(int targetIndex) {
		this.targetIndex = targetIndex;
	}

	public final int getZoneIndex() {
		return zoneIndex;
	}

	public final void setZoneIndex(int zoneIndex) {
		this.zoneIndex = zoneIndex;
	}

	/**
	 * @param dir 指定方向
	 */
	public final void sendCommand(byte dir) {
		// A type-1 effect with no tile group is removed first; tile is captured only when no
		// type-1 effect remains.
		if (EffectManager.getInstance().findEffectByType((byte) 1) != null && GameMap.getInstance().getSprites().getTileGroup() == null) {
			EffectManager.getInstance().removeEffectByType((byte) 1);
		}
		TileGroup tile = null;
		boolean created;
		if ((created = EffectManager.getInstance().findEffectByType((byte) 1) != null)) {
			if (!created) {
				tile = GameMap.getInstance().getSprites().getTileGroup();
			}
		} else {
			tile = GameMap.getInstance().getSprites().getTileGroup();
		}
		// 位置是否变化
		int posX, posY;
		// When the step leaves the position unchanged the way is blocked, so auto-attack stops.
		posX = this.x;
		posY = this.y;
		// 按方向移动一步
		pathFollower.stepInDirection(dir);
		// 位置未变化
		if (posX == this.x && posY == this.y) {
			// 取消自动攻击
			autoAttacking = false;
		}
		// If there was no tile group before the step but one exists now, a target dialog for it is
		// added, unless automatic mode is on or a type-1 effect exists.
		if (isNotTransitioning() && !created) {
			if (tile == null) {
				TileGroup tileGroup;
				if ((tileGroup = GameMap.getInstance().getSprites().getTileGroup()) != null) {
					EffectManager.getInstance().addEffect(Dialog.createTargetDialog(tileGroup));
				}
			}
		}
	}

	public final Rect getBounds() {
		// A 24 by 16 box ending at y; x is offset by 16 for action 1 and by 8 otherwise, so with x
		// = 100 it spans 84 to 108 or 92 to 116.
		clipRect.x = x - (action == 1 ? 16 : 8);
		clipRect.y = y - 16;
		clipRect.width = 24;
		clipRect.height = 16;
		return clipRect;
	}

	public final void setSceneData(Unit sceneData) {
		// Rank, states, flags and abilities are copied from the previous data into the new object
		// before replacing it; the first call copies nothing.
		if (this.sceneData != null) {
			sceneData.rank = this.sceneData.rank;
			sceneData.states = this.sceneData.states;
			sceneData.flags = this.sceneData.flags;
			sceneData.abilities = this.sceneData.abilities;
		}
		this.sceneData = sceneData;
	}

	/**
	 * @param world 设置精灵画布
	 */
	public final void setViewport(SpriteFrame2 world) {
		this.world = world;
	}

	/**
	 * 校验最大上限值
	 */
	public final void clampCounters() {
		// Clamps both counters to the scene data's maxima, which must be set.
		if (primary.get() > sceneData.getMaxHp()) {
			primary.set(sceneData.getMaxHp());
		}
		if (secondary.get() > sceneData.getMaxMp()) {
			secondary.set(sceneData.getMaxMp());
		}
	}

	/**
	 * paintHud plays this animation from its first frame.
	 */
	public final void startUpgradeAnim() {
		upgradeAnim = new Sprite("ui_action", "upgrade");
		upgradeAnim.image = UiAssets.loadUiImage("upgrade");
		upgradeState = 1;
		upgradeTick = 0;
	}

	public final void resetActionState() {
		// Unlike cancelAction, this clears auto-attack first, so movement states always drop to
		// idle.
		autoAttacking = false;
		switch (state) {
			case 0:
			case 1:
			case 2:
			case 3:
				setState((byte) -1);
				break;
			default:
				break;
		}
	}

	public final HeroSprites getMapLayer() {
		return mapLayer;
	}

	public final void setMapLayer(HeroSprites mapLayer2) {
		mapLayer = mapLayer2;
	}

	public final int getTurnCount() {
		return turnCount;
	}

	public final void setTurnCount(int turnCount) {
		this.turnCount = turnCount;
	}

	public final void reset() {
		// Clears all three effect lists and drops world, sceneData and model; initNode needs new
		// scene data before it can rebuild the avatar.
		effectList.clearBuffs();
		effectList.clearAllSkills();
		effectList.clearItems();
		world = null;
		sceneData = null;
		model = null;
	}

	public final void setPaused(boolean paused) {
		this.paused = paused;
	}

	public final boolean getPaused() {
		return paused;
	}

	public final boolean getInTransition() {
		return inTransition;
	}

	public final void setInTransition(boolean inTransition) {
		// Turning the mode on records the current position as the AI's home, sets every zone to 12
		// and sends the AI home; turning it off only clears the flag.
		if (this.inTransition = inTransition) {
			monsterAi.setHomeX(x);
			monsterAi.setHomeY(y);
			monsterAi.initZones((byte) 12, (byte) 12, (byte) 12, (byte) 12, (byte) 12);
			monsterAi.returnHome();
		}
	}

	public final boolean isNotTransitioning() {
		if (inTransition) {
			return false;
		}
		return true;
	}

	/**
	 * @param item 物品
	 */
	public final void applyEffects(InventoryItem item) {
		// After the superclass applies the item, command 772 with the item id is sent and one of
		// that item is removed from the current list.
		super.applyEffects(item);
		// 使用物品
		Packet packet;
		(packet = new Packet()).setCommand(772);
		// 填占位数据
		packet.setBody(new byte[2]);
		// 物品ID
		packet.writeShort(item.getId());
		PacketRouter.getPlayerState().send(packet);
		PrimaryList.getCurrent().reduceById(item.getId(), 1);
	}

	public final boolean isInvulnExpired() {
		if (invulnTimer == 0) {
			return true;
		}
		return false;
	}

	public final void resetInvulnTimer() {
		invulnTimer = 3000;
	}

	/**
	 * 取消自动攻击 参数不起作用
	 *
	 * @param autoAttacking 是否自动攻击
	 */
	public final void setAutoAttacking(boolean autoAttacking) {
		this.autoAttacking = false;
	}

	/**
	 * @return 是否自动攻击
	 */
	public final boolean getAutoAttacking() {
		return autoAttacking;
	}

	public final int getExtraValue() {
		return extraValue;
	}

	public final void setExtraValue(int extraValue) {
		this.extraValue = extraValue;
	}

	public final int getId() {
		return roleId;
	}

	public final void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	// The seven currency values of ScenePacket sub 35 (all at once in the order below when the status is
	// negative), named as the screens read them; the number is the coin icon drawn next to each.
	/** Money in copper (gold * 10000 + silver * 100 + copper), icons 0-2. */
	public final int getMoney() {
		return targetIndex;
	}

	/** Cards, icon 3. */
	public final int getGiftMoney() {
		return turnCount;
	}

	/** Xu, icon 4. */
	public final int getBoundMoney() {
		return extraValue;
	}

	/** Prestige, icon 5. */
	public final int getAttack() {
		return offsetY;
	}

	/** Icon 6. */
	public final int getDefense() {
		return offsetX;
	}

	/** Icon 7. */
	public final int getSpeed() {
		return pivotY;
	}

	/** Icon 8. */
	public final int getLuck() {
		return pivotX;
	}

}
