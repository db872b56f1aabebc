final public class Player3 extends Unit {
   private static int speed;

   public int velocityX = 0;
   public int velocityY = 0;

   private int dragX =  0;
   private int dragY = 0;

   Player3() {
      Player3 playerOne = this;
      GameCanvas2.statusBar = new PackedImage(ResourceLoader.load(33555075));
      LevelData.loadSection(3, 0);
      playerOne.setType(3, 0);
      playerOne.setFrameWithFlags(1, true, 0);
      playerOne.typeId = 1;
      playerOne.state = 0;
   }

   public final void reloadSequence() {
      LevelData.unloadLayer(3, 0);
   }

   public final void update(int timeStep) {
      Controls.reset();
      // speeds are fixed point with 8 fractional bits
      speed = (timeStep / 12) << 8;
      this.render(3);
      int stepTime = timeStep;
      Player3 offsetY = this;
      update:
      if (GameCanvas2.dying) {
         if (offsetY.state == 12 && offsetY.isFinished()) {
            if (offsetY.typeId != 3 && offsetY.typeId != 0) {
               offsetY.setFrameWithFlags(32, true, 0);
            } else {
               offsetY.setFrameWithFlags(30, true, 0);
            }

            GameCanvas2.runScene(102);
         }

      } else {
         if (GameCanvas2.collecting) {
            if (offsetY.typeId == 3) {
               Controls.clearDirection(2);
            } else if (offsetY.typeId == 1) {
               Controls.clearDirection(1);
            } else if (offsetY.typeId == 0) {
               Controls.clearDirection(4);
            } else if (offsetY.typeId == 2) {
               Controls.clearDirection(3);
            }
         } else if (GameCanvas2.aiming) {
            GameCanvas2.checkTextTriggers(offsetY.posX, offsetY.posY);
            offsetY.velocityX = 0;
            offsetY.velocityY = 0;
            if (offsetY.state == 7) {
               int moveSpeed = stepTime / GameCanvas2.aimRange << 8;
               int reducedSpeed = moveSpeed * 60 / 100;
               if (Controls.getDirection() == 3) {
                  offsetY.velocityX = -reducedSpeed;
               } else if (Controls.getDirection() == 1) {
                  offsetY.velocityX = reducedSpeed;
               } else if (Controls.getDirection() == 0) {
                  offsetY.velocityY = -reducedSpeed;
               } else if (Controls.getDirection() == 2) {
                  offsetY.velocityY = reducedSpeed;
               } else if (Controls.isActionPressed()) {
                  offsetY.setFrameWithFlags(23, true, 0);
                  offsetY.state = 8;
                  offsetY.lastPosY = offsetY.posY;
               }
            }

            break update;
         }

         // probe point half a body ahead in the facing direction
         int probeY = 0;
         int probeX = 0;
         if (offsetY.typeId == 0) {
            probeY = -(offsetY.collisionHeight >> 1);
         } else if (offsetY.typeId == 2) {
            probeY = offsetY.collisionHeight >> 1;
         } else if (offsetY.typeId == 3) {
            probeX = -(offsetY.collisionWidth >> 1);
         } else if (offsetY.typeId == 1) {
            probeX = offsetY.collisionWidth >> 1;
         }

         GameCanvas2.checkTextTriggers(offsetY.posX + probeX, offsetY.posY + probeY);
         boolean facingSolid;
         if (facingSolid = GameCanvas2.isSolidTile(offsetY.posX + probeX, offsetY.posY + probeY)) {
            offsetY.state = 3;
         }

         if (offsetY.state == 3) {
            if (!facingSolid) {
               if (offsetY.typeId == 3) {
                  offsetY.setFrame(3, true);
               } else if (offsetY.typeId == 0) {
                  offsetY.setFrame(0, true);
               } else if (offsetY.typeId == 2) {
                  offsetY.setFrame(2, true);
               } else if (offsetY.typeId == 1) {
                  offsetY.setFrame(1, true);
               }

               if (GameCanvas2.collecting) {
                  offsetY.state = 1;
                  speed = (stepTime / GameCanvas2.carrySpeed) << 8;
                  if (offsetY.typeId == 2) {
                     offsetY.setFrame(6, true);
                     offsetY.velocityY = speed;
                  } else {
                     offsetY.setFrame(4, true);
                     offsetY.velocityY = -speed;
                     Controls.clearDirection(1);
                     Controls.clearDirection(2);
                  }
               } else {
                  offsetY.state = 0;
               }
            } else {
               speed = (stepTime / 6) << 8;
               if (GameCanvas2.collecting && offsetY.typeId == 0) {
                  offsetY.typeId = 0;
                  if (offsetY.frameIndex != 4) {
                     offsetY.setFrame(4, true);
                  }

                  speed = ((stepTime / 12) >> 1) << 8;
                  offsetY.velocityX = 0;
                  offsetY.velocityY = -speed;
               } else if (Controls.getDirection() == 0) {
                  if (offsetY.state != 1) {
                     offsetY.typeId = 0;
                     if (offsetY.frameIndex != 4) {
                        offsetY.setFrame(4, true);
                     }

                     offsetY.state = 1;
                  }

                  speed = ((stepTime / 12) >> 1) << 8;
                  offsetY.velocityX = 0;
                  offsetY.velocityY = -speed;
                  break update;
               } else {
                  offsetY.typeId = 2;
                  if (offsetY.frameIndex != 10) {
                     offsetY.setFrame(10, true);
                  }

                  offsetY.velocityX = 0;
                  if (!GameCanvas2.isSolidTile(offsetY.posX + probeX, offsetY.posY + probeY + (speed >> 8))) {
                     offsetY.velocityY = (stepTime / 12) << 8;
                  } else {
                     offsetY.velocityY = speed;
                  }
               }

               int pushStep = speed >> 9;
               if (Controls.getDirection() == 3) {
                  offsetY.posX -= pushStep;
                  if (!Controls.canMove(3, -(offsetY.collisionWidth >> 1) + offsetY.posX, -(offsetY.collisionHeight >> 1) + offsetY.posY, offsetY.collisionWidth, offsetY.collisionHeight)) {
                     offsetY.posX += pushStep;
                     if (Controls.pushAgainst(offsetY)) {
                        GameCanvas2.moveCamera(-pushStep, 0);
                     }

                     offsetY.posX -= pushStep;
                  } else {
                     offsetY.posX += pushStep;
                  }
               } else if (Controls.getDirection() == 1) {
                  offsetY.posX += pushStep;
                  if (!Controls.canMove(1, -(offsetY.collisionWidth >> 1) + offsetY.posX, -(offsetY.collisionHeight >> 1) + offsetY.posY, offsetY.collisionWidth, offsetY.collisionHeight)) {
                     offsetY.posX -= pushStep;
                     if (Controls.pushAgainst(offsetY)) {
                        GameCanvas2.moveCamera(pushStep, 0);
                     }

                     offsetY.posX += pushStep;
                  } else {
                     offsetY.posX -= pushStep;
                  }
               }
            }
         }

         int tileKind = GameCanvas2.getTileKind(offsetY.posX, offsetY.posY);
         Controls.cursorActive = false;
         if (tileKind > 0) {
            if (Controls.isActionPressed()) {
               if (tileKind == 2 && offsetY.typeId == 1) {
                  offsetY.setFrame(8, false);
                  offsetY.typeId = 1;
                  offsetY.state = 2;
               } else if (tileKind == 3 && offsetY.typeId == 3) {
                  offsetY.setFrame(9, false);
                  offsetY.typeId = 3;
                  offsetY.state = 2;
               }
            } else if ((tileKind == 2 && offsetY.typeId == 1 || tileKind == 3 && offsetY.typeId == 3) && (Controls.cursorActive = true) && GameCanvas2.cursorActor.frameIndex != 10) {
               GameCanvas2.cursorActor.setFrameWithFlags(10, true, 0);
            }
         }

         boolean inLiquid;
         if (inLiquid = GameCanvas2.isLiquidTile(offsetY.posX / 24, offsetY.posY / 24)) {
            offsetY.dragX = 64;
            offsetY.dragY = 64;
         } else {
            offsetY.dragX = 0;
            offsetY.dragY = 0;
         }

         if (!offsetY.blocked && offsetY.state != 2 && offsetY.state != 12) {
            boolean onTrap = GameCanvas2.isTrapTile(offsetY.posX / 24, offsetY.posY / 24);
            boolean onHazard = GameCanvas2.isHazardTile(offsetY.posX / 24, offsetY.posY / 24);
            if (onTrap || onHazard) {
               GameCanvas2.onPlayerHit();
            }
         }

         if (offsetY.state == 2) {
            if (offsetY.isFinished()) {
               if (offsetY.typeId == 1) {
                  offsetY.setFrame(1, true);
               } else if (offsetY.typeId == 3) {
                  offsetY.setFrame(3, true);
               }

               offsetY.velocityX = 0;
               offsetY.velocityY = 0;
               offsetY.state = 0;
               SoftKeys.clearActive(64);
               SoftKeys.clearActive(32);
               SoftKeys.clearActive(256);
               SoftKeys.clearActive(128);
               SoftKeys.clearActive(16777216);
            } else {
               speed = (stepTime / 6) << 8;
               if (offsetY.typeId == 1) {
                  offsetY.velocityX = speed;
               } else {
                  offsetY.velocityX = -speed;
               }

               offsetY.velocityY = 0;
            }
         }

         if (!GameCanvas2.collecting && offsetY.state != 0 && offsetY.state != 4 && offsetY.state != 12 && offsetY.state != 2 && offsetY.state != 3 && offsetY.state != 6 && offsetY.state != 13 && !Controls.isActionHeld()) {
            if (inLiquid) {
               if (Math.abs(offsetY.velocityX) < 64) {
                  offsetY.velocityX = 0;
               }

               if (Math.abs(offsetY.velocityY) < 64) {
                  offsetY.velocityY = 0;
               }

               if (offsetY.velocityX > 0) {
                  offsetY.velocityX -= offsetY.dragX;
               } else if (offsetY.velocityX < 0) {
                  offsetY.velocityX += offsetY.dragX;
               }

               if (offsetY.velocityY > 0) {
                  offsetY.velocityY -= offsetY.dragY;
               } else if (offsetY.velocityY < 0) {
                  offsetY.velocityY += offsetY.dragY;
               }

               if (offsetY.velocityX == 0 && offsetY.velocityY == 0) {
                  offsetY.state = 0;
               }
            } else {
               offsetY.state = 0;
               offsetY.velocityX = 0;
               offsetY.velocityY = 0;
            }

            if (offsetY.typeId == 3) {
               offsetY.setFrame(3, true);
            } else if (offsetY.typeId == 0) {
               offsetY.setFrame(0, true);
            } else if (offsetY.typeId == 2) {
               offsetY.setFrame(2, true);
            } else if (offsetY.typeId == 1) {
               offsetY.setFrame(1, true);
            }
         }

         if (offsetY.state == 0) {
            if (Controls.isActionHeld()) {
               offsetY.state = 1;
            } else if (Controls.isActionPressed()) {
               if (offsetY.typeId == 3) {
                  offsetY.setFrame(14, false);
               } else if (offsetY.typeId == 0) {
                  offsetY.setFrame(11, false);
               } else if (offsetY.typeId == 2) {
                  offsetY.setFrame(13, false);
               } else if (offsetY.typeId == 1) {
                  offsetY.setFrame(12, false);
               }

               offsetY.state = 4;
               offsetY.velocityX = 0;
               offsetY.velocityY = 0;
               GameCanvas2.playLevel(0);
            }
         }

         if (offsetY.state == 1) {
            if (GameCanvas2.collecting) {
               speed = (stepTime / GameCanvas2.carrySpeed) << 8;
            }

            if (Controls.getDirection() == 3) {
               offsetY.typeId = 3;
               if (inLiquid) {
                  if (speed + offsetY.velocityX > offsetY.dragX) {
                     offsetY.velocityX -= offsetY.dragX;
                  } else {
                     offsetY.velocityX = -speed;
                  }

                  if (offsetY.velocityY != 0) {
                     if (offsetY.velocityY > 0) {
                        offsetY.velocityY -= offsetY.dragY;
                     } else if (offsetY.velocityY < 0) {
                        offsetY.velocityY += offsetY.dragY;
                     }

                     if (Math.abs(offsetY.velocityY) <= offsetY.dragY) {
                        offsetY.velocityY = 0;
                     }
                  }
               } else {
                  offsetY.velocityX = -speed;
                  offsetY.velocityY = 0;
               }

               if (offsetY.frameIndex != 7) {
                  offsetY.setFrame(7, true);
               }
            } else if (Controls.getDirection() == 1) {
               offsetY.typeId = 1;
               if (inLiquid) {
                  if (speed - offsetY.velocityX > offsetY.dragX) {
                     offsetY.velocityX += offsetY.dragX;
                  } else {
                     offsetY.velocityX = speed;
                  }

                  if (offsetY.velocityY != 0) {
                     if (offsetY.velocityY > 0) {
                        offsetY.velocityY -= offsetY.dragY;
                     } else if (offsetY.velocityY < 0) {
                        offsetY.velocityY += offsetY.dragY;
                     }

                     if (Math.abs(offsetY.velocityY) <= offsetY.dragY) {
                        offsetY.velocityY = 0;
                     }
                  }
               } else {
                  offsetY.velocityX = speed;
                  offsetY.velocityY = 0;
               }

               if (offsetY.frameIndex != 5) {
                  offsetY.setFrame(5, true);
               }
            } else if (Controls.getDirection() == 0) {
               offsetY.typeId = 0;
               if (inLiquid) {
                  if (speed + offsetY.velocityY > offsetY.dragY) {
                     offsetY.velocityY -= offsetY.dragY;
                  } else {
                     offsetY.velocityY = -speed;
                  }

                  if (offsetY.velocityX != 0) {
                     if (offsetY.velocityX > 0) {
                        offsetY.velocityX -= offsetY.dragX;
                     } else if (offsetY.velocityX < 0) {
                        offsetY.velocityX += offsetY.dragX;
                     }

                     if (Math.abs(offsetY.velocityX) <= offsetY.dragX) {
                        offsetY.velocityX = 0;
                     }
                  }
               } else {
                  offsetY.velocityX = 0;
                  offsetY.velocityY = -speed;
               }

               if (offsetY.frameIndex != 4) {
                  offsetY.setFrame(4, true);
               }
            } else if (Controls.getDirection() == 2) {
               offsetY.typeId = 2;
               if (inLiquid) {
                  if (speed - offsetY.velocityY > offsetY.dragY) {
                     offsetY.velocityY += offsetY.dragY;
                  } else {
                     offsetY.velocityY = speed;
                  }

                  if (offsetY.velocityX != 0) {
                     if (offsetY.velocityX > 0) {
                        offsetY.velocityX -= offsetY.dragX;
                     } else if (offsetY.velocityX < 0) {
                        offsetY.velocityX += offsetY.dragX;
                     }

                     if (Math.abs(offsetY.velocityX) <= offsetY.dragX) {
                        offsetY.velocityX = 0;
                     }
                  }
               } else {
                  offsetY.velocityX = 0;
                  offsetY.velocityY = speed;
               }

               if (offsetY.frameIndex != 6) {
                  offsetY.setFrame(6, true);
               }
            } else if (!GameCanvas2.collecting && Controls.getDirection() == 4) {
               // diagonal: scale by 1/sqrt(2)
               speed = (speed * 100) / 141;
               if (inLiquid) {
                  if (speed + offsetY.velocityX > offsetY.dragX) {
                     offsetY.velocityX -= offsetY.dragX;
                  } else {
                     offsetY.velocityX = -speed;
                  }

                  if (speed + offsetY.velocityY > offsetY.dragY) {
                     offsetY.velocityY -= offsetY.dragY;
                  } else {
                     offsetY.velocityY = -speed;
                  }
               } else {
                  offsetY.velocityX = -speed;
                  offsetY.velocityY = -speed;
               }

               if (offsetY.typeId != 2 && offsetY.frameIndex != 6) {
                  if (offsetY.typeId == 1 || offsetY.frameIndex == 5) {
                     offsetY.typeId = 0;
                  }
               } else {
                  offsetY.typeId = 3;
               }

               if (offsetY.typeId == 3 && offsetY.frameIndex != 7) {
                  offsetY.setFrame(7, true);
               } else if (offsetY.typeId == 0 && offsetY.frameIndex != 4) {
                  offsetY.setFrame(4, true);
               }
            } else if (!GameCanvas2.collecting && Controls.getDirection() == 5) {
               speed = (speed * 100) / 141;
               if (inLiquid) {
                  if (speed - offsetY.velocityX > offsetY.dragX) {
                     offsetY.velocityX += offsetY.dragX;
                  } else {
                     offsetY.velocityX = speed;
                  }

                  if (speed + offsetY.velocityY > offsetY.dragY) {
                     offsetY.velocityY -= offsetY.dragY;
                  } else {
                     offsetY.velocityY = -speed;
                  }
               } else {
                  offsetY.velocityX = speed;
                  offsetY.velocityY = -speed;
               }

               if (offsetY.typeId != 2 && offsetY.frameIndex != 6) {
                  if (offsetY.typeId == 3 || offsetY.frameIndex == 7) {
                     offsetY.typeId = 0;
                  }
               } else {
                  offsetY.typeId = 1;
               }

               if (offsetY.typeId == 1 && offsetY.frameIndex != 5) {
                  offsetY.setFrame(5, true);
               } else if (offsetY.typeId == 0 && offsetY.frameIndex != 4) {
                  offsetY.setFrame(4, true);
               }
            } else if (!GameCanvas2.collecting && Controls.getDirection() == 6) {
               speed = (speed * 100) / 141;
               if (inLiquid) {
                  if (speed + offsetY.velocityX > offsetY.dragX) {
                     offsetY.velocityX -= offsetY.dragX;
                  } else {
                     offsetY.velocityX = -speed;
                  }

                  if (speed - offsetY.velocityY > offsetY.dragY) {
                     offsetY.velocityY += offsetY.dragY;
                  } else {
                     offsetY.velocityY = speed;
                  }
               } else {
                  offsetY.velocityX = -speed;
                  offsetY.velocityY = speed;
               }

               if (offsetY.typeId != 0 && offsetY.frameIndex != 4) {
                  if (offsetY.typeId == 1 || offsetY.frameIndex == 5) {
                     offsetY.typeId = 2;
                  }
               } else {
                  offsetY.typeId = 3;
               }

               if (offsetY.typeId == 3 && offsetY.frameIndex != 7) {
                  offsetY.setFrameWithFlags(7, true, 0);
               } else if (offsetY.typeId == 2 && offsetY.frameIndex != 6) {
                  offsetY.setFrameWithFlags(6, true, 0);
               }
            } else if (!GameCanvas2.collecting && Controls.getDirection() == 7) {
               speed = (speed * 100) / 141;
               if (inLiquid) {
                  if (speed - offsetY.velocityX > offsetY.dragX) {
                     offsetY.velocityX += offsetY.dragX;
                  } else {
                     offsetY.velocityX = speed;
                  }

                  if (speed - offsetY.velocityY > offsetY.dragY) {
                     offsetY.velocityY += offsetY.dragY;
                  } else {
                     offsetY.velocityY = speed;
                  }
               } else {
                  offsetY.velocityX = speed;
                  offsetY.velocityY = speed;
               }

               if (offsetY.typeId != 0 && offsetY.frameIndex != 4) {
                  if (offsetY.typeId == 3 || offsetY.frameIndex == 7) {
                     offsetY.typeId = 2;
                  }
               } else {
                  offsetY.typeId = 1;
               }

               if (offsetY.typeId == 1 && offsetY.frameIndex != 5) {
                  offsetY.setFrameWithFlags(5, true, 0);
               } else if (offsetY.typeId == 2 && offsetY.frameIndex != 6) {
                  offsetY.setFrameWithFlags(6, true, 0);
               }
            } else if (!GameCanvas2.collecting && Controls.isActionPressed()) {
               if (offsetY.typeId == 3) {
                  offsetY.setFrameWithFlags(14, false, 0);
               } else if (offsetY.typeId == 0) {
                  offsetY.setFrameWithFlags(11, false, 0);
               } else if (offsetY.typeId == 2) {
                  offsetY.setFrameWithFlags(13, false, 0);
               } else if (offsetY.typeId == 1) {
                  offsetY.setFrameWithFlags(12, false, 0);
               }

               offsetY.state = 4;
               offsetY.velocityX = 0;
               offsetY.velocityY = 0;
               GameCanvas2.playLevel(0);
            } else if (GameCanvas2.collecting) {
               if (offsetY.typeId == 3) {
                  offsetY.velocityX = -speed;
               } else if (offsetY.typeId == 0) {
                  offsetY.velocityY = -speed;
               } else if (offsetY.typeId == 2) {
                  offsetY.velocityY = speed;
               } else if (offsetY.typeId == 1) {
                  offsetY.velocityX = speed;
               }
            }
         } else {
            if ((offsetY.state == 6 || offsetY.state == 4) && offsetY.isFinished()) {
               if (GameCanvas2.collecting) {
                  speed = (stepTime / GameCanvas2.carrySpeed) << 8;
                  if (offsetY.typeId == 3) {
                     offsetY.setFrameWithFlags(7, true, 0);
                     offsetY.velocityX = -speed;
                     offsetY.velocityY = 0;
                  } else if (offsetY.typeId == 0) {
                     offsetY.setFrameWithFlags(4, true, 0);
                     offsetY.velocityX = 0;
                     offsetY.velocityY = -speed;
                  } else if (offsetY.typeId == 2) {
                     offsetY.setFrameWithFlags(6, true, 0);
                     offsetY.velocityX = 0;
                     offsetY.velocityY = speed;
                  } else if (offsetY.typeId == 1) {
                     offsetY.setFrameWithFlags(5, true, 0);
                     offsetY.velocityX = speed;
                     offsetY.velocityY = 0;
                  }

                  offsetY.state = 1;
               } else {
                  offsetY.state = 0;
                  if (offsetY.typeId == 3) {
                     offsetY.setFrame(3, true);
                  } else if (offsetY.typeId == 0) {
                     offsetY.setFrame(0, true);
                  } else if (offsetY.typeId == 2) {
                     offsetY.setFrame(2, true);
                  } else if (offsetY.typeId == 1) {
                     offsetY.setFrame(1, true);
                  }
               }
            }

            if (offsetY.state == 13) {
               GameCanvas2.countFireInput();
               Controls.cursorActive = true;
               if (Controls.holdTicks >= 5) {
                  offsetY.active = true;
                  offsetY.blinkTimer = 16;
                  if (offsetY.typeId == 3) {
                     offsetY.setFrameWithFlags(3, true, 0);
                  } else if (offsetY.typeId == 0) {
                     offsetY.setFrameWithFlags(0, true, 0);
                  } else if (offsetY.typeId == 2) {
                     offsetY.setFrameWithFlags(2, true, 0);
                  } else if (offsetY.typeId == 1) {
                     offsetY.setFrameWithFlags(1, true, 0);
                  }

                  offsetY.state = 0;
                  Controls.cursorActive = false;
               }
            }
         }
      }
   
      int deltaTime = timeStep;
      Player3 self = this;
      
      if(!self.blocked && self.state != 2 && self.state !=12){
         boolean onGlue = GameCanvas2.isTrapTile(self.posX/24, self.posY/24);
         boolean  hazardZone = GameCanvas2.isHazardTile(self.posX/24, self.posY/24);
         
         if(onGlue || hazardZone){
            self.velocityX >>= 2;
            self.velocityY >>= 2;
         }
   
      }
      
      // round fixed-point velocity to whole pixels
      int vx = (self.velocityX+0x80) >> 8;
      int vy = (self.velocityY+0x80) >> 8;
      
      if (GameCanvas2.aiming) {
      
         {
            int diffU = deltaTime / GameCanvas2.aimRange;
            int diffZ = deltaTime / 6;
            
            self.posX += diffU;
            
            self.posX += vx;
            self.posY += vy;
            
            if (self.posX <= GameCanvas2.cameraX + 0x18 || self.posX >= -0x18 + GameCanvas2.cameraX + GameCanvas2.viewWidth) {
               self.posX -= vx;
            }
            
            if (self.posY - 0x28 <= GameCanvas2.cameraY || self.posY >= GameCanvas2.cameraY + GameCanvas2.viewHeight) {
               self.posY -= vy;
            }
            if(self.state == 10){
            
               if(self.posY > self.lastPosY){
                  self.posY -= diffZ;
               }
               else{
                  self.posY = self.lastPosY;
                  self.state = 7;
               }
               
               
            }
            else if(self.state== 8){
               self.posY += diffZ;
               
               int tx = self.posX / 24;
               int ty = self.posY / 24;
               
               int delta = self.posY - self.lastPosY;
               boolean collided = false;
               
               
               if(self.posY - (GameCanvas2.cameraY ) >= GameCore.canvasHeight - 35){
                  collided = true;
               
                  self.posY -= diffZ;
               }
               else if(delta >= 24 && delta < 48){
                  if(GameCanvas2.getTileDirection(tx, ty) == 2){
                     collided = true;
                  }
               }
               else if(delta >= 48 && delta < 72){
                  if(GameCanvas2.getTileDirection(tx, ty) >= 1){
                     collided = true;
                  }
               }
               else if(delta >= 72){
                  collided = true;
               }
               if(collided){
                  self.setFrameWithFlags(27, false, 0);
                  self.state = 9;
               }
            }
            else if(self.state == 9){
               if(self.isFinished()){
               
                  self.setFrameWithFlags(22, true, 0);
                  self.state = 10;
               }
            
            }
            else if(self.state == 11){
               if(self.isFinished()){
               
                  self.setFrameWithFlags(22, true, 0);
                  self.state = 7;
               }
            
            }
         }
      }
      if (self.state == 1 || self.state == 3 || self.state == 2) {
         if (vx != 0) {
            self.posX += vx;
            if (self.state != 2 && !Controls.isFree(self)) {
               self.posX -= vx;
            }
         }

         if (vy != 0) {
            self.posY += vy;
            if (!Controls.isFree(self)) {
               self.posY -= vy;
            }
         }
      }
      if (GameCanvas2.worldBoundsActive) {
         if (self.posX < GameCanvas2.camMinX) {
            self.posX = GameCanvas2.camMinX;
         } else if (self.posX > GameCanvas2.camMaxX) {
            self.posX = GameCanvas2.camMaxX;
         }

         if (self.posY < GameCanvas2.camMinY) {
            self.posY = GameCanvas2.camMinY;
         } else if (self.posY > GameCanvas2.camMaxY) {
            self.posY = GameCanvas2.camMaxY;
         }

      
      }

      self.setPosition(self.posX, self.posY);
      this.tick(timeStep);
      if (this.state == 4 || this.state == 9) {
         Sprite attacker = this;
         for (int i = 0; i < GameCanvas2.unitActors.length && GameCanvas2.unitActors[i] != null; i++) {
            Unit npc;
            if (GameCanvas2.unitActors[i].animType == 4 && GameCanvas2.unitActors[i].state != 6
                  && (npc = GameCanvas2.unitActors[i]).hitsRect(attacker.posX + attacker.attackOffsetX, attacker.posY + attacker.attackOffsetY, attacker.attackWidth, attacker.attackHeight) && npc.value > 0) {
               npc.stun(attacker.posX);
            }
         }
      }
   }
}
