/*
 * Runs pooled, short-lived skill effects that are tied to an owning unit in battle. spawn and
 * spawnFrom take a free instance from a shared pool, shape its hit box from the owner and the
 * skill data, and add it to the battlefield. update then steps a state machine held in moveSpeed:
 * 0 waits for changes in the owner's slot state, 1 plays the animation, moves or searches and
 * hands found units to a per-instance BattleResolver, and 2 hides and deactivates. paint places
 * the animation around the owner according to the skill flag. Only reset() clears info, and that
 * is what frees an instance for reuse.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class Enemy extends Actor2 {
   /**
    * Skill data that drives every branch. Null marks the instance as free in the pool, and most
    * methods read it without a null check, so they need a prior spawn.
    */
   private MonsterInfo2 info;
   /**
    * Per-instance resolver that collects hit units through addTarget and handles them in
    * processTargets. Its mode is passed to each target search, so callers set it before any search
    * that needs a particular mode.
    */
   private BattleResolver targets;
   private short facing2;
   /**
    * Set when targets were added during this tick. The tail of the moveSpeed 1 step processes them
    * and then clears it.
    */
   private boolean targetsReady;
   /**
    * True from the owner's start command until tear-down. While it is false, moveSpeed 1 does
    * nothing.
    */
   private boolean busy;
   /**
    * The owning unit, returned by getOwner, not a hit target. Position, facing, slot state and
    * draw offsets are all taken from it.
    */
   private Unit2 target;
   /**
    * Travel limit in pixels, taken from rangeMin times 16. progress counts the pixels covered so
    * far against it.
    */
   private int range;
   private int progress;
   /**
    * Set by spawn, in the flag 0 hit phase and in the flag 1 area burst. The id 999 path only
    * searches for targets once it is true.
    */
   private boolean finished;
   /**
    * Start point used to recompute range for flag 2 travel. Set by spawnFrom and by initPosition.
    */
   private int homeX;
   private int homeY;
   /**
    * Shared pool of every instance ever created. Entries are never removed, only reused.
    */
   private static Vector pool;
   /**
    * Last owner slot state acted upon, so each change of state is handled once rather than on
    * every tick.
    */
   private byte lastCommand;

   // Reuses a pooled instance whose info was cleared by reset().
   private static Enemy obtain() {
      // Linear scan that returns the first free entry. When none is free the pool grows by one, so
      // its size is the largest number of instances held at once.
      int count = pool.size();

      for(int i = 0; i < count; ++i) {
         Enemy enemy = (Enemy)pool.elementAt(i);
         if(enemy.info == null) {
            return enemy;
         }
      }

      Enemy enemy = new Enemy();
      pool.addElement(enemy);
      return enemy;
   }

   /**
    * Each instance owns one resolver for its whole life. reset() clears it instead of replacing
    * it.
    */
   private Enemy() {
      this.targets = new BattleResolver();
   }

   /**
    * Creates the basic effect from a fresh MonsterInfo2 with id 999, flag 0 and kind 1. Its hit
    * box copies the owner's frame rectangle for the owner's current action, and the method always
    * returns true. finished starts true so that the id 999 branch of update searches on its first
    * busy tick, and update treats id 999 as kind 3.
    */
   public static boolean spawn(Unit2 owner, int power, byte action) {
      int seed;
      int value;
      // Owners not facing 1 log a value derived from the shared audio counter on channel 1. For
      // example, a counter of 1000 gives 1000/2 + 1000%999 = 501.
      if(owner.getFacing() != 1) {
         seed = AudioManager.getInstance().getCounter();
         value = seed / 2 + seed % 999;
         AudioManager.getInstance().record((byte)1, value);
      }

      // Facing 3 logs a second value on channel 4. A counter of 1000 gives 4000 + 333 + 35 = 4368.
      if(owner.getFacing() == 3) {
         seed = AudioManager.getInstance().getCounter();
         value = (seed << 2) + seed / 3 + 35;
         AudioManager.getInstance().record((byte)4, value);
      }

      Enemy enemy = obtain();
      enemy.info = new MonsterInfo2();
      enemy.info.id = 999;
      enemy.info.flag = 0;
      enemy.info.kind = 1;
      enemy.setFacing((byte)6);
      // The resolver receives the owner and the skill power here. subType 2 and mode 1 are set
      // afterwards, and findTargetsIn later passes both to the battlefield search.
      enemy.targets.setActor(owner);
      enemy.targets.applySkill(owner, enemy.info, power);
      enemy.info.subType = 2;
      enemy.targets.setMode((byte)1);
      enemy.target = owner;
      enemy.setAction(action);
      // Indices 1 to 3 of the owner's frame rectangle supply the vertical offset, width and
      // height. The horizontal offset comes from the owner's layer instead.
      short[] rect = owner.getLayer().getRect(owner.action);
      Bounds bounds = new Bounds();
      bounds.setOffsetX(owner.getLayer().getOffsetX());
      bounds.setWidth(rect[2]);
      bounds.setHeight(rect[3]);
      bounds.setOffsetY(rect[1]);
      // The effect starts at the owner's world and screen position.
      enemy.x = owner.x;
      enemy.y = owner.y;
      enemy.screenX = owner.screenX;
      enemy.screenY = owner.screenY;
      enemy.setLayer(bounds);
      enemy.setActive(true);
      enemy.finished = true;
      enemy.setFacing((byte)6);
      enemy.setTargetId(owner.getTargetId());
      enemy.setUid(owner.getUid());
      Battlefield.getInstance().addUnit(enemy);
      // moveSpeed 0 puts the effect in the waiting state until the owner's slot state changes.
      enemy.moveSpeed = 0;
      return true;
   }

   /**
    * Creates an effect for a skill unless the owner carries status 4612; in that case nothing is
    * spawned and false is returned. The skill object itself becomes info. The hit box and start
    * point are chosen by skill.flag, and any flag not listed keeps a default Bounds.
    */
   public static boolean spawnFrom(MonsterInfo2 skill, Unit2 owner, int power, byte action) {
      StatusEffect effect;
      if((effect = owner.getEffects2().findSkill(4612)) != null) {
         return false;
      } else {
         int seed;
         int value;
         // Same logging as spawn, but on channel 0 with counter*3 + 7. A counter of 10 logs 37.
         if(owner.getFacing() != 1) {
            seed = AudioManager.getInstance().getCounter();
            value = seed * 3 + 7;
            AudioManager.getInstance().record((byte)0, value);
         }

         if(owner.getFacing() == 3) {
            seed = AudioManager.getInstance().getCounter();
            value = (seed << 2) + seed / 3 + 35;
            AudioManager.getInstance().record((byte)4, value);
         }

         Enemy enemy = obtain();
         enemy.info = skill;
         short skillId = skill.id;
         enemy.targets.applySkill(owner, skill, power);
         enemy.target = owner;
         enemy.setActive(true);
         enemy.setAction(action);
         enemy.setFacing((byte)6);
         Bounds bounds = new Bounds();
         short[] rect;
         short width;
         short height;
         // Skill ranges are in units of 16 pixels: rangeMin and rangeMax are shifted left by 4
         // wherever they become sizes or distances.
         switch(skill.flag) {
         case 0:
            rect = owner.getLayer().getRect(owner.action);
            bounds.setOffsetX(owner.getLayer().getOffsetX());
            bounds.setWidth(rect[2]);
            bounds.setHeight(rect[3]);
            bounds.setOffsetY(rect[1]);
            // levelReq 3 grows the box by 16 in width and height and lifts it. A 20x30 frame
            // becomes 36x46, with the left edge 8 further left and the top 16 higher.
            if(skill.levelReq == 3) {
               bounds.setWidth((short)(rect[2] + 16));
               bounds.setHeight((short)(rect[3] + 16));
               bounds.setOffsetX((short)(owner.getLayer().getOffsetX() - 8));
               bounds.setOffsetY((short)(rect[1] - 16));
            }

            enemy.x = owner.x;
            enemy.y = owner.y;
            enemy.screenX = owner.screenX;
            enemy.screenY = owner.screenY;
            break;
         case 1:
            // Flag 1 uses a box centred on the anchor. rangeMax 3 gives 48x48 with offsets of -24;
            // with no rangeMax, the owner's layer size is used.
            if(skill.rangeMax > 0) {
               width = (short)(skill.rangeMax << 4);
               height = (short)(skill.rangeMax << 4);
            } else {
               width = enemy.target.getLayer().getWidth();
               height = enemy.target.getLayer().getHeight();
            }

            bounds.setOffsetX((short)(-width / 2));
            bounds.setOffsetY((short)(-height / 2));
            bounds.setWidth(width);
            bounds.setHeight(height);
            enemy.x = owner.x;
            enemy.y = owner.y;
            break;
         case 2:
            // Flag 2 travels. range is rangeMin*16 pixels, progress restarts at 0, and home is the
            // owner's spot, used later to recompute range against the first target.
            enemy.range = skill.rangeMin << 4;
            enemy.progress = 0;
            enemy.x = owner.x;
            enemy.y = owner.y;
            enemy.homeX = owner.x;
            enemy.homeY = owner.y;
            if(skill.extra == 0) {
               width = owner.getLayer().getWidth();
               height = owner.getLayer().getHeight();
            } else {
               width = (short)(skill.rangeMax << 4);
               height = (short)(skill.rangeMax << 4);
            }

            // The vertical offset is the full negative height, so the box extends upward from the
            // anchor and to its right.
            bounds.setOffsetX((short)0);
            bounds.setOffsetY((short)(-height));
            bounds.setWidth(width);
            bounds.setHeight(height);
            break;
         case 3:
         case 5:
            enemy.range = skill.rangeMin << 4;
            // Id 998 with an owner facing 0, or id 5004 with any owner, shortens the travel by 8
            // pixels. Operator precedence makes the facing test apply to 998 only.
            if(enemy.info.id == 998 && owner.getFacing() == 0 || enemy.info.id == 5004) {
               enemy.range -= 8;
            }

            enemy.progress = 0;
            enemy.x = owner.x;
            enemy.screenX = owner.screenX;
            if(owner.getFacing() != 0 && owner.getFacing() != 3) {
               enemy.y = (short)(owner.y + 1);
               enemy.screenY = (short)(owner.screenY + 1);
            } else {
               enemy.y = (short)(owner.y + 1);
               enemy.screenY = (short)(owner.screenY + 1);
            }

            // Width and height come from the config table for the skill id, and a zero width falls
            // back to the owner's layer width. The height is two thirds of the config height plus
            // the owner's height: 30 and 40 give 20 + 40 = 60. The box is shifted left by a
            // quarter of its width and sits fully above the anchor.
            byte effectWidth = ConfigTable.getInstance().getLevel(skillId);
            byte effectHeight = ConfigTable.getInstance().getRate(skillId);
            if(effectWidth == 0) {
               bounds.setWidth(owner.getLayer().getWidth());
            } else {
               bounds.setWidth((short)effectWidth);
            }

            bounds.setHeight((short)((effectHeight << 1) / 3 + owner.getLayer().getHeight()));
            bounds.setOffsetX((short)(-bounds.getWidth() / 4));
            bounds.setOffsetY((short)(-bounds.getHeight()));
            // The raw config sizes are also stored on the actor. placeNearby later shifts flags 3
            // and 5 by half of this width.
            enemy.width = effectWidth;
            enemy.height = effectHeight;
            break;
         case 4:
         case 6:
            // Flags 4 and 6 use a rangeMax*16 square placed rangeMin*16 pixels away: to the left
            // when the owner's action is 1, otherwise to the right. Its top sits one full height
            // up, lowered by half the owner's height.
            width = (short)(skill.rangeMax << 4);
            height = (short)(skill.rangeMax << 4);
            if(owner.getAction() == 1) {
               enemy.x = (short)(owner.x - (skill.rangeMin << 4));
               enemy.y = owner.y;
               enemy.screenX = (short)(owner.screenX - (skill.rangeMin << 4));
               enemy.screenY = owner.screenY;
            } else {
               enemy.x = (short)(owner.x + (skill.rangeMin << 4));
               enemy.y = owner.y;
               enemy.screenX = (short)(owner.screenX + (skill.rangeMin << 4));
               enemy.screenY = owner.screenY;
            }

            bounds.setOffsetY((short)(-height + owner.getHeight() / 2));
            bounds.setOffsetX((short)(-width / 2));
            bounds.setWidth(width);
            bounds.setHeight(height);
            break;
         default:
            break;
         }

         // The effect joins the battlefield only after its bounds are attached, and it joins in
         // the waiting state with moveSpeed 0.
         enemy.setLayer(bounds);
         enemy.setUid(owner.getUid());
         Battlefield.getInstance().addUnit(enemy);
         enemy.moveSpeed = 0;
         return true;
      }
   }

   /**
    * Moves x by distance pixels along the facing held in action: 0 goes right, 1 goes left, and
    * any other action leaves x unchanged. screenX is not touched here.
    */
   private void moveBy(byte distance) {
      switch(this.action) {
      case 0:
         this.x += distance;
         break;
      case 1:
         this.x -= distance;
         return;
      default:
      }
   }

   /**
    * Builds the animation on first show, only for ids above 999 or equal to 998 and only while no
    * model exists. Id 999 effects never get one, which is why paint skips them. Actions are stored
    * as two blocks: action 1 uses the index for the start action directly, and any other action
    * adds actionsPerSide to select the second block.
    */
   public final void setVisible(boolean shown) {
      super.setVisible(shown);
      short id;
      // info is read only when showing, so reset() can hide an instance after clearing info.
      if(shown && this.model == null && ((id = this.info.id) > 999 || id == 998)) {
         Animation2 animation = new Animation2(this.info.mesh, this.info.texture);
         animation.setSpriteId(ConfigTable.getInstance().getValue(id));
         animation.setFrameData(ConfigTable.getInstance().getTriple(id));
         int start = animation.getStartAction();
         if(this.action == 1) {
            animation.setActionIndex(animation.actionFor(start));
         } else {
            animation.setActionIndex((byte)(animation.getActionsPerSide() + animation.actionFor(start)));
         }

         this.setModel(animation);
      }

      if(this.model != null) {
         ((Animation2)this.model).setEnabled(true);
      }

   }

   /**
    * Advances one tick of the state machine held in moveSpeed. In state 0 it reacts only when the
    * owner's slot state differs from lastCommand, placing or showing the effect and switching to 1
    * on the start command. State 1 runs the effect by info.flag until it switches to 2, processing
    * collected targets at the end of each tick. State 2 hides and deactivates, then parks in 3,
    * where nothing further happens.
    */
   public final void update() {
      switch(this.moveSpeed) {
      case 0:
         // For owners facing 0, the kind from the config table decides which commands drive the
         // effect. The built-in id 999 always behaves as kind 3.
         byte kind = ConfigTable.getInstance().getKind(this.info.id);
         if(this.info.id == 999) {
            kind = 3;
         }

         boolean show = false;
         byte command;
         // Owners facing 0 follow per-kind command tables. All other owners share the branch in
         // the else part.
         if(this.target.facing == 0) {
            switch(kind) {
            // Kind 3: command 1 anchors the effect at the owner, showing it only for ids above
            // 999. Command 2 starts the run and the owner's delay.
            case 3:
               command = this.target.getSlotState();
               if(this.lastCommand != command) {
                  this.lastCommand = command;
                  switch(command) {
                  case 1:
                     if(this.info.id > 999) {
                        show = true;
                     }

                     this.initPosition();
                     break;
                  case 2:
                     this.moveSpeed = 1;
                     this.target.startDelay();
                     this.busy = true;
                     break;
                  default:
                     break;
                  }
               }
               break;
            // Kind 9 places the effect ahead on command 1 and starts the run on command 3, putting
            // the owner on hold instead of a delay.
            case 9:
               command = this.target.getSlotState();
               if(this.lastCommand != command) {
                  this.lastCommand = command;
                  switch(command) {
                  case 1:
                     show = true;
                     this.placeNearby();
                     break;
                  case 3:
                     this.moveSpeed = 1;
                     this.target.startHold();
                     this.busy = true;
                     break;
                  default:
                     break;
                  }
               }
               break;
            // Kind 10 starts on its first tick without waiting for any command.
            case 10:
               show = true;
               this.moveSpeed = 1;
               this.busy = true;
               break;
            // Kind 11 waits for command 4, then places, shows and starts in the same tick.
            case 11:
               command = this.target.getSlotState();
               if(this.lastCommand != command) {
                  this.lastCommand = command;
                  switch(command) {
                  case 4:
                     show = true;
                     this.placeNearby();
                     this.busy = true;
                     this.moveSpeed = 1;
                     this.target.startDelay();
                     break;
                  default:
                     break;
                  }
               }
               break;
            default:
               break;
            }
         } else {
            // Other owners: command 1 positions the effect, using initPosition for kind 1 and
            // placeNearby otherwise. Command 2 starts the run and clears the owner's redraw flag.
            command = this.target.getSlotState();
            if(this.lastCommand != command) {
               this.lastCommand = command;
               if(command == 1) {
                  if(this.info.id > 999 || this.info.id == 998) {
                     show = true;
                  }

                  if(this.info.kind == 1) {
                     this.initPosition();
                  } else {
                     this.placeNearby();
                  }
               } else if(command == 2) {
                  this.moveSpeed = 1;
                  this.target.needsRedraw = false;
                  this.target.startDelay();
                  this.busy = true;
               }
            }
         }

         // setVisible builds the model on first show, so the idle animation below can already
         // advance in this same tick.
         if(show) {
            this.setVisible(true);
         }

         // While still waiting, a shown effect only plays its idle animation. The return skips the
         // rest of the tick.
         if(this.moveSpeed == 0 && this.visible && this.model != null) {
            this.model.advance();
            return;
         }
         break;
      case 1:
         // Nothing runs until a start command has set busy.
         if(this.busy) {
            short id;
            Unit2[] found;
            // Id 999 has no model and searches once with its own box. On a hit, for owners facing
            // 0, it binds the owner's target id to the first unit and turns auto-repeat on. On a
            // miss it turns auto-repeat off. Either way it moves to moveSpeed 2, and its hits are
            // processed at the end of this same tick.
            if((id = this.info.id) == 999) {
               if(this.finished) {
                  if((found = this.findTargets()) != null && found.length > 0) {
                     this.targetsReady = true;

                     for(int i = 0; i < found.length; ++i) {
                        this.targets.addTarget(found[i]);
                     }

                     if(this.target.getFacing() == 0) {
                        this.target.setAutoRepeat(true);
                        this.target.setTargetId(found[0].getUid());
                     }

                     this.setMoveSpeed((byte)2);
                  } else {
                     this.target.setAutoRepeat(false);
                     this.setMoveSpeed((byte)2);
                  }

                  this.target.needsRedraw = false;
               }
            } else {
               byte flag;
               // Flag 0 steps to the next action whenever one finishes during phases 0 and 1. In
               // phase 2 it collects hits from its own box on frame frameCount - 1 and ends once
               // the frame equals frameCount.
               if((flag = this.info.flag) == 0) {
                  Animation2 animation = (Animation2)this.model;
                  if(this.visible) {
                     animation.setPlayMode((byte)0);
                     boolean running = animation.tick();
                     switch(animation.getPhase()) {
                     case 0:
                     case 1:
                        if(!running) {
                           animation.setActionIndex((byte)(animation.getActionIndex() + 1));
                        }
                        break;
                     case 2:
                        if(!this.finished) {
                           this.finished = true;
                        }

                        int frameCount = animation.getFrameCount();
                        int frame;
                        if((frame = animation.getFrame()) == frameCount - 1) {
                           if((found = this.findTargets()) != null && found.length > 0) {
                              for(int i = 0; i < found.length; ++i) {
                                 this.targets.addTarget(found[i]);
                              }

                              this.targetsReady = true;
                           }
                           // A tick that collects hits never also ends the effect. Ending needs a
                           // later tick in which the frame equals frameCount.
                           break;
                        }

                        if(frame == frameCount) {
                           this.setMoveSpeed((byte)2);
                        }
                        break;
                     default:
                        break;
                     }
                  }
               } else if(flag == 1) {
                  Animation2 animation = (Animation2)this.model;
                  if(this.visible) {
                     animation.setPlayMode((byte)0);
                     boolean running = animation.tick();
                     switch(animation.getPhase()) {
                     case 0:
                     case 1:
                        if(!running) {
                           animation.setActionIndex((byte)(animation.getActionIndex() + 1));
                        }
                        break;
                     case 2:
                        int frameCount = animation.getFrameCount();
                        int frame;
                        if((frame = animation.getFrame()) == frameCount - 1) {
                           // On frame frameCount - 1, subType 3 hits the owner itself. subType 4
                           // hits the owner plus the battlefield partner, if the owner is a
                           // BattleScene2 and the partner is active. levelReq 4 processes the unit
                           // that placeNearby already picked. Anything else hits every unit in a
                           // rangeMax*16 square centred on the effect, searched in mode 6.
                           if(this.info.subType == 3) {
                              this.targetsReady = true;
                              this.targets.addTarget(this.target);
                           } else if(this.info.subType == 4) {
                              this.targetsReady = true;
                              this.targets.addTarget(this.target);
                              BattleScene partner;
                              if(this.target instanceof BattleScene2 && (partner = Battlefield.getInstance().getPartner()) != null && partner.active) {
                                 this.targets.addTarget(partner);
                              }
                           } else if(this.info.levelReq == 4) {
                              this.targetsReady = true;
                           } else {
                              this.finished = true;
                              this.targets.setMode((byte)6);
                              short[] rect = new short[4];
                              int size = this.info.rangeMax << 4;
                              rect[0] = (short)(-size / 2);
                              rect[1] = (short)(-size / 2);
                              rect[2] = (short)size;
                              rect[3] = (short)size;
                              if((found = this.findTargetsIn(rect)) != null && found.length > 0) {
                                 this.targetsReady = true;

                                 for(int i = 0; i < found.length; ++i) {
                                    this.targets.addTarget(found[i]);
                                 }
                              }
                           }
                        }

                        // Unlike flag 0, both frame checks run in the same tick here.
                        if(frame == frameCount) {
                           this.setMoveSpeed((byte)2);
                        }
                        break;
                     default:
                        break;
                     }
                  }
               } else if(flag == 2) {
                  Animation2 animation = (Animation2)this.model;
                  if(this.visible) {
                     boolean running = animation.tick();
                     switch(animation.getPhase()) {
                     case 0:
                     case 1:
                        animation.setPlayMode((byte)0);
                        if(!running) {
                           animation.setActionIndex((byte)(animation.getActionIndex() + 1));
                        }
                        break;
                     case 2:
                        animation.setPlayMode((byte)1);
                        int result;
                        // Each tick takes up to three steps of at most 5 pixels, so a range of 64
                        // needs at least 5 ticks. result 0 means all three steps were taken;
                        // result 1 means travel ended.
                        if(this.progress < this.range) {
                           int step = 0;

                           while(true) {
                              if(step >= 3) {
                                 result = 0;
                                 break;
                              }

                              byte distance = 5;
                              // With extra 0, only the first unit found is hit, and range is reset
                              // to the distance from home to a point a third of that unit's width
                              // off its x. For example, first.x 200, width 30, homeX 100 and
                              // action 0 give |200 - 10 - 100| = 90.
                              if(this.info.extra == 0) {
                                 if(this.targets.getTargetCount() == 0 && (found = this.findTargets()) != null && found.length > 0) {
                                    this.targets.addTarget(found[0]);
                                    Actor2 first = found[0];
                                    if(this.getAction() == 1) {
                                       this.range = Math.abs(first.x + first.getWidth() / 3 - this.homeX);
                                    } else {
                                       this.range = Math.abs(first.x - first.getWidth() / 3 - this.homeX);
                                    }
                                 }
                              } else if((found = this.findTargets()) != null && found.length > 0) {
                                 for(int i = 0; i < found.length; ++i) {
                                    this.targets.addTarget(found[i]);
                                 }
                              }

                              // lower the step from 5 while canMove(distance) holds
                              for(; this.canMove(distance) && distance > 0; --distance) {
                              }

                              // A step shrunk to 0 or 1 pixels ends travel, still crediting a full
                              // 5 to progress.
                              if(distance >= 0 && distance < 2) {
                                 this.progress += 5;
                                 result = 1;
                                 break;
                              }

                              // A full step moves the effect and also steps the owner's effect
                              // list by the same distance.
                              this.progress += distance;
                              this.moveBy(distance);
                              this.target.getEffects().stepInDirection(distance);
                              ++step;
                           }
                        } else {
                           result = 1;
                        }

                        // After three steps, the owner is put in state 100 and any unprocessed
                        // hits are flushed. When travel ends, the owner gets state -1 and the
                        // effect moves to tear-down.
                        switch(result) {
                        case 0:
                           this.target.setState((byte)100);
                           if(this.targets.getTargetCount() > this.targets.getProcessedCount()) {
                              this.targetsReady = true;
                           }
                           break;
                        case 1:
                           this.target.setState((byte)-1);
                           this.target.needsRedraw = false;
                           this.setMoveSpeed((byte)2);
                           break;
                        default:
                           break;
                        }
                        break;
                     default:
                        break;
                     }
                  }
               } else if(flag == 3) {
                  // Flag 3 plays its phase 0 actions, then in phase 1 calls searchMove on each
                  // tick and acts on the returned code. Code 0 flushes pending hits when extra is
                  // 1; codes 1 to 3 step to the next action; 3 with levelReq 0 also flushes; and
                  // 4, meaning off screen, tears down. Phase 2 ends when its action stops running.
                  Animation2 animation = (Animation2)this.model;
                  if(this.visible) {
                     boolean running = animation.tick();
                     switch(animation.getPhase()) {
                     case 0:
                        animation.setPlayMode((byte)0);
                        if(!running) {
                           animation.setActionIndex((byte)(animation.getActionIndex() + 1));
                        }
                        break;
                     case 1:
                        animation.setPlayMode((byte)1);
                        byte result;
                        switch(result = this.searchMove()) {
                        case 0:
                           if(this.info.extra == 1 && this.targets.getTargetCount() > this.targets.getProcessedCount()) {
                              this.targetsReady = true;
                           }
                           break;
                        case 1:
                        case 2:
                        case 3:
                           animation.setActionIndex((byte)(animation.getActionIndex() + 1));
                           if(result == 3 && this.info.levelReq == 0) {
                              this.targetsReady = true;
                           }
                           break;
                        case 4:
                           this.setMoveSpeed((byte)2);
                           break;
                        default:
                           break;
                        }
                        break;
                     case 2:
                        animation.setPlayMode((byte)0);
                        if(running) {
                           int frameCount = animation.getFrameCount();
                           int frame;
                           // A rangeMax above 0 adds a last-frame burst over a rangeMax*16 square
                           // centred on the effect, searched in mode 6. rangeMax 2 gives a 32x32
                           // box starting at -16.
                           if((frame = animation.getFrame()) == frameCount - 1 && this.info.rangeMax > 0) {
                              this.targets.setMode((byte)6);
                              short width = (short)(this.info.rangeMax << 4);
                              short height = (short)(this.info.rangeMax << 4);
                              short left = (short)(-width / 2);
                              short top = (short)(-height / 2);
                              short[] rect;
                              (rect = new short[4])[0] = left;
                              rect[1] = top;
                              rect[2] = width;
                              rect[3] = height;
                              if((found = this.findTargetsIn(rect)) != null && found.length > 0) {
                                 this.targetsReady = true;

                                 for(int i = 0; i < found.length; ++i) {
                                    this.targets.addTarget(found[i]);
                                 }
                              }
                           }
                           break;
                        }

                        // Reached only when the animation is no longer running in phase 2.
                        this.setMoveSpeed((byte)2);
                        break;
                     default:
                        break;
                     }
                  }
               } else if(flag == 5) {
                  // Flag 5 follows flag 3 with three differences. Phase 0 only ticks. The action
                  // index stops at the last index of the second block. A single-action animation
                  // ends as soon as searchMove reports 1 or 2.
                  Animation2 animation = (Animation2)this.model;
                  if(this.visible) {
                     boolean running = animation.tick();
                     switch(animation.getPhase()) {
                     case 1:
                        animation.setPlayMode((byte)1);
                        byte result;
                        switch(result = this.searchMove()) {
                        case 0:
                           if(this.info.extra == 1 && this.targets.getTargetCount() > this.targets.getProcessedCount()) {
                              this.targetsReady = true;
                           }
                           break;
                        case 1:
                        case 2:
                        case 3:
                           byte index;
                           // The cap is 2*actionsPerSide - 1, the last index of the second block;
                           // with 3 actions per side, the index stops at 5.
                           if((index = animation.getActionIndex()) < (animation.getActionsPerSide() << 1) - 1 && animation.getActionsPerSide() > 1) {
                              animation.setActionIndex((byte)(index + 1));
                           }

                           if(result == 2 && animation.getActionsPerSide() == 1) {
                              this.setMoveSpeed((byte)2);
                           }

                           if(result == 1 && animation.getActionsPerSide() == 1) {
                              this.setMoveSpeed((byte)2);
                           }

                           if(result == 3 && this.info.levelReq == 0) {
                              // Id 998 under an owner facing 0 also restarts the owner's delay
                              // with auto-repeat before the hits are processed.
                              if(this.target.getFacing() == 0 && id == 998) {
                                 this.target.startDelay();
                                 this.target.setAutoRepeat(true);
                              }

                              this.targetsReady = true;
                           }
                           break;
                        case 4:
                           this.setMoveSpeed((byte)2);
                           break;
                        default:
                           break;
                        }
                        break;
                     case 2:
                        animation.setPlayMode((byte)0);
                        if(running) {
                           int frameCount = animation.getFrameCount();
                           int frame;
                           if((frame = animation.getFrame()) == frameCount - 1 && this.info.rangeMax > 0) {
                              // levelReq 3 takes the search mode from skill attribute 2314 instead
                              // of the fixed mode 6.
                              if(this.info.levelReq == 3) {
                                 this.targets.setMode((byte)this.info.getAttr(2314));
                              } else {
                                 this.targets.setMode((byte)6);
                              }

                              short width = (short)(this.info.rangeMax << 4);
                              short height = (short)(this.info.rangeMax << 4);
                              short left = (short)(-width / 2);
                              short top = (short)(-height / 2);
                              short[] rect;
                              (rect = new short[4])[0] = left;
                              rect[1] = top;
                              rect[2] = width;
                              rect[3] = height;
                              if((found = this.findTargetsIn(rect)) != null && found.length > 0) {
                                 this.targetsReady = true;

                                 for(int i = 0; i < found.length; ++i) {
                                    this.targets.addTarget(found[i]);
                                 }
                              }
                           }
                           break;
                        }

                        this.setMoveSpeed((byte)2);
                        break;
                     default:
                        break;
                     }
                  }
               } else if(flag == 4 || flag == 6) {
                  // Flags 4 and 6 step through their actions up to the same cap as flag 5. They
                  // hit once from the effect's own box on frame frameCount - 1, using mode 6 for
                  // levelReq 2 and mode 1 otherwise, and end when the action stops running.
                  Animation2 animation = (Animation2)this.model;
                  if(this.visible) {
                     animation.setPlayMode((byte)0);
                     boolean running = animation.tick();
                     switch(animation.getPhase()) {
                     case 0:
                     case 1:
                        byte index;
                        if(!running && (index = animation.getActionIndex()) < (animation.getActionsPerSide() << 1) - 1 && animation.getActionsPerSide() > 1) {
                           animation.setActionIndex((byte)(index + 1));
                        }
                        break;
                     case 2:
                        int frameCount = animation.getFrameCount();
                        int frame;
                        if((frame = animation.getFrame()) == frameCount - 1) {
                           if(this.info.levelReq == 2) {
                              this.targets.setMode((byte)6);
                           } else {
                              this.targets.setMode((byte)1);
                           }

                           if((found = this.findTargets()) != null && found.length > 0) {
                              this.targetsReady = true;

                              for(int i = 0; i < found.length; ++i) {
                                 this.targets.addTarget(found[i]);
                              }
                           }
                        }

                        if(!running) {
                           this.setMoveSpeed((byte)2);
                        }
                        break;
                     default:
                        break;
                     }
                  }
               }
            }

            // Hits gathered during this tick are applied here, after the flag branch, so switching
            // to moveSpeed 2 earlier in the tick does not lose them. Kinds 1 and 6 with ids 999 or
            // 998 end after their first processing.
            if(this.targetsReady) {
               if(this.info.kind != 1 && this.info.kind != 6) {
                  this.targets.processTargets();
               } else {
                  this.targets.processTargets();
                  if(this.info.id == 999 || this.info.id == 998) {
                     this.setMoveSpeed((byte)2);
                  }
               }

               this.targetsReady = false;
               return;
            }
         }
         break;
      // Tear-down. moveSpeed 3 matches no case, so later calls do nothing. info stays set, so the
      // instance is not reused until reset() is called.
      case 2:
         this.setVisible(false);
         this.busy = false;
         this.active = false;
         this.moveSpeed = 3;
         break;
      default:
      }

   }

   /**
    * Anchors the effect 2 pixels below the owner's screen spot and records that spot as home.
    * World coordinates are the screen coordinates plus the map scroll: screenX 50 with scrollX 200
    * gives x 250. It also shows and activates the effect.
    */
   private void initPosition() {
      this.homeX = this.target.screenX;
      this.homeY = this.target.screenY + 2;
      this.screenX = (short)this.homeX;
      this.screenY = (short)this.homeY;
      GameMap map;
      int scrollX = (map = GameMap.getInstance()).getScrollX();
      int scrollY = map.getScrollY();
      this.x = (short)(this.screenX + scrollX);
      this.y = (short)(this.screenY + scrollY);
      this.setVisible(true);
      this.setActive(true);
   }

   /**
    * Marks the effect busy and moves it ahead of its owner before a run. Flags 3 and 5 shift by
    * half of the config width stored by spawnFrom, and flags 4 and 6 by half of rangeMin*16,
    * toward the left when action is 1. Flag 1 with levelReq 4 and a range instead jumps onto a
    * randomly chosen unit near the owner. Other flags stay where they are.
    */
   private void placeNearby() {
      this.busy = true;
      this.setActive(true);
      if(this.info.flag != 3 && this.info.flag != 5) {
         if(this.info.flag != 4 && this.info.flag != 6) {
            // The search square is twice rangeMax*16 wide and centred on the owner: rangeMax 2
            // gives 64x64 with offsets of -32. Mode 10 is set first because findTargets passes the
            // current mode.
            if(this.info.flag == 1 && this.info.levelReq == 4 && this.info.rangeMax > 0) {
               this.targets.setMode((byte)10);
               Bounds bounds = new Bounds();
               bounds.setWidth((short)(this.info.rangeMax << 4 << 1));
               bounds.setHeight((short)(this.info.rangeMax << 4 << 1));
               this.screenX = this.target.screenX;
               this.screenY = this.target.screenY;
               this.x = this.target.x;
               this.y = this.target.y;
               bounds.setOffsetX((short)(-bounds.getWidth() / 2));
               bounds.setOffsetY((short)(-bounds.getHeight() / 2));
               this.setLayer(bounds);
               Unit2[] found;
               if((found = this.findTargets()) != null && found.length > 0) {
                  // The chosen unit is the only one added to the resolver. The flag 1 levelReq 4
                  // branch of update later just flushes it.
                  int pick = Utils.randomBelow(found.length);
                  this.targets.addTarget(found[pick]);
                  Actor2 chosen = found[pick];
                  this.screenX = chosen.screenX;
                  this.screenY = chosen.screenY;
                  this.x = chosen.x;
                  this.y = chosen.y;
               }
            }
            return;
         }

         if(this.action == 1) {
            // For example, rangeMin 3 gives a shift of 48 / 2 = 24 pixels, applied to both world
            // and screen x.
            this.x = (short)(this.x - (this.info.rangeMin << 4) / 2);
            this.screenX = (short)(this.screenX - (this.info.rangeMin << 4) / 2);
            return;
         }

         this.x = (short)(this.x + (this.info.rangeMin << 4) / 2);
         this.screenX = (short)(this.screenX + (this.info.rangeMin << 4) / 2);
         return;
      }

      if(this.action == 1) {
         this.setX((short)(this.x - this.width / 2));
         this.screenX = (short)(this.screenX - this.width / 2);
         return;
      }

      this.setX((short)(this.x + this.width / 2));
      this.screenX = (short)(this.screenX + this.width / 2);
   }

   /**
    * Moves the effect and reports what happened. It returns 4 when off screen, 1 when progress has
    * reached range, 3 when units touch the box and extra is 0, 2 when a step shrinks to 0 or 1
    * pixels, and 0 after three full steps. The box is the layer's current size, with the
    * horizontal offset for the current action.
    */
   private byte searchMove() {
      if(this.isOnScreen()) {
         if(this.progress < this.range) {
            for(int attempt = 0; attempt < 3; ++attempt) {
               byte distance = 5;
               short offsetX = this.layer.getOffsetXFor((int)this.action);
               short offsetY = this.layer.getOffsetY();
               short width = this.layer.getWidth();
               short height = this.layer.getHeight();
               short[] rect = new short[]{offsetX, offsetY, width, height};
               Unit2[] found;
               if((found = this.findTargetsIn(rect)) != null && found.length > 0) {
                  // With extra 0, the first contact stops the search. A single unit is added and
                  // the effect is snapped two thirds of the box width away from it; for a 48-wide
                  // box that is 32 pixels, to the right for action 1 and to the left otherwise.
                  // Several units at once return 3 without being added.
                  if(this.info.extra == 0) {
                     if(found.length == 1) {
                        this.targets.addTarget(found[0]);
                        if(this.action == 1) {
                           this.x = (short)(found[0].x + (rect[2] << 1) / 3);
                        } else {
                           this.x = (short)(found[0].x - (rect[2] << 1) / 3);
                        }

                        this.y = (short)(found[0].y + 1);
                        this.screenY = (short)(found[0].screenY + 1);
                     }

                     return 3;
                  }

                  // With extra other than 0, every unit touched is added and the effect keeps
                  // moving through them.
                  for(int i = 0; i < found.length; ++i) {
                     this.targets.addTarget(found[i]);
                  }
               }

               // lower the step from 5 while canMove(distance) holds
               for(; this.canMove(distance) && distance > 0; --distance) {
               }

               // Unlike the flag 2 travel in update, the move and progress use the shrunk
               // distance, even when it ends the search.
               this.moveBy(distance);
               this.progress += distance;
               if(distance >= 0 && distance < 2) {
                  return 2;
               }
            }

            return 0;
         } else {
            return 1;
         }
      } else {
         return 4;
      }
   }

   /**
    * Draws only for ids above 999 or equal to 998, with a model, while active, and places the
    * animation around the owner by flag. Owners facing 0 are cast to BattleScene2 to read their
    * tier, so such owners must be BattleScene2 instances; tier 0 gets the larger fixed lifts.
    */
   public final void paint(Graphics graphics) {
      if((this.info.id > 999 || this.info.id == 998) && this.model != null && this.active) {
         Animation2 animation = (Animation2)this.model;
         byte flag = this.info.flag;
         short spanX = this.getLayer().getSpanX();
         short spanY = this.getLayer().getSpanY();
         int drawX = this.screenX;
         int drawY = this.screenY;
         Actor2 owner;
         byte stance;
         short ownerWidth;
         int posX;
         int posY;
         switch(flag) {
         // Flag 0 sits in front of the owner. For owners facing 0 it is 27 pixels ahead and 18 or
         // 16 up; otherwise it is half the owner's width ahead and a third of its height up.
         case 0:
            if((owner = this.target).getFacing() == 0) {
               if((stance = ((BattleScene2)owner).createInfo().tier) == 0) {
                  drawY -= 18;
               } else {
                  drawY -= 16;
               }

               if(this.action == 1) {
                  drawX -= 27;
               } else {
                  drawX += 27;
               }
            } else {
               drawY -= owner.getHeight() / 3;
               ownerWidth = owner.getWidth();
               if(this.action == 1) {
                  drawX -= ownerWidth / 2;
               } else {
                  drawX += ownerWidth / 2;
               }
            }

            animation.draw(graphics, drawX, drawY);
            return;
         case 1:
            short id;
            // Flag 1 lifts the drawing as flag 0 does but stays centred horizontally. Id 1010
            // skips the lift, and id 3008 adds its own small offset.
            if((id = this.info.id) != 1010) {
               if((owner = this.target).getFacing() == 0) {
                  if((stance = ((BattleScene2)owner).createInfo().tier) == 0) {
                     drawY -= 18;
                  } else {
                     drawY -= 16;
                  }
               } else {
                  drawY -= owner.getHeight() / 3;
               }
            }

            if(this.info.id == 3008) {
               drawX -= 4;
               drawY += 13;
            }

            animation.draw(graphics, drawX, drawY);
            return;
         case 2:
            // Flag 2 is drawn from the owner's screen spot rather than the effect's, offset by
            // half the layer span. For action 1 the offset is downward only; otherwise it is also
            // to the right.
            if(this.action == 1) {
               posX = this.target.screenX;
               posY = this.target.screenY + spanY / 2;
            } else {
               posX = this.target.screenX + spanX / 2;
               posY = this.target.screenY + spanY / 2;
            }

            animation.draw(graphics, posX, posY);
            return;
         case 3:
            // Flag 3 starts from the effect's own spot, a third of the owner's height field up,
            // and adds owner-based offsets while moveSpeed is 0 to 2.
            posX = this.screenX;
            posY = this.screenY - this.target.height / 3;
            owner = this.target;
            if(this.moveSpeed == 0 || this.moveSpeed == 1 || this.moveSpeed == 2) {
               if(owner.getFacing() == 0) {
                  if((stance = ((BattleScene2)owner).createInfo().tier) == 0) {
                     posY -= 13;
                  } else {
                     posY -= 11;
                  }

                  if(this.action == 1) {
                     if(stance == 0) {
                        posX -= 13;
                     } else {
                        posX -= 6;
                     }
                  } else if(stance == 0) {
                     posX += 13;
                  } else {
                     posX += 6;
                  }
               } else {
                  posY -= owner.getHeight() / 3;
                  ownerWidth = owner.getWidth();
                  if(this.action == 1) {
                     posX -= ownerWidth / 2;
                  } else {
                     posX += ownerWidth / 2;
                  }
               }
            }

            animation.draw(graphics, posX, posY);
            return;
         case 4:
         case 6:
            if((owner = this.target).getFacing() == 0) {
               if((stance = ((BattleScene2)owner).createInfo().tier) == 0) {
                  drawY -= 18;
               } else {
                  drawY -= 16;
               }
            } else {
               drawY -= owner.getHeight() / 3;
            }

            animation.draw(graphics, drawX, drawY);
            return;
         // Flag 5 uses the flag 3 base with wider 36-pixel offsets for ids 998 and 5004, and fixed
         // offsets for id 998 under an owner facing 3. Other facings place it a full owner width
         // ahead. Owners facing 0 get a final lift of 3 or 5 pixels by tier.
         case 5:
            posX = this.screenX;
            posY = this.screenY - this.target.height / 3;
            owner = this.target;
            if(this.moveSpeed == 0 || this.moveSpeed == 1 || this.moveSpeed == 2) {
               if(owner.getFacing() == 0) {
                  if(((BattleScene2)owner).createInfo().tier == 0) {
                     posY -= 13;
                  } else {
                     posY -= 11;
                  }

                  if(this.action == 1) {
                     if(((BattleScene2)owner).createInfo().tier == 0) {
                        if(this.info.id == 998 || this.info.id == 5004) {
                           posX -= 36;
                        } else {
                           posX -= 13;
                        }
                     } else if(this.info.id == 998 || this.info.id == 5004) {
                        posX -= 36;
                     } else {
                        posX -= 6;
                     }
                  } else if(((BattleScene2)owner).createInfo().tier == 0) {
                     if(this.info.id == 998 || this.info.id == 5004) {
                        posX += 36;
                     } else {
                        posX += 13;
                     }
                  } else if(this.info.id == 998 || this.info.id == 5004) {
                     posX += 36;
                  } else {
                     posX += 6;
                  }
               } else if(owner.getFacing() == 3) {
                  if(this.info.id == 998) {
                     posY -= 14;
                     if(this.action == 1) {
                        posX -= 23;
                     } else {
                        posX += 23;
                     }
                  } else {
                     posY -= owner.getHeight() / 3;
                     ownerWidth = owner.getWidth();
                     if(this.action == 1) {
                        posX -= ownerWidth / 2;
                     } else {
                        posX += ownerWidth / 2;
                     }
                  }
               } else {
                  posY -= owner.getHeight() / 3;
                  ownerWidth = owner.getWidth();
                  if(this.action == 1) {
                     posX -= ownerWidth;
                  } else {
                     posX += ownerWidth;
                  }
               }
            }

            if(this.target.facing == 0) {
               if(((BattleScene2)owner).createInfo().tier == 0) {
                  animation.draw(graphics, posX, posY - 3);
                  return;
               }

               animation.draw(graphics, posX, posY - 5);
               return;
            }

            animation.draw(graphics, posX, posY);
            break;
         default:
            break;
         }

      }
   }

   public final void paintOverlay(Graphics graphics) {
   }

   public final void paintHud(Graphics graphics) {
   }

   public final Actor2 getOwner() {
      return this.target;
   }

   /**
    * Searches with the layer rectangle for the current action, so the box follows the facing.
    */
   private Unit2[] findTargets() {
      return this.findTargetsIn(this.layer.getRect(this.action));
   }

   /**
    * Every search uses the effect's screen position, the owner's facing, the skill subType and the
    * resolver's current mode. Callers that need a specific mode set it first.
    */
   private Unit2[] findTargetsIn(short[] rect) {
      return Battlefield.selectTargets(this.screenX, this.screenY, rect, this.target.getFacing(), this.info.subType, this.targets.getMode());
   }

   public final short getFacing2() {
      return this.facing2;
   }

   public final void setFacing2(short facing2) {
      this.facing2 = facing2;
   }

   /**
    * Frees the instance for obtain(), because clearing info is what marks it free. Dropping the
    * model makes the next show build a new animation for the next skill.
    */
   public final void reset() {
      this.targets.clear();
      this.info = null;
      this.setVisible(false);
      this.setModel((ActionController)null);
      this.busy = false;
      this.lastCommand = 0; // a unit taken again from the pool follows its owner's blow from the start
   }

   public final MonsterInfo2 getInfo() {
      return this.info;
   }

   static {
      // Starts with room for 5 entries and grows by 2 whenever it is full.
      pool = new Vector(5, 2);
   }
}
