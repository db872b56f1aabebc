/**
 * Runs one player unit each frame: update reads Controls input and GameCanvas2 flags and tiles,
 * picks a numeric state and animation frame, sets fixed-point velocities, then moves, clamps and
 * commits the position. A labelled block takes one of three routes: dying, an aiming mode whose
 * states cycle 7, 8, 9, 10 and back to 7 through a drop and rise, or ground handling for walking,
 * pushing against solid tiles, tile-triggered dashes, attacks and a fire-press recovery. After the
 * block, all routes share hazard slowdown, rounding, aiming movement, per-axis collision, bounds
 * clamping and the unit stun check.
 */
final public class Player3 extends Unit {
   /**
    * Scratch speed in fixed point, static so every instance shares it; update overwrites it before
    * its first read, and branches below rescale it for carrying, pushing or diagonals before use.
    */
   private static int speed;

   /**
    * Per-axis velocity with 8 fractional bits, so 256 is one pixel per update; it is rounded to
    * whole pixels near the end of update.
    */
   public int velocityX = 0;
   public int velocityY = 0;

   /**
    * Per-update step that pulls a velocity component toward zero or ramps it toward speed; 64, a
    * quarter pixel, on a liquid tile and 0 elsewhere.
    */
   private int dragX =  0;
   private int dragY = 0;

   /**
    * Loads the status bar image and level section before setting the type and starting frame;
    * begins at facing 1, which the probe and walk code treat as positive X, in state 0.
    */
   Player3() {
      GameCanvas2.statusBar = new PackedImage(ResourceLoader.load(33555075));
      LevelData.loadSection(3, 0);
      this.setType(3, 0);
      this.setFrameWithFlags(1, true, 0);
      this.facing = 1;
      this.state = 0;
   }

   /**
    * Unloads the same (3, 0) pair that the constructor passes to LevelData.loadSection.
    */
   public final void unloadSequence() {
      LevelData.unloadLayer(3, 0);
   }

   /**
    * Advances the unit by one timeStep; every speed is derived from timeStep by integer division,
    * and GameCanvas2.carrySpeed and aimRange must be nonzero on the paths that divide by them.
    */
   public final void update(int timeStep) {
      // Reset happens before any Controls query in this update.
      Controls.reset();
      // speeds are fixed point with 8 fractional bits
      speed = (timeStep / 12) << 8;
      // With timeStep 48 the base speed above is (48 / 12) << 8 = 1024, four pixels per update;
      // any timeStep under 12 gives 0.
      this.render(3);
      // Breaking out of this label skips the rest of the dying and ground logic, but the code
      // after the block still runs.
      update:
      if (GameCanvas2.dying) {
         // Acts only once state 12's animation has finished: frame 32 for facings 1 and 2, frame
         // 30 for facings 0 and 3, then scene 102; the state is not changed here.
         if (this.state == 12 && this.isFinished()) {
            if (this.facing != 3 && this.facing != 0) {
               this.setFrameWithFlags(32, true, 0);
            } else {
               this.setFrameWithFlags(30, true, 0);
            }

            GameCanvas2.runScene(102);
         }

      } else {
         // While collecting, one direction is cleared according to facing (3 clears 2, 1 clears 1,
         // 0 clears 4, 2 clears 3); unlike aiming, control continues into the ground logic.
         if (GameCanvas2.collecting) {
            if (this.facing == 3) {
               Controls.clearDirection(2);
            } else if (this.facing == 1) {
               Controls.clearDirection(1);
            } else if (this.facing == 0) {
               Controls.clearDirection(4);
            } else if (this.facing == 2) {
               Controls.clearDirection(3);
            }
         } else if (GameCanvas2.aiming) {
            // Text triggers are checked at the unit's own position, and velocity is zeroed each
            // update, so the unit moves only while a direction is held in state 7.
            GameCanvas2.checkTextTriggers(this.posX, this.posY);
            this.velocityX = 0;
            this.velocityY = 0;
            if (this.state == 7) {
               // Division binds tighter than the shift, so this is (timeStep / aimRange) << 8;
               // timeStep 50 and aimRange 5 give 2560, and 60 percent of that is 1536, six pixels
               // per update.
               int moveSpeed = timeStep / GameCanvas2.aimRange << 8;
               int reducedSpeed = moveSpeed * 60 / 100;
               if (Controls.getDirection() == 3) {
                  this.velocityX = -reducedSpeed;
               } else if (Controls.getDirection() == 1) {
                  this.velocityX = reducedSpeed;
               } else if (Controls.getDirection() == 0) {
                  this.velocityY = -reducedSpeed;
               } else if (Controls.getDirection() == 2) {
                  this.velocityY = reducedSpeed;
               } else if (Controls.isActionPressed()) {
                  this.setFrameWithFlags(23, true, 0);
                  this.state = 8;
                  this.lastPosY = this.posY;
               }
            }

            // Ground handling is skipped; the aiming states advance in the aiming movement block
            // after the label.
            break update;
         }

         // probe point half a body ahead in the facing direction
         int probeY = 0;
         int probeX = 0;
         // Facing 0 probes negative Y, 2 positive Y, 3 negative X and 1 positive X, each by half
         // the collision size; a 20-pixel-high box facing 0 probes 10 pixels above posY.
         if (this.facing == 0) {
            probeY = -(this.collisionHeight >> 1);
         } else if (this.facing == 2) {
            probeY = this.collisionHeight >> 1;
         } else if (this.facing == 3) {
            probeX = -(this.collisionWidth >> 1);
         } else if (this.facing == 1) {
            probeX = this.collisionWidth >> 1;
         }

         GameCanvas2.checkTextTriggers(this.posX + probeX, this.posY + probeY);
         boolean facingSolid;
         // A solid probe tile forces state 3 whatever the previous state; facingSolid is kept so
         // the state 3 branch can tell whether the block is still there.
         if (facingSolid = GameCanvas2.isSolidTile(this.posX + probeX, this.posY + probeY)) {
            this.state = 3;
         }

         if (this.state == 3) {
            // The obstacle is gone: restore the idle frame for the facing, then either resume
            // carrying in state 1 at carry speed or return to state 0.
            if (!facingSolid) {
               if (this.facing == 3) {
                  this.setFrame(3, true);
               } else if (this.facing == 0) {
                  this.setFrame(0, true);
               } else if (this.facing == 2) {
                  this.setFrame(2, true);
               } else if (this.facing == 1) {
                  this.setFrame(1, true);
               }

               if (GameCanvas2.collecting) {
                  this.state = 1;
                  speed = (timeStep / GameCanvas2.carrySpeed) << 8;
                  // Facing 2 resumes with frame 6 moving toward positive Y; every other facing
                  // uses frame 4 moving toward negative Y and clears directions 1 and 2.
                  if (this.facing == 2) {
                     this.setFrame(6, true);
                     this.velocityY = speed;
                  } else {
                     this.setFrame(4, true);
                     this.velocityY = -speed;
                     Controls.clearDirection(1);
                     Controls.clearDirection(2);
                  }
               } else {
                  this.state = 0;
               }
            } else {
               // Still blocked: speed becomes (timeStep / 6) << 8, twice the walk rate, and what
               // remains in speed after the branches below also sets the sideways push step.
               speed = (timeStep / 6) << 8;
               if (GameCanvas2.collecting && this.facing == 0) {
                  if (this.frameIndex != 4) {
                     this.setFrame(4, true);
                  }

                  // Half the walk rate: timeStep 48 gives (4 >> 1) << 8 = 512, which also leaves
                  // the push step at 512 >> 9 = 1 pixel.
                  speed = ((timeStep / 12) >> 1) << 8;
                  this.velocityX = 0;
                  this.velocityY = -speed;
               } else if (Controls.getDirection() == 0) {
                  if (this.state != 1) {
                     this.facing = 0;
                     if (this.frameIndex != 4) {
                        this.setFrame(4, true);
                     }

                     this.state = 1;
                  }

                  speed = ((timeStep / 12) >> 1) << 8;
                  this.velocityX = 0;
                  this.velocityY = -speed;
                  break update;
               } else {
                  this.facing = 2;
                  if (this.frameIndex != 10) {
                     this.setFrame(10, true);
                  }

                  this.velocityX = 0;
                  // Looks speed >> 8 pixels past the probe in Y; if that point is open the walk
                  // rate (timeStep / 12) << 8 is used, otherwise the doubled rate in speed.
                  if (!GameCanvas2.isSolidTile(this.posX + probeX, this.posY + probeY + (speed >> 8))) {
                     this.velocityY = (timeStep / 12) << 8;
                  } else {
                     this.velocityY = speed;
                  }
               }

               // Shifting by 9 drops the 8 fractional bits and halves: speed 2048 from timeStep 48
               // gives a 4-pixel step.
               int pushStep = speed >> 9;
               if (Controls.getDirection() == 3) {
                  // The step is applied first so Controls.isBlocked tests the moved box; if not
                  // blocked, it is briefly undone so isCameraCentredOn sees the old position, the
                  // camera follows by the same amount, and the step is reapplied; if blocked, it
                  // is undone.
                  this.posX -= pushStep;
                  if (!Controls.isBlocked(3, -(this.collisionWidth >> 1) + this.posX, -(this.collisionHeight >> 1) + this.posY, this.collisionWidth, this.collisionHeight)) {
                     this.posX += pushStep;
                     if (Controls.isCameraCentredOn(this)) {
                        GameCanvas2.moveCamera(-pushStep, 0);
                     }

                     this.posX -= pushStep;
                  } else {
                     this.posX += pushStep;
                  }
               } else if (Controls.getDirection() == 1) {
                  // Mirror of the direction 3 case, stepping toward positive X.
                  this.posX += pushStep;
                  if (!Controls.isBlocked(1, -(this.collisionWidth >> 1) + this.posX, -(this.collisionHeight >> 1) + this.posY, this.collisionWidth, this.collisionHeight)) {
                     this.posX -= pushStep;
                     if (Controls.isCameraCentredOn(this)) {
                        GameCanvas2.moveCamera(pushStep, 0);
                     }

                     this.posX += pushStep;
                  } else {
                     this.posX -= pushStep;
                  }
               }
            }
         }

         // cursorActive is cleared first, so it is true only when set again below in this update.
         int tileKind = GameCanvas2.getTileKind(this.posX, this.posY);
         Controls.cursorActive = false;
         if (tileKind > 0) {
            if (Controls.isActionPressed()) {
               // A dash needs the tile kind to match the facing: kind 2 with facing 1 uses frame
               // 8, kind 3 with facing 3 uses frame 9, and both enter state 2.
               if (tileKind == 2 && this.facing == 1) {
                  this.setFrame(8, false);
                  this.facing = 1;
                  this.state = 2;
               } else if (tileKind == 3 && this.facing == 3) {
                  this.setFrame(9, false);
                  this.facing = 3;
                  this.state = 2;
               }
            } else if ((tileKind == 2 && this.facing == 1 || tileKind == 3 && this.facing == 3) && (Controls.cursorActive = true) && GameCanvas2.cursorActor.frameIndex != 10) {
               GameCanvas2.cursorActor.setFrameWithFlags(10, true, 0);
            }
         }

         boolean inLiquid;
         // Pixel positions become tile coordinates by dividing by 24, so posX 100 falls in column
         // 4.
         if (inLiquid = GameCanvas2.isLiquidTile(this.posX / 24, this.posY / 24)) {
            this.dragX = 64;
            this.dragY = 64;
         } else {
            this.dragX = 0;
            this.dragY = 0;
         }

         // Not on a platform and not in state 2 or 12, a trap or hazard tile under the unit
         // reports a hit; the same test after the labelled block quarters the velocity.
         if (!this.onPlatform && this.state != 2 && this.state != 12) {
            boolean onTrap = GameCanvas2.isTrapTile(this.posX / 24, this.posY / 24);
            boolean onHazard = GameCanvas2.isHazardTile(this.posX / 24, this.posY / 24);
            if (onTrap || onHazard) {
               GameCanvas2.onPlayerHit();
            }
         }

         // State 2 moves along X toward the facing at (timeStep / 6) << 8 until its animation
         // finishes, then stops, shows the idle frame, returns to state 0 and clears five soft-key
         // flags.
         if (this.state == 2) {
            if (this.isFinished()) {
               if (this.facing == 1) {
                  this.setFrame(1, true);
               } else if (this.facing == 3) {
                  this.setFrame(3, true);
               }

               this.velocityX = 0;
               this.velocityY = 0;
               this.state = 0;
               SoftKeys.clearActive(64);
               SoftKeys.clearActive(32);
               SoftKeys.clearActive(256);
               SoftKeys.clearActive(128);
               SoftKeys.clearActive(16777216);
            } else {
               speed = (timeStep / 6) << 8;
               if (this.facing == 1) {
                  this.velocityX = speed;
               } else {
                  this.velocityX = -speed;
               }

               this.velocityY = 0;
            }
         }

         // Coasting applies only when not collecting, no direction is held and the state is none
         // of 0, 2, 3, 4, 6, 12 or 13.
         if (!GameCanvas2.collecting && this.state != 0 && this.state != 4 && this.state != 12 && this.state != 2 && this.state != 3 && this.state != 6 && this.state != 13 && !Controls.isDirectionHeld()) {
            if (inLiquid) {
               // In liquid, components under 64 snap to zero and larger ones shrink by the drag
               // each update: velocityX 100 becomes 36, then 0 on the next update; once both are
               // zero the state returns to 0.
               if (Math.abs(this.velocityX) < 64) {
                  this.velocityX = 0;
               }

               if (Math.abs(this.velocityY) < 64) {
                  this.velocityY = 0;
               }

               if (this.velocityX > 0) {
                  this.velocityX -= this.dragX;
               } else if (this.velocityX < 0) {
                  this.velocityX += this.dragX;
               }

               if (this.velocityY > 0) {
                  this.velocityY -= this.dragY;
               } else if (this.velocityY < 0) {
                  this.velocityY += this.dragY;
               }

               if (this.velocityX == 0 && this.velocityY == 0) {
                  this.state = 0;
               }
            } else {
               // Outside liquid the stop is immediate.
               this.state = 0;
               this.velocityX = 0;
               this.velocityY = 0;
            }

            // The idle frame number equals the facing value.
            if (this.facing == 3) {
               this.setFrame(3, true);
            } else if (this.facing == 0) {
               this.setFrame(0, true);
            } else if (this.facing == 2) {
               this.setFrame(2, true);
            } else if (this.facing == 1) {
               this.setFrame(1, true);
            }
         }

         // From state 0 a held direction starts walking; otherwise action starts an attack with
         // frame 11 to 14 by facing, state 4, zero velocity and playMusic(0).
         if (this.state == 0) {
            if (Controls.isDirectionHeld()) {
               this.state = 1;
            } else if (Controls.isActionPressed()) {
               if (this.facing == 3) {
                  this.setFrame(14, false);
               } else if (this.facing == 0) {
                  this.setFrame(11, false);
               } else if (this.facing == 2) {
                  this.setFrame(13, false);
               } else if (this.facing == 1) {
                  this.setFrame(12, false);
               }

               this.state = 4;
               this.velocityX = 0;
               this.velocityY = 0;
               GameCanvas2.playMusic(0);
            }
         }

         if (this.state == 1) {
            // While carrying, speed is timeStep / carrySpeed in place of the walk rate.
            if (GameCanvas2.collecting) {
               speed = (timeStep / GameCanvas2.carrySpeed) << 8;
            }

            // Each cardinal direction sets the facing and walk frame (7, 5, 4, 6 for directions 3,
            // 1, 0, 2); out of liquid that axis jumps straight to speed and the other axis is
            // zeroed.
            if (Controls.getDirection() == 3) {
               this.facing = 3;
               if (inLiquid) {
                  // In liquid the velocity ramps by dragX per update and clamps once another step
                  // would pass -speed: with speed 1024 it runs 0, -64, and so on to -960, then
                  // -1024; the cross axis decays by dragY and snaps to 0 within dragY.
                  if (speed + this.velocityX > this.dragX) {
                     this.velocityX -= this.dragX;
                  } else {
                     this.velocityX = -speed;
                  }

                  if (this.velocityY != 0) {
                     if (this.velocityY > 0) {
                        this.velocityY -= this.dragY;
                     } else if (this.velocityY < 0) {
                        this.velocityY += this.dragY;
                     }

                     if (Math.abs(this.velocityY) <= this.dragY) {
                        this.velocityY = 0;
                     }
                  }
               } else {
                  this.velocityX = -speed;
                  this.velocityY = 0;
               }

               if (this.frameIndex != 7) {
                  this.setFrame(7, true);
               }
            } else if (Controls.getDirection() == 1) {
               this.facing = 1;
               if (inLiquid) {
                  // Same ramp toward +speed; the later Y cases mirror these on the other axis.
                  if (speed - this.velocityX > this.dragX) {
                     this.velocityX += this.dragX;
                  } else {
                     this.velocityX = speed;
                  }

                  if (this.velocityY != 0) {
                     if (this.velocityY > 0) {
                        this.velocityY -= this.dragY;
                     } else if (this.velocityY < 0) {
                        this.velocityY += this.dragY;
                     }

                     if (Math.abs(this.velocityY) <= this.dragY) {
                        this.velocityY = 0;
                     }
                  }
               } else {
                  this.velocityX = speed;
                  this.velocityY = 0;
               }

               if (this.frameIndex != 5) {
                  this.setFrame(5, true);
               }
            } else if (Controls.getDirection() == 0) {
               this.facing = 0;
               if (inLiquid) {
                  if (speed + this.velocityY > this.dragY) {
                     this.velocityY -= this.dragY;
                  } else {
                     this.velocityY = -speed;
                  }

                  if (this.velocityX != 0) {
                     if (this.velocityX > 0) {
                        this.velocityX -= this.dragX;
                     } else if (this.velocityX < 0) {
                        this.velocityX += this.dragX;
                     }

                     if (Math.abs(this.velocityX) <= this.dragX) {
                        this.velocityX = 0;
                     }
                  }
               } else {
                  this.velocityX = 0;
                  this.velocityY = -speed;
               }

               if (this.frameIndex != 4) {
                  this.setFrame(4, true);
               }
            } else if (Controls.getDirection() == 2) {
               this.facing = 2;
               if (inLiquid) {
                  if (speed - this.velocityY > this.dragY) {
                     this.velocityY += this.dragY;
                  } else {
                     this.velocityY = speed;
                  }

                  if (this.velocityX != 0) {
                     if (this.velocityX > 0) {
                        this.velocityX -= this.dragX;
                     } else if (this.velocityX < 0) {
                        this.velocityX += this.dragX;
                     }

                     if (Math.abs(this.velocityX) <= this.dragX) {
                        this.velocityX = 0;
                     }
                  }
               } else {
                  this.velocityX = 0;
                  this.velocityY = speed;
               }

               if (this.frameIndex != 6) {
                  this.setFrame(6, true);
               }
            } else if (!GameCanvas2.collecting && Controls.getDirection() == 4) {
               // diagonal: scale by 1/sqrt(2)
               speed = (speed * 100) / 141;
               // Speed 1024 scales to 102400 / 141 = 726, about 2.8 pixels per axis and about 4
               // along the diagonal.
               if (inLiquid) {
                  if (speed + this.velocityX > this.dragX) {
                     this.velocityX -= this.dragX;
                  } else {
                     this.velocityX = -speed;
                  }

                  if (speed + this.velocityY > this.dragY) {
                     this.velocityY -= this.dragY;
                  } else {
                     this.velocityY = -speed;
                  }
               } else {
                  this.velocityX = -speed;
                  this.velocityY = -speed;
               }

               // Facing takes one axis of the diagonal: facing 2 or frame 6 turns to facing 3;
               // otherwise facing 1 or frame 5 turns to 0, and any other facing is kept.
               if (this.facing != 2 && this.frameIndex != 6) {
                  if (this.facing == 1 || this.frameIndex == 5) {
                     this.facing = 0;
                  }
               } else {
                  this.facing = 3;
               }

               if (this.facing == 3 && this.frameIndex != 7) {
                  this.setFrame(7, true);
               } else if (this.facing == 0 && this.frameIndex != 4) {
                  this.setFrame(4, true);
               }
            } else if (!GameCanvas2.collecting && Controls.getDirection() == 5) {
               speed = (speed * 100) / 141;
               if (inLiquid) {
                  if (speed - this.velocityX > this.dragX) {
                     this.velocityX += this.dragX;
                  } else {
                     this.velocityX = speed;
                  }

                  if (speed + this.velocityY > this.dragY) {
                     this.velocityY -= this.dragY;
                  } else {
                     this.velocityY = -speed;
                  }
               } else {
                  this.velocityX = speed;
                  this.velocityY = -speed;
               }

               // Facing 2 or frame 6 turns to facing 1; otherwise facing 3 or frame 7 turns to 0.
               if (this.facing != 2 && this.frameIndex != 6) {
                  if (this.facing == 3 || this.frameIndex == 7) {
                     this.facing = 0;
                  }
               } else {
                  this.facing = 1;
               }

               if (this.facing == 1 && this.frameIndex != 5) {
                  this.setFrame(5, true);
               } else if (this.facing == 0 && this.frameIndex != 4) {
                  this.setFrame(4, true);
               }
            } else if (!GameCanvas2.collecting && Controls.getDirection() == 6) {
               speed = (speed * 100) / 141;
               if (inLiquid) {
                  if (speed + this.velocityX > this.dragX) {
                     this.velocityX -= this.dragX;
                  } else {
                     this.velocityX = -speed;
                  }

                  if (speed - this.velocityY > this.dragY) {
                     this.velocityY += this.dragY;
                  } else {
                     this.velocityY = speed;
                  }
               } else {
                  this.velocityX = -speed;
                  this.velocityY = speed;
               }

               // Facing 0 or frame 4 turns to facing 3; otherwise facing 1 or frame 5 turns to 2.
               if (this.facing != 0 && this.frameIndex != 4) {
                  if (this.facing == 1 || this.frameIndex == 5) {
                     this.facing = 2;
                  }
               } else {
                  this.facing = 3;
               }

               if (this.facing == 3 && this.frameIndex != 7) {
                  this.setFrameWithFlags(7, true, 0);
               } else if (this.facing == 2 && this.frameIndex != 6) {
                  this.setFrameWithFlags(6, true, 0);
               }
            } else if (!GameCanvas2.collecting && Controls.getDirection() == 7) {
               speed = (speed * 100) / 141;
               if (inLiquid) {
                  if (speed - this.velocityX > this.dragX) {
                     this.velocityX += this.dragX;
                  } else {
                     this.velocityX = speed;
                  }

                  if (speed - this.velocityY > this.dragY) {
                     this.velocityY += this.dragY;
                  } else {
                     this.velocityY = speed;
                  }
               } else {
                  this.velocityX = speed;
                  this.velocityY = speed;
               }

               // Facing 0 or frame 4 turns to facing 1; otherwise facing 3 or frame 7 turns to 2.
               if (this.facing != 0 && this.frameIndex != 4) {
                  if (this.facing == 3 || this.frameIndex == 7) {
                     this.facing = 2;
                  }
               } else {
                  this.facing = 1;
               }

               if (this.facing == 1 && this.frameIndex != 5) {
                  this.setFrameWithFlags(5, true, 0);
               } else if (this.facing == 2 && this.frameIndex != 6) {
                  this.setFrameWithFlags(6, true, 0);
               }
            } else if (!GameCanvas2.collecting && Controls.isActionPressed()) {
               if (this.facing == 3) {
                  this.setFrameWithFlags(14, false, 0);
               } else if (this.facing == 0) {
                  this.setFrameWithFlags(11, false, 0);
               } else if (this.facing == 2) {
                  this.setFrameWithFlags(13, false, 0);
               } else if (this.facing == 1) {
                  this.setFrameWithFlags(12, false, 0);
               }

               this.state = 4;
               this.velocityX = 0;
               this.velocityY = 0;
               GameCanvas2.playMusic(0);
            } else if (GameCanvas2.collecting) {
               if (this.facing == 3) {
                  this.velocityX = -speed;
               } else if (this.facing == 0) {
                  this.velocityY = -speed;
               } else if (this.facing == 2) {
                  this.velocityY = speed;
               } else if (this.facing == 1) {
                  this.velocityX = speed;
               }
            }
         } else {
            // When the state 4 or state 6 animation ends, a collecting unit returns to state 1
            // moving toward its facing at carry speed; otherwise it idles in state 0.
            if ((this.state == 6 || this.state == 4) && this.isFinished()) {
               if (GameCanvas2.collecting) {
                  speed = (timeStep / GameCanvas2.carrySpeed) << 8;
                  if (this.facing == 3) {
                     this.setFrameWithFlags(7, true, 0);
                     this.velocityX = -speed;
                     this.velocityY = 0;
                  } else if (this.facing == 0) {
                     this.setFrameWithFlags(4, true, 0);
                     this.velocityX = 0;
                     this.velocityY = -speed;
                  } else if (this.facing == 2) {
                     this.setFrameWithFlags(6, true, 0);
                     this.velocityX = 0;
                     this.velocityY = speed;
                  } else if (this.facing == 1) {
                     this.setFrameWithFlags(5, true, 0);
                     this.velocityX = speed;
                     this.velocityY = 0;
                  }

                  this.state = 1;
               } else {
                  this.state = 0;
                  if (this.facing == 3) {
                     this.setFrame(3, true);
                  } else if (this.facing == 0) {
                     this.setFrame(0, true);
                  } else if (this.facing == 2) {
                     this.setFrame(2, true);
                  } else if (this.facing == 1) {
                     this.setFrame(1, true);
                  }
               }
            }

            // State 13 keeps the cursor shown and waits for presses counted by
            // GameCanvas2.countFireInput; at 5 or more it sets active, starts a blink timer of 16
            // and returns to idle.
            if (this.state == 13) {
               GameCanvas2.countFireInput();
               Controls.cursorActive = true;
               if (Controls.firePresses >= 5) {
                  this.active = true;
                  this.blinkTimer = 16;
                  if (this.facing == 3) {
                     this.setFrameWithFlags(3, true, 0);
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
   
      
      // Runs on every path, including dying and after the label break; on a trap or hazard both
      // velocities are quartered before rounding, so 1024 becomes 256, and because the shift
      // floors, -5 becomes -2.
      if(!this.onPlatform && this.state != 2 && this.state !=12){
         boolean onTrap = GameCanvas2.isTrapTile(this.posX/24, this.posY/24);
         boolean  onHazard = GameCanvas2.isHazardTile(this.posX/24, this.posY/24);
         
         if(onTrap || onHazard){
            this.velocityX >>= 2;
            this.velocityY >>= 2;
         }
   
      }
      
      // round fixed-point velocity to whole pixels
      int vx = (this.velocityX+0x80) >> 8;
      // Adding 0x80 before the shift rounds halves upward: 384, 1.5 pixels, gives 2, while -384
      // gives -1 because the shift floors.
      int vy = (this.velocityY+0x80) >> 8;
      
      // While aiming, the unit drifts toward positive X by timeStep / aimRange pixels each update,
      // plus its velocity; the velocity step alone is undone when it lands within 24 pixels of
      // either horizontal view edge, within 40 pixels of the top, or past the bottom.
      if (GameCanvas2.aiming) {
      
         {
            int drift = timeStep / GameCanvas2.aimRange;
            int fallStep = timeStep / 6;
            
            this.posX += drift;
            
            this.posX += vx;
            this.posY += vy;
            
            if (this.posX <= GameCanvas2.cameraX + 0x18 || this.posX >= -0x18 + GameCanvas2.cameraX + GameCanvas2.viewWidth) {
               this.posX -= vx;
            }
            
            if (this.posY - 0x28 <= GameCanvas2.cameraY || this.posY >= GameCanvas2.cameraY + GameCanvas2.viewHeight) {
               this.posY -= vy;
            }
            // State 10 rises by fallStep per update, then snaps to lastPosY and returns to state
            // 7, so the drop ends where it began.
            if(this.state == 10){
            
               if(this.posY > this.lastPosY){
                  this.posY -= fallStep;
               }
               else{
                  this.posY = this.lastPosY;
                  this.state = 7;
               }
               
               
            }
            else if(this.state== 8){
               this.posY += fallStep;
               
               int tx = this.posX / 24;
               int ty = this.posY / 24;
               
               int fallDistance = this.posY - this.lastPosY;
               boolean collided = false;
               
               
               if(this.posY - (GameCanvas2.cameraY ) >= GameCore.canvasHeight - 35){
                  collided = true;
               
                  this.posY -= fallStep;
               }
               else if(fallDistance >= 24 && fallDistance < 48){
                  if(GameCanvas2.getTileHeight(tx, ty) == 2){
                     collided = true;
                  }
               }
               else if(fallDistance >= 48 && fallDistance < 72){
                  if(GameCanvas2.getTileHeight(tx, ty) >= 1){
                     collided = true;
                  }
               }
               else if(fallDistance >= 72){
                  collided = true;
               }
               // Stopping plays frame 27 in state 9, which also arms the unit stun check at the
               // end of update.
               if(collided){
                  this.setFrameWithFlags(27, false, 0);
                  this.state = 9;
               }
            }
            else if(this.state == 9){
               // After the impact animation, frame 22 and state 10 begin the rise.
               if(this.isFinished()){
               
                  this.setFrameWithFlags(22, true, 0);
                  this.state = 10;
               }
            
            }
            else if(this.state == 11){
               // State 11 returns straight to state 7 once its animation finishes.
               if(this.isFinished()){
               
                  this.setFrameWithFlags(22, true, 0);
                  this.state = 7;
               }
            
            }
         }
      }
      // Velocity moves the unit only in states 1, 2 and 3, one axis at a time so a blocked axis
      // leaves the other free; each step is undone if Controls.isFree rejects it, except
      // horizontal steps in state 2.
      if (this.state == 1 || this.state == 3 || this.state == 2) {
         if (vx != 0) {
            this.posX += vx;
            if (this.state != 2 && !Controls.isFree(this)) {
               this.posX -= vx;
            }
         }

         if (vy != 0) {
            this.posY += vy;
            if (!Controls.isFree(this)) {
               this.posY -= vy;
            }
         }
      }
      // With world bounds active, the position is clamped into the camera limits after all
      // movement.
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

      // Both calls run after every state and position change, so they see this update's results.
      this.setPosition(this.posX, this.posY);
      this.tick(timeStep);
      // In states 4 and 9 the scan stops at the first null slot and stuns each unit whose animType
      // is 4, whose state is not 6, whose value is positive and which overlaps the attack box
      // offset from this unit, passing this unit's X.
      if (this.state == 4 || this.state == 9) {
         for (int i = 0; i < GameCanvas2.unitActors.length && GameCanvas2.unitActors[i] != null; i++) {
            Unit npc;
            if (GameCanvas2.unitActors[i].animType == 4 && GameCanvas2.unitActors[i].state != 6
                  && (npc = GameCanvas2.unitActors[i]).hitsRect(this.posX + this.attackOffsetX, this.posY + this.attackOffsetY, this.attackWidth, this.attackHeight) && npc.value > 0) {
               npc.stun(this.posX);
            }
         }
      }
   }
}
