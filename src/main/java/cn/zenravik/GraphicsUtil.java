/*
 * Static helpers shared by the screens and the sprites: reading resources, drawing parts of images,
 * panels, wrapped text and numbers, random numbers and the collision test of two sprites.
 */
package cn.zenravik;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
    private static final Random random = new Random();

    /**
     * Returns image when it is already loaded, otherwise the image read from the resource, or null
     * when the resource can't be read.
     */
    public static Image loadImage(Image image, String name) {
        if (image != null) {
            return image;
        }
        try {
            return Image.createImage(name);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads a UTF-8 text resource; a missing one reads as an empty string.
     */
    public static String readText(String name) {
        try {
            InputStream in = GraphicsUtil.class.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Draws a part of an image; an empty part draws nothing.
     */
    public static void drawImageRegion(Graphics g, Image image, int x, int y, int width, int height,
            int transform, int dx, int dy, int anchor) {
        if (width > 0 && height > 0) {
            g.drawRegion(image, x, y, width, height, transform, dx, dy, anchor);
        }
    }

    /**
     * Draws tile number frame of an image cut in tiles of width by height at x, y.
     */
    public static void drawClip(GameCanvas canvas, Graphics g, Image image, int x, int y,
            int width, int height, int frame) {
        int columns = image.getWidth() / width;
        g.setClip(x, y, width, height);
        g.drawImage(image, x - frame % columns * width, y - frame / columns * height, 0);
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    /**
     * Fills the background of a panel.
     */
    public static void fillPanel(Graphics g, int x, int y, int width, int height) {
        g.setColor(0x203048);
        g.fillRect(x, y, width, height);
    }

    /**
     * Frames a panel; the frame colour stays set for the text drawn next.
     */
    public static void drawBorder(Graphics g, int x, int y, int width, int height) {
        g.setColor(0xffffff);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
    }

    /**
     * Draws a number with the ten digits of a strip image, from x, or ending at x when
     * rightAligned.
     */
    public static void drawNumber(Graphics g, int number, int x, int y, Image digits,
            boolean rightAligned) {
        String text = String.valueOf(number);
        int width = digits.getWidth() / 10;
        if (rightAligned) {
            x -= text.length() * width;
        }
        for (int i = 0; i < text.length(); i++) {
            drawImageRegion(g, digits, (text.charAt(i) - '0') * width, 0, width,
                    digits.getHeight(), 0, x + i * width, y, 0);
        }
    }

    /**
     * Splits text into lines no wider than width; '&' also ends a line.
     */
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
            } else if (font.substringWidth(text, start, i + 1 - start) > width) {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Returns a random number from 0 to n - 1.
     */
    public static int random(int n) {
        return random.nextInt(n);
    }

    /**
     * Tells whether the boxes of the two sprites' current frames overlap. Frames stand on their
     * bottom centre, and a frame past the end of its row has no box.
     */
    public static boolean collides(Sprite a, Sprite b) {
        int[] sizeA = a.animation.getInstance(a.animRow, a.frame);
        int[] sizeB = b.animation.getInstance(b.animRow, b.frame);
        return sizeA[0] > 0 && sizeB[0] > 0
                && Math.abs(a.x - b.x) * 2 < sizeA[0] + sizeB[0]
                && a.y - sizeA[1] < b.y && b.y - sizeB[1] < a.y;
    }
}
