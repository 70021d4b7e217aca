/*
 * Places one FrameData on the map as an entity of kind 32 and draws it there. setFrame must run
 * before drawing or asking for extents, since those read the frame directly. Drawing converts
 * world coordinates through the TileMap, adds any offset, and passes mirrored to FrameData.draw as
 * its flip bits.
 */
package game.work.skill;

import javax.microedition.lcdui.Graphics;

public final class FrameSprite extends MapEntity {
   private FrameData frame;
   public static short[] BIT_MASKS = new short[]{1, 2, 4, 8, 16, 32, 64, 128};
   private byte mirrored;

   public FrameSprite() {
      this.kind = 32;
   }

   /**
    * getLeftExtent and getRightExtent read the same two bounds in opposite order, so a mirrored
    * sprite swaps which extent each one reports.
    */
   public final int getLeftExtent() {
      return this.mirrored == 0 ? this.frame.boundsTop : this.frame.boundsBottom;
   }

   @Override
   public final void draw(Graphics graphics, TileMap map) {
      this.drawAt(graphics, map, 0, 0);
   }

   /**
    * Offsets let callers draw the sprite shifted from its map position; draw passes 0, 0.
    */
   public final void drawAt(Graphics graphics, TileMap map, int offsetX, int offsetY) {
      int x = map.toLocalX(this.worldX) + offsetX;
      int y = map.toLocalY(this.worldY) + offsetY;
      this.frame.draw(map, graphics, x, y, this.mirrored);
   }

   /**
    * Cell and isometric positions are narrowed to byte and short.
    */
   public final void setFrame(FrameData frame, int cellX, int cellY, byte spanX, byte spanY, int isoX, int isoY, byte mirrored) {
      this.frame = frame;
      this.tileX = (byte)cellX;
      this.tileY = (byte)cellY;
      this.worldX = (short)isoX;
      this.worldY = (short)isoY;
      this.spanX = spanX;
      this.spanY = spanY;
      this.mirrored = mirrored;
   }

   public final int getRightExtent() {
      return this.mirrored == 0 ? this.frame.boundsBottom : this.frame.boundsTop;
   }

   /**
    * Returns the frame's vertical span, which FrameData stores in boundsWidth.
    */
   public final int getExtentHeight() {
      return this.frame.getBoundsWidth();
   }
}
