package cn.zenravik;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {

    public GameField game;
    public Animation frames;
    public boolean visible;
    public boolean mirrored;
    public byte sequence;
    public byte frame;
    public int x;
    public int y;
    public byte kind;

    public Sprite(GameField game, Animation frames, byte kind) {
        this.game = game;
        this.frames = frames;
        this.kind = kind;
    }

    public void paint(Graphics graphics) {
        if (!visible) {
            return;
        }
        frames.draw(graphics, x, y, sequence, frame);
    }

    public void update() {
    }

    public void tick() {
    }

    public void setState(int state) {
    }

}
