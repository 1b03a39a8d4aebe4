/*
 * Runs one play session as a single shared scene driven by a byte state machine. Each call to
 * reset() advances the current state: clear, load, play, pause menu, level intro, level-end fade,
 * quit prompt, failure and help. It also sets renderState, and paint() draws the matching screen
 * into an off-screen buffer, then copies that buffer to the target Graphics. During play, sprites
 * in six layer vectors plus the bullets and effects vectors are updated, culled once no longer
 * alive, and tested for collisions against centerAnimation. Enemies come from fixed scenery
 * patterns read every 20 frames, two random timers, and script cues matched against frameCounter;
 * a cue of -1 switches to the boss stage. setPosition() must run before the first reset(), because
 * it creates the buffer and font metrics and sets the starting score, level and lives.
 */
package cn.zenravik;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * getInstance creates at most one instance, and its fields carry over between sessions.
 * setPosition() and state 1 of reset() reinitialise them, but the back buffer and a surviving
 * centerAnimation are kept.
 */
public final class GameScene implements Actor {

    /**
     * Created lazily on the first getInstance call and never cleared here.
     */
    private static GameScene instance = null;
    /**
     * Supplies the pause flag, the continue-game data, the sound setting, score saving and
     * pendingScreen, which ends the scene when set to 0.
     */
    private GameCanvas gameHost = null;

    /**
     * Set by setPosition; the scenery tiling, HUD layout and fade grid are all computed from these
     * two values.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * Static font metrics; fontCharWidth is the width of one wide character and serves as the unit
     * for horizontal text offsets.
     */
    private static Font font;
    private static int fontCharWidth;
    private static int fontHeight;

    /**
     * Every paint case draws here first, so a frame reaches the screen in a single copy at the end
     * of paint().
     */
    private Image backBuffer;
    private Graphics backGraphics;

    /**
     * Recreated on every level load; update() closes the player and drops both references.
     */
    public SoundPlayer midiManager;
    public Player bgmPlayer;

    /**
     * The far, middle and near scenery images for the current level, reloaded in state 1; they
     * scroll at different speeds in state 2.
     */
    private Image farImage;
    private Image midImage;
    private Image nearImage;

    public EffectFactory spriteFactory;
    public CenterAnimation centerAnimation;
    /**
     * Six vectors indexed by layer number. Scenery spawns go to 0, 2 and 5, the bonus spawn and
     * attack-marked enemies to 1, and script cues to whatever index their layer= value gives. The
     * boss stage ends once layers 1, 3 and 4 are all empty.
     */
    public Vector[] layers;
    /**
     * Drawn above the near scenery; each targetable entry hits layer sprites and bosses for 1. The
     * bullets vector, by contrast, is drawn below the near scenery and hurt when it touches
     * centerAnimation.
     */
    public Vector effects;
    private Vector bullets;

    /**
     * Layer index for the pending script cue, read from its layer= field.
     */
    private int nextLayer;

    /**
     * Scratch reference used only while culling dead entries from the vectors.
     */
    private Sprite currentSprite;

    /**
     * Whole text of script<level>.txt; scanPos and scanEnd walk it forward, one cue at a time.
     */
    private String scriptText;

    /**
     * After each field is read, scanEnd points at the ';' that closes it, so the next indexOf
     * starts past it and the fields of an entry must appear in the order cnt, ani, layer, pX, act,
     * step, time.
     */
    private int scanPos;
    private int scanEnd;

    /**
     * Frame number at which the pending cue spawns; -1 marks the end of the script and starts the
     * boss stage.
     */
    private int nextCue;
    private int cueAnim;
    private int cueX;
    private int cueAct;
    private int cueTime;
    private int cueStep;

    private Image lifeImage;

    /**
     * Nine labels: indices 0 to 3 are empty, 4 and 5 are the two sound-toggle texts, and 6 to 8
     * label the last three menu rows.
     */
    private String[] menuItems;

    /**
     * Entries set to true are skipped by the cursor and drawn green; only 0 and 1 are set.
     */
    private boolean[] menuEnabled;

    /**
     * Counts play frames from each load. It paces the scenery spawns, the far scroll, the intro
     * delay and script cues; state 6 reuses only its parity.
     */
    private int frameCounter = 0;

    /**
     * Length in pixels of the loading line, grown by stepLoading until it reaches screenWidth.
     */
    private int loadProgress;

    /**
     * Cleared when a boss is created, which freezes all three scenery offsets.
     */
    public boolean scrolling;
    /**
     * Set when the script reads cnt=-1, and cleared in state 2 once layers 1, 3 and 4 are empty.
     */
    private boolean bossStage;

    /**
     * Created once per boss stage by spawnEntities; bossB is only created on level 2.
     */
    private Sprite bossA;
    private Sprite bossB;

    /**
     * state selects what reset() does on its next call, and renderState selects what paint()
     * draws. Each state sets renderState on entry, so paint shows the most recently updated state.
     */
    private byte state;
    private byte renderState;

    /**
     * Rebuilt on every load; level 3 gets its own speed values.
     */
    public int[] speedTable;
    public int[] levelTable;

    public int score;

    /**
     * Overwritten by setPosition, which starts a new game at 5 and never lets a continued game
     * start below 5.
     */
    public int lives = 3;

    public Image lifeBarImage;
    public Image attackMarkImage;
    private Image uiImage;

    /**
     * Half the side of each black square in the state 6 fade grid. It grows from 0 to 16, where
     * the 32-pixel squares meet.
     */
    private int fadeRadius;
    public Image numberImage;

    /**
     * farSpawnIndex and nearSpawnIndex both index farSpawnPattern, and midSpawnIndex indexes
     * midSpawnPattern; each counts down and wraps to the last entry.
     */
    private byte[] farSpawnPattern;
    private byte[] midSpawnPattern;
    private int farSpawnIndex;
    private int nearSpawnIndex;
    private int midSpawnIndex;

    /**
     * Extra revivals per session, set to 4 in setPosition; the HUD shows at most three of them.
     */
    private int revivesLeft;

    /**
     * Wrapped intro text for the level, the first visible line, and how many lines fit in the
     * panel.
     */
    private String[] introLines;
    private int introScroll;
    private int introVisibleLines;

    /**
     * Set on each load so the intro appears once, 21 frames into the level.
     */
    private boolean introPending;

    /**
     * Six strings cut from game.txt by setPosition.
     */
    private String[] labels;

    /**
     * Ranges 1 to 4; it selects the asset file names, the yOffsets entries and the boss kind, and
     * it passes 4 only by ending the session.
     */
    private int level = 1;

    /**
     * Cursor row in the pause menu; it only rests on rows 2 to 5, because rows 0 and 1 are marked
     * enabled.
     */
    private int menuCursor;

    /**
     * Help lines are wrapped when the help screen opens; helpScroll is the first line drawn at the
     * top of the clipped area.
     */
    private String[] helpLines;
    private int helpScroll = 0;

    /**
     * Alternates between 0 and 2 while shaking; it is added to the HUD positions and passed into
     * the final buffer copy.
     */
    private byte shakeOffset = 0;

    /**
     * Frames of shaking left, counted down in state 2.
     */
    private byte shakeTimer = 0;

    private boolean shaking;

    /**
     * Text drawn by paint case 7.
     */
    private String quitPrompt = "\u4f60\u786e\u5b9a\u8981\u9000\u51fa\u5417?";

    /**
     * Set once the fourth level's fade completes; state 6 then only waits for a key.
     */
    private boolean allClear;

    /**
     * Top edge of the intro panel; it starts at screenHeight and slides up by 12 per frame.
     */
    private int slideY;

    /**
     * Frames of continued play after the boss stage is cleared, before the fade starts.
     */
    private int pauseTimer;

    private boolean ending;

    /**
     * State that states 7 and 9 go back to; reset() only ever sets it to 3.
     */
    private byte returnState;

    /**
     * Frames until the next kind-29 bullet is added.
     */
    private int bulletTimer;

    /**
     * The first bonus spawn comes after 200 frames; later ones come after a random multiple of
     * 100.
     */
    private int bonusTimer = 200;

    /**
     * Scratch reference for each enemy being created and set up.
     */
    private Enemy spawnedEnemy;

    /**
     * For each scenery layer: Tiles is the number of whole copies drawn after the first partial
     * piece, Remainder is the width of the last partial piece, and OffsetX is the scroll position
     * within one image width.
     */
    private int farTiles;
    private int farRemainder;
    private int farOffsetX;

    private int midTiles;
    private int midRemainder;
    private int midOffsetX;

    private int nearTiles;
    private int nearRemainder;
    private int nearOffsetX;

    /**
     * Rows taken from the bottom of the far image and drawn from y 0, so the far layer reaches
     * down to the middle layer.
     */
    private int groundDrawHeight;
    /**
     * Rows cropped from the top of the middle image when its computed top would be above the
     * screen.
     */
    private int midClipY;
    private int farHeight;
    private int farWidth;
    private int midHeight;
    private int midWidth;
    private int nearHeight;
    private int nearWidth;
    private int nearY;
    private int midY;
    /**
     * A field rather than a local, so the final partial tile of the middle and near layers is
     * placed using its value after the loop, which equals the tile count.
     */
    private int tileIndex;

    /**
     * host is used only on the first call; later calls return the existing scene and ignore it.
     */
    public static GameScene getInstance(GameCanvas host) {
        if (instance == null) {
            instance = new GameScene(host);
        }
        return instance;
    }

    private GameScene(GameCanvas host) {
        gameHost = host;
    }

    /**
     * Takes height before width. The buffer is created only the first time, so it keeps the size
     * given then, while the Graphics and font are set up again on every call.
     */
    public final void setPosition(int height, int width) {
        screenWidth = width;
        screenHeight = height;
        if (backBuffer == null) {
            backBuffer = Image.createImage(screenWidth, screenHeight);
        }
        backGraphics = backBuffer.getGraphics();

        // Font metrics are static and refreshed on each call; all text layout below uses them.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontCharWidth = font.charWidth('\u8c22');
        fontHeight = font.getHeight();
        backGraphics.setFont(font);

        // For each idx from 0 to 5, finds the marker "@pp" plus idx, then the first '=' after it,
        // and takes the text up to the next "@@". For example, "@pp2=abc@@" gives labels[2] =
        // "abc".
        labels = new String[6];
        String gameText = GraphicsUtil.readText("/game.txt");
        for (int idx = 0; idx < 6; idx++) {
            int start = gameText.indexOf("=", gameText.indexOf(
                "@pp" + idx));
            int endIdx = gameText.indexOf("@@", start);
            labels[idx] = gameText.substring(start + 1, endIdx);
        }

        // Revivals always start at 4, even when continuing a saved game.
        revivesLeft = 4;
        allClear = false;

        // A continued game takes the saved score, raises a saved level of 0 or less to 1, and
        // raises lives to at least 5.
        if (gameHost.continueGame) {
            score = gameHost.mainMIDlet.savedScore;
            level = gameHost.mainMIDlet.savedLevel;
            if (level <= 0) {
                level = 1;
            }
            lives = gameHost.mainMIDlet.savedLives;
            if (lives < 5) {
                lives = 5;
            }
        } else {
            score = 0;
            level = 1;
            lives = 5;
        }

        // The next reset() shows one black frame, then loads the level.
        state = 0;
    }

    /**
     * The whole load runs within one reset() call, so this is the only point between load steps
     * where control passes to gameHost. With screenWidth 240, the line grows 0, 10, … 230, then
     * snaps to 240 and stays there.
     */
    private void stepLoading() {
        if (loadProgress < screenWidth - 2) {
            loadProgress += 10;
        } else {
            loadProgress = screenWidth;
        }
        gameHost.flush();
    }

    /**
     * Draws the screen for renderState into the back buffer, then copies the buffer to graphics in
     * one call, passing shakeOffset as a destination offset.
     */
    public final void paint(Graphics graphics) {
        switch (renderState) {
        case 0:
            backGraphics.setColor(0);
            backGraphics.fillRect(0, 0, screenWidth, screenHeight);
            break;

        case 1:
            backGraphics.setColor(0);
            backGraphics.fillRect(0, 0, screenWidth, screenHeight);
            backGraphics.setColor(0, 255, 0);
            // The text baseline sits half a line above the centre, and the progress line is drawn
            // across the vertical centre.
            backGraphics.drawString("\u52a0\u8f7d\u4e2d...", screenWidth >> 1,
                screenHeight - fontHeight >> 1, Graphics.BASELINE | Graphics.HCENTER);
            backGraphics.drawLine(0, screenHeight >> 1, loadProgress,
                screenHeight >> 1);
            break;

        case 2:
            // Play draw order from back to front: far and middle scenery, layers 5 down to 0,
            // bullets, near scenery, effects, centerAnimation, then the HUD. Within each vector
            // the last element is drawn first, so earlier entries end up on top.
            drawScenery(1);
            backGraphics.setColor(0, 255, 0);

            for (int row = layers.length - 1; row >= 0; row--) {
                for (int col = layers[row].size() - 1; col >= 0; col--) {
                    Sprite sprite = (Sprite)layers[row].elementAt(col);
                    sprite.paint(backGraphics);
                }
            }

            for (int idx = bullets.size() - 1; idx >= 0; idx--) {
                Bullet bullet = (Bullet)bullets.elementAt(idx);
                bullet.paint(backGraphics);
            }

            drawScenery(-1);

            for (int idx = effects.size() - 1; idx >= 0; idx--) {
                Bullet proj = (Bullet)effects.elementAt(idx);
                proj.paint(backGraphics);
            }

            centerAnimation.paint(backGraphics);

            // A failure anywhere in the HUD prints a console message and skips the remaining HUD
            // pieces; the scene already drawn and the final copy still happen.
            try {
                GraphicsUtil.drawImageRegion(backGraphics, uiImage,
                    0, 100, 26, 7,
                    0, 3, 6 + shakeOffset, 0);
                GraphicsUtil.drawNumber(backGraphics, level,
                    39, 4 + shakeOffset, numberImage, false);
                GraphicsUtil.drawImageRegion(backGraphics, uiImage,
                    0, 114, 46, 8,
                    0, 3, 17 + shakeOffset, 0);
                // The ammo bar is ammo pixels wide, from the same 46-pixel-wide source as the
                // frame drawn just above it, so ammo 23 fills half of it.
                GraphicsUtil.drawImageRegion(backGraphics, uiImage,
                    0, 122, centerAnimation.ammo, 8,
                    0, 3, 17 + shakeOffset, 0);
                GraphicsUtil.drawImageRegion(backGraphics, uiImage,
                    0, 107, 26, 7,
                    0, 53, 6 + shakeOffset, 0);
                GraphicsUtil.drawNumber(backGraphics, score,
                    53, 15 + shakeOffset, numberImage, false);
                // hitPower selects a 25-pixel-high strip of uiImage starting at row 25 × hitPower;
                // for example, power 2 reads rows 50 to 74.
                GraphicsUtil.drawImageRegion(backGraphics, uiImage,
                    0, 25 * centerAnimation.hitPower, 78, 25,
                    0, screenWidth - 192, shakeOffset, 0);
                GraphicsUtil.drawImageRegion(backGraphics, uiImage,
                    47, 112, 30, 18,
                    0, screenWidth - 59, 6 + shakeOffset, 0);
                GraphicsUtil.drawImageRegion(backGraphics, uiImage,
                    27, 104, 7, 9,
                    0, screenWidth - 27, 15 + shakeOffset, 0);
                GraphicsUtil.drawNumber(backGraphics, lives,
                    screenWidth - 20, 15 + shakeOffset,
                    numberImage, false);

                // Three slots, 11 pixels apart. A slot shows the full icon when its index is below
                // revivesLeft, and the empty one from source x 11 otherwise; with revivesLeft 2,
                // slots 0 and 1 are full and slot 2 is empty.
                for (int row = 0; row < 3; row++) {
                    if (row < revivesLeft) {
                        GraphicsUtil.drawImageRegion(backGraphics, lifeImage,
                            0, 0, 11, 8,
                            0, 3 + row * 11,
                            28 + shakeOffset, 0);
                    } else {
                        GraphicsUtil.drawImageRegion(backGraphics, lifeImage,
                            11, 0, 11, 8,
                            0, 3 + row * 11,
                            28 + shakeOffset, 0);
                    }
                }
                backGraphics.drawString("\u70b9\u51fb\u8fd9\u91cc\u5927\u62db,\u53f3\u952e\u6362\u67aa",
                    fontCharWidth << 1,
                    screenHeight - fontHeight, Graphics.TOP | Graphics.LEFT);
            } catch (Exception ex) {
                System.out.println("Bug \u51fa\u6765\u5566\uff0cpaintOther \u51fd\u6570");
            }
            break;

        case 3:
            GraphicsUtil.fillPanel(backGraphics, 3, 3, screenWidth - 6, screenHeight - 6);
            GraphicsUtil.drawBorder(backGraphics, 0, 0, screenWidth, screenHeight);
            // Rows are drawn from 5 down to 0. Rows 0 and 1 sit at fontHeight × (row + 1) below
            // the block top, and rows 2 to 5 at fontHeight × (row + 2), which leaves one blank
            // line between them.
            for (int row = menuItems.length - 4; row >= 0; row--) {
                // Enabled rows 0 and 1 are green regardless of the cursor; otherwise the cursor
                // row is red and the rest are white.
                if (row < 2 && menuEnabled[row]) {
                    backGraphics.setColor(0, 255, 0);
                } else if (row == menuCursor) {
                    backGraphics.setColor(255, 0, 0);
                } else {
                    backGraphics.setColor(255, 255, 255);
                }
                if (row < 2) {
                    backGraphics.drawString(menuItems[row],
                        screenWidth / 2 - 5 * fontCharWidth, screenHeight
                        / 2 - 9 * fontHeight / 2 + fontHeight * row +
                        fontHeight, 0);
                    backGraphics.drawString(menuEnabled[row] ? menuItems[2] : menuItems
                        [3], screenWidth / 2 + 2 * fontCharWidth, screenHeight /
                        2 -
                        9 * fontHeight / 2 + fontHeight * row + fontHeight,
                        0);
                } else if (row == 2) {
                    // Row 2 shows menuItems[5] while sound is on and menuItems[4] while it is off;
                    // rows 3 to 5 show menuItems[6] to menuItems[8].
                    backGraphics.drawString(gameHost.mainMIDlet.soundEnabled ? menuItems[5]
                        : menuItems[4],
                        screenWidth / 2,
                        screenHeight / 2 - 9 * fontHeight / 2 + fontHeight *
                        (row + 2), Graphics.TOP | Graphics.HCENTER);
                } else {
                    backGraphics.drawString(menuItems[row + 3], screenWidth / 2,
                        screenHeight / 2 - 9 * fontHeight / 2 + fontHeight *
                        (row + 2), Graphics.TOP | Graphics.HCENTER);
                }
            }

            backGraphics.setColor(255, 255, 255);
            backGraphics.drawString("\u8fd4\u56de",
                320 - (fontCharWidth << 1) - 6, 3, 0);
            backGraphics.drawString("\u786e\u5b9a",
                320 - (fontCharWidth << 1) - 6, 240 - fontHeight - 6, 0);
            break;

        case 5:
            backGraphics.setColor(0);
            // Only the area from slideY down is cleared and framed, so the frozen play frame stays
            // visible above the rising panel.
            backGraphics.fillRect(0, slideY, screenWidth, screenHeight - slideY);

            GraphicsUtil.fillPanel(backGraphics, 3, slideY + 3,
                screenWidth - 6, screenHeight - 6 - slideY);
            GraphicsUtil.drawBorder(backGraphics, 0, slideY, screenWidth,
                screenHeight - slideY);
            backGraphics.setColor(255, 255, 255);

            for (int row = 0; row < introVisibleLines; row++) {
                // Lines past the end of introLines are skipped, so the last screen can show fewer
                // than introVisibleLines.
                if (row + introScroll <= introLines.length - 1) {
                    backGraphics.drawString(introLines[row + introScroll], 25,
                        slideY + fontHeight * row + 5, 0);
                }
            }
            backGraphics.setColor(0, 255, 0);
            backGraphics.drawString("\u7b2c" + level + "\u5173", screenWidth >> 1,
                screenHeight >> 1, Graphics.BASELINE | Graphics.HCENTER);
            break;

        case 6:
            backGraphics.setColor(0);

            // Squares are centred every 32 pixels starting at 16, each 2 × fadeRadius wide. At
            // fadeRadius 16, the square centred at 16 spans 0 to 32 and meets its neighbours. The
            // buffer is not cleared first, so the last play frame is covered progressively.
            for (int row = 16; row < screenWidth + 16; row += 32) {
                for (int col = 16; col < screenHeight + 16; col += 32) {
                    backGraphics.fillRect(row - fadeRadius, col - fadeRadius,
                        fadeRadius << 1, fadeRadius << 1);
                }
            }

            if (allClear) {
                backGraphics.setColor(255, 0, 0);
                backGraphics.drawString("\u606d\u559c\u60a8\u5b8c\u6210\u5168\u90e8\u4efb\u52a1\uff01",
                    screenWidth >> 1, screenHeight >> 1,
                    Graphics.BOTTOM | Graphics.HCENTER);
                backGraphics.drawString("\u6309\u4efb\u610f\u952e\u8fd4\u56de\u4e3b\u83dc\u5355\uff01",
                    screenWidth >> 1, screenHeight / 2 + fontHeight,
                    Graphics.BOTTOM | Graphics.HCENTER);
            }

        default:
            break;

        case 7:
            backGraphics.setColor(0);
            backGraphics.fillRect(0, 0, screenWidth, screenHeight);
            backGraphics.setColor(255, 255, 255);
            backGraphics.drawString(quitPrompt, screenWidth >> 1,
                screenHeight >> 1,
                Graphics.BOTTOM | Graphics.HCENTER);
            backGraphics.drawString("\u8fd4\u56de",
                320 - (fontCharWidth << 1) - 6, 3, 0);
            backGraphics.drawString("\u786e\u5b9a",
                320 - (fontCharWidth << 1) - 6, 240 - fontHeight - 6, 0);
            break;

        case 8:
            backGraphics.setColor(0);
            backGraphics.fillRect(0, 0, screenWidth, screenHeight);
            backGraphics.setColor(255, 0, 0);
            backGraphics.drawString("\u4efb\u52a1\u5931\u8d25\uff01", screenWidth >> 1,
                screenHeight >> 1,
                Graphics.BOTTOM | Graphics.HCENTER);
            backGraphics.drawString("\u6309\u4efb\u610f\u952e\u8fd4\u56de\u4e3b\u83dc\u5355\uff01",
                screenWidth >> 1, screenHeight / 2 + fontHeight,
                Graphics.BOTTOM | Graphics.HCENTER);
            break;

        case 9:
            backGraphics.setColor(0);
            backGraphics.fillRect(0, 0, screenWidth, screenHeight + 80);
            backGraphics.setColor(255, 255, 255);
            backGraphics.drawString("\u6e38\u620f\u5e2e\u52a9", screenWidth - 4 *
                fontCharWidth >> 1, 2, 0);
            backGraphics.setColor(0, 255, 0);
            backGraphics.drawLine(screenWidth - 4 * fontCharWidth >> 1,
                fontHeight + 2,
                screenWidth + 4 * fontCharWidth >> 1,
                fontHeight + 2);
            backGraphics.setColor(255, 255, 255);
            // The clip keeps the scrolling help text below the title area; line i is drawn at 30 +
            // (i − helpScroll) × fontHeight.
            backGraphics.setClip(0, 30, screenWidth, screenHeight);

            if (helpLines != null) {
                for (int lineIdx = 0; lineIdx < helpLines.length; lineIdx++) {
                    backGraphics.drawString(helpLines[lineIdx], 5,
                        (lineIdx - helpScroll) *
                        fontHeight + 30, 0);
                }
            }

            // The full clip is restored before the label and before the next frame draws.
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            backGraphics.drawString("\u8fd4\u56de",
                screenWidth - (fontCharWidth << 1) - 5,
                screenHeight - fontHeight - 10, 0);
            break;
        }

        GraphicsUtil.drawImageRegion(
            graphics, backBuffer,
            0, 0, screenWidth, screenHeight,
            5, shakeOffset, 0, 0);
    }

    /**
     * Closes the background player and drops the sound and centerAnimation references. A later
     * load in state 1 rebuilds both, because it creates a CenterAnimation when the field is null
     * and always makes a new SoundPlayer.
     */
    public final void update() {
        midiManager.closePlayer(bgmPlayer);
        bgmPlayer = null;
        midiManager = null;
        centerAnimation = null;
        System.gc();
    }

    /**
     * Starts a shake. From 16, the timer counts down over 16 frames and shaking stops on the 17th,
     * so the offset toggles for 17 frames.
     */
    public final void onBlast() {
        shaking = true;
        shakeTimer = 16;
    }

    /**
     * Advances the scene by one step of the state machine per call. Several states return early,
     * which skips the rest of that frame's work.
     */
    public final void reset() {
        switch (state) {
        case 0:
            renderState = 0;
            state = 1;
            break;

        case 1:
            // Loads every asset and table for the current level in this single call, with
            // stepLoading between steps to advance the progress line.
            renderState = 1;
            loadProgress = 0;
            stepLoading();
            frameCounter = 0;

            if (level == 3) {
                speedTable = new int[] {
                    190, 180, 170, 160, 150, 120
                };
            } else {
                speedTable = new int[] {
                    200, 189, 170, 160, 130, 120
                };
            }

            levelTable = new int[] {
                1, 3, 4
            };
            bossStage = false;

            stepLoading();
            scrolling = true;
            bossA = null;
            bossB = null;

            stepLoading();
            introPending = true;
            ending = false;
            farOffsetX = 0;
            nearOffsetX = 0;
            midOffsetX = 0;
            farImage = GraphicsUtil.loadImage(null,
                                              "/farshot" + level + ".png");

            stepLoading();
            midImage = GraphicsUtil.loadImage(null,
                                              "/mediumshot" + level + ".png");

            stepLoading();
            nearImage = GraphicsUtil.loadImage(null,
                                               "/closeshot" + level + ".png");

            stepLoading();
            farHeight = farImage.getHeight();

            stepLoading();
            farWidth = farImage.getWidth();

            stepLoading();
            midHeight = midImage.getHeight();

            stepLoading();
            midWidth = midImage.getWidth();

            stepLoading();
            nearWidth = nearImage.getWidth();

            stepLoading();
            nearHeight = nearImage.getHeight();

            stepLoading();
            // First four entries: middle layer offset per level; last four: far layer height per level
            int[] yOffsets = { 6, 15, 6, 14, 5, 116, 19, 7 };
            stepLoading();
            nearY = screenHeight - nearHeight;

            stepLoading();
            // The middle layer's bottom meets the near layer's top, shifted down by a per-level
            // amount. With screenHeight 240, nearHeight 60, midHeight 100 and level 1: nearY =
            // 180, midY = 180 − 100 + 6 = 86, and groundDrawHeight = 86 + 5 = 91.
            midY = nearY - midHeight + yOffsets[level - 1];

            stepLoading();
            groundDrawHeight = midY + yOffsets[level + 3];

            stepLoading();
            midClipY = 0;

            stepLoading();
            // A middle image taller than the space above the near layer is cropped at the top
            // rather than drawn at a negative y.
            if (midY < 0) {
                midClipY = -midY;
                midY = 0;
            }

            stepLoading();
            // With screenWidth 240, nearWidth 100 and offset 30, the first piece is 70 wide at x
            // 0; (240 − 100 + 30) = 170 gives one full tile at x 70 and a 70-pixel remainder at x
            // 170, which together reach 240.
            nearTiles = (screenWidth - nearWidth + nearOffsetX) / nearWidth;
            nearRemainder = (screenWidth - nearWidth + nearOffsetX) %
                            nearWidth;
            midTiles = (screenWidth - midWidth + midOffsetX) / midWidth;
            midRemainder = (screenWidth - midWidth + midOffsetX) % midWidth;
            farTiles = (screenWidth - farWidth + farOffsetX) / farWidth;
            farRemainder = (screenWidth - farWidth + farOffsetX) % farWidth;

            lifeImage = GraphicsUtil.loadImage(lifeImage, "/life.png");

            stepLoading();
            attackMarkImage = GraphicsUtil.loadImage(attackMarkImage,
                "/attmark.png");

            stepLoading();
            lifeBarImage = GraphicsUtil.loadImage(lifeBarImage, "/lifebarY.png");

            stepLoading();
            uiImage = GraphicsUtil.loadImage(uiImage, "/ui.png");

            stepLoading();
            numberImage = GraphicsUtil.loadImage(numberImage, "/num01.png");

            menuItems = new String[] {
                "", "", "", "", "\u5f00\u542f\u80cc\u666f\u97f3",
                "\u5173\u95ed\u80cc\u666f\u97f3", "\u8fd4\u56de\u4e3b\u83dc\u5355",
                "\u7ee7\u7eed\u73a9\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9"
            };

            stepLoading();
            // Rows 0 and 1 are marked enabled, so the cursor never stops on them.
            menuEnabled = new boolean[6];
            menuEnabled[0] = true;
            menuEnabled[1] = true;

            // Kept across level changes, so its power, mode and other state carry from one level
            // to the next; only update() clears it.
            if (centerAnimation == null) {
                centerAnimation = new CenterAnimation
                    (this, new Animation("/center.ani"), (byte)0);
            }

            stepLoading();
            // Fresh vectors on every load drop all of the previous level's sprites, bullets and
            // effects.
            effects = new Vector();

            stepLoading();
            bullets = new Vector();

            stepLoading();
            layers = new Vector[6];

            stepLoading();
            for (int idx = layers.length - 1; idx >= 0; idx--) {
                layers[idx] = new Vector();
            }

            stepLoading();
            spriteFactory = new EffectFactory(this);
            stepLoading();

            // Scenery spawn patterns, read backwards every 20 frames; 0 means nothing spawns
            byte[] farPattern = new byte[144];
            farPattern[5] = 10;
            farPattern[15] = 10;
            farPattern[30] = 8;
            farPattern[31] = 8;
            farPattern[42] = 7;
            farPattern[46] = 7;
            farPattern[47] = 7;
            farPattern[62] = 10;
            farPattern[63] = 10;
            farPattern[75] = 11;
            farPattern[79] = 11;
            farPattern[85] = 8;
            farPattern[95] = 8;
            farPattern[109] = 10;
            farPattern[110] = 10;
            farPattern[111] = 10;
            farPattern[119] = 11;
            farPattern[127] = 11;
            farPattern[143] = 11;
            farSpawnPattern = farPattern;

            byte[] midPattern = new byte[160];
            midPattern[0] = 11;
            midPattern[11] = 12;
            midPattern[17] = 7;
            midPattern[24] = 9;
            midPattern[36] = 9;
            midPattern[45] = 11;
            midPattern[50] = 12;
            midPattern[58] = 7;
            midPattern[67] = 7;
            midPattern[77] = 11;
            midPattern[82] = 7;
            midPattern[91] = 10;
            midPattern[103] = 10;
            midPattern[111] = 9;
            midPattern[115] = 10;
            midPattern[125] = 11;
            midPattern[135] = 12;
            midPattern[140] = 10;
            midPattern[147] = 9;
            midPattern[152] = 12;
            midSpawnPattern = midPattern;

            // Far and near spawns both read farSpawnPattern, 40 entries apart; for level 2 they
            // start at 40 and 80, and the middle index starts at 40.
            farSpawnIndex = level * 20;
            nearSpawnIndex = 20 * level + 40;
            midSpawnIndex = level * 20;
            String gameText = GraphicsUtil.readText("/game.txt");
            // Skips the marker "intro" plus the level digit and one following character, which
            // assumes a single-digit level, then takes the text up to "@@" and wraps it to
            // screenWidth − 50.
            scanPos = gameText.indexOf("intro" + level) + 7;
            scanEnd = gameText.indexOf("@@", scanPos);
            introLines = GraphicsUtil.wrapText(
                             gameText.substring(scanPos, scanEnd), font,
                             screenWidth - 50);
            // Lines that fit in a quarter of the screen minus 10 pixels; with height 240 and
            // fontHeight 15, that is (60 − 10) / 15 = 3.
            introVisibleLines = (screenHeight / 4 - 10) / fontHeight;

            scriptText = GraphicsUtil.readText("/script" + level + ".txt");

            stepLoading();
            // Reads the first cue. Each field is "key=value;" and the substring skips the key's
            // length (4 for "cnt=", 6 for "layer=", 3 for "pX=") up to the closing ';'.
            scanPos = scriptText.indexOf("cnt=");
            stepLoading();
            scanEnd = scriptText.indexOf(';', scanPos);
            nextCue = Integer.parseInt(scriptText.substring(scanPos + 4,
                scanEnd));
            scanPos = scriptText.indexOf("ani=", scanEnd);
            stepLoading();
            scanEnd = scriptText.indexOf(';', scanPos);
            cueAnim = Integer.parseInt(scriptText.substring(scanPos + 4,
                scanEnd));
            scanPos = scriptText.indexOf("layer=", scanEnd);
            stepLoading();
            scanEnd = scriptText.indexOf(';', scanPos);
            nextLayer = Integer.parseInt(scriptText.substring(scanPos + 6,
                scanEnd));
            scanPos = scriptText.indexOf("pX=", scanEnd);
            stepLoading();
            scanEnd = scriptText.indexOf(';', scanPos);
            cueX = Integer.parseInt(scriptText.substring(scanPos + 3, scanEnd));
            scanPos = scriptText.indexOf("act=", scanEnd);
            stepLoading();
            scanEnd = scriptText.indexOf(';', scanPos);
            cueAct = Integer.parseInt(scriptText.substring(scanPos + 4,
                scanEnd));
            scanPos = scriptText.indexOf("step=", scanEnd);
            stepLoading();
            scanEnd = scriptText.indexOf(';', scanPos);
            cueStep = Integer.parseInt(scriptText.substring(scanPos + 5,
                scanEnd));
            scanPos = scriptText.indexOf("time=", scanEnd);
            stepLoading();
            scanEnd = scriptText.indexOf(';', scanPos);
            cueTime = Integer.parseInt(scriptText.substring(scanPos + 5,
                scanEnd));

            // Fixed opening scenery on layers 0 and 2, plus layer 5 except on level 3, which
            // matches spawnEntities skipping the middle pattern for level 3.
            spawnedEnemy = (Enemy)spriteFactory.create((byte)7);
            spawnedEnemy.setup(0, 80, 5, 1,
                                              -1, null);
            layers[0].addElement(spawnedEnemy);
            spawnedEnemy = (Enemy)spriteFactory.create((byte)11);
            spawnedEnemy.setup(0, 240,
                                              5, 1, -1, null);
            layers[0].addElement(spawnedEnemy);
            spawnedEnemy = (Enemy)spriteFactory.create((byte)8);
            spawnedEnemy.setup(2, 160, 5, 1,
                                              -1, null);
            layers[2].addElement(spawnedEnemy);

            if (level != 3) {
                spawnedEnemy = (Enemy)spriteFactory.create((byte)10);
                spawnedEnemy.setup(5, 240, 5,
                                                  1, -1, null);
                layers[5].addElement(spawnedEnemy);
                spawnedEnemy = (Enemy)spriteFactory.create((byte)9);
                spawnedEnemy.setup(5, 40, 5, 1,
                                                  -1, null);
                layers[5].addElement(spawnedEnemy);
            }

            // Two attack-marked enemies on layer 1 open each level.
            spawnedEnemy = (Enemy)spriteFactory.create((byte)0);
            spawnedEnemy.setup(1, 80, 1, 1,
                                              -1, attackMarkImage);
            layers[1].addElement(spawnedEnemy);
            spawnedEnemy = (Enemy)spriteFactory.create((byte)0);
            spawnedEnemy.setup(1, 240, 0,
                                              2, -1, attackMarkImage);
            layers[1].addElement(spawnedEnemy);

            stepLoading();
            // Any previous player is closed before a new one is made; the music starts only while
            // sound is enabled.
            if (bgmPlayer != null) {
                midiManager.closePlayer(bgmPlayer);
            }
            midiManager = new SoundPlayer("NOKIA");
            bgmPlayer = midiManager.loadPlayer("/game.mid", -1);
            if (gameHost.mainMIDlet.soundEnabled) {
                SoundPlayer.startPlayer(bgmPlayer);
            }
            state = 2;
            break;

        case 2:
            renderState = 2;
            // Pausing returns before anything moves, so the frame is frozen; the cursor starts on
            // row 4, which resumes play.
            if (GameCanvas.isKeyPressed(32) || GameCanvas.pauseRequested) {
                GameCanvas.pauseRequested = false;
                menuCursor = 4;
                state = 3;
                return;
            }

            // Toggles the offset each frame while the timer runs and forces it back to 0 once
            // shaking ends.
            if (shaking) {
                if (shakeOffset == 0) {
                    shakeOffset = 2;
                } else {
                    shakeOffset = 0;
                }

                if (shakeTimer > 0) {
                    shakeTimer--;
                } else {
                    shaking = false;
                }
            } else {
                shakeOffset = 0;
            }

            // Near scenery moves 2 pixels per frame, middle 1, and far 1 every other frame, each
            // wrapping within its image width and recomputing its tile counts.
            if (scrolling) {
                nearOffsetX -= 2;
                if (nearOffsetX < 0) {
                    nearOffsetX = nearWidth - 2;
                }
                nearTiles = (screenWidth - nearWidth + nearOffsetX) / nearWidth;
                nearRemainder = (screenWidth - nearWidth + nearOffsetX) %
                                nearWidth;
                midOffsetX--;
                if (midOffsetX < 0) {
                    midOffsetX = midWidth - 1;
                }
                midTiles = (screenWidth - midWidth + midOffsetX) / midWidth;
                midRemainder = (screenWidth - midWidth + midOffsetX) % midWidth;

                if (frameCounter % 2 == 0) {
                    farOffsetX--;
                    if (farOffsetX < 0) {
                        farOffsetX = farWidth - 1;
                    }
                    farTiles = (screenWidth - farWidth + farOffsetX) / farWidth;
                    farRemainder = (screenWidth - farWidth + farOffsetX) %
                                   farWidth;
                }
            }

            frameCounter++;
            // Runs only on the 21st frame after a load, because the flag is cleared here; the
            // intro then slides in from the bottom.
            if (introPending && frameCounter > 20) {
                introPending = false;
                slideY = screenHeight;
                state = 5;
                return;
            }

            // All entries are updated before any are culled, and both passes walk backwards.
            // Removing by index therefore never skips an entry, and anything appended during the
            // pass lies beyond the start index and waits for the next frame.
            for (int layerIdx = layers.length - 1; layerIdx >= 0; layerIdx--) {
                for (int col = layers[layerIdx].size() - 1; col >= 0; col--) {
                    Sprite sprite = (Sprite)layers[layerIdx].elementAt(col);
                    sprite.update();
                }
            }

            for (int bulletIdx = bullets.size() - 1; bulletIdx >= 0;
                    bulletIdx--) {
                Bullet bullet = (Bullet)bullets.elementAt(bulletIdx);
                bullet.update();
            }

            for (int effectIdx = effects.size() - 1; effectIdx >= 0;
                    effectIdx--) {
                Bullet proj = (Bullet)effects.elementAt(effectIdx);
                proj.update();
            }

            for (int layerIdx = layers.length - 1; layerIdx >= 0; layerIdx--) {
                for (int col = layers[layerIdx].size() - 1; col >= 0; col--) {
                    currentSprite = (Sprite)layers[layerIdx].elementAt(col);
                    if (!currentSprite.alive) {
                        layers[layerIdx].removeElementAt(col);
                    }
                }
            }

            for (int bulletIdx = bullets.size() - 1; bulletIdx >= 0;
                    bulletIdx--) {
                currentSprite = (Sprite)bullets.elementAt(bulletIdx);
                if (!currentSprite.alive) {
                    bullets.removeElementAt(bulletIdx);
                }
            }

            for (int effectIdx = effects.size() - 1; effectIdx >= 0;
                    effectIdx--) {
                currentSprite = (Sprite)effects.elementAt(effectIdx);
                if (!currentSprite.alive) {
                    effects.removeElementAt(effectIdx);
                }
            }

            // centerAnimation updates after the sprites, so collisions compare positions after
            // this frame's movement.
            centerAnimation.update();
            checkCollisions();

            // When the boss stage's layers are empty, play continues for 40 frames without new
            // spawns, then the fade starts. The return below skips spawnEntities and the revive
            // check during those frames.
            if (bossStage && layers[1].size() + layers[3].size() +
                    layers[4].size() == 0) {
                pauseTimer = 40;
                ending = true;
                bossStage = false;
                return;
            }

            if (ending) {
                if (pauseTimer > 0) {
                    pauseTimer--;
                    return;
                }
                fadeRadius = 0;
                state = 6;
                return;
            }

            spawnEntities();

            // A dead centerAnimation uses one revival: it is made alive with at least 1 life,
            // power 0, full ammo and mode 2. With no revivals left, the failure screen follows.
            if (!centerAnimation.alive) {
                if (revivesLeft > 0) {
                    revivesLeft--;
                    centerAnimation.alive = true;
                    if (lives <= 0) {
                        lives = 1;
                    }
                    centerAnimation.hitPower = 0;
                    centerAnimation.ammo = 46;
                    centerAnimation.setMode(2);
                } else {
                    state = 8;
                    return;
                }
            }
            break;

        case 3:
            renderState = 3;
            if (GameCanvas.isKeyPressed(64)) {
                state = 2;
                return;
            }

            // The do-while always moves at least once and keeps moving past enabled rows. From row
            // 5, key 4 goes 0, 1 and stops at 2; from row 2, key 8 goes 1, 0 and wraps to 5.
            if (GameCanvas.isKeyPressed(4)) {
                do {
                    if (menuCursor < 5) {
                        menuCursor++;
                    } else {
                        menuCursor = 0;
                    }
                } while (menuEnabled[menuCursor]);
            }

            if (GameCanvas.isKeyPressed(8)) {
                do {
                    if (menuCursor > 0) {
                        menuCursor--;
                    } else {
                        menuCursor = 5;
                    }
                } while (menuEnabled[menuCursor]);
            }

            // Row 2 toggles the music, row 3 opens the quit prompt, row 4 resumes, and row 5 opens
            // help; both prompt and help come back to the menu.
            if (GameCanvas.isKeyPressed(48)) {
                switch (menuCursor) {
                case 0:
                case 1:
                    break;

                case 2:
                    gameHost.mainMIDlet.soundEnabled = !gameHost.mainMIDlet.soundEnabled;
                    if (gameHost.mainMIDlet.soundEnabled) {
                        SoundPlayer.startPlayer(bgmPlayer);
                    } else {
                        midiManager.releasePlayer(bgmPlayer);
                    }
                    break;

                case 3:
                    returnState = 3;
                    state = 7;
                    return;

                case 4:
                    state = 2;
                    return;

                case 5:
                    returnState = 3;
                    state = 9;
                    helpLines =
                        GraphicsUtil.wrapText(MenuScreen.helpText, font, screenWidth -
                        50);
                    break;
                }
                return;
            }
            break;

        case 5:
            renderState = 5;
            // Key 64 leaves at once and keeps frameCounter. Scrolling past the end instead
            // restarts frameCounter at 0, which delays the remaining script cues by the frames
            // already played.
            if (GameCanvas.isKeyPressed(64)) {
                introScroll = 0;
                state = 2;
                return;
            }
            if (GameCanvas.anyKeyPressed()) {
                introScroll++;
                if (introScroll > introLines.length - 2) {
                    introScroll = 0;
                    frameCounter = 0;
                    state = 2;
                    return;
                }
            }

            // With height 240, the panel rises 240, 228 … 180 and stops at three quarters of the
            // screen.
            if (slideY > 3 * screenHeight >> 2) {
                slideY -= 12;
            }
            break;

        case 6:
            renderState = 6;
            // Ammo is refilled every frame of the fade, so the next level starts full.
            centerAnimation.ammo = 46;
            if (allClear) {
                if (GameCanvas.anyKeyPressed()) {
                    gameHost.pendingScreen = 0;
                }
                return;
            }

            frameCounter++;
            // fadeRadius grows every other frame, taking 32 frames to reach 16. After that, levels
            // 1 to 3 move on and reload through state 0, and level 4 sets allClear.
            if (frameCounter % 2 == 0) {
                if (fadeRadius < 16) {
                    fadeRadius++;
                } else if (level < 4) {
                    level++;
                    state = 0;
                } else {
                    allClear = true;
                }
            }
            break;

        case 7:
            renderState = 7;
            // Confirming submits and saves score, level and lives, then hands control back through
            // pendingScreen 0.
            if (GameCanvas.isKeyPressed(48)) {
                gameHost.mainMIDlet.submitScore(score);
                gameHost.mainMIDlet.savedScore = score;
                gameHost.mainMIDlet.savedLevel = level;
                gameHost.mainMIDlet.savedLives = lives;
                gameHost.mainMIDlet.save();
                gameHost.pendingScreen = 0;
            } else if (GameCanvas.isKeyPressed(64)) {
                state = returnState;
            }
            break;

        case 8:
            renderState = 8;
            if (GameCanvas.anyKeyPressed()) {
                gameHost.pendingScreen = 0;
            }
            break;

        case 9:
            renderState = 9;
            if (GameCanvas.isKeyPressed(32) || GameCanvas.isKeyPressed(64)) {
                state = returnState;
                return;
            }
            // Keys 2, 1 and 16 scroll one line; past the last line, scrolling wraps to the top.
            if (GameCanvas.isKeyPressed(2) || GameCanvas.isKeyPressed(1) || GameCanvas.isKeyPressed(16)) {
                if (helpScroll < helpLines.length - 1) {
                    helpScroll++;
                } else {
                    helpScroll = 0;
                }
            }
            break;
        }
    }

    /**
     * Bullets are hurt by touching centerAnimation. A pending centerAnimation hit is spent on the
     * first overlapping targetable sprite in scan order, while every overlapping targetable effect
     * hits for 1. In the boss stage, effects and the pending hit are also tested against the
     * bosses.
     */
    private void checkCollisions() {
        for (int bulletIdx = bullets.size() - 1; bulletIdx >= 0; bulletIdx--) {
            Bullet bullet = (Bullet)bullets.elementAt(bulletIdx);
            if (GraphicsUtil.collides(centerAnimation, bullet)) {
                bullet.hurt();
            }
        }

        for (int layerIdx = 0; layerIdx < layers.length; layerIdx++) {
            for (int col = layers[layerIdx].size() - 1; col >= 0; col--) {
                Sprite sprite = (Sprite)layers[layerIdx].elementAt(col);
                if (!sprite.targetable) {
                    continue;
                }

                // Clearing hitPending means one attack damages at most one sprite; layers are
                // scanned from 0 upward, each from its last element.
                if (centerAnimation.hitPending &&
                        GraphicsUtil.collides(centerAnimation, sprite)) {
                    centerAnimation.hitPending = false;
                    sprite.onHit(centerAnimation.hitPower);
                }

                // Scenery layers only take effect hits from kinds 7 and 12
                if (layerIdx != 0 && layerIdx != 2 && layerIdx != 5
                        || sprite.type == 7 || sprite.type == 12) {
                    for (int effectIdx = effects.size() - 1; effectIdx >= 0;
                            effectIdx--) {
                        Sprite effect = (Sprite)effects.elementAt(effectIdx);
                        if (effect.targetable &&
                                GraphicsUtil.collides(effect, sprite)) {
                            sprite.onHit(1);
                        }
                    }
                }
            }
        }

        // Boss tests run only during the boss stage.
        if (!bossStage) {
            return;
        }

        for (int effectIdx = effects.size() - 1; effectIdx >= 0; effectIdx--) {
            Sprite effect = (Sprite)effects.elementAt(effectIdx);
            if (!effect.targetable) {
                continue;
            }

            if (bossA != null && GraphicsUtil.collides(effect, bossA)) {
                bossA.onHit(1);
            }
            if (bossB != null && GraphicsUtil.collides(effect, bossB)) {
                bossB.onHit(1);
            }
        }

        if (!centerAnimation.hitPending) {
            return;
        }

        // The pending hit goes to bossA first and reaches bossB only if bossA does not overlap.
        if (bossA != null && GraphicsUtil.collides(centerAnimation, bossA)) {
            bossA.hurt();
            centerAnimation.hitPending = false;
            return;
        }

        if (bossB != null && GraphicsUtil.collides(centerAnimation, bossB)) {
            bossB.hurt();
            centerAnimation.hitPending = false;
            return;
        }
    }

    /**
     * Ammo is capped at 46: type 0 takes 30 to 43 and 40 to 46, and type 1 takes 8 to 45 and 9 to
     * 46. Types 2 to 4 select modes 1 to 3, type 5 adds a life, types 6 to 8 add 100, 200 or 300
     * points, and other types do nothing.
     */
    public final void applyPowerUp(int type) {
        switch (type) {
        case 0:
            if (centerAnimation.ammo < 33) {
                centerAnimation.ammo += 13;
            } else {
                centerAnimation.ammo = 46;
            }
            break;

        case 1:
            if (centerAnimation.ammo < 9) {
                centerAnimation.ammo += 37;
            } else {
                centerAnimation.ammo = 46;
            }
            break;

        case 2:
        case 3:
        case 4:
            centerAnimation.setMode(type - 1);
            break;

        case 5:
            lives++;
            break;

        case 6:
        case 7:
        case 8:
            score += 100 * (type - 5);
            break;
        }
    }

    private void spawnEntities() {
        // The boss kind depends on the level, and level 2 gets two. Creation stops scrolling and
        // returns, so nothing else spawns that frame; later frames fall through, while nextCue
        // stays -1 and never matches again.
        if (bossStage && bossA == null) {
            switch (level) {
            case 1:
                bossA = spriteFactory.create((byte)15);
                break;

            case 2:
                bossA = spriteFactory.create((byte)16);
                ((EnemyPlane)bossA).reset(3);
                bossB = spriteFactory.create((byte)16);
                ((EnemyPlane)bossB).reset(4);
                break;

            case 3:
                bossA = spriteFactory.create((byte)14);
                ((Boss)bossA).reset();
                break;

            case 4:
                bossA = spriteFactory.create((byte)17);
                break;
            }

            scrolling = false;
            return;
        }

        // Every 20 frames, a nonzero pattern entry spawns scenery of that kind on layer 0 or 2,
        // and on layer 5 except on level 3; each index then steps back one entry, wrapping to the
        // end.
        if (frameCounter % 20 == 0) {
            if (farSpawnPattern[farSpawnIndex] != 0) {
                spawnedEnemy = (Enemy)spriteFactory.create(farSpawnPattern[farSpawnIndex]);
                spawnedEnemy.setup(0, -1, 5, 1, -1, null);
                layers[0].addElement(spawnedEnemy);
            }

            if (farSpawnPattern[nearSpawnIndex] != 0) {
                spawnedEnemy = (Enemy)spriteFactory.create(farSpawnPattern[nearSpawnIndex]);
                spawnedEnemy.setup(2, -1, 5, 1, -1, null);
                layers[2].addElement(spawnedEnemy);
            }

            farSpawnIndex--;
            if (farSpawnIndex < 0) {
                farSpawnIndex = farSpawnPattern.length - 1;
            }
            nearSpawnIndex--;
            if (nearSpawnIndex < 0) {
                nearSpawnIndex = farSpawnPattern.length - 1;
            }

            if (level != 3) {
                if (midSpawnPattern[midSpawnIndex] != 0) {
                    spawnedEnemy = (Enemy)spriteFactory.create(midSpawnPattern[midSpawnIndex]);
                    spawnedEnemy.setup(5, -1, 5, 1, -1, null);
                    layers[5].addElement(spawnedEnemy);
                }

                midSpawnIndex--;
                if (midSpawnIndex < 0) {
                    midSpawnIndex = midSpawnPattern.length - 1;
                }
            }
        }

        if (bulletTimer > 0) {
            bulletTimer--;
        } else {
            bullets.addElement(spriteFactory.create((byte)29));
            // The next bullet comes (random(3) + 1) × 100 frames later; for a random value of 1,
            // that is 200 frames.
            bulletTimer = (GraphicsUtil.random(3) + 1) * 100;
        }

        if (bonusTimer > 0) {
            bonusTimer--;
        } else {
            spawnedEnemy = (Enemy)spriteFactory.create((byte)6);
            // The bonus enemy spawns on layer 1 at the horizontal centre, then waits (random(3) +
            // 3) × 100 frames.
            spawnedEnemy.setup(1, screenWidth >> 1, 0, 0, -1, null);
            layers[1].addElement(spawnedEnemy);
            bonusTimer = (GraphicsUtil.random(3) + 3) * 100;
        }

        // Spawn every scripted enemy due on this frame, then read the next entry; cnt=-1 starts the boss
        while (frameCounter == nextCue) {
            spawnedEnemy = (Enemy)spriteFactory.create((byte)cueAnim);
            spawnedEnemy.setup(nextLayer, cueX, cueAct, cueStep, cueTime,
                                              attackMarkImage);
            layers[nextLayer].addElement(spawnedEnemy);
            scanPos = scriptText.indexOf("cnt=", scanEnd);
            scanEnd = scriptText.indexOf(';', scanPos);
            nextCue = Integer.parseInt(scriptText.substring(scanPos + 4,
                scanEnd));

            // Reading stops at the cnt field, so the -1 terminator needs no other fields after it.
            if (nextCue == -1) {
                bossStage = true;
                return;
            }

            scanPos = scriptText.indexOf("ani=", scanEnd);
            scanEnd = scriptText.indexOf(';', scanPos);
            cueAnim = Integer.parseInt(scriptText.substring(scanPos + 4,
                scanEnd));
            scanPos = scriptText.indexOf("layer=", scanEnd);
            scanEnd = scriptText.indexOf(';', scanPos);
            nextLayer = Integer.parseInt(scriptText.substring(scanPos + 6,
                scanEnd));
            scanPos = scriptText.indexOf("pX=", scanEnd);
            scanEnd = scriptText.indexOf(';', scanPos);
            cueX = Integer.parseInt(scriptText.substring(scanPos + 3, scanEnd));
            scanPos = scriptText.indexOf("act=", scanEnd);
            scanEnd = scriptText.indexOf(';', scanPos);
            cueAct = Integer.parseInt(scriptText.substring(scanPos + 4,
                scanEnd));
            scanPos = scriptText.indexOf("step=", scanEnd);
            scanEnd = scriptText.indexOf(';', scanPos);
            cueStep = Integer.parseInt(scriptText.substring(scanPos + 5,
                scanEnd));
            scanPos = scriptText.indexOf("time=", scanEnd);
            scanEnd = scriptText.indexOf(';', scanPos);
            cueTime = Integer.parseInt(scriptText.substring(scanPos + 5,
                scanEnd));
        }
    }

    // Tiles the scrolling background: far and middle layers when layer > 0, the near layer otherwise
    private void drawScenery(int layer) {
        if (layer > 0) {
            // Far layer: the part from farOffsetX to the image's right edge is drawn at x 0, then
            // farTiles whole copies, then a farRemainder-wide piece, all at y 0 using the bottom
            // groundDrawHeight rows.
            GraphicsUtil.drawImageRegion(backGraphics, farImage,
                farOffsetX, farHeight - groundDrawHeight, farWidth - farOffsetX,
                groundDrawHeight, 0,
                0, 0, 0);

            for (tileIndex = 0; tileIndex < farTiles; tileIndex++)
                GraphicsUtil.drawImageRegion(backGraphics, farImage,
                    0, farHeight - groundDrawHeight, farWidth,
                    groundDrawHeight, 0,
                    farWidth - farOffsetX + tileIndex * farWidth, 0, 0);
            GraphicsUtil.drawImageRegion(backGraphics, farImage,
                0, farHeight - groundDrawHeight, farRemainder, groundDrawHeight,
                0,
                farWidth - farOffsetX + farTiles * farWidth, 0, 0);
            // The middle layer follows the same pattern at midY, skipping midClipY rows from the
            // top of the image.
            GraphicsUtil.drawImageRegion(backGraphics, midImage,
                                         midOffsetX, midClipY,
                                         midWidth - midOffsetX,
                                         midHeight - midClipY, 0,
                                         0, midY, 0);
            for (tileIndex = 0; tileIndex < midTiles; tileIndex++)
                GraphicsUtil.drawImageRegion(backGraphics, midImage,
                                             0, midClipY, midWidth,
                                             midHeight - midClipY, 0,
                                             midWidth - midOffsetX +
                                             tileIndex * midWidth, midY, 0);
            GraphicsUtil.drawImageRegion(backGraphics, midImage,
                                         0, midClipY, midRemainder,
                                         midHeight - midClipY, 0,
                                         midWidth - midOffsetX +
                                         tileIndex * midWidth, midY, 0);
        } else {
            // Near layer, drawn after the bullets in paint: the same three-piece tiling at nearY,
            // using the full image height.
            GraphicsUtil.drawImageRegion(backGraphics, nearImage,
                nearOffsetX, 0, nearWidth - nearOffsetX, nearHeight,
                0, 0,
                nearY, 0);
            for (tileIndex = 0; tileIndex < nearTiles; tileIndex++)
                GraphicsUtil.drawImageRegion(backGraphics, nearImage,
                    0, 0, nearWidth, nearHeight, 0,
                    nearWidth - nearOffsetX + tileIndex * nearWidth, nearY, 0);
            GraphicsUtil.drawImageRegion(backGraphics, nearImage,
                0, 0, nearRemainder, nearHeight, 0,
                nearWidth - nearOffsetX + tileIndex * nearWidth, nearY, 0);
        }
    }
}
