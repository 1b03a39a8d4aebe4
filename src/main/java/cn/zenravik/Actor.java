package cn.zenravik;

import javax.microedition.lcdui.Graphics;

public interface Actor {
    /**
     * Positions the actor in screen coordinates.
     */
    void setPosition(int screenX, int screenY);

    /**
     * Advances the actor simulation by one tick.
     */
    void update();

    /**
     * Draws the actor for the current frame.
     */
    void paint(Graphics g);

    /**
     * Restores the actor to its initialized state.
     */
    void reset();
}
