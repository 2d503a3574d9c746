package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Partner panel with four modes: 0 is stats and two bag slots, 1 the equipment grid, 2 skills, 3
 * the stance chooser. Layer 102 is the page strip, 101 focus inside the page, 107 the item picker,
 * 106 waiting for a server reply, and 103 the skill error box.
 */
public final class SkillPanel extends UiNode implements ItemFilter {
	private static byte[] softKeys = { 18, 21, 19 };
	public static boolean isOpen;
	private String heroName;
	private byte jobClass;
	private ImageLoader portrait;
	private SpriteActor sprite;
	private byte flagA;
	private byte flagB;
	private SelectScreen targeter;
	private InventoryItem selectedEquipment;
	private boolean messageShown;
	private boolean tooltipShown;
	private boolean dialogShown;
	private boolean menuShown;
	private Equipment equipment;
	private String[] equipMenu;
	private String[] bagMenu;
	private String[] skillMenu;
	private byte mode;
	private Image[] skillIcons;
	private MessageBox resultBox;
	private ActionPacket requestState;
	private BattleScene player;
	private byte index;
	private final String[] stanceNames;
	private byte stanceIndex;
	private byte statusIndex;
	private byte savedStatusIndex;
	private String[] tips;
	private byte skillIndex;

	static {
		isOpen = false;
	}

	public SkillPanel(byte mode) {
		super();

		this.equipMenu = new String[] { UiMessages.ChangeLabel, UiMessages.RemoveLabel };
		this.bagMenu = new String[] { UiMessages.SendInLabel, UiMessages.RemoveLabel };
		this.skillMenu = new String[] { UiMessages.UpgradeSkillLabel };
		this.requestState = PacketRouter.getMusicState();
		this.player = Battlefield.getInstance().getPartner();
		this.stanceNames = new String[] { UiMessages.AttackActive, UiMessages.AttackPassive,
				UiMessages.FollowLabel };
		this.statusIndex = 0;
		// The starting saved row 4 is the first stat row.
		this.savedStatusIndex = 4;
		// The first six tips belong to stat rows 4 to 9 (statusIndex - 4), the last two to sliders
		// 2 and 3 (statusIndex + 4).
		this.tips = new String[] { UiMessages.StrengthDesc, UiMessages.AgilityDesc,
				UiMessages.PhysiqueDesc, UiMessages.SpiritDesc, UiMessages.LoyaltyDesc,
				UiMessages.CharacterDesc, UiMessages.LowHpMedicineNote,
				UiMessages.LowForceNote };

		// isOpen stays true from here until pop().
		isOpen = true;
		this.mode = mode;
	}

	public final void pop() {
		isOpen = false;
		super.pop();
	}

	/**
	 * Mode 3 has no per-frame work and no reply handled here.
	 */
	public final void update() {
		if (this.mode == 3) {
			return;
		}
		// The sprite is built once the partner is ready. After that only checkReady runs.
		if (this.sprite == null) {
			BattleScene partner = Battlefield.getInstance().getPartner();
			if (partner.isReady()) {
				this.sprite = new SpriteActor(partner.getLevelLabel(), partner.getTitleLabel());
			}
		} else {
			this.sprite.checkReady();
		}

		// While layer is 106, onKey matches no branch, so index, statusIndex and skillIndex still
		// hold the values the pending request was built from. The replies below rely on that. Each
		// reply clears its own flag and returns to layer 101, and several can be handled in one
		// call.
		if (this.layer == 106) {
			// equip result
			if (this.requestState.hasLevelA) {
				byte result = this.requestState.levelA;
				if (result == 0) {
					Hero hero = Battlefield.getInstance().getPartner().getHero();
					byte slot = this.requestState.levelB;
					hero.getEquipment().setSlot(slot, (byte) 1, this.selectedEquipment);
					this.equipment = hero.getEquipment();
				} else {
					StringBuffer message = new StringBuffer();
					switch (result) {
						case 1:
							message.append(UiMessages.NoLinhShort);
							break;
						case 2:
							message.append(UiMessages.NoItemAtPosition);
							break;
						case 3:
							message.append(UiMessages.PositionNotEquipment);
							break;
						case 4:
							message.append(UiMessages.CannotEquipUnappraised);
							break;
						case 5:
							message.append(UiMessages.LinhStrengthInsufficient);
							break;
						case 6:
							message.append(UiMessages.LinhAgilityInsufficient);
							break;
						case 7:
							message.append(UiMessages.LinhRealmInsufficient);
							break;
						case 8:
							message.append(UiMessages.EquipNotMatchPosition);
							break;
						case 9:
							message.append(UiMessages.LinhCannotEquipItem);
							break;
						case 10:
							message.append(UiMessages.BagInsufficientMsg);
							break;
						default:
							break;
					}
					// The picked item was already taken out of the inventory when the equip
					// request went out, so a refusal puts it back before the reason is shown.
					Inventory.getCurrent().replaceSlot(this.selectedEquipment);
					MessageBox.getInstance().showError(message.toString());
					this.messageShown = true;
				}
				this.layer = 101;
				this.requestState.hasLevelA = false;
			}
			// bag item result
			if (this.requestState.hasLevelD) {
				byte result = this.requestState.levelD;
				if (result != 0) {
					StringBuffer message = new StringBuffer();
					switch (result) {
						case 1:
							message.append(UiMessages.NoLinhLabel);
							break;
						case 2:
							message.append(UiMessages.BagPositionNoItem);
							break;
						case 3:
							message.append(UiMessages.PositionNotPotion);
							break;
						case 4:
							message.append(UiMessages.WrongQuantityMsg);
							break;
						case 5:
							message.append(UiMessages.LinhBagPositionWrongMsg);
							break;
						case 6:
							message.append(UiMessages.BagFullLabel);
							break;
						default:
							break;
					}
					Inventory.getCurrent().replaceSlot(this.selectedEquipment);
					MessageBox.getInstance().showError(message.toString());
					this.messageShown = true;
				}
				this.layer = 101;
				this.requestState.hasLevelD = false;
			}
			// unequip result
			if (this.requestState.hasLevelC) {
				byte result = this.requestState.levelC;
				if (result == 0) {
					// Grid cell to equipment slot: 0→5, 2→4, 3→6, 4→1 (or 2 when 1 is empty), 5→8,
					// 6→7, 10→3. The same table appears in getItemAt and in the unequip request in
					// onKey, so change all three together.
					switch (this.index) {
						case 0:
							this.equipment.clearSlot((byte) 5);
							break;
						case 2:
							this.equipment.clearSlot((byte) 4);
							break;
						case 3:
							this.equipment.clearSlot((byte) 6);
							break;
						case 4:
							{
								InventoryItem weapon = this.equipment.getSlot((byte) 1);
								if (weapon == null) {
									this.equipment.clearSlot((byte) 2);
									break;
								}
								this.equipment.clearSlot((byte) 1);
								break;
							}
						case 5:
							this.equipment.clearSlot((byte) 8);
							break;
						case 6:
							this.equipment.clearSlot((byte) 7);
							break;
						case 10:
							this.equipment.clearSlot((byte) 3);
							break;
						default:
							break;
					}
				} else {
					StringBuffer message = new StringBuffer();
					switch (result) {
						case 1:
							message.append(UiMessages.NoLinhShort);
							break;
						case 2:
							message.append(UiMessages.PositionNoEquipment);
							break;
						case 3:
							message.append(UiMessages.BagNoSpaceMsg);
							break;
						default:
							break;
					}
					MessageBox.getInstance().showError(message.toString());
					this.messageShown = true;
				}
				this.layer = 101;
				this.requestState.hasLevelC = false;
			}
			// bag removal result
			if (this.requestState.hasLevelE) {
				byte result = this.requestState.levelE;
				if (result == 0) {
					Hero hero = Battlefield.getInstance().getPartner().getHero();
					if (this.statusIndex == 0) {
						hero.getBag().removeById((short) 0);
					} else if (this.statusIndex == 1) {
						hero.getBag().removeById((short) 1);
					}
				} else {
					StringBuffer message = new StringBuffer();
					switch (result) {
						case 1:
							message.append(UiMessages.NoLinhShort);
							break;
						case 2:
							message.append(UiMessages.LinhBagPositionNoItem);
							break;
						case 3:
							message.append(UiMessages.BagNoSpaceMsg);
							break;
						default:
							break;
					}
					MessageBox.getInstance().showError(message.toString());
					this.messageShown = true;
				}
				this.layer = 101;
				this.requestState.hasLevelE = false;
			}
			// skill upgrade result
			if (this.requestState.hasEntry) {
				// entryType 0 is success: one currency point is spent, the slot's skill is
				// replaced, and the info box and menu are rebuilt because messageShown is still
				// set. A positive type shows entryName in the separate resultBox at layer 103.
				if (this.requestState.entryType == 0) {
					this.player.getHero().currency--;
					this.player.getAnimator().addItem(this.requestState.entryInfo);
					this.player.getHero().setSlot(this.skillIndex, this.requestState.entryExtra);
					showSkillInfo(this.player.getHero().getSlot(this.skillIndex));
					refreshMenu();
					this.layer = 101;
				} else if (this.requestState.entryType > 0) {
					if (this.resultBox == null) {
						this.resultBox = new MessageBox();
					}
					this.resultBox.showError(this.requestState.entryName);
					this.layer = 103;
				}
				this.requestState.hasEntry = false;
			}
		}
	}

	/**
	 * Mode 3 skips all loading: it only enables audio and opens straight in layer 101.
	 */
	public final void enter() {
		if (this.mode == 3) {
			AudioManager.getInstance().setEnabled(true);
			this.layer = 101;
			return;
		}
		AudioManager.getInstance().setEnabled(true);

		StringBuffer notice = new StringBuffer();
		notice.append(GameConfig.okLabel).append(UiMessages.MouseMoveCommaHint);
		notice.append(GameConfig.backLabel).append(UiMessages.AdjustStatsLabel);
		notice.append(GameConfig.titleLabel).append(UiMessages.SendLabel);
		UiRenderer.showNotice(notice.toString());

		Hero hero = this.player.getHero();
		hero.computeStats();
		this.equipment = hero.getEquipment();
		this.flagA = GameSettings2.getInstance().getFlagA();
		this.flagB = GameSettings2.getInstance().getFlagB();
		this.heroName = hero.name;
		this.jobClass = hero.jobClass;

		this.portrait = new ImageLoader(true, (byte) 20, new StringBuffer(String.valueOf(this.jobClass))
				.append(UiMessages.values[0]).toString());
		this.portrait.reload();
		this.portrait.start();

		ActionController model = (SpriteActor) Battlefield.getInstance().getPartner().getModel();
		if (model != null) {
			this.sprite = new SpriteActor(model.getSprite(), model.getImageLoader());
		}

		UiRenderer.setItems(SkillPanel.softKeys);
		UiAssets.resetState(0, 3, 1, 0);

		this.layer = 102;
		// Five skill slots, so getSlots() must have at least five entries.
		this.skillIcons = new Image[5];
		for (int slot = 0; slot < this.skillIcons.length; slot++) {
			short iconId = NameTable2.getInstance().getValueB(this.player.getHero().getSlots()[slot].id);
			this.skillIcons[slot] = UiAssets.loadIndexedImage("skill/large", iconId);
		}
		// In mode 0, entering also fills the shared TextBox with the partner's percentage figures.
		UiRenderer.setPage(this.mode);
		if (this.mode == 0) {
			showSkillStats();
		}
	}

	private void showSkillInfo(SkillInfo skill) {
		StringBuffer text = new StringBuffer();
		int tableIndex = NameTable2.getInstance().indexOf(skill.id);
		String name = NameTable2.getInstance().names[tableIndex];
		String description = NameTable2.getInstance().texts[tableIndex];

		text.append(RichText.colorTag(1622538, name));
		// "/m" is placed between every part of the text and separates its lines.
		text.append("/m");
		text.append(description);
		text.append("/m");
		if (skill.quality > 0) {
			int value = skill.maxValue;
			if (value >= 100) {
				// maxValue is shown in thousandths with one decimal kept: 2500 gives "2.5", 1050
				// gives "1", 300 gives "0.3". Values under 100 add no line.
				text.append(UiMessages.FreezePrefix).append(value / 1000);
				int fraction = value % 1000 / 100;
				if (fraction > 0)
					text.append(".").append(fraction);
				text.append("/m");
			}
			text.append(UiMessages.rankLabel);
			text.append(skill.quality);
			text.append('级');
			text.append("/m");
			text.append(skill.name);
			text.append("/m");
		}
		text.append(UiMessages.NextLevel);
		text.append("/m");
		text.append(skill.description);
		// The requirement is shown in red when the player's level is below quality + needLevel.
		// For example, quality 3 and needLevel 10 need level 13.
		int requiredLevel = skill.quality + skill.needLevel;
		int level = Battlefield.getInstance().getPlayer().createInfo().level;
		String requirement = new StringBuffer(String.valueOf(UiMessages.RequiredLevel)).append(requiredLevel)
				.toString();
		if (level < requiredLevel)
			text.append(RichText.colorTag(16711680, requirement));
		else
			text.append(RichText.colorTag(14540253, requirement));
		MessageBox.getInstance().show(text.toString(), (byte) 0, 16777215, (byte) 1);
	}

	// draws the slider marker of a threshold bar
	private static void drawMarker(Graphics graphics, int type, int x, int y) {
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		int color;
		if (type == 0)
			color = 3997696;
		else
			color = 67138;
		// Four columns wide: two in the type's colour, then two fixed colours. Each column is a
		// dot at y, a line from y+1 to y+7 one pixel further right, and a dot at y+8.
		for (int column = 0; column < 4; ++column) {
			if (column < 2)
				graphics.setColor(color);
			else {
				if (column == 2)
					graphics.setColor(11163140);
				else
					graphics.setColor(16762368);
			}
			graphics.drawLine(x, y, x, y);
			graphics.drawLine(x + 1, y + 1, x + 1,
					y + 8 - 1);
			graphics.drawLine(x, y + 8,
					x, y + 8);
			++x;
		}
	}

	private void openPopup() {
		// The picker lists only inventory items that accepts() lets through.
		this.targeter = new SelectScreen(Inventory.getCurrent().filter(this));
		this.targeter.resetView();
		this.targeter.enableFastMode(true);

		this.layer = 107;
	}

	private boolean isSelectionEmpty() {
		Hero hero = Battlefield.getInstance().getPartner().getHero();
		InventoryItem selected = null;

		if (this.mode == 1) {
			selected = getItemAt(this.index);
		} else if (this.mode == 0) {
			switch (this.statusIndex) {
				case 0:
					selected = hero.getBag().findById((short) 0);
					break;
				case 1:
					selected = hero.getBag().findById((short) 1);
					break;
			}
		}

		if (selected == null)
			return true;
		return false;
	}

	private void refreshMenu() {
		if (this.mode == 1) {
			NumberedMenu.getMainInstance().showItems(this.equipMenu, -1, -1);
		} else if (this.mode == 0) {
			// y 82 and 118 line up with the two bag cells that drawStats places 36 pixels apart.
			int y = 82;

			if (this.statusIndex == 1) {
				y += 36;
			}

			NumberedMenu.getMainInstance().showItems(this.bagMenu, 164, y);
		} else if (this.mode == 2) {
			// The menu sits right of the panel and rises one row per entry, so its bottom stays
			// near y 258.
			int x = 218 + 3 * Utils.chineseCharWidth;
			int y = 258 - this.skillMenu.length * (10 + Utils.fontHeight);

			// Upgrade is enabled only when the selected slot's slot field is 1 and at least one
			// currency point is left.
			boolean enabled = this.player.getHero().getSlot(this.skillIndex).slot == 1
					&& this.player.getHero().currency > 0;

			NumberedMenu.getMainInstance().showItemsEnabled(this.skillMenu, new boolean[] { enabled }, x, y, false);
		}

		this.menuShown = true;
	}

	private void drawEquipmentGrid(Graphics graphics) {
		GraphicsUtil.fillRectClipped(graphics, 8, 24, 224, 289, 5128278);
		UiRenderer.drawBorderedBox(graphics, 7, 50, 226, 235);

		for (int column = 0; column < 2; column++) {
			int x = 13 + column * 180;

			for (int row = 0; row < 6; row++) {
				int y = 60 + row * 35;
				int frame;

				if (row == 0) {
					frame = 0;
				} else if (row == 5) {
					frame = 2;
				} else {
					frame = 1;
				}

				UiAssets.getItemsBox().drawRegion(graphics, x, y, frame + 5);
				UiAssets.getItemsBox().drawRegion(graphics, x + 4, y + 5, 8);
				// The cell number is column * 6 + row, so the left column holds 0 to 5 and the
				// right 6 to 11. render() reverses the same formula for the name banner.
				int slot = column * 6 + row;
				if (slot != -1) {
					UiAssets.getEquipShadow().drawRegionFlipped(graphics, x + 17, y + 18, slot, 3);
				}
				InventoryItem item;

				if ((item = getItemAt(slot)) != null)
					item.draw(graphics, x + 17, y + 18, true);
				// Cells outside the usable set 0, 2, 3, 4, 5, 6, 10 get region 13 drawn over them.
				// Only usable cells get the focus frame.
				if ((slot != 0) && (slot != 2) && (slot != 4)
						&& (slot != 10) && (slot != 3)
						&& (slot != 5) && (slot != 6))
					UiAssets.getItemsBox()
							.drawRegion(graphics, x + 4, y + 5, 13);
				else if ((this.index == slot) && (this.layer == 101))
					InventoryItem.drawEmptySlot(graphics, x + 4, y + 5);
			}
		}
	}

	private InventoryItem getItemAt(int slot) {
		InventoryItem item = null;

		switch (slot) {
			case 0:
				item = this.equipment.getSlot((byte) 5);
				break;
			case 2:
				item = this.equipment.getSlot((byte) 4);
				break;
			case 3:
				item = this.equipment.getSlot((byte) 6);
				break;
			case 4:
				item = this.equipment.getSlot((byte) 1);

				if (item == null) {
					item = this.equipment.getSlot((byte) 2);
				}
				break;
			case 5:
				item = this.equipment.getSlot((byte) 8);
				break;
			case 6:
				item = this.equipment.getSlot((byte) 7);
				break;
			case 10:
				item = this.equipment.getSlot((byte) 3);
				break;
		}

		return item;
	}

	/**
	 * Mode 1 asks the hero whether the item fits the focused cell, and mode 0 takes only item code
	 * 10. Mode 2 and 3 accept nothing.
	 */
	public final boolean accepts(InventoryItem item) {
		if (this.mode == 1) {
			Hero hero = Battlefield.getInstance().getPartner().getHero();

			return hero.matchesCondition(this.index, item);
		}

		if (this.mode == 0) {
			if (item.getItemCode() == 10) {
				return true;
			}

			return false;
		}

		return false;
	}

	public final void onKey(int key) {
		switch (this.mode) {
			case 0:
			case 1:
			case 2:
				// An open message takes every key. In mode 2 the skill info box and the upgrade
				// menu share this state.
				if (this.messageShown) {
					if (this.mode == 2) {
						if (this.layer == 103) {
							if (this.resultBox.handleKey(key).code == 1) {
								this.layer = 101;
								return;
							}
						} else if (this.layer == 101) {
							Result result = MessageBox.getInstance().handleKey(key);
							// When NodeQueue's head reports y 49, the key also goes to the upgrade
							// menu. Entry 0 sends command 80 with the selected skill id.
							if (NodeQueue.getHeadPosY() == 49) {
								if (NumberedMenu.getMainInstance().handleKey(key).code == 0) {
									this.requestState.hasEntry = false;
									short skillId = this.player.getHero().getSlot(this.skillIndex).id;
									Packet packet = new Packet();
									packet.setCommand(80);
									packet.writeShort(skillId);
									this.requestState.send(packet);
									this.layer = 106;
									return;
								}
							} else if (result.code == 1) {
								this.messageShown = false;
								this.menuShown = false;
								return;
							}
						}
					} else {
						if (MessageBox.getInstance().handleKey(key).code == 1) {
							this.messageShown = false;
						}
					}
					return;
				}
				if (this.menuShown) {
					Result result = NumberedMenu.getMainInstance().handleKey(key);
					if (this.mode == 1) {
						switch (this.index) {
							case 0:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6:
							case 10:
								if (result.code == 0) {
									if (result.value == 0) {
										openPopup();
										this.menuShown = false;
										this.tooltipShown = false;
									} else if (result.value == 1) {
										this.requestState.hasLevelC = false;
										int slot = -1;
										// Same cell-to-slot table as getItemAt and the unequip
										// reply in update(). slot stays -1 only for cells the
										// outer switch already excludes.
										switch (this.index) {
											case 0:
												slot = 5;
												break;
											case 2:
												slot = 4;
												break;
											case 3:
												slot = 6;
												break;
											case 4:
												{
													InventoryItem weapon = this.equipment.getSlot((byte) 1);
													if (weapon == null) {
														slot = 2;
														break;
													}
													slot = 1;
													break;
												}
											case 5:
												slot = 8;
												break;
											case 6:
												slot = 7;
												break;
											case 10:
												slot = 3;
												break;
											default:
												break;
										}
										// unequip request
										Packet packet = new Packet();
										packet.setCommand(36);
										// One-byte body holding the equipment slot number.
										packet.setBody(new byte[1]);
										packet.writeByte((byte) slot);
										this.requestState.send(packet);
										this.layer = 106;
									}
									this.menuShown = false;
									this.tooltipShown = false;
									return;
								}
								if (result.code == 1) {
									this.menuShown = false;
								}
								return;
							default:
								break;
						}
						return;
					}
					if (this.mode == 0) {
						if (result.code == 0) {
							if (result.value == 0) {
								openPopup();
								this.menuShown = false;
								return;
							}
							this.requestState.hasLevelE = false;
							int bagSlot = 0;
							if (this.statusIndex == 1) {
								bagSlot = 1;
							}
							// bag removal request
							Packet packet = new Packet();
							packet.setCommand(40);
							// Two-byte body holding the bag slot 0 or 1 as a short.
							packet.setBody(new byte[2]);
							packet.writeShort((short) bagSlot);
							this.requestState.send(packet);
							this.menuShown = false;
							this.layer = 106;
							return;
						}
						if (result.code == 1) {
							this.menuShown = false;
						}
					}
					return;
				}
				// Page strip: 22 closes the panel, 5, 21 and 1 enter the page, and 2 and 0 step
				// between pages 0, 1 and 2. Stepping right needs a partner.
				if (this.layer == 102) {
					if (key == 22) {
						pop();
						return;
					}
					if ((key == 5) || (key == 21) || (key == 1)) {
						this.layer = 101;
						if (this.mode == 0) {
							this.statusIndex = 0;
						}
						return;
					}
					if (key == 2) {
						if (this.mode == 0) {
							if (Battlefield.getInstance().getPartner() != null) {
								this.mode = 1;
								UiRenderer.setPage(1);
							}
						} else if (this.mode == 1 && Battlefield.getInstance().getPartner() != null) {
							this.mode = 2;
							UiRenderer.setPage(2);
						}
					} else if (key == 0) {
						if (this.mode == 2) {
							this.mode = 1;
							UiRenderer.setPage(1);
						} else if (this.mode == 1) {
							this.mode = 0;
							UiRenderer.setPage(0);
							if (this.mode == 0)
								showSkillStats();
						}
					}
					return;
				}
				if (this.layer == 101) {
					switch (this.mode) {
						case 0:
							handleStatusKey(key);
							return;
						case 1:
							handleEquipmentKey(key);
							return;
						case 2:
							// Skill focus: 21 or 5 open info and menu, 22 returns to the strip, 1
							// or 2 move to the next slot (stopping at 4), and 3 or 0 move back,
							// leaving for the strip below slot 0.
							if ((key != 21) && (key != 5)) {
								if (key == 22) {
									this.layer = 102;
									return;
								}
								if ((key != 1) && (key != 2)) {
									if ((key == 3) || (key == 0)) {
										this.skillIndex = (byte) (this.skillIndex - 1);
										if (this.skillIndex == -1) {
											this.skillIndex = 0;
											this.layer = 102;
										}
									}
								} else {
									this.skillIndex = (byte) (this.skillIndex + 1);
									if (this.skillIndex > 4) {
										this.skillIndex = 4;
										return;
									}
								}
								return;
							}
							showSkillInfo(Battlefield.getInstance().getPartner().getHero().getSlot(
									this.skillIndex));
							refreshMenu();
							this.messageShown = true;
							return;
						default:
							break;
					}
					return;
				}
				if (this.layer == 107) {
					Result result = this.targeter.handleInput(key);
					if (result.code == 0) {
						InventoryItem selected = this.targeter.getSelected();
						// count comes from the picked item's getSlot() and is sent only with the
						// bag request.
						byte count = this.targeter.getSelected().getSlot();
						this.selectedEquipment = selected;
						if (this.mode == 1) {
							// The item leaves the inventory here, before the reply arrives. A
							// refused equip puts it back in update().
							Inventory.getCurrent().removeById(this.selectedEquipment.getId());
							byte position = selected.getSocketCount();
							short itemId = selected.getId();
							// The flag is cleared before sending so that an older reply is not
							// taken for this one. The other requests do the same.
							this.requestState.hasLevelA = false;
							// equip request
							Packet packet = new Packet();
							packet.setCommand(34);
							packet.setStatus((byte) 0);
							// Three bytes: the item id as a short, then the item's socket count
							// byte as the position.
							packet.setBody(new byte[3]);
							packet.writeShort(itemId);
							packet.writeByte(position);
							this.requestState.send(packet);
						} else if (this.mode == 0) {
							short itemId = selected.getId();
							short bagSlot = 0;
							if (this.mode == 0) {
								bagSlot = (short) (this.statusIndex == 0 ? 0 : 1);
							}
							this.requestState.hasLevelD = false;
							// put item into the partner's bag
							Packet packet = new Packet();
							packet.setCommand(38);
							// Five bytes: the item id (short), the partner bag slot 0 or 1
							// (short), and the stack count (byte).
							packet.setBody(new byte[5]);
							packet.writeShort(itemId);
							packet.writeShort(bagSlot);
							packet.writeByte(count);
							this.requestState.send(packet);
						}
						this.layer = 106;
						return;
					}
					if (result.code == 1) {
						this.layer = 101;
					}
				}
				return;
			case 3:
				if (this.layer == 101) {
					if ((key == 21) || (key == 5)) {
						// The stance is set locally and sent as command 64 without waiting for a
						// reply. The panel then leaves through releaseTail and the battle state is
						// recreated.
						this.player.getHero().setStance(this.stanceIndex);

						Packet packet = new Packet();
						packet.writeByte(this.stanceIndex);
						packet.setCommand(64);
						this.requestState.send(packet);

						// substring(2) drops the first two characters of the stance label before
						// it goes into the notice.
						String str = Result.fillStr(
								UiMessages.LinhBattleTypeFormat,
								this.stanceNames[this.stanceIndex].substring(2),
								0);
						NoticeBox.getInstance().show(str);
						NodeQueue.releaseTail();
						BattleState.getInstance().onCreate();
						return;
					}
					if (key == 22) {
						pop();
						return;
					}
					if (key == 3) {
						if (this.stanceIndex > 0) {
							this.stanceIndex = (byte) (this.stanceIndex - 1);
						}
						return;
					}
					// stanceIndex stays within 0..stanceNames.length - 1.
					if ((key == 1) && (this.stanceIndex < this.stanceNames.length - 1)) {
						this.stanceIndex = (byte) (this.stanceIndex + 1);
						return;
					}
				}
				return;
			default:
				break;
		}
	}

	/**
	 * statusIndex rows: 0 and 1 are the bag slots, 2 and 3 the flagA and flagB sliders, 4 to 9 the
	 * stat rows. savedStatusIndex remembers the last stat row, so crossing back from the right
	 * column returns to it.
	 */
	private void handleStatusKey(int key) {
		if (this.dialogShown) {
			Result result = NumericEntry.getInstance()
					.handleKey(key);
			// Code 0 commits the typed value and code 1 cancels. Any other code leaves the entry
			// open.
			if (result.code != 1) {
				if (result.code != 0) {
					return;
				}
				if (this.statusIndex == 2) {
					GameSettings2.getInstance().setFlagA(
							(byte) result.value);
					this.flagA = GameSettings2.getInstance().getFlagA();
				} else if (this.statusIndex == 3) {
					GameSettings2.getInstance().setFlagB(
							(byte) result.value);
					this.flagB = GameSettings2.getInstance().getFlagB();
				}
			}
			this.dialogShown = false;
			return;
		}
		switch (key) {
			case 0:
				// Key 0 on a slider lowers it by 10, floored at 0. On a bag slot it jumps back to
				// the saved stat row.
				if (this.statusIndex < 4) {
					if (this.statusIndex == 2) {
						byte value = GameSettings2.getInstance().getFlagA();

						if (value > 10)
							GameSettings2.getInstance().setFlagA(
									(byte) (value - 10));
						else
							GameSettings2.getInstance().setFlagA((byte) 0);
						this.flagA = GameSettings2.getInstance().getFlagA();
						return;
					}
					if (this.statusIndex == 3) {
						byte value = GameSettings2.getInstance().getFlagB();

						if (value > 10)
							GameSettings2.getInstance().setFlagB(
									(byte) (value - 10));
						else
							GameSettings2.getInstance().setFlagB((byte) 0);
						this.flagB = GameSettings2.getInstance().getFlagB();
						return;
					}
					this.statusIndex = this.savedStatusIndex;
					return;
				}
				break;
			case 1:
				// Key 1 on the stat rows wraps from row 9 to bag slot 0, saving row 9. In the
				// right column it stops at slider 3.
				if (this.statusIndex >= 4) {
					if (this.statusIndex == 9) {
						this.savedStatusIndex = this.statusIndex;
						this.statusIndex = 0;
						return;
					}
					this.statusIndex = (byte) (this.statusIndex + 1);
					return;
				}
				if (this.statusIndex != 3) {
					this.statusIndex = (byte) (this.statusIndex + 1);
					return;
				}
				break;
			case 2:
				// Key 2 from a stat row jumps to bag slot 0. On a slider it raises the value by
				// 10, capped at 100.
				if (this.statusIndex >= 4) {
					this.savedStatusIndex = this.statusIndex;
					this.statusIndex = 0;
					return;
				}
				if (this.statusIndex == 2) {
					byte value = GameSettings2.getInstance().getFlagA();

					if (value < 90)
						GameSettings2.getInstance().setFlagA(
								(byte) (value + 10));
					else
						GameSettings2.getInstance().setFlagA((byte) 100);
					this.flagA = GameSettings2.getInstance().getFlagA();
					return;
				}
				if (this.statusIndex == 3) {
					byte value = GameSettings2.getInstance().getFlagB();

					if (value < 90)
						GameSettings2.getInstance().setFlagB(
								(byte) (value + 10));
					else
						GameSettings2.getInstance().setFlagB((byte) 100);
					this.flagB = GameSettings2.getInstance().getFlagB();
					return;
				}
				break;
			case 3:
				// Key 3 from stat row 4 or bag slot 0 leaves for the page strip.
				if (this.statusIndex >= 4) {
					if (this.statusIndex == 4) {
						this.savedStatusIndex = this.statusIndex;
						this.layer = 102;
						return;
					}
					this.statusIndex = (byte) (this.statusIndex - 1);
					return;
				}
				if (this.statusIndex == 0) {
					this.layer = 102;
					return;
				}
				this.statusIndex = (byte) (this.statusIndex - 1);
				return;
			case 5:
			case 21:
				// Stat rows 4 to 9 show tips 0 to 5. Sliders 2 and 3 show tips 6 and 7 through
				// statusIndex + 4.
				if (this.statusIndex >= 4) {
					MessageBox.getInstance().showError(
							this.tips[(this.statusIndex - 4)]);
					this.messageShown = true;
					return;
				}
				if ((this.statusIndex != 2) && (this.statusIndex != 3)) {
					if ((this.statusIndex != 0) && (this.statusIndex != 1))
						break;
					if (isSelectionEmpty()) {
						openPopup();
						return;
					}
					refreshMenu();
					break;
				}
				if (key == 5) {
					MessageBox.getInstance().showError(
							this.tips[(this.statusIndex + 4)]);
					this.messageShown = true;
					return;
				}
				if (key == 21) {
					byte value = 0;
					switch (this.statusIndex) {
						case 2:
							value = GameSettings2.getInstance()
									.getFlagA();
							break;
						case 3:
							value = GameSettings2.getInstance()
									.getFlagB();
							break;
						default:
							break;
					}
					// The typed entry starts at the current value with an upper limit of 99.
					NumericEntry.getInstance().startMode(
							value, 99, (byte) 1);
					this.dialogShown = true;
					return;
				}
				break;
			case 22:
				if (this.statusIndex >= 4) {
					this.savedStatusIndex = this.statusIndex;
					this.layer = 102;
					return;
				}
				this.layer = 102;
				return;
			default:
				break;
		}
	}

	private void handleEquipmentKey(int key) {
		if (this.tooltipShown) {
			Result result = MessageBox.getAltInstance()
					.handleKey(key);
			if (result.code == 0) {
				refreshMenu();
				return;
			}
			if (result.code == 1)
				this.tooltipShown = false;
			return;
		}
		// Equipment cells: the left column is 0, 2, 3, 4, 5 (index 1 is skipped) and the right
		// column is 6 and 10. Keys 0 and 2 switch columns between the pairs 4/10 and 0/6.
		if (key == 0) {
			if (this.index == 10) {
				this.index = 4;
			} else if (this.index == 6) {
				this.index = 0;
			}
			return;
		}
		if (key == 2) {
			if (this.index == 4) {
				this.index = 10;
			} else if (this.index == 0) {
				this.index = 6;
			}
			return;
		}
		// Key 3 from the top cell of either column returns to the page strip.
		if (key == 3) {
			if ((this.index == 0)
					|| (this.index == 6)) {
				this.layer = 102;
			} else if (this.index == 10) {
				this.index = 6;
			} else if (this.index == 2) {
				this.index = 0;
			} else if (this.index < 6) {
				this.index = (byte) (this.index - 1);
			}
			return;
		}
		if (key == 1) {
			if (this.index == 6) {
				this.index = 10;
			} else if (this.index == 0) {
				this.index = 2;
			} else if (this.index < 6) {
				this.index = (byte) (this.index + 1);
			}
			return;
		}
		// An empty focused cell opens the picker. A filled one shows its tooltip, where code 0
		// then opens the change/remove menu.
		if ((key == 21) || (key == 5)) {
			if (isSelectionEmpty()) {
				if ((this.index == 0) || (this.index == 2)
						|| (this.index == 4) || (this.index == 10)
						|| (this.index == 3) || (this.index == 5)
						|| (this.index == 6)) {
					boolean canEquip = true;
					// Cell 10 can be filled only when the hero reports hasReflect().
					if (this.index == 10) {
						Hero hero = Battlefield.getInstance().getPartner().getHero();
						canEquip = hero.hasReflect();
					}
					if (canEquip) {
						openPopup();
					} else {
						MessageBox.getInstance().showError(
								UiMessages.LinhNoNeedKhienEquip);
						this.messageShown = true;
					}
				}
				return;
			}
			MessageBox.getAltInstance().showOptions(
					getItemAt(this.index).getTooltip()
							.toString());
			this.tooltipShown = true;
			return;
		}
		if (key == 22) {
			this.layer = 102;
		}
	}

	private void drawHeader(Graphics graphics, int[] stats) {
		GraphicsUtil.drawStringClipped(graphics, this.heroName, 64, 36
				- Utils.font.getBaselinePosition() / 2, 17, 0xFFFF);

		// Nothing is drawn until the loader has an image.
		if (this.portrait.getImage() != null) {
			graphics.drawImage(this.portrait.getImage(), 103, 26, 20);
		}
		UiAssets.drawFontText(graphics, 18, UiRenderer.drawNumber(graphics, 0, stats[22],
				170, 26) + 1, 24);
		UiRenderer.drawClock(graphics, 0, stats[0],
				stats[1], 170, 40, 0xFFFFFF);
		UiAssets.drawFontText(graphics, 11, 103, 38);
	}

	public final void render(Graphics graphics) {
		if (this.mode != 3) {
			// The page strip is highlighted only while layer is 102.
			UiRenderer.drawItemStrip(graphics, this.layer == 102);
		}
		switch (this.mode) {
			case 0:
				drawStats(graphics);
				if (this.layer == 101) {
					if ((this.statusIndex != 2) && (this.statusIndex != 3)) {
						if ((this.statusIndex != 0) && (this.statusIndex != 1)) {
							int y = 64;
							int rightX = 77;
							switch (this.statusIndex) {
								case 5:
									y += 23;
									break;
								case 6:
									y += 46;
									break;
								case 7:
									y += 69;
									break;
								case 8:
									rightX += 26;
									y += 92;
									break;
								case 9:
									rightX += 26;
									y += 115;
									break;
								default:
									break;
							}
							// Bouncing arrows: flag moves by level each frame, and level changes
							// sign every UiAssets.mode frames, so both arrows swing out and back.
							UiAssets.drawDirArrow(graphics, 2, 15 - UiAssets.flag, y);
							UiAssets.drawDirArrow(graphics, 3, rightX + UiAssets.flag, y);
							if (++UiAssets.phase == UiAssets.mode) {
								UiAssets.level = (byte) -UiAssets.level;
								UiAssets.phase = 0;
							}
							UiAssets.flag += UiAssets.level;
						} else {
							Hero hero = Battlefield.getInstance().getPartner().getHero();
							int slotY = 82;
							int labelX = 192;
							int labelY = 98;
							InventoryItem item = null;
							switch (this.statusIndex) {
								case 0:
									labelY += 10;
									item = hero.getBag().findById((short) 0);
									break;
								case 1:
									slotY += 36;
									labelY += 36;
									item = hero.getBag().findById((short) 1);
									break;
								default:
									break;
							}
							InventoryItem.drawEmptySlot(graphics, 192, slotY);
							if (item != null) {
								String name = item.getDisplayName();
								int width = Utils.textWidth(name, Utils.font);
								width += 10;
								int x = 192 - width;
								UiAssets.drawFilledPanel(graphics, x, labelY, width,
										Utils.fontHeight + 4, 0, 204);
								graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
								graphics.setColor(InventoryItem.colorPalette[item.info.getTier()]);
								graphics.drawString(name, x + 5, labelY + 2, 20);
							} else {
								String label = UiMessages.DrugStoreName;
								int width = Utils.textWidth(label, Utils.font);
								width += 10;
								if ((this.index == 2) || (this.index == 3)) {
									labelX = 192 - width;
								}
								UiAssets.drawFilledPanel(graphics, labelX - 60, labelY, width,
										Utils.fontHeight + 4, 0, 204);
								graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
								graphics.setColor(16777215);
								graphics.drawString(label, labelX - 55, labelY + 2, 20);
							}
						}
					} else {
						int y = 162;
						if (this.statusIndex == 3) {
							y = 184;
						}
						UiAssets.drawDirArrow(graphics, 2, 126 - UiAssets.flag, y);
						UiAssets.drawDirArrow(graphics, 3, 222 + UiAssets.flag, y);
						if (++UiAssets.phase == UiAssets.mode) {
							UiAssets.level = (byte) -UiAssets.level;
							UiAssets.phase = 0;
						}
						UiAssets.flag += UiAssets.level;
					}
				} else if (this.layer == 107) {
					this.targeter.render(graphics);
				}
				if (this.dialogShown) {
					NumericEntry.getInstance().paint(graphics);
				}
				break;
			case 1:
				{
					drawEquipmentGrid(graphics);
					int[] stats = this.player.getHero().getStatValues();
					drawHeader(graphics, stats);
					GraphicsUtil.fillRectClipped(graphics, 55, 68, 130, 71, 2305320);
					GraphicsUtil.drawRectOutline(graphics, 55, 68, 130, 71, 7829367);
					UiAssets.getShadow().drawRegionFlipped(graphics, 120, 127, 1, 3);
					if (this.sprite != null) {
						this.sprite.paint(graphics, 120, 127);
					}
					UiAssets.drawBox(graphics, this.equipment.version, this.equipment.flags, 182, 116);
					GraphicsUtil.fillRectClipped(graphics, 56, 149, 130, 123, 1645849);
					GraphicsUtil.drawRectOutline(graphics, 56, 149, 130, 123, 7829367);
					UiAssets.drawFontText(graphics, 12, 68, 155);
					UiRenderer.drawSeparatedNumber(graphics, 0, stats[8], stats[9], 131, 157);
					UiAssets.drawFontText(graphics, 8, 68, 173);
					UiRenderer.drawNumber(graphics, 0, stats[11], 131, 175);
					UiAssets.drawFontText(graphics, 13, 68, 191);
					UiRenderer.drawNumber(graphics, 0, stats[12], 131, 193);
					UiAssets.drawFontText(graphics, 9, 68, 208);
					UiAssets.drawSymbol(graphics, 0, UiRenderer.drawNumber(graphics, 0, stats[13], 131, 210), 210);
					UiAssets.drawFontText(graphics, 5, 68, 226);
					UiRenderer.drawNumberRightAligned(graphics, 0, stats[14], 102, 238);
					UiAssets.drawFontText(graphics, 3, 124, 226);
					UiRenderer.drawNumberRightAligned(graphics, 0, stats[16], 152, 238);
					UiAssets.drawFontText(graphics, 2, 68, 248);
					UiRenderer.drawNumberRightAligned(graphics, 0, stats[15], 102, 259);
					UiAssets.drawFontText(graphics, 4, 124, 248);
					UiRenderer.drawNumberRightAligned(graphics, 0, stats[17], 152, 259);
					if (this.layer == 101) {
						// Reverses the cell formula of drawEquipmentGrid. Index 10 gives x 193, y
						// 200.
						int x = 13 + 180 * (this.index / 6);
						int y = 60 + this.index % 6 * 35;
						InventoryItem item;
						// A cell with no item shows its slot name from ItemGridScreen.slotIcons
						// instead.
						if ((item = getItemAt(this.index)) != null & this.index != 11) {
							BannerBox banner = new BannerBox(item.getDisplayName(), x + 17, y + 36,
									item.getColor(), 204);
							banner.paint(graphics);
						} else {
							BannerBox banner = new BannerBox(ItemGridScreen.slotIcons[this.index], x + 17, y + 36,
									16777215, 204);
							banner.paint(graphics);
						}
					} else if (this.layer == 107) {
						this.targeter.render(graphics);
					}
					if (this.tooltipShown) {
						MessageBox.getAltInstance().paint(graphics);
					}
					break;
				}
			case 2:
				drawSkills(graphics);
				break;
			case 3:
				if (this.layer == 101) {
					int height = 3 * Utils.fontHeight + 20;
					int width = 8 * Utils.chineseCharWidth + 70;
					int x = (GameConfig.screenWidth - width) / 2;
					int y = (GameConfig.screenHeight - height) / 2;
					UiRenderer.fillTranslucentRect(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0, 191);
					UiRenderer.drawPanelFrame(graphics, x, y - Utils.fontHeight - 7, width,
							height + Utils.fontHeight + 7, 0, 204);
					int titleY = y - (Utils.fontHeight + 7);
					UiRenderer.drawOutlinedText(graphics, UiMessages.LinhBattleTypeTitle, 0, GameConfig.screenWidth / 2,
							titleY + 5, 16776960, 0, 17);
					int rowY = titleY + (Utils.fontHeight + 7);
					for (int row = 0; row < 3; row++) {
						if (row == this.stanceIndex) {
							graphics.setColor(5323308);
							graphics.fillRect(x + 5, rowY + 5, width - 10, Utils.fontHeight);
							graphics.setColor(16630627);
						} else {
							graphics.setColor(16777215);
						}
						// the current stance is marked with a star
						graphics.drawString(row == this.player.getHero().getStance()
								? new StringBuffer(String.valueOf(this.stanceNames[row])).append('*').toString()
								: this.stanceNames[row], x + 5, rowY + 5, 20);
						rowY += Utils.fontHeight;
					}
				}
				break;
			default:
				break;
		}
		if (this.mode != 3) {
			if (this.messageShown) {
				MessageBox.getInstance().paint(graphics);
			}
			if (this.menuShown) {
				NumberedMenu.getMainInstance().paint(graphics);
			}
			if (this.layer == 106) {
				UiRenderer.drawHeaderLeft(graphics);
			}
			UiRenderer.drawNotice(graphics);
			UiAssets.drawHudBars(graphics);
			if ((this.resultBox != null) && (this.mode == 2)
					&& (this.layer == 103))
				this.resultBox.paint(graphics);
		}
	}

	private static void showSkillStats() {
		StringBuffer text = new StringBuffer();
		SpriteFrame2 frame = Battlefield.getInstance().getPartner().getSprite();
		StringBuffer line = new StringBuffer();

		// Twelve rows in four colour groups: rows 0-1, 2-4, 5-6 and 7-11. line is reused and
		// emptied after each row.
		for (int row = 0; row < 12; ++row) {
			switch (row) {
				case 0:
					line.append(UiMessages.PhysicalReductionLabel)
							.append(frame.getMinA())
							.append("%");
					break;
				case 1:
					line.append(UiMessages.SpiritReductionLabel)
							.append(frame.getMinB())
							.append("%");
					break;
				case 2:
					line.append(UiMessages.CritAttackLabel)
							.append(frame.getFlagT())
							.append("%");
					break;
				case 3:
					line.append(UiMessages.BreakArmorAttackLabel)
							.append(frame.getExtra())
							.append("%");
					break;
				case 4:
					line.append(UiMessages.BleedLabel)
							.append(frame.getFlagB())
							.append("%");
					break;
				case 5:
					line.append(UiMessages.DrainHpLabel)
							.append(frame.getFlagR())
							.append("%");
					break;
				case 6:
					line.append(UiMessages.DrainForceLabel)
							.append(frame.getFlagS())
							.append("%");
					break;
				case 7:
					line.append(UiMessages.AntiKnockbackLabel)
							.append(frame.getFlagH())
							.append("%");
					break;
				case 8:
					line.append(UiMessages.AntiFreezeLabel)
							.append(frame.getFlagL())
							.append("%");
					break;
				case 9:
					line.append(UiMessages.AntiSleepLabel)
							.append(frame.getFlagM())
							.append("%");
					break;
				case 10:
					line.append(UiMessages.ResistBlindLabel)
							.append(frame.getFlagN())
							.append("%");
					break;
				case 11:
					line.append(UiMessages.AntiDetainLabel)
							.append(frame.getFlagI())
							.append("%");
					break;
				default:
					break;
			}

			if (row < 2) {
				text.append(RichText.colorTag(
						65280, line.toString()));
			}
			else if (row < 5) {
				text.append(RichText.colorTag(
						16776960, line.toString()));
			}
			else if (row < 7) {
				text.append(RichText.colorTag(
						16711935, line.toString()));
			}
			else if (row < 12) {
				text.append(RichText.colorTag(
						16736512, line.toString()));
			}

			text.append("/m");
			line.delete(0, line.length());
		}

		TextBox.getInstance()
				.showCentered(text.toString(), 18, 205, 148, 77);
	}

	private void drawStats(Graphics graphics) {
		GraphicsUtil.fillRectClipped(graphics, 8, 24, 224, 289, 5128278);
		GraphicsUtil.drawRectOutline(graphics, 9, 201, 222, 0, 7829367);
		GraphicsUtil.fillRectClipped(graphics, 10, 202, 220, 82, 1645849);
		UiRenderer.drawBorderedBox(graphics, 9, 50, 225, 239);

		int[] stats = this.player.getHero().getStatValues();

		drawHeader(graphics, stats);

		int y = 60;

		for (int row = 0; row < 6; ++row) {
			graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			graphics.setColor(2305320);
			graphics.fillRect(21, y, 80, 18);
			graphics.setColor(12630188);
			graphics.drawRect(21, y, 80, 18);
			if (row == 0) {
				UiAssets.drawFontText(graphics, 1, 27, y + 4);
				UiRenderer.drawNumberRightAligned(graphics, 0, stats[2], 91, y + 5);
			} else if (row == 1) {
				UiAssets.drawFontText(graphics, 0, 27, y + 4);
				UiRenderer.drawNumberRightAligned(graphics, 0, stats[3], 91, y + 5);
			} else if (row == 2) {
				UiAssets.drawFontText(graphics, 6, 27, y + 4);
				UiRenderer.drawNumberRightAligned(graphics, 0, stats[4], 91, y + 5);
			} else if (row == 3) {
				UiAssets.drawFontText(graphics, 7, 27, y + 4);
				UiRenderer.drawNumberRightAligned(graphics, 0, stats[5], 91, y + 5);
			} else if (row == 4) {
				UiAssets.drawFontText(graphics, 20, 27, y + 3);
				UiRenderer.drawRange(graphics, 0, stats[6], 125, 97, y + 5);
			} else if (row == 5) {
				UiAssets.drawFontText(graphics, 21, 27, y + 3);
				UiRenderer.drawRange(graphics, 0, stats[7], 60, 97, y + 5);
			}

			y += 23;
		}

		UiAssets.drawFontText(graphics, 12, 107, 60);

		// A nonzero stats[10] is passed on minus one as the first argument.
		if (stats[10] == 0) {
			UiRenderer.drawSeparatedNumber(graphics, stats[10], stats[8], stats[9], 163, 62);
		} else {
			UiRenderer.drawSeparatedNumber(graphics, stats[10] - 1, stats[8], stats[9], 163, 62);
		}

		UiAssets.drawFontText(graphics, 8, 107, 78);
		UiRenderer.drawNumber(graphics, 0, stats[11], 163, 80);
		UiAssets.drawFontText(graphics, 13, 107, 96);
		UiRenderer.drawNumber(graphics, 0, stats[12], 163, 98);
		UiAssets.drawFontText(graphics, 9, 107, 114);
		UiAssets.drawSymbol(graphics, 0, UiRenderer
				.drawNumber(graphics, 0, stats[13], 163, 116), 116);
		UiAssets.drawFontText(graphics, 5, 164, 204);
		UiRenderer.drawNumberRightAligned(graphics, 0, stats[14], 195, 216);
		UiAssets.drawFontText(graphics, 3, 164, 224);
		UiRenderer.drawNumberRightAligned(graphics, 0, stats[16], 195, 236);
		UiAssets.drawFontText(graphics, 2, 164, 244);
		UiRenderer.drawNumberRightAligned(graphics, 0, stats[15], 195, 256);
		UiAssets.drawFontText(graphics, 4, 164, 264);
		UiRenderer.drawNumberRightAligned(graphics, 0, stats[17], 195, 274);

		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

		int maxPrimary = stats[19];
		int maxSecondary = stats[21];

		int primary = this.player.getPrimaryCount();

		// The counts are clamped to 0..max for display. A count above max is also written back
		// through addPrimary or addSecondary.
		if (primary < 0) {
			primary = 0;
		}

		if (primary > maxPrimary) {
			primary = maxPrimary;
			this.player.addPrimary(maxPrimary);
		}

		int secondary = this.player.getSecondaryCount();

		if (secondary < 0) {
			secondary = 0;
		}

		if (secondary > maxSecondary) {
			secondary = maxSecondary;
			this.player.addSecondary(maxSecondary);
		}

		// elementType 1 shows both meters empty whatever the counts are.
		if (this.player.getHero().elementType == 1) {
			primary = 0;
			secondary = 0;
		}

		AudioManager.drawMeter(graphics, 134, 164, 82, primary, maxPrimary, true, true);

		// The marker sits at the flag's percentage of the 82-pixel meter. flagA 50 gives offset
		// 41, so x 175.
		int markerOffset = 82 * this.flagA / 100;

		drawMarker(graphics, 0, (int) (markerOffset + 134), 164);

		AudioManager.drawMeterAlt(graphics, 134, 186, 82, secondary, maxSecondary, true, true);

		markerOffset = 82 * this.flagB / 100;

		drawMarker(graphics, 1, (int) (markerOffset + 134), 186);

		// Centers "cur/max" in 100 pixels at 7 pixels per character, with +1 for the slash. For
		// 35/120 that is 6 characters and 42 pixels, so x = 29 + 134 = 163.
		int digits = Utils.digitCount(primary) + Utils.digitCount(stats[19]) + 1;
		int textX = (100 - digits * 7) / 2 + 134;

		UiRenderer.drawSlashedNumber(graphics, 0, primary, stats[19], textX, 154);
		digits = Utils.digitCount(secondary) + Utils.digitCount(stats[21]) + 1;
		textX = (100 - digits * 7) / 2 + 134;
		UiRenderer.drawSlashedNumber(graphics, 0, secondary, stats[21], textX, 176);

		y = 78;

		for (short bagSlot = 0; bagSlot < 2; ++bagSlot) {
			UiAssets.getItemsBox().drawRegion(graphics, 188, y, 6);
			UiAssets.getItemsBox().drawRegion(graphics, 192, y + 5, 8);

			Hero hero = Battlefield.getInstance().getPartner().getHero();
			InventoryItem item = hero.getBag().findById(bagSlot);
			if (item != null) {
				item.draw(graphics, 205, y + 18, true);
			}
			y += 36;
		}

		TextBox.getInstance().paint(graphics);
	}

	private void drawSkills(Graphics graphics) {
		UiRenderer.drawPanelFrame(graphics, 7, 51, 226, 236, 1447188, 255);
		GraphicsUtil.drawStringClipped(graphics, this.heroName, 64,
				36 - Utils.font.getBaselinePosition() / 2, 17, 65535);
		GraphicsUtil.drawImageAligned(graphics, UiAssets.fontBagImage,
				164, 30 + (Utils.fontHeight - 11) / 2, 139, 83, 64, 12, 17);
		UiRenderer.drawNumber(graphics, 0, this.player.getHero().currency, 203,
				32 + (Utils.fontHeight - 11) / 2);
		GraphicsUtil.clipToScreen(graphics);
		graphics.setColor(3293753);
		graphics.drawLine(12, 66, 228, 66);
		graphics.drawLine(12, 272, 228, 272);

		// Slots 0, 2 and 4 go down the left column at x 50 (y 66, 135, 204), and slots 1 and 3
		// down the right at x 157 (y 102, 171). Slots with quality above 0 sit 13 pixels lower,
		// the others 17.
		for (byte slotIndex = 0; slotIndex < 5; slotIndex++) {
			int x = 50;
			int y = 66;
			if (slotIndex == 2) {
				y += 69;
			} else if (slotIndex == 4) {
				y += 138;
			} else if (slotIndex == 1 || slotIndex == 3) {
				x = 157;
				y = 102;
				if (slotIndex == 3) {
					y += 69;
				}
			}
			SkillInfo skill = this.player.getHero().getSlot(slotIndex);
			if (skill.quality > 0) {
				y += 13;
			} else {
				y += 17;
			}
			graphics.setColor(3293753);
			graphics.drawLine(11, y + 16, x, y + 16);
			UiAssets.drawBox(graphics, x, y, 32, 32);
			GraphicsUtil.clipToScreen(graphics);
			graphics.drawImage(this.skillIcons[slotIndex], x + 4, y + 4, 20);
			if (skill.quality > 0) {
				if (skill.quality > 9) {
					x += 28;
				} else {
					x += 25;
				}
				y += 34;
				int right;
				// The level number uses style 0 when quality equals price and style 4 otherwise.
				if (skill.quality == skill.price) {
					right = UiRenderer.drawNumberRightAligned(graphics, 0, skill.quality, x, y);
				} else {
					right = UiRenderer.drawNumberRightAligned(graphics, 4, skill.quality, x, y);
				}
				UiAssets.drawGlyph(graphics, right - 8, y);
			}
		}
		// A second pass, so the focus frame and name box draw over every icon from the first pass.
		// Its positions must match the first loop.
		for (byte slotIndex = 0; slotIndex < 5; slotIndex++) {
			int x = 50;
			int y = 66;
			if (slotIndex == 2) {
				y += 69;
			} else if (slotIndex == 4) {
				y += 138;
			} else if (slotIndex == 1 || slotIndex == 3) {
				x = 157;
				y = 102;
				if (slotIndex == 3) {
					y += 69;
				}
			}
			SkillInfo skill = this.player.getHero().getSlot(slotIndex);
			if (skill.quality > 0) {
				y += 13;
			} else {
				y += 17;
			}
			if (slotIndex == this.skillIndex && this.layer == 101) {
				graphics.setColor(65280);
				graphics.drawLine(x + 2, y + 1, x + 32 - 3, y + 1);
				graphics.drawLine(x + 2, y + 32 - 2, x + 32 - 3, y + 32 - 2);
				graphics.drawLine(x + 1, y + 2, x + 1, y + 32 - 3);
				graphics.drawLine(x + 32 - 2, y + 2, x + 32 - 2, y + 32 - 3);
				graphics.setColor(1409767);
				graphics.drawLine(x + 3, y + 2, x + 32 - 4, y + 2);
				graphics.drawLine(x + 3, y + 32 - 3, x + 32 - 4, y + 32 - 3);
				graphics.drawLine(x + 2, y + 3, x + 2, y + 32 - 3);
				graphics.drawLine(x + 32 - 3, y + 3, x + 32 - 3, y + 32 - 4);
				graphics.setColor(7916281);
				graphics.drawLine(x + 4, y + 3, x + 32 - 4, y + 3);
				graphics.drawLine(x + 4, y + 32 - 4, x + 32 - 4, y + 32 - 4);
				graphics.drawLine(x + 3, y + 3, x + 3, y + 32 - 4);
				graphics.drawLine(x + 32 - 4, y + 4, x + 32 - 4, y + 32 - 4);
				int tableIndex = NameTable2.getInstance().indexOf(skill.id);
				String name = NameTable2.getInstance().names[tableIndex];
				int boxX = x + 32;
				int boxWidth = Utils.textWidth(name, Utils.font) + 25;
				int boxHeight = Utils.fontHeight + 8;
				// flip the name box to the left when it would leave the screen
				if (boxX + boxWidth >= 240) {
					boxX = boxX - 32 - boxWidth;
				}
				UiAssets.drawFilledPanel(graphics, boxX, y + 29, boxWidth, boxHeight, 2305320, 204);
				GraphicsUtil.clipToScreen(graphics);
				graphics.setColor(16777215);
				graphics.drawString(name, boxX + Utils.chineseCharWidth, y + 29 + 4, 20);
			}
		}
	}
}
