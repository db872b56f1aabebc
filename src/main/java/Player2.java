/**
 * Runs the player unit each frame as a state machine over the inherited state field: it reads
 * input from Controls and tile and flag queries from GameCanvas2, then writes velocity and
 * position. Velocities are fixed point with 8 fractional bits, so 256 means one pixel per update.
 * The static maxSpeed is recomputed from delta at the start of update and overwritten by several
 * branches, so a later block in the same call sees whatever an earlier block left in it. The
 * constructor must run first because it installs the status bar and the shared thrownObject that
 * the throw states later activate and place. update picks one of three modes (dying, second
 * aiming, normal movement), and every path ends in the same trap slowdown, pixel rounding,
 * collision-checked move, bounds clamp, setPosition and tick.
 */
public final class Player2 extends Unit {
   /**
    * Top speed for the current update in fixed point (pixels times 256). It is static, so every
    * Player2 shares it, and it only has meaning inside a single update call.
    */
   private static int maxSpeed;
   /**
    * Horizontal velocity in 1/256 pixel per update; positive moves toward larger posX. It is
    * rounded to whole pixels before being applied to the position.
    */
   public int velX = 0;
   public int velY = 0;
   /**
    * Per-update easing step in the same fixed-point units as the velocities. Each normal update
    * sets it back to 0 and then to 64 on liquid or hazard tiles, so gradual acceleration and
    * braking only happen on those tiles.
    */
   private int frictionX = 0;
   private int frictionY = 0;

   /**
    * Each section is loaded before the unit of the matching type is set up: section 7 before the
    * player's type 7 and section 8 before the thrownObject's type 8. The thrownObject starts
    * inactive, which the idle state needs before a charge can begin.
    */
   Player2() {
      GameCanvas2.statusBar = new PackedImage(ResourceLoader.load(33555185));
      LevelData.loadSection(7, 0);
      this.setType(7, 0);
      this.setFrameWithFlags(1, true, 0);
      // Facing codes as the rest of the class uses them: 0 points toward negative Y, 1 toward
      // positive X, 2 toward positive Y and 3 toward negative X.
      this.facing = 1;
      LevelData.loadSection(8, 0);
      GameCanvas2.thrownObject = new Unit(8);
      GameCanvas2.thrownObject.setType(8, 0);
      GameCanvas2.thrownObject.setFrameWithFlags(0, true, 0);
      GameCanvas2.thrownObject.active = false;
   }

   /**
    * Unloads only layer (7, 0). Nothing here touches section 8 or the thrownObject, so those stay
    * as the constructor left them.
    */
   public final void unloadSequence() {
      LevelData.unloadLayer(7, 0);
   }

   /**
    * Advances one frame of length delta, the amount also added to the key timers and to
    * chargeTime. Input handling sits inside the labelled block. The position step after it runs on
    * every path, including dying, aiming and the early exits.
    */
   public final void update(int delta) {
      Controls.reset();
      // Base walking speed. Whole pixels per update = delta / 12, truncated, then shifted into
      // fixed point. For delta 33, 33 / 12 = 2 and maxSpeed = 512. Any delta below 12 gives 0, so
      // the player cannot walk on such short frames.
      maxSpeed = delta / 12 << 8;
      // Called before any state change, so it sees the frame and position left by the previous
      // update.
      this.render(3);
      // The label lets the solid-tile branches leave all remaining input logic with break update
      // and go straight to the shared movement code after the block.
      update:
      if (GameCanvas2.dying) {
         // The death frame is only chosen once the state 9 animation has finished. Facing 0 or 3
         // gets flip flag 2 and the other facings get 0. runScene(102) is called on each update
         // that meets this test.
         if (this.state == 9 && this.isFinished()) {
            if (this.facing != 3 && this.facing != 0) {
               this.setFrameWithFlags(21, true, 0);
            } else {
               this.setFrameWithFlags(21, true, 2);
            }

            GameCanvas2.runScene(102);
         }
      } else {
         // Aiming mode steers with the four cardinal directions only. Velocity is cleared first so
         // that it stays zero when no direction applies, while the code after the block also
         // drifts the player along X.
         if (GameCanvas2.secondAiming) {
            GameCanvas2.checkTextTriggers(this.posX, this.posY);
            this.velX = 0;
            this.velY = 0;
            if (this.state == 11) {
               // Parsed as ((delta / secondAimRange) << 8) * 60 / 100, that is 60 percent of the
               // drift rate. For delta 40 and range 4: 10 << 8 = 2560, then 2560 * 60 / 100 =
               // 1536. A zero secondAimRange throws ArithmeticException.
               int aimSpeed = (delta / GameCanvas2.secondAimRange << 8) * 60 / 100;
               // Direction codes as used here and below: 3 is negative X, 1 positive X, 0 negative
               // Y, 2 positive Y. The chain sets one axis, and the action input is only read when
               // no cardinal direction matched.
               if (Controls.getDirection() == 3) {
                  this.velX = -aimSpeed;
               } else if (Controls.getDirection() == 1) {
                  this.velX = aimSpeed;
               } else if (Controls.getDirection() == 0) {
                  this.velY = -aimSpeed;
               } else if (Controls.getDirection() == 2) {
                  this.velY = aimSpeed;
               } else if (Controls.isActionPressed()) {
                  // Frame 23 is non-looping, and state 12 waits for it to finish before aiming
                  // resumes.
                  this.setFrameWithFlags(23, false, 0);
                  this.state = 12;
               }
            } else if (this.state == 12 && this.isFinished()) {
               // Going back to state 11 restarts the looping frame 22, so another action press is
               // only accepted after the previous animation has completed.
               this.state = 11;
               this.setFrameWithFlags(22, true, 0);
            }
         } else {
            if (GameCanvas2.spawnActive) {
               // Clears direction inputs 4, 3 and 0 before any getDirection call below reads them.
               Controls.clearDirection(4);
               Controls.clearDirection(3);
               Controls.clearDirection(0);
            }

            if (GameCanvas2.collecting) {
               // While collecting, one direction input is cleared, chosen by the current facing: 3
               // clears 2, 1 clears 1, 0 clears 4 and 2 clears 3.
               if (this.facing == 3) {
                  Controls.clearDirection(2);
               } else if (this.facing == 1) {
                  Controls.clearDirection(1);
               } else if (this.facing == 0) {
                  Controls.clearDirection(4);
               } else if (this.facing == 2) {
                  Controls.clearDirection(3);
               }
            }

            // probe point at the edge the player is facing
            int offsetX = 0;
            int offsetY = 0;
            // The probe sits half the collision box out in the facing direction. With
            // collisionHeight 40 and facing 0, offsetY = -20, which is the top edge. Right shifts
            // floor odd sizes, so 41 also gives 20.
            if (this.facing == 0) {
               offsetY = -(this.collisionHeight >> 1);
            } else if (this.facing == 2) {
               offsetY = this.collisionHeight >> 1;
            } else if (this.facing == 3) {
               offsetX = -(this.collisionWidth >> 1);
            } else if (this.facing == 1) {
               offsetX = this.collisionWidth >> 1;
            }

            // Text triggers are tested at the probe point rather than at the unit's centre.
            GameCanvas2.checkTextTriggers(this.posX + offsetX, this.posY + offsetY);
            boolean onSolid;
            // A solid tile at the probe forces state 3 whatever the previous state was. A state 3
            // kept from an earlier update with no solid tile now is handled by the else branch
            // below.
            if (onSolid = GameCanvas2.isSolidTile(this.posX + offsetX, this.posY + offsetY)) {
               this.state = 3;
            }

            if (this.state == 3) {
               if (onSolid) {
                  // Doubles the base speed by using delta / 6 instead of delta / 12. For delta 48,
                  // maxSpeed = 8 << 8 = 2048.
                  maxSpeed = delta / 6 << 8;
                  if (GameCanvas2.collecting && this.facing == 0) {
                     if (this.frameIndex != 3) {
                        this.setFrameWithFlags(3, true, 0);
                     }

                     // Parsed as ((delta / 12) >> 1) << 8, half the base speed. For delta 48: 4 >>
                     // 1 = 2, giving 512.
                     maxSpeed = delta / 12 >> 1 << 8;
                     this.velX = 0;
                     this.velY = -maxSpeed;
                  } else if (Controls.getDirection() == 0) {
                     // Inside this branch state is always 3, so this test always passes: up input
                     // always switches to state 1, facing 0 and frame 3.
                     if (this.state != 1) {
                        this.facing = 0;
                        if (this.frameIndex != 3) {
                           this.setFrameWithFlags(3, true, 0);
                        }

                        this.state = 1;
                     }

                     maxSpeed = delta / 12 >> 1 << 8;
                     this.velX = 0;
                     this.velY = -maxSpeed;
                     // Skips the sideways nudge and everything else in the block. The movement
                     // code still applies the upward velocity because state 1 is one of the moving
                     // states.
                     break update;
                  } else {
                     // Any input other than up while on a solid tile turns the player to face 2
                     // with frame 16 and moves it along positive Y.
                     this.facing = 2;
                     if (this.frameIndex != 16) {
                        this.setFrameWithFlags(16, true, 0);
                     }

                     this.velX = 0;
                     // Looks maxSpeed >> 8 pixels past the probe; with maxSpeed 2048 that is 8
                     // pixels. If that spot is not solid, the slower base speed delta / 12 is
                     // used. Otherwise the doubled maxSpeed is used.
                     if (!GameCanvas2.isSolidTile(this.posX + offsetX, this.posY + offsetY + (maxSpeed >> 8))) {
                        this.velY = delta / 12 << 8;
                     } else {
                        this.velY = maxSpeed;
                     }
                  }

                  // Sideways nudge in whole pixels, half of maxSpeed's pixel value: 2048 >> 9 = 4.
                  // It goes straight into posX and is checked here with isBlocked instead of
                  // passing through velX and the later collision step.
                  int push = maxSpeed >> 9;
                  if (Controls.getDirection() == 3) {
                     this.posX -= push;
                     // The box given to isBlocked is the collision box at the nudged position,
                     // with its left and top at posX and posY minus half the width and height.
                     // When blocked, the nudge is undone.
                     if (Controls.isBlocked(3, -(this.collisionWidth >> 1) + this.posX, -(this.collisionHeight >> 1) + this.posY, this.collisionWidth, this.collisionHeight)) {
                        this.posX += push;
                     } else {
                        // The nudge is undone for a moment so that isCameraCentredOn is judged at
                        // the old position, then applied again. The result is one nudge plus, if
                        // the camera was centred, a camera move of the same amount.
                        this.posX += push;
                        if (Controls.isCameraCentredOn(this)) {
                           GameCanvas2.moveCamera(-push, 0);
                        }

                        this.posX -= push;
                     }
                  } else if (Controls.getDirection() != 1) {
                  } else {
                     this.posX += push;
                     if (!Controls.isBlocked(1, -(this.collisionWidth >> 1) + this.posX, -(this.collisionHeight >> 1) + this.posY, this.collisionWidth, this.collisionHeight)) {
                        this.posX -= push;
                        if (Controls.isCameraCentredOn(this)) {
                           GameCanvas2.moveCamera(push, 0);
                        }

                        this.posX += push;
                     } else {
                        this.posX -= push;
                     }

                  }
                  // Both solid-tile cases end here. While the probe touches a solid tile, the key
                  // timers, friction, hazard, trap-hit and state blocks are skipped, but the trap
                  // slowdown and movement after the block still run.
                  break update;
               } else {
                  // State 3 without a solid tile any more: shows the idle frame for the facing,
                  // with flip flag 2 only for facing 3.
                  if (this.facing == 3) {
                     this.setFrameWithFlags(1, true, 2);
                  } else if (this.facing == 0) {
                     this.setFrameWithFlags(0, true, 0);
                  } else if (this.facing == 2) {
                     this.setFrameWithFlags(2, true, 0);
                  } else if (this.facing == 1) {
                     this.setFrameWithFlags(1, true, 0);
                  }

                  if (GameCanvas2.collecting) {
                     // When collecting, the player leaves at carry speed, delta / carrySpeed in
                     // pixels: along positive Y if facing 2, otherwise along negative Y with
                     // inputs 1 and 2 cleared. A zero carrySpeed throws ArithmeticException.
                     this.state = 1;
                     maxSpeed = delta / GameCanvas2.carrySpeed << 8;
                     if (this.facing == 2) {
                        this.setFrameWithFlags(5, true, 0);
                        this.velY = maxSpeed;
                     } else {
                        this.setFrameWithFlags(3, true, 0);
                        this.velY = -maxSpeed;
                        Controls.clearDirection(1);
                        Controls.clearDirection(2);
                     }
                  } else {
                     // Without collecting, the player simply stops and becomes idle.
                     this.state = 0;
                     this.velX = 0;
                     this.velY = 0;
                  }
               }
            }

            // Each key timer grows by delta, widened to long. Only normal mode reaches this, so
            // the dying, aiming and solid-tile paths leave the timers unchanged.
            for (int i = 0; i < Controls.keyTimers.length; ++i) {
               Controls.keyTimers[i] += (long)delta;
            }

            // Friction is rebuilt from scratch each update, so it is 0 unless the tile tests below
            // set it.
            this.frictionX = 0;
            this.frictionY = 0;
            boolean inLiquid;
            // Tiles are 24 pixels, so posX 50 maps to column 2. The unit's centre, not the probe,
            // decides the liquid, hazard and trap tests.
            if (inLiquid = GameCanvas2.isLiquidTile(this.posX / 24, this.posY / 24)) {
               this.frictionX = 64;
               this.frictionY = 64;
            }

            boolean onHazard = GameCanvas2.isHazardTile(this.posX / 24, this.posY / 24);
            // Standing on a platform cancels the hazard effect but not the liquid one.
            if (this.onPlatform) {
               onHazard = false;
            }

            if (onHazard) {
               this.frictionX = 64;
               this.frictionY = 64;
            }

            // Collecting and state 6 skip this whole block, so neither the hazard slide nor the
            // idle reset can interrupt them.
            if (!GameCanvas2.collecting && this.state != 6) {
               if (onHazard) {
                  // On a hazard with no direction held, the player coasts to a stop. Speeds below
                  // 64 snap to 0, and larger ones lose 64 per update. For example, velX 100
                  // becomes 36, and the next update snaps it to 0.
                  if (this.state != 8 && !Controls.isDirectionHeld()) {
                     if (Math.abs(this.velX) < 64) {
                        this.velX = 0;
                     }

                     if (Math.abs(this.velY) < 64) {
                        this.velY = 0;
                     }

                     if (this.velX > 0) {
                        this.velX -= this.frictionX;
                     } else if (this.velX < 0) {
                        this.velX += this.frictionX;
                     }

                     if (this.velY > 0) {
                        this.velY -= this.frictionY;
                     } else if (this.velY < 0) {
                        this.velY += this.frictionY;
                     }

                     // Once both axes reach zero, the state becomes 8 (stopped on the hazard).
                     // Until then it is state 5, with slide frame 18 (flip 2 for facing 3), 17 for
                     // facing 0 or 19 for facing 2.
                     if (this.velX == 0 && this.velY == 0) {
                        this.state = 8;
                     } else {
                        this.state = 5;
                        // The test reduces to frame not 18 or flip not 2, so the animation is only
                        // restarted when the frame or the flip actually changes.
                        if (this.facing == 3 && (this.frameIndex != 18 || this.frameIndex == 18 && this.flipFlags != 2)) {
                           this.setFrameWithFlags(18, true, 2);
                        } else if (this.facing == 1 && (this.frameIndex != 18 || this.frameIndex == 18 && this.flipFlags != 0)) {
                           this.setFrameWithFlags(18, true, 0);
                        } else if (this.facing == 0 && this.frameIndex != 17) {
                           this.setFrameWithFlags(17, true, 0);
                        } else if (this.facing == 2 && this.frameIndex != 19) {
                           this.setFrameWithFlags(19, true, 0);
                        }
                     }
                  } else {
                     // A held direction, or a state 8 left from the previous update, goes to state
                     // 5. The block for state 5 below then eases velocity toward the held
                     // direction.
                     this.state = 5;
                  }
               } else if (this.state == 0 || this.state == 4 || this.state == 7 || this.state == 3 || this.state == 10 || Controls.isDirectionHeld()) {
                  // Idle-like states or a held direction can start a dash from a double tap; one
                  // flag per tap direction 3, 1, 0 and 2 comes from getTapDirection. A dash is not
                  // restarted in state 2 or 10. Without a double tap, a state 5 left from hazard
                  // sliding drops to 0.
                  if (this.state == 2 || this.state == 10 || !Controls.isDoubleTap(Controls.getTapDirection() == 3, Controls.getTapDirection() == 1, Controls.getTapDirection() == 0, Controls.getTapDirection() == 2)) {
                     if (this.state == 5) {
                        this.state = 0;
                     }
                  } else {
                     this.state = 2;
                     // Tap 3 only sets facing, and its flipped frame 7 is picked by the dash block
                     // below. Taps 1, 0 and 2 pick frames 7, 6 and 8 here.
                     if (Controls.getTapDirection() == 3) {
                        this.facing = 3;
                     } else if (Controls.getTapDirection() == 1) {
                        this.facing = 1;
                        this.setFrameWithFlags(7, true, 0);
                     } else if (Controls.getTapDirection() == 0) {
                        this.facing = 0;
                        this.setFrameWithFlags(6, true, 0);
                     } else if (Controls.getTapDirection() == 2) {
                        this.facing = 2;
                        this.setFrameWithFlags(8, true, 0);
                     }
                  }
               } else {
                  // No input in a moving or sliding state. In liquid, velocity eases to zero by
                  // friction before the state becomes 0. On land, the player stops at once.
                  if (inLiquid) {
                     if (Math.abs(this.velX) < 64) {
                        this.velX = 0;
                     }

                     if (Math.abs(this.velY) < 64) {
                        this.velY = 0;
                     }

                     if (this.velX > 0) {
                        this.velX -= this.frictionX;
                     } else if (this.velX < 0) {
                        this.velX += this.frictionX;
                     }

                     if (this.velY > 0) {
                        this.velY -= this.frictionY;
                     } else if (this.velY < 0) {
                        this.velY += this.frictionY;
                     }

                     if (this.velX == 0 && this.velY == 0) {
                        this.state = 0;
                     }
                  } else {
                     this.state = 0;
                     this.velX = 0;
                     this.velY = 0;
                  }

                  // spawnActive overrides the facing to 0 for the idle frame. Otherwise the frame
                  // follows the facing, with flip 2 for facing 3.
                  if (GameCanvas2.spawnActive) {
                     this.facing = 0;
                     this.setFrameWithFlags(0, true, 0);
                  } else if (this.facing == 3) {
                     this.setFrameWithFlags(1, true, 2);
                  } else if (this.facing == 0) {
                     this.setFrameWithFlags(0, true, 0);
                  } else if (this.facing == 2) {
                     this.setFrameWithFlags(2, true, 0);
                  } else if (this.facing == 1) {
                     this.setFrameWithFlags(1, true, 0);
                  }
               }
            }

            // Trap damage is checked at the centre tile, except on a platform or in state 9.
            // Solid-tile updates skip this check because of break update.
            if (!this.onPlatform && this.state != 9 && GameCanvas2.isTrapTile(this.posX / 24, this.posY / 24)) {
               GameCanvas2.onPlayerHit();
            }

            if (this.state == 2) {
               // Diagonal inputs 4 to 7 end a dash and drop to state 1, and the walk block below
               // handles them in the same update.
               if (Controls.getDirection() != 4 && Controls.getDirection() != 5 && Controls.getDirection() != 6 && Controls.getDirection() != 7) {
                  // Dash speed is delta / 9 pixels per update. For delta 36: 4 << 8 = 1024,
                  // against 3 << 8 = 768 for walking.
                  maxSpeed = delta / 9 << 8;
                  if (Controls.getDirection() == 3) {
                     // Holding a direction other than the facing drops to state 1, but this
                     // update's velocity is still set here. The walk block then runs in the same
                     // update with maxSpeed still at the dash value.
                     if (this.facing != 3) {
                        this.state = 1;
                     }

                     // Reduces to frame not 7 or flip not 2, so the frame is only reset when it or
                     // its flip differs.
                     if (this.frameIndex != 7 || this.frameIndex == 7 && this.flipFlags != 2) {
                        this.setFrameWithFlags(7, true, 2);
                     }

                     if (inLiquid) {
                        // maxSpeed + velX is the gap down to -maxSpeed. With maxSpeed 768 and
                        // friction 64, velX goes 0, -64, ..., -704. At that point the gap is 64,
                        // which is not greater than 64, so velX snaps to -768. A positive velX is
                        // braked through zero in the same 64 steps.
                        if (maxSpeed + this.velX > this.frictionX) {
                           this.velX -= this.frictionX;
                        } else {
                           this.velX = -maxSpeed;
                        }

                        // The other axis steps toward zero by friction and is then zeroed if
                        // within friction, so any magnitude up to 128 clears in one update. For
                        // example, velY 100 becomes 36 and then 0.
                        if (this.velY != 0) {
                           if (this.velY > 0) {
                              this.velY -= this.frictionY;
                           } else if (this.velY < 0) {
                              this.velY += this.frictionY;
                           }

                           if (Math.abs(this.velY) <= this.frictionY) {
                              this.velY = 0;
                           }
                        }
                     } else {
                        // On land, dash velocity is set outright and the other axis is zeroed,
                        // with no easing.
                        this.velX = -maxSpeed;
                        this.velY = 0;
                     }
                  } else if (Controls.getDirection() == 1) {
                     if (this.facing != 1) {
                        this.state = 1;
                     }

                     if (this.frameIndex != 7 || this.frameIndex == 7 && this.flipFlags != 0) {
                        this.setFrameWithFlags(7, true, 0);
                     }

                     if (inLiquid) {
                        // Mirror of the left case: maxSpeed - velX is the gap up to +maxSpeed.
                        if (maxSpeed - this.velX > this.frictionX) {
                           this.velX += this.frictionX;
                        } else {
                           this.velX = maxSpeed;
                        }

                        if (this.velY != 0) {
                           if (this.velY > 0) {
                              this.velY -= this.frictionY;
                           } else if (this.velY < 0) {
                              this.velY += this.frictionY;
                           }

                           if (Math.abs(this.velY) <= this.frictionY) {
                              this.velY = 0;
                           }
                        }
                     } else {
                        this.velX = maxSpeed;
                        this.velY = 0;
                     }
                  } else if (Controls.getDirection() == 0) {
                     if (this.facing != 0) {
                        this.state = 1;
                     }

                     if (this.frameIndex != 6) {
                        this.setFrameWithFlags(6, true, 0);
                     }

                     if (inLiquid) {
                        // Same easing on Y: maxSpeed + velY is the gap to -maxSpeed, and X decays
                        // toward zero instead.
                        if (maxSpeed + this.velY > this.frictionY) {
                           this.velY -= this.frictionY;
                        } else {
                           this.velY = -maxSpeed;
                        }

                        if (this.velX != 0) {
                           if (this.velX > 0) {
                              this.velX -= this.frictionX;
                           } else if (this.velX < 0) {
                              this.velX += this.frictionX;
                           }

                           if (Math.abs(this.velX) <= this.frictionX) {
                              this.velX = 0;
                           }
                        }
                     } else {
                        this.velX = 0;
                        this.velY = -maxSpeed;
                     }
                  } else if (Controls.getDirection() == 2) {
                     if (this.facing != 2) {
                        this.state = 1;
                     }

                     if (this.frameIndex != 8) {
                        this.setFrameWithFlags(8, true, 0);
                     }

                     if (inLiquid) {
                        if (maxSpeed - this.velY > this.frictionY) {
                           this.velY += this.frictionY;
                        } else {
                           this.velY = maxSpeed;
                        }

                        if (this.velX != 0) {
                           if (this.velX > 0) {
                              this.velX -= this.frictionX;
                           } else if (this.velX < 0) {
                              this.velX += this.frictionX;
                           }

                           if (Math.abs(this.velX) <= this.frictionX) {
                              this.velX = 0;
                           }
                        }
                     } else {
                        this.velX = 0;
                        this.velY = maxSpeed;
                     }
                  }
               } else {
                  this.state = 1;
               }
            }

            // Stopped on a hazard: velocity is pinned to zero and only the slide frame for the
            // facing is kept.
            if (this.state == 8) {
               this.velX = 0;
               this.velY = 0;
               if (this.facing == 3 && (this.frameIndex != 18 || this.frameIndex == 18 && this.flipFlags != 2)) {
                  this.setFrameWithFlags(18, true, 2);
               } else if (this.facing == 1 && (this.frameIndex != 18 || this.frameIndex == 18 && this.flipFlags == 2)) {
                  this.setFrameWithFlags(18, true, 0);
               } else if (this.facing == 0 && this.frameIndex != 17) {
                  this.setFrameWithFlags(17, true, 0);
               } else if (this.facing == 2 && this.frameIndex != 19) {
                  this.setFrameWithFlags(19, true, 0);
               }
            }

            // Sliding always eases by friction, whether or not the tile is liquid. Each cardinal
            // input also sets the facing and the frame: 18 for X (flip 2 for negative X), 17 for
            // negative Y and 19 for positive Y.
            if (this.state == 5) {
               if (Controls.getDirection() == 3) {
                  this.facing = 3;
                  if (maxSpeed + this.velX > this.frictionX) {
                     this.velX -= this.frictionX;
                  } else {
                     this.velX = -maxSpeed;
                  }

                  if (this.velY != 0) {
                     if (this.velY > 0) {
                        this.velY -= this.frictionY;
                     } else if (this.velY < 0) {
                        this.velY += this.frictionY;
                     }

                     if (Math.abs(this.velY) <= this.frictionY) {
                        this.velY = 0;
                     }
                  }

                  if (this.frameIndex != 18 || this.frameIndex == 18 && this.flipFlags != 2) {
                     this.setFrameWithFlags(18, true, 2);
                  }
               } else if (Controls.getDirection() == 0) {
                  this.facing = 0;
                  if (maxSpeed + this.velY > this.frictionY) {
                     this.velY -= this.frictionY;
                  } else {
                     this.velY = -maxSpeed;
                  }

                  if (this.velX != 0) {
                     if (this.velX > 0) {
                        this.velX -= this.frictionX;
                     } else if (this.velX < 0) {
                        this.velX += this.frictionX;
                     }

                     if (Math.abs(this.velX) <= this.frictionX) {
                        this.velX = 0;
                     }
                  }

                  if (this.frameIndex != 17) {
                     this.setFrameWithFlags(17, true, 0);
                  }
               } else if (Controls.getDirection() == 2) {
                  this.facing = 2;
                  if (maxSpeed - this.velY > this.frictionY) {
                     this.velY += this.frictionY;
                  } else {
                     this.velY = maxSpeed;
                  }

                  if (this.velX != 0) {
                     if (this.velX > 0) {
                        this.velX -= this.frictionX;
                     } else if (this.velX < 0) {
                        this.velX += this.frictionX;
                     }

                     if (Math.abs(this.velX) <= this.frictionX) {
                        this.velX = 0;
                     }
                  }

                  if (this.frameIndex != 19) {
                     this.setFrameWithFlags(19, true, 0);
                  }
               } else if (Controls.getDirection() == 1) {
                  this.facing = 1;
                  if (maxSpeed - this.velX > this.frictionX) {
                     this.velX += this.frictionX;
                  } else {
                     this.velX = maxSpeed;
                  }

                  if (this.velY != 0) {
                     if (this.velY > 0) {
                        this.velY -= this.frictionY;
                     } else if (this.velY < 0) {
                        this.velY += this.frictionY;
                     }

                     if (Math.abs(this.velY) <= this.frictionY) {
                        this.velY = 0;
                     }
                  }

                  if (this.frameIndex != 18 || this.flipFlags == 2) {
                     this.setFrameWithFlags(18, true, 0);
                  }
               } else if (Controls.getDirection() != 6 && Controls.getDirection() != 4) {
                  // Diagonals 7 and 5 both push toward positive X and face 1 with unflipped frame
                  // 18. Direction 7 pushes positive Y and 5 negative Y. Any other direction code
                  // leaves velocity as it is.
                  if (Controls.getDirection() == 7 || Controls.getDirection() == 5) {
                     if (Controls.getDirection() == 7) {
                        if (maxSpeed - this.velX > this.frictionX) {
                           this.velX += this.frictionX;
                        } else {
                           this.velX = maxSpeed;
                        }

                        if (maxSpeed - this.velY > this.frictionY) {
                           this.velY += this.frictionY;
                        } else {
                           this.velY = maxSpeed;
                        }
                     } else {
                        if (maxSpeed - this.velX > this.frictionX) {
                           this.velX += this.frictionX;
                        } else {
                           this.velX = maxSpeed;
                        }

                        if (maxSpeed + this.velY > this.frictionY) {
                           this.velY -= this.frictionY;
                        } else {
                           this.velY = -maxSpeed;
                        }
                     }

                     if (this.frameIndex != 18 || this.flipFlags == 2) {
                        this.setFrameWithFlags(18, true, 0);
                     }

                     this.facing = 1;
                  }
               } else {
                  // Diagonals 6 and 4 mirror the case above toward negative X, with facing 3 and
                  // frame 18 flipped. Direction 6 pushes positive Y and 4 negative Y.
                  if (Controls.getDirection() == 6) {
                     if (maxSpeed + this.velX > this.frictionX) {
                        this.velX -= this.frictionX;
                     } else {
                        this.velX = -maxSpeed;
                     }

                     if (maxSpeed - this.velY > this.frictionY) {
                        this.velY += this.frictionY;
                     } else {
                        this.velY = maxSpeed;
                     }
                  } else {
                     if (maxSpeed + this.velX > this.frictionX) {
                        this.velX -= this.frictionX;
                     } else {
                        this.velX = -maxSpeed;
                     }

                     if (maxSpeed + this.velY > this.frictionY) {
                        this.velY -= this.frictionY;
                     } else {
                        this.velY = -maxSpeed;
                     }
                  }

                  if (this.frameIndex != 18 || this.flipFlags != 2) {
                     this.setFrameWithFlags(18, true, 2);
                  }

                  this.facing = 3;
               }
            }

            if (this.state == 0) {
               // Idle pins velocity to zero each update. A held direction switches to state 1,
               // which the walk block right below handles in the same update.
               this.velX = 0;
               this.velY = 0;
               if (Controls.isDirectionHeld()) {
                  this.state = 1;
               } else if (Controls.isActionPressed() && !GameCanvas2.thrownObject.active) {
                  this.state = 7;
                  GameCanvas2.chargeTime = 0L;
                  if (GameCanvas2.spawnActive) {
                     // With spawnActive, the charge also turns on the cursor and sets the
                     // cursorActor to frame 11.
                     Controls.cursorActive = true;
                     GameCanvas2.cursorActor.setFrameWithFlags(11, false, 0);
                  }
               }
            }

            if (this.state == 1) {
               // Collecting replaces whatever maxSpeed holds with the carry speed. Without
               // collecting, the base, doubled or dash value left earlier in this update is used.
               if (GameCanvas2.collecting) {
                  maxSpeed = delta / GameCanvas2.carrySpeed << 8;
               }

               if (Controls.getDirection() == 3) {
                  this.facing = 3;
                  // Liquid eases toward the target speed by friction. On land, the velocity is set
                  // directly and the other axis is zeroed.
                  if (inLiquid) {
                     if (maxSpeed + this.velX > this.frictionX) {
                        this.velX -= this.frictionX;
                     } else {
                        this.velX = -maxSpeed;
                     }

                     if (this.velY != 0) {
                        if (this.velY > 0) {
                           this.velY -= this.frictionY;
                        } else if (this.velY < 0) {
                           this.velY += this.frictionY;
                        }

                        if (Math.abs(this.velY) <= this.frictionY) {
                           this.velY = 0;
                        }
                     }
                  } else {
                     this.velX = -maxSpeed;
                     this.velY = 0;
                  }

                  // Walking along X uses frame 4, with flip 2 for negative X and 0 for positive X.
                  // Negative Y uses frame 3 and positive Y uses frame 5.
                  if (this.frameIndex != 4 || this.frameIndex == 4 && this.flipFlags != 2) {
                     this.setFrameWithFlags(4, true, 2);
                  }
               } else if (Controls.getDirection() == 1) {
                  this.facing = 1;
                  if (inLiquid) {
                     if (maxSpeed - this.velX > this.frictionX) {
                        this.velX += this.frictionX;
                     } else {
                        this.velX = maxSpeed;
                     }

                     if (this.velY != 0) {
                        if (this.velY > 0) {
                           this.velY -= this.frictionY;
                        } else if (this.velY < 0) {
                           this.velY += this.frictionY;
                        }

                        if (Math.abs(this.velY) <= this.frictionY) {
                           this.velY = 0;
                        }
                     }
                  } else {
                     this.velX = maxSpeed;
                     this.velY = 0;
                  }

                  if (this.frameIndex != 4 || this.frameIndex == 4 && this.flipFlags != 0) {
                     this.setFrameWithFlags(4, true, 0);
                  }
               } else if (Controls.getDirection() == 0) {
                  this.facing = 0;
                  if (inLiquid) {
                     if (maxSpeed + this.velY > this.frictionY) {
                        this.velY -= this.frictionY;
                     } else {
                        this.velY = -maxSpeed;
                     }

                     if (this.velX != 0) {
                        if (this.velX > 0) {
                           this.velX -= this.frictionX;
                        } else if (this.velX < 0) {
                           this.velX += this.frictionX;
                        }

                        if (Math.abs(this.velX) <= this.frictionX) {
                           this.velX = 0;
                        }
                     }
                  } else {
                     this.velX = 0;
                     this.velY = -maxSpeed;
                  }

                  if (this.frameIndex != 3) {
                     this.setFrameWithFlags(3, true, 0);
                  }
               } else if (Controls.getDirection() == 2) {
                  this.facing = 2;
                  if (inLiquid) {
                     if (maxSpeed - this.velY > this.frictionY) {
                        this.velY += this.frictionY;
                     } else {
                        this.velY = maxSpeed;
                     }

                     if (this.velX != 0) {
                        if (this.velX > 0) {
                           this.velX -= this.frictionX;
                        } else if (this.velX < 0) {
                           this.velX += this.frictionX;
                        }

                        if (Math.abs(this.velX) <= this.frictionX) {
                           this.velX = 0;
                        }
                     }
                  } else {
                     this.velX = 0;
                     this.velY = maxSpeed;
                  }

                  if (this.frameIndex != 5) {
                     this.setFrameWithFlags(5, true, 0);
                  }
               } else if (!GameCanvas2.collecting && Controls.getDirection() == 4) {
                  // diagonal: scale by 1/sqrt(2)
                  maxSpeed = maxSpeed * 100 / 141;
                  // With maxSpeed 768, 768 * 100 / 141 = 544 per axis, and the combined speed is
                  // about 769. maxSpeed keeps the reduced value for the rest of this update.
                  if (inLiquid) {
                     if (maxSpeed + this.velX > this.frictionX) {
                        this.velX -= this.frictionX;
                     } else {
                        this.velX = -maxSpeed;
                     }

                     if (maxSpeed + this.velY > this.frictionY) {
                        this.velY -= this.frictionY;
                     } else {
                        this.velY = -maxSpeed;
                     }
                  } else {
                     this.velX = -maxSpeed;
                     this.velY = -maxSpeed;
                  }

                  // Picks which of the two axes to face. Facing 2, or showing frame 5, turns to 3.
                  // Facing 1, or showing unflipped frame 4, turns to 0. Any other facing is kept.
                  if (this.facing != 2 && this.frameIndex != 5) {
                     if (this.facing == 1 || this.frameIndex == 4 && this.flipFlags == 0) {
                        this.facing = 0;
                     }
                  } else {
                     this.facing = 3;
                  }

                  if (this.facing == 3 && (this.frameIndex != 4 || this.frameIndex == 4 && this.flipFlags != 2)) {
                     this.setFrameWithFlags(4, true, 2);
                  } else if (this.facing == 0 && this.frameIndex != 3) {
                     this.setFrameWithFlags(3, true, 0);
                  }
               } else if (!GameCanvas2.collecting && Controls.getDirection() == 5) {
                  maxSpeed = maxSpeed * 100 / 141;
                  if (inLiquid) {
                     if (maxSpeed - this.velX > this.frictionX) {
                        this.velX += this.frictionX;
                     } else {
                        this.velX = maxSpeed;
                     }

                     if (maxSpeed + this.velY > this.frictionY) {
                        this.velY -= this.frictionY;
                     } else {
                        this.velY = -maxSpeed;
                     }
                  } else {
                     this.velX = maxSpeed;
                     this.velY = -maxSpeed;
                  }

                  // Mirror of the rule for direction 4. Facing 2 or frame 5 turns to 1, and facing
                  // 3 or flipped frame 4 turns to 0.
                  if (this.facing != 2 && this.frameIndex != 5) {
                     if (this.facing == 3 || this.frameIndex == 4 && this.flipFlags == 2) {
                        this.facing = 0;
                     }
                  } else {
                     this.facing = 1;
                  }

                  if (this.facing == 1 && (this.frameIndex != 4 || this.frameIndex == 4 && this.flipFlags == 2)) {
                     this.setFrameWithFlags(4, true, 0);
                  } else if (this.facing == 0 && this.frameIndex != 3) {
                     this.setFrameWithFlags(3, true, 0);
                  }
               } else if (!GameCanvas2.collecting && Controls.getDirection() == 6) {
                  maxSpeed = maxSpeed * 100 / 141;
                  if (inLiquid) {
                     if (maxSpeed + this.velX > this.frictionX) {
                        this.velX -= this.frictionX;
                     } else {
                        this.velX = -maxSpeed;
                     }

                     if (maxSpeed - this.velY > this.frictionY) {
                        this.velY += this.frictionY;
                     } else {
                        this.velY = maxSpeed;
                     }
                  } else {
                     this.velX = -maxSpeed;
                     this.velY = maxSpeed;
                  }

                  // For direction 6 the vertical choice is positive Y. Facing 0 or frame 3 turns
                  // to 3, and facing 1 or unflipped frame 4 turns to 2.
                  if (this.facing != 0 && this.frameIndex != 3) {
                     if (this.facing == 1 || this.frameIndex == 4 && this.flipFlags == 0) {
                        this.facing = 2;
                     }
                  } else {
                     this.facing = 3;
                  }

                  if (this.facing == 3 && (this.frameIndex != 4 || this.frameIndex == 4 && this.flipFlags != 2)) {
                     this.setFrameWithFlags(4, true, 2);
                  } else if (this.facing == 2 && this.frameIndex != 5) {
                     this.setFrameWithFlags(5, true, 0);
                  }
               } else if (!GameCanvas2.collecting && Controls.getDirection() == 7) {
                  maxSpeed = maxSpeed * 100 / 141;
                  if (inLiquid) {
                     if (maxSpeed - this.velX > this.frictionX) {
                        this.velX += this.frictionX;
                     } else {
                        this.velX = maxSpeed;
                     }

                     if (maxSpeed - this.velY > this.frictionY) {
                        this.velY += this.frictionY;
                     } else {
                        this.velY = maxSpeed;
                     }
                  } else {
                     this.velX = maxSpeed;
                     this.velY = maxSpeed;
                  }

                  if (this.facing != 0 && this.frameIndex != 3) {
                     if (this.facing == 3 || this.frameIndex == 4 && this.flipFlags == 2) {
                        this.facing = 2;
                     }
                  } else {
                     this.facing = 1;
                  }

                  if (this.facing == 1 && (this.frameIndex != 4 || this.frameIndex == 4 && this.flipFlags != 0)) {
                     this.setFrameWithFlags(4, true, 0);
                  } else if (this.facing == 2 && this.frameIndex != 5) {
                     this.setFrameWithFlags(5, true, 0);
                  }
               } else if (!GameCanvas2.collecting && Controls.isActionPressed()) {
                  // Action while walking starts a charge without the thrownObject.active test used
                  // in idle. The throw block still launches only an inactive thrownObject.
                  this.state = 7;
                  GameCanvas2.chargeTime = 0L;
                  if (GameCanvas2.spawnActive) {
                     Controls.cursorActive = true;
                     GameCanvas2.cursorActor.setFrameWithFlags(11, false, 0);
                  }
               } else if (GameCanvas2.collecting) {
                  // Collecting with no input keeps moving along the facing at carry speed. Only
                  // the facing's axis is written, so the other axis keeps its value.
                  if (this.facing == 3) {
                     this.velX = -maxSpeed;
                  } else if (this.facing == 0) {
                     this.velY = -maxSpeed;
                  } else if (this.facing == 2) {
                     this.velY = maxSpeed;
                  } else if (this.facing == 1) {
                     this.velX = maxSpeed;
                  }
               }
            } else {
               // While charging, the frame follows the facing (14 for 0, 13 for X with flip 2 for
               // 3, 12 for 2). spawnActive forces facing 0.
               if (this.state == 7) {
                  if (GameCanvas2.spawnActive) {
                     this.facing = 0;
                     if (this.frameIndex != 14) {
                        this.setFrameWithFlags(14, true, 0);
                     }
                  } else if (this.facing == 3) {
                     if (this.frameIndex != 13 || this.frameIndex == 13 && this.flipFlags != 2) {
                        this.setFrameWithFlags(13, true, 2);
                     }
                  } else if (this.facing == 0) {
                     if (this.frameIndex != 14) {
                        this.setFrameWithFlags(14, true, 0);
                     }
                  } else if (this.facing == 2) {
                     if (this.frameIndex != 12) {
                        this.setFrameWithFlags(12, true, 0);
                     }
                  } else if (this.facing == 1 && (this.frameIndex != 13 || this.frameIndex == 13 && this.flipFlags != 0)) {
                     this.setFrameWithFlags(13, true, 0);
                  }

                  // chargeTime starts at 0 when the charge begins and grows by delta on each
                  // update spent in state 7.
                  GameCanvas2.chargeTime += (long)delta;
                  if (GameCanvas2.spawnActive && !Controls.isFireHeld()) {
                     // The tests are strict. chargeTime 2500 gives power 2, 1500 gives 1, and
                     // exactly 2000 still gives 1. Anything up to 1000 gives 0.
                     if (GameCanvas2.chargeTime > 2000L) {
                        GameCanvas2.throwPower = 2;
                     } else if (GameCanvas2.chargeTime > 1000L) {
                        GameCanvas2.throwPower = 1;
                     } else {
                        GameCanvas2.throwPower = 0;
                     }

                     Controls.cursorActive = false;
                     this.state = 4;
                     this.setFrameWithFlags(11, false, 0);
                  }

                  // Without spawnActive there is no held charge: power 0 and state 4 in the same
                  // update, so the throw block right below already runs.
                  if (!GameCanvas2.spawnActive) {
                     GameCanvas2.throwPower = 0;
                     this.state = 4;
                     if (this.facing == 3) {
                        this.setFrameWithFlags(10, false, 2);
                     } else if (this.facing == 0) {
                        this.setFrameWithFlags(11, false, 0);
                     } else if (this.facing == 2) {
                        this.setFrameWithFlags(9, false, 0);
                     } else if (this.facing == 1) {
                        this.setFrameWithFlags(10, false, 0);
                     }
                  }
               }

               // Throw animation. When it finishes, the player returns to idle. Before that, the
               // projectile launches once the key index passes 1 for the X facings or 0 for the Y
               // facings. Spawn offsets from the player are (-20, -20), (+20, -20), (+10, -40) and
               // (-10, -10) for facings 3, 1, 0 and 2.
               if (this.state == 4) {
                  if (this.facing == 3) {
                     if (this.isFinished()) {
                        this.setFrameWithFlags(1, true, 2);
                        this.state = 0;
                        this.velX = 0;
                        this.velY = 0;
                     } else if (!GameCanvas2.thrownObject.active && this.getKeyIndex() > 1) {
                        // Setting active stops the same throw from launching again. The
                        // projectile's facing and its frame index both equal the player's facing
                        // code.
                        GameCanvas2.thrownObject.active = true;
                        GameCanvas2.thrownObject.facing = 3;
                        GameCanvas2.thrownObject.posX = this.posX - 20;
                        GameCanvas2.thrownObject.posY = this.posY - 20;
                        GameCanvas2.thrownObject.setFrameWithFlags(3, true, 0);
                     }
                  } else if (this.facing == 1) {
                     if (this.isFinished()) {
                        this.setFrameWithFlags(1, true, 0);
                        this.state = 0;
                        this.velX = 0;
                        this.velY = 0;
                     } else if (!GameCanvas2.thrownObject.active && this.getKeyIndex() > 1) {
                        GameCanvas2.thrownObject.active = true;
                        GameCanvas2.thrownObject.facing = 1;
                        GameCanvas2.thrownObject.posX = this.posX + 20;
                        GameCanvas2.thrownObject.posY = this.posY - 20;
                        GameCanvas2.thrownObject.setFrameWithFlags(1, true, 0);
                     }
                  } else if (this.facing == 0) {
                     if (this.isFinished()) {
                        this.setFrameWithFlags(0, true, 0);
                        this.state = 0;
                        this.velX = 0;
                        this.velY = 0;
                     } else if (!GameCanvas2.thrownObject.active && this.getKeyIndex() > 0) {
                        GameCanvas2.thrownObject.active = true;
                        GameCanvas2.thrownObject.facing = 0;
                        GameCanvas2.thrownObject.posX = this.posX + 10;
                        GameCanvas2.thrownObject.posY = this.posY - 40;
                        GameCanvas2.thrownObject.setFrameWithFlags(0, true, 0);
                     }
                  } else if (this.facing == 2) {
                     if (this.isFinished()) {
                        this.setFrameWithFlags(2, true, 0);
                        this.state = 0;
                        this.velX = 0;
                        this.velY = 0;
                     } else if (!GameCanvas2.thrownObject.active && this.getKeyIndex() > 0) {
                        GameCanvas2.thrownObject.active = true;
                        GameCanvas2.thrownObject.facing = 2;
                        GameCanvas2.thrownObject.posX = this.posX - 10;
                        GameCanvas2.thrownObject.posY = this.posY - 10;
                        GameCanvas2.thrownObject.setFrameWithFlags(2, true, 0);
                     }
                  }
               }

               // State 6 runs until its animation ends. When collecting, the player then walks on
               // at carry speed along its facing. Otherwise it goes idle with the facing's frame.
               if (this.state == 6 && this.isFinished()) {
                  if (GameCanvas2.collecting) {
                     maxSpeed = delta / GameCanvas2.carrySpeed << 8;
                     if (this.facing == 3) {
                        this.setFrameWithFlags(4, true, 2);
                        this.velX = -maxSpeed;
                        this.velY = 0;
                     } else if (this.facing == 0) {
                        this.setFrameWithFlags(3, true, 0);
                        this.velX = 0;
                        this.velY = -maxSpeed;
                     } else if (this.facing == 2) {
                        this.setFrameWithFlags(5, true, 0);
                        this.velX = 0;
                        this.velY = maxSpeed;
                     } else if (this.facing == 1) {
                        this.setFrameWithFlags(4, true, 0);
                        this.velX = maxSpeed;
                        this.velY = 0;
                     }

                     this.state = 1;
                  } else {
                     if (this.facing == 3) {
                        this.setFrameWithFlags(1, true, 2);
                     } else if (this.facing == 0) {
                        this.setFrameWithFlags(0, true, 0);
                     } else if (this.facing == 2) {
                        this.setFrameWithFlags(2, true, 0);
                     } else if (this.facing == 1) {
                        this.setFrameWithFlags(1, true, 0);
                     }

                     this.state = 0;
                  }
               }

               if (this.state == 10) {
                  // State 10 counts fire presses. At 5 or more it sets active and a blinkTimer of
                  // 16, restores the idle frame, returns to state 0 and turns the cursor off.
                  GameCanvas2.countFireInput();
                  if (Controls.firePresses >= 5) {
                     this.active = true;
                     this.blinkTimer = 16;
                     if (this.facing == 3) {
                        this.setFrameWithFlags(1, true, 2);
                     } else if (this.facing == 0) {
                        this.setFrameWithFlags(0, true, 0);
                     } else if (this.facing == 2) {
                        this.setFrameWithFlags(2, true, 0);
                     } else if (this.facing == 1) {
                        this.setFrameWithFlags(1, true, 0);
                     }

                     this.state = 0;
                     Controls.cursorActive = false;
                  }
               }
            }
         }
      }

      // This runs on every path, including dying and aiming, except on a platform or in state 9.
      if (!this.onPlatform && this.state != 9) {
         boolean onTrap = GameCanvas2.isTrapTile(this.posX / 24, this.posY / 24);
         if (onTrap) {
            // Quarters each velocity with an arithmetic shift: 768 becomes 192. Negatives round
            // toward negative infinity, so -3 becomes -1.
            this.velX >>= 2;
            this.velY >>= 2;
         }
      }

      // round the fixed-point velocity to whole pixels
      int stepX = this.velX + 128 >> 8;
      // Adding 128 rounds halves toward positive. velX 384 (1.5 px) gives 2, while -384 gives -256
      // >> 8 = -1.
      int stepY = this.velY + 128 >> 8;
      if (GameCanvas2.secondAiming) {
         // Aiming adds a constant whole-pixel drift toward positive X. scrollPaused is set only
         // when that drift overlaps something, and in that case the drift is undone.
         int drift = delta / GameCanvas2.secondAimRange;
         this.posX += drift;
         GameCanvas2.scrollPaused = false;
         if (!Controls.isFree(this)) {
            this.posX -= drift;
            GameCanvas2.scrollPaused = true;
         }

         this.posX += stepX;
         this.posY += stepY;
         // Each axis is undone on its own if the new coordinate sits on or past a view edge. This
         // keeps the player strictly inside the camera rectangle.
         if (this.posX <= GameCanvas2.cameraX || this.posX >= GameCanvas2.cameraX + GameCanvas2.viewWidth) {
            this.posX -= stepX;
         }

         if (this.posY <= GameCanvas2.cameraY || this.posY >= GameCanvas2.cameraY + GameCanvas2.viewHeight) {
            this.posY -= stepY;
         }

         // If the box still overlaps after the view check, both nonzero steps are undone together.
         // The drift already applied stays.
         if (!Controls.isFree(this)) {
            if (stepY != 0) {
               this.posY -= stepY;
            }

            if (stepX != 0) {
               this.posX -= stepX;
            }
         }
      }

      // Only moving states apply velocity here; states 11 and 12 used while aiming are not in this
      // list. X and Y are tried separately, so a move blocked on one axis can still slide along
      // the other. A nonzero tile kind blocks just like an overlap does.
      if (this.state == 1 || this.state == 3 || this.state == 2 || this.state == 5) {
         if (stepX != 0) {
            this.posX += stepX;
            if (!Controls.isFree(this) || GameCanvas2.getTileKind(this.posX, this.posY) != 0) {
               this.posX -= stepX;
            }
         }

         if (stepY != 0) {
            this.posY += stepY;
            if (!Controls.isFree(this) || GameCanvas2.getTileKind(this.posX, this.posY) != 0) {
               this.posY -= stepY;
            }
         }
      }

      // When world bounds are on, the final position is clamped into the camera limits, after all
      // collision handling.
      if (GameCanvas2.worldBoundsActive) {
         if (this.posX < GameCanvas2.camMinX) {
            this.posX = GameCanvas2.camMinX;
         } else if (this.posX > GameCanvas2.camMaxX) {
            this.posX = GameCanvas2.camMaxX;
         }

         if (this.posY < GameCanvas2.camMinY) {
            this.posY = GameCanvas2.camMinY;
         } else if (this.posY > GameCanvas2.camMaxY) {
            this.posY = GameCanvas2.camMaxY;
         }
      }

      // The possibly corrected posX and posY are committed, and tick(delta) runs last.
      this.setPosition(this.posX, this.posY);
      this.tick(delta);
   }
}
