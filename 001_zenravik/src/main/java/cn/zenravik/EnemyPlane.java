package cn.zenravik;

import javax.microedition.lcdui.Graphics;

public final class EnemyPlane extends Actor {
	private int ammo;

	private int halfWidth;

	private byte phase;

	private int speed;

	private boolean pausing;

	private int waitTimer;

	private int reloads;

	private int drawOffset;

	private int lane;

	private int spawnIndex;

	public EnemyPlane(Scene scene, Level level, byte type) {
		super(scene, level, type);
		halfWidth = level.getFrameSize(0, 0)[0];
		ammo = 27;
		reloads = 2;
	}

	public final void reset(int speed) {
		x = Tools.random(2) == 0 ? scene.width + halfWidth : -halfWidth;
		scene.laneActors[lane].removeElement(this);
		lane = scene.laneIds[Tools.random(3)];
		y = scene.laneY[lane];
		scene.laneActors[lane].addElement(this);
		if (x < 0) {
			phase = 0;
			action = 2;
			drawOffset = -22;
		} else {
			phase = 1;
			action = 0;
			drawOffset = -5;
		}
		Level lv = level;
		byte idx = action;
		Level lvCopy = lv;
		frame = ((byte) (lv.animations[idx].length - 1));
		this.speed = speed;
		pausing = false;
		active = true;
	}
	public final void update() {
		if (!active) {
			return;
		} else if (speed == 0) {
			if (waitTimer > 0) {
				waitTimer--;
			} else {
				active = false;
				scene.score += 2000;// change score
			}
			return;
		}
		if (frame > 0) {
			frame--;
		} else {
			Level lv = level;
			byte idx = action;
			Level lvCopy = lv;
			frame = ((byte) (lv.animations[idx].length - 1));
		}
		switch (phase) {
		case 0:
			x += speed;
			if (x > scene.width + halfWidth) {
				reset(speed);
				return;
			}
			if (pausing) {
				if (waitTimer > 0) {
					waitTimer--;
				} else {
					pausing = false;
					waitTimer = 10;
					action++;
					Level lv = level;
					byte idx = action;
					Level lvCopy = lv;
					frame = ((byte) (lv.animations[idx].length - 1));
					phase = 2;
					return;
				}
			}
			break;
		case 1:
			x -= speed;
			if (x < -halfWidth) {
				reset(speed);
				return;
			}
			if (pausing) {
				if (waitTimer > 0) {
					waitTimer--;
				} else {
					pausing = false;
					waitTimer = 10;
					action++;
					Level lv = level;
					byte idx = action;
					Level lvCopy = lv;
					frame = (byte) (lv.animations[idx].length - 1);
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
				action--;
				Level lv = level;
				byte idx = action;
				Level lvCopy = lv;
				frame = (byte) (lv.animations[idx].length - 1);
				phase = 0;
				scene.player.fire();
			}
			if (scene.laneActors[1].size() + scene.laneActors[3].size()
					+ scene.laneActors[4].size() < 5) {
				byte kind;
				if ((kind = (byte) Tools.random(6)) == 2 || kind == 5) {
					spawnIndex = 0;
				}
				Enemy enemy = (Enemy) scene.pool.obtain(kind);
				int spacing = Tools.random(4) + 5 << 4;
				enemy.init(scene.laneIds[spawnIndex], x + 45, y, spacing, scene.stage,
						true);
				scene.laneActors[scene.laneIds[spawnIndex]].addElement(enemy);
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
				action--;
				Level lv = level;
				byte idx = action;
				Level lvCopy = lv;
				frame = ((byte) (lv.animations[idx].length - 1));
				phase = 1;
				scene.player.fire();
			}
			if (scene.laneActors[1].size() + scene.laneActors[3].size()
					+ scene.laneActors[4].size() < 5) {
				byte kind;
				if ((kind = (byte) Tools.random(6)) == 2 || kind == 5) {
					spawnIndex = 0;
				}
				Enemy enemy = (Enemy) scene.pool.obtain(kind);
				int spacing = Tools.random(4) + 5 << 3;
				enemy.init(scene.laneIds[spawnIndex], x + 45, y, spacing, scene.stage,
						true);
				scene.laneActors[scene.laneIds[spawnIndex]].addElement(enemy);
				if (spawnIndex > 0) {
					spawnIndex--;
				} else {
					spawnIndex = 2;
				}
			}
			break;
		}
		if (!pausing && x > scene.width / 3
				&& x < scene.width / 3 + 5 || x > scene.width * 2 / 3
				&& x < scene.width * 2 / 3 + 5) {
			pausing = true;
			waitTimer = 20;
		}
	}
	public final void paint(Graphics graphics) {
		super.paint(graphics);
		if (!active) {
			return;
		}
		Tools.drawRegion(graphics, scene.barImage, 0, 0, 27, 6, 0, x + drawOffset,
				y - 50, 0);
		Tools.drawRegion(graphics, scene.barImage, 0, 6, ammo, 6, 0, x + drawOffset,
				y - 50, 0);
	}	
	public final void fire() {
		if (speed == 0) {
			return;
		} else if (ammo > 0) {
			Bullet bullet;
			(bullet = (Bullet) scene.pool.obtain((byte) 26))
					.spawnAt(scene.player.x, scene.player.y);
			scene.bullets.addElement(bullet);
			ammo--;
			if (phase == 3) {
				action--;
				phase = 1;
			} else if (phase == 2) {
				action--;
				phase = 0;
			}
			pausing = false;
		} else if (reloads > 0) {
			Bullet bullet;
			(bullet = (Bullet) scene.pool.obtain((byte) 21))
					.spawnAt(scene.player.x, scene.player.y);
			scene.bullets.addElement(bullet);
			reloads--;
			reset(speed);
			ammo = 27;
		} else {
			Bullet bullet;
			(bullet = (Bullet) scene.pool.obtain((byte) 27))
					.spawnAt(scene.player.x, scene.player.y);
			scene.bullets.addElement(bullet);
			speed = 0;
			waitTimer = 10;
		}
	}
	public final void onInput(int button) {
		if (speed == 0) {
			return;
		} else if (button == 1) {
			if (ammo > 0) {
				ammo--;
			} else if (reloads > 0) {
				Bullet bullet;
				(bullet = (Bullet) scene.pool.obtain((byte) 21))
						.spawnAt(scene.player.x, scene.player.y);
				scene.bullets.addElement(bullet);
				reloads--;
				reset(speed);
				ammo = 27;
			} else {
				Bullet bullet;
				(bullet = (Bullet) scene.pool.obtain((byte) 27))
						.spawnAt(scene.player.x, scene.player.y);
				scene.bullets.addElement(bullet);
				speed = 0;
				waitTimer = 10;
			}
		}
	}
}
