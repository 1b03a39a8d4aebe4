/*
 * The bonus that crosses the sky from left to right. Shot by the sight, it leaves the bonus item
 * and gives the player a random power-up.
 */
package cn.zenravik;

public final class BonusEffect extends Bullet {

    public BonusEffect(GameScene level, Animation animation, byte type) {
        super(level, animation, type);
        setPosition(0, 40);
    }

    public void update() {
        x += 2;
        if (x > level.screenWidth) {
            alive = false;
        }
        frame = (byte) ((frame + 1) % animation.frames[animRow].length);
    }

    /**
     * GameScene calls this while the sight is over the bonus; only a shot takes it.
     */
    public void hurt() {
        if (level.centerAnimation.hitPending) {
            level.centerAnimation.hitPending = false;
            alive = false;
            Bullet item = (Bullet) level.spriteFactory.create((byte) 30);
            item.setPosition(x, y);
            level.effects.addElement(item);
            level.applyPowerUp(GraphicsUtil.random(9));
        }
    }
}
