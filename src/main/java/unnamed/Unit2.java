/*
 * Adds to Actor2 a bit set of states, an EffectList, two tick counters (a delay timer and a hold
 * timer) and input gating. applyDelayA and applyDelayB derive a tick limit from a value and may
 * advance the model's animation. startDelay and startHold arm the timers, and updateTimers counts
 * them each tick. When a timer expires, updateTimers hands control back to monsterAi to chase or
 * idle, depending on whether the target cell is active. updateInputFlags combines the timers,
 * needsRedraw and specific effect ids found in effectList into the movable, interruptible and
 * canInput flags.
 */
package unnamed;

public abstract class Unit2 extends Actor2 {

    protected byte kind = 0;

    protected EffectList effectList;

    protected SpriteFrame2 world;

    protected boolean dirty;

    protected int counter;

    public boolean needsRedraw;

    protected boolean delayed;
    public byte delayTicks;
    public byte delayLimit;
    private boolean holding;
    private byte holdTimer;
    private byte holdLimit;
    private short cooldown;

    protected boolean movable;
    protected boolean interruptible;

    protected boolean canInput;
    protected boolean autoRepeat;

    protected int duration = 0;

    protected byte mode;

    protected IntHolder primary = new IntHolder(0);
    protected IntHolder secondary = new IntHolder(0);
    protected boolean active2;
    protected byte resetTimer = 0;
    protected boolean ready;

    // bit set queried and changed through hasFlag / addFlag / removeFlag
    private int flags;

    /**
     * True when any bit of n is set.
     */
    public final boolean hasState(short n) {
        if ((this.flags & n) != 0) {
            return true;
        }
        return false;
    }

    public final void addState(short n) {
        this.flags |= n;
    }

    /**
     * The check keeps subtraction from touching an unset bit; for a single-bit mask this clears
     * exactly that bit.
     */
    public final void removeState(short n) {
        if ((this.flags & n) != 0) {
            this.flags -= n;
        }
    }

    public final void setReady(final boolean ready) {
        this.ready = ready;
    }

    public final boolean isActive2() {
        return this.active2;
    }

    /**
     * Only a false-to-true switch while facing is 1 resets resetTimer and applies pose 3, and this
     * is skipped when the model's action is already 2.
     */
    public final void setActive2(final boolean b) {
        if (facing == 1 && !this.active2 && b) {
            this.resetTimer = 0;
            if (this.model.getAction() != 2) {
                ((ActionController) this.model).applyPose((byte)3, this.action);
            }
        }
        this.active2 = b;
    }

    public final int getPrimaryCount() {
        return this.primary.get();
    }

    /**
     * Overwrites the primary counter with n rather than adding to it.
     */
    public final void addPrimary(final int n) {
        this.primary.set(n);
    }

    public final int getSecondaryCount() {
        return this.secondary.get();
    }

    public final void addSecondary(final int n) {
        this.secondary.set(n);
    }

    public final boolean isFinished() {
        return this.ready;
    }

    /**
     * Stores and returns whether the primary counter has fallen to zero or below.
     */
    public final boolean refreshReady() {
        return this.ready = (this.primary.get() <= 0);
    }
    
    /**
     * Clears both timers but keeps delayLimit, holdLimit and needsRedraw.
     */
    public final void resetHold() {
    	delayed = false;
    	delayTicks = 0;
    	holding = false;
    	holdTimer = 0;
    }
    
    /**
     * The hold timer is checked first. While counting, holdTimer goes up by one per call, up to
     * holdLimit, with needsRedraw held false. On expiry, a BattleScene2 resumes its AI only when
     * no living unit on the Battlefield has its uid and it is in transition; any other unit always
     * resumes. It chases a valid, active target cell and otherwise idles.
     */
    public final void updateTimers() {
        if (holding) {
          if (holdTimer >= holdLimit) {
            holding = false;
            holdTimer = 0;
            needsRedraw = false;

            boolean b = true;
            if (this instanceof BattleScene2) {
                if (!Battlefield.getInstance().hasLivingUnitWithId(this.getUid())) {
                    b = ((BattleScene2) this).getInTransition();
                } else {
                    b = false;
                }
            }
            if (b) {
                if (getTargetId() >= 0 && Battlefield.getInstance().isCellActive(getTargetId())) {
                    monsterAi.chaseTarget();
                } else {
                    monsterAi.idle();
                }
            }
          } else if (holdTimer < holdLimit) {
            holdTimer++;
            needsRedraw = false;
          }
        }
        
        if (delayed) {
        	// On delay expiry, units other than BattleScene2 simply chase or idle. A BattleScene2
        	// with no living unit of its uid either chases or idles while in transition, or with
        	// autoRepeat sends key 8. When the target cell is inactive it clears autoRepeat and
        	// the target instead.
        	if (delayTicks >= delayLimit) {
        		delayed = false;
        		delayTicks = 0;
        		if (!(this instanceof BattleScene2)) {
        			if (Battlefield.getInstance().isCellActive(getTargetId())) {
        				monsterAi.chaseTarget();
        				return;
        			}
        			monsterAi.idle();
        			return;
        		}
        		if (!Battlefield.getInstance().hasLivingUnitWithId(this.getUid())) {
        			boolean b = ((BattleScene2) this).getInTransition();
        			if (Battlefield.getInstance().isCellActive(getTargetId())) {
        				if (b) {
        					monsterAi.chaseTarget();
        					// autoRepeat is dropped once the AI reports state 1 after the chase
        					// call.
        					if (autoRepeat && monsterAi.getState() == 1) {
        						autoRepeat = false;
        					}
        				} else if (autoRepeat) {
        					// The repeat key is held back while a special item is equipped and a
        					// unit with id 0 is on the field.
        					if (Equipment.getInstance().hasSpecialItem() && Battlefield.getInstance().hasUnitWithId(0)) {
        						return;
        					}
        					this.onKey(8);
        				}
        			} else {
        				if (b) {
        					monsterAi.idle();
        				} else if (autoRepeat) {
        					autoRepeat = false;
        					setTargetId((short) (-1));
        				}
        			}
        		}
        	} else if (delayTicks < delayLimit) {
        		delayTicks++;
        		
        		// While the delay counts, BattleScene instances are forced to state -1 on every
        		// tick.
        		if (this instanceof BattleScene) {
        			setState((byte)-1);
        		}
        	}
        }
    }

    /**
     * Skipped while effect 4610 is present. The limit comes from n - 4: 4 or more gives 3, 3 gives
     * 2, 2 gives 1, anything lower gives 0. Example: n = 7 → delayLimit 2. The first call, with
     * cooldown 0 at frame 0, only sets cooldown to 1. After that, each call adds delayLimit × 15;
     * past 100 it wraps by 100, otherwise the animation advances one frame if it can.
     */
    public final void applyDelayA(final short n) {
        if (this.effectList.findSkill(4610) != null) {
            return;
        }
        int n2 = n - 4;
        if (n2 >= 4) {
            delayLimit = 3;
        } else if (n2 == 3) {
            delayLimit = 2;
        } else if (n2 > 1) {
            delayLimit = 1;
        } else {
            delayLimit = 0;
        }
        if (cooldown == 0 && model.getFrame() == 0) {
            cooldown ++;
        } else {
            cooldown += ((delayLimit > 3) ? 3 : delayLimit) * 15;
            if (cooldown > 100) {
                cooldown -= 100;
            } else if (model.getFrame() < model.getFrameCount()) {
                model.advance();
            }
        }
    }

    /**
     * Same scheme as applyDelayA, with n - 5, holdLimit and effect 4612. Example: n = 8 →
     * holdLimit 2, and cooldown 1 grows to 31 and advances the frame.
     */
    public final void applyDelayB(final short n) {
        if (this.effectList.findSkill(4612) != null) {
            return;
        }
        final int n2 = n - 5;
        if (n2 >= 4) {
            holdLimit = 3;
        } else if (n2 == 3) {
            holdLimit = 2;
        } else if (n2 > 1) {
            holdLimit = 1;
        } else {
            holdLimit = 0;
        }
        if (cooldown == 0 && model.getFrame() == 0) {
        	cooldown++;
        } else {
            cooldown += holdLimit * 15;        
            if (cooldown > 100) {
                cooldown -= 100;
            } else if (model.getFrame() < model.getFrameCount()) {
            	model.advance();
            }
        }
    }

    /**
     * Frame positions are tested before isFinished. Example: with 10 frames, frame 8 gives 1,
     * frame 9 gives 2, frame 6 gives 4; if none of these match, a finished model gives 3 and
     * anything else gives 0.
     */
    public final byte getSlotState() {
        int f = model.getFrameCount();
        final int n = model.getFrame();
        if (n == f - 2) {
            return 1;
        }
        if (n == f - 1) {
            return 2;
        }
        if (model.isFinished()) {
            return 3;
        }
        if (n == f - 4) {
            return 4;
        }
        return 0;
    }

    public final void updateInputFlags() {
    	// needsRedraw disables all three flags. Otherwise a delay or effect 4610 blocks movement,
    	// a hold or effect 4612 blocks interruption, and effect 4609 blocks input and drops states
    	// 0..3 to -1.
    	canInput = interruptible = movable = true;        
        
        if (needsRedraw) {
        	canInput = interruptible = movable = false;
        } else {
        	canInput = interruptible = movable = true;
	        if (delayed) {
	        	movable = false;
	        } else {
	        	if (effectList.findSkill(4610) != null) {
	        		movable = false;
	        	}
	        }
	        if (holding) {
	        	interruptible = false;
	        } else {
	        	if (effectList.findSkill(4612) != null) {
	        		interruptible = false;
	        	}
	        }
	        
	        if (effectList.findSkill(4609) != null) {
	           canInput = false;
	           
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
	        }
        }
    }

    public void sendCommand(final byte b) {
        // Passes the direction byte straight to pathFollower.
        this.pathFollower.stepInDirection(b);
    }

    public Unit createInfo(){
        return null;
    }

    public final SpriteFrame2 getSprite() {
        return this.world;
    }

    /**
     * Returns facing; EffectList uses this as the icon id for new slots.
     */
    public final byte getKind() {
        return this.facing;
    }

    public final EffectList getEffects2() {
        return this.effectList;
    }

    /**
     * Resets cooldown to 0, so the next applyDelayA at frame 0 takes its first-call branch;
     * delayLimit is not set here but by applyDelayA.
     */
    public final void startDelay() {
        this.needsRedraw = false;
        this.delayed = true;
        this.delayTicks = 0;
        this.cooldown = 0;
        this.setState((byte)(-1));
    }

    public final void startHold() {
        this.needsRedraw = false;
        this.holding = true;
        this.holdTimer = 0;
        this.cooldown = 0;
        this.setState((byte)(-1));
    }

    public final boolean isInterruptible() {
        return this.interruptible;
    }

    public final boolean isMovable() {
        return this.movable;
    }

    public final void setAutoRepeat(final boolean b) {
        this.autoRepeat = b;
    }

    protected boolean isBlocked(){
        return false;
    }

    /**
     * For each table row, the second value is read only when the kind is above 1, and n3 is that
     * value divided by max(1, n / 1000). Example: n = 3000 and a second value of 90 give n3 = 30;
     * n = 500 gives 90; a negative n gives 0. duration is set for every row, ids outside the
     * switch included, so the last row decides it, with 0 mapped to 5000.
     */
    public void applyEffects(final InventoryItem inventoryItem) {
    	ChoiceTable table;
    	int i;
    	short s;
    	byte b;
    	int n;
    	int n2;
    	int n3;
    	
    	if ((table = inventoryItem.info.getEffectTable()) != null) {
    		for (i = 0; i < table.getCount(); i++) {
    			s = table.getIds()[i];
    			b = table.getKinds()[i];
    			n = table.getValues()[i][0];
    			n2 = 0;
    			if (b > 1) {
    				n2 = table.getValues()[i][1];
    			}
    			n3 = 0;
    			if (n > 0) {
    				n3 = n2 / Math.max(1, n / 1000);
    			} else if (n == 0) {
    				n3 = n2;
    			}
    				
    			switch (s) {
    			case 0x804:
    				StatusEffect.apply(this, (short)0x804, n, n3, (byte)0);
    				break;
    			
    			case 0x805:
    				StatusEffect.apply(this, (short)0x805, n, n3, (byte)0);					
    				break;
    				
    			case 0x806:
    				StatusEffect.apply(this, (short)0x806, n, n3, (byte)0);
    				break;
    				
    			case 0x807:
    				StatusEffect.apply(this, (short)0x807, n, n3, (byte)0);					
    				break;
    				
    			// applies both 0x806 and 0x807
    			case 0x80D:
    				StatusEffect.apply(this, (short)0x806, n, n3, (byte)0);
    				StatusEffect.apply(this, (short)0x807, n, n3, (byte)0);
    				break;				

    			default:
    				break;
    			}				
    			duration = (n == 0) ? 5000 : n;
    		}
    	}
    }
    
    /**
     * Clears slots, status effects (reverting active ones) and buildings, then resets the state to
     * -1.
     */
    public final void resetEffects() {
    	if (effectList != null) {
    		effectList.clearBuffs();
    		effectList.clearAllSkills();    		
    	}
    	
    	if (effectList != null) { effectList.clearItems(); }
    	
    	this.setState((byte) (-1));
    }
    
    public final boolean isDelayed() {
    	return delayed;
    }
    
    public final boolean isHolding() {
    	return holding;
    }
    
    public final void markDirty(final boolean b) {
    	this.dirty = true;
    }
}
