/*
 * The frames of a sprite, read from a text resource. Its first line names the image; each further
 * line is one row of the animation and holds the row's frames as rectangles of that image, four
 * numbers each: x y width height. A frame is drawn with its bottom centre on the point given.
 */
package cn.zenravik;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {
    /**
     * frames[row][frame] is the rectangle {x, y, width, height} of that frame in the image.
     */
    public int[][][] frames;
    private Image image;

    public Animation(String name) {
        String text = GraphicsUtil.readText(name);
        int lineEnd = text.indexOf('\n');
        image = GraphicsUtil.loadImage(null, text.substring(0, lineEnd).trim());
        Vector rows = new Vector();
        int[] numbers = new int[text.length()];
        int count = 0;
        int value = -1;
        for (int i = lineEnd + 1; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            if (c >= '0' && c <= '9') {
                value = (value < 0 ? 0 : value * 10) + c - '0';
                continue;
            }
            if (value >= 0) {
                numbers[count++] = value;
                value = -1;
            }
            if (c == '\n' && count > 0) {
                int[][] row = new int[count / 4][4];
                for (int k = 0; k < count; k++) {
                    row[k / 4][k % 4] = numbers[k];
                }
                rows.addElement(row);
                count = 0;
            }
        }
        frames = new int[rows.size()][][];
        rows.copyInto(frames);
    }

    /**
     * Returns {width, height} of a frame, or {0, 0} past the end of its row.
     */
    public int[] getInstance(int row, int frame) {
        if (frame >= frames[row].length) {
            return new int[2];
        }
        return new int[] { frames[row][frame][2], frames[row][frame][3] };
    }

    /**
     * Draws a frame; a frame index past the end of its row draws nothing.
     */
    public void draw(Graphics g, int x, int y, int row, int frame) {
        if (frame < frames[row].length) {
            int[] rect = frames[row][frame];
            GraphicsUtil.drawImageRegion(g, image, rect[0], rect[1], rect[2], rect[3], 0, x, y,
                    Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
}
