package cn.zenravik;

import javax.microedition.lcdui.Graphics;

public final class Turret extends Sprite {
    private byte mode;
    private int frameCount;
    private int range;
    private int ammo = 20;
    private boolean firing;
    private int fireTimer;
    private byte weaponType;
    private Enemy missile;
    private int[] spawnLanes = {1, 3, 4};
    private int laneCursor = 0;
    private int phase = 1;
    private int recoverTimer;
    private int reloadTimer;

    /**
     * Places the turret just past the right edge on lane 4.
     */
    public Turret(GameScene gameScene, Animation level, byte partCode) {
        super(gameScene, level, partCode);
        this.range = level.getInstance(0, 2)[0];
        this.x = gameScene.screenWidth + this.range;
        this.y = gameScene.speedTable[4];
        this.mode = 1;
        this.animRow = 0;
        this.alive = true;
        this.reloadTimer = 16;
        this.ammo = 26;
        gameScene.layers[4].addElement(this);
    }

    /**
     * Paints the turret and its life bar overlay.
     */
    public final void paint(Graphics g) {
        if (!this.alive)
            return;
        super.paint(g);
        GraphicsUtil.drawImageRegion(g, this.level.lifeBarImage, 0, 0, 27, 6, 0, this.x - 20, this.y - 70, 0);
        GraphicsUtil.drawImageRegion(g, this.level.lifeBarImage, 0, 6, this.ammo, 6, 0, this.x - 20, this.y - 70, 0);
    }

    /**
     * Moves the turret back and forth, spawns enemies at set points, and clears targetable sprites after its defeat.
     */
    public final void update() {
        if (!this.alive)
            return;
        this.frameCount++;
        if (this.phase == 0) {
            if (this.recoverTimer > 0) {
                this.recoverTimer--;
            } else {
                this.level.score += 2000;
                this.alive = false;
            }
            if (this.recoverTimer == 16) {
                for (int i = this.level.layers[1].size() - 1; i >= 0; i--) {
                    Sprite sprite;
                    if ((sprite = (Sprite)this.level.layers[1].elementAt(i)).targetable) {
                        sprite.alive = false;
                        Bullet effect = (Bullet)this.level.spriteFactory.create((byte)21);
                        effect.setPosition(sprite.x, sprite.y - 10);
                        this.level.layers[1].addElement(effect);
                    }
                }
                for (int j = this.level.layers[3].size() - 1; j >= 0; j--) {
                    Sprite sprite;
                    if ((sprite = (Sprite)this.level.layers[3].elementAt(j)).targetable) {
                        sprite.alive = false;
                        Bullet effect = (Bullet)this.level.spriteFactory.create((byte)21);
                        effect.setPosition(sprite.x, sprite.y - 10);
                        this.level.layers[3].addElement(effect);
                    }
                }
                for (int k = this.level.layers[4].size() - 1; k >= 0; k--) {
                    Sprite sprite;
                    if ((sprite = (Sprite)this.level.layers[4].elementAt(k)).targetable) {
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
                if (this.x + 45 == (this.level.screenWidth << 1) / 3 || this.x + 45 == this.level.screenWidth / 2 || this.x + 45 == this.level.screenWidth / 3) {
                    this.firing = true;
                    this.animRow = (byte)(this.animRow + 1);
                    this.frame = (byte)(this.animation.frames[this.animRow].length - 1);
                    this.fireTimer = (this.type == 17) ? 34 : 20;
                }
                if (this.x < -this.range) {
                    this.mode = 2;
                    this.animRow = 2;
                }
            } else {
                this.fireTimer--;
                int interval = (this.type == 17) ? 5 : 4;
                if (this.fireTimer % interval == 0 && this.level.layers[1].size() + this.level.layers[3].size() + this.level.layers[4].size() < 10) {
                    this.weaponType = (byte)GraphicsUtil.random(6);
                    if (this.weaponType == 2 || this.weaponType == 5)
                        this.laneCursor = 0;
                    this.missile = (Enemy)this.level.spriteFactory.create(this.weaponType);
                    int missileY = GraphicsUtil.random(4) + 5 << 3;
                    this.missile.spawnFlying(this.spawnLanes[this.laneCursor], this.x + 45, this.y, missileY, this.level.attackMarkImage, true);
                    this.level.layers[this.spawnLanes[this.laneCursor]].addElement(this.missile);
                    if (this.laneCursor > 0) {
                        this.laneCursor--;
                    } else {
                        this.laneCursor = 2;
                    }
                }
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
                this.animRow = (byte)(this.animRow + 1);
                this.frame = (byte)(this.animation.frames[this.animRow].length - 1);
                this.fireTimer = (this.type == 17) ? 34 : 20;
            }
            if (this.x > this.level.screenWidth + this.range) {
                this.mode = 1;
                this.animRow = 0;
            }
        } else {
            this.fireTimer--;
            int interval = (this.type == 17) ? 5 : 4;
            if (this.fireTimer % interval == 0 && this.level.layers[1].size() + this.level.layers[3].size() + this.level.layers[4].size() < 10) {
                this.weaponType = (byte)GraphicsUtil.random(6);
                if (this.weaponType == 2 || this.weaponType == 5)
                    this.laneCursor = 0;
                this.missile = (Enemy)this.level.spriteFactory.create(this.weaponType);
                int missileY = GraphicsUtil.random(4) + 5 << 3;
                this.missile.spawnFlying(this.spawnLanes[this.laneCursor], this.x - 45, this.y, missileY, this.level.attackMarkImage, true);
                this.level.layers[this.spawnLanes[this.laneCursor]].addElement(this.missile);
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
        if (this.ammo > 0) {
            Bullet effect = (Bullet)this.level.spriteFactory.create((byte)26);
            effect.setPosition(this.level.centerAnimation.x, this.level.centerAnimation.y);
            this.level.effects.addElement(effect);
            if (this.reloadTimer > 0) {
                this.reloadTimer--;
                return;
            }
            this.reloadTimer = 5;
            this.ammo--;
            return;
        }
        Bullet playerEffect = (Bullet)this.level.spriteFactory.create((byte)27);
        playerEffect.setPosition(this.level.centerAnimation.x, this.level.centerAnimation.y);
        this.level.effects.addElement(playerEffect);
        Bullet turretEffect = (Bullet)this.level.spriteFactory.create((byte)27);
        turretEffect.setPosition(this.x, this.y);
        this.level.effects.addElement(turretEffect);
        this.phase = 0;
        this.recoverTimer = 30;
    }

    /**
     * Treats any hit as damage.
     */
    public final void onHit(int input) {
        hurt();
    }
}
