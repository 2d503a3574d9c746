/*
 * Keeps three per-unit lists for its owner: EffectSlot entries that wait, then age and are drawn
 * each frame; StatusEffect entries, each marked active or waiting through its flag; and Building
 * entries keyed by level. tickBuffs is the per-frame driver. It ages started slots, starts waiting
 * slots in list order, and may strip some effects when the owner has state 2. It then counts down
 * status effects and, when an active one expires, promotes a later entry with the same id. Status
 * entries leave through removeSkillAt or removeSkillSlot, and an active one is reverted before it
 * is dropped.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EffectList {
    /**
     * Order matters: a waiting slot is started only after the slot before it has a tag above 3.
     */
    private Vector buffs;
    private Vector skills;
    /**
     * addItem keeps at most one entry per level; a duplicate only refreshes the existing entry's
     * delay.
     */
    private Vector items;
    /**
     * Row counters used only inside drawItemIcons and reset at the start of every call.
     */
    private byte leftCount;
    private byte rightCount;
    public static Image[] images;
    public static ImageLoader[] tiles;
    public static SpriteResource[] frames;
    private Unit2 owner;
    
    public EffectList(Unit2 unit2) {     	
        super();
        // Initial capacity 3, growing by 1 element at a time; the skills vector grows by 3.
        this.buffs = new Vector(3, 1);
        this.skills = new Vector(3, 3);
        this.items = new Vector(3, 1);
        this.owner = unit2;
    }
    
    /**
     * Stamps the slot's icon id with the owner's getKind value and appends it as a waiting slot;
     * tickBuffs starts it later.
     */
    public final void addEffect(final EffectSlot effectSlot) {
        effectSlot.setIconId(this.owner.getKind());
        this.buffs.addElement(effectSlot);
    }
    
    public final int getCount() {
        return this.buffs.size();
    }
    
    private EffectSlot getBuff(final int n) {
        return (EffectSlot)this.buffs.elementAt(n);
    }
    
    public final void tickBuffs() {
        EffectSlot effectSlot;
        byte tag;
        byte b;
        int n;
        
        if (this.buffs.size() > 0) {            
            // Each started slot advances its tag by one per tick, and the variant picked from the
            // new tag is subtracted from bonus, which drawBuffs adds to y. Example: tag -1 and
            // bonus -20 give b = 0, variant 6, bonus -26; at b = 5 the variant is 1; from b = 8 on
            // it is 0 and the slot stops moving.
            for (int i = 0, size = this.buffs.size(); i < size; i++) {
                effectSlot = (EffectSlot)this.buffs.elementAt(i);
                if (effectSlot.isDone()) {
                    tag = effectSlot.getTag();
                    b = (byte)(tag + 1);
                    if (b >= 0 && b < 2) {
                        effectSlot.setVariant((byte)6);
                    } else if (b > 1 && b < 4) {
                        effectSlot.setVariant((byte)4);
                    } else if (b > 3 && b < 8) {
                        effectSlot.setVariant((byte)1);
                        // Once the new tag is in 4..7, any highlight is switched off.
                        if (effectSlot.isHighlighted()) {
                            effectSlot.setHighlighted(false);
                        }
                    } else {
                        effectSlot.setVariant((byte)0);
                    }
                    effectSlot.setTag(b);
                    n = effectSlot.getBonus();
                    effectSlot.setBonus(n - effectSlot.getVariant());
                }
            }

            // drop buffs whose tag has reached 10
            for (int j = this.buffs.size() - 1; j >= 0; --j) {
                effectSlot = this.getBuff(j);
                if (effectSlot.isDone() && effectSlot.getTag() == 10) {
                    this.buffs.removeElementAt(j);
                }
            }
        }
        
        EffectSlot effectSlot2;
        StatusEffect effect;
        if (this.buffs.size() > 0) {
            n = this.buffs.size();
            for (int k = 0; k < n; ++k) {
                effectSlot = this.getBuff(k);
                if (!effectSlot.isDone()) {
                    // Only target kinds 0 and 3 change the mode; any other kind leaves the current
                    // mode in place.
                    if (effectSlot.target != null) {
                        if (effectSlot.target.getKind() == 0) {
                            effectSlot.setTargetMode((byte)0);
                        } else if (effectSlot.target.getKind() == 3) {
                            effectSlot.setTargetMode((byte)3);
                        }
                    }
                    // a waiting buff starts once the previous one has a tag above 3
                    if (k == 0) {
                        // Index 0 is started again on every tick while it is not done, which
                        // resets its bonus to minus half the owner's height and its tag to 0.
                        effectSlot.setBonus( - this.owner.getHeight() / 2);
                        effectSlot.setTag((byte)0);
                        effectSlot.applyEffect();
                    } else {
                        effectSlot2 = this.getBuff(k - 1);
                        if (effectSlot2.getTag() > 3) {
                            effectSlot.setBonus( - this.owner.getHeight() / 2);
                            effectSlot.setTag((byte)0);
                            effectSlot.applyEffect();
                        }
                    }
                }
            }
        }
        
        int cond;
        SpriteFrame2 sprite;
        // With state 2 set, a roll from Utils.randomBelow(100) that is not above the sprite's
        // chance strips the five listed ids whose param is 2306, then drops owner items of level
        // 2. Example: chance 30 and roll 30 strips them; roll 31 does not.
        if (this.owner.hasState((short)2)) {            
            sprite = this.owner.getSprite();
            cond = sprite.getChance();
            int random;
            if ((random = Utils.randomBelow(100)) <= cond) {
                for (int idx = this.skills.size() - 1; idx >= 0; --idx) {
                    effect = this.getSkill(idx);
                    cond = effect.effectId;
                    if (cond == 4613 || cond == 4609 || cond == 4610 || cond == 4611 || cond == 4612) {
                        if (effect.param == 2306) {
                            // false: no waiting entry of the same id is promoted here.
                            this.removeSkillAt(idx, false);
                        }
                    }
                }
                this.owner.getEffects2().removeItemByCode((byte)2);
            }
        }
        
        // Active entries that are neither applied nor timed are activated instead of ticked;
        // otherwise tickDown runs, and for active entries a true result triggers notifyClient.
        // Waiting entries also tick down.
        cond = this.skills.size();
        for (int i = 0; i < cond; ++i) {
            effect = this.getSkill(i);
            if (effect.flag) {
                if (!effect.applied && !effect.timed) {
                    effect.activate();
                } else if (effect.tickDown()) {
                    effect.notifyClient();
                }
            } else {
                effect.tickDown();
            }
            if (effect.duration <= 0) {
                // After a removal the next entry slides into index i, so i-- and --cond keep the
                // walk aligned; a promoted successor sits at index i or later and is visited in
                // this same pass.
                this.removeSkillAt(i--, true);
                --cond;
            }
        }
    }
    
    /**
     * Buildings whose update returns true are removed, walking backwards so removals don't skip
     * entries.
     */
    public final void tickItems() {
        Building building;
        
        for (int idx = this.items.size() - 1; idx >= 0; --idx) {
            building = this.getItem(idx);
            if (building.update()) {
                this.items.removeElementAt(idx);
            }
        }
    }
    
    /**
     * Only started (done) slots are drawn, at y n2 plus the slot's bonus, with the base n2 also
     * passed along.
     */
    public final void drawBuffs(final Graphics graphics, final int n, final int n2) {
        EffectSlot effectSlot;
        int bonus;
        
        for (int size = this.buffs.size(), i = 0; i < size; ++i) {
            effectSlot = (EffectSlot)this.buffs.elementAt(i);
            if (effectSlot.isDone()) {
                bonus = effectSlot.getBonus();
                effectSlot.draw(graphics, n, n2 + bonus, n2);
            }
        }
    }
    
    public final void drawItems(final Graphics graphics, final int n, final int n2) {
        Building item;
        for (int size = this.items.size(), i = 0; i < size; ++i) {
            item = this.getItem(i);
            item.draw(graphics, n, n2);
        }
    }
    
    public final void clearBuffs() {
        this.buffs.removeAllElements();
    }
    
    /**
     * Each slot not yet done gets applyEffect before it is removed; the final removeAllElements
     * then discards started slots as well, without calling applyEffect on them.
     */
    public final void removeInactive() {
        for (int idx = this.buffs.size() - 1; idx >= 0; --idx) {
            EffectSlot buff;
            if (!(buff = this.getBuff(idx)).isDone()) {
                buff.applyEffect();
                this.buffs.removeElementAt(idx);
            }
        }
        this.buffs.removeAllElements();
    }
    
    private StatusEffect getSkill(final int n) {
        return (StatusEffect)this.skills.elementAt(n);
    }
    
    // only one effect per id is active; a stronger one takes the active slot
    public final void addEffect(final StatusEffect effect) {
        boolean exists = false;
        StatusEffect existing;
        for (int size = this.skills.size(), i = 0; i < size; ++i) {
            existing = this.getSkill(i);
            if (existing.effectId == effect.effectId) {
                exists = true;
                // A weaker entry that was waiting is replaced in place, and the new entry keeps
                // whatever flag it already had.
                if (existing.amount < effect.amount) {
                    if (existing.flag) {
                        existing.revert();
                        existing.flag = false;
                        effect.flag = true;
                        if (!effect.timed) {
                            effect.activate();
                        }						
                    }
                    this.skills.setElementAt(effect, i);
                    return;
                }
            }
        }
        // Active only when no entry with the same id exists; otherwise it waits for removeSkillAt
        // to promote it.
        effect.flag = !exists;
        this.skills.addElement(effect);
    }
    
    /**
     * Removes the entry and reverts it if it was active. When b is true, the first entry from
     * index n onward (the entry after the removed one) with the same id becomes active and is
     * activated unless timed. Entries before n are not searched.
     */
    private void removeSkillAt(final int n, final boolean b) {
        final StatusEffect effect = this.getSkill(n);
        this.removeSkillSlot(n);
        StatusEffect effect2;
        int size;
        if (effect.flag) {
            effect.revert();
            if (b) {
                final short effectId = effect.effectId;
                size = this.skills.size();
                for (int i = n; i < size; ++i) {
                    effect2 = this.getSkill(i);
                    if (effect2.effectId == effectId) {
                        effect2.flag = true;
                        if (!effect2.timed) {
                            effect2.activate();
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Re-applies the stat change of every applied entry; nothing is removed, so a forward walk is
     * enough.
     */
    public final void triggerPending() {
        StatusEffect effect2;
        for (int i = 0; i < this.skills.size(); ++i) {
            effect2 = this.getSkill(i);
            if (effect2.applied) {
                effect2.applyStatChange();
            }
        }
    }
    
    /**
     * With state 8 set, removes the four listed ids whose param is 2308 without promotion, then
     * drops owner items of level 4.
     */
    public final void removeKnockdown() {
        if (this.owner.hasState((short)8)) {
            StatusEffect effect2;
            for (int i = this.skills.size() - 1; i >= 0; --i) {
                effect2 = this.getSkill(i);
                int s;
                if ((s = effect2.effectId) == 4609 || s == 4610 || s == 4611 || s == 4612) {
                    if (effect2.param == 2308) {
                        this.removeSkillAt(i, false);
                    }
                }
            }
            this.owner.getEffects2().removeItemByCode((byte)4);
        }
    }
    
    /**
     * Removes every entry whose param equals s, without promoting successors.
     */
    public final void removeByCode(final short s) {
        for (int i = this.skills.size() - 1; i >= 0; --i) {
            final StatusEffect effect = this.getSkill(i);
            if (effect.param == s) {
                this.removeSkillAt(i, false);
            }
        }
    }
    
    /**
     * Searches from the end, so among several entries with the same id the one at the highest
     * index is returned; null when none matches.
     */
    public final StatusEffect findSkill(int id) {
        StatusEffect effect;
        for (int i = this.skills.size() - 1; i >= 0; --i) {
            effect = this.getSkill(i);
            if (effect.effectId == id) {
                return effect;
            }
        }
        return null;
    }
    
    /**
     * Matches on level and removes every match without promotion.
     */
    public final void removeByGroup(final byte b) {
        StatusEffect effect;
        for (int i = this.skills.size() - 1; i >= 0; --i) {
            effect = this.getSkill(i);
            if (effect.level == b) {
                this.removeSkillAt(i, false);
            }
        }
    }
    
    /**
     * Removes all entries with this id, the active one and any waiting ones, so none is promoted.
     */
    public final void removeEffect(final int n) {
        StatusEffect effect;
        for (int i = this.skills.size() - 1; i >= 0; --i) {
            effect = this.getSkill(i);
            if (effect.effectId == n) {
                this.removeSkillAt(i, false);
            }
        }
    }
    
    /**
     * Removes every entry whose param is 2308, without promotion.
     */
    public final void removeFrozen(final short n) {
        StatusEffect effect;
        for (int i = this.skills.size() - 1; i >= 0; --i) {
            effect = this.getSkill(i);
            if (effect.param == 2308) {
                this.removeSkillAt(i, false);
            }
        }
    }
    
    /**
     * Reverts each active entry and empties the list; nothing is promoted.
     */
    public final void clearAllSkills() {
        StatusEffect effect;
        for (int i = this.skills.size() - 1; i >= 0; --i) {
            effect = this.getSkill(i);
            if (effect.flag) {
                effect.revert();
            }
            this.removeSkillSlot(i);
        }
    }
    
    /**
     * Matches on subType; active matches are reverted, and removeSkillSlot drops them without
     * promoting a successor.
     */
    public final void removeEffectsByKind(final byte b) {
        StatusEffect effect;
        for (int i = (byte)(this.skills.size() - 1); i >= 0; --i) {
            effect = this.getSkill(i);
            if (effect != null && effect.subType == b) {
                if (effect.flag) {
                    effect.revert();
                }
                this.removeSkillSlot(i);
            }
        }
    }
    
    private void removeSkillSlot(final int n) {
        this.skills.removeElementAt(n);
    }
    
    /**
     * True as soon as any entry has param 2308.
     */
    public final boolean hasEffect(final int n) {
        for (int size = this.skills.size(), i = 0; i < size; ++i) {
            final StatusEffect effect = this.getSkill(i);
            if (effect.param == 2308) {
                return true;
            }
        }
        return false;
    }
    
    public final void clearItems() {
        if (this.items.size() > 0) {
            this.items.removeAllElements();
        }
    }
    
    public final void removeItemType(final byte b) {
        Building item;
        for (int i = this.items.size() - 1; i >= 0; --i) {
            item = this.getItem(i);
            if (item != null && item.kind == b) {
                this.items.removeElementAt(i);
            }
        }
    }
    
    /**
     * Example: an entry of level 2 already exists → it takes the new object's delay, the new
     * object is not stored, and false is returned. Otherwise the object is appended and true is
     * returned.
     */
    public final boolean addItem(final Building anObject) {
        boolean b = false;
        Building item = null;
        for (int size = this.items.size(), i = 0; i < size; ++i) {
            item = this.getItem(i);
            if (item.level == anObject.level) {
                b = true;
                break;
            }
        }
        if (b) {
            item.delay = anObject.delay;
            return false;
        }
        this.items.addElement(anObject);
        return true;
    }
    
    /**
     * Removes every building whose level equals b.
     */
    public final void removeItemByCode(final byte b) {
        Building item;
        for (int i = this.items.size() - 1; i >= 0; --i) {
            item = this.getItem(i);
            if (item.level == b) {
                this.items.removeElementAt(i);
            }
        }
    }
    
    /**
     * Returns the highest-index building with level b, or null.
     */
    public final Building findBuilding(final byte b) {
        Building item;
        for (int i = this.items.size() - 1; i >= 0; --i) {
            item = this.getItem(i);
            if (item.level == b) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * Returns null for an index past the end instead of letting Vector throw.
     */
    private Building getItem(final int n) {
        if (n > this.items.size() - 1) {
            return null;
        }
        return (Building)this.items.elementAt(n);
    }
    
    public final int getItemCount() {
        return this.items.size();
    }
    
    // type 1 icons go in one row, the others in rows of three below it
    public final void drawItemIcons(final Graphics graphics, final int n, final int n2) {
        // Resets the clip to the full back-rect width and screen height so that icons beyond an
        // earlier clip are still drawn.
        graphics.setClip(0, 0, GameConfig.backRect.width, GameConfig.screenHeight);
        this.leftCount = 0;
        this.rightCount = 0;
        Building item;
        for (int size = this.items.size(), i = 0; i < size; ++i) {
            item = this.getItem(i);
            final short level = item.level;
            final byte type = StringTable.getInstance().getType(level);
            if (type == 1) {
                item.drawHighlight(graphics, n + this.leftCount * 10, n2, 65280);
                ++this.leftCount;
            } else {
                // Example: with rightCount 4 the icon lands at x n + 10 and y n2 + 21, the second
                // cell of the second row of three.
                item.drawHighlight(graphics, n + this.rightCount % 3 * 10, n2 + 11 + this.rightCount / 3 * 10, 16711680);
                ++this.rightCount;
            }
        }
    }
    
    /**
     * Unlike the other removals, this one matches on layer rather than level.
     */
    public final void removeItemsOfType(final byte b) {
        Building item;
        for (int i = this.items.size() - 1; i >= 0; --i) {
            item = this.getItem(i);
            if (item.layer == b) {
                this.items.removeElementAt(i);
            }
        }
    }
}
