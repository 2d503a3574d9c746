/*
 * Shows an action menu for the unit held in the static currentUnit, which setCurrentUnit must set
 * before enter dereferences it. Keys go first to the main LevelButton at layer 101. Most choices
 * open a second LevelButton at layer 0, whose options depend on the scene and the player's rank,
 * and a choice there opens a sub-screen at layer 111 that receives update, key and render calls.
 * zOrder records where the sub-screen came from (101 for the main menu, 111 for the second menu),
 * so closing it returns to the right layer. A cycle key walks through ItemCache and re-enters with
 * the next unit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class UnitSwitchScreen extends UiNode
{
	/**
	 * Static, so it survives between screens; key 22 sets it to null on leaving.
	 */
	private static ShopEntry currentUnit;
	/**
	 * Profile of currentUnit taken in enter. Its id, name and kind are what every action works on,
	 * and its id is what the cycle key searches for.
	 */
	private ItemStat selection;
	private LevelButton mainMenu;
	private LevelButton subMenu;
	private GameScreen currentScreen;
	/**
	 * Main menu option codes; results 0 to 5 select the branches in layer 101.
	 */
	private byte[] mainMenuOptions = new byte[]{
		55, 25, 56, 30, 60, 59
	};
	/**
	 * Two entries for main result 1; in layer 0, result 0 opens the input form and result 1 opens
	 * ChoiceScreen.
	 */
	private byte[] confirmOptions = new byte[]{9, 57};
	/**
	 * Option arrays for main result 4. Layer 0 maps their entries to TaskDialog options so that
	 * codes 61, 62, 63 and 64 give 1, 3, 2 and 4 in every array.
	 */
	private byte[] fullOptions = new byte[]{
		61, 62, 63, 64
	};
	private byte[] partialOptions = new byte[]{61, 62};
	private byte[] altOptions = new byte[]{62, 64};
	private byte[] singleOption = new byte[]{62};
	/**
	 * Entries for main result 5; layer 0 maps results 0 to 3 to two TaskDialog kinds,
	 * ProgressScreen and the input form.
	 */
	private byte[] lastOptions = new byte[]{
		26, 106, 58, ((byte) -1)
	};
	private byte spareCode = 0;
	/**
	 * When not -1, leaving with key 22 pops a second time.
	 */
	private static int returnCode;

	public final void update()
	{
		if (layer == 111)
		{
			currentScreen.update();
		}
	}

	/**
	 * Rebuilds the main menu from scratch, so re-entering after a cycle resets its selection, and
	 * makes it the audio panel.
	 */
	public final void enter()
	{
		selection = currentUnit.profile;
		mainMenu = new LevelButton(mainMenuOptions, mainMenuOptions.length);
		mainMenu.reset();
		mainMenu.setActive(true);
		mainMenu.setInfo(currentUnit);
		AudioManager.getInstance().setPanel(mainMenu);
		layer = 101;
	}

	public final void onKey(int key)
	{
		if (layer == 101)
		{
			int code = key;
			UnitSwitchScreen self = this;
			if (KeyUtil.keyKind(code) == 5)
			{
				// Cycle to the next unit in the cache
				UnitSwitchScreen self2 = self;
				ShopEntry nextUnit = null;
				ItemCache cache;
				// With one unit or fewer there is nothing to switch to, so nextUnit stays null and
				// the screen pops.
				if ((cache = ItemCache.getInstance()).size() > 1)
				{
					int index = -1;
					for (int j = 0; j < cache.size(); j++)
					{
						if (self2.selection.id == cache.get(j).profile.id)
						{
							index = j;
							break;
						}
					}
					if (index == -1)
					{
						// A unit no longer in the cache restarts at the first entry.
						nextUnit = cache.get(0);
					}
					else
					{
						// Wraps around: with 3 units and the current one at index 2, (2 + 1) % 3 =
						// 0.
						nextUnit = cache.get((index + 1) % cache.size());
					}
				}
				ShopEntry chosen = nextUnit;
				if (nextUnit != null)
				{
					currentUnit = chosen;
					self.enter();
				}
				else
				{
					self.pop();
				}
				return;
			}
			if (code == 22)
			{
				UiNode node = self;
				currentUnit = null;
				node.pop();
				if (returnCode != -1)
				{
					self.pop();
				}
				return;
			}
			if (code != -1)
			{
				byte action;
				if ((action = self.mainMenu.handleKey(code)) == 1)
				{
					self.subMenu = new LevelButton(
						self.confirmOptions,
						self.confirmOptions.length);
					self.subMenu.reset();
					self.subMenu.setActive(true);
					self.subMenu.setInfo(currentUnit);
					AudioManager.getInstance().setPanel(self.subMenu);
					// Layer 0 routes keys to subMenu.
					self.layer = 0;
					return;
				}
				if (action == 0)
				{
					AudioManager.getInstance().setEnabled(true);
					WidgetStack.getInstance().clear();
					self.currentScreen = new ItemGridScreen(self.selection.id,
						(byte) 0);
					// zOrder 101 makes closing the sub-screen return to the main menu.
					self.zOrder = 101;
					self.layer = 111;
					return;
				}
				if (action == 2)
				{
					AudioManager.getInstance().setEnabled(true);
					WidgetStack.getInstance().clear();
					self.currentScreen = new TaskDialog((byte) 2,
						self.selection.id, self.selection.name);
					self.zOrder = 101;
					self.layer = 111;
					return;
				}
				if (action == 3)
				{
					AudioManager.getInstance().setEnabled(true);
					WidgetStack.getInstance().clear();
					self.currentScreen = new ProgressScreen((byte) 0,
						self.selection.id, self.selection.name);
					self.zOrder = 101;
					self.layer = 111;
					return;
				}
				if (action == 4)
				{
					byte[] options;
					byte[] alternate;
					// Scene type 6 offers only the single option whatever the rank.
					if (PacketRouter.getCombatState().sceneType == 6)
					{
						alternate = self.singleOption;
						options = alternate;
					}
					else
					{
						// When the player's rank equals the unit's kind, all four codes are
						// offered if the title manager is active and has no entry for this id,
						// else two. Other ranks get two codes when it is active and one otherwise.
						if (Battlefield.getInstance().getPlayer().createInfo().rankId == self.selection.kind)
						{
							options = TitleManager.getInstance().isCurrentActive()
								&& TitleManager.getInstance().findById(
									self.selection.id) == null
									? self.fullOptions
									: self.partialOptions;
						}
						else
						{
							if (TitleManager.getInstance().isCurrentActive())
							{
								alternate = self.altOptions;
							}
							else
							{
								alternate = self.singleOption;
							}
							options = alternate;
						}
					}
					self.subMenu = new LevelButton(options, options.length);
					self.subMenu.reset();
					self.subMenu.setActive(true);
					self.subMenu.setInfo(currentUnit);
					AudioManager.getInstance().setPanel(self.subMenu);
					self.layer = 0;
					return;
				}
				if (action == 5)
				{
					self.subMenu = new LevelButton(
						self.lastOptions, self.lastOptions.length);
					self.subMenu.reset();
					self.subMenu.setActive(true);
					self.subMenu.setInfo(currentUnit);
					AudioManager.getInstance().setPanel(self.subMenu);
					self.layer = 0;
				}
				return;
			}
			return;
		}
		if (layer == 0)
		{
			int code = key;
			UnitSwitchScreen self = this;
			if (code == 22)
			{
				AudioManager.getInstance().setPanel(self.mainMenu);
				self.layer = 101;
				return;
			}
			if (code != -1)
			{
				byte action;
				// Any non-negative result is a choice; negative results keep the menu open.
				if ((action = self.subMenu.handleKey(code)) >= 0)
				{
					AudioManager.getInstance().setEnabled(true);
					// Marks the sub-screen as opened from the second menu, so closing it returns
					// to layer 0.
					self.zOrder = 111;
					byte actionMode;
					// Branches on the main choice that opened this menu: 1, 4 or 5.
					if ((actionMode = self.mainMenu.getSelected()) != 1)
					{
						if (actionMode == 4)
						{
							// option stays 0 if the result matches none of the entries shown.
							int option = 0;
							if (PacketRouter.getCombatState().sceneType == 6)
							{
								if (action == 0)
								{
									option = 3;
								}
							}
							else
							{
								if (Battlefield.getInstance().getPlayer().createInfo().rankId == self.selection.kind)
								{
									if (action == 0)
									{
										option = 1;
									}
									else if (action == 1)
									{
										option = 3;
									}
									else if (action == 2)
									{
										option = 2;
									}
									else if (action == 3)
									{
										option = 4;
									}
								}
								else if (action == 0)
								{
									option = 3;
								}
								else if (action == 1)
								{
									option = 4;
								}
							}
							self.currentScreen = new TaskDialog(
								self.selection.id, self.selection.name,
								(byte) option);
							self.layer = 111;
							return;
						}
						if (actionMode == 5)
						{
							if (action == 0)
							{
								WidgetStack.getInstance().clear();
								self.currentScreen = new TaskDialog(
									(byte) 3, self.selection.id,
									self.selection.name);
								self.layer = 111;
								return;
							}
							if (action == 1)
							{
								WidgetStack.getInstance().clear();
								self.currentScreen = new TaskDialog(
									(byte) 0, self.selection.id,
									self.selection.name);
								self.layer = 111;
								return;
							}
							if (action == 2)
							{
								WidgetStack.getInstance().clear();
								self.currentScreen = new ProgressScreen(
									(byte) 1, self.selection.id,
									self.selection.name);
								self.layer = 111;
								return;
							}
							if (action == 3)
							{
								InputFormScreen.setPending(self.selection.id,
									self.selection.name);
								InputFormScreen.setMode(3);
								InputFormScreen.setKind((byte) 3);
								InputFormScreen.getInstance().show();
								self.currentScreen = InputFormScreen.getInstance();
								self.layer = 111;
							}
						}
					}
					else
					{
						if (action == 0)
						{
							InputFormScreen.setPending(self.selection.id,
								self.selection.name);
							InputFormScreen.setMode(3);
							InputFormScreen.setKind((byte) 1);
							InputFormScreen.getInstance().show();
							self.currentScreen = InputFormScreen.getInstance();
							self.layer = 111;
							return;
						}
						if (action == 1)
						{
							self.currentScreen = new ChoiceScreen(
								self.selection.id, (byte) 3);
							self.layer = 111;
							return;
						}
					}
				}
				return;
			}
			return;
		}
		if (layer == 111)
		{
			Result result;
			if ((result = currentScreen.handleInput(key)).code == 1)
			{
				// zOrder 101 goes back to the main menu with widgets repainted and audio off;
				// otherwise back to the second menu.
				if (zOrder == 101)
				{
					WidgetStack.getInstance().markAllDirty(true);
					AudioManager.getInstance().setEnabled(false);
					layer = 101;
				}
				else
				{
					layer = 0;
				}
			}
		}
	}

	public final void render(Graphics g)
	{
		if (layer == 111)
		{
			currentScreen.render(g);
		}
	}

	public static void setCurrentUnit(ShopEntry e)
	{
		currentUnit = e;
	}

	public static void setReturnCode(int code)
	{
		returnCode = code;
	}
	
	public static ShopEntry getCurrentUnit() {
		return currentUnit;
	}
}
