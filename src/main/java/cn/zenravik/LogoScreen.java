/*
 * Runs the opening sequence as an Actor: a static logo, a music on or off choice, a logo animated
 * from a table, and a fade before handing over to the menu. GameCanvas gets the single instance
 * through getInstance and calls setPosition to load images, music and an offscreen buffer. After
 * that it calls reset once per frame to advance the sequence and paint to draw it. Progress is
 * kept in three fields: step (outer phase), index (sub-phase within step 1) and state (which
 * drawing branch paint takes). When the sequence ends, reset sets canvas.pendingScreen to 0, and
 * the canvas then calls update, which drops the loaded resources.
 */
package cn.zenravik;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

//画屏幕logo
public final class LogoScreen
		implements Actor
{

	private LogoScreen(GameCanvas canvas)
	{
		// These are the x centres of the three logo columns, measured from the left edge of the
		// background image; paint adds bgX to them.
		lanes = new int[] {
		        67, 120, 172
		    };
		yOffsets = new int[] {
		        16, 14, 5, 1, -3, -2, 2
		    };
		frames = new int[] {
		        18, 15, -2, 0
		    };
		// The table has one row per animation tick. Each row holds three (code, value) pairs, one
		// per column, which paint reads at lane << 1 and (lane << 1) + 1. Code -1 leaves the
		// column empty, code 5 picks a special image by comparing the value with frames, and any
		// other code is an image index whose value is a vertical offset. For example, row 0 draws
		// logoImages[2], logoImages[0] and logoImages[1] centred on x 67, 120 and 172, at y 2 +
		// 100 + bgY.
		materials = new int[][] {
		    new int[] {
		        2, yOffsets[6], 0, yOffsets[6], 1, yOffsets[6], 500
		    }, new int[] {
		        2, yOffsets[2], 0, yOffsets[2], 1, yOffsets[2], 40
		    }, new int[] {
		        2, yOffsets[1], 0, yOffsets[1], 1, yOffsets[1], 40
		    }, new int[] {
		        2, yOffsets[0], 0, yOffsets[0], 1, yOffsets[0], 40, 2
		    }, new int[] {
		        -1, frames[0], -1, frames[0], -1, frames[0], 40
		    }, new int[] {
		        -1, frames[0], 5, frames[0], -1, frames[0], 40
		    }, new int[] {
		        -1, frames[0], 5, frames[1], -1, frames[0], 40
		    }, new int[] {
		        -1, frames[0], 5, frames[2], -1, frames[0], 40
		    }, new int[] {
		        -1, frames[0], 5, frames[3], -1, frames[0], 40
		    }, new int[] {
		        -1, frames[0], 5, frames[0], -1, frames[0], 40
		    }, new int[] {
		        -1, frames[0], 5, frames[1], 5, frames[0], 40, 1
		    }, new int[] {
		        -1, frames[0], 5, frames[2], 5, frames[1], 40
		    }, new int[] {
		        5, frames[0], 5, frames[3], 5, frames[2], 40
		    }, new int[] {
		        5, frames[1], 5, frames[0], 5, frames[3], 40
		    }, new int[] {
		        5, frames[2], 5, frames[1], 5, frames[0], 40
		    }, new int[] {
		        5, frames[3], 5, frames[2], 5, frames[1], 40
		    }, new int[] {
		        5, frames[0], 5, frames[3], 5, frames[2], 40
		    }, new int[] {
		        5, frames[1], 5, frames[0], 5, frames[3], 40
		    }, new int[] {
		        5, frames[2], 2, yOffsets[0], 5, frames[0], 40
		    }, new int[] {
		        5, frames[3], 2, yOffsets[1], 5, frames[1], 40
		    }, new int[] {
		        5, frames[0], 2, yOffsets[2], 5, frames[2], 40
		    }, new int[] {
		        5, frames[1], 2, yOffsets[3], 5, frames[3], 40
		    }, new int[] {
		        5, frames[2], 2, yOffsets[4], 5, frames[0], 40
		    }, new int[] {
		        5, frames[3], 2, yOffsets[5], 5, frames[1], 40
		    }, new int[] {
		        3, yOffsets[0], 2, yOffsets[6], 5, frames[2], 40
		    }, new int[] {
		        3, yOffsets[1], 2, yOffsets[6], 5, frames[3], 40
		    }, new int[] {
		        3, yOffsets[2], 2, yOffsets[6], 5, frames[0], 40
		    }, new int[] {
		        3, yOffsets[3], 2, yOffsets[6], 5, frames[1], 40
		    }, new int[] {
		        3, yOffsets[4], 2, yOffsets[6], 5, frames[2], 40
		    }, new int[] {
		        3, yOffsets[5], 2, yOffsets[6], 5, frames[3], 40
		    }, new int[] {
		        4, yOffsets[0], 2, yOffsets[6], 3, yOffsets[6], 40
		    }, new int[] {
		        4, yOffsets[1], 2, yOffsets[6], 3, yOffsets[6], 40
		    }, new int[] {
		        4, yOffsets[2], 2, yOffsets[6], 3, yOffsets[6], 40
		    }, new int[] {
		        4, yOffsets[6], 2, yOffsets[6], 3, yOffsets[6], 1000
		    }
		};
		// Row 0 is shown on the first animated frame because paint draws the current row before
		// reset advances it.
		materialIndex = 0;
		timer = 0;
		this.canvas = canvas;
	}

	/**
	 * Creates the single shared instance lazily. The canvas passed on later calls is ignored; the
	 * instance keeps the one it was given first.
	 */
	public static LogoScreen getInstance(GameCanvas canvas)
	{
		if (instance == null)
		{
			instance = new LogoScreen(canvas);
		}
		return instance;
	}

	public final void setPosition(int width, int height)
	{
		// Loading is done here, not in the constructor, because GameCanvas.setScreen calls
		// setPosition each time this screen becomes active, after update has released the same
		// resources.
		InputStream in = canvas.mainMIDlet.getClass().getResourceAsStream("/logo/sound.mid");
		try
		{
			// The player is realized and prefetched now so that bgm.start in reset only has to
			// begin playback. Media and IO errors are swallowed, which leaves bgm null; the start
			// call in reset checks for that.
			bgm = Manager.createPlayer(in, "audio/midi");
			if (bgm != null)
			{
				bgm.setLoopCount(1);
				bgm.realize();
				bgm.prefetch();
			}
			in.close();
		}
		catch (MediaException e) { }
		catch (IOException e) { }
		index = -1;
		bgImage = GraphicsUtil.loadImage(bgImage, "/logo/bg.png");
		logoImages = new Image[6];
		for(int i=0;i<6;i++)
		{
		    logoImages[i] = GraphicsUtil.loadImage(logoImages[i], "/logo/logo"+i+".png");
		}
		logo1Image = GraphicsUtil.loadImage(logo1Image, "/logo/logo51.png");
		logo2Image = GraphicsUtil.loadImage(logo2Image, "/logo/logo52.png");
		buttonImage = GraphicsUtil.loadImage(buttonImage, "/logo/button.png");
		showImage = GraphicsUtil.loadImage(showImage, "/logo/show.png");
		g9Image = GraphicsUtil.loadImage(g9Image, "/logo/G_9.png");
		g8Image = GraphicsUtil.loadImage(g8Image, "/logo/G_8.png");
		// 离屏图像旋转 90 度绘制, 宽高互换
		screenWidth = height;
		screenHeight = width;
		offscreen = Image.createImage(height, width);
		graphics = offscreen.getGraphics();
		menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		graphics.setFont(menuFont);
		lineHeight = menuFont.getHeight();
		charWidth = menuFont.charWidth('\u4F60');
		menuCommands = (new String[] {
		    "\u662F\u5426\u5F00\u542F\u97F3\u4E50?", "\u662F", "\u5426", "\u9ED8", "\u8BA4", "\u5426"
		});
		String s = GraphicsUtil.readText("/menu.txt");
		int start = s.indexOf("=", s.indexOf("@logo="));
		s.substring(start + 1, s.indexOf("@@", start));
		hsetAnim = new Animation("/hset.ani");
		// The fade counts endIndex down from the length of hsetAnim.frames[0] to 0, and each count
		// is the frame index that paint draws.
		endIndex = hsetAnim.frames[0].length;
		fadeTimer = 0;
		// These reset the sequence to its start, so the first call to reset lands in case -1 and
		// switches to the static logo.
		step = 1;
		index = -1;
	}

	public final void paint(Graphics g)
	{
		// State 1 draws directly on the canvas for the logo sub-phases. The fade, state 4, draws
		// into the rotated offscreen buffer instead.
		if (state == 1)
		{
			g.setColor(0);
			g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
			switch (index)
			{
			case 0:
				drawLogo(g);
				return;
			
			case 1:
				drawLogo(g);	
				// A shift binds more loosely than a subtraction, so x is (canvasWidth -
				// imageWidth) >> 1, the centring offset; a 200 pixel image on a 240 pixel canvas
				// lands at x 20. The prompt image sits 20 pixels above the bottom, and the two 40
				// by 17 clips of buttonImage fill the bottom corners.
				g.drawImage(g9Image, canvas.getWidth() - g9Image.getWidth() >> 1, canvas.getHeight() - g9Image.getHeight() - 20, 0);
				GraphicsUtil.drawClip(canvas, g, buttonImage, 0, canvas.getHeight() - 17, 40, 17, 0);
				GraphicsUtil.drawClip(canvas, g, buttonImage, canvas.getWidth() - 40, canvas.getHeight() - 17, 40, 17, 1);
				return;
			
			case 2:
				{
					int bgX = canvas.getWidth() - bgImage.getWidth() >> 1;
					int bgY = canvas.getHeight() - bgImage.getHeight() >> 1;
					g.drawImage(bgImage, bgX, bgY, 0);
					// 按 materials 表绘制三列 logo 的当前帧
					for (int lane = 0; lane < 3; lane++)
					{
						// A code of -1 leaves this column empty for the current row.
						if (materials[materialIndex][lane << 1] != -1)
						{
							int laneX = lanes[lane];
							// Codes 3 and 4 are image indexes drawn in a fixed column whichever
							// lane holds them: 3 always at lanes[0] and 4 always at lanes[2]. In
							// the last row, for example, lane 0 puts logoImages[4] at x 172.
							if (materials[materialIndex][lane << 1] == 3)
							{
								laneX = lanes[0];
							}
							else if (materials[materialIndex][lane << 1] == 4)
							{
								laneX = lanes[2];
							}
							if (materials[materialIndex][lane << 1] == 5)
							{
								// Code 5 draws a swap frame chosen by the value. frames[0] shows
								// logo1Image and frames[2] shows logo2Image, both anchored
								// top-centre and shifted one pixel left in lanes 1 and 2.
								// frames[1] shows logoImages[5] centred at y 100, and frames[3]
								// draws nothing.
								int[] shifts = new int[3];
								shifts[1] = -1;
								shifts[2] = -1;
								if (materials[materialIndex][(lane << 1) + 1] == frames[0])
								{
									g.drawImage(logo1Image, laneX + shifts[lane] + bgX, bgY + 73, Graphics.TOP | Graphics.HCENTER);
								}
								else if (materials[materialIndex][(lane << 1) + 1] == frames[1])
								{
									g.drawImage(logoImages[materials[materialIndex][lane << 1]], laneX + bgX, bgY + 100, Graphics.VCENTER | Graphics.HCENTER);
								}
								else if (materials[materialIndex][(lane << 1) + 1] == frames[2])
								{
									g.drawImage(logo2Image, laneX + shifts[lane] + bgX, bgY + 72, Graphics.TOP | Graphics.HCENTER);
								}
							}
							else
							{
								// The anchor centres the image on both axes, so the value from the
								// row is how far the image centre sits from y 100 of the
								// background.
								g.drawImage(logoImages[materials[materialIndex][lane << 1]], laneX + bgX, materials[materialIndex][(lane << 1) + 1] + 100 + bgY, Graphics.VCENTER | Graphics.HCENTER);
							}
						}
					}
					return;
				}

			default:
				return;
			}
		} else
		{
			if (state == 4)
			{
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				// Passing endIndex as the frame index makes the picture change as reset counts
				// endIndex down.
				hsetAnim.draw(graphics, screenWidth >> 1, screenHeight >> 1, 0, endIndex);
				GraphicsUtil.drawImageRegion(g, offscreen, 0, 0, screenWidth, screenHeight, 5, 0, 0, 0);
				return;
			}
			if (state == 2)
			{
				graphics.setColor(0xffffff);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				GraphicsUtil.drawImageRegion(g, offscreen, 0, 0, screenWidth, screenHeight, 5, 0, 0, 0);
				return;
			}
			if (state == 3)
			{
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.setColor(0xffffff);
				graphics.drawString(menuCommands[0], (screenWidth - 7 * charWidth) / 2, screenHeight / 2, 0);
				graphics.drawString(menuCommands[1], screenWidth - charWidth, screenHeight - lineHeight, 0);
				graphics.drawString(menuCommands[2], screenWidth - charWidth, 0, 0);
				graphics.drawString(menuCommands[3], screenWidth - charWidth, (screenHeight - 3 * lineHeight) / 2, 0);
				graphics.drawString(menuCommands[4], screenWidth - charWidth, (screenHeight - lineHeight) / 2, 0);
				graphics.drawString(menuCommands[5], screenWidth - charWidth, (screenHeight + lineHeight) / 2, 0);
				GraphicsUtil.drawImageRegion(g, offscreen, 0, 0, screenWidth, screenHeight, 5, 0, 0, 0);
				return;
			}
		}
	}

	private void drawLogo(Graphics g)
	{
		// Places the show image a third of the way down the free vertical space, with
		// logoImages[2] 10 pixels below it, both centred horizontally. On a 320 pixel canvas with
		// an 80 pixel image, showY is 80 and logoY is 170.
		int showY = (canvas.getHeight() - showImage.getHeight()) / 3;
		g.drawImage(showImage, canvas.getWidth() - showImage.getWidth() >> 1, showY, 0);
		int logoX = canvas.getWidth() - logoImages[2].getWidth() >> 1;
		int logoY = showY+(10 + showImage.getHeight());
		g.drawImage(logoImages[2], logoX, logoY, 0);
	}

	public final void update()
	{
		// GameCanvas.setScreen calls this on the outgoing screen. It drops every resource that
		// setPosition loads so they can be collected, while the singleton and the materials table
		// remain. The screen can draw again only after setPosition reloads them.
		menuCommands = null;
		menuFont = null;
		offscreen = null;
		graphics = null;
		hsetAnim = null;
		bgImage = null;
		logoImages = null;
		logo1Image = null;
		logo2Image = null;
		buttonImage = null;
		showImage = null;
		g8Image=null;
		g9Image=null;
		System.gc();
	}

	public final void reset()
	{
		// Step 1 walks index through -1, 0, 1, 2 and 3, and index 3 moves on to step 4. The game
		// thread calls this method once per frame, at least 40 ms apart.
		if (step == 1)
		{
			switch (index)
			{
			//以下是静态logo画面
			case -1: 
				state = 1;
				index = 0;
				return;

			case 0:
				// The static logo stays up for 21 frames, because the test is timer > 20.
				timer++;
				if (timer > 20)
				{
					timer = 0;
					index++;
					// Parses /exiturl.txt. It reads the number after the "=" that follows
					// "@count", then that many entries in file order, each search starting where
					// the previous entry ended. Each entry's @url value goes into
					// MenuScreen.linkUrls and its @intro value into MenuScreen.linkTexts. Every
					// value must be followed by "\r\n"; with "@count=2\r\n", the text between "="
					// and "\r\n" is "2".
					String text = GraphicsUtil.readText("/exiturl.txt");					
					int start = text.indexOf("=", text.indexOf("@count", 0));
					int end = text.indexOf("\r\n", start);
					int count = Integer.parseInt(text.substring(start + 1, end));
					MenuScreen.linkUrls = new String[count];
					MenuScreen.linkTexts = new String[count];
					for (int i = 0; i < count; i++)
					{
						int pos = text.indexOf("=", text.indexOf("@img=", end));
						text.substring(pos + 1, text.indexOf("\r\n", pos));
						pos = text.indexOf("=", text.indexOf("@url=", pos));
						String url = text.substring(pos + 1, text.indexOf("\r\n", pos));
						pos = text.indexOf("=", text.indexOf("@intro=", pos));
						end = text.indexOf("\r\n", pos);
						String intro = text.substring(pos + 1, end);
						MenuScreen.linkUrls[i] = url;
						MenuScreen.linkTexts[i] = intro;
					}
				}
				return;

			case 1:
				// Mask 32 comes from key -6 or a tap in the bottom-left corner, and it turns music
				// on. Mask 80 matches bit 16 or bit 64, that is key -5, key 53, key -7 or a
				// bottom-right tap, and it turns music off. Until one of these arrives, index
				// stays at 1.
				if (GameCanvas.isKeyPressed(32))
				{
					canvas.mainMIDlet.soundEnabled = true;
					index = 2;
					try
					{
					if (bgm != null)
					{
						bgm.start();
					}
					}
					catch(Exception e)
					{
						
					}
				} else
				if (GameCanvas.isKeyPressed(80))
				{
					canvas.mainMIDlet.soundEnabled = false;
					index = 2;
				}
				return;
			//开始logo闪动
			case 2:
				// The row advances only after paint has shown it, and the move to index 3 happens
				// in the same call, so paint never sees materialIndex equal to materials.length.
				materialIndex++;
				if (materialIndex >= materials.length)
				{
					try
					{
						// This sleep blocks the game thread, so the last row stays on screen for
						// 2.5 seconds with no frames advanced.
						Thread.sleep(2500L);
					}
					catch (InterruptedException e)
					{
					}
					index++;
				}
				return;
				//结束logo闪动
			case 3:
				// Music is stopped only when it was switched on in index 1; the player is closed either way.
				if (canvas.mainMIDlet.soundEnabled)
				{
					try
					{
						if (bgm != null)
						{
							bgm.stop();
						}
						bgm.close();
					}
					catch(Exception e)
					{
					}
				}
				else if (bgm != null)
				{
					bgm.close();
				}
				step = 4;
				index++;
				break;
			}
			return;
		} 
		else if (step == 4)
		{
			state = 4;
			fadeTimer++;
			// One frame index is dropped on every fourth call. With endIndex 5, the countdown
			// reaches 0 on call 20 and the menu is requested on call 24.
			if (fadeTimer % 4 == 0)
			{
				if (endIndex > 0)
				{
					endIndex--;
					return;
				}
				// GameCanvas.run applies this on its next pass, calling update on this screen and
				// then showing screen 0.
				canvas.pendingScreen = 0;
				fadeTimer = 0;
			}			
			return;
		}
		else if (step == 3)
		{
			state = 3;
			if (GameCanvas.isKeyPressed(32))
			{
				canvas.mainMIDlet.soundEnabled = true;
				canvas.pendingScreen = 0;
				return;
			}
			if (GameCanvas.isKeyPressed(80))
			{
				canvas.mainMIDlet.soundEnabled = false;
				canvas.pendingScreen = 0;
			}
		}
	}

	/**
	 * Selects the branch that paint draws; set by reset.
	 */
	private byte state;
	/**
	 * Outer phase: 1 for the logo sub-phases, 4 for the fade.
	 */
	private byte step;
	private int index;
	
	private static LogoScreen instance = null;
	private GameCanvas canvas;
	private Player bgm;
	/**
	 * The frame index drawn by the fade, counted down to 0.
	 */
	private int endIndex;
	private Image offscreen;
	private Graphics graphics;	

	private int screenWidth;
	private int screenHeight;
	private String menuCommands[];//for yesno
	private Font menuFont;	
	
	private int charWidth;
	private int lineHeight;
	private Animation hsetAnim;
	
	private Image bgImage;
	private Image[] logoImages;
	private Image logo1Image;
	private Image logo2Image;
	private Image buttonImage;
	private Image showImage;
	private Image g8Image;
	private Image g9Image;
	private int timer;
	private int fadeTimer;
	private int[] lanes;
	private int yOffsets[];
	private int[] frames;
	private int[][] materials;
	/**
	 * The current row of materials; paint reads it and reset advances it.
	 */
	private int materialIndex;
}
