package game.work.skill;

import javax.microedition.lcdui.Graphics;

public abstract class Entity2 {
    public short posX;  // 16-bit
    public short posY;  // 16-bit
    public byte layer;   // 8-bit
    public byte width;   // 8-bit
    public byte state;   // 8-bit
    public byte scale = 1;
    public byte type = 1;

    /**
     * Draws nothing by default; subclasses override.
     */
    public void draw(Graphics g, IntParam camera) {
    }
}
