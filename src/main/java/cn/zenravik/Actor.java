package cn.zenravik;

import javax.microedition.lcdui.Graphics;

public interface Actor {
    /**
     * Loads what the screen needs for a canvas of the given size; called each time the screen
     * becomes the current one.
     */
    void setPosition(int width, int height);

    /**
     * Releases what setPosition loaded; called when another screen takes over.
     */
    void update();

    /**
     * Draws the screen for the current frame.
     */
    void paint(Graphics g);

    /**
     * Runs one frame of the screen: reads the keys and advances its state.
     */
    void reset();
}
