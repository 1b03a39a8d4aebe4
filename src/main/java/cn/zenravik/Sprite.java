/*
 * Base for game objects holding a scene, an animation and a position; painting draws the current
 * row and frame at x,y, only while alive.
 */
package cn.zenravik;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {

    public GameScene level;
    public Animation animation;
    /**
     * Starts false, so a new sprite is not drawn until this is set.
     */
    public boolean alive;
    public boolean targetable;
    public byte animRow;
    public byte frame;
    public int x;
    public int y;
    public byte type;

    public Sprite(GameScene level, Animation animation, byte type) {
        this.level = level;
        this.animation = animation;
        this.type = type;
    }

    public void paint(Graphics graphics) {
        if (!alive) {
            return;
        }
        animation.draw(graphics, x, y, animRow, frame);
    }

    /**
     * Update, hurt and onHit do nothing unless overridden.
     */
    public void update() {
    }

    public void hurt() {
    }

    public void onHit(int power) {
    }

}
