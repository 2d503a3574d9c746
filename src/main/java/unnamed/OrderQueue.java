/*
 * Plays out one round of battle orders. It splits the order list into batches whose units' sides
 * don't clash, animates each batch one order at a time, and then hands control back to the battle
 * screen. start() loads the list from BattleScreen and enters state 0, which scans forward from
 * endIndex to fix the half-open batch [startIndex, endIndex) and then moves to state 1. In state
 * 1, the per-frame update() drops finished orders and, every sixth tick, dispatches the next
 * waiting one: its label, motion flags, move target and, for scripted skills, an Animation2 and a
 * pivot. A finished batch leads back to state 0 or, after the last one, to state 2, so start()
 * must run before update() drives anything.
 */
package unnamed;

import java.util.Vector;

public final class OrderQueue {
	/**
	 * Lazily built by getInstance(); reset() drops it so the next call starts from fresh vectors
	 * and indices.
	 */
	private static OrderQueue instance;

	/**
	 * Phase driven by setState and read by update(): 0 validates the next batch, 1 animates it and
	 * 2 ends the round.
	 */
	private byte state;

	/**
	 * Units whose own orders are in the batch being built; side clashes are checked against it and
	 * ready.
	 */
	private Vector pending;
	/**
	 * Group units accepted by addCandidate for orders of kind 1 or 2.
	 */
	private Vector ready;
	/**
	 * StageData of the current batch; update() removes entries as they finish.
	 */
	private Vector queuedOrders;
	/**
	 * Taken from BattleScreen.partnerData in start(); dataA holds the acting unit id, dataB the
	 * order kind and subs the order data, per index.
	 */
	private ResourceTable orderList;

	/**
	 * The batch covers order indices startIndex up to, but not including, endIndex.
	 */
	private byte startIndex;
	private byte endIndex;
	/**
	 * Counts update() frames in state 1; an order is dispatched when it reaches 6.
	 */
	private byte tickCount;

	/**
	 * Index in queuedOrders of the next order to dispatch.
	 */
	private byte cursor;

	/**
	 * Text of the action on show, reset to empty by start().
	 */
	String currentLabel;

	public OrderQueue() {
		pending = new Vector();
		ready = new Vector();
		queuedOrders = new Vector();
		currentLabel = "";
		tickCount = 0;
	}

	public static OrderQueue getInstance() {
		if (instance == null)
			instance = new OrderQueue();
		return instance;
	}

	public static void reset() {
		instance = null;
	}

	/**
	 * Entering a state does its setup at once; state 0 can call setState(1) from inside itself, so
	 * the state field is already 1 when case 0 finishes.
	 */
	private void setState(byte value) {
		state = value;
		switch (state) {
			case 0: // VALIDATE
				BattleScreen.getInstance().clearMoved();
				// The new batch begins where the previous one stopped.
				startIndex = endIndex;
				boolean done = false;
				if (orderList.groupCount != 0) {
					byte i;
					for (i = endIndex; i < orderList.groupCount; i++) {
						// Orders whose dataB is 0 are skipped, but their unit is still looked up.
						BattleUnit2 target = BattleScreen.getInstance().findUnit(orderList.dataA[i]);
						if (orderList.dataB[i] == 0)
							continue;
						boolean ok = false;
						// The first order of a batch always fits, since pending is emptied before
						// each validation.
						if (pending.size() != 0) {
							boolean found = false;
							for (int j = 0; j < pending.size(); j++) {
								BattleUnit2 p = (BattleUnit2) pending.elementAt(j);
								if (p.side != target.side)
									continue;
								found = true;
								break;
							}
							if (!found) {
								for (int j = 0; j < ready.size(); j++) {
									BattleUnit2 r = (BattleUnit2) ready.elementAt(j);
									if (r.side != target.side)
										continue;
									found = true;
									break;
								}
							}
							// Another order from the same side already in the batch closes it
							// here; this order starts the next batch.
							if (found) {
								ok = false;
							} else {
								pending.addElement(target);
								ok = true;
							}
						} else {
							pending.addElement(target);
							ok = true;
						}
						if (!ok) {
							done = true;
							endIndex = i;
							break;
						}
						// Kinds 1 and 2 also pull in every unit of the order's group; a rejected
						// unit ends the batch just before this order.
						if (orderList.dataB[i] == 1) {
							StageData entry = orderList.subs[i];
							for (int j = 0; j < entry.groupCount; j++) {
								if (!addCandidate(BattleScreen.getInstance().findUnit(entry.groupIds[j]))) {
									done = true;
									break;
								}
							}
							if (done) {
								endIndex = i;
								break;
							}
							continue;
						}
						if (orderList.dataB[i] == 2) {
							StageData entry = orderList.subs[i];
							for (int j = 0; j < entry.groupCount; j++) {
								if (!addCandidate(BattleScreen.getInstance().findUnit(entry.groupIds[j]))) {
									done = true;
									break;
								}
							}
							if (done) {
								endIndex = i;
								break;
							}
							continue;
						}
						// Any other kind attaches its data to the unit and sets done, but the scan
						// still goes on to the next order.
						StageData data = orderList.subs[i];
						target.formation = data;
						done = true;
					}
					// A scan that reaches the end makes the batch run to the last order.
					if (i == orderList.groupCount) {
						startIndex = endIndex;
						endIndex = orderList.groupCount;
						done = true;
					}
				} else {
					done = true;
				}
				// The work vectors are cleared so the next validation starts empty.
				if (done) {
					pending.removeAllElements();
					ready.removeAllElements();
					setState((byte) 1);
				}
				tickCount = 0;
				break;
			case 1: // ANIMATION
				// Copies subs[startIndex..endIndex) into the play queue and rewinds the cursor so
				// dispatch starts with the first of them.
				queuedOrders.removeAllElements();
				for (int k = startIndex; k < endIndex; k++) {
					queuedOrders.addElement(orderList.subs[k]);
				}
				tickCount = 0;
				cursor = 0;
				break;
			case 2: // COMMAND
				// Set to false as soon as a front slot holds a unit with mode at most 0 and flags
				// other than 64 or 128.
				boolean playerWipe = true;
				for (int i = 0; i < BattleScreen.getInstance().frontSlots.length; i++) {
					BattleUnit2 bu = BattleScreen.getInstance().units[BattleScreen.getInstance().frontSlots[i]];
					if (bu.mode <= 0 && bu.flags != 64 && bu.flags != 128) {
						playerWipe = false;
						break;
					}
				}
				if (!playerWipe) {
					// Checked only when the front has such a unit; each back unit that fails the
					// test sets the flag back to true, so an empty back slot list leaves it false.
					for (int i = 0; i < BattleScreen.getInstance().backSlots.length; i++) {
						BattleUnit2 bu = BattleScreen.getInstance().units[BattleScreen.getInstance().backSlots[i]];
						if (bu.mode <= 0 && bu.flags != 64 && bu.flags != 128) {
							playerWipe = false;
							break;
						}
						playerWipe = true;
					}
				}
				// Either way the battle screen moves to its state 2; only the no-wipe branch
				// begins a new turn.
				if (playerWipe) {
					BattleScreen.getInstance().pendingRequest = 0x1025;
					BattleScreen.getInstance().setState((byte) 2);
				} else {
					BattleScreen.getInstance().beginTurn();
					BattleScreen.getInstance().setState((byte) 2);
				}
		}
	}

	public final void start() {
		orderList = BattleScreen.getInstance().partnerData;
		// Indices and counters are zeroed before validation, which scans from endIndex.
		startIndex = endIndex = cursor = tickCount = 0;
		pending.removeAllElements();
		ready.removeAllElements();
		currentLabel = "";
		setState((byte) 0);
	}

	/**
	 * Accepts the first unit when ready is empty. Otherwise it rejects u if a pending unit of the
	 * same side sits anywhere except the last pending slot. E.g. with pending [A side 1, B side
	 * 2], u of side 1 is rejected by A at index 0, while u of side 2 is accepted because B is
	 * last.
	 */
	private boolean addCandidate(BattleUnit2 u) {
		if (ready.size() == 0) {
			ready.addElement(u);
			return true;
		}
		boolean found = false;
		int size = pending.size();
		for (int i = 0; i < size; i++) {
			BattleUnit2 p = (BattleUnit2) pending.elementAt(i);
			if (p.side != u.side)
				continue;
			if (i < size - 1) {
				found = true;
				break;
			}
		}
		if (found)
			return false;
		ready.addElement(u);
		return true;
	}

	public final void update() {
		switch (state) {
			case 0:
				// State 0 only idles here: the counter reaches 1 and drops straight back to 0.
				tickCount++;
				if (tickCount == 1)
					tickCount = 0;
				break;
			case 1:
				boolean done = true;
				// Walks from the back so that removing index i doesn't shift the entries still to
				// be checked.
				for (int i = queuedOrders.size() - 1; i >= 0; i--) {
					StageData s = (StageData) queuedOrders.elementAt(i);
					if (s == null)
						continue;
					// Stops at the first order not yet marked 1; orders nearer the front stay even
					// if finished.
					if (s.indexInit != 1) {
						done = false;
						break;
					}
					// A finished order frees its unit, clearing its phase and formation before
					// leaving the queue.
					BattleUnit2 u = BattleScreen.getInstance().findUnit(s.layerType);
					if (u != null) {
						u.phase = -1;
						StageData clear = null;
						u.formation = clear;
					}
					queuedOrders.removeElementAt(i);
				}
				if (done) {
					// With an empty order list, the round ends only once the queue is empty;
					// otherwise a start index at or past the second-to-last order ends it, and any
					// other case validates the next batch.
					if (orderList.groupCount == 0) {
						if (queuedOrders.size() == 0)
							setState((byte) 2);
					} else if (startIndex >= orderList.subs.length - 1) {
						setState((byte) 2);
					} else {
						queuedOrders.removeAllElements();
						setState((byte) 0);
					}
				} else {
					tickCount++;
					// Runs once every six frames while undispatched orders remain; the previous
					// order's unit loses its highlight.
					if (queuedOrders.size() > 0 && tickCount == 6 && cursor < queuedOrders.size()) {
						StageData s2 = (StageData) queuedOrders.elementAt(cursor);
						if (cursor > 0) {
							StageData s7 = (StageData) queuedOrders.elementAt(cursor - 1);
							BattleUnit2 b3 = BattleScreen.getInstance().findUnit(s7.layerType);
							b3.highlighted = false;
						}
						// Only waiting orders (-1) are set up; anything else just moves the cursor
						// on.
						if (s2.indexInit == -1) {
							BattleUnit2 b4 = BattleScreen.getInstance().findUnit(s2.layerType);
							byte toIndex1;
							b4.highlighted = true;
							b4.phase = -1;
							// Order state 1 is an attack or skill, 2 an item, 3 a run, and any
							// other value gets the room label.
							if ((toIndex1 = s2.state) == 1) {
								b4.formation = s2;
								b4.flags = 0;
								b4.flags |= 16;
								// Skill ids above 999, or 998, read their type, motion kind
								// (resIndex), target, mode and label from NameTable2; lower ids
								// stay a physical attack with motion 0.
								short skillIndex = s2.width;
								byte type = 0;
								int resIndex = 0;
								byte target = 0;
								byte mode = 0;
								boolean scripted = false;
								if (skillIndex > 999 || skillIndex == 998) {
									int row = NameTable2.getInstance().indexOf(skillIndex);
									type = NameTable2.getInstance().flagsA[row];
									resIndex = NameTable2.getInstance().levels[row];
									target = NameTable2.getInstance().flagsB[row];
									mode = NameTable2.getInstance().extraFlags[row];
									currentLabel = NameTable2.getInstance().names[row];
									// position of the skill id in the order list, -1 if absent
									int index = -1;
									for (int n = 0; n < orderList.count; n++) {
										if (orderList.ids[n] == skillIndex) {
											index = n;
											break;
										}
									}
									// A script is built only for ids found in the order list, or
									// for 998, which loads its own sprite and image resources.
									if (index >= 0 || skillIndex == 998) {
										scripted = true;
										if (skillIndex == 998) {
											SpriteResource sp = new SpriteResource(true, (byte) 6, "5004");
											ImageLoader ip = new ImageLoader(true, (byte) 7, "5004" + UiMessages.values[0]);
											sp.loadResources(false);
											ip.load(false);
											b4.script = new Animation2(sp, ip);
										} else {
											b4.script = new Animation2(
													orderList.nameList[index],
													orderList.itemList[index]);
										}
										// The action index depends on side: sides above 49 use
										// actionFor(bmId) directly, lower sides add
										// getActionsPerSide() to it.
										b4.script.setSpriteId(ConfigTable.getInstance().getValue(skillIndex));
										b4.script.setFrameData(ConfigTable.getInstance().getTriple(skillIndex));
										int bmId = b4.script.getStartAction();
										if (b4.side > 49) {
											b4.script.setActionIndex(b4.script.actionFor(bmId));
										} else {
											byte tmp = b4.script.getActionsPerSide();
											byte newFrame = (byte) (tmp + b4.script.actionFor(bmId));
											b4.script.setActionIndex(newFrame);
										}
									} else if (resIndex == 2) {
										resIndex = 0; // no script for it: played as a plain blow (BattleUnit2's flags 8 step needs one)
									}
								} else {
									currentLabel = UiMessages.physicalAttack;
								}
								// Sets the movement for each motion kind; flag 1 marks a move over
								// moveSteps frames.
								switch (resIndex) {
									// Runs to the target's side. E.g. a target at posX 100 with
									// width 40 gives 150 for a side above 49 and 65 otherwise.
									case 0:
										b4.flags |= 1;
										b4.flags |= 2;
										BattleUnit2 tgt = BattleScreen.getInstance().findUnit(s2.groupIds[0]);
										boolean toLeft = b4.side > 49 ? false : true;
										if (!toLeft) {
											b4.moveEndX = (short) (tgt.posX + (tgt.width >> 1) + 30);
										} else {
											b4.moveEndX = (short) (tgt.posX - 35);
										}
										b4.moveEndY = tgt.posY;
										b4.moveSteps = 8;
										break;
									case 1:
										// Only a target value of 2 on a non-type-4 skill moves the
										// unit, to a fixed point (97 or 158, 185); every other
										// case stays in place.
										if (type != 4) {
											if (target == 2) {
												b4.flags |= 1;
												b4.flags |= 4;
												b4.moveEndX = (short) (b4.side > 49 ? 97 : 158);
												b4.moveEndY = 185;
												b4.moveSteps = 8;
											} else {
												b4.flags |= 4;
												b4.moveEndX = b4.posX;
												b4.moveEndY = b4.posY;
											}
										} else {
											b4.flags |= 4;
											b4.moveEndX = b4.posX;
											b4.moveEndY = b4.posY;
										}
										break;
									// The slide span is measured from the stop point to the enemy.
									// E.g. side above 49, mode 0 and enemy posX 60 give slideEnd
									// 158 - 60 = 98; mode other than 0 slides to the screen edge
									// instead.
									case 2:
										b4.flags |= 1;
										b4.flags |= 8;
										toLeft = b4.side > 49 ? false : true;
										b4.slideEnd = 0;
										BattleUnit2 enemy = BattleScreen.getInstance().findUnit(s2.groupIds[0]);
										b4.slideOffset = 0;
										b4.reachX = 0;
										if (!toLeft) {
											b4.moveEndX = 158;
											if (mode == 0) {
												b4.slideEnd = (short) (158 - enemy.posX);
												b4.reachX = enemy.posX;
											} else {
												b4.slideEnd = 158;
												b4.reachX = 0;
											}
										} else {
											b4.moveEndX = 97;
											if (mode == 0) {
												b4.slideEnd = (short) (enemy.posX - 97);
												b4.reachX = enemy.posX;
											} else {
												b4.slideEnd = (short) (GameConfig.screenWidth - 97);
												b4.reachX = GameConfig.screenWidth;
											}
										}
										if (type == 2) {
											b4.moveEndY = 185;
										} else {
											b4.moveEndY = BattleScreen.getInstance().findUnit(s2.groupIds[0]).posY;
										}
										b4.moveSteps = 5;
										break;
									// Kind 0 units add flag 256, then fall through into the setup
									// of case 3.
									case 5:
										if (b4.kind == 0) {
											b4.flags |= 256;
										}
									case 3:
										b4.flags |= 1;
										b4.flags |= 4;
										toLeft = b4.side > 49 ? false : true;
										b4.boundX = 0;
										b4.reachX = 0;
										BattleUnit2 enemy2 = BattleScreen.getInstance().findUnit(s2.groupIds[0]);
										b4.cursorX = 0;
										// With mode other than 0, the reach stops 20 pixels short
										// of the edge: 138 and 20 for sides above 49, screenWidth
										// - 117 and screenWidth - 20 otherwise.
										if (!toLeft) {
											b4.moveEndX = 158;
											if (mode == 0) {
												b4.boundX = 158 - enemy2.posX;
												b4.reachX = enemy2.posX;
											} else {
												b4.boundX = 138;
												b4.reachX = 20;
											}
										} else {
											b4.moveEndX = 97;
											if (mode == 0) {
												b4.boundX = enemy2.posX - 97;
												b4.reachX = enemy2.posX;
											} else {
												b4.boundX = GameConfig.screenWidth - 20 - 97;
												b4.reachX = (short) (GameConfig.screenWidth - 20);
											}
										}
										if (type == 2) {
											b4.moveEndY = 190 - 5;
										} else {
											b4.moveEndY = BattleScreen.getInstance().findUnit(s2.groupIds[0]).posY;
										}
										b4.moveSteps = 5;
										break;
									case 4:
										b4.flags |= 4;
										b4.moveEndX = b4.posX;
										b4.moveEndY = b4.posY;
										break;
									case 6:
										if (b4.kind == 0) {
											b4.flags |= 256;
										}
										b4.flags |= 4;
										b4.moveEndX = b4.posX;
										b4.moveEndY = b4.posY;
								}
								// Scripted skills also get an effect pivot based on where the move
								// ends.
								if (scripted) {
									BattleUnit2 tgt2 = BattleScreen.getInstance().findUnit(s2.groupIds[0]);
									switch (resIndex) {
										case 0:
											b4.script.setPhase((byte) 0);
											int usX = b4.moveEndX;
											int usY = b4.moveEndY;
											// Kind 0 units shift by a fixed amount chosen by
											// profile.rangeA. E.g. move end (150, 120), rangeA 0
											// and side 60 give pivot (123, 102); other kinds shift
											// by a third of barOffset and half the width.
											if (b4.kind == 0) {
												ShopEntry cst = b4.info;
												byte isCaster = cst.profile.rangeA;
												if (isCaster == 0) {
													usY -= 18;
												} else {
													usY -= 16;
												}
												if (b4.side > 49) {
													if (isCaster == 0) {
														usX -= 27;
													} else {
														usX -= 12;
													}
												} else if (isCaster == 0) {
													usX += 27;
												} else {
													usX += 12;
												}
											} else {
												usY -= b4.barOffset / 3;
												short bw = b4.width;
												if (b4.side > 49) {
													usX -= bw / 2;
												} else {
													usX += bw / 2;
												}
											}
											b4.pivotX = usX;
											b4.pivotY = usY;
											break;
										case 1:
											b4.script.setPhase((byte) 0);
											// Type 2 places the effect at the fixed move point;
											// other types place it at the target's home position,
											// raised for kind 0 units.
											if (type == 2) {
												usX = b4.moveEndX;
												usY = b4.moveEndY;
												if (b4.kind == 0) {
													ShopEntry cst2 = b4.info;
													byte isCaster2 = cst2.profile.rangeA;
													if (isCaster2 == 0) {
														usY -= 18;
													} else {
														usY -= 16;
													}
												}
											} else {
												usX = tgt2.homeX;
												usY = tgt2.homeY;
												if (b4.kind == 0) {
													ShopEntry cst3 = b4.info;
													byte isCaster3 = cst3.profile.rangeA;
													if (isCaster3 == 0) {
														usY -= 18;
													} else {
														usY -= 16;
													}
												}
											}
											b4.pivotX = usX;
											b4.pivotY = usY;
											break;
										case 2:
											break;
										case 3:
										case 5:
											usX = b4.moveEndX;
											// The lift uses the target's barOffset; kind 3 units
											// whose rightStats sub kind is 5 overwrite both values
											// with their own width and barOffset.
											usY = b4.moveEndY - tgt2.barOffset / 3;
											if (b4.kind == 0) {
												ShopEntry cst4 = b4.info;
												byte isCaster4 = cst4.profile.rangeA;
												if (isCaster4 == 0) {
													usY -= 13;
												} else {
													usY -= 11;
												}
												if (b4.side > 49) {
													if (isCaster4 == 0) {
														usX -= 13;
													} else {
														usX -= 6;
													}
												} else if (isCaster4 == 0) {
													usX += 13;
												} else {
													usX += 6;
												}
											} else if (b4.kind == 3 && b4.rightStats.getSubKind() == 5) {
												usX = b4.side > 49 ? b4.moveEndX - (b4.width >> 1) : b4.moveEndX + (b4.width >> 1);
												usY = b4.moveEndY - b4.barOffset / 2 - 5;
											} else {
												usY -= b4.barOffset / 3;
												short bw = b4.width;
												if (b4.side > 49) {
													usX -= bw / 2;
												} else {
													usX += bw / 2;
												}
											}
											b4.pivotX = usX;
											b4.pivotY = usY;
											break;
										case 4:
										case 6:
											// Type 2 uses the same fixed point as the move in case
											// 1; other types sit on the target's position.
											if (type == 2) {
												boolean toLeft = b4.side > 49 ? false : true;
												if (!toLeft) {
													b4.pivotX = 97;
												} else {
													b4.pivotX = 158;
												}
												b4.pivotY = 185;
											} else {
												usX = tgt2.posX;
												usY = tgt2.posY;
												if (b4.kind == 0) {
													ShopEntry cst5 = b4.info;
													byte isCaster5 = cst5.profile.rangeA;
													if (isCaster5 == 0) {
														usY -= 18;
													} else {
														usY -= 16;
													}
												} else {
													usY -= b4.barOffset / 3;
												}
												b4.pivotX = usX;
												b4.pivotY = usY;
											}
									}
								}
							} else if (toIndex1 == 2) {
								b4.formation = s2;
								b4.flags = 0;
								b4.moveEndX = b4.posX;
								b4.moveEndY = b4.posY;
								currentLabel = UiMessages.useItem;
							} else if (toIndex1 == 3) {
								b4.formation = s2;
								b4.flags = 0;
								b4.stepCount = 0;
								// The order's index picks the run label: 1 means the run worked.
								currentLabel = s2.index == 1 ? UiMessages.run : UiMessages.runFailed;
							} else {
								b4.formation = s2;
								b4.flags = 0;
								currentLabel = UiMessages.room;
							}
							// Marks the order as started, so the scan above waits for it to become
							// 1 before removing it.
							s2.indexInit = 0;
							cursor++;
						}
						// Reset only when a dispatch tick fires; once the cursor passes the queue
						// end, the count keeps rising.
						tickCount = 0;
					}
				}
				break;
		}
	}
}
