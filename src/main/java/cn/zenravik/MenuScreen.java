/*
 * Menu screens of the game held in one shared instance: setPosition loads images, music and texts
 * from menu.txt, each call of reset handles the keys of the current screen and moves between
 * screens, and paint draws that screen into an offscreen buffer and copies it to the screen turned
 * by 90 degrees. screenState picks the screen: 0 the main menu, 4 to 7 the scores, sound, help and
 * about pages, 8 the exit advertisement, 9 the intro scrolled before a first game, and 10 to 12
 * link pages. Starting or continuing a game only sets fields of the host. update drops every
 * resource, so a later setPosition loads them again.
 */
package cn.zenravik;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class MenuScreen implements Actor {
	/**
	 * The canvas whose mainMIDlet, pendingScreen, continueGame and exitGame the screens use.
	 */
	private GameCanvas host = null;

	/**
	 * Created by the first getInstance and kept after update.
	 */
	private static MenuScreen instance = null;

	/**
	 * The buffer's size as setPosition receives it, height first; paint lays out in this width and
	 * height before the turn.
	 */
	private int width, height;

	private Image buffer;

	private Graphics bufferGraphics;

	private Font font;

	/**
	 * Line height, and the width of one wide character, used to centre the four-character titles
	 * and the three-character sound line.
	 */
	private int fontHeight, charWidth;

	public static SoundPlayer midi;//音乐的object

	public static Player player;//音乐

	/**
	 * menuTextImage holds eight labels stacked one under another; arrowImage, okImage and
	 * updownImage are each used as a left and a right half.
	 */
	private Image bgImage, menuTextImage, arrowImage, updownImage, okImage, introImage;

	private String[] menuTitles;

	public static String helpText;

	private String aboutText;

	/**
	 * Intro text, wrapped to 258 px.
	 */
	private String contextLines[];

	/**
	 * Lines of the open scores, help or about page, built on the first reset after entering it;
	 * null until then.
	 */
	private String pageLines[];

	/**
	 * Paging of pageLines: lineCount is the lines from scrollOffset on, linesPerPage what fits,
	 * visibleLines the smaller of the two, scrollOffset the first line shown.
	 */
	private int lineCount, linesPerPage, visibleLines, scrollOffset, margin,
			titleBarHeight;

	/**
	 * Set only when menu.txt enables more games; while null the main menu skips entry 7.
	 */
	private String moreUrl;

	private String infoLines[];

	private Image adImage;

	private String adUrl;

	/**
	 * y of the advertisement text, moved by state 8.
	 */
	private int scrollY;

	/**
	 * Lines of the current link page, from the private wrapText.
	 */
	private String[] linkLines;
	private Image buttonImage = null;
	private Image buttonImage2 = null;
	/**
	 * y of the intro text, moving up 1 px per reset call.
	 */
	private int contextY;

	/**
	 * The intro is shown only on the first new game while the instance lives.
	 */
	private boolean firstEntry = true;

	private byte menuIndex;//哪一项被选取

	/**
	 * Alternates between 3 and 4 on each main-menu call, moving the arrows 1 px in and out.
	 */
	private int blinkPhase;
	/* 界面浏览状态，0表示主菜单， 1表示第一项菜单，以此类推 */
	private byte screenState = 0;

	private String linkUrl = "";

	/* 菜单项链接地址列表 */
	static String[] linkUrls;

	/* 链接页面显示的文字列表 */
	static String[] linkTexts;

	/**
	 * A host passed after the first call is ignored.
	 */
	public static MenuScreen getInstance(GameCanvas host) {
		if (instance == null) {
			instance = new MenuScreen(host);
		}
		return instance;
	}

	/* 构造器，初始化本类的引用 */
	private MenuScreen(GameCanvas host) {
		this.host = host;
	}

	/* 锁定画布的大小并加载图片 */
	public final void setPosition(int height, int width) {
		// Has to run before paint or reset, and again after update, since it builds the buffer and
		// font they draw with.
		this.width = width;
		this.height = height;
		buffer = Image.createImage(this.width, this.height);
		bufferGraphics = buffer.getGraphics();

		// 设置小号系统字体
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		bufferGraphics.setFont(font);

		// 获取字体高度和“谢”的宽度，下面算坐标时有用
		fontHeight = font.getHeight();
		charWidth = font.charWidth('谢');

		// 文字的左右边距
		margin = 25;

		// 标题栏高度为两倍字高，下面算坐标的基准
		titleBarHeight = fontHeight << 1;

		// 各子界面的标题
		menuTitles = new String[] { "分数排行", "游戏设置", "游戏帮助", "关于我们" };

		// 图片加载
		bgImage = GraphicsUtil.loadImage(bgImage, "/backg.png");
		menuTextImage = GraphicsUtil.loadImage(menuTextImage, "/menutext.png");
		arrowImage = GraphicsUtil.loadImage(arrowImage, "/lrarrow.png");
		updownImage = GraphicsUtil.loadImage(updownImage, "/updown.png");
		okImage = GraphicsUtil.loadImage(okImage, "/okback.png");
		introImage = GraphicsUtil.loadImage(introImage, "/intro.png");

		// 读取menu.txt文本并提取内容，每一项以@@结尾
		int itemLength;
		int start;
		int end;
		// Each item is found after its key and ends at the next "@@": for "help=abc@@", start is 5
		// and the "@@" at 8 gives length 3 and "abc".
		String allText = GraphicsUtil.readText("/menu.txt");
		// 从help=的最后开始计数！
		start = allText.indexOf("help=") + 5;
		// 这一项的长度
		itemLength = allText.indexOf("@@", start) - start;
		// 提取对应的字符串
		helpText = allText.substring(start, start + itemLength);
		// 其余各项的处理方法相同
		start = allText.indexOf("about=") + 6;
		itemLength = allText.indexOf("@@", start) - start;
		aboutText = allText.substring(start, start + itemLength);
		start = allText.indexOf("context=") + 8;
		itemLength = allText.indexOf("@@", start) - start;
		// 这里把文字按258像素的宽度进行换行处理
		contextLines = GraphicsUtil.wrapText(allText.substring(start, start
				+ itemLength), font, 258);
		end = allText.indexOf("@@", start);
		// Only the exact text "true" enables the more-games link, taken from the first "url=" in
		// the text.
		start = allText.indexOf("more=") + 5;
		itemLength = allText.indexOf("@@", start) - start;
		// 如果more等于true，说明还有更多游戏的链接
		if ("true".equals(allText.substring(start, start
				+ itemLength))) {
			// 此时就提取出下面的url节点内容，就是更多游戏的链接地址
			start = allText.indexOf("url=") + 4;
			itemLength = allText.indexOf("@@", start) - start;
			moreUrl = allText.substring(start, start + itemLength);
		}
		// exit=N picks one of img1 to imgN at random; its url= and info= are searched from the end
		// of that img entry, so they are the ones listed after it.
		start = allText.indexOf("exit=") + 5;
		itemLength = allText.indexOf("@@", start) - start;
		int exitInfo = Integer.parseInt(allText.substring(start, start
				+ itemLength));
		// exit不为0时，随机读取一组退出时显示的推荐信息
		if (exitInfo != 0) {
			// 先提取出随机选中的img信息
			int imgLevel = GraphicsUtil.random(exitInfo) + 1;
			String imgKey = new StringBuffer("img")
					.append(imgLevel).append("=").toString();
			start = allText.indexOf(imgKey) + imgKey.length();
			end = allText.indexOf("@@", start);
			itemLength = end - start;
			adImage = GraphicsUtil.loadImage(adImage, allText.substring(start,
					start + itemLength));
			// 再从img项之后提取对应的url信息
			start = allText.indexOf("url=", end) + 4;
			end = allText.indexOf("@@", start);
			itemLength = end - start;
			adUrl = allText.substring(start, start + itemLength);
			// 再从url项之后提取对应的文字信息
			start = allText.indexOf("info=", end) + 5;
			itemLength = allText.indexOf("@@", start) - start;
			String infoText = allText.substring(start, start
					+ itemLength);
			// 同样上面需要把文字进行换行处理
			infoLines = GraphicsUtil.wrapText(infoText, font, width - 50);
			// 此处是推荐信息滚动位置
			scrollY = height * 7 >> 3;
		}
		// 加载菜单音乐
		player = (midi = new SoundPlayer("NOKIA")).loadPlayer("/menu.mid", -1);

		// 声音开启时播放
		if (host.mainMIDlet.soundEnabled) {
			SoundPlayer.startPlayer(player);
		}

		// 初始为主菜单
		screenState = 0;
	}

	/**
	 * Draws tile index of an image cut into tileW by tileH tiles, counted along rows, and then
	 * restores the previous clip, so it also works inside the buffer. With 40 by 17 tiles in an
	 * image 80 wide, index 3 is column 1, row 1, so the image is drawn at x - 40, y - 17.
	 */
	private static void drawTiled(Graphics graphics, Image image, int x, int y,
			int tileW, int tileH, int index) {
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		int tilesPerRow = image.getWidth() / tileW;
		graphics.setClip(x, y, tileW, tileH);
		graphics.drawImage(image, x - index % tilesPerRow * tileW, y
				- index / tilesPerRow * tileH, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	/**
	 * Clears the buffer, draws the screen of screenState and copies the buffer out; states with no
	 * case here show only the cleared buffer.
	 */
	public final void paint(Graphics graphics) {
		bufferGraphics.setColor(0);
		bufferGraphics.fillRect(0, 0, 320, 240);
		switch (screenState) {
		case 0:
			bufferGraphics.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			// Row menuIndex of the eight label rows, each a height / 8 high, centred at the
			// bottom.
			GraphicsUtil.drawImageRegion(bufferGraphics, menuTextImage, 0,
					menuIndex * menuTextImage.getHeight() / 8, menuTextImage
							.getWidth(), menuTextImage.getHeight() / 8, 0,
					(width - menuTextImage.getWidth()) >> 1, height
							- (menuTextImage.getHeight() / 8),
					0);
			// The left half of arrowImage goes left of the label and the right half right of it,
			// both moved blinkPhase px toward it and centred on the label's height.
			GraphicsUtil.drawImageRegion(bufferGraphics, arrowImage, 0, 0, (arrowImage.getWidth()) >> 1,
					arrowImage.getHeight(), 0,
					((width - (menuTextImage.getWidth())) >> 1)
							- (arrowImage.getWidth()) + (blinkPhase), height
							- (menuTextImage.getHeight() / 8)
							+ (menuTextImage.getHeight() / 16)
							- (arrowImage.getHeight() / 2),
					0);
			GraphicsUtil.drawImageRegion(bufferGraphics, arrowImage, (arrowImage.getWidth()) >> 1, 0,
					(arrowImage.getWidth()) >> 1, arrowImage.getHeight(), 0,
					((width + (menuTextImage.getWidth())) >> 1)
							+ (arrowImage.getWidth()) / 2 - (blinkPhase),
					height - (menuTextImage.getHeight() / 8)
							+ (menuTextImage.getHeight() / 16)
							- (arrowImage.getHeight() / 2),
					0);
			break;
		case 4:
		case 6:
		case 7:
			bufferGraphics.setColor(0);
			bufferGraphics.fillRect(0, 0, width, height);
			GraphicsUtil.fillPanel(bufferGraphics, 3, 3, width - 6, height - 6);
			GraphicsUtil.drawBorder(bufferGraphics, 0, 0, width, height);
			GraphicsUtil.drawImageRegion(bufferGraphics, okImage, okImage.getWidth() >> 1, 0,
					okImage.getWidth() >> 1, okImage.getHeight(), 0, width
							- (okImage.getWidth()) / 2 - 11, height
							- (okImage.getHeight()) - 11, 0);
			// The title comes from menuTitles[screenState - 4] and is underlined in green over a
			// width of four wide characters.
			bufferGraphics.drawString(menuTitles[screenState - 4], (width - 4
					* charWidth) >> 1, fontHeight, Graphics.TOP
					| Graphics.LEFT);
			bufferGraphics.setColor(0, 255, 0);
			bufferGraphics.drawLine((width - 4 * charWidth) >> 1, fontHeight << 1,
					(width + 4 * charWidth) >> 1,  fontHeight << 1);
			bufferGraphics.setColor(255, 255, 255);
			if (pageLines != null) {
				for (int lineIdx = 0; lineIdx < visibleLines; lineIdx++) {
					// Scores show a rank at the left and the score right-aligned, on baselines one
					// line lower than the top-aligned text of the other pages.
					if (screenState == 4) {
						bufferGraphics.drawString(
								new StringBuffer("第").append(scrollOffset + lineIdx + 1)
										.append("名").toString(), margin,
								titleBarHeight + (11) + fontHeight
										* (lineIdx + 1), Graphics.BASELINE
										| Graphics.LEFT);
						bufferGraphics.drawString(pageLines[scrollOffset
								+ lineIdx], width - margin, titleBarHeight
								+ (11) + fontHeight * (lineIdx + 1),
								Graphics.BASELINE | Graphics.RIGHT);
					} else {
						bufferGraphics.drawString(pageLines[scrollOffset
								+ lineIdx], margin, titleBarHeight + (11)
								+ fontHeight * lineIdx, Graphics.TOP
								| Graphics.LEFT);
					}
				}
			}
			// Scroll hint: the whole updownImage when both hold, its left half once scrolled on,
			// its right half while a full page shows at the top.
			if (visibleLines == linesPerPage && scrollOffset > 0) {
				bufferGraphics.drawImage(updownImage, (width - updownImage
						.getWidth()) >> 1, ((height - updownImage.getHeight()) - 11),
						Graphics.TOP | Graphics.LEFT);
			} else if (scrollOffset > 0) {
				GraphicsUtil.drawImageRegion(bufferGraphics, updownImage, 0, 0,
						(updownImage.getWidth()) >> 1, updownImage
								.getHeight(), 0, (2 * width - updownImage
								.getWidth()) >> 2, (height - updownImage
								.getHeight()) - 11, 0);
			} else if (visibleLines == linesPerPage) {
				GraphicsUtil.drawImageRegion(bufferGraphics, updownImage, (updownImage.getWidth()) >> 1, 0,
						(updownImage.getWidth()) >> 1, updownImage
								.getHeight(), 0, (2 * width - updownImage
								.getWidth()) >> 2, (height - updownImage
								.getHeight()) - 11, 0);
			}
			break;
		case 5:
			bufferGraphics.setColor(0);
			bufferGraphics.fillRect(0, 0, width, height);
			GraphicsUtil.fillPanel(bufferGraphics, 3, 3, width - 6, height - 6);
			GraphicsUtil.drawBorder(bufferGraphics, 0, 0, width, height);
			GraphicsUtil.drawImageRegion(bufferGraphics, okImage, okImage.getWidth() >> 1, 0,
					okImage.getWidth() >> 1, okImage.getHeight(), 0, width
							- (okImage.getWidth()) / 2 - 11, height
							- (okImage.getHeight()) - 11, 0);
			bufferGraphics.drawString(menuTitles[screenState - 4], (width - 4
					* charWidth) >> 1, fontHeight, Graphics.TOP
					| Graphics.LEFT);
			bufferGraphics.setColor(0, 255, 0);
			bufferGraphics.drawLine((width - 4 * charWidth) >> 1, fontHeight << 1,
					(width + 4 * charWidth) >> 1, fontHeight << 1);
			bufferGraphics.setColor(255, 255, 255);
			// One line tells whether sound is on.
			bufferGraphics.drawString(new StringBuffer("声音").append(
					(host.mainMIDlet.soundEnabled) ? "开" : "关").toString(), (width - 3*charWidth)>>1,
					titleBarHeight + (11) + fontHeight,
					Graphics.TOP | Graphics.LEFT);
			break;
		case 9:
			// The intro text is drawn first and then covered by the black top quarter and bottom
			// line, so it shows only between them while it moves up; the skip label and introImage
			// go on top.
			bufferGraphics.setColor(0);
			bufferGraphics.fillRect(0, height >> 2, width, height * 5 >> 3);
			bufferGraphics.setColor(255, 255, 255);
			for (int lineIndex = 0; lineIndex < contextLines.length;
					lineIndex++) {
				bufferGraphics.drawString(contextLines[lineIndex],
						((width - 258) >> 1), contextY + fontHeight
								* lineIndex, Graphics.TOP
								| Graphics.LEFT);
			}
			bufferGraphics.setColor(0);
			bufferGraphics.fillRect(0, 0, width, height >> 2);
			bufferGraphics.fillRect(0, height - fontHeight, width, fontHeight);
			bufferGraphics.setColor(255, 255, 255);
			bufferGraphics.drawString("跳过", width - (charWidth << 1), height
					- fontHeight, Graphics.TOP | Graphics.LEFT);
			bufferGraphics.drawImage(introImage, width >> 1, 0, Graphics.TOP
					| Graphics.HCENTER);
			break;
		case 10:
		case 11:
		case 12:
			drawLinkPage(bufferGraphics);
			break;
		}
		// Transform 5 turns the buffer by 90 degrees as it is copied to the screen.
		GraphicsUtil.drawImageRegion(graphics, buffer, 0, 0, width, height, 5, 0, 0,
				0);
	}

	/**
	 * Frees the buffer, font, images, texts and the music player. GraphicsUtil.loadImage only
	 * loads into a null field, so clearing the images here lets the next setPosition load them
	 * again.
	 */
	public final void update() {
		buffer = null;
		bufferGraphics = null;
		font = null;
		bgImage = null;
		menuTextImage = null;
		arrowImage = null;
		updownImage = null;
		okImage = null;
		menuTitles = null;
		aboutText = null;
		pageLines = null;
		moreUrl = null;
		infoLines = null;
		adImage = null;
		adUrl = null;
		introImage = null;
		midi.closePlayer(player);
		player = null;
		midi = null;
		System.gc();
	}

	public final void reset() {
		switch (screenState) {
		case 0:// 主菜单
			// isKeyPressed(5) moves the index back and isKeyPressed(10) forward, each wrapping
			// between 0 and 7; with no more-games link entry 7 is skipped, to 6 going back and to
			// 0 going forward.
			if (GameCanvas.isKeyPressed(5)) {
				if (menuIndex > 0) {
					--menuIndex;
				} else {
					menuIndex = 7;
				}
				if (moreUrl == null && menuIndex == 7) {
					menuIndex = 6;
				}
			} else if (GameCanvas.isKeyPressed(10)) {
				if (menuIndex < 7) {
					menuIndex++;
				} else {
					menuIndex = 0;
				}
				if (moreUrl == null && menuIndex == 7) {
					menuIndex = 0;
				}
			} else if (GameCanvas.isKeyPressed(48)) {

				// Entry 2 opens linkUrls[2] and leaves the game, entry 7 opens the first link
				// page, and every other entry n opens screen n + 1 with pageLines cleared so the
				// page is built anew.
				switch (menuIndex + 1) {
				case 3:
					linkUrl = linkUrls[2];
					try {
						host.mainMIDlet.platformRequest(linkUrl);
					} catch (ConnectionNotFoundException e) {
					}
					host.exitGame();
					break;
				case 8:
					buttonImage = GraphicsUtil.loadImage(buttonImage, "/logo/button.png");
					buttonImage2 = GraphicsUtil.loadImage(buttonImage2, "/logo/button.png");
					linkUrl = linkUrls[1];
					linkLines = wrapText(linkTexts[1], width - 10);
					screenState = 10;
					break;
				default:
					screenState = menuIndex;
					screenState++;
					pageLines = null;
					break;
				}

			}
			/* 箭头闪动效果 */
			if (blinkPhase == 4) {
				blinkPhase = 3;
			} else {
				blinkPhase = 4;
			}
			break;
		// A new game clears continueGame; the first time the intro scrolls in from 7/8 of the
		// height, later games set host.pendingScreen to 1 at once.
		case 1:
			host.continueGame = false;
			if (firstEntry) {
				screenState = 9;
				contextY = height * 7 >> 3;
				firstEntry = false;
			} else {
				host.pendingScreen = 1;
			}
			break;
		case 2:
			// Like a later new game, but with continueGame set; it falls into case 3's break.
			host.pendingScreen = 1;
			host.continueGame = true;
		case 3:
			break;
		/* 排行显示，帮助，关于 */
		case 4:
		case 6:
		case 7:
			/* 处理换页 */
			if (pageLines == null) {
				if (screenState == 7) {
					pageLines = GraphicsUtil.wrapText(aboutText, font, width - 50);
				} else if (screenState == 4) {
					MainMIDlet midlet = host.mainMIDlet;
					StringBuffer sb = new StringBuffer();
					// The scores are joined with '&', which GraphicsUtil.wrapText treats as a line
					// end, so each score gets its own line.
					for (int idx = 0; idx < midlet.scores.length; ++idx) {
						sb.append(midlet.scores[idx]);
						if (idx != midlet.scores.length - 1) {
							sb.append('&');
						}
					}
					pageLines = GraphicsUtil.wrapText(sb.toString(), font, width - 50);
				} else {
					pageLines = GraphicsUtil.wrapText(helpText, font, width - 50);
				}
				// Lines that fit between title and buttons: with height 176 and fontHeight 16,
				// (176 - 64) / 16 = 7.
				linesPerPage = (height - 4 * fontHeight)
						/ fontHeight;
				lineCount = pageLines.length;
				visibleLines = linesPerPage > lineCount ? lineCount : linesPerPage;
				scrollOffset = 0;
			}

			// Key 32 or 64 returns to the main menu; the menu clears pageLines when a page is
			// entered again.
			if (GameCanvas.isKeyPressed(32) || GameCanvas.isKeyPressed(64)) {
				screenState = 0;
			} else if (GameCanvas.isKeyPressed(4)
					&& visibleLines == linesPerPage) {
				// Scrolling on is allowed only while a full page shows: with 20 lines and 7 per
				// page, offset 13 still leaves 7, so one more step goes to 14, where 6 remain and
				// scrolling stops.
				scrollOffset++;
				lineCount = pageLines.length - scrollOffset;
				visibleLines = linesPerPage > lineCount ? lineCount
						: linesPerPage;
			} else if (GameCanvas.isKeyPressed(8) && scrollOffset > 0) {
				scrollOffset--;
				lineCount = pageLines.length - scrollOffset;
				visibleLines = linesPerPage > lineCount ? lineCount
						: linesPerPage;
			}
			break;
		case 5:
			if (GameCanvas.isKeyPressed(32)) {
				screenState = 0;
			} else if (GameCanvas.isKeyPressed(31)) {
				// The menu music follows the toggle: started when sound goes on, released when it
				// goes off.
				host.mainMIDlet.soundEnabled = !host.mainMIDlet.soundEnabled;
				if (host.mainMIDlet.soundEnabled) {
					SoundPlayer.startPlayer(player);
				} else {
					midi.releasePlayer(player);
				}
			}
			break;
		case 8:
			// Without an advertisement leaving is immediate; with one its text moves up 1 px per
			// call and starts again at 7/8 of the height once its last line passes a quarter of
			// the height.
			if (adUrl == null) {
				/* 没有推荐信息 */
				host.exitGame();
			}
			/* 循环滚动所有信息 */
			else if (--scrollY < height / 4 - infoLines.length
					* font.getHeight()) {
				scrollY = height * 7 >> 3;
			}

			if (GameCanvas
					.isKeyPressed(64)) {
				host.exitGame();
			} else if (GameCanvas.isKeyPressed(48)) {

				// The finally block leaves the game also when the request fails and the catch
				// returns.
				try {
					host.mainMIDlet.platformRequest(adUrl);
				} catch (ConnectionNotFoundException e) {
					return;
				} finally {
					host.exitGame();
				}
			}
			break;
		case 9:
			// The intro ends on key 96 or 64, or when its last line passes y 128: with 10 lines of
			// 16 px, once contextY drops below -32.
			contextY--;
			if (GameCanvas.isKeyPressed(96)
					|| GameCanvas.isKeyPressed(64)
					|| contextY < 128 - contextLines.length
							* fontHeight) {
				/* 按键或滚动结束时跳过 */
				host.pendingScreen = 1;
			}
			break;
		case 10:
			// Key 32 goes back to the menu and frees the button images; key 64 moves on to a
			// second link page built from linkUrls[0] and linkTexts[0].
			if (GameCanvas.isKeyPressed(32)) {
				clearImages();
				screenState = 0;
			} else if (GameCanvas.isKeyPressed(64)) {
				buttonImage = GraphicsUtil.loadImage(buttonImage, "/logo/button.png");
				buttonImage2 = GraphicsUtil.loadImage(buttonImage2, "/logo/button.png");
				linkUrl = linkUrls[0];
				linkLines = wrapText(linkTexts[0], width - 10);
				screenState = 11;
			}
			break;
		case 11:
			// Key 32 opens the link before leaving; key 64 just leaves.
			if (GameCanvas.isKeyPressed(32)) {
				try {
					host.mainMIDlet.platformRequest(linkUrl);
				} catch (ConnectionNotFoundException e) {
				}
				host.exitGame();
			} else if (GameCanvas.isKeyPressed(64)) {
				host.exitGame();
			}
			break;
		case 12:
			// Key 32 goes back as on screen 10; key 64 opens linkUrl and leaves.
			if (GameCanvas.isKeyPressed(32)) {
				clearImages();
				screenState = 0;
			} else if (GameCanvas.isKeyPressed(64)) {
				try {
					host.mainMIDlet.platformRequest(linkUrl);
				} catch (ConnectionNotFoundException e) {
				}
				host.exitGame();
			}
			break;
		}
	}

	/**
	 * Breaks text into lines narrower than width, measured with GameCanvas.font one character at a
	 * time; '&' ends a line and never adds an empty one, so "ab&cd" gives {"ab", "cd"}. '#', '$'
	 * and '*' stay in the text and become the current mark, '/' clears it. Empty text gives null.
	 */
	private static String[] wrapText(String text, int width) {
		Vector vector = new Vector();
		String rest = text;
		String mark = null;
		String firstMark = null;
		String line = null;
		// When the text starts with a mark character, marks are not repeated on wrapped lines.
		if (rest.length() > 0) {
			line = rest.substring(0, 1);
			if (line.equals("#") || line.equals("$") || line.equals("*")) {
				firstMark = line;
			} else {
				line = null;
			}
		}
		do {
			line = "";
			String previous = null;
			int size = 0;
			// Otherwise a line started while a mark is open begins with that mark again, so a
			// marked run that wraps stays marked.
			if (mark != null && firstMark == null) {
				line = mark + line;
			}
			while (rest.length() > 0) {
				previous = line;
				String ch = rest.substring(0, 1);
				if (ch.equals("#")) {
					mark = ch;
				} else if (ch.equals("$")) {
					mark = ch;
				} else if (ch.equals("*")) {
					mark = ch;
				} else if (ch.equals("/")) {
					mark = null;
				} else if (ch.equals("&")) {
					rest = rest.substring(1);
					if (!line.equals("")) {
						vector.addElement(line);
						line = "";
						size = 0;
					}
					continue;
				}
				line = line + ch;
				size += GameCanvas.font.stringWidth(ch);
				// The character that makes the width reach the limit is taken back and left in
				// rest for the next line.
				if (size >= width) {
					line = previous;
					break;
				}
				rest = rest.substring(1);
			}
			if (!line.equals("")) {
				vector.addElement(line);
			}
		} while (rest.length() > 0);
		String[] lines = null;
		int size = vector.size();
		if (size > 0) {
			lines = new String[size];
			vector.copyInto(lines);
		}
		return lines;
	}

	/**
	 * Centres the text as a block and each line across, drawing black text over four white copies
	 * shifted by 1 px, then the two 40 by 17 buttons of buttonImage2 in the bottom corners: tiles
	 * 2 and 3 on screen 11, 1 and 0 otherwise. The colour in use on entry is restored.
	 */
	private void drawLinkPage(Graphics g) {
		int color = g.getColor();
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		int itemHeight = GameCanvas.font.getHeight() + 1;
		// Each line takes a font height plus 1 px; 3 lines of 17 px in a height of 176 start at
		// (176 - 51) >> 1 = 62.
		int startY = (height - linkLines.length * itemHeight) >> 1;
		for (int i = 0; i < linkLines.length; i++) {
			String line = linkLines[i];
			int x = (width - GameCanvas.font.stringWidth(linkLines[i])) >> 1;
			int y = startY + i * itemHeight;
			// 白色描边的黑色文字
			int oldColor = g.getColor();
			g.setColor(0xffffff);
			g.drawString(line, x - 1, y, 0);
			g.drawString(line, x + 1, y, 0);
			g.drawString(line, x, y - 1, 0);
			g.drawString(line, x, y + 1, 0);
			g.setColor(0);
			g.drawString(line, x, y, 0);
			g.setColor(oldColor);
		}
		if (screenState == 11) {
			drawTiled(g, buttonImage2, 0, height - 17, 40, 17, 2);
			drawTiled(g, buttonImage2, width - 40, height - 17, 40, 17, 3);
		} else {
			drawTiled(g, buttonImage2, 0, height - 17, 40, 17, 1);
			drawTiled(g, buttonImage2, width - 40, height - 17, 40, 17, 0);
		}
		g.setColor(color);
	}

	/**
	 * Drops both button images; the next link page loads them again.
	 */
	private void clearImages() {
		buttonImage = null;
		buttonImage2 = null;
		System.gc();
	}

}
