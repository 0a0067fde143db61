/*
 * Draws the game's menu screens onto this SurfaceView's surface and reacts to taps on them. The
 * screens are a start screen, a main screen with an about panel, paged level selection, a loading
 * bar, continue and medal screens, and an all-completed screen. The current screen lives in
 * menuDialog: onTouchEvent changes it and calls render, while run() loops on its own and drives
 * bitmap loading through glc, moving from the start screen to the main screen and from loading to
 * a game start. All outward requests go through the supplied Handler as a Bundle int under the key
 * "menu", and the static threadLifeCount tells the surface callbacks whether a run loop is active.
 */
package com.selmero.aircrobatics.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selmero.aircrobatics.objects.GLConfig;

public class Menu extends SurfaceView implements SurfaceHolder.Callback, Runnable, GameConstants{

	/**
	 * Shared by every screen; render changes its size, alignment and color per screen, so each
	 * branch sets what it needs before drawing text.
	 */
	Paint myPaint;
	Typeface typeface;
	
	Context context;
	Resources res;
	
	/**
	 * Its constructed field is compared with GLC_NULL, GLC_BASIC and higher values to track
	 * loading, and its displayImg supplies the digit glyphs for level numbers.
	 */
	GLConfig glc;
	SurfaceHolder mySurfaceHolder;
	Handler handler;
	/**
	 * msg and b are reused only by the exit path in onTouchEvent; sendMessage builds its own pair.
	 */
	Message msg;
	Bundle b;
		
	/**
	 * Volatile because these flags are written by touch and surface callbacks and read by the run
	 * loop; isRunning keeps run() looping, and isLoading stops a second loadBitmaps call while one
	 * is pending.
	 */
	volatile boolean isRunning, isLoading, isReady, isRendered;
	
	/**
	 * threadLifeCount goes up when run() starts and down when it ends, so a nonzero value means a
	 * loop is live; maxLevel splits level tiles into completed (below), current (equal) and locked
	 * (above).
	 */
	public static volatile int threadLifeCount, maxLevel;
	/**
	 * Set by the level grid or the replay button; run() divides it by LEVELS_PER_STAGE to choose
	 * which stage bitmaps to load.
	 */
	public int desiredLevel;
 	
	Bitmap headlineImg, backgroundImg, bottomlineImg, splashImg,
		   medalImg, miscImg;
	
	int iconSize, progressBarSize, textSize, fontSize;
	/**
	 * page runs from 0 to 5 and each page shows ten levels, so page 2 covers level indices 20 to
	 * 29.
	 */
	int menuDialog, page;
	
	//time controlling
	private long refreshTime;
	/**
	 * run() acts only when at least REFRESH_TIME_MENU ms have passed since refreshTime, so its
	 * loop polls rather than working on every pass.
	 */
	private long systemTime;
	
	//progress-bar
	private Rect srcUnload, srcLoad, dstLoad, dstUnload;
	//misc-buttons
	private Rect srcMisc, dstMisc;
	
    /**
     * Every size and bitmap scale is derived from AircrobaticsActivity.screenWidth and
     * screenHeight, so those must hold the real screen size before this constructor runs.
     */
    public Menu(Context context, GLConfig glc, Handler handler) {
        super(context);
        
        res = context.getResources();
        
        this.glc = glc;
        this.handler = handler;
        this.context = context;
        
        mySurfaceHolder = getHolder();
        mySurfaceHolder.addCallback(this);
        
        msg = new Message();
        b = new Bundle();  
        
        // The cast applies to the minimum, then integer division and multiplication round down to
        // a multiple of 32; a width of 800 gives 106.67, cast to 106, and 106 / 32 * 32 = 96.
        iconSize = (int)Math.min(MAX_ICON_SIZE, (AircrobaticsActivity.screenWidth/7.5f)) / 32 * 32;
        // The digit glyph size scales linearly with iconSize.
        fontSize = (int)(iconSize * MAX_FONT_SIZE / 179.2f);
        // The bar height shrinks by the same ratio iconSize has to MAX_ICON_SIZE.
        progressBarSize = (int)(MAX_PROGRESS_BAR_SIZE * ((float)iconSize / MAX_ICON_SIZE));
        textSize = (int)(28 * (AircrobaticsActivity.screenHeight/MAX_SUPPORTED_SCREEN_HEIGHT));
      
        menuDialog = MENU_DIALOG_START;
        page = 0;
        
        typeface = Typeface.createFromAsset(context.getAssets(),"fonts/Ravie.ttf");
    	 
        myPaint = new Paint();
        myPaint.setTypeface(typeface);
        myPaint.setAntiAlias(true);
        myPaint.setColor(Color.WHITE);
        myPaint.setTextSize(textSize);
        
 	    //headline
	    headlineImg = BitmapFactory.decodeResource(res, R.drawable.headline);
	    // Full screen width; the 262-pixel height is scaled by the screen's height ratio.
	    headlineImg = Bitmap.createScaledBitmap(headlineImg, AircrobaticsActivity.screenWidth, (int)(262 * (AircrobaticsActivity.screenHeight/MAX_SUPPORTED_SCREEN_HEIGHT)), true);
	    //background
	    backgroundImg = BitmapFactory.decodeResource(res, R.drawable.background);
	    backgroundImg = Bitmap.createScaledBitmap(backgroundImg, AircrobaticsActivity.screenWidth, AircrobaticsActivity.screenHeight, true);
	    //bottom-line
	    bottomlineImg = BitmapFactory.decodeResource(res, R.drawable.bottomline);
	    bottomlineImg = Bitmap.createScaledBitmap(bottomlineImg, AircrobaticsActivity.screenWidth, (int)(144 * (AircrobaticsActivity.screenHeight/MAX_SUPPORTED_SCREEN_HEIGHT)), true);
	    //splash
	    splashImg = BitmapFactory.decodeResource(res, R.drawable.splash);
	    // Both axes scale separately, so the splash can change aspect ratio on screens not shaped
	    // like the maximum supported one.
	    splashImg = Bitmap.createScaledBitmap(splashImg, (int)(612 * (AircrobaticsActivity.screenWidth/MAX_SUPPORTED_SCREEN_WIDTH)), (int)(400 * (AircrobaticsActivity.screenHeight/MAX_SUPPORTED_SCREEN_HEIGHT)), true);
	    //load medals
	    medalImg = BitmapFactory.decodeResource(res, R.drawable.medal);
	    // Fixed at 128 by 128 whatever the screen size, because render reads it as two
	    // 64-pixel-wide halves: the left half for an unearned medal, the right for an earned one.
	    medalImg = Bitmap.createScaledBitmap(medalImg, 128, 128, true);
	    //load misc elements
	    miscImg = BitmapFactory.decodeResource(res, R.drawable.misc);
	    // The sheet holds a 3 by 3 grid of icon cells with the empty progress strip and then the
	    // filled strip below it. Row 0 has level tiles, row 1 the exit/play,
	    // overview/replay/right-arrow and left-arrow icons, and row 2 the info and two sound
	    // icons.
	    miscImg = Bitmap.createScaledBitmap(miscImg, iconSize * 3, iconSize * 3 + progressBarSize * 2, true);
	    
		//progress-bar
	    srcUnload = new Rect(0, iconSize * 3, (iconSize * 3), iconSize * 3 + progressBarSize);
	    srcLoad = new Rect(0, iconSize * 3 + progressBarSize, (iconSize * 3), iconSize * 3 + progressBarSize * 2);		
		// Centered on screen; only its right edge moves with progress, while dstUnload keeps the
		// same box at full width.
		dstLoad = new Rect((AircrobaticsActivity.screenWidth - (iconSize * 3)) >> 1, 
						(AircrobaticsActivity.screenHeight - progressBarSize) >> 1, 
						((AircrobaticsActivity.screenWidth - (iconSize * 3)) >> 1) + (iconSize * 3), 
						((AircrobaticsActivity.screenHeight - progressBarSize) >> 1) + progressBarSize);
		dstUnload = new Rect((AircrobaticsActivity.screenWidth - (iconSize * 3)) >> 1,
   					 		 (AircrobaticsActivity.screenHeight - progressBarSize) >> 1,
   					 		 ((AircrobaticsActivity.screenWidth - (iconSize * 3)) >> 1) + (iconSize * 3), 
   					 		 ((AircrobaticsActivity.screenHeight - progressBarSize) >> 1) + progressBarSize);
      	//misc-elements
	    srcMisc = new Rect();
	    dstMisc = new Rect();
    }
    
    /**
     * Drops the references to bitmaps, paint and rectangles; render dereferences all of them, so
     * it must not run after this.
     */
    public void clean(){
    	backgroundImg = null;
    	bottomlineImg = null;
    	headlineImg = null;
    	splashImg = null;
    	miscImg = null;
    	medalImg = null;
    	
    	myPaint = null;
    	
    	srcUnload = null;
    	srcLoad = null;
    	dstLoad = null;
    	dstUnload = null;
    	
    	srcMisc  = null;
    	dstMisc  = null;
    }
    
    /**
     * A new Message and Bundle on each call keep the data of messages already queued from being
     * changed by a later send.
     */
    public void sendMessage(int messageID){
    	Message msg = new Message();
		Bundle b = new Bundle();
		b.putInt("menu", messageID);
		msg.setData(b);
		handler.sendMessage(msg);	
    }
    
    /**
     * Locks the surface canvas, draws the screen chosen by menuDialog and posts it in finally, so
     * the canvas is released even if drawing throws. progress only matters for the load screen;
     * callers on other screens pass UNDEFINED_VALUE.
     */
    public void render(int progress){
    	Canvas canvas = null;

    	try{
    		canvas = mySurfaceHolder.lockCanvas();

    		// render is called from both the run loop and the touch and surface callbacks, so
    		// drawing is serialized on the holder; a null canvas, which lockCanvas can return when
    		// the surface is not ready, draws nothing.
    		synchronized(mySurfaceHolder){
    			if(canvas != null){
    				switch (menuDialog) {
    				case MENU_DIALOG_START:
        				//app name (splash screen)
        				canvas.drawARGB(255, 28, 81, 186);
        				// Size follows the width ratio; the app name is centered on both axes.
        				myPaint.setTextSize((int)(TEXT_SIZE_BASIC * (AircrobaticsActivity.screenWidth/MAX_SUPPORTED_SCREEN_WIDTH)));
        				myPaint.setTextAlign(Align.CENTER);
        				canvas.drawText(context.getString(R.string.APP_NAME), AircrobaticsActivity.screenWidth >> 1, AircrobaticsActivity.screenHeight >> 1, myPaint);
    					break;
    					
    				case MENU_DIALOG_SPLASH: case MENU_DIALOG_ABOUT:    					
    					//background
    					canvas.drawBitmap(backgroundImg, 0, 0, null);
    					
    					//splash
    					if(menuDialog == MENU_DIALOG_SPLASH) canvas.drawBitmap(splashImg, (AircrobaticsActivity.screenWidth - splashImg.getWidth()) >> 1, (AircrobaticsActivity.screenHeight - splashImg.getHeight()), null);
    			    	
    					//headline
    					canvas.drawBitmap(headlineImg, 0, 0, null);
    					
    					//exit-button
    					srcMisc.left = 0; srcMisc.top = iconSize; srcMisc.right = iconSize; srcMisc.bottom = iconSize * 2;
    					// Exit sits at the left edge, vertically centered; the info button goes
    					// one BUTTON_SPACING below it.
    					dstMisc.left = BUTTON_SPACING; dstMisc.top = (AircrobaticsActivity.screenHeight - iconSize) >> 1; 
    					dstMisc.right = dstMisc.left + iconSize; dstMisc.bottom = dstMisc.top + iconSize;
    					canvas.drawBitmap(miscImg, srcMisc, dstMisc, null);
    					
    					//info-button
    					srcMisc.left = 0; srcMisc.top = iconSize * 2; srcMisc.right = iconSize; srcMisc.bottom = iconSize * 3;
    					dstMisc.left = BUTTON_SPACING; dstMisc.top = ((AircrobaticsActivity.screenHeight + iconSize) >> 1 ) + BUTTON_SPACING; 
    					dstMisc.right = dstMisc.left + iconSize; dstMisc.bottom = dstMisc.top + iconSize;
    					canvas.drawBitmap(miscImg, srcMisc, dstMisc, null);
    	    	    	
    	    	    	//level-overview-button
    			    	srcMisc.left = iconSize; srcMisc.top = iconSize; srcMisc.right = iconSize * 2; srcMisc.bottom = iconSize * 2;
    					// The overview button mirrors the exit button on the right edge, with the
    					// sound button beneath it.
    					dstMisc.left = AircrobaticsActivity.screenWidth - iconSize - BUTTON_SPACING; dstMisc.top = (AircrobaticsActivity.screenHeight - iconSize) >> 1; 
    					dstMisc.right = dstMisc.left + iconSize; dstMisc.bottom = dstMisc.top + iconSize;
    					canvas.drawBitmap(miscImg, srcMisc, dstMisc, null);
    					
    					//sound-button
    					if(Audio.isAudioOn){ srcMisc.left = iconSize; srcMisc.right = iconSize * 2; }
    					else { srcMisc.left = iconSize * 2; srcMisc.right = iconSize * 3; }
    					srcMisc.top = iconSize * 2; srcMisc.bottom = iconSize * 3;
    					dstMisc.left = AircrobaticsActivity.screenWidth - iconSize - BUTTON_SPACING; dstMisc.top = ((AircrobaticsActivity.screenHeight + iconSize) >> 1) + BUTTON_SPACING; 
    					dstMisc.right = dstMisc.left + iconSize; dstMisc.bottom = dstMisc.top + iconSize;
    					canvas.drawBitmap(miscImg, srcMisc, dstMisc, null);
    					
    					// The about panel is a half-transparent rounded box between the side
    					// button columns, about two icons tall; labels start near its left edge,
    					// values start half an icon left of screen center, and rows are fontSize
    					// apart.
    					if(menuDialog == MENU_DIALOG_ABOUT){
    						//background display info
    	   					myPaint.setColor(Color.argb(128, 255, 255, 255));
    		  				canvas.drawRoundRect(new RectF(iconSize + 8, (AircrobaticsActivity.screenHeight - iconSize) >> 1, AircrobaticsActivity.screenWidth - iconSize - 8, ((AircrobaticsActivity.screenHeight - iconSize) >> 1) + (iconSize * 2) + 4), ROUND_RECT_RADIUS, ROUND_RECT_RADIUS, myPaint);
    		  				
    	    	    		// Reset to opaque white because the panel fill left the shared paint
    	    	    		// translucent.
    	    	    		myPaint.setColor(Color.WHITE);
    	    				myPaint.setTextSize((int)(TEXT_SIZE_BASIC * (AircrobaticsActivity.screenWidth/MAX_SUPPORTED_SCREEN_WIDTH)));
    	    				myPaint.setTextAlign(Align.LEFT);
    	    				canvas.drawText("Version:", iconSize + 4 + 24, (((AircrobaticsActivity.screenHeight - iconSize - 24) >> 1) + 24) + fontSize, myPaint);
    	    				canvas.drawText(context.getString(R.string.APP_VERSION), (AircrobaticsActivity.screenWidth >> 1) - (iconSize >> 1), (((AircrobaticsActivity.screenHeight - iconSize - 24) >> 1) + 24) + fontSize, myPaint);
    	    				
    	    				canvas.drawText("Website:", iconSize + 4 + 24, ((((AircrobaticsActivity.screenHeight - iconSize - 24) >> 1) + 24) + fontSize * 2), myPaint);
    	    				canvas.drawText("www.studio.example", (AircrobaticsActivity.screenWidth >> 1) - (iconSize >> 1), ((((AircrobaticsActivity.screenHeight - iconSize - 24) >> 1) + 24) + fontSize * 2), myPaint);
    	    				
    	    				canvas.drawText("E-Mail:", iconSize + 4 + 24, ((((AircrobaticsActivity.screenHeight - iconSize - 24) >> 1) + 24) + fontSize * 3), myPaint);
    	    				canvas.drawText("mail@studio.example", (AircrobaticsActivity.screenWidth >> 1) - (iconSize >> 1), ((((AircrobaticsActivity.screenHeight - iconSize - 24) >> 1) + 24) + fontSize * 3), myPaint);
    	    				
    	    				canvas.drawText("Support:", iconSize + 4 + 24, ((((AircrobaticsActivity.screenHeight - iconSize - 24) >> 1) + 24) + fontSize * 4), myPaint);
    	    				canvas.drawText("support@studio.example", (AircrobaticsActivity.screenWidth >> 1) - (iconSize >> 1), ((((AircrobaticsActivity.screenHeight - iconSize - 24) >> 1) + 24) + fontSize * 4), myPaint);

    					}
    					break;
    					
    				case MENU_DIALOG_SELECT:{
    					//background
    					canvas.drawBitmap(backgroundImg, 0, 0, null);
    					//bottom-line
    					canvas.drawBitmap(bottomlineImg, 0, AircrobaticsActivity.screenHeight - bottomlineImg.getHeight(), null);
    					
    					// The right, earned half of the medal is shown only once every level on
    					// this page is done; on page 1 that needs maxLevel of at least 20.
    					if(maxLevel >= (page * 10 + 10)) srcMisc.left = 64; else srcMisc.left = 0;
    	    					
    	    			srcMisc.top = 0; srcMisc.right = srcMisc.left + 64; srcMisc.bottom = 128;
    	    			
    	    			int medalSize;
    	    			
    	    			// Medal width tracks screen height: 32 below 480, 48 at exactly 480, 64
    	    			// above; medals are drawn twice as tall as wide.
    	    			if(AircrobaticsActivity.screenHeight < 480) medalSize = 32;
    	    			else if (AircrobaticsActivity.screenHeight == 480) medalSize = 48;
    	    			else medalSize = 64;
    	    			
    	    			// Draws page + 1 medals centered, with a step of medalSize plus a
    	    			// sixteenth; for medalSize 64 the step is 68, so on page 2 the first medal
    	    			// starts 102 pixels left of center.
    	    			for(int i = 0; i <= page; i++){
    	    				dstMisc.left = (AircrobaticsActivity.screenWidth >> 1) - (page + 1) * ((medalSize + (medalSize >> 4)) >> 1) + (i * (medalSize + (medalSize >> 4)));
    	    				dstMisc.top = (medalSize >> 3); dstMisc.right = dstMisc.left + medalSize; dstMisc.bottom = dstMisc.top + (medalSize << 1);
    	    				canvas.drawBitmap(medalImg, srcMisc, dstMisc, null);
    	    			}
    					//level-list
    					for(int i = 0; i < 10; i++){
    						// Tile column in row 0 is 1 for a completed level, 0 for the current
    						// one and 2 for a locked one.
    						if((page * 10) + i < maxLevel){
    							srcMisc.left = iconSize; srcMisc.top = 0; srcMisc.right = iconSize * 2; srcMisc.bottom = iconSize;
    	    				}
    	    				else if ((page * 10) + i == maxLevel){
    	    					srcMisc.left = 0; srcMisc.top = 0; srcMisc.right = iconSize; srcMisc.bottom = iconSize;
    	    				}
    	    				else {
    	    					srcMisc.left = iconSize * 2; srcMisc.top = 0; srcMisc.right = iconSize * 3; srcMisc.bottom = iconSize;
    	    				}

    	    				// A 5 by 2 grid with gaps of iconSize/8 is centered on screen; with
    	    				// iconSize 96 the grid is 528 wide, so on an 800-wide screen column 0
    	    				// starts at 136 and each column is 108 further right.
    	    				dstMisc.left = ((AircrobaticsActivity.screenWidth - (iconSize * 5) - (iconSize * 4)/8) >> 1) + (i % 5) * (iconSize + (iconSize/8));
    	    				dstMisc.top = ((AircrobaticsActivity.screenHeight - (iconSize * 2) - (iconSize/8)) >> 1) + (i/5) * (iconSize + (iconSize/8));
    	    				dstMisc.right = dstMisc.left + iconSize; dstMisc.bottom = dstMisc.top + iconSize;
    	    				canvas.drawBitmap(miscImg, srcMisc, dstMisc, null);
    	    				//level-number
    	    				if(((page * 10) + i) <= maxLevel){
    	    					// An index below 9 means a one-digit number 1 to 9, which only
    	    					// happens on page 0; displayImg is read as four 64-pixel glyphs
    	    					// per row, so digit d is at column d % 4 and row d / 4.
    	    					if(((page * 10) + i) < 9){
    		    					srcMisc.left = ((i + 1) % 4) * 64;
    		    					srcMisc.top = ((i + 1)/4) * 64;
    		    					srcMisc.right = srcMisc.left + 64;
    		    					srcMisc.bottom = srcMisc.top + 64;
    		    					
    		    					// Centers a fontSize square inside the tile.
    		    					dstMisc.left += (iconSize - fontSize) >> 1; 
    		    					dstMisc.top += (iconSize - fontSize) >> 1; 
    		    					dstMisc.right = (dstMisc.left + fontSize); 
    		    					dstMisc.bottom = (dstMisc.top + fontSize);
    		    					canvas.drawBitmap(glc.displayImg, srcMisc, dstMisc, null);
    	    					}
    	    					else {
    	    						//ten
    	    						srcMisc.left = (((i + 1)/10 + page) % 4) * 64;
    		    					srcMisc.top = (((i + 1)/10 + page)/4) * 64;
    		    					srcMisc.right = srcMisc.left + 64;
    		    					srcMisc.bottom = srcMisc.top + 64;
    		    					
    		    					// The two glyphs together span one and a half fontSize because
    		    					// the units glyph starts half a glyph to the right, so the
    		    					// pair is centered using that width.
    		    					dstMisc.left += (iconSize - fontSize - (fontSize >> 1)) >> 1; 
    		    					dstMisc.top += (iconSize - fontSize) >> 1; 
    		    					dstMisc.right = (dstMisc.left + fontSize); 
    		    					dstMisc.bottom = (dstMisc.top + fontSize);
    		    					canvas.drawBitmap(glc.displayImg, srcMisc, dstMisc, null);
    		    					
    		    					//unit
    		    					srcMisc.left = ((((i + 1) % 10) % 4) * 64);
    		    					srcMisc.top = ((((i + 1) % 10)/4) * 64);
    		    					srcMisc.right = srcMisc.left + 64;
    		    					srcMisc.bottom = srcMisc.top + 64;
    		    					
    		    					// Keeps the tens glyph's top and bottom and moves right by
    		    					// half a glyph, so the two overlap.
    		    					dstMisc.left = dstMisc.left + (fontSize >> 1);
    		    					dstMisc.right = (dstMisc.left + fontSize);
    		    					canvas.drawBitmap(glc.displayImg, srcMisc, dstMisc, null);   	    						
    	    					}
    	    				}
    					}
    					
            	    	//left arrow
        		    	srcMisc.left = iconSize * 2; srcMisc.top = iconSize; srcMisc.right = iconSize * 3; srcMisc.bottom = iconSize * 2;
        				// The left arrow is always shown because on page 0 it leads back to the
        				// main screen.
        				dstMisc.left = BUTTON_SPACING; dstMisc.top = (AircrobaticsActivity.screenHeight - iconSize) >> 1; 
        				dstMisc.right = dstMisc.left + iconSize; dstMisc.bottom = dstMisc.top + iconSize;
        				canvas.drawBitmap(miscImg, srcMisc, dstMisc, null);
        		    	
        				//right arrow
        		    	srcMisc.left = iconSize; srcMisc.top = iconSize; srcMisc.right = iconSize * 2; srcMisc.bottom = iconSize * 2;
        		    	dstMisc.left = AircrobaticsActivity.screenWidth - iconSize - BUTTON_SPACING; dstMisc.top = (AircrobaticsActivity.screenHeight - iconSize) >> 1; 
        		    	dstMisc.right = dstMisc.left + iconSize; dstMisc.bottom = dstMisc.top + iconSize;
        		    	// Hidden on page 5, the same limit onTouchEvent uses for paging right.
        		    	if(page < 5) canvas.drawBitmap(miscImg, srcMisc, dstMisc, null);
        		    	
    					break;
    				}    					
    				case MENU_DIALOG_LOAD:
    					// progress is in tenths of the bar: with iconSize 96 the bar is 288 wide,
    					// so progress 4 fills 115 pixels; source and destination get the same
    					// width, so the strip is clipped, not stretched.
    					if(progress != UNDEFINED_VALUE){
    						canvas.drawARGB(255, 28, 81, 186);
       						srcLoad.right = (int)(progress*((iconSize * 3)/10f));
       						dstLoad.right = (dstLoad.left + (int)(progress*((iconSize * 3)/10f)));
       						canvas.drawBitmap(miscImg, srcUnload, dstUnload, null);
    						canvas.drawBitmap(miscImg, srcLoad, dstLoad, null);
    					}
    					break;
    				case MENU_DIALOG_CONTINUE: case MENU_DIALOG_MEDAL:
    					//background
    					canvas.drawBitmap(backgroundImg, 0, 0, null);
    					//play-button
    					srcMisc.left = 0; srcMisc.top = iconSize; srcMisc.right = iconSize; srcMisc.bottom = iconSize * 2;
    					// Play sits just left of center and replay just right, both starting at
    					// the vertical middle.
    					dstMisc.left = (AircrobaticsActivity.screenWidth >> 1) - iconSize - BUTTON_SPACING; dstMisc.top = AircrobaticsActivity.screenHeight >> 1; 
    					dstMisc.right = dstMisc.left + iconSize; dstMisc.bottom = dstMisc.top + iconSize;
    					canvas.drawBitmap(miscImg, srcMisc, dstMisc, null);
    					
    					//replay-button
    					srcMisc.left = iconSize; srcMisc.top = iconSize; srcMisc.right = iconSize * 2; srcMisc.bottom = iconSize * 2;
    					dstMisc.left = (AircrobaticsActivity.screenWidth >> 1) + BUTTON_SPACING; dstMisc.top = AircrobaticsActivity.screenHeight >> 1; 
    					dstMisc.right = dstMisc.left + iconSize; dstMisc.bottom = dstMisc.top + iconSize;
    					canvas.drawBitmap(miscImg, srcMisc, dstMisc, null);
    					
    					if(menuDialog == MENU_DIALOG_CONTINUE){
    						myPaint.setTextSize((int)(TEXT_SIZE_XXL * (AircrobaticsActivity.screenWidth/MAX_SUPPORTED_SCREEN_WIDTH)));
    	    				myPaint.setTextAlign(Align.CENTER);
    	    				// These vertical positions scale with the width ratio, as the text
    	    				// sizes do.
    	    				canvas.drawText(context.getString(R.string.TEXT_GAMEOVER), AircrobaticsActivity.screenWidth >> 1, 96 * (AircrobaticsActivity.screenWidth/MAX_SUPPORTED_SCREEN_WIDTH), myPaint);
    	    				myPaint.setTextSize((int)(TEXT_SIZE_XTRA_LARGE * (AircrobaticsActivity.screenWidth/MAX_SUPPORTED_SCREEN_WIDTH)));
    	    				canvas.drawText(context.getString(R.string.TEXT_CONTINUE), AircrobaticsActivity.screenWidth >> 1, 192 * (AircrobaticsActivity.screenWidth/MAX_SUPPORTED_SCREEN_WIDTH), myPaint);
    					}
    					else {
        					myPaint.setTextSize((int)(TEXT_SIZE_XTRA_LARGE * (AircrobaticsActivity.screenWidth/MAX_SUPPORTED_SCREEN_WIDTH)));
        	    			myPaint.setTextAlign(Align.CENTER);
        	    			canvas.drawText(context.getString(R.string.TEXT_LEVEL) + " " + Game.level + " " + context.getString(R.string.TEXT_COMPLETED), AircrobaticsActivity.screenWidth >> 1, 64, myPaint);
    					
    	    				// Only the earned right half of the medal sheet is used on these
    	    				// screens.
    	    				srcMisc.left = 64; srcMisc.top = 0; srcMisc.right = srcMisc.left + 64; srcMisc.bottom = 128;
    	    				
    	    				int medalSize;
    	    				
    	    				if(AircrobaticsActivity.screenHeight < 480) medalSize = 32;
    	        			else if (AircrobaticsActivity.screenHeight == 480) medalSize = 48;
    	        			else medalSize = 64;
    	    				
    	    				// One medal per ten levels of Game.level, centered; level 20 shows two
    	    				// and a level below 10 shows none.
    	    				for(int i = 0; i < Game.level/10; i++){
    	    					dstMisc.left = (AircrobaticsActivity.screenWidth >> 1) - (Game.level/10) * ((medalSize + (medalSize >> 4)) >> 1) + (i * (medalSize + (medalSize >> 4)));
    	    					dstMisc.top = (int)((AircrobaticsActivity.screenWidth/MAX_SUPPORTED_SCREEN_WIDTH) * 64 + 64); dstMisc.right = dstMisc.left + medalSize; dstMisc.bottom = dstMisc.top + (medalSize << 1);
    	    					canvas.drawBitmap(medalImg, srcMisc, dstMisc, null);
    	    				}
    					}   					    					
    					break;
    				case MENU_DIALOG_COMPLETED:
    					//background
    					canvas.drawBitmap(backgroundImg, 0, 0, null);
    					//all-completed text
    					myPaint.setTextSize((int)(TEXT_SIZE_XTRA_LARGE * (AircrobaticsActivity.screenWidth/MAX_SUPPORTED_SCREEN_WIDTH)));
    	    			myPaint.setTextAlign(Align.CENTER);
    	    			canvas.drawText(context.getString(R.string.TEXT_ALL_COMPLETED), AircrobaticsActivity.screenWidth >> 1, 64, myPaint);
    	    			
    	    			srcMisc.left = 64; srcMisc.top = 0; srcMisc.right = srcMisc.left + 64; srcMisc.bottom = 128;
    	    			
    	    			int medalSize;
    	    			
    	    			if(AircrobaticsActivity.screenHeight < 480) medalSize = 32;
    	    			else if (AircrobaticsActivity.screenHeight == 480) medalSize = 48;
    	    			else medalSize = 64;
    	    				
    	    			// Six earned medals, one for each ten-level page.
    	    			for(int i = 0; i < 6; i++){
    	    				dstMisc.left = (AircrobaticsActivity.screenWidth >> 1) - ((medalSize + (medalSize >> 4)) >> 1) * 6 + (i * (medalSize + (medalSize >> 4)));
    	    				dstMisc.top = (int)((AircrobaticsActivity.screenWidth/MAX_SUPPORTED_SCREEN_WIDTH) * 64 + 64); dstMisc.right = dstMisc.left + medalSize; dstMisc.bottom = dstMisc.top + (medalSize << 1);
    	    				canvas.drawBitmap(medalImg, srcMisc, dstMisc, null);
    	    			}
    	    			//ok-button
    					srcMisc.left = 0; srcMisc.top = iconSize; srcMisc.right = iconSize; srcMisc.bottom = iconSize * 2;
    					// The ok button is centered horizontally, 8 pixels below the middle;
    					// onTouchEvent tests the same box.
    					dstMisc.left = (AircrobaticsActivity.screenWidth - iconSize) >> 1; dstMisc.top = (AircrobaticsActivity.screenHeight >> 1) + 8; 
    					dstMisc.right = dstMisc.left + iconSize; dstMisc.bottom = dstMisc.top + iconSize;
    					canvas.drawBitmap(miscImg, srcMisc, dstMisc, null);
    					break;
    				}   
    			}
    		}  
    	}
    	finally {
           // Only a canvas that was actually locked may be unlocked and posted.
           if (canvas != null) {
        	   // Unlock canvas
        	   mySurfaceHolder.unlockCanvasAndPost(canvas);        	  
           }   
       }     
	}
    
    /**
     * Loops until isRunning is cleared, loading the basic bitmaps first and then the stage for
     * desiredLevel when the load screen is active. threadLifeCount brackets the whole loop so
     * surface callbacks can tell whether a loop is live.
     */
    @Override
    public void run() {
    	isRunning = true;
    	threadLifeCount++;
    	isLoading = false;
    	while (isRunning) {    		
    		systemTime = System.currentTimeMillis();
    		if ((systemTime - refreshTime) >= REFRESH_TIME_MENU){
    			//OpenGL-construction
    			if (glc.constructed == GLC_NULL && !isLoading){
    				isLoading = true;
    				glc.loadBitmaps(this, GLC_NULL);
    				if(glc.constructed == GLC_BASIC){ 
    					isRunning = true;
    				}
    			}
    			else if (glc.constructed == GLC_BASIC && menuDialog == MENU_DIALOG_START){
    				menuDialog = MENU_DIALOG_SPLASH;
    				isLoading = false;
    				render(UNDEFINED_VALUE);
    			}
    			//new level
    			else if(menuDialog == MENU_DIALOG_LOAD){
    				// The stage index is desiredLevel / LEVELS_PER_STAGE offset by
    				// GLC_STAGE_PARCOUR, and the loop stops once constructed goes past GLC_BASIC.
    				if(glc.constructed == GLC_BASIC && !isLoading){
    					isLoading = true;
    					glc.loadBitmaps(this, (desiredLevel/LEVELS_PER_STAGE) + GLC_STAGE_PARCOUR);
    				}
    				if(glc.constructed > GLC_BASIC){
    					isLoading = false;
    					isRunning = false;
    				}
    			}
    			// Updated only on ticks that acted, so the next one waits a full
    			// REFRESH_TIME_MENU.
    			refreshTime = systemTime; 
    		}  		
    	}
    	
    	// A game start is requested only when the loop ended because a stage finished loading; a
    	// loop stopped by surface callbacks or the exit button sends nothing.
    	if(menuDialog == MENU_DIALOG_LOAD && glc.constructed > GLC_BASIC && !glc.isStopped){
    		sendMessage(START_GAME_THREAD_MESSAGE_ID);
    	}
    	
       	// Decremented last, so callbacks see the loop as live until it has fully left.
       	threadLifeCount--;
    }
    
    /**
     * If a loop is live it is only asked to stop; with no loop, the handler is asked to start a
     * menu thread. The screen is redrawn either way.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {      
   	    // wait for the thread to finish       
       if(threadLifeCount > 0)	isRunning = false;
       else if(threadLifeCount == 0) sendMessage(START_MENU_THREAD_MESSAGE_ID);
       
       render(UNDEFINED_VALUE);
    }
 
 
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    
    }
 
    /**
     * Only clears the flag and does not wait for the loop to finish.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // stop the running thread
    	if(threadLifeCount > 0) isRunning = false;
    }
 
    /**
     * Acts only on ACTION_DOWN and returns true for every event so the rest of each gesture still
     * arrives. The hit boxes repeat render's geometry, so a layout change must be made in both
     * places.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
    	if(event.getAction() == MotionEvent.ACTION_DOWN){
    		int x = (int)event.getX();
       		int y = (int)event.getY();

       		switch (menuDialog) {
    		case MENU_DIALOG_SPLASH: case MENU_DIALOG_ABOUT:
    			//exit-button
        		if((x < (iconSize + BUTTON_SPACING)) && y > ((AircrobaticsActivity.screenHeight - iconSize) >> 1) && y < ((AircrobaticsActivity.screenHeight + iconSize) >> 1)){
        			isRunning = false;
        			msg = new Message();
        			b.putInt("menu", EXIT_MESSAGE_ID);
        			msg.setData(b);
        			handler.sendMessage(msg);	
        		}
        		
        		//info-button
        		if((x < (iconSize + BUTTON_SPACING)) && y > ((AircrobaticsActivity.screenHeight + iconSize) >> 1) && y < ((AircrobaticsActivity.screenHeight + (iconSize * 3)) >> 1)){
        			Audio.playAudio(SOUND_BUTTONCLICK);
        			//toggle the info display
        			if(menuDialog == MENU_DIALOG_ABOUT) menuDialog = MENU_DIALOG_SPLASH;
        			else if(menuDialog == MENU_DIALOG_SPLASH) menuDialog = MENU_DIALOG_ABOUT;
        				
        			render(UNDEFINED_VALUE);
        		}
        		
        		//level-overview
        		if(x > (AircrobaticsActivity.screenWidth - BUTTON_SPACING - iconSize) && y > ((AircrobaticsActivity.screenHeight - iconSize) >> 1) && y < ((AircrobaticsActivity.screenHeight + iconSize) >> 1)){
        			Audio.playAudio(SOUND_BUTTONCLICK);
        			menuDialog = MENU_DIALOG_SELECT;
        			// UNDEFINED_VALUE clears any earlier choice until a tile is tapped.
        			desiredLevel = UNDEFINED_VALUE;
        			render(UNDEFINED_VALUE);
        		}
        		
        		//sound-button
        		if(x > (AircrobaticsActivity.screenWidth - BUTTON_SPACING - iconSize) && y > ((AircrobaticsActivity.screenHeight + iconSize) >> 1) && y < ((AircrobaticsActivity.screenHeight + (iconSize * 3)) >> 1)){
        			Audio.playAudio(SOUND_BUTTONCLICK);
        			Audio.isAudioOn = !Audio.isAudioOn;
        			// When Audio.volume is exactly 0, adjustVolume is called with 0.5f.
        			if(Audio.volume == 0.0f) Audio.adjustVolume(false, 0.5f);
        			
        			render(UNDEFINED_VALUE);
        		}
        		break;
       		case MENU_DIALOG_SELECT:
       			// These match the grid origin used in render, so taps map onto the same tiles.
       			int borderW = (AircrobaticsActivity.screenWidth - (iconSize * 5) - (iconSize * 4)/8) >> 1;
				int borderH = (AircrobaticsActivity.screenHeight - (iconSize * 2) - (iconSize/8)) >> 1;
				
       			//left arrow
            	if((x < (iconSize + BUTTON_SPACING)) && y > ((AircrobaticsActivity.screenHeight - iconSize) >> 1) && y < ((AircrobaticsActivity.screenHeight + iconSize) >> 1)){
            		Audio.playAudio(SOUND_BUTTONCLICK);

        			// Page 0 has no earlier page, so the left arrow returns to the main screen.
        			if (page > 0) page--;
        			//first page: back to main menu
        			else menuDialog = MENU_DIALOG_SPLASH;
            		
            		render(UNDEFINED_VALUE);
            	}
            	//right-arrow
            	else if(x > (AircrobaticsActivity.screenWidth - iconSize - BUTTON_SPACING) && y > ((AircrobaticsActivity.screenHeight - iconSize) >> 1) && y < ((AircrobaticsActivity.screenHeight + iconSize) >> 1)){
            		// Caps paging at page 5, the same limit that hides the right arrow.
            		if(page < 5){
            			page++;
            			Audio.playAudio(SOUND_BUTTONCLICK);
            			render(UNDEFINED_VALUE);
            		}
            	}
       			//select level
            	else if((x > borderW && x < (AircrobaticsActivity.screenWidth - borderW)) && (y > borderH && y < (AircrobaticsActivity.screenHeight - borderH))){
            		// The tap, taken relative to the grid, is divided by the 9/8-icon tile pitch;
            		// with iconSize 96 the pitch is 108, so x 250 and y 120 give column 2, row 1,
            		// index 7 on page 0. Taps in a gap count toward the tile before it.
            		x = x - borderW; y = y - borderH; 
            		desiredLevel = (page * 10) + ((x/(iconSize + (iconSize/8))) + (y/(iconSize + (iconSize/8))) * 5);
            		// Locked levels above maxLevel are ignored; otherwise the load screen is set
            		// and the run loop starts loading that level's stage.
            		if(!(desiredLevel > maxLevel)){
            			Audio.playAudio(SOUND_BUTTONCLICK);
                		menuDialog = MENU_DIALOG_LOAD;
            		}
            	}
       			break;
       		case MENU_DIALOG_CONTINUE: case MENU_DIALOG_MEDAL:
       			//play-button
        		if((x < (AircrobaticsActivity.screenWidth >> 1) && x > ((AircrobaticsActivity.screenWidth >> 1) - iconSize - BUTTON_SPACING) && y > (AircrobaticsActivity.screenHeight >> 1) && y < ((AircrobaticsActivity.screenHeight >> 1) + iconSize))){
        			Audio.playAudio(SOUND_BUTTONCLICK);
        			sendMessage(QUIT_MESSAGE_ID);
        			menuDialog = MENU_DIALOG_SPLASH;
        			render(UNDEFINED_VALUE);
        		}
        		
        		//next level - replay-button
        		if((x > (AircrobaticsActivity.screenWidth >> 1) && x < ((AircrobaticsActivity.screenWidth >> 1) + iconSize + BUTTON_SPACING) && y > (AircrobaticsActivity.screenHeight >> 1) && y < ((AircrobaticsActivity.screenHeight >> 1) + iconSize))){
        			Audio.playAudio(SOUND_BUTTONCLICK);
        			// When only the basic bitmaps are loaded, the load screen lets the run loop
        			// fetch the stage; otherwise the loop is stopped and a game thread is
        			// requested at once.
        			desiredLevel = Game.level;
        			if(glc.constructed == GLC_BASIC) menuDialog = MENU_DIALOG_LOAD;
        			else {
        				isRunning = false;
        				sendMessage(START_GAME_THREAD_MESSAGE_ID);
        			}
        		}
        		break;
       		case MENU_DIALOG_COMPLETED:
       			if(x > ((AircrobaticsActivity.screenWidth - iconSize) >> 1) && x < ((AircrobaticsActivity.screenWidth + iconSize) >> 1) && y > ((AircrobaticsActivity.screenHeight >> 1) + 8) && y < ((AircrobaticsActivity.screenHeight >> 1) + 8 + iconSize)){
       				Audio.playAudio(SOUND_BUTTONCLICK);
       				menuDialog = MENU_DIALOG_SPLASH;
       				render(UNDEFINED_VALUE);
       			}
       			break;
    		}
    		// Sent on every tap while the load screen is active, including repeated taps during
    		// loading.
    		if(menuDialog == MENU_DIALOG_LOAD) sendMessage(SET_KEEP_SCREEN_ON_ID);
    	}
    	return true;
    } 
}
