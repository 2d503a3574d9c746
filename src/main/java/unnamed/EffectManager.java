/*
 * Keeps an ordered list of Dialog objects and routes input, updates and drawing through it.
 * dispatchInput uses the audio manager's state and mode to pick which dialog types may see a key,
 * lets the first that consumes it decide the result, and drops dialogs that have finished.
 * drawEffects applies a similar type filter, and pruneEffects clears all but three kinds. An input
 * rate check runs before routing on every key until it has reported once.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class EffectManager {
    private Vector effects = new Vector(5, 1);
    private static EffectManager instance;
    private long lastTick;
    private int tickStrain;
    private boolean overloaded;

    public static final EffectManager getInstance() {
        if (instance == null) {
            instance = new EffectManager();
        }

        return instance;
    }

    public final void clearEffects() {
        effects.removeAllElements();
    }

    /**
     * Keeps dialogs of type 8 or 0 and any with mode 7, removing the rest from the end backwards
     * so indexes stay valid.
     */
    public final void pruneEffects() {
        int size = effects.size();
        int idx = size - 1;

        while (idx >= 0) {
            if (effectAt(idx).getType() != 8) {
                if (effectAt(idx).getType() != 0) {
                    if (effectAt(idx).getMode() != 7) {
                        effects.removeElementAt(idx);
                    }
                }
            }
            idx--;
        }
    }

    public final void addEffect(Dialog effect) {
        effects.addElement(effect);
    }

    /**
     * Matches on getLevel and returns the earliest added match.
     */
    public final Dialog findEffectByType(byte category) {
        for (int idx = 0; idx < effects.size(); idx++) {
            Dialog dlg = effectAt(idx);
            if (dlg.getLevel() == category) {
                return dlg;
            }
        }
        return null;
    }

    public final Dialog findTypedEffect(byte category, byte level) {
        for (int idx = 0; idx < effects.size(); idx++) {
            Dialog dlg = effectAt(idx);
            if (dlg.getLevel() == category && dlg.getMode() == level) {
                return dlg;
            }
        }
        return null;
    }

    private Dialog effectAt(int idx) {
        return (Dialog) effects.elementAt(idx);
    }

    public final boolean dispatchInput(int key) {
        // Ten inputs less than 50 ms apart trigger a one-time report.
        if (!overloaded) {
            // An input under 50 ms after the previous one raises the strain count and a slower one
            // lowers it by one; at 10 the report goes out and overloaded stops all further
            // tracking.
            long now = System.currentTimeMillis();
            if (now - lastTick < 50L) {
                tickStrain++;
                if (tickStrain >= 10) {
                    overloaded = true;
                    PacketRouter.getInfoState().sendIdle();
                }
            } else if (tickStrain > 0) {
                tickStrain--;
            }
            lastTick = now;
        }

        // In state 2 only types 7 and 9 see the key; in state 1 with mode 0 every other type does,
        // with any other mode only type 7; in other states none do. The first dialog that consumes
        // the key ends the loop and its dirty flag is returned, and a finished dialog is removed
        // with i stepped back so the next is not skipped.
        if (effects.size() > 0) {
            for (int i = 0; i < effects.size(); i++) {
                Dialog effect = effectAt(i);
                if (AudioManager.getInstance().getState() == 2) {
                    if (effect.getType() == 7) {
                        boolean consumed1 = effect.handleKey(key);
                        if (effect.finished) {
                            effects.removeElementAt(i);
                            i--;
                        }
                        if (consumed1) return effect.dirty;
                    } else if (effect.getType() == 9) {
                        boolean consumed2 = effect.handleKey(key);
                        if (effect.finished) {
                            effects.removeElementAt(i);
                            i--;
                        }
                        if (consumed2) return effect.dirty;
                    }
                } else if (AudioManager.getInstance().getState() == 1) {
                    if (AudioManager.getInstance().getMode() == 0) {
                        if (effect.getType() == 7 || effect.getType() == 9) continue;
                        boolean consumed3 = effect.handleKey(key);
                        if (effect.finished) {
                            effects.removeElementAt(i);
                            i--;
                        }
                        if (consumed3) return effect.dirty;
                    } else {
                        if (effect.getType() != 7) continue;
                        boolean consumed4 = effect.handleKey(key);
                        if (effect.finished) {
                            effects.removeElementAt(i);
                            i--;
                        }
                        if (consumed4) return effect.dirty;
                    }
                }
            }
            return false;
        }
        return false;
    }

    public final void updateEffects() {
        if (effects.size() > 0) {
            for (int i = 0; i < effects.size(); i++) {
                effectAt(i).update();
            }
        }
    }

    public final void removeEffect(Dialog effect) {
        effects.removeElement(effect);
    }

    /**
     * Removes only the first match.
     */
    public final void removeEffectByType(byte category) {
        for (int idx = 0; idx < effects.size(); idx++) {
            Dialog dlg = effectAt(idx);
            if (dlg.getLevel() == category) {
                effects.removeElementAt(idx);
                return;
            }
        }
    }

    public final void removeTypedEffect(byte category, byte level) {
        for (int idx = 0; idx < effects.size(); idx++) {
            Dialog dlg = effectAt(idx);
            if (dlg.getLevel() == category && dlg.getMode() == level) {
                effects.removeElementAt(idx);
                return;
            }
        }
    }

    /**
     * Filter 7 draws only types 7 and 9; any other filter draws the remaining types, and only
     * while the audio manager is in mode 0. A draw returning true stops all later dialogs from
     * drawing.
     */
    public final void drawEffects(Graphics g, byte filter) {
        if (effects.size() > 0) {
            for (int i = 0; i < effects.size(); i++) {
                Dialog effect = effectAt(i);
                if (filter == 7) {
                    if (effect.getType() != 7) {
                        if (effect.getType() != 9) {
                            continue;
                        }
                    }
                    if (effect.draw(g)) break;
                } else if (effect.getType() != 7) {
                    if (effect.getType() == 9) {
                        continue;
                    }
                    if (AudioManager.getInstance().getMode() == 0) {
                        if (effect.draw(g)) break;
                    }
                }
            }
        }
    }
}
