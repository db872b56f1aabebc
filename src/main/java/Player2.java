public final class Player2 extends Unit {
   private static int maxSpeed;
   public int velX = 0;
   public int velY = 0;
   private int frictionX = 0;
   private int frictionY = 0;

   Player2() {
      Game.playerAsset = new Asset(ResourceTable.get(33555185));
      Resources.loadSection(7, 0);
      this.setType(7, 0);
      this.setFrameWithFlags(1, true, 0);
      this.typeId = 1;
      Resources.loadSection(8, 0);
      Game.bossActor = new Unit(8);
      Game.bossActor.setType(8, 0);
      Game.bossActor.setFrameWithFlags(0, true, 0);
      Game.bossActor.active = false;
   }

   public final void reloadSequence() {
      Resources.unloadLayer(7, 0);
   }

   public final void resetPosition(int delta) {
      Input.reset();
      maxSpeed = delta / 12 << 8;
      this.render(3);
      update:
      if (Game.dying) {
         if (this.state == 9 && this.isFinished()) {
            if (this.typeId != 3 && this.typeId != 0) {
               this.setFrameWithFlags(21, true, 0);
            } else {
               this.setFrameWithFlags(21, true, 2);
            }

            Game.runScene(102);
         }
      } else {
         if (Game.secondAiming) {
            Game.checkTextTriggers(this.posX, this.posY);
            this.velX = 0;
            this.velY = 0;
            if (this.state == 11) {
               int aimSpeed = (delta / Game.secondAimRange << 8) * 60 / 100;
               if (Input.getDirection() == 3) {
                  this.velX = -aimSpeed;
               } else if (Input.getDirection() == 1) {
                  this.velX = aimSpeed;
               } else if (Input.getDirection() == 0) {
                  this.velY = -aimSpeed;
               } else if (Input.getDirection() == 2) {
                  this.velY = aimSpeed;
               } else if (Input.isFirePressed()) {
                  this.setFrameWithFlags(23, false, 0);
                  this.state = 12;
               }
            } else if (this.state == 12 && this.isFinished()) {
               this.state = 11;
               this.setFrameWithFlags(22, true, 0);
            }
         } else {
            if (Game.spawnActive) {
               Input.clearDirection(4);
               Input.clearDirection(3);
               Input.clearDirection(0);
            }

            if (Game.collecting) {
               if (this.typeId == 3) {
                  Input.clearDirection(2);
               } else if (this.typeId == 1) {
                  Input.clearDirection(1);
               } else if (this.typeId == 0) {
                  Input.clearDirection(4);
               } else if (this.typeId == 2) {
                  Input.clearDirection(3);
               }
            }

            // probe point at the edge the player is facing
            int offsetX = 0;
            int offsetY = 0;
            if (this.typeId == 0) {
               offsetY = -(this.collisionHeight >> 1);
            } else if (this.typeId == 2) {
               offsetY = this.collisionHeight >> 1;
            } else if (this.typeId == 3) {
               offsetX = -(this.collisionWidth >> 1);
            } else if (this.typeId == 1) {
               offsetX = this.collisionWidth >> 1;
            }

            Game.checkTextTriggers(this.posX + offsetX, this.posY + offsetY);
            boolean onSolid;
            if (onSolid = Game.isSolidTile(this.posX + offsetX, this.posY + offsetY)) {
               this.state = 3;
            }

            if (this.state == 3) {
               if (onSolid) {
                  maxSpeed = delta / 6 << 8;
                  if (Game.collecting && this.typeId == 0) {
                     this.typeId = 0;
                     if (this.frameIndex != 3) {
                        this.setFrameWithFlags(3, true, 0);
                     }

                     maxSpeed = delta / 12 >> 1 << 8;
                     this.velX = 0;
                     this.velY = -maxSpeed;
                  } else if (Input.getDirection() == 0) {
                     if (this.state != 1) {
                        this.typeId = 0;
                        if (this.frameIndex != 3) {
                           this.setFrameWithFlags(3, true, 0);
                        }

                        this.state = 1;
                     }

                     maxSpeed = delta / 12 >> 1 << 8;
                     this.velX = 0;
                     this.velY = -maxSpeed;
                     break update;
                  } else {
                     this.typeId = 2;
                     if (this.frameIndex != 16) {
                        this.setFrameWithFlags(16, true, 0);
                     }

                     this.velX = 0;
                     if (!Game.isSolidTile(this.posX + offsetX, this.posY + offsetY + (maxSpeed >> 8))) {
                        this.velY = delta / 12 << 8;
                     } else {
                        this.velY = maxSpeed;
                     }
                  }

                  int push = maxSpeed >> 9;
                  if (Input.getDirection() == 3) {
                     this.posX -= push;
                     if (Input.canMove(3, -(this.collisionWidth >> 1) + this.posX, -(this.collisionHeight >> 1) + this.posY, this.collisionWidth, this.collisionHeight)) {
                        this.posX += push;
                     } else {
                        this.posX += push;
                        if (Input.canPush(this)) {
                           Game.moveCamera(-push, 0);
                        }

                        this.posX -= push;
                     }
                  } else if (Input.getDirection() != 1) {
                  } else {
                     this.posX += push;
                     if (!Input.canMove(1, -(this.collisionWidth >> 1) + this.posX, -(this.collisionHeight >> 1) + this.posY, this.collisionWidth, this.collisionHeight)) {
                        this.posX -= push;
                        if (Input.canPush(this)) {
                           Game.moveCamera(push, 0);
                        }

                        this.posX += push;
                     } else {
                        this.posX -= push;
                     }

                  }
                  break update;
               } else {
                  if (this.typeId == 3) {
                     this.setFrameWithFlags(1, true, 2);
                  } else if (this.typeId == 0) {
                     this.setFrameWithFlags(0, true, 0);
                  } else if (this.typeId == 2) {
                     this.setFrameWithFlags(2, true, 0);
                  } else if (this.typeId == 1) {
                     this.setFrameWithFlags(1, true, 0);
                  }

                  if (Game.collecting) {
                     this.state = 1;
                     maxSpeed = delta / Game.bonusStep << 8;
                     if (this.typeId == 2) {
                        this.setFrameWithFlags(5, true, 0);
                        this.velY = maxSpeed;
                     } else {
                        this.setFrameWithFlags(3, true, 0);
                        this.velY = -maxSpeed;
                        Input.clearDirection(1);
                        Input.clearDirection(2);
                     }
                  } else {
                     this.state = 0;
                     this.velX = 0;
                     this.velY = 0;
                  }
               }
            }

            for (int i = 0; i < Input.keyTimers.length; ++i) {
               Input.keyTimers[i] += (long)delta;
            }

            this.frictionX = 0;
            this.frictionY = 0;
            boolean inLiquid;
            if (inLiquid = Game.isLiquidTile(this.posX / 24, this.posY / 24)) {
               this.frictionX = 64;
               this.frictionY = 64;
            }

            boolean onHazard = Game.isHazardTile(this.posX / 24, this.posY / 24);
            if (this.blocked) {
               onHazard = false;
            }

            if (onHazard) {
               this.frictionX = 64;
               this.frictionY = 64;
            }

            if (!Game.collecting && this.state != 6) {
               if (onHazard) {
                  if (this.state != 8 && !Input.isActionHeld()) {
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
                        this.state = 8;
                     } else {
                        this.state = 5;
                        if (this.typeId == 3 && (this.frameIndex != 18 || this.frameIndex == 18 && this.flipFlags != 2)) {
                           this.setFrameWithFlags(18, true, 2);
                        } else if (this.typeId == 1 && (this.frameIndex != 18 || this.frameIndex == 18 && this.flipFlags != 0)) {
                           this.setFrameWithFlags(18, true, 0);
                        } else if (this.typeId == 0 && this.frameIndex != 17) {
                           this.setFrameWithFlags(17, true, 0);
                        } else if (this.typeId == 2 && this.frameIndex != 19) {
                           this.setFrameWithFlags(19, true, 0);
                        }
                     }
                  } else {
                     this.state = 5;
                  }
               } else if (this.state == 0 || this.state == 4 || this.state == 7 || this.state == 3 || this.state == 10 || Input.isActionHeld()) {
                  if (this.state == 2 || this.state == 10 || !Input.aimMatches(Input.getAimDirection() == 3, Input.getAimDirection() == 1, Input.getAimDirection() == 0, Input.getAimDirection() == 2)) {
                     if (this.state == 5) {
                        this.state = 0;
                     }
                  } else {
                     this.state = 2;
                     if (Input.getAimDirection() == 3) {
                        this.typeId = 3;
                     } else if (Input.getAimDirection() == 1) {
                        this.typeId = 1;
                        this.setFrameWithFlags(7, true, 0);
                     } else if (Input.getAimDirection() == 0) {
                        this.typeId = 0;
                        this.setFrameWithFlags(6, true, 0);
                     } else if (Input.getAimDirection() == 2) {
                        this.typeId = 2;
                        this.setFrameWithFlags(8, true, 0);
                     }
                  }
               } else {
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

                  if (Game.spawnActive) {
                     this.typeId = 0;
                     this.setFrameWithFlags(0, true, 0);
                  } else if (this.typeId == 3) {
                     this.setFrameWithFlags(1, true, 2);
                  } else if (this.typeId == 0) {
                     this.setFrameWithFlags(0, true, 0);
                  } else if (this.typeId == 2) {
                     this.setFrameWithFlags(2, true, 0);
                  } else if (this.typeId == 1) {
                     this.setFrameWithFlags(1, true, 0);
                  }
               }
            }

            if (!this.blocked && this.state != 9 && Game.isTrapTile(this.posX / 24, this.posY / 24)) {
               Game.onPlayerHit();
            }

            if (this.state == 2) {
               if (Input.getDirection() != 4 && Input.getDirection() != 5 && Input.getDirection() != 6 && Input.getDirection() != 7) {
                  maxSpeed = delta / 9 << 8;
                  if (Input.getDirection() == 3) {
                     if (this.typeId != 3) {
                        this.state = 1;
                     }

                     if (this.frameIndex != 7 || this.frameIndex == 7 && this.flipFlags != 2) {
                        this.setFrameWithFlags(7, true, 2);
                     }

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
                  } else if (Input.getDirection() == 1) {
                     if (this.typeId != 1) {
                        this.state = 1;
                     }

                     if (this.frameIndex != 7 || this.frameIndex == 7 && this.flipFlags != 0) {
                        this.setFrameWithFlags(7, true, 0);
                     }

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
                  } else if (Input.getDirection() == 0) {
                     if (this.typeId != 0) {
                        this.state = 1;
                     }

                     if (this.frameIndex != 6) {
                        this.setFrameWithFlags(6, true, 0);
                     }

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
                  } else if (Input.getDirection() == 2) {
                     if (this.typeId != 2) {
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

            if (this.state == 8) {
               this.velX = 0;
               this.velY = 0;
               if (this.typeId == 3 && (this.frameIndex != 18 || this.frameIndex == 18 && this.flipFlags != 2)) {
                  this.setFrameWithFlags(18, true, 2);
               } else if (this.typeId == 1 && (this.frameIndex != 18 || this.frameIndex == 18 && this.flipFlags == 2)) {
                  this.setFrameWithFlags(18, true, 0);
               } else if (this.typeId == 0 && this.frameIndex != 17) {
                  this.setFrameWithFlags(17, true, 0);
               } else if (this.typeId == 2 && this.frameIndex != 19) {
                  this.setFrameWithFlags(19, true, 0);
               }
            }

            if (this.state == 5) {
               if (Input.getDirection() == 3) {
                  this.typeId = 3;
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
               } else if (Input.getDirection() == 0) {
                  this.typeId = 0;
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
               } else if (Input.getDirection() == 2) {
                  this.typeId = 2;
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
               } else if (Input.getDirection() == 1) {
                  this.typeId = 1;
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
               } else if (Input.getDirection() != 6 && Input.getDirection() != 4) {
                  if (Input.getDirection() == 7 || Input.getDirection() == 5) {
                     if (Input.getDirection() == 7) {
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

                     this.typeId = 1;
                  }
               } else {
                  if (Input.getDirection() == 6) {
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

                  this.typeId = 3;
               }
            }

            if (this.state == 0) {
               this.velX = 0;
               this.velY = 0;
               if (Input.isActionHeld()) {
                  this.state = 1;
               } else if (Input.isFirePressed() && !Game.bossActor.active) {
                  this.state = 7;
                  Game.startTime = 0L;
                  if (Game.spawnActive) {
                     Input.charging = true;
                     Game.cursorActor.setFrameWithFlags(11, false, 0);
                  }
               }
            }

            if (this.state == 1) {
               if (Game.collecting) {
                  maxSpeed = delta / Game.bonusStep << 8;
               }

               if (Input.getDirection() == 3) {
                  this.typeId = 3;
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

                  if (this.frameIndex != 4 || this.frameIndex == 4 && this.flipFlags != 2) {
                     this.setFrameWithFlags(4, true, 2);
                  }
               } else if (Input.getDirection() == 1) {
                  this.typeId = 1;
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
               } else if (Input.getDirection() == 0) {
                  this.typeId = 0;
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
               } else if (Input.getDirection() == 2) {
                  this.typeId = 2;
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
               } else if (!Game.collecting && Input.getDirection() == 4) {
                  // diagonal: scale by 1/sqrt(2)
                  maxSpeed = maxSpeed * 100 / 141;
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

                  if (this.typeId != 2 && this.frameIndex != 5) {
                     if (this.typeId == 1 || this.frameIndex == 4 && this.flipFlags == 0) {
                        this.typeId = 0;
                     }
                  } else {
                     this.typeId = 3;
                  }

                  if (this.typeId == 3 && (this.frameIndex != 4 || this.frameIndex == 4 && this.flipFlags != 2)) {
                     this.setFrameWithFlags(4, true, 2);
                  } else if (this.typeId == 0 && this.frameIndex != 3) {
                     this.setFrameWithFlags(3, true, 0);
                  }
               } else if (!Game.collecting && Input.getDirection() == 5) {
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

                  if (this.typeId != 2 && this.frameIndex != 5) {
                     if (this.typeId == 3 || this.frameIndex == 4 && this.flipFlags == 2) {
                        this.typeId = 0;
                     }
                  } else {
                     this.typeId = 1;
                  }

                  if (this.typeId == 1 && (this.frameIndex != 4 || this.frameIndex == 4 && this.flipFlags == 2)) {
                     this.setFrameWithFlags(4, true, 0);
                  } else if (this.typeId == 0 && this.frameIndex != 3) {
                     this.setFrameWithFlags(3, true, 0);
                  }
               } else if (!Game.collecting && Input.getDirection() == 6) {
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

                  if (this.typeId != 0 && this.frameIndex != 3) {
                     if (this.typeId == 1 || this.frameIndex == 4 && this.flipFlags == 0) {
                        this.typeId = 2;
                     }
                  } else {
                     this.typeId = 3;
                  }

                  if (this.typeId == 3 && (this.frameIndex != 4 || this.frameIndex == 4 && this.flipFlags != 2)) {
                     this.setFrameWithFlags(4, true, 2);
                  } else if (this.typeId == 2 && this.frameIndex != 5) {
                     this.setFrameWithFlags(5, true, 0);
                  }
               } else if (!Game.collecting && Input.getDirection() == 7) {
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

                  if (this.typeId != 0 && this.frameIndex != 3) {
                     if (this.typeId == 3 || this.frameIndex == 4 && this.flipFlags == 2) {
                        this.typeId = 2;
                     }
                  } else {
                     this.typeId = 1;
                  }

                  if (this.typeId == 1 && (this.frameIndex != 4 || this.frameIndex == 4 && this.flipFlags != 0)) {
                     this.setFrameWithFlags(4, true, 0);
                  } else if (this.typeId == 2 && this.frameIndex != 5) {
                     this.setFrameWithFlags(5, true, 0);
                  }
               } else if (!Game.collecting && Input.isFirePressed()) {
                  this.state = 7;
                  Game.startTime = 0L;
                  if (Game.spawnActive) {
                     Input.charging = true;
                     Game.cursorActor.setFrameWithFlags(11, false, 0);
                  }
               } else if (Game.collecting) {
                  if (this.typeId == 3) {
                     this.velX = -maxSpeed;
                  } else if (this.typeId == 0) {
                     this.velY = -maxSpeed;
                  } else if (this.typeId == 2) {
                     this.velY = maxSpeed;
                  } else if (this.typeId == 1) {
                     this.velX = maxSpeed;
                  }
               }
            } else {
               if (this.state == 7) {
                  if (Game.spawnActive) {
                     this.typeId = 0;
                     if (this.frameIndex != 14) {
                        this.setFrameWithFlags(14, true, 0);
                     }
                  } else if (this.typeId == 3) {
                     if (this.frameIndex != 13 || this.frameIndex == 13 && this.flipFlags != 2) {
                        this.setFrameWithFlags(13, true, 2);
                     }
                  } else if (this.typeId == 0) {
                     if (this.frameIndex != 14) {
                        this.setFrameWithFlags(14, true, 0);
                     }
                  } else if (this.typeId == 2) {
                     if (this.frameIndex != 12) {
                        this.setFrameWithFlags(12, true, 0);
                     }
                  } else if (this.typeId == 1 && (this.frameIndex != 13 || this.frameIndex == 13 && this.flipFlags != 0)) {
                     this.setFrameWithFlags(13, true, 0);
                  }

                  Game.startTime += (long)delta;
                  if (Game.spawnActive && !Input.isFireHeld()) {
                     if (Game.startTime > 2000L) {
                        Game.saveSlot = 2;
                     } else if (Game.startTime > 1000L) {
                        Game.saveSlot = 1;
                     } else {
                        Game.saveSlot = 0;
                     }

                     Input.charging = false;
                     this.state = 4;
                     this.setFrameWithFlags(11, false, 0);
                  }

                  if (!Game.spawnActive) {
                     Game.saveSlot = 0;
                     this.state = 4;
                     if (this.typeId == 3) {
                        this.setFrameWithFlags(10, false, 2);
                     } else if (this.typeId == 0) {
                        this.setFrameWithFlags(11, false, 0);
                     } else if (this.typeId == 2) {
                        this.setFrameWithFlags(9, false, 0);
                     } else if (this.typeId == 1) {
                        this.setFrameWithFlags(10, false, 0);
                     }
                  }
               }

               if (this.state == 4) {
                  if (this.typeId == 3) {
                     if (this.isFinished()) {
                        this.setFrameWithFlags(1, true, 2);
                        this.state = 0;
                        this.velX = 0;
                        this.velY = 0;
                     } else if (!Game.bossActor.active && this.getKeyIndex() > 1) {
                        Game.bossActor.active = true;
                        Game.bossActor.typeId = 3;
                        Game.bossActor.posX = this.posX - 20;
                        Game.bossActor.posY = this.posY - 20;
                        Game.bossActor.setFrameWithFlags(3, true, 0);
                     }
                  } else if (this.typeId == 1) {
                     if (this.isFinished()) {
                        this.setFrameWithFlags(1, true, 0);
                        this.state = 0;
                        this.velX = 0;
                        this.velY = 0;
                     } else if (!Game.bossActor.active && this.getKeyIndex() > 1) {
                        Game.bossActor.active = true;
                        Game.bossActor.typeId = 1;
                        Game.bossActor.posX = this.posX + 20;
                        Game.bossActor.posY = this.posY - 20;
                        Game.bossActor.setFrameWithFlags(1, true, 0);
                     }
                  } else if (this.typeId == 0) {
                     if (this.isFinished()) {
                        this.setFrameWithFlags(0, true, 0);
                        this.state = 0;
                        this.velX = 0;
                        this.velY = 0;
                     } else if (!Game.bossActor.active && this.getKeyIndex() > 0) {
                        Game.bossActor.active = true;
                        Game.bossActor.typeId = 0;
                        Game.bossActor.posX = this.posX + 10;
                        Game.bossActor.posY = this.posY - 40;
                        Game.bossActor.setFrameWithFlags(0, true, 0);
                     }
                  } else if (this.typeId == 2) {
                     if (this.isFinished()) {
                        this.setFrameWithFlags(2, true, 0);
                        this.state = 0;
                        this.velX = 0;
                        this.velY = 0;
                     } else if (!Game.bossActor.active && this.getKeyIndex() > 0) {
                        Game.bossActor.active = true;
                        Game.bossActor.typeId = 2;
                        Game.bossActor.posX = this.posX - 10;
                        Game.bossActor.posY = this.posY - 10;
                        Game.bossActor.setFrameWithFlags(2, true, 0);
                     }
                  }
               }

               if (this.state == 6 && this.isFinished()) {
                  if (Game.collecting) {
                     maxSpeed = delta / Game.bonusStep << 8;
                     if (this.typeId == 3) {
                        this.setFrameWithFlags(4, true, 2);
                        this.velX = -maxSpeed;
                        this.velY = 0;
                     } else if (this.typeId == 0) {
                        this.setFrameWithFlags(3, true, 0);
                        this.velX = 0;
                        this.velY = -maxSpeed;
                     } else if (this.typeId == 2) {
                        this.setFrameWithFlags(5, true, 0);
                        this.velX = 0;
                        this.velY = maxSpeed;
                     } else if (this.typeId == 1) {
                        this.setFrameWithFlags(4, true, 0);
                        this.velX = maxSpeed;
                        this.velY = 0;
                     }

                     this.state = 1;
                  } else {
                     if (this.typeId == 3) {
                        this.setFrameWithFlags(1, true, 2);
                     } else if (this.typeId == 0) {
                        this.setFrameWithFlags(0, true, 0);
                     } else if (this.typeId == 2) {
                        this.setFrameWithFlags(2, true, 0);
                     } else if (this.typeId == 1) {
                        this.setFrameWithFlags(1, true, 0);
                     }

                     this.state = 0;
                  }
               }

               if (this.state == 10) {
                  Game.countFireInput();
                  if (Input.pressCount >= 5) {
                     this.active = true;
                     this.blinkTimer = 16;
                     if (this.typeId == 3) {
                        this.setFrameWithFlags(1, true, 2);
                     } else if (this.typeId == 0) {
                        this.setFrameWithFlags(0, true, 0);
                     } else if (this.typeId == 2) {
                        this.setFrameWithFlags(2, true, 0);
                     } else if (this.typeId == 1) {
                        this.setFrameWithFlags(1, true, 0);
                     }

                     this.state = 0;
                     Input.charging = false;
                  }
               }
            }
         }
      }

      if (!this.blocked && this.state != 9) {
         boolean onTrap = Game.isTrapTile(this.posX / 24, this.posY / 24);
         if (onTrap) {
            this.velX >>= 2;
            this.velY >>= 2;
         }
      }

      // round the fixed-point velocity to whole pixels
      int stepX = this.velX + 128 >> 8;
      int stepY = this.velY + 128 >> 8;
      if (Game.secondAiming) {
         int drift = delta / Game.secondAimRange;
         this.posX += drift;
         Game.secondAimLocked = false;
         if (!Input.isFree(this)) {
            this.posX -= drift;
            Game.secondAimLocked = true;
         }

         this.posX += stepX;
         this.posY += stepY;
         if (this.posX <= Game.cameraX || this.posX >= Game.cameraX + Game.viewWidth) {
            this.posX -= stepX;
         }

         if (this.posY <= Game.cameraY || this.posY >= Game.cameraY + Game.viewHeight) {
            this.posY -= stepY;
         }

         if (!Input.isFree(this)) {
            if (stepY != 0) {
               this.posY -= stepY;
            }

            if (stepX != 0) {
               this.posX -= stepX;
            }
         }
      }

      if (this.state == 1 || this.state == 3 || this.state == 2 || this.state == 5) {
         if (stepX != 0) {
            this.posX += stepX;
            if (!Input.isFree(this) || Game.getTileKind(this.posX, this.posY) != 0) {
               this.posX -= stepX;
            }
         }

         if (stepY != 0) {
            this.posY += stepY;
            if (!Input.isFree(this) || Game.getTileKind(this.posX, this.posY) != 0) {
               this.posY -= stepY;
            }
         }
      }

      if (Game.boundsActive) {
         if (this.posX < Game.minCameraX) {
            this.posX = Game.minCameraX;
         } else if (this.posX > Game.maxCameraX) {
            this.posX = Game.maxCameraX;
         }

         if (this.posY < Game.minCameraY) {
            this.posY = Game.minCameraY;
         } else if (this.posY > Game.maxCameraY) {
            this.posY = Game.maxCameraY;
         }
      }

      this.setPosition(this.posX, this.posY);
      this.tick(delta);
   }
}
