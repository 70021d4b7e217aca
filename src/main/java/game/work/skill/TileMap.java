/*
 * Keeps the isometric tile map of the current area and draws it. Level data (sprite definitions,
 * then frame data) arrives in chunks or from an asset and is read by decodeLevel. Tile indices, a
 * blocked-cell bit mask and a mirror bit mask are filled the same way; setMapSize must run first,
 * because those arrays are sized from columns * rows. The background is painted onto the backdrop
 * surface by redrawAll, and after that only in strips: updateCamera eases camX/camY toward a
 * target, and once the gathered scroll passes one cell it calls scroll, which repaints just the
 * exposed strip through drawCellRegion. Actors sit in separate lists; any change sets dirty, and
 * rebuildDrawList then merges the visible actors and the flagged tile sprites into drawList in
 * isometric depth order, which paint walks from front to back.
 */
package game.work.skill;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.pathfinding.Point;
import app.geom.Rect;
import app.map.Animation;
import app.map.TileCache;
import app.map.TiledSprite;
import app.net.CommonUtil;
import app.net.TextCache;
import game.work.main.GameController;
import game.work.main.GameCore;
import game.work.main.GameScreen;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.ResourceLoader;
import pmsj.work.tables.SpriteDef;

public final class TileMap extends TiledBackdrop {
   /**
    * The shared map returned by getInstance; reset clears it so the next call builds a new one.
    */
   static TileMap instance;
   /**
    * Static bit set that outlives reset(). The bit with value 2 is the paused flag: pause sets it,
    * resume clears it, isPaused reads it, and resetFlags zeroes every bit.
    */
   private static byte modeFlags;
   public static boolean showGrid;
   /**
    * A cell is a diamond 20 pixels wide and 10 high. The halves below are computed once at class
    * load, so later changes to cellWidth or cellHeight do not update them.
    */
   public static byte cellWidth = 20;
   public static byte cellHeight = 10;
   static byte halfCellWidth = (byte) (cellWidth >> 1);
   static byte halfCellHeight = (byte) (cellHeight >> 1);
   /**
    * paint reads these switches: one skips the backdrop, the other draws only the player instead
    * of drawList.
    */
   public static boolean drawBackground = true;
   public static boolean drawObjects = true;
   /**
    * Scratch rectangles shared by redrawAll, scroll and drawCellRegion. They are static and
    * overwritten on each call, so those methods must not run interleaved.
    */
   private static Rect drawRect = new Rect();
   private static Rect expandedRect = new Rect();
   private static Rect clipRect = new Rect();
   /**
    * Nonzero only when setMapSize gets map type 2. While it is set, the camera and isOnMap are
    * bounded by minCorner and maxCorner instead of the diamond.
    */
   byte offsetRows;
   Point minCorner;
   Point maxCorner;
   /**
    * Added to every tile-to-pixel conversion. setMapSize sets isoOffsetX to rows * halfCellWidth +
    * screenWidth, so with 40 rows tile (0, 39) lands at 10 + screenWidth and no on-map pixel x is
    * negative.
    */
   private short isoOffsetX;
   private short isoOffsetY;
   /**
    * One byte per cell in row-major order (columns * row + column). The byte is an index into
    * tileTypes, and -1 means an empty cell.
    */
   private byte[] tiles;
   /**
    * Collects decodeTileRuns chunks until runLength reaches the announced total, then is released.
    */
   private byte[] runBuffer;
   private short runLength;
   /**
    * Maps a tile byte to an index into frames.
    */
   private short[] tileTypes;
   /**
    * One bit per cell, located the same way as in flipMap; a set bit marks the cell blocked.
    * passLength counts the bytes received so far.
    */
   private byte[] passMap;
   private short passLength;
   private short flipLength;
   private int areaId;
   private int mapId;
   private SpriteDef[] spriteDefs;
   /**
    * Frame definitions indexed through tileTypes. Null until decodeLevel runs, and isLoaded and
    * paint test for that.
    */
   private FrameData[] frames;
   /**
    * Set by every change to an actor list and by centerOn; rebuildDrawList does its work only
    * while this is set, then clears it.
    */
   private boolean dirty;
   /**
    * Texture loading progress: pendingCount is read from the tile cache queue in decodeLevel, and
    * advanceLoad counts each arrival in loadedCount.
    */
   private int loadedCount;
   private int pendingCount;
   private int selectedId;
   private Actor focus;
   /**
    * Largest horizontal extent and largest boundsWidth over all frames; drawCellRegion grows its
    * search area by these.
    */
   private short maxExtent;
   private short maxHeight;
   /**
    * Camera goal in world pixels. updateCamera moves camX/camY toward it by at most 5 pixels per
    * axis per call.
    */
   private int targetX;
   private int targetY;
   /**
    * Pixels the camera has moved since the backdrop was last shifted. updateCamera keeps them
    * within one cell (±20 and ±10) before calling scroll; paint and drawCellRegion both account
    * for them.
    */
   private byte scrollX;
   private byte scrollY;
   /**
    * Position in focusCandidates for the next updateFocusCycle call. focusDirty asks that call to
    * rebuild and sort the candidates first.
    */
   private int focusIndex;
   private boolean focusDirty;
   public byte columns;
   public byte rows;
   /**
    * One bit per cell (byte cell >> 3, mask BIT_MASKS[cell % 8]). A set bit draws that cell's
    * frame mirrored with FLAG_FLIP_X.
    */
   public byte[] flipMap;
   public int attrs;
   public String title;
   /**
    * Raw level bytes: filled by receiveMapData or loadMapData, then set to null by decodeLevel.
    */
   public byte[] levelData;
   /**
    * -1 until centerOn places the camera; updateCamera does nothing while camX is still -1.
    */
   public int camX = -1;
   public int camY = -1;
   private TextCache textureCache = new TextCache();
   private Vector npcs = new Vector(2);
   private Vector turrets = new Vector();
   private Vector flatTurrets = new Vector();
   private Vector structures = new Vector();
   public Vector pets = new Vector();
   public Vector markers = new Vector(2);
   /**
    * Two load stages. Index 1 is marked once every queued texture is in (see decodeLevel and
    * advanceLoad); isAllLoaded needs both.
    */
   private boolean[] loadedParts = new boolean[2];
   /**
    * FrameSprites recycled between drawCellRegion and updateCamera, capped at 20 entries.
    */
   private Vector spritePool = new Vector();
   public Vector miscActors = new Vector();
   private Vector focusCandidates = new Vector();
   /**
    * Everything paint draws, kept in isometric depth order by insertSorted. tileSprites holds the
    * flagged frames drawCellRegion turned into sprites.
    */
   public Vector drawList = new Vector(5);
   public Vector tileSprites = new Vector(5);
   private EffectList effects = new EffectList();

   public TileMap() {
      super(GameScreen.screenWidth, GameScreen.screenHeight);
   }

   /**
    * Layout: a short frame count, a short definition count, then that many SpriteDefs followed by
    * that many FrameData records. Each reader returns the offset after its record, so records are
    * read strictly in order. The arrays are created only when null, so a later decode writes into
    * the arrays made by the first one.
    */
   private void decodeLevel() {
      short frameCount = CommonUtil.readShort(levelData, 0);
      short defCount = CommonUtil.readShort(levelData, 2);
      int offset = 0 + 2 + 2;
      if (frames == null) {
         frames = new FrameData[frameCount];
      }

      if (spriteDefs == null) {
         spriteDefs = new SpriteDef[defCount];
      }

      // Definitions and frames share the 0–90 progress range; Math.max(..., 1) avoids dividing by
      // zero when both counts are 0. With 40 definitions and 60 frames (total 100), definition 20
      // reports 18 and frame 20 reports (40 + 20) * 90 / 100 = 54.
      int total = Math.max(frameCount + defCount, 1);

      for (int index = 0; index < defCount; ++index) {
         SpriteDef def = new SpriteDef();
         offset = def.readFrom(levelData, offset);
         spriteDefs[index] = def;
         // Each preload queues a texture; the queue size read just after the loop becomes
         // pendingCount.
         TileCache.preload(def.getSpriteId());
         if (index % 20 == 0) {
            GameScreen.getInstance().drawProgress(index * 90 / total);
         }
      }

      loadedCount = 0;
      pendingCount = TileCache.tileCache.pending.size();
      TileCache.tileCache.start();
      int progressBase;
      // If nothing was queued, stage 1 is marked loaded at once and progressBase becomes 10, so
      // the final setLayer call passes 100 instead of 90. Otherwise advanceLoad marks the stage
      // when the last texture arrives.
      if (pendingCount <= 0) {
         GameScreen.getInstance().setLayer(10);
         markLoaded(1);
         progressBase = 10;
      } else {
         progressBase = 0;
      }

      for (int index = 0; index < frameCount; ++index) {
         FrameData frame = new FrameData();
         offset = frame.parse(levelData, offset);
         // maxHeight tracks the tallest boundsWidth and maxExtent the widest extent. drawCellRegion
         // widens its search by these so tall or wide objects rooted outside the area are still
         // found.
         if (frame.boundsWidth > maxHeight) {
            maxHeight = frame.boundsWidth;
         }

         maxExtent = (short) Math.max(frame.getMaxExtent(), maxExtent);
         frames[index] = frame;
         if (index % 20 == 0) {
            GameScreen.getInstance().drawProgress((defCount + index) * 90 / total);
         }
      }

      GameScreen.getInstance().drawProgress(90);
      GameScreen.getInstance().setLayer(progressBase + 90);
      // Frees the raw bytes; the next receiveMapData call then allocates a new buffer.
      levelData = null;
   }

   /**
    * Repaints the whole backdrop for the current camX/camY after resetting originX/originY and
    * scrollX/scrollY to zero, so strip updates start from a known state. centerOn, pause and
    * resume depend on it.
    */
   private void redrawAll() {
      if (frames != null) {
         originX = 0;
         originY = 0;
         scrollX = 0;
         scrollY = 0;
         graphics.d(0, 0, tileWidth, tileHeight);
         graphics.a(0);
         graphics.c(0, 0, tileWidth, tileHeight);
         drawRect.x = 0;
         drawRect.y = 0;
         drawRect.width = tileWidth;
         drawRect.height = tileHeight;
         drawCellRegion(0, 0, drawRect, null);
         // paint draws no objects while paused, so the flagged tile sprites are drawn onto the
         // backdrop here instead. They are offset by (20, 10), the same one-cell margin
         // drawCellRegion takes off camX/camY.
         if (isPaused()) {
            int size = tileSprites.size();

            for (int index = 0; index < size; ++index) {
               ((FrameSprite) tileSprites.elementAt(index)).drawAt(graphics, this, 20, 10);
            }

            TileCache.drawBar(graphics, 0, 0, tileWidth, tileHeight);
         }
      }
   }

   /**
    * Returns the last actor in the list whose hit box holds the world point, or null. The box is
    * 32 pixels wide and 40 tall and is lifted by the height of the actor's tile. For worldX 100,
    * worldY 200 and height 6 it spans x 84–116 and y 159–199. While the focus is a Pet, only
    * actors PetRegistry.ItemText.canInteract accepts can match.
    */
   private Actor pickObject(int x, int y, Vector list) {
      for (int index = list.size() - 1; index >= 0; --index) {
         Actor actor = (Actor) list.elementAt(index);
         int height = getHeightAt(actor.tileX, actor.tileY);
         if (CommonUtil.isInRect(x, y, actor.worldX - 16, actor.worldX + 16, actor.worldY - 35 - height, actor.worldY + 5 - height)
               && (!(focus instanceof Pet) || PetRegistry.ItemText.canInteract(actor))) {
            return actor;
         }
      }

      return null;
   }

   /**
    * Paints every cell whose frame reaches into area (view pixels relative to the backdrop's
    * top-left). offsetX/offsetY move the drawing into backdrop space, and clip, when given, limits
    * the paint. Flagged frames are not painted: they are spawned once per cell as sprites in
    * tileSprites and drawList, so they sort with actors.
    */
   private void drawCellRegion(int offsetX, int offsetY, Rect area, Rect clip) {
      if (clip != null) {
         graphics.d(clip.x, clip.y, clip.width, clip.height);
         graphics.a(0);
         graphics.c(clip.x, clip.y, clip.width, clip.height);
      }

      // The search area is widened by maxExtent on both sides and reaches maxHeight further down.
      // Frames rooted below or beside area can still stick into it.
      expandedRect.x = (short) (area.x - maxExtent);
      expandedRect.width = (short) (area.width + (maxExtent << 1));
      expandedRect.y = area.y;
      expandedRect.height = (short) (area.height + maxHeight);
      // One cell of margin (20, 10) is taken off, and the scroll not yet applied to the backdrop
      // is undone, so pixels match what was painted before the last shift.
      int viewX = camX - 20 - scrollX;
      int viewY = camY - 10 - scrollY;
      Point topLeft = screenToTile(expandedRect.x + viewX, expandedRect.y + viewY);
      Point topRight = screenToTile(expandedRect.x + viewX + expandedRect.width, expandedRect.y + viewY);
      Point bottomLeft = screenToTile(expandedRect.x + viewX, expandedRect.y + viewY + expandedRect.height);
      short areaLeft = area.x;
      int areaRight = area.x + area.width;
      short areaTop = area.y;
      int areaBottom = area.y + area.height;
      // Number of diagonal strips to walk. For a 280 by 160 search area that is 280 / 20 + 1 + 160
      // / 10 + 1 = 32.
      int steps = expandedRect.width / cellWidth + 1 + expandedRect.height / cellHeight + 1;
      int step = 0;
      int column = topLeft.x;
      boolean reachedBottom = false;
      boolean reachedRight = false;
      int span = 1;
      int row = topLeft.y;

      // walks the visible diamond strip by strip, widening until both edges are reached
      while (step < steps) {
         // Columns outside the map are skipped without stopping the walk, so row and span still
         // advance.
         if (column >= 0 && column < columns) {
            // Each step covers span + 2 cells in one column, from row - 1 to row + span.
            for (int delta = -1; delta <= span; ++delta) {
               int cellRow = row + delta;
               // Later deltas only go further down, so the first row past the map ends this
               // column.
               if (cellRow >= rows) {
                  break;
               }

               if (cellRow >= 0) {
                  int cell = columns * cellRow + column;
                  byte tile = tiles[cell];
                  if (-1 != tile) {
                     FrameData frame = frames[tileTypes[tile]];
                     // The +2 in the y term puts the anchor one full cellHeight (10 pixels) below
                     // the point tileToIso gives for the same cell.
                     int screenX = halfCellWidth * (column - cellRow) + isoOffsetX - viewX;
                     int screenY = halfCellHeight * (column + cellRow + 2) + isoOffsetY - viewY;
                     byte flipBits = flipMap[cell >> 3];
                     byte extentRight;
                     byte transform;
                     byte extentLeft;
                     // A mirrored cell swaps its left and right extents, so the visibility test
                     // below uses the mirrored outline.
                     if ((FrameData.BIT_MASKS[cell % 8] & flipBits) != 0) {
                        transform = SpriteDef.FLAG_FLIP_X;
                        extentLeft = frame.boundsBottom;
                        extentRight = frame.boundsTop;
                     } else {
                        extentLeft = frame.boundsTop;
                        extentRight = frame.boundsBottom;
                        transform = 0;
                     }

                     // Visible if the horizontal extents overlap area, the anchor is at or below
                     // area's top, and the frame's top (anchor minus boundsWidth) is at or above
                     // area's bottom.
                     if (extentRight + screenX >= areaLeft && screenX - extentLeft <= areaRight && screenY >= areaTop
                           && screenY - frame.boundsWidth <= areaBottom) {
                        if (frame.isFlagged()) {
                           boolean isNew = true;

                           // Strips are repainted many times as the camera moves. A sprite already
                           // present for this cell is not added twice.
                           for (int index = tileSprites.size() - 1; index >= 0; --index) {
                              FrameSprite existing = (FrameSprite) tileSprites.elementAt(index);
                              if (existing.tileX == column && existing.tileY == cellRow) {
                                 isNew = false;
                                 break;
                              }
                           }

                           if (isNew) {
                              int poolSize = spritePool.size();
                              FrameSprite sprite;
                              if (poolSize > 0) {
                                 sprite = (FrameSprite) spritePool.lastElement();
                                 spritePool.removeElementAt(poolSize - 1);
                              } else {
                                 sprite = new FrameSprite();
                              }

                              // In the mirrored case baseY and baseX are passed in swapped order.
                              // The sprite stores world coordinates (screen plus viewX/viewY), so
                              // it stays in place as the camera moves.
                              if (SpriteDef.FLAG_FLIP_X == transform) {
                                 sprite.setFrame(frame, column, cellRow, frame.baseY, frame.baseX, screenX + viewX, screenY + viewY, transform);
                              } else {
                                 sprite.setFrame(frame, column, cellRow, frame.baseX, frame.baseY, screenX + viewX, screenY + viewY, transform);
                              }

                              insertSorted(tileSprites, sprite);
                              insertSorted(drawList, sprite);
                           }
                           // The flagged frame is now a sprite, so it is not painted onto the
                           // backdrop.
                           continue;
                        }

                        frame.draw(this, graphics, screenX + offsetX, screenY + offsetY, transform);
                     }
                  }
               }
            }
         }

         // The walk runs along the top-right edge (column + 1, row - 1) until it reaches
         // topRight's corner, then down the other side (column + 1, row + 1).
         if (!reachedRight && column >= topRight.x && row <= topRight.y) {
            reachedRight = true;
         }

         if (!reachedBottom && column >= bottomLeft.x && row + span >= bottomLeft.y) {
            reachedBottom = true;
         }

         if (reachedRight) {
            ++column;
            ++row;
         } else {
            ++column;
            --row;
         }

         ++step;
         // The band grows by 2 rows per step while neither edge is reached, holds its size while
         // one is reached, and shrinks by 2 once both are.
         span = reachedRight && reachedBottom ? span - 2 : !reachedRight && !reachedBottom ? span + 2 : span;
      }
   }

   /**
    * Inserts into drawList only the actors within the backdrop, allowing cellWidth on each side
    * and the actor's image height above.
    */
   private void collectVisible(Vector list) {
      for (int index = list.size() - 1; index >= 0; --index) {
         Actor actor = (Actor) list.elementAt(index);
         if (isInBounds(actor, cellWidth, actor.getImageHeight())) {
            insertSorted(drawList, actor);
         }
      }
   }

   /**
    * Drops every actor more than 20 tiles away on either axis and marks the draw list dirty. It
    * walks backwards so removals do not skip entries. From (50, 50), an actor at (71, 40) is 21
    * columns away and is dropped.
    */
   private void pruneFar(Vector list, int tileX, int tileY) {
      for (int index = list.size() - 1; index >= 0; --index) {
         Actor actor = (Actor) list.elementAt(index);
         if (Math.abs(tileX - actor.tileX) > 20 || Math.abs(tileY - actor.tileY) > 20) {
            list.removeElementAt(index);
            dirty = true;
         }
      }
   }

   // inserts the entity at its isometric depth position, taking overlapping footprints into account
   private static void insertSorted(Vector list, MapEntity item) {
      // after holds the last index the item must follow; -1 means no such constraint yet. An empty
      // list skips the loop and falls through to the final append.
      int size = list.size();
      byte itemX = item.tileX;
      byte itemY = item.tileY;
      int index = 0;
      int after = -1;

      for (; index < size; ++index) {
         MapEntity member = (MapEntity) list.elementAt(index);
         byte memberX = member.tileX;
         byte memberY = member.tileY;
         // The x ranges of the two footprints overlap: each covers from tileX - spanX + 1 up to
         // tileX.
         if (itemX - item.spanX + 1 - memberX <= 0 && memberX - member.spanX + 1 - itemX <= 0) {
            // A smaller y means the item lies behind this member. It is placed before it, moved
            // further back past earlier entries on the member's diagonal or with a diagonal sum
            // above the item's, but never to or before after.
            if (itemY < memberY) {
               int insertAt = index;

               for (int back = index - 1; back >= 0; --back) {
                  MapEntity other = (MapEntity) list.elementAt(back);
                  byte otherX = other.tileX;
                  byte otherY = other.tileY;
                  if (memberX + memberY != otherX + otherY && itemX + itemY >= otherY + otherX || back <= after) {
                     break;
                  }

                  insertAt = back;
               }

               after = -1;
               list.insertElementAt(item, insertAt);
               break;
            }

            // The item lies in front of this member. after is pushed past the member and past
            // later entries on its diagonal or with a diagonal sum below the item's.
            after = index;

            for (int next = index + 1; next < size; ++next) {
               MapEntity other = (MapEntity) list.elementAt(next);
               byte otherX = other.tileX;
               byte otherY = other.tileY;
               if (memberX + memberY != otherX + otherY && itemX + itemY <= otherY + otherX) {
                  break;
               }

               after = next;
            }
         } else if (itemY - item.spanY + 1 - memberY <= 0 && memberY - member.spanY + 1 - itemY <= 0) {
            if (itemX < memberX) {
               int insertAt = index;

               for (int back = index - 1; back >= 0; --back) {
                  MapEntity other = (MapEntity) list.elementAt(back);
                  byte otherX = other.tileX;
                  byte otherY = other.tileY;
                  if (memberX + memberY != otherX + otherY && itemX + itemY >= otherY + otherX || back <= after) {
                     break;
                  }

                  insertAt = back;
               }

               after = -1;
               list.insertElementAt(item, insertAt);
               break;
            }

            after = index;

            for (int next = index + 1; next < size; ++next) {
               MapEntity other = (MapEntity) list.elementAt(next);
               byte otherX = other.tileX;
               byte otherY = other.tileY;
               if (memberX + memberY != otherX + otherY && itemX + itemY <= otherY + otherX) {
                  break;
               }

               after = next;
            }
         }
      }

      // An insertion inside the loop resets after to -1 and breaks with index < size, so this tail
      // then does nothing. Otherwise the item goes just after the last entry it must follow, or is
      // appended when that entry is last.
      if (after != -1) {
         if (after >= size - 1) {
            list.addElement(item);
         } else {
            ++after;
            list.insertElementAt(item, after);
         }
      } else if (index >= size) {
         int position;
         for (position = 0; position < size; ++position) {
            MapEntity member = (MapEntity) list.elementAt(position);
            byte memberX = member.tileX;
            if (itemX + itemY < member.tileY + memberX) {
               list.insertElementAt(item, position);
               break;
            }
         }

         if (position >= size) {
            list.addElement(item);
         }

         return;
      }
   }

   /**
    * Replaces any actor with the same type id, so each id appears at most once per list; the new
    * one goes to the end.
    */
   private void addToList(Vector list, Actor actor) {
      removeById(list, actor.getTypeId());
      list.addElement(actor);
      dirty = true;
   }

   /**
    * Removes only the first match. It clears focus if that actor was focused, and reports whether
    * anything was removed.
    */
   private boolean removeById(Vector list, int id) {
      int size = list.size();
      int index = 0;

      while (index < size) {
         Actor actor = (Actor) list.elementAt(index);
         if (actor.getTypeId() != id) {
            ++index;
            continue;
         }

         list.removeElementAt(index);
         if (focus == actor) {
            focus = null;
         }

         dirty = true;
         return true;
      }

      return false;
   }

   /**
    * Tests the entity against the backdrop (tileWidth by tileHeight) relative to the camera, with
    * width of slack on each side. The foot must be at or below the top, and foot minus height at
    * or above the bottom.
    */
   private boolean isInBounds(MapEntity item, int width, int height) {
      int x = item.worldX - camX;
      int y = item.worldY - camY;
      return x + width >= 0 && x - width <= tileWidth && y >= 0 && y - height <= tileHeight;
   }

   /**
    * Chebyshev distance: the larger of the column and row differences.
    */
   private static boolean isNear(Actor first, Actor second, int distance) {
      return Math.max(Math.abs(first.tileX - second.tileX), Math.abs(first.tileY - second.tileY)) <= distance;
   }

   /**
    * Squared pixel distance between the two tiles' positions, with no square root, which keeps the
    * order the sort needs. Player at (100, 50) and actor at (130, 90) gives 900 + 1600 = 2500.
    */
   private int distanceSqToPlayer(int index, Vector list) {
      Point player = tileToIso(PlayerActor.getInstance().tileX, PlayerActor.getInstance().tileY);
      short playerX = player.x;
      short playerY = player.y;
      Actor actor = (Actor) list.elementAt(index);
      Point target = tileToIso(actor.tileX, actor.tileY);
      short targetPosX = target.x;
      short targetPosY = target.y;
      int dx = targetPosX - playerX;
      if (dx < 0) {
         dx = -dx;
      }

      int dy = targetPosY - playerY;
      if (dy < 0) {
         dy = -dy;
      }

      return dy * dy + dx * dx;
   }

   private static Actor findById(Vector list, int id) {
      int size = list.size();

      for (int index = 0; index < size; ++index) {
         Actor actor = (Actor) list.elementAt(index);
         if (actor.getTypeId() == id) {
            return actor;
         }
      }

      return null;
   }

   /**
    * Adds actors strictly inside the screen (screen size, not backdrop size) to focusCandidates.
    */
   private void collectOnScreen(Vector list) {
      int size = list.size();

      for (int index = 0; index < size; ++index) {
         Actor actor = (Actor) list.elementAt(index);
         if (actor.worldX > camX && actor.worldX < camX + GameScreen.screenWidth && actor.worldY > camY
               && actor.worldY < camY + GameScreen.screenHeight) {
            focusCandidates.addElement(actor);
         }
      }
   }

   public static TileMap getInstance() {
      if (instance == null) {
         instance = new TileMap();
      }

      return instance;
   }

   /**
    * Only the instance is dropped: modeFlags and the static rectangles keep their values.
    */
   public static void reset() {
      instance = null;
   }

   public static void resetFlags() {
      modeFlags = 0;
   }

   public static boolean isPaused() {
      return (modeFlags & 2) != 0;
   }

   /**
    * Only highlighted NPCs advance. When updateMovement returns true and movement has ended, idle
    * frames are set. The highlight is dropped once the NPC is no longer moving.
    */
   public final void updateNpcs() {
      for (int index = 0; index < npcs.size(); ++index) {
         Hero npc = (Hero) npcs.elementAt(index);
         if (npc.highlighted) {
            if (npc.updateMovement() && !npc.isMovingNow()) {
               npc.setIdleFrames();
            }

            if (!npc.isMoving()) {
               npc.highlighted = false;
            }
         }
      }
   }

   /**
    * Pixel width of the whole diamond: 30 columns and 40 rows give 10 * 70 = 700.
    */
   public final int getIsoWidth() {
      return halfCellWidth * (columns + rows);
   }

   /**
    * Returns the type id of a marker within one tile of the destination but not of the starting
    * tile, searching the newest markers first; 0 if none. Moving from (5, 5) to (6, 6) matches a
    * marker at (7, 7).
    */
   public final int findMarkerId(int fromX, int fromY, int toX, int toY) {
      for (int index = markers.size() - 1; index >= 0; --index) {
         Actor marker = (Actor) markers.elementAt(index);
         byte tileX = marker.tileX;
         byte tileY = marker.tileY;
         if ((fromX + 1 < tileX || fromX - 1 > tileX || fromY + 1 < tileY || fromY - 1 > tileY) && toX + 1 >= tileX && toX - 1 <= tileX
               && toY + 1 >= tileY && toY - 1 <= tileY) {
            return marker.getTypeId();
         }
      }

      return 0;
   }

   /**
    * Replaces the contents of corners with scaled points. Offset maps get the two corners of their
    * bounded area; others get the diamond's top, bottom, left and right cells. Returns the
    * horizontal pixel distance between the chosen pair.
    */
   public final int collectCorners(int scale, Vector corners) {
      corners.removeAllElements();
      int width;
      if (hasOffset()) {
         Point first = tileToIso(0, offsetRows);
         corners.addElement(first.scaled(scale));
         Point last = tileToIso(columns - 1, rows - offsetRows - 1);
         corners.addElement(last.scaled(scale));
         width = last.x - first.x;
      } else {
         corners.addElement(tileToIso(0, 0).scaled(scale));
         corners.addElement(tileToIso(columns - 1, rows - 1).scaled(scale));
         Point left = tileToIso(0, rows - 1);
         corners.addElement(left.scaled(scale));
         Point right = tileToIso(columns - 1, 0);
         corners.addElement(right.scaled(scale));
         width = right.x - left.x;
      }

      return width;
   }

   public final SpriteDef getSpriteDef(short index) {
      return index >= 0 && index < spriteDefs.length ? spriteDefs[index] : null;
   }

   /**
    * An NPC that already exists is returned unchanged and imageId and frameOffset are ignored.
    * Only a new one is added and marks the draw list dirty.
    */
   public final Hero getOrAddNpc(int id, int imageId, int frameOffset) {
      Hero npc = getNpc(id);
      if (npc == null) {
         npc = new Hero(id, (byte) 0, imageId, frameOffset, true);
         npcs.addElement(npc);
         dirty = true;
      }

      return npc;
   }

   /**
    * Called once per arrived texture. It reports 0–10 progress, then 100, and marks stage 1 when
    * the count reaches pendingCount. Does nothing when pendingCount is 0, since decodeLevel has
    * already marked the stage.
    */
   public final void advanceLoad() {
      if (pendingCount > 0) {
         ++loadedCount;
         GameScreen.getInstance().drawProgress(loadedCount * 10 / pendingCount);
         if (loadedCount == pendingCount) {
            GameScreen.getInstance().drawProgress(100);
            markLoaded(1);
         }
      }
   }

   /**
    * For map type 2, width sets both columns and rows and value becomes offsetRows. For other
    * types value is the row count and offsetRows keeps its value. Call this before any tile, pass
    * or flip data is received.
    */
   public final void setMapSize(byte mapType, byte width, byte value) {
      if (2 == mapType) {
         rows = width;
         offsetRows = value;
      } else {
         rows = value;
      }

      columns = width;
      isoOffsetX = (short) (rows * halfCellWidth + GameScreen.screenWidth);
      isoOffsetY = GameScreen.screenHeight;
      if (hasOffset()) {
         minCorner = tileToIso(0, offsetRows);
         // Moves the lower camera bound down by half a cell.
         minCorner.y += halfCellHeight;
         maxCorner = tileToIso(columns - 1, rows - offsetRows - 1);
      }
   }

   /**
    * Removes only the first actor with that id.
    */
   public final void removeMiscActor(int id) {
      int size = miscActors.size();

      for (int index = 0; index < size; ++index) {
         if (((Actor) miscActors.elementAt(index)).getTypeId() == id) {
            miscActors.removeElementAt(index);
            dirty = true;
            break;
         }
      }
   }

   /**
    * After the base class moves the origin, repaints only the strip that became visible. It
    * handles one axis per call; updateCamera passes the other delta as 0. The strip spans the rows
    * below originY, and when originY (or originX, for vertical moves) is nonzero a second clipped
    * pass covers the rest.
    */
   @Override
   protected final void scroll(int dx, int dy) {
      super.scroll(dx, dy);
      if (dx > 0) {
         drawRect.x = (short) (tileWidth - dx);
         drawRect.width = (short) dx;
         drawRect.y = 0;
         drawRect.height = (short) (tileHeight - originY);
         short wrapX;
         // An originX of 0 is treated as tileWidth, so a rightward strip of width dx is clipped at
         // tileWidth - dx. With tileWidth 280 and dx 20 the clip starts at 260.
         if (originX == 0) {
            wrapX = tileWidth;
         } else {
            wrapX = originX;
         }

         clipRect.x = (short) (wrapX - dx);
         clipRect.width = drawRect.width;
         clipRect.y = originY;
         clipRect.height = drawRect.height;
         drawCellRegion(wrapX - tileWidth, originY, drawRect, clipRect);
         if (originY > 0) {
            drawRect.y = (short) (tileHeight - originY);
            drawRect.height = originY;
            clipRect.y = 0;
            clipRect.height = originY;
            drawCellRegion(wrapX - tileWidth, originY - tileHeight, drawRect, clipRect);
         }
      } else if (dx < 0) {
         drawRect.x = 0;
         drawRect.width = (short) -dx;
         drawRect.y = 0;
         drawRect.height = (short) (tileHeight - originY);
         clipRect.x = originX;
         clipRect.width = drawRect.width;
         clipRect.y = originY;
         clipRect.height = drawRect.height;
         drawCellRegion(originX, originY, drawRect, clipRect);
         if (originY > 0) {
            drawRect.y = (short) (tileHeight - originY);
            drawRect.height = originY;
            clipRect.y = 0;
            clipRect.height = drawRect.height;
            drawCellRegion(originX, originY - tileHeight, drawRect, clipRect);
         }
      } else if (dy > 0) {
         drawRect.x = 0;
         drawRect.width = (short) (tileWidth - originX);
         drawRect.y = (short) (tileHeight - dy);
         drawRect.height = (short) dy;
         short wrapY;
         if (originY == 0) {
            wrapY = tileHeight;
         } else {
            wrapY = originY;
         }

         clipRect.x = originX;
         clipRect.width = drawRect.width;
         clipRect.y = (short) (wrapY - dy);
         clipRect.height = drawRect.height;
         drawCellRegion(originX, wrapY - tileHeight, drawRect, clipRect);
         if (originX > 0) {
            drawRect.x = (short) (tileWidth - originX);
            drawRect.width = originX;
            clipRect.x = 0;
            clipRect.width = drawRect.width;
            drawCellRegion(originX - tileWidth, wrapY - tileHeight, drawRect, clipRect);
         }
      } else if (dy < 0) {
         drawRect.x = 0;
         drawRect.width = (short) (tileWidth - originX);
         drawRect.y = 0;
         drawRect.height = (short) -dy;
         clipRect.x = originX;
         clipRect.width = drawRect.width;
         clipRect.y = originY;
         clipRect.height = drawRect.height;
         drawCellRegion(originX, originY, drawRect, clipRect);
         if (originX > 0) {
            drawRect.x = (short) (tileWidth - originX);
            drawRect.width = originX;
            clipRect.x = 0;
            clipRect.width = drawRect.width;
            drawCellRegion(originX - tileWidth, originY, drawRect, clipRect);
         }
      }
   }

   public final void setMapInfo(int attrs, int areaId, int mapId, String title) {
      this.attrs = attrs;
      this.areaId = areaId;
      this.mapId = mapId;
      this.title = title;
   }

   /**
    * Same conversion as tileToIso but fills a caller's Point instead of allocating. Tile (3, 1)
    * gives x = 10 * 2 + isoOffsetX and y = 5 * 4 + isoOffsetY.
    */
   public final void tileToIsoInto(int tileX, int tileY, Point out) {
      out.set(halfCellWidth * (tileX - tileY) + isoOffsetX, halfCellHeight * (tileX + tileY) + isoOffsetY);
   }

   /**
    * Draws the backdrop shifted by the pending scroll, then, unless paused, effects, drawList and
    * an optional grid. While paused only the backdrop is drawn, since redrawAll has painted the
    * flagged sprites onto it.
    */
   public final void paint(Graphics graphics) {
      if (frames != null) {
         if (drawBackground) {
            super.drawTiled(graphics, scrollX, scrollY);
         }

         if (!isPaused()) {
            if (effects != null) {
               Vector list = effects.getItems();

               // Walking backwards lets finished effects be removed in the same pass without
               // skipping any.
               for (int index = list.size() - 1; index >= 0; --index) {
                  Animation effect = (Animation) list.elementAt(index);
                  effect.draw(halfCellWidth * (effect.tileX - effect.tileY) + isoOffsetX - camX,
                        halfCellHeight * (effect.tileX + effect.tileY) + isoOffsetY - camY, graphics);
                  if (!effect.isLooping() && effect.isFinished()) {
                     list.removeElement(effect);
                  }
               }
            }

            if (drawObjects) {
               // The shared frame counter advances by tileCount per paint and wraps at 127, so it
               // stays a positive byte.
               FrameData.frameCounter = (byte) ((FrameData.frameCounter + TileCache.tileCount) % 127);
               int size = drawList.size();

               for (int index = 0; index < size; ++index) {
                  ((MapEntity) drawList.elementAt(index)).draw(graphics, this);
               }
            } else {
               PlayerActor.getInstance().draw(graphics, this);
            }

            if (showGrid) {
               int viewX = camX;
               int viewY = camY;
               // The grid range comes from the tiles under the screen corners, clamped at 0 below
               // and at the map size above.
               int column = Math.max(screenToTile(viewX, viewY).x, 0);
               int firstRow = Math.max(screenToTile(GameScreen.screenWidth + viewX, viewY).y, 0);
               int lastColumn = Math.min(screenToTile(GameScreen.screenWidth + viewX, GameScreen.screenHeight + viewY).x, rows - 1);
               int lastRow = Math.min(screenToTile(viewX, viewY + GameScreen.screenHeight).y, columns - 1);

               for (; column < lastColumn; ++column) {
                  for (int row = firstRow; row < lastRow; ++row) {
                     int x = halfCellWidth * (column - row) + isoOffsetX - camX;
                     int y = halfCellHeight * (column + row) + isoOffsetY - camY;
                     Point point = new Point(x, y);
                     if (point.x >= -cellWidth && point.y >= -cellHeight && point.x <= GameScreen.screenWidth + cellWidth
                           && point.y <= GameScreen.screenHeight + cellHeight) {
                        // Blocked cells get a cross in gridMarkColor under their diamond outline.
                        if (isBlocked(column, row)) {
                           graphics.setColor(GameConstants.gridMarkColor);
                           graphics.drawLine(point.x, point.y - halfCellHeight, point.x, point.y + halfCellHeight);
                           graphics.drawLine(point.x - halfCellWidth, point.y, point.x + halfCellWidth, point.y);
                        }

                        graphics.setColor(GameConstants.gridLineColor);
                        graphics.drawLine(point.x - halfCellWidth, point.y, point.x, point.y - halfCellHeight);
                        graphics.drawLine(point.x - halfCellWidth, point.y, point.x, point.y + halfCellHeight);
                        graphics.drawLine(point.x + halfCellWidth, point.y, point.x, point.y - halfCellHeight);
                        graphics.drawLine(point.x + halfCellWidth, point.y, point.x, point.y + halfCellHeight);
                     }
                  }
               }
            }
         }
      }
   }

   public final void addPet(Pet pet) {
      addToList(pets, pet);
   }

   public final void setFocus(Actor focus) {
      this.focus = focus;
   }

   public final void addStructure(Structure structure) {
      addToList(structures, structure);
   }

   /**
    * Turrets for which bit value 2 of getSlotWidth(7) is set go to flatTurrets. Those are drawn
    * through collectVisible but never picked or focused.
    */
   public final void addTurret(Turret turret) {
      if ((turret.getSlotWidth((byte) 7) & 2) != 0) {
         addToList(flatTurrets, turret);
      } else {
         addToList(turrets, turret);
      }
   }

   /**
    * Assembles level bytes from chunks. The buffer is made on the first chunk from total, and a
    * total of 0 or less is ignored then. Chunks that would not fit are dropped whole. decodeLevel
    * runs when a chunk reaching total arrives, so every earlier chunk must already be in.
    */
   public final void receiveMapData(short total, short offset, byte[] data) {
      if (levelData == null) {
         if (total <= 0) {
            return;
         }

         levelData = new byte[total];
      }

      if (offset < 0 || data.length > levelData.length - offset) {
         return;
      }

      System.arraycopy(data, 0, levelData, offset, data.length);
      if (data.length + offset >= total) {
         decodeLevel();
      }
   }

   /**
    * Reads pairs of bytes as shorts. The array is sized by the first call and not resized; extra
    * data is ignored and missing entries keep their old values.
    */
   public final void setTileTypes(byte[] data) {
      if (tileTypes == null) {
         tileTypes = new short[data.length / 2];
      }

      int count = Math.min(tileTypes.length, data.length / 2);

      for (int index = 0; index < count; ++index) {
         tileTypes[index] = CommonUtil.readShort(data, index * 2);
      }
   }

   // run-length encoded: the first byte is the marker, a marker is followed by a count and the repeated value
   public final void decodeTileRuns(byte[] data, int total) {
      // Sized from columns * rows, so setMapSize must run first.
      if (tiles == null) {
         tiles = new byte[columns * rows];
      }

      if (runBuffer == null) {
         if (total <= 0) {
            return;
         }

         runBuffer = new byte[total];
         runLength = 0;
      }

      // A chunk that would overflow the announced total is dropped whole.
      if (data.length > runBuffer.length - runLength) {
         return;
      }

      System.arraycopy(data, 0, runBuffer, runLength, data.length);
      runLength += data.length;
      // Decoding starts only when the byte count matches total exactly. With marker 9, the stream
      // 9, 4, 9, 9, 9, 3, 2 gives 4, then 9 (a marker doubled stands for itself), then 2, 2, 2
      // (marker, count 3, value 2).
      if (runLength == total) {
         byte[] source = runBuffer;
         byte[] target = tiles;
         int length = source.length;
         byte marker = source[0];
         int read = 0 + 1;
         int write = 0;

         while (read < length && write < target.length) {
            int next = read + 1;
            byte value = source[read];
            if (value != marker) {
               target[write] = value;
               ++write;
               read = next;
               continue;
            }

            read = next + 1;
            // A marker with no count or value after it ends decoding.
            if (next >= length) {
               break;
            }

            byte count = source[next];
            if (read >= length) {
               break;
            }

            if (count == marker) {
               target[write] = marker;
               ++write;
               continue;
            }

            // A count of 0 uses the marker byte's unsigned value as the repeat count.
            if (count == 0) {
               count = marker;
            }

            int afterValue = read + 1;
            byte repeated = source[read];
            int repeat = CommonUtil.byteToUnsignedInt(count);

            // Output stops at the tile array's end, whatever counts remain.
            for (int filled = 0; filled < repeat && write < target.length; ++filled) {
               target[write] = repeated;
               ++write;
            }

            read = afterValue;
         }

         // Releasing the buffer makes the next call start a new stream.
         runBuffer = null;
      }
   }

   /**
    * Caches decoded tiles by id. A failed decode is not cached, so the next call tries again.
    */
   public final TiledSprite getTexture(int id) {
      TiledSprite texture = (TiledSprite) textureCache.get(id);
      if (texture == null) {
         texture = TileCache.decodeTile(id);
         if (texture == null) {
            return null;
         }

         textureCache.put(id, texture);
      }

      return texture;
   }

   /**
    * Places the actor's tile at the screen centre; for offset maps the result is clamped to the
    * bounded area. Setting the target to the same point stops easing. Tile sprites are cleared so
    * redrawAll's drawCellRegion rebuilds them, and dirty makes the next rebuildDrawList pick them
    * up.
    */
   public final void centerOn(Actor actor) {
      camX = (short) (halfCellWidth * (actor.tileX - actor.tileY) + isoOffsetX - (GameScreen.screenWidth >> 1));
      camY = (short) (halfCellHeight * (actor.tileX + actor.tileY) + isoOffsetY - (GameScreen.screenHeight >> 1));
      if (hasOffset()) {
         camX = Math.max(camX, minCorner.x);
         camX = Math.min(camX, maxCorner.x - GameScreen.screenWidth);
         camY = Math.max(camY, minCorner.y);
         camY = Math.min(camY, maxCorner.y - GameScreen.screenHeight);
      }

      targetX = camX;
      targetY = camY;
      tileSprites.removeAllElements();
      redrawAll();
      dirty = true;
   }

   /**
    * Appends pass bits in arrival order. The mask is sized on first call from columns * rows
    * rounded up to whole bytes, and a chunk that would overflow is dropped whole.
    */
   public final void receivePassData(byte[] data) {
      if (passMap == null) {
         passMap = new byte[(columns * rows + 7) / 8];
         passLength = 0;
      }

      if (data.length > passMap.length - passLength) {
         return;
      }

      System.arraycopy(data, 0, passMap, passLength, data.length);
      passLength += data.length;
   }

   public final boolean isAllLoaded() {
      for (int index = 0; index < 2; ++index) {
         if (!loadedParts[index]) {
            return false;
         }
      }

      return true;
   }

   /**
    * Out-of-range cells and missing or short pass data all count as blocked.
    */
   public final boolean isBlocked(int tileX, int tileY) {
      if (tileX < 0 || tileX >= columns || tileY < 0 || tileY >= rows) {
         return true;
      } else if (passMap == null) {
         return true;
      } else {
         // Cell (4, 2) on a 30-column map is cell 64: byte 8, mask BIT_MASKS[0].
         int cell = columns * tileY + tileX;
         if (cell / 8 >= passMap.length) {
            return true;
         } else {
            byte bits = passMap[cell / 8];
            return (FrameData.BIT_MASKS[cell % 8] & bits) != 0;
         }
      }
   }

   public final FrameData getObject(int index) {
      return index >= 0 && index < frames.length ? frames[index] : null;
   }

   /**
    * Reads the whole asset in one read sized by available(). decodeLevel runs after the try block
    * even if reading threw.
    */
   public final void loadMapData() {
      InputStream stream = ResourceLoader.openAsset(GameConstants.resourceDirs[4] + mapId + ".map.ref");
      if (stream != null) {
         try {
            levelData = new byte[stream.available()];
            stream.read(levelData);
            stream.close();
         } catch (IOException e) {
         }

         decodeLevel();
      }
   }

   public final void addMarker(Actor marker) {
      markers.addElement(marker);
   }

   /**
    * Same chunk rules as receivePassData, for the mirror mask.
    */
   public final void receiveFlagData(byte[] data) {
      if (flipMap == null) {
         flipMap = new byte[(columns * rows + 7) / 8];
         flipLength = 0;
      }

      if (data.length > flipMap.length - flipLength) {
         return;
      }

      System.arraycopy(data, 0, flipMap, flipLength, data.length);
      flipLength += data.length;
   }

   /**
    * Tests the same passMap bit as isBlocked but without its range and null checks, so the cell
    * must be on the map and pass data must have arrived.
    */
   public final boolean isFlagSet(int tileX, int tileY) {
      return (passMap[(columns * tileY + tileX) / 8] & FrameData.BIT_MASKS[(columns * tileY + tileX) % 8]) != 0;
   }

   public final void markLoaded(int part) {
      if (part >= 0 && part < 2) {
         loadedParts[part] = true;
      }
   }

   /**
    * Offset maps clamp the goal so the screen stays within minCorner and maxCorner.
    */
   public final void setTarget(int targetX, int targetY) {
      if (hasOffset()) {
         targetX = Math.min(Math.max(targetX, minCorner.x), maxCorner.x - GameScreen.screenWidth);
         targetY = Math.min(Math.max(targetY, minCorner.y), maxCorner.y - GameScreen.screenHeight);
      }

      this.targetX = targetX;
      this.targetY = targetY;
   }

   public final void setSelected(int selectedId) {
      this.selectedId = selectedId;
   }

   /**
    * Offset maps test the corner rectangle with exclusive upper bounds; other maps convert the
    * point to a tile and test the grid range.
    */
   public final boolean isOnMap(int x, int y) {
      if (hasOffset()) {
         return x >= minCorner.x && x < maxCorner.x && y >= minCorner.y && y < maxCorner.y;
      } else {
         Point tile = screenToTile(x, y);
         return tile.x >= 0 && tile.x < columns && tile.y >= 0 && tile.y < rows;
      }
   }

   /**
    * The lift of the tile under a cell is its frame's boundsWidth; it is 0 when tiles is unset,
    * the cell is empty, or the type index is out of range. pickObject and pickAt raise hit boxes
    * by it.
    */
   public final int getHeightAt(int tileX, int tileY) {
      if (tiles == null) {
         return 0;
      } else {
         int cell = columns * tileY + tileX;
         if (cell >= tiles.length) {
            return 0;
         } else {
            byte tile = tiles[cell];
            if (tile != -1) {
               short type = tileTypes[tile];
               return type >= frames.length ? 0 : frames[type].getBoundsWidth();
            } else {
               return 0;
            }
         }
      }
   }

   public final boolean hasMapFlag(int mask) {
      return (attrs & mask) != 0;
   }

   public final int toLocalX(int x) {
      return x - camX;
   }

   public final Point tileToIso(int tileX, int tileY) {
      return new Point(halfCellWidth * (tileX - tileY) + isoOffsetX, halfCellHeight * (tileX + tileY) + isoOffsetY);
   }

   public final Actor getFocus() {
      return focus;
   }

   public final int getSelectedId() {
      return selectedId;
   }

   public final int toLocalY(int y) {
      return y - camY;
   }

   /**
    * Reverses tileToIso. The first two lines give a coarse cell from halved pixel offsets; the
    * edge tests then move the result to a neighbour when the point lies outside that cell's
    * diamond, using the slope ratio 2. A point 20, 22 past the offsets gives column (2 + 4) >> 1 =
    * 3 and row (4 - 2) >> 1 = 1, inside cell (3, 1).
    */
   public final Point screenToTile(int x, int y) {
      int ratio = cellWidth / cellHeight;
      int column = (x - isoOffsetX) / halfCellWidth + (y - isoOffsetY) / halfCellHeight >> 1;
      int row = (y - isoOffsetY) / halfCellHeight - (x - isoOffsetX) / halfCellWidth >> 1;
      Point corner = tileToIso(column, row);
      if (y - corner.y < halfCellHeight) {
         if (corner.x - x > (y - corner.y) * ratio) {
            return new Point(column - 1, row);
         }

         if (x - corner.x > ratio * (y - corner.y)) {
            return new Point(column, row - 1);
         }
      } else {
         if (corner.x - x > (corner.y + cellHeight - 1 - y) * ratio) {
            return new Point(column, ++row);
         }

         if (x - corner.x > ratio * (corner.y + cellHeight - 1 - y)) {
            return new Point(++column, row);
         }
      }

      return new Point(column, row);
   }

   public final Point screenToTileLocal(int x, int y) {
      return screenToTile(camX + x, camY + y);
   }

   /**
    * A selectedId of 0 means nothing is selected.
    */
   public final Turret getSelectedTileObject() {
      return selectedId == 0 ? null : getTileObject(selectedId);
   }

   public final void removePet(int id) {
      removeById(pets, id);
   }

   /**
    * Takes available() as the asset size; 0 if the asset is missing.
    */
   public final int getObjectDataSize() {
      InputStream stream = ResourceLoader.openAsset(GameConstants.resourceDirs[4] + mapId + ".map.o");
      if (stream == null) {
         return 0;
      } else {
         int size = 0;

         try {
            size = stream.available();
            stream.close();
         } catch (IOException e) {
         }

         return size;
      }
   }

   public final Structure getStructure(int id) {
      return (Structure) findById(structures, id);
   }

   public final void setOrigin(int x, int y) {
      originX = (short) x;
      originY = (short) y;
   }

   public final int getRefDataSize() {
      InputStream stream = ResourceLoader.openAsset(GameConstants.resourceDirs[4] + mapId + ".map.ref");
      if (stream == null) {
         return 0;
      } else {
         int size = 0;

         try {
            size = stream.available();
            stream.close();
         } catch (IOException e) {
         }

         return size;
      }
   }

   /**
    * Type id of the newest marker within one tile on both axes, or 0.
    */
   public final int findMarkerNear(int tileX, int tileY) {
      for (int index = markers.size() - 1; index >= 0; --index) {
         Actor marker = (Actor) markers.elementAt(index);
         byte markerX = marker.tileX;
         byte markerY = marker.tileY;
         if (tileX + 1 >= markerX && tileX - 1 <= markerX && tileY + 1 >= markerY && tileY - 1 <= markerY) {
            return marker.getTypeId();
         }
      }

      return 0;
   }

   public final void removeStructure(int id) {
      removeById(structures, id);
   }

   /**
    * Converts screen to world pixels and collects at most one turret, pet and structure, in that
    * order around the NPCs, but every NPC whose box holds the point. NPCs are left out when
    * GameCore.state is 3 and are not filtered by canInteract.
    */
   public final Vector pickAt(int x, int y) {
      int worldX = camX + x;
      int worldY = camY + y;
      Vector result = new Vector();
      Actor turret = pickObject(worldX, worldY, turrets);
      if (turret != null) {
         result.addElement(turret);
      }

      if (GameCore.state != 3) {
         for (int index = npcs.size() - 1; index >= 0; --index) {
            Actor npc = (Actor) npcs.elementAt(index);
            int height = getHeightAt(npc.tileX, npc.tileY);
            if (CommonUtil.isInRect(worldX, worldY, npc.worldX - 16, npc.worldX + 16, npc.worldY - 35 - height, npc.worldY + 5 - height)) {
               result.addElement(npc);
            }
         }
      }

      Actor pet = pickObject(worldX, worldY, pets);
      if (pet != null) {
         result.addElement(pet);
      }

      Actor structure = pickObject(worldX, worldY, structures);
      if (structure != null) {
         result.addElement(structure);
      }

      return result;
   }

   public final Turret getTileObject(int id) {
      return (Turret) findById(turrets, id);
   }

   public final boolean hasOffset() {
      return offsetRows != 0;
   }

   /**
    * Tries the normal list first, then the flat one.
    */
   public final void removeTurret(int id) {
      if (!removeById(turrets, id)) {
         removeById(flatTurrets, id);
      }
   }

   /**
    * spawnDefault may give null, in which case no effect is placed.
    */
   public final void placeEffect(int tileX, int tileY) {
      Animation effect = effects.spawnDefault();
      if (effect != null) {
         effect.tileX = (short) tileX;
         effect.tileY = (short) tileY;
      }
   }

   public final boolean isLoaded() {
      return frames != null;
   }

   public final Hero getNpc(int id) {
      return (Hero) findById(npcs, id);
   }

   /**
    * Moves up to 5 pixels per axis toward the target. Small moves only grow scrollX/scrollY. When
    * that would pass one cell (20 or 10) the backdrop is shifted by the whole amount through
    * scroll and the counter resets. With scrollX at 18 and a step of 5, the 23 pixels are handed
    * to scroll at once.
    */
   public final void updateCamera() {
      if (-1 != camX) {
         int diffX = targetX - camX;
         int diffY = targetY - camY;
         if (diffX != 0 || diffY != 0) {
            int stepX;
            if (diffX > 0) {
               stepX = Math.min(5, diffX);
            } else if (diffX < 0) {
               stepX = Math.max(-5, diffX);
            } else {
               stepX = 0;
            }

            int stepY;
            if (diffY > 0) {
               stepY = Math.min(5, diffY);
            } else if (diffY < 0) {
               stepY = Math.max(-5, diffY);
            } else {
               stepY = 0;
            }

            int pendingX = Math.abs(scrollX + stepX);
            int pendingY = Math.abs(scrollY + stepY);
            if (pendingX > 20 || pendingY > 10) {
               scrollX += stepX;
               camX += stepX;
               if (pendingX > 20) {
                  int excess;
                  // With a nonzero origin the shift is trimmed to tileWidth - originX going
                  // forward or to originX going back. The trimmed excess is added back after the
                  // first scroll and shifted again if it still exceeds a cell.
                  if (originX != 0) {
                     if (stepX > 0) {
                        excess = scrollX - (tileWidth - originX);
                        if (excess > 0) {
                           scrollX -= excess;
                           camX -= excess;
                        }
                     } else {
                        excess = -originX - scrollX;
                        if (excess > 0) {
                           scrollX += excess;
                           camX += excess;
                        }
                     }
                  } else {
                     excess = 0;
                  }

                  byte shiftX = scrollX;
                  scrollX = 0;
                  scroll(shiftX, 0);
                  if (excess > 0) {
                     if (stepX > 0) {
                        scrollX += excess;
                        camX += excess;
                     } else {
                        scrollX -= excess;
                        camX -= excess;
                     }

                     if (Math.abs(scrollX) > 20) {
                        byte remainingX = scrollX;
                        scrollX = 0;
                        scroll(remainingX, 0);
                     }
                  }
               }

               // Y takes its step in this branch too, but is shifted only when it also passes a
               // cell.
               scrollY += stepY;
               camY += stepY;
               if (pendingY > 10) {
                  int excess;
                  if (originY != 0) {
                     if (stepY > 0) {
                        excess = scrollY - (tileHeight - originY);
                        if (excess > 0) {
                           scrollY -= excess;
                           camY -= excess;
                        }
                     } else {
                        excess = -originY - scrollY;
                        if (excess > 0) {
                           scrollY += excess;
                           camY += excess;
                        }
                     }
                  } else {
                     excess = 0;
                  }

                  byte shiftY = scrollY;
                  scrollY = 0;
                  scroll(0, shiftY);
                  if (excess > 0) {
                     if (stepY > 0) {
                        scrollY += excess;
                        camY = excess + camY;
                     } else {
                        scrollY -= excess;
                        camY -= excess;
                     }

                     if (Math.abs(scrollY) > 10) {
                        byte remainingY = scrollY;
                        scrollY = 0;
                        scroll(0, remainingY);
                     }
                  }
               }

               // After a shift, tile sprites now outside the backdrop leave tileSprites. At most
               // one is removed per call; it goes back to the pool while the pool has fewer than
               // 20.
               int viewX = camX - 20 - scrollX;
               int viewY = camY - 10 - scrollY;
               int index = tileSprites.size() - 1;

               while (index >= 0) {
                  FrameSprite sprite = (FrameSprite) tileSprites.elementAt(index);
                  int x = sprite.worldX - viewX;
                  int y = sprite.worldY - viewY;
                  if (sprite.getRightExtent() + x >= 0 && x - sprite.getLeftExtent() <= tileWidth && y >= 0 && y - sprite.getExtentHeight() <= tileHeight) {
                     --index;
                     continue;
                  }

                  tileSprites.removeElementAt(index);
                  if (spritePool.size() < 20) {
                     spritePool.addElement(sprite);
                  }

                  return;
               }

               return;
            }

            // Below a cell, the move only accumulates; the backdrop is left as it is.
            scrollX += stepX;
            scrollY += stepY;
            camX = stepX + camX;
            camY += stepY;
         }
      }
   }

   /**
    * Applies pruneFar to six lists; markers are not pruned.
    */
   public final void pruneAll(int tileX, int tileY) {
      pruneFar(npcs, tileX, tileY);
      pruneFar(turrets, tileX, tileY);
      pruneFar(flatTurrets, tileX, tileY);
      pruneFar(pets, tileX, tileY);
      pruneFar(structures, tileX, tileY);
      pruneFar(miscActors, tileX, tileY);
   }

   public final Hero getCharacter(int id) {
      return id == PlayerActor.getInstance().getTypeId() ? PlayerActor.getInstance() : (Hero) findById(npcs, id);
   }

   /**
    * Asset layout: an unsigned count n, 2n bytes of tile types, five skipped bytes, columns * rows
    * tile bytes, then the pass mask and mirror mask of ceil(cells / 8) bytes each (150 bytes each
    * for 30 by 40). Uses columns and rows from setMapSize, and replaces the arrays any earlier
    * chunks filled.
    */
   public final void loadObjectData() {
      InputStream stream = ResourceLoader.openAsset(GameConstants.resourceDirs[4] + mapId + ".map.o");
      if (stream != null) {
         try {
            byte[] types = new byte[CommonUtil.byteToUnsignedInt((byte) stream.read()) << 1];
            stream.read(types);
            setTileTypes(types);
            stream.read();
            stream.read();
            stream.read();
            stream.read();
            stream.read();
            int cellCount = columns * rows;
            tiles = new byte[cellCount];
            stream.read(tiles);
            int maskSize = (cellCount + 7) / 8;
            passMap = new byte[maskSize];
            stream.read(passMap);
            flipMap = new byte[maskSize];
            stream.read(flipMap);
            stream.close();
         } catch (IOException e) {
         }
      }
   }

   /**
    * Rebuilds only while dirty: starts from the tile sprites and depth-inserts each visible actor.
    * It also picks a focus if the old one is more than 3 tiles from PetRegistry.ItemText. The
    * first nearby candidate wins, checked in list order: turrets, interactable pets, structures,
    * then NPCs not in the team within 2 tiles. focusDirty then asks updateFocusCycle to rebuild
    * its candidates.
    */
   public final void rebuildDrawList() {
      if (dirty) {
         dirty = false;
         int size = tileSprites.size();
         drawList.removeAllElements();

         for (int index = 0; index < size; ++index) {
            drawList.addElement(tileSprites.elementAt(index));
         }

         if (focus != null && !isNear(focus, PetRegistry.ItemText, 3)) {
            focus = null;
         }

         for (int index = turrets.size() - 1; index >= 0; --index) {
            Actor turret = (Actor) turrets.elementAt(index);
            if (isInBounds(turret, cellWidth, turret.getImageHeight())) {
               insertSorted(drawList, turret);
            }

            if (focus == null && isNear(turret, PetRegistry.ItemText, 3)) {
               focus = turret;
            }
         }

         int petCount = pets.size();

         for (int index = 0; index < petCount; ++index) {
            Actor pet = (Actor) pets.elementAt(index);
            if (isInBounds(pet, cellWidth, pet.getImageHeight())) {
               insertSorted(drawList, pet);
            }

            if (focus == null && isNear(pet, PetRegistry.ItemText, 3) && PetRegistry.ItemText.canInteract(pet)) {
               focus = pet;
            }
         }

         int structureCount = structures.size();

         for (int index = 0; index < structureCount; ++index) {
            Actor structure = (Actor) structures.elementAt(index);
            if (isInBounds(structure, cellWidth, structure.getImageHeight())) {
               insertSorted(drawList, structure);
            }

            if (focus == null && isNear(structure, PetRegistry.ItemText, 3)) {
               focus = structure;
            }
         }

         if (GameCore.state != 3) {
            for (int index = npcs.size() - 1; index >= 0; --index) {
               Hero npc = (Hero) npcs.elementAt(index);
               if (isInBounds(npc, cellWidth, npc.getImageHeight())) {
                  insertSorted(drawList, npc);
                  // A follower is drawn separately only while its NPC is not in a team.
                  if (npc.follower != null && !npc.isInTeam()) {
                     insertSorted(drawList, npc.follower);
                  }
               }

               if (focus == null && !TeamManager.hasMember(npc.getTypeId()) && isNear(npc, PetRegistry.ItemText, 2)) {
                  focus = npc;
               }
            }
         }

         collectVisible(flatTurrets);
         collectVisible(miscActors);
         collectVisible(markers);
         // PetRegistry.ItemText and its follower are added whether or not they are in view.
         if (PetRegistry.ItemText != null) {
            insertSorted(drawList, PetRegistry.ItemText);
            Station follower = PetRegistry.ItemText.follower;
            if (follower != null && !PetRegistry.ItemText.isInTeam()) {
               insertSorted(drawList, follower);
            }
         }

         focusDirty = true;
      }
   }

   public final void removeNpc(int id) {
      removeById(npcs, id);
   }

   public final int getAreaId() {
      return areaId;
   }

   /**
    * Returns mapId, the number that also names this map's assets.
    */
   public final int getStartX() {
      return mapId;
   }

   /**
    * Clears the follower of the player when the id is the player's, otherwise of the first NPC
    * with that id; unknown ids do nothing.
    */
   public final void activateNpc(int id) {
      if (id != PlayerActor.getInstance().getTypeId()) {
         int size = npcs.size();

         for (int index = 0; index < size; ++index) {
            Hero npc = (Hero) npcs.elementAt(index);
            if (npc.getTypeId() == id) {
               npc.clearFollower();
               return;
            }
         }

         return;
      }

      PlayerActor.getInstance().clearFollower();
   }

   public final String getTitle() {
      return title;
   }

   /**
    * Snaps the camera to its target and repaints the whole backdrop with the tile sprites on it,
    * since paint skips objects while paused.
    */
   public final void pause() {
      modeFlags |= 2;
      camX = targetX;
      camY = targetY;
      redrawAll();
   }

   /**
    * Repaints only if the map was paused, this time without the sprites on the backdrop.
    */
   public final void resume() {
      if ((modeFlags & 2) != 0) {
         modeFlags &= ~2;
         redrawAll();
      }
   }

   /**
    * Each call moves focus to the next on-screen candidate, nearest first, wrapping around. With
    * three candidates, successive calls pick 0, 1, 2, 0. The list is rebuilt only after
    * rebuildDrawList sets focusDirty, which also restarts the cycle.
    */
   public final void updateFocusCycle() {
      if (focusDirty) {
         focusDirty = false;
         focusCandidates.removeAllElements();
         collectOnScreen(turrets);
         collectOnScreen(npcs);
         collectOnScreen(structures);
         int size = pets.size();

         for (int index = 0; index < size; ++index) {
            Actor pet = (Actor) pets.elementAt(index);
            if (pet.worldX > camX && pet.worldX < camX + GameScreen.screenWidth && pet.worldY > camY
                  && pet.worldY < camY + GameScreen.screenHeight && PetRegistry.ItemText.canInteract(pet)) {
               focusCandidates.addElement(pet);
            }
         }

         // bubble sort by distance to the player
         for (int remaining = focusCandidates.size(); remaining > 0; --remaining) {
            for (int index = 0; index < remaining - 1; ++index) {
               if (distanceSqToPlayer(index, focusCandidates) > distanceSqToPlayer(index + 1, focusCandidates)) {
                  // Swaps neighbours: copying the element at index to index + 2 and then removing
                  // index turns A, B into B, A.
                  focusCandidates.insertElementAt(focusCandidates.elementAt(index), index + 2);
                  focusCandidates.removeElementAt(index);
               }
            }
         }

         focusIndex = 0;
      }

      if (focusCandidates.size() != 0) {
         if (focusIndex < focusCandidates.size()) {
            focus = (Actor) focusCandidates.elementAt(focusIndex);
         }

         ++focusIndex;
         focusIndex %= focusCandidates.size();
      }
   }

   public final void markDirty() {
      dirty = true;
   }

   public final Pet findSelectedPet() {
      for (int index = 0; index < pets.size(); ++index) {
         Pet pet = (Pet) pets.elementAt(index);
         if (pet.getTypeId() == selectedId) {
            return pet;
         }
      }

      return null;
   }

   /**
    * Advances only structures that are moving, and sets idle frames once updateMovement returns
    * true and movement has ended.
    */
   public final void updateStructures() {
      for (int index = 0; index < structures.size(); ++index) {
         Structure structure = (Structure) structures.elementAt(index);
         if (structure.isMovingNow() && structure.updateMovement() && !structure.isMovingNow()) {
            structure.setIdleFrames();
         }
      }
   }

   /**
    * Returns the live list, so a caller's changes bypass dirty.
    */
   public final Vector getNpcs() {
      return npcs;
   }
}
