package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine
{
	///////////////////////////////////////////////////////////////////////////
	//	control & preferences
	private GameScreen course;
	private boolean manualBack;	    //	toggles between actions 1 and 0 in a manual
	private boolean backSlide;	//	toggles between actions 15 and 14 on a rail
	private boolean falling;     //	in a vertical jump
	public boolean onRail;
	public boolean inManual;
	private boolean resetPending; 	//	set when the direction key changes
	private int lastKeyCode;	//	the key code of the last update


	/////////////////////////////////////////////////////////////////////////////
	//	phases of a piece  (life of piece)	
	private int[] pieceValues = new int[400];
	private int[] pieceTypes = new int[400];
	private int[] typeCounts = new int[20];   //count of each piece type in the current combo
	private int sumValue; 			//sum up values for a complete piece
	private int pieceCount; //complete pieces total
	private int bonus;
	private int pieceIndex; //index of current piece
	
	public int energy;
	private int manualTicks;					//ticks spent in the manual
	private int railTicks;				//ticks spent on the rail
	public boolean fell;
	public boolean newRecord; 
	public boolean railFinished;
	
	private boolean pendingRelease;
	public boolean flipOverWake;
	private boolean fastMode;
	public boolean longManual;
	public boolean jumpedOnRail;
	public boolean threeRightFlips;
	public boolean twoRightFlips;
	public int totalCombo;
	public int maxCombo;
	public int bestScore;
	
	///////////////////////////////////////////////////////////////////////////
	// changes every time the frame is updated
	public int position;	//	horizontal displacement
	public int height;			//	vertical displacement
	public int targetHeight;
	private int clipTop;		//	top of the clip area
	private int clipWidth;		//	width of the clip area
	private int lastHeight; 		//	previous vertical displacement
	private int clipBottom;		//	bottom of the clip area
	public int lean; 		//	ramps up to 50 while moving freely
	private int speed;			//	vertical speed, per frame
	private int lastStep;
	private int velocity;		//	lateral movement velocity
	private int intensity;			//	0/1/2, derived from lean

	// balance offsets on a rail / in a manual
	public int railBalance;
	public int manualBalance;
	private int turnCountdown;			//	ticks until the drift direction may flip
	private int turnDirection;		// 	drift direction and strength
	
	
	///////////////////////////////////////////////////////////////////////////
	//	other special vars
	private Random random;		//	random number generator
	private int stepSize;				//	velocity step, from speedTable
	private int stepLimit;				//	maximum velocity, from speedTable
	private int extraSpeed; 	//	added to the jump speed
	private int difficulty;
	private int speedIndex;
	private int pauseLength; //pause time on the top
	private int delayCounter; //counter to measure the pause time on the top
	private int railJitter;
	private int manualJitter;
	
	public int score;
	
	private int lastPieceType;
	private int lastPieceValue;
	private String lastTitle;
	private int messageTimer;
	private String messageTitle;
	public String messageBody;
	private int idleTicks;
	
	/////////////////////////////////////////////////////////////////////////////
	//	animation
	private int frameIndex;          //the index of the frame to draw
	private int frameStep;        //current step in currentFrames
	private int frameKind;        //the type of the current frames, 1 is a scoring action, 2 is locked
	private int currentFrames[]; //the frame sequence of the current action
	private int limit; 		//	horizontal range limit
	
	
	private int speedTable[] = {
			21, 95,
			22, 97,
			23, 99,
			24, 101,
			26, 103,
			28, 107,
			30, 110,
			32, 115,
			34, 120,
			36, 125,
			38, 130,
			40, 125,
	};	//	{stepSize, stepLimit}, 2 numbers
    public Image sprite;
    private Image overlay;
    private int blinkTable[] = {0, 9, 9, 0, 9, 0, 9, 0};	//	overlay blink Y offset, 8 numbers
    private int blinkIndex;
	private int curveTable[];
	private int frameTable[];
	private int comboCount;
	

 
	///////////////////////////////////////////////////////////////////////////
	//	constructors, data initialization
	public GameEngine(
			int width,
			int bottom,
			int top,
			Image overlay,
			GameScreen course 
			)
	{
		//	target height by horizontal position
		curveTable = new int[]{
				0, 0, 30, 60, 80, 60, 40, 0,
				5, 3, 1, 2, 3, 5, 3, 2,
				1, 40, 60, 80, 60, 30, 0, 0,
		};

		//	{src_x, src_y, w, h, off_x, off_y, overlay_x, overlay_y} for each frame
		frameTable = new int[]{
				0, 0, 16, 28, 11, 6, 0, 21,
				0, 28, 12, 29, 8, 6, 0, 21,
				12, 28, 11, 29, 6, 6, 0, 21,
				23, 28, 13, 29, 4, 5, 0, 21,
				0, 57, 16, 27, 4, 4, 0, 21,
				16, 57, 22, 27, 12, 7, 0, 0,
				0, 108, 32, 23, 12, 7, 0, 0,
				0, 131, 32, 32, 17, 14, 0, 0,
				0, 214, 30, 33, 24, 17, 0, 0,
				56, 193, 35, 21, 25, 10, 0, 0,
				43, 262, 39, 16, 27, 5, 0, 0,
				32, 108, 43, 23, 31, 7, 0, 0,
				0, 84, 41, 24, 31, 8, 0, 0,
				132, 214, 15, 31, 9, 6, 0, 21,
				56, 163, 11, 30, 6, 6, 0, 21,
				36, 28, 13, 29, 3, 7, 0, 21,
				49, 28, 13, 29, 8, 7, 0, 21,
				16, 0, 18, 28, 12, 8, 0, 21,
				62, 28, 22, 29, 13, 9, 0, 21,
				30, 214, 15, 33, 5, 10, 0, 21,
				45, 214, 14, 33, 6, 11, 0, 21,
				32, 131, 14, 32, 6, 10, 0, 21,
				67, 163, 32, 30, 12, 10, 0, 21,
				38, 57, 20, 27, 9, 10, 0, 21,
				0, 188, 12, 26, 7, 3, 0, 21,
				12, 188, 10, 26, 5, 4, 0, 21,
				22, 188, 11, 26, 6, 5, 0, 21,
				84, 24, 13, 29, 7, 6, 0, 21,
				97, 28, 11, 29, 5, 7, 0, 21,
				90, 163, 13, 30, 7, 10, 0, 0,
				113, 252, 10, 31, 4, 10, 0, 0,
				58, 57, 10, 27, 5, 10, 0, 0,
				123, 233, 9, 31, 4, 10, 0, 0,
				41, 84, 12, 24, 6, 5, 0, 0,
				89, 84, 12, 20, 5, 5, 0, 0,
				91, 193, 17, 21, 11, 10, 0, 0,
				101, 84, 19, 20, 10, 10, 0, 0,
				0, 163, 11, 25, 3, 5, 0, 0,
				108, 192, 12, 21, 2, 11, 0, 0,
				75, 108, 12, 23, 3, 19, 0, 0,
				103, 163, 14, 30, 4, 23, 0, 0,
				34, 0, 15, 28, 7, 20, 0, 0,
				117, 163, 16, 30, 9, 18, 0, 0,
				49, 0, 15, 28, 9, 10, 0, 0,
				64, 0, 21, 28, 9, 11, 0, 0,
				108, 28, 14, 29, 6, 11, 0, 0,
				85, 0, 18, 28, 4, 11, 0, 0,
				68, 57, 19, 27, 5, 12, 0, 0,
				72, 214, 28, 17, 7, 9, 0, 0,
				125, 58, 26, 20, 7, 16, 0, 0,
				103, 0, 23, 28, 6, 25, 0, 0,
				120, 193, 24, 21, 5, 18, 0, 0,
				72, 231, 26, 17, 14, 14, 0, 0,
				0, 262, 22, 22, 13, 9, 0, 0,
				142, 28, 9, 30, 4, 12, 0, 0,
				87, 57, 15, 27, 8, 10, 0, 0,
				87, 108, 22, 23, 7, 10, 0, 0,
				100, 214, 30, 19, 8, 9, 0, 0,
				82, 262, 29, 19, 9, 9, 0, 0,
				98, 233, 25, 19, 10, 15, 0, 0,
				133, 163, 17, 30, 12, 24, 0, 0,
				109, 108, 21, 23, 4, 18, 0, 0,
				86, 252, 27, 10, 8, 7, 0, 0,
				22, 262, 21, 22, 8, 10, 0, 0,
				130, 108, 24, 23, 16, 8, 0, 0,
				0, 247, 30, 15, 20, 10, 0, 0,
				126, 0, 20, 28, 14, 23, 0, 0,
				59, 214, 13, 33, 6, 26, 0, 0,
				108, 131, 23, 23, 4, 20, 0, 0,
				30, 247, 29, 15, 6, 10, 0, 0,
				59, 247, 27, 13, 7, 5, 0, 0,
				131, 131, 20, 23, 7, 8, 0, 0,
				132, 245, 15, 28, 6, 10, 0, 0,
				33, 188, 23, 26, 10, 5, 0, 21,
				122, 28, 20, 29, 10, 6, 0, 21,
				102, 57, 23, 27, 10, 5, 0, 21,
				125, 78, 23, 27, 5, 11, 0, 0,
				77, 131, 31, 29, 7, 13, 0, 0,
				11, 163, 44, 25, 25, 19, 0, 0,
				46, 131, 31, 32, 21, 21, 0, 0,
				53, 84, 36, 24, 18, 17, 0, 0,
		};

		clipTop = top;
		clipWidth = width;
		clipBottom = bottom;
		this.course = course;
		// limit is 32 times the clip width, and position is clamped to plus or minus limit in
		// update.
		limit = width << 5;
		this.overlay = overlay;

		if ( random == null )
		{
			random = new Random();
		}
	}

	//	init data for a new course
	public final void startLevel(int[] ratings)
	{
		// The ratings are: jump speed bonus (times 5), top pause, speed table row, drift jitter
		// on a rail, drift jitter in a manual, and landing difficulty.
		extraSpeed = ratings[0] * 5;
		pauseLength = ratings[1];
		speedIndex = ratings[2];	
		railJitter = ratings[3];
		manualJitter = ratings[4];
		difficulty = ratings[5];
		
		newRecord = false;
		railFinished = false;
		pendingRelease = false;
		flipOverWake = false;
		jumpedOnRail = false;
		fastMode = false;
		longManual = false;
		twoRightFlips = false;
		threeRightFlips = false;
		totalCombo = 0;
		
		delayCounter = 0;
		bestScore = 0;

		
		//	runtime data
		stepSize = speedTable[ (speedIndex << 1) ];
		// speedTable holds {stepSize, stepLimit} pairs, so speedIndex must be 0..11.
		stepLimit = speedTable[ (speedIndex << 1) + 1 ];
		position = 0;
		height = 0;
		targetHeight = 0;
		speed = 0;
		intensity = 0;
		blinkIndex = 0;
		velocity = 0;			//	lateral velocity
		falling = false;
		fell = false;
		onRail = false;
		inManual = false;
		resetPending = false;
		score = 0;
		lean = 0;
		idleTicks = 0;
		setMessage("", "");
		messageTimer = 0;
		clearFrames();
		resetCounters();

	}

	///////////////////////////////////////////////////////////////////////////////////////
	//	advances the current frame sequence
	private synchronized void updatePiece() {
		if ( currentFrames != null )
		{
			// A finished sequence ends here, and only a scoring action (kind 1) is appended to the
			// combo. Types 0, 1, 14 and 15 are skipped because the hold and turn code records them
			// when they start.
			if ( frameStep >= currentFrames.length ) {
				//	a finished scoring action is added to the combo
				if((frameKind == 1)&&(lastPieceType != 0)&&(lastPieceType != 1)
						&&(lastPieceType != 14)&&(lastPieceType != 15)){
					pieceValues[pieceIndex] = lastPieceValue;
					pieceTypes[pieceIndex++] = lastPieceType;
					
					recomputeScore();  //update score
					setMessage(lastTitle,""+formatMultiplier(bonus) + "x " + sumValue);
					// Each credited action adds 30 energy, capped at 100.
					if(energy < 100)
						energy += 30;  //energy change
					if(energy > 100)
						energy = 100;
					idleTicks = 0;
				}
				clearFrames();
				return;
			}
			//	negative entries: -1 jumps, -2/-3/-4 repeat a frame until a condition is met
			int frame = currentFrames[ frameStep ];
			if ( frame >= 0 )
			{
				frameIndex = frame;
				frameStep += 1;
			}
			else if(frame == -1) {
				// -1 shows the frame stored after the marker and launches a type 17 jump.
				// startPiece clears the sequence, so nothing after the marker runs.
				frameIndex = currentFrames[ frameStep+1 ];
				startPiece(17, true);
			}
			else if(frame == -2) {
				// -2 keeps showing the previous frame until the direction key changes.
				frameIndex = currentFrames[ frameStep-1 ];
				if(resetPending == true){
					frameStep += 1;
				}
			}
			else if(frame == -3) {
				// -3 keeps the frame two entries back while right is held; the -4 case below keeps
				// the previous frame while left is held.
				frameIndex = currentFrames[ frameStep-2 ];
				if(inManual != true){
					frameStep += 1;
				}
			}
			else if(frame == -4) {
				frameIndex = currentFrames[ frameStep-1 ];
				if(onRail != true){
					frameStep += 1;
				}
			}


		}
		else
		{
			// With no sequence playing, the frame follows lateral velocity. Velocity 0 gives frame
			// 2. With stepLimit 95, a velocity of 95 gives 2 - 855/4/95 = 0, and -95 gives 4.
			frameIndex = 2 - velocity * 9 / 4 / stepLimit;
		}
	}

	//	get input, and move around.
	public final void update( int keys, int keyCode, int slope )
	{
		boolean localControl = false;
		boolean holding = (frameKind == 2) ;
		// resetPending is set on any change of key. Consuming an input clears it, and -2
		// frame steps wait for it.
		if(lastKeyCode != keyCode) {
			resetPending = true;
		}
		lastKeyCode = keyCode;
		
		if ( holding == false )
		{
			localControl = true;
		}

		if ( localControl )
		{
			if ( onRail == false )
			{
				if ( (keys&1) == 1 )
				{
					if ( velocity > -stepLimit )
					{
						// The limit is checked before the step, so velocity can pass stepLimit by
						// up to stepSize - 1.
						velocity -= stepSize;
					}
				}
				else if ( (keys&2) == 2 )
				{
					if ( velocity < stepLimit )
					{
						velocity += stepSize;
					}
				}
				else
				{
					// With no key held, velocity loses a quarter per tick, so 100 becomes 75.
					velocity = velocity * 3 / 4;
				}
			}
			// lean ramps up 5 per tick and reaches 50 after 10 ticks.
			if ( lean < 50 )
			{
				lean = Math.min(lean + 5, 50);
			}
		}
		else
		{
			// While locked, steering is ignored and velocity and lean decay, velocity by 7/8 and
			// lean by 3/4.
			velocity = velocity * 7 >> 3;
			lean = lean * 3 / 4;
		}

		if ( ( falling ) || (inManual) )
		{
			position += velocity * 3 / 4;
		}

		// state change 1  falling	
		if ( falling )
		{
			// short pause at the top of the jump
			if ( delayCounter > 0 )
			{
				delayCounter -= 1;
			}
			else
			{
				height += speed;	
				targetHeight = height;
				lastStep = speed;
				// Gravity takes 6 per tick. A start speed of 30 rises to 30, 54, 72, 84 and 90,
				// then holds at 90 for the top pause before falling.
				speed -= 6;	//	gravity
				
				// The top is the tick where speed goes from positive to zero or below; the pause
				// then lasts pauseLength / 2 ticks.
				if ( (lastStep > 0) && (speed <= 0) )
				{
					delayCounter = pauseLength / 2;
				}
			}

			// Touching the ground ends the jump, and handleMiss decides whether it was a clean
			// landing.
			if ( height <= 0 )
			{	
				falling = false;
				speed = 0;
				targetHeight = 0;
				handleMiss();
			}
			
			else if ( keyCode == 1 )
			{	
				resetPending = false;
				queueFrames(7,false);
			}
			else if ( keyCode == 2 )
			{	
				resetPending = false;
				queueFrames(9,false);
			}
			else if ( keyCode == 3 )
			{	
				resetPending = false;
				queueFrames(5,false);
			}	
			else if ( keyCode == 4 )
			{	
				resetPending = false;
				queueFrames(11,false);
			}
			else if ( keyCode == 5 )
			{	
				resetPending = false;
				queueFrames(10,false);
			}
			else if ( keyCode == 6 )
			{	
				resetPending = false;
				queueFrames(13,false);
			}
			else if ( keyCode == 7 )
			{	
				resetPending = false;
				queueFrames(8,false);
			}
			else if ( keyCode == 8 )
			{	
				resetPending = false;
				queueFrames(12,false);
			}
			else if ( keyCode == 9 )
			{	
				resetPending = false;
				queueFrames(6,false);
			}

			//	landing while coming down
			if ( (lastHeight > height) && course.landsOnRail(position, height) )
			{	
				// While descending, if the course's landsOnRail returns true, the rider snaps
				// to the course's target and starts a rail slide.
				position = course.anchorX;
				targetHeight = course.anchorY;
				falling = false;
				speed = 0;
				
				setOnRail( true );  
				jumpedOnRail = true;
			}

			// lastHeight is tracked only during a jump, to tell when it is descending.
			lastHeight = height;
		}
		// state change 2
		else if ( onRail )	//	use left / right key
		{
			updateRail(keys, keyCode);
		}
		// state change 3
		else if( inManual) //use up/down key
		{ 
			updateManual(keys, keyCode);
			
		}
		else
		{
		    boolean condition = false;
			if ( (position > -320) && (position < 320) )
			{
				// Here position lies in -319..319, so the index runs 0..23 and stays inside the 24
				// entries of curveTable: -319 gives 0 and 319 gives 23.
				int trackIndex = (position + 320) / 27;
				targetHeight = curveTable[ trackIndex ];
				
				if (keyCode == 10)
				{
					condition = true;
					startIfIdle(18,true);
				}
			}
			else
			{	
				targetHeight = 0;
			}
			
			if(condition == false && localControl)
			{
			    if (keyCode == 10){
					resetPending = false;
			    	if( velocity < -60 )
			    		queueFrames(2,false);
					else if(velocity > 60)
						queueFrames(4,false);
					else
			    		queueFrames(3,false);
				}

			     // Key 16 (*) on the ground starts a manual.
			     if ( (keys&16) == 16 )
			    {
					setInManual(true);  
			    }
			}

			if ( lean > 40 )
			{
				intensity = 2;
			}
			else if ( lean > 20 )
			{
				intensity = 1;
			}
			else					//	0 ~ 20
			{
				intensity = 0;
			}

			position += velocity;
		}//end of state change 3
		
		if ( onRail == false )
		{
			// The slope pushes the rider by slope scaled by lean / 200; lean 50 and slope
			// 40 move the rider by 10. This push does not apply on a rail.
			position -= slope * lean / 200;
		}

		if ( position < -limit )
		{
			position = -limit;
			velocity = 0;
		}
		else if ( position > limit )
		{
			position = limit;
			velocity = 0;
		}
		
		updatePiece();
		
		// Energy drains 2 per tick, and when it runs out the combo is settled. restartEnergy gives
		// 50, which lasts 25 ticks without a gain.
		if ( energy > 0 ){
			energy -= 2;
			
			if ( energy <= 0 )
			{
				settleScore();
			}
			
		}
		idleTicks++;
		// Height moves halfway to targetHeight each tick; going from 0 toward 80 it passes 40, 60,
		// 70 and 75.
		height += ( targetHeight - height ) >> 1;
	}
	private synchronized void settleScore()
	{	
		int combo = 0;
		boolean brillance = false;

		for ( int i = 0 ; i < pieceIndex ; i++ )
		{
			int pieceType = pieceTypes[i];
			
			if ( pieceType == 9 )
			{
				if ( i > 0 ) {
					int prevPiece = pieceTypes[ i - 1 ];
					if ( prevPiece == 18 ) {
						flipOverWake = true;
					}
				}
			}
			else if((pieceType == 1)||(pieceType == 0)){
				if(fastMode == true){
					longManual = true;
				}
			}
			else if((pieceType == 14)||(pieceType == 15)){
				brillance = true;
			}
			else if(pieceType == 13){
				combo += 1;
				
				// combo reaches 2 only after an earlier type 13, so i is at least 1 here; when
				// combo reaches 3, i is at least 2.
				if(combo == 2){
					int prevPiece = pieceTypes[ i - 1 ];
					if ( prevPiece == 13 ) {
						twoRightFlips = true;
					}
				}
				else if(combo == 3){
					int prevPiece = pieceTypes[ i - 1 ];
					int threePiece = pieceTypes[ i - 2 ];
					if((prevPiece == 13)&&(threePiece == 13) ) {
						threeRightFlips = true;
					}
				}
			}
			
		}

		recomputeScore();
		
		// bonus is in hundredths, so two different pieces worth 40 and 60 give bonus 200, and 100
		// * 200 / 100 = 200.
		int finalScore = ( sumValue * bonus ) / 100;
		
		// Only combos of two or more counted pieces show the total or update maxCombo and
		// bestScore. A single piece still adds to score.
		if(pieceCount > 1){
			setMessage("总连击分数",""+finalScore);
			if(pieceCount > maxCombo)
				maxCombo = pieceCount;
			if(finalScore > bestScore)
				bestScore = finalScore;
		}
		
		
		score += finalScore;  //accumulate combo score
		totalCombo += pieceCount;
		

		if ( newRecord == false )
		{
			// Once set, newRecord stays true until startLevel. Setting it needs a type 14 or 15
			// piece in the combo and a total above LoopCanvas.SCORE_HIGH.
			newRecord = ( brillance & (finalScore > LoopCanvas.SCORE_HIGH) );
		}
		
		resetCounters();
	}

	public final void endRound()
	{
		if ( onRail )
		{
			setOnRail( false );
		}
		
		if ( inManual )
		{
			setInManual( false );
		}
		
		settleScore();
	}
	
	/**
	 * This empties the combo and zeroes energy and bonus.
	 */
	private void resetCounters()
	{
		pieceIndex = 0;
		energy = 0;
		comboCount = 0;
		
		pieceCount = 0;
		sumValue = 0;
		
		fastMode = false;
		bonus = 0;
	}

	private void restartEnergy()
	{
		resetCounters();
		energy = 50;
	}
	
	private void clearFrames()
	{
		currentFrames = null;
		frameKind = 0;
		frameStep = 0;
	}

	//	bonus is in hundredths; shown with one decimal
	private String formatMultiplier(int value)
	{
		// This truncates rather than rounds, so 275 becomes 27 and prints as "2.7".
		value = value /10;
		return new StringBuffer().append("").append(value/10).append(".").append(value%10).toString();
	}

	private void recomputeScore()
	{
		int i;
		sumValue = 0;
		pieceCount = 0;
		bonus = 0;

		for ( i = 0 ; i < typeCounts.length ; i++ )
		{
			typeCounts[i] = 0;
		}

		for ( i = 0 ; i < pieceIndex ; i++ )  //find the total pieces number
		{
			int pieceType = pieceTypes[i];

			// Types 16 and up are jump pieces. They add no value, count or bonus, but they stay in
			// the list so settleScore can see which piece came before.
			if ( pieceType < 16 )
			{	
				typeCounts[ pieceType ] += 1;	//同样的action计数
				sumValue += pieceValues[i];
				pieceCount += 1;
			}
		}

		// Each piece type adds to bonus by how often it occurs: 1 adds 100, 2 adds 175, 3 adds
		// 225, 4 adds 250, and more adds 250 plus 10 per counted piece. Types 3, 3, 5 give 175 +
		// 100 = 275, shown as 2.7.
		for ( i = 0 ; i < typeCounts.length ; i++ )
		{
			int freq = typeCounts[i];

			if ( freq == 1 )
			{
				bonus += 100;
			}
			else if ( freq == 2 )
			{
				bonus += 175;
			}
			else if ( freq == 3 )
			{
				bonus += 225;
			}
			else if ( freq == 4 )
			{
				bonus += 250;
			}
			else if ( freq > 4 )
			{
				bonus += 250 + 10 * pieceCount;
			}
		}
	}
	
/////////////////////////////////////////////////////////////////////////
//	balance movements on a rail
	private void updateRail(int keys, int keyCode)
	{	
		boolean switching = false;  
		railTicks++;	
		// The value rises one step per 7 ticks held, so railTicks 21 gives 3 times the piece value.
		int digital = railTicks / 7;  //used for score change
		int scoreAdded = 0;
		String title;
		
		if ( backSlide==true ) 
		{	
			scoreAdded = MoveTable.getValue(15) * digital;  
			title = MoveTable.getTitle(15);
			setMessage(title, ""+formatMultiplier(bonus) + "x " + (sumValue + scoreAdded));
		}
		else{
			scoreAdded = MoveTable.getValue(14) * digital;
			title = MoveTable.getTitle(14);
			setMessage(title, ""+formatMultiplier(bonus) + "x " + (sumValue + scoreAdded));
		}
		
		if ( turnCountdown-- < 0 )
		{
			// nextInt() & 3 is 0..3 even for negative ints, so the countdown is 0..3 plus railJitter
			// ticks. After that the direction flips with even odds.
			turnCountdown = ( random.nextInt() ) & 3;
			turnCountdown += railJitter;	

			switching = ( ( random.nextInt() & 1 ) == 0 );
			
			if ( switching )
			{	
				turnDirection = -turnDirection;	//	变向
			}
			
		}
		
		int limit = 13 - railJitter;
		
		// turnDirection moves 2 per tick toward a magnitude of 13 - railJitter, so a higher railJitter
		// gives a weaker drift.
		if ( (turnDirection >= 0) && (turnDirection < limit) )
		{	
			turnDirection += 2;
		}
		else if ( turnDirection > -limit )
		{
			turnDirection -= 2;
		}
		
		int distance = (railBalance < 0) ? -railBalance : railBalance;
		distance += (railTicks + 40);
		
		// Drift feeds on itself, growing with the current offset and the hold time. With
		// turnDirection 10, railBalance 0 and railTicks 10, it adds 10 * 50 / 100 = 5.
		railBalance += turnDirection * distance / 100;
		
		if ( (keys&1) == 1 )
		{	
			railBalance -= 10;
		}
		else if ( (keys&2) == 2 )
		{
			railBalance += 10;	
		}
		
		// Past plus or minus 100 the balance is lost, so the fall frames play and the hold ends.
		if ( (railBalance > 100) || (railBalance < -100) )		//	range
		{	
			queueFrames(21, true); 	
			setOnRail( false );
		}
		else if ( (keys&32) == 32 )		// pan turn key
		{
			if ( scoreAdded > 0 && !isLocked() ){
				// The points earned since the last turn go to the previous piece before a new turn
				// piece with value 0 is appended. A locked sequence keeps them out.
				pieceValues[pieceIndex-1] = scoreAdded;
			}

			backSlide = !backSlide;
			
			if ( backSlide==true ) 
			{	
				queueFrames(15,true);
				pieceTypes[pieceIndex] = 15;  
				pieceValues[pieceIndex] = 0;
				pieceIndex += 1;
				
				recomputeScore();
			}
			else
			{	
				queueFrames(14,true);
				pieceTypes[pieceIndex] = 14;
				pieceValues[pieceIndex] = 0;
				pieceIndex += 1;
				
				recomputeScore();
			}
		}
		else if( (keyCode == 10) )
		{
			setOnRail( false );
			resetPending = false;
			startPiece(16,true);
		}
		
		// A hold gives 3 per tick against the 2 drained in update, a net gain of 1. Because the
		// check comes before adding, energy can reach 102.
		if(energy < 100){
			energy += 3;
		}

	}

	//////////////////////////////////////////////////////////////////////////
	//	movements in a manual
	private void updateManual(int keys, int keyCode)
	{	
		manualTicks++;
		int digital = manualTicks / 7;
		boolean switching = false;  
		// A manual of 70 ticks sets fastMode; settleScore then marks longManual if the
		// combo holds a type 0 or 1 piece.
		if(digital >= 10)
			fastMode = true;
		
		int scoreAdded = 0;
		String title;
		if ( manualBack ) 
		{	
			scoreAdded = MoveTable.getValue(1) * digital;
			title = MoveTable.getTitle(1);
			setMessage(title, ""+formatMultiplier(bonus) + "x " + (sumValue + scoreAdded));
		}
		else{
			scoreAdded = MoveTable.getValue(0) * digital;
			title = MoveTable.getTitle(0);
			setMessage(title, ""+formatMultiplier(bonus) + "x " + (sumValue + scoreAdded));
		}
		
		if ( turnCountdown-- < 0 )
		{
			turnCountdown = ( random.nextInt() ) & 3;
			turnCountdown += manualJitter;	
			switching = ( ( random.nextInt() & 1 ) == 0 );
			
			if ( switching )
			{	
				turnDirection = -turnDirection;	//	变向
			}
			
		}
		
		int limit = (13-manualJitter);
		
		if ( (turnDirection >= 0) && (turnDirection < limit) )
		{
			turnDirection += 2;
		}
			
		else if ( turnDirection > -limit )
		{
			turnDirection -= 2;
		}
			
		int distance = (manualBalance < 0) ? -manualBalance : manualBalance;
		// Each * switch adds 3 to the drift growth, so long combos get harder to balance.
		distance += (manualTicks + 40+comboCount*3);
		
		manualBalance += turnDirection * distance / 100;
		
		if ( (keys&4) == 4 )
		{	
			manualBalance -= 10;
		}
		else if ( (keys&8) == 8 )
		{
			manualBalance += 10;	
		}
		
		// Falling off to the left plays frames 20, while going past the right edge just ends the
		// hold.
		if ( manualBalance < -100  )
		{	
			queueFrames(20,true);
		}
		else if( manualBalance > 100 )
		{
			setInManual( false );
		}
		else
		{
			if ( (keys&16) == 16 )		// *
			{
				if ( scoreAdded > 0 && !isLocked() ){
					pieceValues[pieceIndex-1] = scoreAdded;
				}
				manualBack  = !manualBack;
				
				if ( manualBack==true ) 
				{	
					queueFrames(1,true);	//	action
					pieceTypes[pieceIndex] = 1;  
				}
				else
				{	
					queueFrames(0,true);  
					pieceTypes[pieceIndex] = 0;
				}
				comboCount += 1;

				pieceValues[pieceIndex] = 0;
				pieceIndex += 1;
				recomputeScore(); 
			}
			
			if( keyCode == 10)
			{
				setInManual( false );
				resetPending = false;
				queueFrames(3,true);
			}
		}
		
		if(energy < 100)
			energy += 3;
	}
	
	
	public final void addScore(int point )
	{
		score += point;
	}
	
	public final void setMessage(String s, String b)
	{
		messageTitle = s;
		messageBody = b;
		messageTimer = 10;
	}
	
	public final String pollMessage()
	{ 
		// Each message title is returned by the next 10 polls, then null.
		if ( messageTimer > 0 )
		{
			messageTimer -= 1;
			return messageTitle;
		}
		else
		{
			return null;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//	public methods
	
	private void startIfIdle(int pieceType, boolean nextState)
	{
		// A type 18 jump starts only on the ground with no sequence playing.
		if ( (falling==false) && (currentFrames==null) )
		{
			startPiece(pieceType, nextState);
		}
	}
	
	//	start a jump piece
	public final void startPiece(int pieceType, boolean nextState )
	{
		if ( energy == 0 )
		{
			restartEnergy();
		}
		
		// Launch speed depends on type: 16 gives 25, 18 gives 45, 19 gives 50, and others give 30.
		// nextState adds extraSpeed on top.
		int verticalSpeed = 30;
		
		if ( pieceType == 16 )
		{
			verticalSpeed = 25;
		}
		else if ( pieceType == 18 )
		{
			verticalSpeed = 45;
		}
		else if(pieceType == 19){
			verticalSpeed = 50;
		}
		pieceValues[pieceIndex] = 0;
		pieceTypes[pieceIndex] = pieceType;
		pieceIndex += 1;
		
		clearFrames();
		
		if ( nextState==true )
		{
			speed = verticalSpeed + extraSpeed;
		}
		else
		{
			speed = verticalSpeed;
		}
		
		falling = true;
		onRail = false;
		inManual = false;
	}

	public final void requestRelease()
	{
		pendingRelease = true;
	}
	
	/**
	 * railFinished is set only if requestRelease came first; the rail slide ends either way.
	 */
	public final void release()
	{
		if ( pendingRelease )
		{
			railFinished = true;
		}
		targetHeight = 0;
		setOnRail( false );
	}
	
	public final void setOnRail( boolean status )
	{
		if ( isLocked() == false )
		{
			if ( status == true )
			{
				// Energy is restarted first because restartEnergy empties the piece list;
				// restarting after the append would lose the new piece.
				if ( energy == 0 )
				{
					restartEnergy();
				}
				
				if ( inManual == true )
				{
					setInManual( false );
				}
				
	
				railTicks = 0;
				// Frames are queued before the piece is appended. If the action is not a scoring
				// kind, queueFrames clears the combo, so the append has to come after it.
				queueFrames(14, true);
				
				pieceTypes[pieceIndex] = 14;  				
				pieceValues[pieceIndex] = 0;
				pieceIndex += 1;
				
				recomputeScore();
				backSlide = false;
				onRail = true;
				velocity = 0;
			}
			else
			{	
				// When leaving the hold, its value, railTicks * value(14) / 7, is written onto the last
				// piece unless the sequence is locked.
				int finalScore = railTicks *  MoveTable.getValue(14) / 7;
				
				if ( finalScore > 0 )
				{
					if ( isLocked() == false )
					{
						pieceValues[pieceIndex-1] = finalScore;
					}
				}
				onRail = false;
			}
			
			// Drift resets both on entering and on leaving the hold.
			railBalance = 0;
		}
		else
		{
			onRail = false;
		}
		
		pendingRelease = false;
	}
		
	private void setInManual( boolean status )
	{
		if ( isLocked() == false )
		{
			if ( status==true )
			{
				// Starting a manual gives 6 energy, or a full restart at 50 when energy is
				// empty.
				if ( energy == 0 )
				{
					restartEnergy();
				}
				else if(energy < 100)
					energy += 6;
				inManual = true;
				queueFrames(0,true);
				manualBack = false;
				pieceTypes[pieceIndex] = 0;
				pieceValues[pieceIndex] = 0;
				pieceIndex += 1;
				
				recomputeScore();
	
				manualTicks = 0;
			}
			else
			{
				// When leaving the hold, its value, manualTicks * value(0) / 7, is written onto the
				// last piece unless the sequence is locked.
				int finalScore = manualTicks * MoveTable.getValue(0) / 7;

				if ( finalScore > 0 )
				{
					if ( isLocked() == false )
					{
						pieceValues[pieceIndex-1] = finalScore;
					}
				}
				inManual = false;
			}
		}
		else
		{
			inManual = false;
		}
		
		manualBalance = 0;
	}

	//	landing without a catch
	private void handleMiss()
	{
		// A landing is clean only when no sequence is playing and at least (9 - difficulty) / 2
		// ticks have passed since the last credited action; difficulty 3 gives 3 ticks. Otherwise
		// energy is zeroed and fall frames 20 play.
		int maxDelta = 9 - difficulty;
		int deltaLimit = maxDelta >> 1;
		
		if ( currentFrames == null )
		{
			if ( idleTicks >= deltaLimit )
			{
				clearFrames();
				return;
			}
		}
		
		energy = 0;
		queueFrames(20, true);
	}

    /**
     * A scoring action (kind 1) replaces the current sequence only when none is playing or
     * toOverwrite is set, and it remembers index, value and title so they can be credited when the
     * sequence ends. Any other kind always replaces the sequence, clears the combo and energy, and
     * ends falls and holds.
     */
    public final synchronized void queueFrames(int index,boolean toOverwrite)
	{
		int type = MoveTable.getKind(index);
		int[] frames = MoveTable.getFrames(index);
		
		if ( (currentFrames==null) || toOverwrite)
		{
			currentFrames = frames;
			frameStep = 0;
			frameKind = type;
			if (frameKind == 1)
			{
				lastPieceType = index;
				lastPieceValue = MoveTable.getValue(index);
				lastTitle = MoveTable.getTitle(index);
			}
		}
		if(type != 1){
			resetCounters();
			
			currentFrames = frames;
			frameStep = 0;
			frameKind = type;
			fell = true;
			resetPending = true;
			falling = false;
			onRail = false;
			inManual = false;
			fastMode = false;
		}
	}
	
	public final boolean isLocked()
	{
		boolean locked = ( frameKind == 2 ) ;
		return locked;
	}
	
	//	draw the current frame at the specified position
	public final void draw( Graphics graphics, int oldX, int oldY )
	{
		// Each frame uses 8 ints of frameTable.
		int frameBase = frameIndex << 3;
		int srcX = frameTable[ frameBase++ ];	
		int srcY = frameTable[ frameBase++ ];	
		int body_w = frameTable[ frameBase++ ];
		int body_h = frameTable[ frameBase++ ];
		int off_x = frameTable[ frameBase++ ];		// body off
		int off_y = frameTable[ frameBase++ ];	
		int overlayX = frameTable[frameBase++];	
		int overlayY = frameTable[frameBase];
		
		int x = oldX - off_x;
		int y = oldY - off_y; 
        // The clip is the frame's box intersected with the play area, so drawing the whole sprite
        // sheet shifted by the frame's source x and y shows only that frame.
        graphics.setClip( x, y, body_w, body_h );
        graphics.clipRect( 0, clipTop, clipWidth, clipBottom - clipTop );
        graphics.drawImage( sprite, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT );
        
        if ( (falling == false)&&(onRail == false))
		{
        	// The overlay only shows on the ground, when not on a rail, and when intensity is
        	// above 0 (lean over 20).
        	graphics.setClip( 0, 0, clipWidth, clipBottom );

        	if ( intensity > 0 )
			{
				x += overlayX;
				y += overlayY;
				
	            graphics.clipRect( x, y, 20, 9 );
				
				// The offsets cycle through 8 entries. An offset of 9 lifts the overlay out of its
				// 9-pixel-high clip, which makes it blink.
				y -= blinkTable[ ( blinkIndex++ ) & 0x7 ];		//	blink Y offset
				
	            graphics.drawImage(overlay, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}	
		
	}

}
