/*
 * An effect sprite: placed with setPosition, it plays its animation row once and is then gone.
 */
package cn.zenravik;

public class Bullet extends Sprite {

    public Bullet(GameScene level, Animation animation, byte type) {
        super(level, animation, type);
    }

    /**
     * Shows the effect from its first frame at x, y; the row set before or after is kept.
     */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        frame = 0;
        alive = true;
    }

    public void update() {
        if (frame < animation.frames[animRow].length - 1) {
            frame++;
        } else {
            alive = false;
        }
    }
}
