/*
 * A turret sprite on layer 4 that sweeps across the screen one pixel per update, left then right,
 * pausing at one third, half and two thirds of the width to spawn enemies onto layers 1, 3 and 4.
 * Type 17 pauses longer and ends each pause with a blast attack. mode holds the direction, firing
 * the pause, and animRow pairs them as rows 0 to 3. hurt drains a life bar that absorbs several
 * hits per point; once it is empty, phase drops to 0 and update runs a defeat countdown that
 * clears targetable sprites before awarding 2000 points.
 */
package cn.zenravik;

import javax.microedition.lcdui.Graphics;

public final class Turret extends Sprite {
    /**
     * 1 while heading left, 2 while heading right.
     */
    private byte mode;
    private int frameCount;
    private int frameWidth;
    /**
     * Filled width of the life bar in pixels; the constructor overrides this to 26.
     */
    private int life = 20;
    private boolean firing;
    private int fireTimer;
    private byte enemyType;
    private Enemy spawnedEnemy;
    private int[] spawnLanes = {1, 3, 4};
    private int laneCursor = 0;
    /**
     * 1 while fighting; hurt sets 0 on defeat, after which update only runs the defeat countdown.
     */
    private int phase = 1;
    private int defeatTimer;
    /**
     * Hits still absorbed before the next life point is lost.
     */
    private int hitsBeforeDamage;

    /**
     * Places the turret just past the right edge on lane 4.
     */
    public Turret(GameScene level, Animation animation, byte type) {
        super(level, animation, type);
        this.frameWidth = animation.getInstance(0, 2)[0];
        // Starts one frame width past the right edge so it slides in.
        this.x = level.screenWidth + this.frameWidth;
        this.y = level.speedTable[4];
        this.mode = 1;
        this.animRow = 0;
        this.alive = true;
        this.hitsBeforeDamage = 16;
        this.life = 26;
        level.layers[4].addElement(this);
    }

    /**
     * Paints the turret and its life bar overlay.
     */
    public final void paint(Graphics g) {
        if (!this.alive)
            return;
        super.paint(g);
        GraphicsUtil.drawImageRegion(g, this.level.lifeBarImage, 0, 0, 27, 6, 0, this.x - 20, this.y - 70, 0);
        GraphicsUtil.drawImageRegion(g, this.level.lifeBarImage, 0, 6, this.life, 6, 0, this.x - 20, this.y - 70, 0);
    }

    /**
     * Moves the turret back and forth, spawns enemies at set points, and clears targetable sprites after its defeat.
     */
    public final void update() {
        if (!this.alive)
            return;
        this.frameCount++;
        // After 14 updates the timer reads 16 and the clear-out runs once; when it has reached 0
        // the next update adds 2000 points and removes the turret, 31 updates after defeat.
        if (this.phase == 0) {
            if (this.defeatTimer > 0) {
                this.defeatTimer--;
            } else {
                this.level.score += 2000;
                this.alive = false;
            }
            if (this.defeatTimer == 16) {
                // Walks each layer backwards from its size at the start, so effects appended
                // during the loop are not visited; every targetable sprite is killed and gets
                // effect 21 added 10 pixels above it.
                for (int i = this.level.layers[1].size() - 1; i >= 0; i--) {
                    Sprite sprite = (Sprite)this.level.layers[1].elementAt(i);
                    if (sprite.targetable) {
                        sprite.alive = false;
                        Bullet effect = (Bullet)this.level.spriteFactory.create((byte)21);
                        effect.setPosition(sprite.x, sprite.y - 10);
                        this.level.layers[1].addElement(effect);
                    }
                }
                for (int j = this.level.layers[3].size() - 1; j >= 0; j--) {
                    Sprite sprite = (Sprite)this.level.layers[3].elementAt(j);
                    if (sprite.targetable) {
                        sprite.alive = false;
                        Bullet effect = (Bullet)this.level.spriteFactory.create((byte)21);
                        effect.setPosition(sprite.x, sprite.y - 10);
                        this.level.layers[3].addElement(effect);
                    }
                }
                for (int k = this.level.layers[4].size() - 1; k >= 0; k--) {
                    Sprite sprite = (Sprite)this.level.layers[4].elementAt(k);
                    if (sprite.targetable) {
                        sprite.alive = false;
                        Bullet effect = (Bullet)this.level.spriteFactory.create((byte)21);
                        effect.setPosition(sprite.x, sprite.y - 10);
                        this.level.layers[4].addElement(effect);
                    }
                }
            }
            return;
        }
        if (this.mode == 1) {
            if (!this.firing) {
                this.x--;
                // Stops when the spawn point 45 pixels ahead of x reaches two thirds, half or one
                // third of the width; with width 240 that is x 115, 75 and 35. The 1-pixel step
                // makes exact equality reachable.
                if (this.x + 45 == (this.level.screenWidth << 1) / 3 || this.x + 45 == this.level.screenWidth / 2 || this.x + 45 == this.level.screenWidth / 3) {
                    this.firing = true;
                    this.animRow++;
                    // The firing row plays backwards, so it starts from its last frame.
                    this.frame = (byte)(this.animation.frames[this.animRow].length - 1);
                    // A pause lasts 21 updates, or 35 for type 17, since it ends only when the
                    // timer goes below zero.
                    this.fireTimer = (this.type == 17) ? 34 : 20;
                }
                // Once fully off the left edge it turns to head right on row 2.
                if (this.x < -this.frameWidth) {
                    this.mode = 2;
                    this.animRow = 2;
                }
            } else {
                this.fireTimer--;
                // Spawns when the timer is a multiple of the interval: from 20 at 16, 12, 8, 4 and
                // 0, from 34 at 30 down to 0 in fives, each only while layers 1, 3 and 4 together
                // hold fewer than 10 sprites.
                int interval = (this.type == 17) ? 5 : 4;
                if (this.fireTimer % interval == 0 && this.level.layers[1].size() + this.level.layers[3].size() + this.level.layers[4].size() < 10) {
                    this.enemyType = (byte)GraphicsUtil.random(6);
                    // Types 2 and 5 go to layer 1; otherwise the cursor steps 2, 1, 0 and wraps,
                    // so layers go 4, 3, 1.
                    if (this.enemyType == 2 || this.enemyType == 5)
                        this.laneCursor = 0;
                    this.spawnedEnemy = (Enemy)this.level.spriteFactory.create(this.enemyType);
                    // Spacing is (roll + 5) * 8, since shift binds looser than plus.
                    int spacing = GraphicsUtil.random(4) + 5 << 3;
                    this.spawnedEnemy.spawnFlying(this.spawnLanes[this.laneCursor], this.x + 45, this.y, spacing, this.level.attackMarkImage, true);
                    this.level.layers[this.spawnLanes[this.laneCursor]].addElement(this.spawnedEnemy);
                    if (this.laneCursor > 0) {
                        this.laneCursor--;
                    } else {
                        this.laneCursor = 2;
                    }
                }
                // End of the pause: back to the moving row; type 17 also adds the type-32 blast at
                // the bottom right, calls onBlast and calls hurt on centerAnimation.
                if (this.fireTimer < 0) {
                    this.firing = false;
                    this.animRow = 0;
                    if (this.type == 17) {
                        Bullet blast = (Bullet)this.level.spriteFactory.create((byte)32);
                        blast.animRow = 1;
                        blast.setPosition(this.level.screenWidth - 50, this.level.screenHeight);
                        this.level.effects.addElement(blast);
                        this.level.onBlast();
                        this.level.centerAnimation.hurt();
                    }
                }
            }
        } else if (!this.firing) {
            this.x++;
            if (this.x - 45 == (this.level.screenWidth << 1) / 3 || this.x - 45 == this.level.screenWidth / 2 || this.x - 45 == this.level.screenWidth / 3) {
                this.firing = true;
                this.animRow++;
                this.frame = (byte)(this.animation.frames[this.animRow].length - 1);
                this.fireTimer = (this.type == 17) ? 34 : 20;
            }
            // Once past the right edge by a frame width it turns left again on row 0, so the
            // turret keeps sweeping until defeated.
            if (this.x > this.level.screenWidth + this.frameWidth) {
                this.mode = 1;
                this.animRow = 0;
            }
        } else {
            this.fireTimer--;
            int interval = (this.type == 17) ? 5 : 4;
            if (this.fireTimer % interval == 0 && this.level.layers[1].size() + this.level.layers[3].size() + this.level.layers[4].size() < 10) {
                this.enemyType = (byte)GraphicsUtil.random(6);
                if (this.enemyType == 2 || this.enemyType == 5)
                    this.laneCursor = 0;
                this.spawnedEnemy = (Enemy)this.level.spriteFactory.create(this.enemyType);
                int spacing = GraphicsUtil.random(4) + 5 << 3;
                this.spawnedEnemy.spawnFlying(this.spawnLanes[this.laneCursor], this.x - 45, this.y, spacing, this.level.attackMarkImage, true);
                this.level.layers[this.spawnLanes[this.laneCursor]].addElement(this.spawnedEnemy);
                if (this.laneCursor > 0) {
                    this.laneCursor--;
                } else {
                    this.laneCursor = 2;
                }
            }
            if (this.fireTimer < 0) {
                this.firing = false;
                this.animRow = 2;
                if (this.type == 17) {
                    Bullet blast = (Bullet)this.level.spriteFactory.create((byte)32);
                    blast.animRow = 1;
                    blast.setPosition(this.level.screenWidth - 50, this.level.screenHeight);
                    this.level.effects.addElement(blast);
                    this.level.onBlast();
                    this.level.centerAnimation.hurt();
                }
            }
        }
        // Every row plays backwards one frame every 2 updates, wrapping to the last frame.
        if (this.frameCount % 2 == 0) {
            if (this.frame > 0) {
                this.frame--;
            } else {
                this.frame = (byte)(this.animation.frames[this.animRow].length - 1);
            }
        }
    }

    /**
     * Takes damage from the player; once the life bar is empty the turret is defeated.
     */
    public final void hurt() {
        if (this.phase == 0)
            return;
        // Each hit while life remains shows effect 26 at centerAnimation. The first 16 only use up
        // hitsBeforeDamage, and the 17th costs a point and refills it to 5, so each later point
        // costs 6 hits: 26 points take 17 + 25 * 6 = 167 hits.
        if (this.life > 0) {
            Bullet effect = (Bullet)this.level.spriteFactory.create((byte)26);
            effect.setPosition(this.level.centerAnimation.x, this.level.centerAnimation.y);
            this.level.effects.addElement(effect);
            if (this.hitsBeforeDamage > 0) {
                this.hitsBeforeDamage--;
                return;
            }
            this.hitsBeforeDamage = 5;
            this.life--;
            return;
        }
        // The hit after the bar empties defeats the turret: effect 27 at centerAnimation and at
        // the turret, then a 30-update defeat countdown.
        Bullet playerEffect = (Bullet)this.level.spriteFactory.create((byte)27);
        playerEffect.setPosition(this.level.centerAnimation.x, this.level.centerAnimation.y);
        this.level.effects.addElement(playerEffect);
        Bullet turretEffect = (Bullet)this.level.spriteFactory.create((byte)27);
        turretEffect.setPosition(this.x, this.y);
        this.level.effects.addElement(turretEffect);
        this.phase = 0;
        this.defeatTimer = 30;
    }

    /**
     * Treats any hit as damage.
     */
    public final void onHit(int power) {
        // Power is ignored, so every hit counts like hurt.
        hurt();
    }
}
