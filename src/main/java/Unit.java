/*
 * Unit: a Sprite with behaviour (level units, script actors, the cursor, Player2's thrown
 * object; Player2 and Player3 extend it and override update).
 *
 * update(delta) always refreshes the hit and attack boxes (render(3)) and ends with
 * tick(delta). Behaviour runs only for an active unit listed in GameCanvas2.unitActors
 * (placed in the level or handed over by cmd 29) or for GameCanvas2.thrownObject, while no
 * script runs and the hero is not dying. Script actors, the cursor and hidden units only
 * animate.
 *
 * Positions are px. "Contact": the hero's collision box (8 x 8 at its feet) overlaps the
 * unit's hit box (its 8 x 8 collision box when the frame has none). walkDelay, runDelay
 * and target speeds are ms per px (0 = stands still; a moving unit makes at least 1 px
 * per frame). "Within r px" means |dx| <= r and |dy| <= r. timer = ms in the current state.
 *
 * kind  role            behaviour
 *  2    cursor          animation only.
 *  3    race opponent   walks straight to race target GameCanvas2.targetTotal (cmds 40/41:
 *                       x, y px, action = animation played on the way, speed = ms per px,
 *                       not 0). Reaching it: targetTotal++, opponentProgress++ (race bar,
 *                       cmd 43; the race script runs once opponentProgress > timeLimit/2).
 *                       Stands when all targets are reached. One opponent per level.
 *  4    NPC             state 0/1: walks (walkDelay, path finding) to the top-left /
 *                       bottom-right corner of its patrol rect, then to the other one.
 *                       Hero inside the alert rect or within chaseRange px: state 5, stands
 *                       alertTime ms, then state 2: chases the hero (runDelay, path finding)
 *                       until the hero is outside the alert rect and farther than
 *                       departureRange px (then state 0).
 *                       Contact while the hero does not blink: attackDelay 0 grabs an idle or
 *                       walking hero (GameCanvas2.loseLife(), hero state 13 Player3 / 10
 *                       Player2; the NPC holds, state 3, until 5 fire presses free the hero),
 *                       else GameCanvas2.onPlayerHit() and a pause of attackDelay ms (state 4)
 *                       before chasing again.
 *                       Thief: touching an active kind 10/31 unit while carrying nothing hides
 *                       it (stolenItem, active = false); a stun drops it where the NPC stands.
 *                       Stun (state 6; Player3's melee or the kind-8 burst, only while
 *                       value > 0) lasts waitTime ms, then value--; at 0 the NPC is beaten:
 *                       gone, progressCount++. value 0 = cannot be stunned.
 *  5    boss            (Player2 levels; energy = value, not 0) hidden and harmless until the
 *                       hero enters its alert rect; then shown, Controls.bossFight (energy
 *                       bar), Controls.screenShake (screen shake), layoutHud(). Fights: walks its
 *                       patrol rect like kind 18, contact: onPlayerHit(). Each kind-8 burst
 *                       on it: energy--, HUD animation 5. Energy 0: bossFight and screenShake off,
 *                       gone, progressCount++.
 *  6    hopper          one 48 px hop above its ground line lastPosY every waitTime ms
 *                       (0 = stays down); contact: onPlayerHit().
 *  8    thrown object   Player2's (thrownObject): flies along facing (0 up, 1 right, 2 down,
 *                       3 left) 1 px per 4 ms for (2 + GameCanvas2.throwPower) * 48 px or up
 *                       to a blocked tile, then plays animation 4 once (attack box) and goes
 *                       inactive. Outside the catch game the burst stuns kind-4 units as
 *                       Player3's melee does and hits a fighting kind 5.
 *  10   pickup          contact: gone, score++ (HUD "NN/100"), pickupFlash, redrawNeeded.
 *  14   turret          every attackDelay ms hits (onPlayerHit) a hero in front of it (facing
 *                       1 right, 3 left: the mirror bit) within chaseRange px along x and
 *                       12 px along y.
 *  18   patroller       walks along x across its patrol rect (walkDelay), turning (mirror) at
 *                       its edges; contact: onPlayerHit().
 *  27   platform        moves along x across its patrol rect (walkDelay; 0 = fixed); 30:
 *  30                   along y. The hero touching it rides along and is protected
 *                       (hero.onPlatform: no trap, hazard or slide effect).
 *  31   objective       contact: gone, progressCount++ (objective bar, cmds 39/42, own race
 *                       bar).
 *  others               animation only (13, 21, 22, 23, 25, 26, 28, 29, 32, 35).
 * Patrol rects (kinds 4, 5, 18, 27, 30) hold the unit and are at least 1 px wide (30: high).
 */
public class Unit extends Sprite
{
	int state;

	int patrolX, patrolY, patrolWidth, patrolHeight;

	int alertX, alertY, alertWidth, alertHeight;

	int value;

	int walkDelay, runDelay, attackDelay;

	int waitTime, alertTime;

	int chaseRange, departureRange;

	int[] path;

	int pathIndex;

	int timer;

	Unit stolenItem;

	boolean onPlatform;

	public Unit() {
		super();
	}

	public Unit(int kind) {
		super(kind);
	}

	public void update(int delta) {
		render(3);
		Unit hero = GameCanvas2.player;
		// Falls back to the companion when there is no player hero.
		if (hero == null)
			hero = GameCanvas2.companion;
		Unit[] units = GameCanvas2.unitActors;
		boolean driven = this == GameCanvas2.thrownObject;
		for (int n = 0; !driven && units != null && n < units.length; n++)
			driven = units[n] == this;
		if (driven && active && hero != null && GameCanvas2.scriptState == 0 && !GameCanvas2.dying) {
			timer += delta;
			int boxX = posX + hitOffsetX;
			int boxY = posY + hitOffsetY;
			int boxWidth = hitWidth;
			int boxHeight = hitHeight;
			if (boxWidth == 0) {
				boxX = posX - (collisionWidth >> 1);
				boxY = posY - (collisionHeight >> 1);
				boxWidth = collisionWidth;
				boxHeight = collisionHeight;
			}
			boolean touching = hero.collidesWith(boxX, boxY, boxWidth, boxHeight);
			int dx = hero.posX - posX;
			int dy = hero.posY - posY;
			int grabbed = hero == GameCanvas2.player ? 13 : 10;
			int goalX = posX;
			int goalY = posY;
			int delay = 0;
			boolean patrols = false;

			if (animType == 8) {
				// With throwPower 1 the range is 144 px, so flight ends after 576 ms at 4 ms per
				// px.
				int range = (2 + GameCanvas2.throwPower) * 48;
				if (frameIndex == 4) {
					if (isFinished()) {
						active = false;
						timer = 0;
					}
				} else if (timer >= range * 4 || !GameCanvas2.isWalkable(false, posX, posY)) {
					setFrameWithFlags(4, false, 0);
					timer = 0;
					render(3);
					// Stops at the first null slot. During spawning the burst hits nothing.
					for (int n = 0; !GameCanvas2.spawnActive && n < units.length && units[n] != null; n++) {
						Unit unit = units[n];
						if (unit.active && unit.hitsRect(posX + attackOffsetX, posY + attackOffsetY, attackWidth, attackHeight)) {
							if (unit.animType == 4 && unit.state != 6 && unit.value > 0) {
								unit.stun(posX);
							} else if (unit.animType == 5 && unit.state == 1) {
								GameCanvas2.energy--;
								GameCanvas2.hud.setFrameWithFlags(5, false, 0);
							}
						}
					}
				} else {
					// The goal is put a full range away; the timer or a blocked tile ends the
					// flight.
					goalX = posX + (facing == 1 ? range : facing == 3 ? -range : 0);
					goalY = posY + (facing == 2 ? range : facing == 0 ? -range : 0);
					delay = 4;
				}
			} else if (animType == 4) {
				if (state == 6) {
					if (timer >= waitTime) {
						timer = 0;
						path = null;
						state = 0;
						// Each finished stun uses up one point of value; the NPC is beaten at 0.
						if (--value <= 0) {
							active = false;
							GameCanvas2.progressCount++;
						}
					}
				} else if (state == 3) {
					if (hero.state != grabbed) {
						state = 0;
						timer = 0;
					}
				} else if (state == 4) {
					if (timer >= attackDelay) {
						state = 2;
						timer = 0;
						path = null;
					}
				} else if (touching && hero.blinkTimer <= 0) {
					// Cheat mode never grabs; the contact becomes a plain hit.
					if (attackDelay == 0 && (hero.state == 0 || hero.state == 1) && !Controls.cheatMode) {
						GameCanvas2.loseLife();
						// loseLife may start dying; in that case the hero is not put into the
						// grabbed state.
						if (!GameCanvas2.dying)
							hero.state = grabbed;
						state = 3;
					} else {
						GameCanvas2.onPlayerHit();
						state = 4;
					}
					timer = 0;
					path = null;
				} else if (state == 5) {
					if (timer >= alertTime) {
						state = 2;
						timer = 0;
					}
				} else {
					boolean seen = hero.isInside(alertX, alertY, alertWidth, alertHeight);
					// The chase ends once the hero is outside the alert rect and beyond
					// departureRange on either axis.
					if (state == 2 && !seen && (Math.abs(dx) > departureRange || Math.abs(dy) > departureRange)) {
						state = 0;
						timer = 0;
						path = null;
					} else if (state != 2 && (seen || Math.abs(dx) <= chaseRange && Math.abs(dy) <= chaseRange)) {
						state = 5;
						timer = 0;
						path = null;
					} else {
						int toX = hero.posX;
						int toY = hero.posY;
						if (state != 2) {
							toX = patrolX + (state == 0 ? 0 : patrolWidth);
							toY = patrolY + (state == 0 ? 0 : patrolHeight);
						}
						// Steals only while it holds nothing, meaning no item or a dropped one
						// that is active again.
						for (int n = 0; (stolenItem == null || stolenItem.active) && n < units.length && units[n] != null; n++) {
							Unit unit = units[n];
							if (unit.active && (unit.animType == 10 || unit.animType == 31)
									&& unit.collidesWith(boxX, boxY, boxWidth, boxHeight)) {
								stolenItem = unit;
								unit.active = false;
							}
						}
						if (path == null) {
							path = Controls.findPath(posY / 24, posX / 24, toY / 24, toX / 24, true);
							pathIndex = 0;
						}
						// Skips path cells already reached; a cell counts as reached only at its
						// exact centre, tile * 24 + 12.
						while (pathIndex < path.length && posX == path[pathIndex + 1] * 24 + 12
								&& posY == path[pathIndex] * 24 + 12)
							pathIndex += 2;
						if (pathIndex < path.length) {
							goalX = path[pathIndex + 1] * 24 + 12;
							goalY = path[pathIndex] * 24 + 12;
							delay = state == 2 ? runDelay : walkDelay;
						} else {
							// A spent path is planned again next frame. A patrol also switches
							// corner, since ^= 1 swaps states 0 and 1.
							path = null;
							if (state != 2) {
								state ^= 1;
								timer = 0;
							}
						}
					}
				}
			} else if (animType == 5) {
				if (state == 0) {
					if (hero.isInside(alertX, alertY, alertWidth, alertHeight)) {
						state = 1;
						timer = 0;
						visible = true;
						Controls.bossFight = true;
						Controls.screenShake = true;
						GameCanvas2.layoutHud();
					}
				} else if (GameCanvas2.energy <= 0) {
					Controls.bossFight = false;
					Controls.screenShake = false;
					visible = false;
					active = false;
					GameCanvas2.progressCount++;
				} else {
					if (touching)
						GameCanvas2.onPlayerHit();
					patrols = true;
				}
			} else if (animType == 18) {
				if (touching)
					GameCanvas2.onPlayerHit();
				patrols = true;
			} else if (animType == 27 || animType == 30) {
				patrols = true;
			} else if (animType == 6) {
				if (waitTime > 0) {
					timer %= waitTime;
					// Parabolic hop: with waitTime 1000 and timer 500, the unit is 192 * 500 /
					// 1000 * 500 / 1000 = 48 px up.
					posY = lastPosY - 192 * timer / waitTime * (waitTime - timer) / waitTime;
				}
				if (touching)
					GameCanvas2.onPlayerHit();
			} else if (animType == 14) {
				if (timer >= attackDelay) {
					timer = 0;
					// The mirror flips the sign, so only a hero on the facing side counts; dx 0
					// counts either way.
					if ((facing == 3 ? -dx : dx) >= 0 && Math.abs(dx) <= chaseRange && Math.abs(dy) <= 12)
						GameCanvas2.onPlayerHit();
				}
			} else if (animType == 3) {
				int next = GameCanvas2.targetTotal;
				if (GameCanvas2.targetX != null && next < GameCanvas2.targetX.length) {
					// Arrival needs an exact px match, which 1 px steps reach.
					if (posX == GameCanvas2.targetX[next] && posY == GameCanvas2.targetY[next]) {
						GameCanvas2.targetTotal++;
						GameCanvas2.opponentProgress++;
					} else {
						goalX = GameCanvas2.targetX[next];
						goalY = GameCanvas2.targetY[next];
						delay = GameCanvas2.targetSpeed[next];
						if (frameIndex != GameCanvas2.targetAction[next])
							setFrameWithFlags(GameCanvas2.targetAction[next], true, 0);
					}
				}
			} else if (animType == 10 || animType == 31) {
				if (touching) {
					active = false;
					if (animType == 10) {
						GameCanvas2.score++;
						GameCanvas2.pickupFlash = 8;
						GameCanvas2.redrawNeeded = true;
					} else {
						GameCanvas2.progressCount++;
					}
				}
			}

			if (patrols && walkDelay > 0) {
				if (animType == 30) {
					// Facing reverses at the rect edges; kind 30 uses facing 0 and 2 along y.
					if (facing != 0 && posY >= patrolY + patrolHeight)
						facing = 0;
					else if (facing == 0 && posY <= patrolY)
						facing = 2;
					goalY = facing == 0 ? patrolY : patrolY + patrolHeight;
				} else {
					if (facing != 3 && posX >= patrolX + patrolWidth)
						facing = 3;
					else if (facing == 3 && posX <= patrolX)
						facing = 1;
					goalX = facing == 3 ? patrolX : patrolX + patrolWidth;
					// Flag 2 mirrors the frame when facing left; platforms keep their frame.
					if (animType != 27 && flipFlags != (facing == 3 ? 2 : 0))
						setFrameWithFlags(frameIndex, true, facing == 3 ? 2 : 0);
				}
				delay = walkDelay;
			}

			int oldX = posX;
			int oldY = posY;
			if (delay > 0) {
				// One px per axis per step, at least one step per frame. With delta 50 and delay 4
				// that is 12 px. The axes move on their own, so travel is diagonal first and then
				// straight.
				int steps = delta / delay;
				if (steps == 0)
					steps = 1;
				for (; steps > 0; steps--) {
					if (posX < goalX)
						posX++;
					else if (posX > goalX)
						posX--;
					if (posY < goalY)
						posY++;
					else if (posY > goalY)
						posY--;
				}
			}

			if ((animType == 27 || animType == 30) && touching) {
				// The rider is carried by this frame's displacement only while touching.
				hero.posX += posX - oldX;
				hero.posY += posY - oldY;
				hero.onPlatform = true;
			} else if (animType == 4 && state != 6) {
				int moveX = posX - oldX;
				int moveY = posY - oldY;
				int frame = -1;
				if (moveX != 0 || moveY != 0) {
					// The dominant axis sets facing, and ties go vertical. Walking frames are 19,
					// 12 and 3; standing frames are 16, 9 and 0. A stun frame (27) also returns to
					// standing.
					if (Math.abs(moveY) >= Math.abs(moveX))
						facing = (byte) (moveY > 0 ? 2 : 0);
					else
						facing = (byte) (moveX > 0 ? 1 : 3);
					frame = facing == 0 ? 19 : facing == 2 ? 12 : 3;
				} else if (frameIndex == 3 || frameIndex == 12 || frameIndex == 19 || frameIndex == 27) {
					frame = facing == 0 ? 16 : facing == 2 ? 9 : 0;
				}
				if (frame >= 0 && (frame != frameIndex || flipFlags != (facing == 3 ? 2 : 0)))
					setFrameWithFlags(frame, true, facing == 3 ? 2 : 0);
			}
		}
		tick(delta);
	}

	/* Stuns this NPC (state 6), turned towards an attacker at attackerX, and drops what it carries. */
	void stun(int attackerX) {
		// Turns to face the attacker, mirrored with flag 2 when it stands to the right of the
		// attacker.
		if (posX > attackerX) {
			facing = 3;
			setFrameWithFlags(27, true, 2);
		} else {
			facing = 1;
			setFrameWithFlags(27, true, 0);
		}
		timer = 0;
		state = 6;
		if (stolenItem != null && !stolenItem.active) {
			// Moves the patrol rect by the same offset as the item, so the rect still holds it.
			stolenItem.patrolX += posX - stolenItem.posX;
			stolenItem.patrolY += posY - stolenItem.posY;
			stolenItem.posX = posX;
			stolenItem.posY = posY;
			stolenItem.active = true;
			// The NPC plans a new path after dropping the item.
			path = null;
			pathIndex = 0;
		}
	}

	public void tick(int delta) {
		advance(delta);
		if (blinkTimer > 0)
			blinkTimer--;
	}
}
