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
        start("memory");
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

    static void hold(int key, int millis) {
        canvas.keyPressed(key);
        sleep(millis);
        canvas.keyReleased(key);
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
     * painted from this thread at that moment (the game thread changes it as it goes).
     */
    static int pixel(int x, int y) {
        Image image = Image.createImage(240, 320);
        try {
            canvas.paint(image.getGraphics());
        } catch (RuntimeException e) {
            return -1;
        }
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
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

    static int gameState() {
        return ((Number) get(game(), "state")).intValue();
    }

    static int level() {
        return (Integer) get(game(), "level");
    }

    /** From the main menu, continues the saved game at level, and leaves its intro. */
    static void continueAt(int level) {
        midlet.savedLevel = level;
        midlet.savedScore = 0;
        midlet.savedLives = 5;
        open(1);
        awaitScreen(1);
        await("the intro of level " + level, () -> gameState() == 5);
        press(SOFT_RIGHT);
        await("play", () -> gameState() == 2);
    }

    /** Moves the sight onto the sprite's middle with the arrow keys; false when it is not over it. */
    static boolean aim(Sprite target) {
        CenterAnimation sight = game().centerAnimation;
        int[] held = new int[2];
        long end = System.currentTimeMillis() + 4000;
        while (target.alive && System.currentTimeMillis() < end) {
            int[] size = target.animation.getInstance(target.animRow, target.frame);
            int dx = target.x - sight.x;
            int dy = target.y - size[1] / 2 - (sight.y - 8);
            if (Math.abs(dx) <= 3 && Math.abs(dy) <= 3) {
                break;
            }
            steer(held, 0, dx < -3 ? UP : dx > 3 ? DOWN : 0);
            steer(held, 1, dy > 3 ? LEFT : dy < -3 ? RIGHT : 0);
            sleep(10);
        }
        steer(held, 0, 0);
        steer(held, 1, 0);
        return target.alive && GraphicsUtil.collides(sight, target);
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

    /** Shoots the enemy until it is dying, then waits for it to die. */
    static void kill(Enemy enemy) {
        await("the enemy to die", () -> {
            if (!get(enemy, "state").equals((byte) 4)) {
                shoot(enemy);
            }
            return !enemy.alive;
        });
    }

    /** An enemy in the lanes with room to be shot before it walks off; or null. */
    static Enemy laneEnemy() {
        int[] lanes = { 1, 3, 4 };
        for (int lane : lanes) {
            for (Object sprite : game().layers[lane]) {
                if (sprite instanceof Enemy && ((Enemy) sprite).alive) {
                    int state = ((Number) get(sprite, "state")).intValue();
                    int x = ((Enemy) sprite).x;
                    if (state == 0 ? x > 120 : state == 1 ? x < 200 : state != 4 && x > 40 && x < 280) {
                        return (Enemy) sprite;
                    }
                }
            }
        }
        return null;
    }

    /** A boss (types 14 to 17) in the lanes, or null. */
    static Sprite boss() {
        for (int lane = 0; lane < 6; lane++) {
            for (Object sprite : game().layers[lane]) {
                if (((Sprite) sprite).type >= 14 && ((Sprite) sprite).alive) {
                    return (Sprite) sprite;
                }
            }
        }
        return null;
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
