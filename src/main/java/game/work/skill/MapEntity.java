/*
 * Holds a map object's world and tile position, kind and footprint, one tile square by default;
 * draw is an empty hook.
 */
package game.work.skill;

import javax.microedition.lcdui.Graphics;

public abstract class MapEntity {
    public short worldX;  // 16-bit
    public short worldY;  // 16-bit
    public byte tileX;   // 8-bit
    public byte tileY;   // 8-bit
    public byte kind;   // 8-bit
    public byte spanX = 1;
    public byte spanY = 1;

    public void draw(Graphics g, TileMap camera) {
    }
}
