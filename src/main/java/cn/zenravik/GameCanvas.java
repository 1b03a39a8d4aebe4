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

	public GameCanvas(MainMIDlet mainmidlet)
	{		
		running = true;
		frameMillis = 40;
		pendingScreen = -1;
		pendingKeyDown = 0;
		pendingKeyUp = 0;
		mainMIDlet = mainmidlet;
		// Full-screen mode is set before getWidth and getHeight are read, so the stored size
		// covers the whole display.
		setFullScreenMode(true);
		loadSplashInfo();
		font = Font.getFont(0, 0, 8);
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
	protected final void paint(Graphics graphics1)
	{
		if (isPaused)
		{
			
			graphics1.setColor(0);
			graphics1.fillRect(0, 0, screenWidth, screenHeight);
			graphics1.setColor(0xffffff);
			graphics1.drawString("\u6E38\u620F\u6682\u505C", screenWidth - font.stringWidth("\u6E38\u620F\u6682\u505C") >> 1, screenHeight >> 1, 0);
			graphics1.drawString("\u7EE7\u7EED",0, screenHeight - font.getHeight() - 5, 0);
        
		} 
		else 
		{
			screen.paint(graphics1);
		}
		graphics1.setColor(0, 255, 0);
	}

	public final void flush()
	{
		repaint();
		serviceRepaints();
	}

	public final void run()
	{
        long l = 0L;
        long l1 = 0L;
        long l2 = 0L;
        while (running) 
        {
            l = System.currentTimeMillis();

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
            l1 = System.currentTimeMillis();
            l2 = l1 - l;
            try 
            {
                // A pass that already took longer than frameMillis gets no sleep, so the sleep
                // time is never negative.
                if (l2 < (long) frameMillis)
                {
                    Thread.sleep((long)frameMillis - l2);
                }
            }
            catch (InterruptedException interruptedexception) { }
            
        }
	}

	/**
	 * An unknown id leaves the current screen in place; it has just been updated, and setPosition
	 * is called on it again.
	 */
	private void setScreen(byte byte0)
	{
        if (screen != null) 
        {
            screen.update();
        }
        switch (byte0) 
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
        
        screenId = byte0;
        // setPosition receives width then height; LogoScreen swaps them for its rotated buffer.
        screen.setPosition(screenWidth, screenHeight);
	}

	protected final synchronized void keyPressed(int i)
	{
		// Runs on the event thread, where bits gather until run copies and clears them. Unmapped
		// keys add 0 and are ignored.
		pendingKeyDown |= keyToMask(i);		
	}

	protected final synchronized void keyReleased(int i)
	{
		pendingKeyUp |= keyToMask(i);		
	}

	public static boolean anyKeyPressed()
	{
		return heldKeys != 0;
	}

	public static boolean isPressed(int i)
	{
		return (pressedKeys & i) != 0;
	}

	public static boolean isKeyPressed(int i)
	{
		return (heldKeys & i) != 0;
	}

	/**
	 * Keys with the same meaning share one bit; for example, -1 and 50 both give 1, so a screen
	 * can test a single mask for either key.
	 */
	private static int keyToMask(int i)
	{
		switch (i)
		{
		case -1:
		case 50:
			return 1;

		case -3:
		case 52:
			return 4;

		case -4:
		case 54:
			return 8;

		case -2:
		case 56:
			return 2;

		case -5:
		case 53:
			return 16;

		case -6:
			return 32;

		case -7:
			return 64;

		case 48:
			return 128;

		case 49:
			return 256;

		case 51:
			return 512;

		case 55:
			return 1024;

		case 57:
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
	
	protected final void pointerPressed(int i, int j)
	{
		// Taps at fixed coordinates stand in for the soft keys: x 1 to 49 with y 271 to 319 acts
		// as key -6, and x 191 to 239 in the same band acts as key -7. These regions do not scale
		// with the canvas.
		if (i > 0 && i < 50 && j < 320 && j > 270){
			keyPressed(-6);
			return;
		}
		else if (i > 190 && i < 240 && j < 320 && j > 270){
			keyPressed(-7);
		}
	}
	protected final void pointerReleased(int i, int j)
	{

		// A release outside both regions does not clear the bit set by the press.
		if (i > 0 && i < 50 && j < 320 && j > 270){
			keyReleased(-6);
			return;
		}
		else if (i > 190 && i < 240 && j < 320 && j > 270){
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
