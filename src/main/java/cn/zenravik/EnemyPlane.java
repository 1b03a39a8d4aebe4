/*
 * A boss plane crosses the screen sideways on a randomly chosen layer and pauses near one third
 * and two thirds of the screen width. After each pause it switches to an attack animation for 10
 * ticks, spawning flying enemies and calling the centre animation's hurt(). update() runs the
 * phase state machine, and reset() places the plane at a random edge and lane. hurt() and onHit()
 * drain a 27-point life bar drawn by paint(), refill it twice through reset(), then set speed to
 * zero so update() counts down and awards score.
 */
package cn.zenravik;

import javax.microedition.lcdui.Graphics;

public final class EnemyPlane extends Sprite {
	private int life;

	private int frameWidth;

	/**
	 * 0 moves right, 1 moves left, 2 attacks moving right, 3 attacks moving left.
	 */
	private byte phase;

	/**
	 * Pixels per update; zero marks the destroyed state, in which update() only counts down
	 * waitTimer.
	 */
	private int speed;

	private boolean pausing;

	private int waitTimer;

	private int respawnsLeft;

	private int drawOffset;

	private int lane;

	private int spawnIndex;

	public EnemyPlane(GameScene level, Animation animation, byte type) {
		super(level, animation, type);
		frameWidth = animation.getInstance(0, 0)[0];
		life = 27;
		respawnsLeft = 2;
	}

	public final void reset(int speed) {
		x = GraphicsUtil.random(2) == 0 ? level.screenWidth + frameWidth : -frameWidth;
		// Removing from the old lane's layer first keeps the plane in only one layer; on the first
		// call lane is still 0.
		level.layers[lane].removeElement(this);
		lane = level.levelTable[GraphicsUtil.random(3)];
		y = level.speedTable[lane];
		level.layers[lane].addElement(this);
		// Entering from the left means travelling right; each attack row is the movement row plus
		// one (3 or 1).
		if (x < 0) {
			phase = 0;
			animRow = 2;
			drawOffset = -22;
		} else {
			phase = 1;
			animRow = 0;
			drawOffset = -5;
		}
		// Frames play from the last index down to 0, then wrap.
		frame = (byte) (animation.frames[animRow].length - 1);
		this.speed = speed;
		pausing = false;
		alive = true;
	}
	public final void update() {
		if (!alive) {
			return;
		} else if (speed == 0) {
			if (waitTimer > 0) {
				waitTimer--;
			} else {
				alive = false;
				level.score += 2000;// change score
			}
			return;
		}
		if (frame > 0) {
			frame--;
		} else {
			frame = (byte) (animation.frames[animRow].length - 1);
		}
		switch (phase) {
		case 0:
			x += speed;
			// Leaving past the far edge re-enters at a random edge with unchanged life.
			if (x > level.screenWidth + frameWidth) {
				reset(speed);
				return;
			}
			if (pausing) {
				if (waitTimer > 0) {
					waitTimer--;
				} else {
					pausing = false;
					waitTimer = 10;
					animRow++;
					frame = (byte) (animation.frames[animRow].length - 1);
					phase = 2;
					return;
				}
			}
			break;
		case 1:
			x -= speed;
			if (x < -frameWidth) {
				reset(speed);
				return;
			}
			if (pausing) {
				if (waitTimer > 0) {
					waitTimer--;
				} else {
					pausing = false;
					waitTimer = 10;
					animRow++;
					frame = (byte) (animation.frames[animRow].length - 1);
					phase = 3;
					return;
				}
			}
			break;
		case 2:
			x += speed;
			if (waitTimer > 0) {
				waitTimer--;
			} else {
				animRow--;
				frame = (byte) (animation.frames[animRow].length - 1);
				phase = 0;
				level.centerAnimation.hurt();
			}
			// New enemies are spawned only while layers 1, 3 and 4 together hold fewer than 5
			// elements.
			if (level.layers[1].size() + level.layers[3].size()
					+ level.layers[4].size() < 5) {
				byte kind = (byte) GraphicsUtil.random(6);
				if (kind == 2 || kind == 5) {
					spawnIndex = 0;
				}
				Enemy enemy = (Enemy) level.spriteFactory.create(kind);
				// Addition binds before the shift, so a random value of 2 gives (2+5)<<4 = 112;
				// case 3 shifts by 3 instead.
				int spacing = GraphicsUtil.random(4) + 5 << 4;
				enemy.spawnFlying(level.levelTable[spawnIndex], x + 45, y, spacing, level.attackMarkImage,
						true);
				level.layers[level.levelTable[spawnIndex]].addElement(enemy);
				// spawnIndex cycles 2, 1, 0, 2; kinds 2 and 5 force it to 0 first.
				if (spawnIndex > 0) {
					spawnIndex--;
				} else {
					spawnIndex = 2;
				}
			}
			break;
		case 3:
			x -= speed;
			if (waitTimer > 0) {
				waitTimer--;
			} else {
				animRow--;
				frame = (byte) (animation.frames[animRow].length - 1);
				phase = 1;
				level.centerAnimation.hurt();
			}
			if (level.layers[1].size() + level.layers[3].size()
					+ level.layers[4].size() < 5) {
				byte kind = (byte) GraphicsUtil.random(6);
				if (kind == 2 || kind == 5) {
					spawnIndex = 0;
				}
				Enemy enemy = (Enemy) level.spriteFactory.create(kind);
				int spacing = GraphicsUtil.random(4) + 5 << 3;
				enemy.spawnFlying(level.levelTable[spawnIndex], x + 45, y, spacing, level.attackMarkImage,
						true);
				level.layers[level.levelTable[spawnIndex]].addElement(enemy);
				if (spawnIndex > 0) {
					spawnIndex--;
				} else {
					spawnIndex = 2;
				}
			}
			break;
		}
		// For a width of 240, a pause starts at x 81 to 84 or 161 to 164.
		if (!pausing && (x > level.screenWidth / 3
				&& x < level.screenWidth / 3 + 5 || x > level.screenWidth * 2 / 3
				&& x < level.screenWidth * 2 / 3 + 5)) {
			pausing = true;
			waitTimer = 20;
		}
	}
	public final void paint(Graphics graphics) {
		super.paint(graphics);
		if (!alive) {
			return;
		}
		// The full 27-pixel strip is drawn from row 0, then a strip from row 6 whose width equals
		// the remaining life.
		GraphicsUtil.drawImageRegion(graphics, level.lifeBarImage, 0, 0, 27, 6, 0, x + drawOffset,
				y - 50, 0);
		GraphicsUtil.drawImageRegion(graphics, level.lifeBarImage, 0, 6, life, 6, 0, x + drawOffset,
				y - 50, 0);
	}	
	public final void hurt() {
		if (speed == 0) {
			return;
		} else if (life > 0) {
			Bullet bullet = (Bullet) level.spriteFactory.create((byte) 26);
			bullet.setPosition(level.centerAnimation.x, level.centerAnimation.y);
			level.effects.addElement(bullet);
			life--;
			// A hit cancels any attack by stepping back to the movement row and phase.
			if (phase == 3) {
				animRow--;
				phase = 1;
			} else if (phase == 2) {
				animRow--;
				phase = 0;
			}
			pausing = false;
		} else if (respawnsLeft > 0) {
			Bullet bullet = (Bullet) level.spriteFactory.create((byte) 21);
			bullet.setPosition(level.centerAnimation.x, level.centerAnimation.y);
			level.effects.addElement(bullet);
			respawnsLeft--;
			reset(speed);
			life = 27;
		} else {
			Bullet bullet = (Bullet) level.spriteFactory.create((byte) 27);
			bullet.setPosition(level.centerAnimation.x, level.centerAnimation.y);
			level.effects.addElement(bullet);
			speed = 0;
			waitTimer = 10;
		}
	}
	/**
	 * Only power 1 does damage, and it neither cancels attacks nor adds an effect until life
	 * reaches zero.
	 */
	public final void onHit(int power) {
		if (speed == 0) {
			return;
		} else if (power == 1) {
			if (life > 0) {
				life--;
			} else if (respawnsLeft > 0) {
				Bullet bullet = (Bullet) level.spriteFactory.create((byte) 21);
				bullet.setPosition(level.centerAnimation.x, level.centerAnimation.y);
				level.effects.addElement(bullet);
				respawnsLeft--;
				reset(speed);
				life = 27;
			} else {
				Bullet bullet = (Bullet) level.spriteFactory.create((byte) 27);
				bullet.setPosition(level.centerAnimation.x, level.centerAnimation.y);
				level.effects.addElement(bullet);
				speed = 0;
				waitTimer = 10;
			}
		}
	}
}
