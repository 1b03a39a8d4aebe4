/*
 * A ground enemy that update moves one tick at a time through a small state machine: states 0 and
 * 1 walk left and right, 2 blinks a warning mark, 3 attacks the player in a way chosen by type, 4
 * dies, 5 holds frame 0 and 6 drops onto a lane. One object is reused through setup, which starts
 * a walker on a lane, or spawnFlying, which starts a drop. Both set nextStateAge, the age at which
 * a walker turns to the warning and then to its attack. onHit turns a hit into burning, a dodge,
 * death or an effect sprite, and setState keeps the animation row in step with the state.
 */
package cn.zenravik;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy extends Sprite {
    /**
     * Pixels per tick; walking left moves one more than this.
     */
    private int speed = 1;
    /**
     * Size of frame 0 of row 0, used for every row in the edge tests and in placing the mark.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Ticks lived; it only counts up and is never reset, so nextStateAge is always set relative to
     * it.
     */
    private int age;
    /**
     * The age at which the warning starts; -1 never matches, because age counts up from 0.
     */
    private int nextStateAge;
    /**
     * The walking state, 0 or 1, that the enemy returns to after an attack, a burn start or a
     * landing; setup and spawnFlying briefly store other states in it.
     */
    private byte direction;
    /**
     * Ticks of walking between the end of one attack and the next warning.
     */
    private int stateDuration;
    /**
     * Ticks since the last setState; the warning, attack and death timings count on it.
     */
    private int stateAge;
    private Image markImage;
    private boolean blinking;
    /**
     * Walking and dropping frames advance only on ticks where age is a multiple of this.
     */
    private int frameInterval = 3;
    /**
     * Makes a type 6 attack hurt the player once, however long its fall lasts.
     */
    private boolean firstFrame = true;
    /**
     * Set by a power 1 hit; with burnTicks starting at 2 the walker dies on the third walking tick
     * after, as the count goes 2, 1, 0, -1.
     */
    private boolean burning;
    private int burnTicks;
    /**
     * Power 0 hits shrugged off before one of them kills.
     */
    private int dodgesLeft = 3;
    /**
     * Index into level.speedTable, which gives the lane's y, and into level.layers, where the
     * lane's death effects go.
     */
    private int laneIndex;
    /**
     * Set by spawnFlying and kept after landing: such an enemy turns at the screen edges instead
     * of leaving.
     */
    private boolean flying;
    private byte state;

    /**
     * Caches the frame size and marks the enemy as targetable.
     */
    public Enemy(GameScene level, Animation animation, byte type) {
        super(level, animation, type);
        this.frameWidth = animation.getInstance(0, 0)[0];
        this.frameHeight = animation.getInstance(0, 0)[1];
        this.targetable = true;
        // Type defaults; setup replaces speed, and spawnFlying sets 3 again for type 4.
        if (type == 4)
            this.speed = 3;
        if (type == 2)
            this.frameInterval = 5;
    }

    /**
     * Paints the enemy and, while blinking, the warning mark above it.
     */
    public final void paint(Graphics g) {
        if (!this.alive)
            return;
        this.animation.draw(g, this.x, this.y, this.animRow, this.frame);
        // Frames stand on their bottom centre, so y - frameHeight is the frame's top; the mark is
        // centred on x just above it, placed by its top-left corner.
        if (this.blinking)
            g.drawImage(this.markImage, this.x - this.markImage.getWidth() / 2, this.y - this.frameHeight - this.markImage.getHeight(), 0);
    }

    /**
     * Reuses the enemy as a walker entering on the given lane.
     */
    public final void setup(int layer, int spawnX, int spawnState, int spawnSpeed, int spawnDelay, Image mark) {
        this.laneIndex = layer;
        this.y = this.level.speedTable[layer];
        // spawnX above 1 is an absolute x; otherwise the shift applies to the whole sum, so with
        // screen width 240 and frame width 40, spawnX 1 gives (240 + 240 + 40) >> 1 = 260, just
        // off the right edge, -1 gives -20, just off the left, and 0 gives 120.
        if (spawnX > 1) {
            this.x = spawnX;
        } else {
            this.x = this.level.screenWidth + this.level.screenWidth * spawnX + this.frameWidth * spawnX >> 1;
        }
        this.direction = (byte)spawnState;
        this.stateDuration = spawnDelay;
        this.markImage = mark;
        this.speed = spawnSpeed;
        // Type 6 starts at once in its attack state 3, whatever spawnState says.
        if (this.type == 6)
            this.direction = 3;
        setState(this.direction);
        // The first warning comes stateDuration ticks from now.
        this.nextStateAge = this.age + this.stateDuration;
        this.alive = true;
    }

    /**
     * Reuses the enemy as a unit dropping from the given point onto the given lane.
     */
    public final void spawnFlying(int layer, int spawnX, int spawnY, int spawnDelay, Image mark, boolean temporary) {
        this.laneIndex = layer;
        this.y = spawnY;
        this.x = spawnX;
        // setState(6) starts the drop; direction is then reused for the sideways drift and animRow
        // is set again from it, so the drop plays the walking row of that side.
        this.direction = 6;
        this.stateDuration = spawnDelay;
        // No warning during the drop; landing in update schedules it.
        this.nextStateAge = -1;
        this.markImage = mark;
        this.flying = true;
        setState(this.direction);
        this.alive = true;
        this.direction = (byte)GraphicsUtil.random(2);
        this.animRow = (byte)(this.direction == 0 ? 0 : 1);
        if (this.type == 4) {
            this.speed = 3;
            return;
        }
        // Speed 1 or 2, drawn again on landing.
        this.speed = GraphicsUtil.random(2) + 1;
    }

    /**
     * Advances enemy movement, warning, attack, death and drop states.
     */
    public final void update() {
        if (!this.alive)
            return;
        // Checked before the switch, so on that tick the warning replaces whatever state the enemy
        // is in and is handled with stateAge 0.
        if (this.age == this.nextStateAge)
            setState((byte)2);
        switch (this.state) {
            case 0:
                if (this.age % this.frameInterval == 0) {
                    if (this.frame < this.animation.frames[this.animRow].length - 1) {
                        this.frame++;
                    } else {
                        this.frame = 0;
                    }
                }
                this.x -= this.speed + 1;
                // Type 2 gives the speed back on frames above 3, so it creeps 1 px per tick during
                // them.
                if (this.type == 2 && this.frame > 3)
                    this.x += this.speed;
                if (this.burning) {
                    this.burnTicks--;
                    // The death effect goes into the lane's layer rather than level.effects.
                    if (this.burnTicks < 0) {
                        this.alive = false;
                        this.level.score += 10;
                        Bullet effect = (Bullet)this.level.spriteFactory.create((byte)25);
                        effect.setPosition(this.x, this.y);
                        this.level.layers[this.laneIndex].addElement(effect);
                    }
                }
                break;
            case 1:
                if (this.age % this.frameInterval == 0) {
                    if (this.frame < this.animation.frames[this.animRow].length - 1) {
                        this.frame++;
                    } else {
                        this.frame = 0;
                    }
                }
                this.x += this.speed;
                // On frames above 3 type 2 cancels the step and stands still.
                if (this.type == 2 && this.frame > 3)
                    this.x -= this.speed;
                if (this.burning) {
                    this.burnTicks--;
                    if (this.burnTicks < 0) {
                        this.alive = false;
                        this.level.score += 10;
                        Bullet effect = (Bullet)this.level.spriteFactory.create((byte)25);
                        effect.setPosition(this.x, this.y);
                        this.level.layers[this.laneIndex].addElement(effect);
                    }
                }
                break;
            case 2:
                // Types 6 and up do nothing here and stay in state 2.
                if (this.type < 6) {
                    this.frame = 0;
                    // 40 ticks of warning, the mark toggling at stateAge 0, 6, up to 36, seven
                    // times; then the attack starts.
                    if (this.stateAge < 40) {
                        if (this.stateAge % 6 == 0)
                            this.blinking = !this.blinking;
                        break;
                    }
                    setState((byte)3);
                }
                break;
            case 3:
                switch (this.type) {
                    case 0:
                    case 1:
                    case 3:
                        // These types loop the attack row every tick and hurt the player once
                        // stateAge passes 20, then walk on until the next warning.
                        if (this.frame < this.animation.frames[this.animRow].length - 1) {
                            this.frame++;
                        } else {
                            this.frame = 0;
                        }
                        if (this.stateAge > 20) {
                            this.level.centerAnimation.hurt();
                            setState(this.direction);
                            this.nextStateAge = this.age + this.stateDuration;
                        }
                        break;
                    case 2:
                        // Types 2 and 5 play the row once, a frame every second tick; at its last
                        // frame a row 1 blast is anchored at the point (screenWidth,
                        // screenHeight), level.onBlast runs and the player is hurt.
                        if (this.stateAge % 2 == 0) {
                            if (this.frame < this.animation.frames[this.animRow].length - 1) {
                                this.frame++;
                            } else {
                                Bullet blast = (Bullet)this.level.spriteFactory.create((byte)32);
                                blast.animRow = 1;
                                blast.setPosition(this.level.screenWidth, this.level.screenHeight);
                                this.level.effects.addElement(blast);
                                this.level.onBlast();
                                this.level.centerAnimation.hurt();
                                setState(this.direction);
                                this.nextStateAge = this.age + this.stateDuration;
                            }
                        }
                        break;
                    case 4:
                        // Type 4 plays the row once, a frame every third tick, and hurts on its
                        // last frame.
                        if (this.stateAge % 3 == 0) {
                            if (this.frame < this.animation.frames[this.animRow].length - 1) {
                                this.frame++;
                            } else {
                                this.level.centerAnimation.hurt();
                                setState(this.direction);
                                this.nextStateAge = this.age + this.stateDuration;
                            }
                        }
                        break;
                    case 5:
                        if (this.stateAge % 2 == 0) {
                            if (this.frame < this.animation.frames[this.animRow].length - 1) {
                                this.frame++;
                            } else {
                                Bullet blast = (Bullet)this.level.spriteFactory.create((byte)32);
                                blast.setPosition(this.level.screenWidth, this.level.screenHeight);
                                blast.animRow = 1;
                                this.level.effects.addElement(blast);
                                this.level.onBlast();
                                this.level.centerAnimation.hurt();
                                setState(this.direction);
                                this.nextStateAge = this.age + this.stateDuration;
                            }
                        }
                        break;
                    case 6:
                        // Type 6 plays the row a frame every second tick, hurts once on reaching
                        // the last frame, then falls 6 px a tick until wholly below the screen.
                        if (this.frame < this.animation.frames[this.animRow].length - 1) {
                            if (this.stateAge % 2 == 0)
                                this.frame++;
                            break;
                        }
                        if (this.firstFrame) {
                            this.firstFrame = false;
                            this.level.centerAnimation.hurt();
                        }
                        this.y += 6;
                        if (this.y > this.level.screenHeight + this.frameHeight)
                            this.alive = false;
                        break;
                }
                break;
            case 4:
                // A hit type 6 falls 8 px a tick and dies off screen without score; the others
                // play the death row a frame every third tick and score 10 at its end.
                if (this.type == 6) {
                    if (this.frame < this.animation.frames[this.animRow].length - 1 && this.stateAge % 3 == 0)
                        this.frame++;
                    this.y += 8;
                    if (this.y > this.level.screenHeight + this.frameHeight)
                        this.alive = false;
                    break;
                }
                if (this.frame < this.animation.frames[this.animRow].length - 1) {
                    if (this.stateAge % 3 == 0)
                        this.frame++;
                    break;
                }
                this.alive = false;
                this.level.score += 10;
                break;
            case 5:
                this.frame = 0;
                break;
            case 6:
                // The drop moves by speed both down and sideways; once past the lane's y it steps
                // back one move, starts walking and schedules the warning.
                this.y += this.speed;
                if (this.direction == 0) {
                    this.x -= this.speed;
                } else {
                    this.x += this.speed;
                }
                if (this.age % this.frameInterval == 0) {
                    if (this.frame < this.animation.frames[this.animRow].length - 1) {
                        this.frame++;
                    } else {
                        this.frame = 0;
                    }
                }
                if (this.y > this.level.speedTable[this.laneIndex]) {
                    this.y -= this.speed;
                    setState(this.direction);
                    this.nextStateAge = this.age + this.stateDuration;
                    if (this.type == 4) {
                        this.speed = 3;
                        break;
                    }
                    this.speed = GraphicsUtil.random(2) + 1;
                }
                break;
        }
        // Blinking lasts only while in state 2.
        if (this.state != 2)
            this.blinking = false;
        // Scrolling shifts every enemy 1 px right each tick.
        if (this.level.scrolling)
            this.x++;
        // Walkers die once wholly beyond either side; flying ones turn back within half a frame of
        // an edge, restarting the walk in the new direction whatever state they are in.
        if (!this.flying) {
            if (this.x < -this.frameWidth || this.x > this.level.screenWidth + this.frameWidth)
                this.alive = false;
        } else if (this.x < this.frameWidth / 2) {
            this.direction = 1;
            setState(this.direction);
        } else if (this.x > this.level.screenWidth - this.frameWidth / 2) {
            this.direction = 0;
            setState(this.direction);
        }
        // Counters advance last, so a state set during this tick's switch starts its next tick
        // with stateAge 1.
        this.age++;
        this.stateAge++;
    }

    /**
     * Applies a hit of the given power: burning, dodge, death or drop effects depending on the type.
     */
    public final void onHit(int power) {
        if (this.type < 7) {
            // Type 6 goes straight to dying without setState, so stateAge keeps counting, and it
            // returns before the line that cancels the warning.
            if (this.type == 6) {
                this.animRow = 0;
                this.frame = 0;
                this.state = 4;
                return;
            }
            // Power 1 starts the burn and restarts the walk; power 0 spends one of three dodges,
            // showing effect 33 at the sight and leaving the enemy unharmed; any other power, or
            // power 0 after the dodges, starts death with effect 24 in the lane's layer.
            if (power == 1) {
                this.burning = true;
                setState(this.direction);
                this.burnTicks = 2;
            } else if (power == 0 && this.dodgesLeft > 0) {
                this.dodgesLeft--;
                Bullet effect = (Bullet)this.level.spriteFactory.create((byte)33);
                effect.setPosition(this.level.centerAnimation.x, this.level.centerAnimation.y);
                this.level.effects.addElement(effect);
            } else {
                setState((byte)4);
                Bullet effect = (Bullet)this.level.spriteFactory.create((byte)24);
                effect.setPosition(this.x, this.y);
                this.level.layers[this.laneIndex].addElement(effect);
            }
        } else if (this.type == 7) {
            this.alive = false;
            Bullet effect = (Bullet)this.level.spriteFactory.create((byte)21);
            effect.setPosition(this.x, this.y - 10);
            effect.targetable = true;
            this.level.effects.addElement(effect);
        } else if (this.type == 12 && power == 1) {
            this.alive = false;
            Bullet effect = (Bullet)this.level.spriteFactory.create((byte)28);
            effect.setPosition(this.x, this.y);
            this.level.layers[this.laneIndex].addElement(effect);
        }
        // Every hit that reaches here cancels the pending warning, a dodge or an ignored hit
        // included; only an attack's end or a landing schedules a new one.
        this.nextStateAge = -1;
    }

    /**
     * Sets the actor animation state and remaps the animation row for the enemy specifics.
     */
    private void setState(byte state) {
        this.state = state;
        this.stateAge = 0;
        this.frame = 0;
        // Type 10 maps state 3 to row 0, 4 to row 1 and 6 to row 3.
        if (this.type == 10) {
            this.animRow = this.state;
            this.animRow -= 3;
            return;
        }
        // Other types use the state as the row, except state 5 on row 0 and the drop on row 2;
        // type 6 has everything on row 0.
        if (this.state != 5) {
            if (this.state == 6) {
                this.animRow = 2;
            } else {
                this.animRow = this.state;
            }
        } else {
            this.animRow = 0;
        }
        if (this.type == 6)
            this.animRow = 0;
    }
}
