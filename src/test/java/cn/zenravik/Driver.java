package cn.zenravik;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Runs the MIDlet in MicroEmulator inside the test JVM and plays it through the canvas's keys.
 * Each test class runs in a JVM of its own, as the game keeps its screens in statics.
 */
final class Driver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static MainMIDlet midlet;
    static GameCanvas canvas;
    /** The messages MicroEmulator shows, among them the URLs the MIDlet requests. */
    static final Vector<String> messages = new Vector<String>();

    static void start(String rms) {
        Message.addListener((level, title, text, throwable) -> messages.add(text));
        Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", rms,
                "--appclassloader", "system", "cn.zenravik.MainMIDlet" });
        await("the MIDlet shows its canvas", () -> MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
        midlet = (MainMIDlet) MIDletBridge.getCurrentMIDlet();
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
    }

    /** Starts the MIDlet and answers the music question with the given key. */
    static void startToMenu(int answer) {
        startToMenu(answer, "memory");
    }

    static void startToMenu(int answer, String rms) {
        start(rms);
        LogoScreen logo = LogoScreen.getInstance(canvas);
        await("the music question", () -> get(logo, "index").equals(1));
        press(answer);
        awaitScreen(0);
    }

    static void press(int key) {
        canvas.keyPressed(key);
        sleep(60);
        canvas.keyReleased(key);
        sleep(60);
    }

    static void await(String what, BooleanSupplier condition) {
        await(what, condition, 20000);
    }

    static void await(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void awaitScreen(int id) {
        await("screen " + id, () -> get(GameCanvas.class, "screenId").equals((byte) id));
        sleep(200);
    }

    /**
     * The colour the player sees at x, y of the 240x320 screen, or -1 when the screen could not be
     * painted at that moment (the game thread changes it as it goes).
     */
    static int pixel(int x, int y) {
        int[] screen = screen();
        return screen == null ? -1 : screen[y * 240 + x] & 0xffffff;
    }

    /**
     * The 240x320 screen as the player sees it, row by row, or null as for pixel. It is painted
     * between the game's own paints, as they share the scene's back buffer.
     */
    static int[] screen() {
        Image image = Image.createImage(240, 320);
        int[][] rgb = new int[2][];
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                canvas.paint(image.getGraphics());
                rgb[0] = new int[240 * 320];
                image.getRGB(rgb[0], 0, 240, 0, 0, 240, 320);
            } catch (RuntimeException e) {
                rgb[0] = null;
            }
            rgb[1] = new int[0];
        });
        await("a paint", () -> rgb[1] != null);
        return rgb[0];
    }

    // --- main menu ---

    static MenuScreen menu() {
        return MenuScreen.getInstance(canvas);
    }

    static int menuState() {
        return ((Number) get(menu(), "screenState")).intValue();
    }

    /** Moves the main menu's selection down to entry and opens it. */
    static void open(int entry) {
        while (((Number) get(menu(), "menuIndex")).intValue() != entry) {
            press(DOWN);
        }
        press(FIRE);
    }

    // --- the game ---

    static GameScene game() {
        return GameScene.getInstance(canvas);
    }

    /** The sprites of a layer as they are now; the game thread changes the layer meanwhile. */
    static Object[] sprites(int layer) {
        return game().layers[layer].toArray();
    }

    static int gameState() {
        return ((Number) get(game(), "state")).intValue();
    }

    static int level() {
        return (Integer) get(game(), "level");
    }

    /**
     * From the main menu, continues a saved game at level with lives to spare, as the test player
     * is no match for a person, and leaves the level's intro.
     */
    static void continueAt(int level) {
        midlet.savedLevel = level;
        midlet.savedScore = 0;
        midlet.savedLives = 99;
        open(1);
        awaitScreen(1);
        await("the intro of level " + level, () -> gameState() == 5);
        press(SOFT_RIGHT);
        await("play", () -> gameState() == 2);
    }

    /**
     * Moves the sight with the arrow keys to the nearest place where a shot takes the sprite: over
     * it, and over none of the scenery that would take the shot first. False when it is not there.
     */
    static boolean aim(Sprite target) {
        CenterAnimation sight = game().centerAnimation;
        int[] held = new int[2];
        long end = System.currentTimeMillis() + 2000;
        boolean there = false;
        while (target.alive && !there && System.currentTimeMillis() < end) {
            int[] place = place(target);
            if (place == null) {
                break;
            }
            int dx = place[0] - sight.x;
            int dy = place[1] - sight.y;
            there = Math.abs(dx) <= 3 && Math.abs(dy) <= 3;
            steer(held, 0, there ? 0 : dx < -3 ? UP : dx > 3 ? DOWN : 0);
            steer(held, 1, there ? 0 : dy > 3 ? LEFT : dy < -3 ? RIGHT : 0);
            sleep(10);
        }
        steer(held, 0, 0);
        steer(held, 1, 0);
        return there && target.alive;
    }

    /** The place for the sight nearest to it from which a shot takes the target, or null. */
    private static int[] place(Sprite target) {
        CenterAnimation sight = game().centerAnimation;
        int[] size = target.animation.getInstance(target.animRow, target.frame);
        int layer = 6;
        for (int i = 0; i < 6; i++) {
            layer = game().layers[i].contains(target) && target.targetable ? i : layer;
        }
        int[] best = null;
        for (int x = target.x - size[0] / 2 - 4; x <= target.x + size[0] / 2 + 4; x += 3) {
            for (int y = target.y - size[1] + 3; y <= target.y + 13; y += 3) {
                if (x < 0 || x > 320 || y < 0 || y > 240 || !over(x, y, target)
                        || best != null && Math.abs(x - sight.x) + Math.abs(y - sight.y)
                                >= Math.abs(best[0] - sight.x) + Math.abs(best[1] - sight.y)) {
                    continue;
                }
                boolean blocked = false;
                for (int i = 0; i < layer && !blocked; i++) {
                    for (Object sprite : sprites(i)) {
                        blocked |= ((Sprite) sprite).targetable && over(x, y, (Sprite) sprite);
                    }
                }
                if (!blocked) {
                    best = new int[] { x, y };
                }
            }
        }
        return best;
    }

    /** Whether the sight standing at x, y is over the sprite. */
    private static boolean over(int x, int y, Sprite sprite) {
        int[] size = sprite.animation.getInstance(sprite.animRow, sprite.frame);
        return size[0] > 0 && Math.abs(x - sprite.x) * 2 < 16 + size[0] && y - 16 < sprite.y
                && sprite.y - size[1] < y;
    }

    private static void steer(int[] held, int axis, int key) {
        if (held[axis] != key) {
            if (held[axis] != 0) {
                canvas.keyReleased(held[axis]);
            }
            if (key != 0) {
                canvas.keyPressed(key);
            }
            held[axis] = key;
        }
    }

    static void shoot(Sprite target) {
        if (aim(target)) {
            press(FIRE);
        }
    }

    /**
     * Plays until the condition holds, holding fire down while there is a target: the sight goes
     * to the motorbikes, which stop to shoot, else to the enemies in the lanes, else to the boss;
     * the boss is left alone unless atBoss. Fire is let go with no target, as shots at a dying
     * enemy keep it dying.
     */
    static void fight(String what, BooleanSupplier until, long millis, boolean atBoss) {
        int[] fire = new int[1];
        try {
            await(what, () -> {
                Sprite boss = atBoss ? boss() : null;
                Sprite target = boss instanceof EnemyPlane ? boss : laneEnemy();
                target = target != null ? target : boss;
                steer(fire, 0, target != null ? FIRE : 0);
                if (target != null) {
                    aim(target);
                } else {
                    sleep(40);
                }
                return until.getAsBoolean();
            }, millis);
        } finally {
            steer(fire, 0, 0);
            sleep(60);
        }
    }

    /** From the main menu, starts a new game past the story and the level's intro. */
    static void newGame() {
        open(0);
        press(SOFT_RIGHT);
        awaitScreen(1);
        await("the intro", () -> gameState() == 5);
        press(SOFT_RIGHT);
        await("play", () -> gameState() == 2);
    }

    /** From play, goes back to the main menu through the pause menu, which saves the game. */
    static void quitToMenu() {
        press(SOFT_LEFT);
        assertTrue(gameState() == 3);
        while (((Number) get(game(), "menuCursor")).intValue() != 3) {
            press(LEFT);
        }
        press(FIRE);
        press(FIRE);
        awaitScreen(0);
    }

    /** Shoots the enemy until it is dying, then waits for it to die. */
    static void kill(Enemy enemy) {
        await("the enemy to die", () -> {
            if (!get(enemy, "state").equals((byte) 4)) {
                shoot(enemy);
            }
            return !enemy.alive;
        });
    }

    /**
     * The enemy in the lanes to shoot, or null: of those the sight can take, the one nearest to
     * attacking, then the nearest to the sight; an enemy walking off is left to go.
     */
    static Enemy laneEnemy() {
        Enemy found = null;
        int foundRank = 0;
        CenterAnimation sight = game().centerAnimation;
        int[] lanes = { 1, 3, 4 };
        for (int lane : lanes) {
            for (Object sprite : sprites(lane)) {
                if (!(sprite instanceof Enemy) || !((Enemy) sprite).alive) {
                    continue;
                }
                Enemy enemy = (Enemy) sprite;
                int state = ((Number) get(enemy, "state")).intValue();
                int[] place = state == 4 || enemy.x < 0 || enemy.x > 320 ? null : place(enemy);
                if (place != null) {
                    int rank = (state == 3 ? 3000 : state == 2 ? 2000 : 1000)
                            - Math.abs(place[0] - sight.x) - Math.abs(place[1] - sight.y);
                    if (rank > foundRank) {
                        found = enemy;
                        foundRank = rank;
                    }
                }
            }
        }
        return found;
    }

    /** A boss (types 14 to 17) in the lanes, a motorbike that stops to shoot first; or null. */
    static Sprite boss() {
        Sprite found = null;
        for (int lane = 0; lane < 6; lane++) {
            for (Object object : sprites(lane)) {
                Sprite sprite = (Sprite) object;
                if (sprite.type >= 14 && sprite.type <= 17 && sprite.alive) {
                    if (shooting(sprite)) {
                        return sprite;
                    }
                    found = sprite;
                }
            }
        }
        return found;
    }

    /** Whether the boss is a motorbike that stops to shoot; a hit then stops it. */
    static boolean shooting(Sprite boss) {
        return boss instanceof EnemyPlane && ((Boolean) get(boss, "pausing")
                || ((Number) get(boss, "phase")).intValue() >= 2);
    }

    static Object get(Object owner, String name) {
        try {
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
