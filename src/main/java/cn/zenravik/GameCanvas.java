/*
 * Hosts the game on a full-screen canvas and drives it from its own thread. Each pass of run does
 * the following in order: it repaints synchronously and applies any screen switch requested
 * through pendingScreen. Next it turns the key events gathered since the last pass into the static
 * masks read by isKeyPressed and isPressed. Then it either waits for the resume key while paused or
 * calls reset on the current Actor, and finally sleeps so that a pass lasts at least 40 ms.
 * Screens are singletons swapped by setScreen, which calls update on the old one and setPosition
 * on the new one.
 */
package cn.zenravik;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas
		extends Canvas	
		implements Runnable
{

	public GameCanvas(MainMIDlet midlet)
	{		
		running = true;
		frameMillis = 40;
		pendingScreen = -1;
		pendingKeyDown = 0;
		pendingKeyUp = 0;
		mainMIDlet = midlet;
		// Full-screen mode is set before getWidth and getHeight are read, so the stored size
		// covers the whole display.
		setFullScreenMode(true);
		loadSplashInfo();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		screenWidth = getWidth();
		screenHeight = getHeight();
		// The logo screen is installed before the thread starts, so run never finds screen null.
		setScreen((byte)2);
		gameThread = new Thread(this);
		gameThread.start();
	}

    private void loadSplashInfo()
    {   
    	String s = GraphicsUtil.readText("/menu.txt");
        String key = "@s=";
        int start = 3+s.indexOf(key);
        s.substring(start + 4, s.indexOf("@@", start) - 4 );
        key = "@c=";
        start = 3+s.indexOf(key);
        s.substring(start + 4, s.indexOf("@@", start) - 4  );
    }	
	protected final void paint(Graphics g)
	{
		if (isPaused)
		{
			
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xffffff);
			g.drawString("\u6E38\u620F\u6682\u505C", screenWidth - font.stringWidth("\u6E38\u620F\u6682\u505C") >> 1, screenHeight >> 1, 0);
			g.drawString("\u7EE7\u7EED",0, screenHeight - font.getHeight() - 5, 0);
        
		} 
		else 
		{
			screen.paint(g);
		}
		g.setColor(0, 255, 0);
	}

	public final void flush()
	{
		repaint();
		serviceRepaints();
	}

	public final void run()
	{
        while (running) 
        {
            long start = System.currentTimeMillis();

            // flush repaints and waits for the paint to finish, so each pass draws the state left
            // by the previous reset.
            flush();
            
            if (pendingScreen != -1)
            {
            	setScreen(pendingScreen);
            	pendingScreen = -1;
            }
            
            // heldKeys holds only the keys pressed since the last pass, so isKeyPressed is true for one
            // pass per press, while pressedKeys stays set from press to release. A key pressed and
            // released within one pass gives heldKeys 32 for that pass but leaves pressedKeys at
            // 0.
            synchronized (this)
            {
                heldKeys = pendingKeyDown;
                pressedKeys = pendingKeyDown | pressedKeys;
                pressedKeys = pressedKeys & ~pendingKeyUp;
                pendingKeyDown = 0;
                pendingKeyUp = 0;
            }

            if (isPaused) 
            {
            	// While paused, screen.reset is not called. Mask 32 resumes play and restarts the
            	// music player released in hideNotify, for the menu (0) or the game (1).
            	if (isKeyPressed(32))
            	{
            		if (mainMIDlet.soundEnabled)
            		{
            			if (screenId == 0)
            			{
            				SoundPlayer.startPlayer(MenuScreen.player);
            			}
            			else if (screenId == 1)
            			{
            				SoundPlayer.startPlayer(((GameScene)screen).bgmPlayer);
            			}
            		}

            		isPaused = false;
            	}
            }
            else
            {
            	screen.reset();
            }
            long elapsed = System.currentTimeMillis() - start;
            try 
            {
                // A pass that already took longer than frameMillis gets no sleep, so the sleep
                // time is never negative.
                if (elapsed < frameMillis)
                {
                    Thread.sleep(frameMillis - elapsed);
                }
            }
            catch (InterruptedException e) { }
            
        }
	}

	/**
	 * An unknown id leaves the current screen in place; it has just been updated, and setPosition
	 * is called on it again.
	 */
	private void setScreen(byte id)
	{
        if (screen != null) 
        {
            screen.update();
        }
        switch (id) 
        {
        default:
            break;

        case 0:
            screen = MenuScreen.getInstance(this);
            break;

        case 1:
            screen = GameScene.getInstance(this);
            break;

        case 2:
            screen = LogoScreen.getInstance(this);
            break;
        }
        
        screenId = id;
        // setPosition receives width then height; LogoScreen swaps them for its rotated buffer.
        screen.setPosition(screenWidth, screenHeight);
	}

	protected final synchronized void keyPressed(int keyCode)
	{
		// Runs on the event thread, where bits gather until run copies and clears them. Unmapped
		// keys add 0 and are ignored.
		pendingKeyDown |= keyToMask(keyCode);		
	}

	protected final synchronized void keyReleased(int keyCode)
	{
		pendingKeyUp |= keyToMask(keyCode);		
	}

	public static boolean anyKeyPressed()
	{
		return heldKeys != 0;
	}

	public static boolean isPressed(int mask)
	{
		return (pressedKeys & mask) != 0;
	}

	public static boolean isKeyPressed(int mask)
	{
		return (heldKeys & mask) != 0;
	}

	/**
	 * Keys with the same meaning share one bit; for example, -1 and KEY_NUM2 both give 1, so a screen
	 * can test a single mask for either key.
	 */
	private static int keyToMask(int keyCode)
	{
		switch (keyCode)
		{
		case -1:
		case KEY_NUM2:
			return 1;

		case -3:
		case KEY_NUM4:
			return 4;

		case -4:
		case KEY_NUM6:
			return 8;

		case -2:
		case KEY_NUM8:
			return 2;

		case -5:
		case KEY_NUM5:
			return 16;

		case -6:
			return 32;

		case -7:
			return 64;

		case KEY_NUM0:
			return 128;

		case KEY_NUM1:
			return 256;

		case KEY_NUM3:
			return 512;

		case KEY_NUM7:
			return 1024;

		case KEY_NUM9:
			return 2048;
		}
		return 0;
	}

	public final void exitGame()
	{
		mainMIDlet.quit();
	}

	
	public final void stop()
	{
        running = false;
	}

	protected final void hideNotify()
	{
		// The player is released, not paused, and the run loop starts it again on resume.
		if (mainMIDlet.soundEnabled)
		{
			if (screenId == 0)
			{
				MenuScreen.midi.releasePlayer(MenuScreen.player);
			}
			else if (screenId == 1)
			{
				((GameScene)screen).midiManager.releasePlayer(((GameScene)screen).bgmPlayer);
			}
		}
		
		isPaused = true;		
		pauseRequested = screenId == 1;
		super.hideNotify();
	}
	
	protected final void showNotify()
	{
		
	}
	
	protected final void pointerPressed(int x, int y)
	{
		// Taps at fixed coordinates stand in for the soft keys: x 1 to 49 with y 271 to 319 acts
		// as key -6, and x 191 to 239 in the same band acts as key -7. These regions do not scale
		// with the canvas.
		if (x > 0 && x < 50 && y < 320 && y > 270){
			keyPressed(-6);
			return;
		}
		else if (x > 190 && x < 240 && y < 320 && y > 270){
			keyPressed(-7);
		}
	}
	protected final void pointerReleased(int x, int y)
	{

		// A release outside both regions does not clear the bit set by the press.
		if (x > 0 && x < 50 && y < 320 && y > 270){
			keyReleased(-6);
			return;
		}
		else if (x > 190 && x < 240 && y < 320 && y > 270){
			keyReleased(-7);
		}
	}

	private static int screenWidth;
	private static int screenHeight;
	private boolean running;
	private int frameMillis;
	/**
	 * Screens set this to request a switch; -1 means no switch is pending.
	 */
	public byte pendingScreen;
	private static byte screenId;	
	public boolean dirty;
	/**
	 * These are static so screens can read input through GameCanvas.isKeyPressed without a reference to
	 * the canvas.
	 */
	private static int heldKeys;
	private static int pressedKeys;
	private int pendingKeyDown;
	private int pendingKeyUp;
	private Thread gameThread;
	
	public static Font font;
	public static boolean isPaused = false;
	public static boolean pauseRequested;
	public boolean continueGame;
	
	private Actor screen;
	
	public MainMIDlet mainMIDlet;
	
}
