/*
 * Draws a pet at its tile position, raised by the tile map height there, but only while a TileMap
 * instance exists. Its text comes from slot 5.
 */
package game.work.skill;

import javax.microedition.lcdui.Graphics;

public final class Pet extends Actor {
    public Pet(final int typeId, final int statusFlags) {
        super(typeId, statusFlags, false, false);
        this.kind = 16;
    }

    @Override
    public final void draw(final Graphics graphics, final TileMap tileMap) {
        final TileMap instance = TileMap.getInstance();
        if (instance != null) {
            super.drawLayers(tileMap, graphics, tileMap.toLocalX(this.worldX), tileMap.toLocalY(this.worldY) - instance.getHeightAt(this.tileX, this.tileY));
        }
    }

    @Override
    public final String getText() {
        return this.getSlotText((byte)5);
    }
}
