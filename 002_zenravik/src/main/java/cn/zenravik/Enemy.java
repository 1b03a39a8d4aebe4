package cn.zenravik;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy extends Sprite {

    static final byte ENEMY_WALKER = 0;
    static final byte ENEMY_JUMPER = 1;
    static final byte ENEMY_POT = 2;
    static final byte ENEMY_RUNNER = 3;
    private static final byte ENEMY_FAST = 4;
    static final byte ENEMY_SHOOTER = 5;
    static final byte ENEMY_DRAGON = 6;
    static final byte BOSS = 7;
    static final byte GHOST = 10;
    static final byte ICE_DRAGON = 12;

    private static final byte ENEMY_STATE_WALK_LEFT = 0;
    private static final byte ENEMY_STATE_WALK_RIGHT = 1;
    private static final byte ENEMY_STATE_ATTACK = 2;
    private static final byte ENEMY_STATE_AIM = 3;
    private static final byte ENEMY_STATE_DYING = 4;
    private static final byte ENEMY_STATE_STAND = 5;
    private static final byte ENEMY_STATE_FLY = 6;

    private int speed = 1;
    private int halfWidth;
    private int halfHeight;

    private int time;
    private int nextTime;
    private byte facing;
    private int delay;
    private int stateTime;
    private Image image;
    private boolean flash;
    private int period = 3;
    private boolean landed = true;

    private boolean shooting;
    private int shotTimer;

    private int ammo = 3;

    private int lane;
    private boolean bouncing;

    private byte action;

    public Enemy(GameField game, Animation frames, byte kind) {
        super(game, frames, kind);
        halfWidth = frames.getFrameSize(0, 0)[0];
        halfHeight = frames.getFrameSize(0, 0)[1];
        mirrored = true;
        if (kind == ENEMY_FAST) {
            speed = 3;
        }
        if (kind == ENEMY_POT) {
            period = 5;
        }
    }

    public final void paint(Graphics graphics) {
        if (visible) {
            frames.draw(graphics, x, y, sequence, frame);
            if (flash) {
                graphics.drawImage(image, x - (image.getWidth() / 2), (y - halfHeight) - image.getHeight(), 0);
            }
        }
    }

    public final void spawn(int lane, int side, int facingIn, int speedIn, int delayIn, Image imageIn) {
        this.lane = lane;
        y = game.laneY[lane];
        if (side > 1) {
            x = side;
        } else {
            x = (game.width + ((game.width * side) + (halfWidth * side))) >> 1;
        }
        facing = (byte) facingIn;
        delay = delayIn;
        image = imageIn;
        speed = speedIn;
        if (kind == ENEMY_DRAGON) {
            facing = 3;
        }
        setAction(facing);
        nextTime = time + delay;
        visible = true;
    }

    public final void spawnFlying(int lane, int x, int y, int delayIn, Image imageIn, boolean bounces) {
        this.lane = lane;
        this.y = y;
        this.x = x;
        facing = ENEMY_STATE_FLY;
        delay = delayIn;
        nextTime = -1;
        image = imageIn;
        bouncing = true;
        setAction(facing);
        visible = true;
        facing = (byte) DrawUtil.random(2);
        sequence = (byte) (facing == 0 ? 0 : 1);
        if (kind == ENEMY_FAST) {
            speed = 3;
        } else {
            speed = DrawUtil.random(2) + 1;
        }
    }

    public final void update() {
        if (!visible) {
            return;
        }
        if (time == nextTime) {
            setAction(ENEMY_STATE_ATTACK);
        }
        switch (action) {
            case ENEMY_STATE_WALK_LEFT:
                if (time % period == 0) {
                    if (frame < frames.sequences[sequence].length - 1) {
                        frame++;
                    } else {
                        frame = 0;
                    }
                }
                x -= speed + 1;
                if (kind == ENEMY_POT && frame > 3) {
                    x += speed;
                }
                if (shooting) {
                    shotTimer--;
                    if (shotTimer < 0) {
                        visible = false;
                        game.score += 10;
                        Projectile shot = (Projectile) game.spritePool.obtain((byte) 25);
                        shot.setPosition(x, y);
                        game.laneEffects[lane].addElement(shot);
                    }
                }
                break;

            case ENEMY_STATE_WALK_RIGHT:
                if (time % period == 0) {
                    if (frame < frames.sequences[sequence].length - 1) {
                        frame++;
                    } else {
                        frame = 0;
                    }
                }
                x += speed;
                if (kind == ENEMY_POT && frame > 3) {
                    x -= speed;
                }
                if (shooting) {
                    shotTimer--;
                    if (shotTimer < 0) {
                        visible = false;
                        game.score += 10;
                        Projectile shot = (Projectile) game.spritePool.obtain((byte) 25);
                        shot.setPosition(x, y);
                        game.laneEffects[lane].addElement(shot);
                    }
                }
                break;

            case ENEMY_STATE_ATTACK:
                if (kind < 6) {
                    frame = 0;
                    if (stateTime < 40) {
                        if (stateTime % 6 == 0) {
                            flash = !flash;
                        }
                    } else {
                        setAction(ENEMY_STATE_AIM);
                    }
                }
                break;

            case ENEMY_STATE_AIM:
                switch (kind) {
                    case ENEMY_WALKER:
                    case ENEMY_JUMPER:
                    case ENEMY_RUNNER:
                        if (frame < frames.sequences[sequence].length - 1) {
                            frame++;
                        } else {
                            frame = 0;
                        }
                        if (stateTime > 20) {
                            game.player.tick();
                            setAction(facing);
                            nextTime = time + delay;
                        }
                        break;

                    case ENEMY_POT:
                        if (stateTime % 2 == 0) {
                            if (frame < frames.sequences[sequence].length - 1) {
                                frame++;
                            } else {
                                Projectile shot = (Projectile) game.spritePool.obtain((byte) 32);
                                shot.sequence = 1;
                                shot.setPosition(game.width, game.height);
                                game.effects.addElement(shot);
                                game.playerHit();
                                game.player.tick();
                                setAction(facing);
                                nextTime = time + delay;
                            }
                        }
                        break;

                    case ENEMY_FAST:
                        if (stateTime % 3 == 0) {
                            if (frame < frames.sequences[sequence].length - 1) {
                                frame++;
                            } else {
                                game.player.tick();
                                setAction(facing);
                                nextTime = time + delay;
                            }
                        }
                        break;

                    case ENEMY_SHOOTER:
                        if (stateTime % 2 == 0) {
                            if (frame < frames.sequences[sequence].length - 1) {
                                frame++;
                            } else {
                                Projectile shot = (Projectile) game.spritePool.obtain((byte) 32);
                                shot.setPosition(game.width, game.height);
                                shot.sequence = 1;
                                game.effects.addElement(shot);
                                game.playerHit();
                                game.player.tick();
                                setAction(facing);
                                nextTime = time + delay;
                            }
                        }
                        break;

                    case ENEMY_DRAGON:
                        if (frame < frames.sequences[sequence].length - 1) {
                            if (stateTime % 2 == 0) {
                                frame++;
                            }
                        } else {
                            if (landed) {
                                landed = false;
                                game.player.tick();
                            }
                            y += 6;
                            if (y > game.height + halfHeight) {
                                visible = false;
                            }
                        }
                        break;
                }
                break;

            case ENEMY_STATE_DYING:
                if (kind == ENEMY_DRAGON) {
                    if (frame < frames.sequences[sequence].length - 1 && (stateTime % 3 == 0)) {
                        frame++;
                    }
                    y += 8;
                    if (y > game.height + halfHeight) {
                        visible = false;
                    }
                } else if (frame < frames.sequences[sequence].length - 1) {
                    if (stateTime % 3 == 0) {
                        frame++;
                    }
                } else {
                    visible = false;
                    game.score += 10;
                }
                break;

            case ENEMY_STATE_STAND:
                frame = 0;
                break;

            case ENEMY_STATE_FLY:
                y += speed;
                if (facing == 0) {
                    x -= speed;
                } else {
                    x += speed;
                }
                if (time % period == 0) {
                    if (frame < frames.sequences[sequence].length - 1) {
                        frame++;
                    } else {
                        frame = 0;
                    }
                }
                if (y > game.laneY[lane]) {
                    y -= speed;
                    setAction(facing);
                    nextTime = time + delay;
                    if (kind == ENEMY_FAST) {
                        speed = 3;
                    } else {
                        speed = DrawUtil.random(2) + 1;
                    }
                }
                break;
        }
        if (action != 2) {
            flash = false;
        }
        if (game.scrolling) {
            x += 1;
        }
        if (!bouncing) {
            if (x < -halfWidth || x > game.width + halfWidth) {
                visible = false;
            }
        } else if (x < (halfWidth / 2)) {
            facing = 1;
            setAction(facing);

        } else if (x > (game.width - (halfWidth / 2))) {
            facing = 0;
            setAction(facing);
        }
        time++;
        stateTime++;
    }

    public final void setState(int state) {
        if (kind < 7) {
            if (kind == ENEMY_DRAGON) {
                sequence = 0;
                frame = 0;
                action = ENEMY_STATE_DYING;
                return;
            }
            if (state == 1) {
                shooting = true;
                setAction(facing);
                shotTimer = 2;
            } else if (state != 0 || ammo <= 0) {
                setAction(ENEMY_STATE_DYING);
                Projectile shot = (Projectile) game.spritePool.obtain((byte) 24);
                shot.setPosition(x, y);
                game.laneEffects[lane].addElement(shot);
            } else {
                ammo--;
                Projectile shot = (Projectile) game.spritePool.obtain((byte) 33);
                shot.setPosition(game.player.x, game.player.y);
                game.effects.addElement(shot);
            }
        } else if (kind == BOSS) {
            visible = false;
            Projectile shot = (Projectile) game.spritePool.obtain((byte) 21);
            shot.setPosition(x, y - 10);
            shot.mirrored = true;
            game.effects.addElement(shot);
        } else if (kind == ICE_DRAGON && state == 1) {
            visible = false;
            Projectile shot = (Projectile) game.spritePool.obtain((byte) 28);
            shot.setPosition(x, y);
            game.laneEffects[lane].addElement(shot);
        }
        nextTime = -1;
    }

    private void setAction(byte newAction) {
        action = newAction;
        stateTime = 0;
        frame = 0;
        if (kind == GHOST) {
            sequence = action;
            sequence -= 3;
        } else {
            if (action == ENEMY_STATE_STAND) {
                sequence = 0;
            } else if (action == ENEMY_STATE_FLY) {
                sequence = 2;
            } else {
                sequence = action;
            }
            if (kind == ENEMY_DRAGON) {
                sequence = 0;
            }
        }
    }
}
