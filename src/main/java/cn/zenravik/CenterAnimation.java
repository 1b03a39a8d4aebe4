/*
 * The player's sight. The scene is drawn turned by 90 degrees, so the up and down keys move the
 * sight along x and the left and right keys along y. Fire shoots at what lies under the sight, once
 * a frame while it is held, and the right soft key switches to the next of the four guns.
 */
package cn.zenravik;

public final class CenterAnimation extends Sprite {
    /**
     * Set in the frame in which the player shoots, until the shot hits something.
     */
    public boolean hitPending;
    /**
     * The gun in hand, 0 to 3, 0 for the pistol; it is the row of the gun's icon in ui.png, and a
     * shot costs that much ammunition.
     */
    public int hitPower;
    /**
     * Ammunition, the width of the bar GameScene draws: 0 to 46.
     */
    public int ammo = 46;

    public CenterAnimation(GameScene level, Animation animation, byte type) {
        super(level, animation, type);
        x = level.screenWidth >> 1;
        y = level.screenHeight >> 1;
        alive = true;
    }

    public void update() {
        hitPending = false;
        if (GameCanvas.isPressed(1) && x > 0) {
            x -= 8;
        }
        if (GameCanvas.isPressed(2) && x < level.screenWidth) {
            x += 8;
        }
        if (GameCanvas.isPressed(4) && y < level.screenHeight) {
            y += 8;
        }
        if (GameCanvas.isPressed(8) && y > 0) {
            y -= 8;
        }
        if (GameCanvas.isKeyPressed(64)) {
            setMode(hitPower < 3 ? hitPower + 1 : 0);
        }
        if ((GameCanvas.isKeyPressed(16) || GameCanvas.isPressed(16)) && ammo >= hitPower) {
            ammo -= hitPower;
            hitPending = true;
        }
    }

    /**
     * The player is hit: one life is lost, and with the last one the sight is no longer alive.
     */
    public void hurt() {
        if (alive && --level.lives <= 0) {
            alive = false;
        }
    }

    /**
     * Takes the gun numbered mode in hand.
     */
    public void setMode(int mode) {
        hitPower = mode;
    }
}
