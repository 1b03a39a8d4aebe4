/*
 * A boss sprite on layer 1 that treats its animation rows as phases: entry, side-to-side patrol, a
 * spawn wind-up played backwards, and an attack row that fires a blast. update drives these phases
 * from tickCount and animRow, while hurt and onHit drain the life bar. An empty bar starts a
 * retreat that update counts down before reset brings the boss back with wavesLeft reduced. paint
 * draws nothing once alive is false, and shows nothing during the hidden part of a retreat.
 */
package cn.zenravik;

import javax.microedition.lcdui.Graphics;

public final class Boss extends Sprite {
    private int tickCount;
    private int phaseDelay;
    private int phaseTimer;
    /**
     * Width in pixels of the filled life bar; reset sets 26, just under the 27-pixel bar
     * background that paint draws.
     */
    private int life;
    /**
     * Retreats still allowed; each emptied bar while this is above zero brings the boss back
     * through reset, and the first emptied bar at zero kills it.
     */
    private int wavesLeft;
    /**
     * Retreat countdown set to 20 by hurt or onHit; -1 marks final death.
     */
    private int cooldown;
    /**
     * 0 while retreating so hurt and onHit ignore hits; reset sets it back to 1.
     */
    private int active = 1;
    private boolean visible;
    private boolean retreating;
    private boolean movingLeft;
    private int frameWidth;
    /**
     * Index into spawnLanes for the next spawned enemy; spawnLanes holds layer numbers.
     */
    private int spawnIndex = 0;
    private int[] spawnLanes = {1, 3, 4};
    private Enemy spawnedEnemy;

    /**
     * Creates the boss and registers it on layer 1.
     */
    public Boss(GameScene level, Animation animation, byte type) {
        super(level, animation, type);
        wavesLeft = 5;
        cooldown = 0;
        frameWidth = animation.getInstance(2, 1)[0];
        level.layers[1].addElement(this);
    }

    /**
     * Restores the boss position, life bar and animation state.
     */
    public final void reset() {
        // Centres the boss horizontally at y 140, which puts the life bar drawn 130 above it at y
        // 10.
        this.x = level.screenWidth >> 1;
        this.y = 140;
        this.phaseDelay = 20;
        this.phaseTimer = 20;
        this.alive = true;
        this.visible = true;
        this.life = 26;
        this.animRow = 0;
        this.frame = 0;
        this.tickCount = 0;
        this.active = 1;
        this.retreating = false;
    }

    /**
     * Paints the boss and its life bar overlay.
     */
    public final void paint(Graphics g) {
        if (!this.alive)
            return;
        if (this.visible) {
            super.paint(g);
            // Draws the 27-pixel bar background from the top row of the image, then the filled
            // part from 6 pixels lower, cut to life pixels wide.
            GraphicsUtil.drawImageRegion(g, this.level.lifeBarImage, 0, 0, 27, 6, 0, this.x, this.y - 130, 0);
            GraphicsUtil.drawImageRegion(g, this.level.lifeBarImage, 0, 6, this.life, 6, 0, this.x, this.y - 130, 0);
        }
    }

    /**
     * Runs the retreat countdown and the entry, patrol, spawn and attack phases.
     */
    public final void update() {
        if (!this.alive)
            return;
        if (this.retreating) {
            // Counts down the 20 frames set on retreat; the boss hides once cooldown drops below
            // 4, so the last four frames (3 to 0) are hidden.
            if (this.cooldown > 0) {
                this.cooldown--;
                if (this.cooldown < 4)
                    this.visible = false;
                return;
            }
            // Once the countdown is spent the boss either returns with full life for another wave
            // or dies; either way the emptied bar is worth 600 points.
            if (this.wavesLeft > 0) {
                this.visible = true;
                reset();
                this.wavesLeft--;
                this.retreating = false;
            } else {
                this.cooldown = -1;
                this.alive = false;
            }
            this.level.score += 600;
        }
        this.tickCount++;
        // animRow is the phase: 0 entry, 1 patrol, 2 spawn wind-up played backwards, 3 attack.
        switch (this.animRow) {
            case 0:
                // Entry steps a frame every 4 ticks, then switches to patrol with phaseTimer
                // refilled.
                if (this.tickCount % 4 == 0) {
                    this.frame++;
                    if (this.frame >= this.animation.frames[this.animRow].length) {
                        this.animRow++;
                        this.frame = 0;
                        this.phaseTimer = this.phaseDelay;
                    }
                }
                return;
            case 1:
                if (this.tickCount % 4 == 0) {
                    // Moves 2 pixels every 4 ticks and turns back within half a frame width of
                    // either screen edge.
                    if (this.movingLeft) {
                        this.x -= 2;
                        if (this.x < this.frameWidth / 2)
                            this.movingLeft = false;
                    } else {
                        this.x += 2;
                        if (this.x > this.level.screenWidth - this.frameWidth / 2)
                            this.movingLeft = true;
                    }
                    if (this.frame < this.animation.frames[this.animRow].length - 1) {
                        this.frame++;
                    } else {
                        this.frame = 0;
                    }
                    // With phaseTimer at 20, patrol lasts 21 steps, that is 84 ticks, before the
                    // spawn row starts from its last frame.
                    this.phaseTimer--;
                    if (this.phaseTimer < 0) {
                        this.animRow++;
                        this.frame = (byte)(this.animation.frames[this.animRow].length - 1);
                    }
                }
                return;
            case 2:
                // Plays the row backwards every 2 ticks; on reaching frame 0 it enters the attack
                // row and spawns.
                if (this.tickCount % 2 == 0) {
                    if (this.frame > 0) {
                        this.frame--;
                        return;
                    }
                    this.animRow++;
                    this.frame = 0;
                    this.phaseTimer = this.phaseDelay;
                    // Makes three spawn attempts, each only while layers 1, 3 and 4 together hold
                    // fewer than 4 sprites, so a crowded screen gets no new enemies.
                    for (int j = 0; j < 3; j++) {
                        if (this.level.layers[1].size() + this.level.layers[3].size() + this.level.layers[4].size() < 4) {
                            byte enemyType = (byte)GraphicsUtil.random(6);
                            // Types 2 and 5 always go to lane 1.
                            if (enemyType == 2 || enemyType == 5)
                                this.spawnIndex = 0;
                            this.spawnedEnemy = (Enemy)this.level.spriteFactory.create(enemyType);
                            // Shift binds looser than plus, so spacing is (roll + 5) * 8; a roll
                            // of 2 gives 56.
                            int spacing = GraphicsUtil.random(4) + 5 << 3;
                            this.spawnedEnemy.spawnFlying(this.spawnLanes[this.spawnIndex], this.x + 45, this.y, spacing, this.level.attackMarkImage, true);
                            this.level.layers[this.spawnLanes[this.spawnIndex]].addElement(this.spawnedEnemy);
                            // After a spawn the index steps down, and from 0 wraps to 2, so
                            // successive spawns cycle through layers 1, 4, 3, 1.
                            if (this.spawnIndex > 0) {
                                this.spawnIndex--;
                                continue;
                            }
                            this.spawnIndex = 2;
                        }
                    }
                }
                return;
            case 3:
                if (this.tickCount % 4 == 0) {
                    if (this.frame < this.animation.frames[this.animRow].length - 1) {
                        this.frame++;
                        return;
                    }
                    // After the attack row finishes, the boss returns to patrol from that row's
                    // last frame, adds a type-32 blast effect at the bottom right, calls onBlast
                    // and calls hurt on centerAnimation.
                    this.animRow = 1;
                    this.frame = (byte)(this.animation.frames[this.animRow].length - 1);
                    this.phaseTimer = this.phaseDelay;
                    Bullet blast = (Bullet)this.level.spriteFactory.create((byte)32);
                    blast.animRow = 1;
                    blast.setPosition(this.level.screenWidth - 50, this.level.screenHeight);
                    this.level.effects.addElement(blast);
                    this.level.onBlast();
                    this.level.centerAnimation.hurt();
                }
                break;
        }
    }

    /**
     * Takes one point off the life bar, or retreats or dies once it is empty.
     */
    public final void hurt() {
        // Ignored while retreating; each point drained shows effect 26 at centerAnimation's
        // position.
        if (this.active == 0)
            return;
        if (this.life > 0) {
            this.life--;
            Bullet effect = (Bullet)this.level.spriteFactory.create((byte)26);
            effect.setPosition(this.level.centerAnimation.x, this.level.centerAnimation.y);
            this.level.effects.addElement(effect);
            return;
        }
        // An empty bar shows effect 27 at the boss, then either starts a 20-frame retreat or, with
        // no waves left, kills the boss.
        if (!this.retreating) {
            Bullet effect = (Bullet)this.level.spriteFactory.create((byte)27);
            effect.setPosition(this.x, this.y);
            this.level.effects.addElement(effect);
        }
        if (this.wavesLeft > 0) {
            this.cooldown = 20;
            this.active = 0;
            this.retreating = true;
            return;
        }
        this.cooldown = -1;
        this.alive = false;
    }

    /**
     * Handles a hit of the given power; only power 1 affects the boss.
     */
    public final void onHit(int power) {
        if (this.active == 0)
            return;
        // Unlike hurt, a power-1 hit drains a point without an effect; the empty-bar handling is
        // the same, and other powers do nothing.
        if (power == 1) {
            if (this.life > 0) {
                this.life--;
                return;
            }
            if (!this.retreating) {
                Bullet effect = (Bullet)this.level.spriteFactory.create((byte)27);
                effect.setPosition(this.x, this.y);
                this.level.effects.addElement(effect);
            }
            if (this.wavesLeft > 0) {
                this.cooldown = 20;
                this.active = 0;
                this.retreating = true;
                return;
            }
            this.cooldown = -1;
            this.alive = false;
        }
    }
}
