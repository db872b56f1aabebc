import javax.microedition.lcdui.Graphics;

/**
 * Animation timeline: position is time measured along totalLength, which is the sum of the current
 * frame's key durations.
 */
public class Sprite 
{
	int		      	animType;
	private int			sequenceIndex;
        int                     frameIndex;
	int      			flipFlags;
	
	int			posX, posY;
	private int[]          	frameDurations;
	private boolean        	loop;
	private int            	direction;	
	
	private int				position;
	private int				prevPosition;
	private int				targetPosition;
	
	private int            	frameCount;
	private int            	keyIndex;
	private int           	totalLength;
	
	private static Graphics			graphics;	
	private static int[]        	hitResult = new int[5];
	private static int[] 			clipBounds = new int[6];	
	
	private static short[][]    	tempRef = new short[1][3];	
	
	byte      	facing;       										
	
	int			hitOffsetX, hitOffsetY, hitWidth, hitHeight;
	
	int			attackOffsetX, attackOffsetY, attackWidth, attackHeight;
	
	boolean		visible;
	boolean		active 			= true;
	
	int			collisionWidth 	= 8;
	int			collisionHeight = 8;
	int			lastPosY;
        int blinkTimer;
        
	public Sprite () {
		this (0);
	}
	public Sprite (int animType) {		
		setType (animType, 0);
	}
	public final void setType (int animType, int unused) {
		this.animType		= animType;
		sequenceIndex 		= 0;
	}
	public final void setPosition(int posX, int posY) {
		this.posX 			= posX;
		this.posY 			= posY;
	}
	public final void setFrame (int frameIndex, boolean reset) {
		setFrameWithFlags (frameIndex, reset, flipFlags);
	}
	/**
	 * Always selects frame 5 and ignores its first argument; keyIndex, position and loop keep
	 * their old values.
	 */
	public final void initFrame(int unused, int flipFlags) {
            frameIndex = 5;
            frameDurations 			= LevelData.frameTileDelays[animType][frameIndex];			
            frameCount 			= frameDurations.length;			
            int i2;
            totalLength 	= 0;
            i2 				= 0;			
            this.flipFlags 				= flipFlags;			
            while (i2 < frameCount) 
                totalLength += frameDurations[i2++];		
	}
	/**
	 * A negative frameIndex is ignored. With durations {3,5,2}, totalLength is 10 and the first
	 * key ends at 3.
	 */
	public final void setFrameWithFlags (int frameIndex, boolean loop, int flipFlags) 
	{
            if (frameIndex < 0) 
                return;
            this.frameIndex = frameIndex;
            int i2;
            frameDurations 	= LevelData.frameTileDelays[animType][this.frameIndex];			
            frameCount 		= frameDurations.length;			
            totalLength 	= 0;			
            i2 				= 0;			
                while (i2 < frameCount) 
                    totalLength += frameDurations[i2++];				
            this.loop 		= loop;			
            direction 		= 1;			
            resetPosition(direction);
            // resetPosition(1) set prevPosition to 0, so playback restarts at the beginning.
            this.position			= prevPosition;			
            this.flipFlags  		= flipFlags;
	}
	/**
	 * The while loop lets a large delta cross several keys. It returns true only when a
	 * non-looping run reaches its end.
	 */
	public final boolean advance (int delta) {
		if (!isFinished() && delta != 0) {
			position += direction * delta;			
			while ((direction > 0 && position >= targetPosition) ||
				   (direction < 0 && position <= targetPosition)) {
				if (keyIndex == (direction > 0? frameCount-1 : 0)) {
				if (loop) {
					// Wraps while keeping the overshoot: durations {3,5,2}, position 9, delta 4
					// gives 13, then 3, ending on key 1.
					position -= direction * totalLength;
					resetPosition(direction);
				} else {
					// Clamping to the end makes isFinished true from now on.
					position = direction > 0? totalLength : 0;					
					return true;
				}
			} else {
				keyIndex += direction;
				prevPosition	= targetPosition;
				targetPosition += direction * frameDurations[keyIndex];
			}		
		}
		}
		return false;
	}
	public final void draw (Graphics graphics) {
		// The graphics field is static and shared by every sprite; it is set only for the duration
		// of render.
		this.graphics = graphics;		
		render (0);
		this.graphics = null;
	}
	
	public final void drawAt (Graphics graphics, int dx, int dy) {
		// Offsets are applied temporarily; posX and posY are restored after drawing.
		posX += dx;
		posY += dy;
		draw (graphics); 
		posX -= dx;
		posY -= dy;
	}
	
	/**
	 * Uses the shared static hitResult array. Cells are visited from the last to the first, so the
	 * lowest-indexed overlapping cell wins; -1 means no hit.
	 */
	public final int hitTest (int hitX, int hitY, int hitWidth, int hitHeight) {
		hitResult[0]		= hitX;
		hitResult[1] 		= hitY;
		hitResult[2]		= hitWidth;
		hitResult[3]		= hitHeight;
		hitResult[4]		= -1;
		render (1);
		return hitResult[4];
	}
	
	public final boolean isFinished () {
		return (!loop && keyIndex == (direction > 0? frameCount-1 : 0) && position == targetPosition);
	}
	
	public final int getKeyIndex () {
		return keyIndex;
	}
	
	// mode 0 draws, 1 hit-tests the rectangle in hitResult, 3 reads the hit and attack boxes, others grow clipBounds
	public final void render (int mode) {
		
		if (mode == 3) {			
			hitOffsetX 		= 0;
			hitOffsetY 		= 0;
			hitWidth 		= 0;
			hitHeight 		= 0;
			attackOffsetX	= 0;
			attackOffsetY 	= 0;
			attackWidth 	= 0;
			attackHeight 	= 0;
		}
		
		// A keyIndex left over from another frame falls back to key 0.
		if (keyIndex >= LevelData.frameRows[animType][frameIndex].length) 								
			keyIndex = 0;		
		short row = LevelData.frameRows[animType][frameIndex][keyIndex];
		
		// This loop runs exactly once.
		for (int iterPass = 0; iterPass >= 0; iterPass--) {			
			for (int j = LevelData.rowCellCounts[animType][row]-1; j >= 0; j--) {
													
				short cellId	= LevelData.sectionCells[animType][row][j];
				
				tempRef[0][0] 				= cellId; 
				tempRef[0][1] = tempRef[0][2] = 0;
				
				for (int i = 0; i < tempRef.length; i++) {									
					short cell = tempRef[i][0];
					
						// The offset packs signed X in the high 16 bits and signed Y in the low 16
						// bits: 0xFFFE0003 gives x -2, y 3.
						int cellOffset	    = LevelData.sectionCellOffsets[animType][row][j];
						
						int drawX 		= (short)(cellOffset >> 16) + tempRef[i][1];
						int drawY 		= (short)cellOffset + tempRef[i][2];

						int cellSize	= LevelData.getCellSize(cell);
						
						// The size packs unsigned width in the high 16 bits and height in the low
						// 16 bits.
						int cellWidth 					= ((cellSize & 0xffff0000) >>> 16);						 
						int cellHeight 					= (cellSize & 0x0000ffff);
						
							// Bit 2 mirrors X, bit 1 mirrors Y, and bit 4 swaps axes and sizes, in
							// that order, before posX/posY are added. Example: x 2, width 4, bit 2
							// gives -6.
							if (((flipFlags & 2) != 0)) 
								drawX = -(drawX + cellWidth);
							if (((flipFlags & 1) != 0)) 
								drawY = -(drawY + cellHeight);
							if ((flipFlags & 4) != 0) {
								int tempDX 		= drawX;
								drawX 				= drawY;
								drawY 				= tempDX;
								int tempCellW 	        = cellWidth;
								cellWidth				= cellHeight;
								cellHeight				= tempCellW;
							}
							
							drawX 			+= posX;
							drawY 			+= posY;
							
							if (mode == 0) {
								if (LevelData.isTileCell (cell)) {			
									// Cells ending at or above y 35, or lying off the canvas, are
									// not drawn.
									if (drawX + cellWidth > 0 && drawX < GameCore.canvasWidth && drawY + cellHeight > 35 && drawY < GameCore.canvasHeight)
										LevelData.getTile(cell, false).drawTransformed (graphics, drawX, 
																		 			drawY, Scrambler.mix(flipFlags, LevelData.getCellFlags(cell)));	
								} 
								else {
									int rectColor;
									// Non-tile cells index boundsColor from 1351; a colour of -1
									// draws nothing.
									if ((rectColor = LevelData.boundsColor[cell - 1351]) != -1) {
										graphics.setColor (rectColor);
										graphics.fillRect (drawX, drawY, cellWidth, cellHeight);
									}
								}
							} else if (mode == 1) {				
								int hitX		= hitResult[0];
								int hitY		= hitResult[1];
								int hitWidthLoc	= hitResult[2];
								int hitHeightLoc 	= hitResult[3];
								if (hitX + hitWidthLoc > drawX && hitX < drawX + cellWidth &&
									hitY + hitHeightLoc > drawY && hitY < drawY + cellHeight) {
									hitResult[4] = cell;
								}
							} else if (mode == 3) {
									// Value 1 sets the hit box and values above 1 set the attack
									// box, both relative to posX/posY. If no such cell exists, the
									// boxes stay zero-sized from the reset above.
									if (LevelData.isSentinelBound (cell)) {
									int lx 	= drawX - posX;
									int ly = drawY - posY;
									if (LevelData.getCellValue(cell) == 1) {
										hitOffsetX		= lx;
										hitOffsetY	= ly;
										hitWidth		= cellWidth;
										hitHeight		= cellHeight;
									} 
									else if (LevelData.getCellValue(cell) > 1) {
										attackOffsetX 	= lx;
										attackOffsetY 	= ly;
										attackWidth 	= cellWidth;
										attackHeight 	= cellHeight;
									}
								}
							} else {
								// Only grows the box: 0/1 hold minimum x/y and 2/3 hold maximum
								// x/y, so the caller must seed clipBounds first.
								clipBounds[0] = (drawX < clipBounds[0])? drawX : clipBounds[0];
								clipBounds[2] = (drawX + cellWidth < clipBounds[2])? clipBounds[2] : (drawX + cellWidth);								
								clipBounds[1] = (drawY < clipBounds[1])? drawY : clipBounds[1];
								clipBounds[3] = (drawY + cellHeight < clipBounds[3])? clipBounds[3] : (drawY + cellHeight);								
							}
						}
					}
		}
	}
	
	private void resetPosition(int direction) {
		if (direction == 1) {	
			keyIndex			= 0;
			prevPosition 		= 0;
			targetPosition 		= frameDurations[0];			
		} else {	
			keyIndex 			= frameCount-1;
			prevPosition 	= totalLength;
			targetPosition 	= totalLength - frameDurations[frameCount-1];			
		}
	}
		
	public void unloadSequence() {
		LevelData.unloadLayer (animType, sequenceIndex);
	}
	
	/**
	 * Uses a box centred on the position, e.g. width 8 spans posX-4 to posX+4. Strict comparisons
	 * mean touching edges do not collide.
	 */
	public final boolean collidesWith (int targetX, int targetY, int targetWidth, int targetHeight) {
		int		thisX 		= posX - (collisionWidth  >> 1);
		int		thisY 		= posY - (collisionHeight >> 1);		
		if (thisX + collisionWidth > targetX && thisX < targetX + targetWidth &&
			thisY + collisionHeight > targetY && thisY < targetY + targetHeight) {
			return true;
		}
		return false;
	}
	public final boolean hitsRect (int targetX, int targetY, int targetWidth, int targetHeight) {
		int		thisX 		= posX + hitOffsetX;
		int		thisY 		= posY + hitOffsetY;
		if (thisX + hitWidth > targetX && thisX < targetX + targetWidth &&
			thisY + hitHeight > targetY && thisY < targetY + targetHeight) {
			return true;
		}						
		return false;
	}
	/**
	 * Edges count as inside.
	 */
	public final boolean isInside (int targetX, int targetY, int targetWidth, int targetHeight) {
		if (posX >= targetX && posX <= targetX + targetWidth &&
			posY >= targetY && posY <= targetY + targetHeight) {
			return true;
		}		
		return false;
	}
	public final void drawIfVisible (Graphics graphics, int jPosX, int jPosY) {				
		if (GameCanvas2.isValidBuild1()) return;		
		if (!active || !isOnScreen()) return;				
		// While scriptState is 0, types 3 and 7 are skipped on odd blinkTimer values, which makes
		// them blink.
		if (GameCanvas2.scriptState == 0 && 
			blinkTimer > 0 && (blinkTimer & 0x01) != 0 && 
			(animType == 3 || animType == 7)) 
			return;		
		// Keeps the shifted Y at or below canvasHeight-6.
		if (jPosY + 35 + Controls.shakeOffset > GameCore.canvasHeight - 6)
			jPosY = GameCore.canvasHeight - 6 - (35 + Controls.shakeOffset);		
		drawAt (graphics, jPosX, jPosY + 35 + Controls.shakeOffset);			
	}
	/**
	 * Draws a row at x/y directly; posX, posY and flip geometry are not applied, and flipFlags
	 * only feeds Scrambler.mix.
	 */
	public final void drawFrame (Graphics graphics, int x, int y, int row) {
		for (int cellBase = LevelData.sectionCells[animType][row].length-1; cellBase >= 0; --cellBase) {
			int drawX;
			int drawY;
			short cellId = LevelData.sectionCells[animType][row][cellBase];
			
			int cellSize	= LevelData.getCellSize(cellId);
			int cellWidth 					= ((cellSize & 0xffff0000) >>> 16);						 
			int cellHeight 					= (cellSize & 0x0000ffff);

			drawX = 	x + 
						(LevelData.sectionCellOffsets[animType][row]
							[cellBase] >> 16);
			drawY = 	y + 
						(short)LevelData.sectionCellOffsets[animType][row]
							[cellBase];

			if (drawX + cellWidth > 0 && drawX < GameCore.canvasWidth 
								 && drawY + cellHeight > 35 && 
								 drawY < GameCore.canvasHeight) {
				LevelData.getTile (cellId, false).drawTransformed (graphics, drawX, drawY, 
											Scrambler.mix (flipFlags, 
												LevelData.getCellFlags(cellId)));
			}
		} 
	}
	public final void moveTo (int targetX, int targetY) {		
		lastPosY 	= targetY;			
		setPosition (targetX, targetY);
	}
	public final boolean isOnScreen() {
		// Type 2 always counts as on screen. Other types get a margin of half a screen plus their
		// hit size on each side.
		if (animType == 2) return true;
		boolean result = true;
		int cameraDeltaX = posX - GameCanvas2.cameraX;
		int cameraDeltaY = posY - GameCanvas2.cameraY;
		if (cameraDeltaX > GameCore.canvasWidth + hitWidth + (GameCore.canvasWidth/2) || 
			cameraDeltaX < -hitWidth - (GameCore.canvasWidth/2) || 
			cameraDeltaY > GameCore.canvasHeight + hitHeight + (GameCore.canvasHeight/2) || 
			cameraDeltaY < -hitHeight - (GameCore.canvasHeight/2)) 
			result = false;
		return result;									
	}
	
	public final boolean collidesWithCamera () {
		// Only cell ids above 0 count as a hit, so cell 0 and -1 both mean no collision.
		if (hitTest (GameCanvas2.cameraX, GameCanvas2.cameraY, GameCanvas2.viewWidth, 
							GameCanvas2.viewHeight) > 0) 
			return true;
		return false;
	}
	
	public final int getSize(int row, int cell) {
		// Returns the tile height only.
		return LevelData.getTile(LevelData.sectionCells[animType][row][cell], false).getHeight ();
	}
}
