/*
 * Contract for a screen: sized setup, painting, updating and release.
 */
package cn.zenravik;

import javax.microedition.lcdui.Graphics;

public interface Screen {

    void init(int height, int width);

    void paint(Graphics graphics);

    void update();

    void release();
}
