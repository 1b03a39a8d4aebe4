package cn.zenravik;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MenuScreen implements Screen {

    static final byte STATE_MAIN = 0;
    static final byte STATE_NEW_GAME = 1;
    static final byte STATE_CONTINUE = 2;

    private static final byte STATE_HIGHSCORES = 3;
    private static final byte STATE_ABOUT = 6;
    private static final byte STATE_HELP = 5;
    private static final byte STATE_SETTINGS = 4;

    static final byte STATE_PRO_MORE = 7;
    public static final byte STATE_INTRO = 9;
    private static final byte STATE_MORE_GAMES = 8;

    private InputState host = null;
    private static MenuScreen instance = null;

    private int screenWidth;
    private int screenHeight;
    private Image buffer;
    private Graphics bufferGraphics;
    private Font font;
    private int fontHeight;
    private int charWidth;

    public SoundPlayer sound;

    private Image backgroundImage;
    private Image menuTextImage;
    private Image arrowImage;
    private Image scrollImage;
    private Image okImage;

    private String[] menuItems;
    private String helpText;
    private String aboutText;
    private String[] contextLines;

    private String[] listItems;
    private int listLength;
    private int pageSize;
    private int visibleCount;
    private int scrollOffset;

    private int textMargin;
    private int lineSpacing;

    private String promoUrl;
    private String[] infoLines;

    private Image introImage;
    private Image thumbImage; // 图标
    private String moreUrl;

    private int infoOffset;
    private int introOffset;
    private boolean firstRun = true;

    private byte selection;
    private int arrowOffset;
    private byte state = STATE_MAIN;

    public static MenuScreen getInstance(InputState host) {
        if (instance == null) {
            instance = new MenuScreen(host);
        }
        return instance;
    }

    private MenuScreen(InputState host) {
        this.host = host;
    }

    public final void init(int height, int width) {
        this.screenWidth = width;
        this.screenHeight = height;
        buffer = Image.createImage(this.screenWidth, this.screenHeight);
        bufferGraphics = buffer.getGraphics();
        font = Font.getFont(0, 0, 8);
        bufferGraphics.setFont(font);
        this.fontHeight = font.getHeight();
        charWidth = font.charWidth('谢');
        textMargin = 25;
        lineSpacing = fontHeight << 1;
        menuItems = new String[]{"Рейтинг",
                "Настройки",
                "Help",
                "О нас ",};


        backgroundImage = DrawUtil.loadImage(backgroundImage, "/backg.png");
        menuTextImage = DrawUtil.loadImage(menuTextImage, "/menutext.png");
        arrowImage = DrawUtil.loadImage(arrowImage, "/lrarrow.png");
        scrollImage = DrawUtil.loadImage(scrollImage, "/updown.png");
        okImage = DrawUtil.loadImage(okImage, "/okback.png");
        introImage = DrawUtil.loadImage(introImage, "/intro.png");

        String _strText = DrawUtil.loadText("/menu.txt");

        int helpPos = _strText.indexOf("help=");
        helpText = _strText.substring(helpPos + 5, _strText.indexOf("@@", helpPos + 5));

        int aboutPos = _strText.indexOf("about=");
        aboutText = _strText.substring(aboutPos + 6, _strText.indexOf("@@", aboutPos + 6));

        int contextPos = _strText.indexOf("context=");
        contextLines = DrawUtil.wrapText(_strText.substring(contextPos + 8, _strText.indexOf("@@", contextPos + 8)), font, 258);

        _strText.indexOf("@@", contextPos + 8);

        int morePos = _strText.indexOf("more=");
        if ("true".equals(_strText.substring(morePos + 5, _strText.indexOf("@@", morePos + 5)))) {
            int urlPos = _strText.indexOf("url=");
            promoUrl = _strText.substring(urlPos + 4, _strText.indexOf("@@", urlPos + 4));
        }
        int exitPos = _strText.indexOf("exit=");
        int gameCount = Integer.parseInt(_strText.substring(exitPos + 5, _strText.indexOf("@@", exitPos + 5)));
        if (gameCount != 0) {
            int _tNum = DrawUtil.random(gameCount) + 1;
            int _img = _strText.indexOf((new StringBuffer("img")).append(_tNum).append("=").toString());
            String imgName = _strText.substring(_img + 5, _strText.indexOf("@@", _img + 5));
            thumbImage = DrawUtil.loadImage(thumbImage, imgName);

            int urlStart = _strText.indexOf("url=", _strText.indexOf("@@", _img + 5));
            int urlEnd = _strText.indexOf("@@", urlStart + 4);
            moreUrl = _strText.substring(urlStart + 4, urlEnd);
            int infoStart = _strText.indexOf("info=", urlEnd) + 5;
            infoLines = DrawUtil.wrapText(_strText.substring(infoStart, _strText.indexOf("@@", infoStart)), font, screenWidth - 50);
            infoOffset = screenHeight * 7 >> 3;
        }

        sound = SoundPlayer.getInstance();
        if (host.midlet.soundOn) {
            sound.play((byte) 1);
        }
        state = STATE_MAIN;
    }

    public final void paint(Graphics graphics) {
        int i;
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, 320, 240);
        switch (state) {
            case STATE_MAIN:
                bufferGraphics.drawImage(backgroundImage, 0, 0, 0);
                DrawUtil.drawRegion(bufferGraphics, menuTextImage, 0, selection * menuTextImage.getHeight() / 8, menuTextImage.getWidth(), menuTextImage.getHeight() / 8, 0, (screenWidth - menuTextImage.getWidth()) >> 1, screenHeight - (menuTextImage.getHeight() / 8), 0);
                DrawUtil.drawRegion(bufferGraphics, arrowImage, 0, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), 0, ((screenWidth - menuTextImage.getWidth()) >> 1) - arrowImage.getWidth() + arrowOffset, (screenHeight - (menuTextImage.getHeight() / 8)) + (menuTextImage.getHeight() / 16) - (arrowImage.getHeight() / 2), 0);
                DrawUtil.drawRegion(bufferGraphics, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), 0, ((screenWidth + menuTextImage.getWidth()) >> 1) + (arrowImage.getWidth() / 2) - arrowOffset, (screenHeight - (menuTextImage.getHeight() / 8)) + (menuTextImage.getHeight() / 16) - (arrowImage.getHeight() / 2), 0);
                break;

            case STATE_HIGHSCORES:
            case STATE_ABOUT:
            case STATE_HELP:
                bufferGraphics.setColor(0);
                bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
                DrawUtil.fillPanel(bufferGraphics, 3, 3, screenWidth - 6, screenHeight - 6);
                DrawUtil.drawFrame(bufferGraphics, 0, 0, screenWidth, screenHeight);
                DrawUtil.drawRegion(bufferGraphics, okImage, okImage.getWidth() >> 1, 0, okImage.getWidth() >> 1, okImage.getHeight(), 0, (screenWidth - (okImage.getWidth() / 2)) - 11, (screenHeight - okImage.getHeight()) - 11, 0);
                bufferGraphics.drawString(menuItems[state - 3], (screenWidth - (charWidth << 2)) >> 1, fontHeight, 0);
                bufferGraphics.setColor(0x00ff00);
                bufferGraphics.drawLine((screenWidth - (charWidth << 2)) >> 1, fontHeight << 1, (screenWidth + (charWidth << 2)) >> 1, fontHeight << 1);
                bufferGraphics.setColor(0xffffff);
                if (listItems != null) {
                    for (i = 0; i < visibleCount; i++) {
                        if (state == STATE_HIGHSCORES) {
                            bufferGraphics.drawString((new StringBuffer("Статьи")).append(i + 1).append("Имя").toString(), textMargin, (lineSpacing + 11) + ((i + 1) * fontHeight), Graphics.BASELINE | Graphics.LEFT);
                            bufferGraphics.drawString(listItems[scrollOffset + i], screenWidth - textMargin, (lineSpacing + 11) + ((i + 1) * fontHeight), Graphics.BASELINE | Graphics.RIGHT);
                        } else {
                            bufferGraphics.drawString(listItems[scrollOffset + i], textMargin, (lineSpacing + 11) + (i * fontHeight), 0);
                        }
                    }
                }
                if (visibleCount == pageSize && scrollOffset > 0) {
                    bufferGraphics.drawImage(scrollImage, (screenWidth - scrollImage.getWidth()) >> 1, (screenHeight - scrollImage.getHeight()) - 11, 0);
                    break;
                }
                if (scrollOffset > 0) {
                    DrawUtil.drawRegion(bufferGraphics, scrollImage, 0, 0, scrollImage.getWidth() >> 1, scrollImage.getHeight(), 0, ((screenWidth << 1) - scrollImage.getWidth()) >> 2, (screenHeight - scrollImage.getHeight()) - 11, 0);
                    break;
                }
                if (visibleCount == pageSize) {
                    DrawUtil.drawRegion(bufferGraphics, scrollImage, scrollImage.getWidth() >> 1, 0, scrollImage.getWidth() >> 1, scrollImage.getHeight(), 0, ((screenWidth << 1) - scrollImage.getWidth()) >> 2, (screenHeight - scrollImage.getHeight()) - 11, 0);
                }
                break;

            case STATE_SETTINGS:
                bufferGraphics.setColor(0);
                bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
                DrawUtil.fillPanel(bufferGraphics, 3, 3, screenWidth - 6, screenHeight - 6);
                DrawUtil.drawFrame(bufferGraphics, 0, 0, screenWidth, screenHeight);
                DrawUtil.drawRegion(bufferGraphics, okImage, okImage.getWidth() >> 1, 0, okImage.getWidth() >> 1, okImage.getHeight(), 0, (screenWidth - (okImage.getWidth() / 2)) - 11, (screenHeight - okImage.getHeight()) - 11, 0);
                bufferGraphics.drawString(menuItems[state - 3], (screenWidth - (charWidth << 2)) >> 1, fontHeight, 0);
                bufferGraphics.setColor(0x00ff00);
                bufferGraphics.drawLine((screenWidth - (charWidth << 2)) >> 1, fontHeight << 1, (screenWidth + (charWidth << 2)) >> 1, fontHeight << 1);
                bufferGraphics.setColor(0xffffff);
                // "Open" while sound is on, "Close" otherwise
                bufferGraphics.drawString((new StringBuffer("Sound")).append(host.midlet.soundOn ? "Открыть" : "Закрыть").toString(), (screenWidth - (3 * charWidth)) >> 1, (lineSpacing + 11) + fontHeight, 0);
                break;

            case STATE_INTRO:
                bufferGraphics.setColor(0);
                bufferGraphics.fillRect(0, screenHeight >> 2, screenWidth, screenHeight * 5 >> 3);
                bufferGraphics.setColor(0xffffff);
                i = 0;
                while (i < contextLines.length) {
                    bufferGraphics.drawString(contextLines[i], (screenWidth - 258) >> 1, introOffset + (fontHeight * i), Graphics.TOP | Graphics.LEFT);
                    i++;
                }
                bufferGraphics.setColor(0);
                bufferGraphics.fillRect(0, 0, screenWidth, screenHeight >> 2);
                bufferGraphics.fillRect(0, screenHeight - fontHeight, screenWidth, fontHeight);
                bufferGraphics.setColor(0xffffff);
                bufferGraphics.drawString("Пропустить", (screenWidth - (2 * charWidth)), screenHeight - fontHeight, 0);
                bufferGraphics.drawImage(introImage, screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
                break;

            case STATE_PRO_MORE:
                bufferGraphics.setColor(0);
                bufferGraphics.fillRect(0, screenHeight >> 2, screenWidth, screenHeight * 5 >> 3);
                bufferGraphics.setColor(0xffffff);
                i = 0;
                while (i < infoLines.length) {
                    bufferGraphics.drawString(infoLines[i], textMargin, infoOffset + (fontHeight * i), Graphics.TOP | Graphics.LEFT);
                    i++;
                }
                bufferGraphics.setColor(0);
                bufferGraphics.fillRect(0, 0, screenWidth, screenHeight >> 2);
                bufferGraphics.fillRect(0, screenHeight * 7 >> 3, screenWidth, screenHeight >> 3);
                bufferGraphics.drawImage(thumbImage, screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                bufferGraphics.setColor(0xffffff);
                bufferGraphics.drawString("Посмотреть", 0, screenHeight - font.getHeight(), 0);
                bufferGraphics.drawString("Выйти", screenWidth - (2 * charWidth), screenHeight - font.getHeight(), 0);
                break;
        }
        DrawUtil.drawRegion(graphics, buffer, 0, 0, screenWidth, screenHeight, 5, 0, 0, 0);
    }

    public final void release() {
        buffer = null;
        bufferGraphics = null;
        font = null;
        backgroundImage = null;
        menuTextImage = null;
        arrowImage = null;
        scrollImage = null;
        okImage = null;
        menuItems = null;
        helpText = null;
        aboutText = null;
        listItems = null;
        promoUrl = null;
        infoLines = null;
        thumbImage = null;
        moreUrl = null;
        introImage = null;
        if (sound != null) {
            sound.stop(1);
            sound = null;
        }
        System.gc();
    }

    public final void update() {
        switch (state) {
            case STATE_MAIN:
                if (InputState.isPressed(5)) {
                    if (selection > 0) {
                        selection--;
                    } else {
                        selection = 7;
                    }
                    if (promoUrl == null && selection == 7) {
                        selection = 6;
                    }
                } else if (InputState.isPressed(10)) {
                    if (selection < 7) {
                        selection++;
                    } else {
                        selection = 0;
                    }
                    if (promoUrl == null && selection == 7) {
                        selection = 0;
                    }
                } else if (InputState.isPressed(48)) {
                    state = selection;
                    state++;
                    listItems = null;
                }
                if (arrowOffset == 4) {
                    arrowOffset = 3;
                } else {
                    arrowOffset = 4;
                }
                break;

            case STATE_NEW_GAME:
                if (firstRun) {
                    state = STATE_INTRO;
                    introOffset = screenHeight * 7 >> 3;
                    firstRun = false;
                } else {
                    host.screenId = 1;
                    host.continueGame = false;
                }
                break;

            case STATE_CONTINUE:
                host.screenId = 1;
                host.continueGame = true;
                break;

            case STATE_HIGHSCORES:
            case STATE_ABOUT:
            case STATE_HELP:
                if (listItems == null) {
                    if (state == STATE_ABOUT) {
                        listItems = DrawUtil.wrapText(aboutText, font, screenWidth - 50);
                    } else if (state == STATE_HIGHSCORES) {
                        MainMIDlet midlet = host.midlet;
                        StringBuffer strBuf = new StringBuffer();
                        for (int i = 0; i < midlet.scores.length; i++) {
                            strBuf.append(midlet.scores[i]);
                            if (i != midlet.scores.length - 1) {
                                strBuf.append('&');
                            }
                        }
                        listItems = DrawUtil.wrapText(strBuf.toString(), font, screenWidth - 50);
                    } else {
                        listItems = DrawUtil.wrapText(helpText, font, screenWidth - 50);
                    }
                    pageSize = (screenHeight - (fontHeight << 2)) / fontHeight;
                    listLength = listItems.length;
                    visibleCount = pageSize > listLength ? listLength : pageSize;
                    scrollOffset = 0;
                }
                if (InputState.isPressed(64)) {
                    state = STATE_MAIN;
                    break;
                }
                if (InputState.isPressed(4) && visibleCount == pageSize) {
                    scrollOffset++;
                    listLength = listItems.length - scrollOffset;
                    visibleCount = pageSize > listLength ? listLength : pageSize;
                    break;
                }
                if (InputState.isPressed(8) && scrollOffset > 0) {
                    scrollOffset--;
                    listLength = listItems.length - scrollOffset;
                    visibleCount = pageSize > listLength ? listLength : pageSize;
                    break;
                }
                break;

            case STATE_INTRO:
                introOffset--;
                if (InputState.isPressed(64) || introOffset < 128 - (contextLines.length * fontHeight)) {
                    host.screenId = 1;
                }
                break;

            case STATE_PRO_MORE:
                if (moreUrl == null) {
                    host.exit();
                } else {
                    infoOffset--;
                    if (infoOffset < (screenHeight / 4) - (infoLines.length * font.getHeight())) {
                        infoOffset = screenHeight * 7 >> 3;
                    }
                }
                if (InputState.isPressed(64)) {
                    host.exit();
                } else if (InputState.isPressed(48)) {
                    try {
                        ((MIDlet) host.midlet).platformRequest(moreUrl);
                        return;
                    } catch (ConnectionNotFoundException ccnfe) {
                    } finally {
                        host.exit();
                    }
                }
                break;

            case STATE_MORE_GAMES:
                if (promoUrl != null) {
                    try {
                        ((MIDlet) host.midlet).platformRequest(promoUrl);
                    } catch (ConnectionNotFoundException ccnfe) {
                    } finally {
                        host.exit();
                    }
                    return;
                }
                host.exit();
                break;

            case STATE_SETTINGS:
                if (InputState.isPressed(64)) {
                    state = STATE_MAIN;
                    break;
                }
                if (InputState.isPressed(31)) {
                    host.midlet.soundOn = !host.midlet.soundOn;
                    if (host.midlet.soundOn) {
                        sound.play((byte) 1);
                    } else {
                        sound.stop(1);
                    }
                }
                break;
        }
    }

}
