/*
 * Draws one map's frames at a screen position and lets callers replace the tile images its layers
 * use. Every call fetches the map through TileMap.load. While the map is unavailable, draw and
 * drawAndAdvance store an empty placeholder in TileMap.largeMaps, send a request packet if no
 * placeholder exists yet, and return. In the same case lookupCell and setPending store their
 * arguments in pendingCell and pendingId. The next draw that finds the map applies those stored
 * values first, then renders with items as per-layer overrides. drawAndAdvance also steps
 * cellOffset through the frame and sets the changed flag when it wraps, which isFinished reports.
 */
package app.map;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.work.main.PacketHelper;

public final class Animation
{
    /**
     * Bit masks held in flags. CHANGED_FLAG is set by drawAndAdvance when the map is missing or
     * the frame wraps, and setFrame clears it. Only setPaused changes PAUSED_FLAG.
     */
    public static byte CHANGED_FLAG = 1;
    public static byte PAUSED_FLAG = 2;
    public static byte NONE_FLAG = 0;
    /**
     * First layer that setPending and the draw methods examine, so a pending id never rewrites
     * layer 0.
     */
    public static byte START_INDEX = 1;
    /**
     * Inclusive range of layer tile ids that a pending id may replace; ids outside it are left as
     * they are.
     */
    public static short MIN_TILE_ID = 22000;
    public static short MAX_TILE_ID = 29999;
    public byte layer;
    public int frame;
    public short tileX;
    public short tileY;
    /**
     * Cached result of getFrameTicks; 0 means it has not been computed yet.
     */
    private short frameTicks;
    /**
     * Cell key stored by lookupCell while the map is missing; 0 means none, so the key for row 0,
     * col 0 cannot be stored.
     */
    private int pendingCell;
    private byte cellOffset;
    private byte flags;
    private short yOffset;
    /**
     * Tile id stored by setPending while the map is missing; -1 means none.
     */
    private int pendingId;
    private int mapId;
    private boolean looping;
    /**
     * Per-layer override tile ids passed to TileMap.draw. A null element, or an index past the
     * end, falls back to the map's own tile id.
     */
    private Vector items;

    private Animation(final int mapId, final boolean looping)
    {
        pendingId = -1;
        this.mapId = mapId;
        this.looping = looping;
        final TileMap map = TileMap.load(mapId, looping);
        if (map != null)
        {
            // A new object always has items null here, so this branch fills it with each layer's
            // own tile id, in layer order.
            if (items == null)
            {
                final int layerCount = map.getLayerCount();
                items = new Vector(layerCount);
                for (int k = 0; k < layerCount; ++k)
                {
                    items.addElement(new Integer(map.getTileId(k)));
                }
            }

        }
        else
        {
            // With no map yet, the overrides start empty and draws use the map's own ids once it
            // loads.
            items = new Vector();
        }
    }

    public static Animation create(int mapId, boolean looping)
    {
        return new Animation(mapId, looping);
    }

    /**
     * True for 40000 through 49999.
     */
    public static boolean isSpecialId(int id)
    {
        return (40000 <= id) && (id < 50000);
    }

    public final int getId()
    {
        return mapId;
    }

    public final void setLayer(byte layer)
    {
        this.layer = layer;
    }

    public final void setYOffset(int yOffset)
    {
        this.yOffset = (short)yOffset;
    }

    public final void setItems(Vector items)
    {
        this.items = items;
    }

    public final void setPaused(boolean flag)
    {
        if (flag)
        {
            flags |= PAUSED_FLAG;
        }
        else
        {
            // PAUSED_FLAG ^ 0xFFFFFFFF is ~2, so after the byte cast the mask clears only the
            // paused bit.
            flags &= (byte)(PAUSED_FLAG ^ 0xFFFFFFFF);
        }
    }

    /**
     * Writes id at index and grows items as needed; a negative index is ignored. Example: with 2
     * elements and index 5, nulls fill slots 2 to 4 and id goes in slot 5. A null slot makes the
     * map's own id be drawn.
     */
    public final void setItem(int index, int id)
    {
        if (index >= 0)
        {
            final int size = items.size();
            int k;

            if (index > size)
            {
                for (k = 0; k < index - size; ++k)
                {
                    items.addElement(null);
                }

                items.addElement(new Integer(id));

            }
            else if (index == size)
            {
                items.addElement(new Integer(id));
            }
            else
            {
                items.setElementAt(new Integer(id), index);
            }
        }
    }

    public final void draw(final int x, final int y, final Graphics graphics)
    {
        final TileMap map = TileMap.load(mapId, looping);

        if (map == null)
        {
            // A placeholder in largeMaps means the request was already sent. TileMap.load returns
            // null for such empty maps, so this check stops the packet from going out on every
            // frame.
            if ((TileMap)TileMap.largeMaps.get(mapId) == null)
            {
                // A map built from null data is empty; it only records that this id has been
                // requested.
                final TileMap m = new TileMap(mapId, null, looping, 600000);
                TileMap.largeMaps.put(mapId, m);

                PacketHelper.sendPacket(1502, ((byte)1),
                        new int[] {mapId});

            }

            return;
        }

        // Resolves a cell key that lookupCell stored while the map was missing. A key with no
        // match is dropped and the frame stays unchanged.
        if (pendingCell != 0)
        {
            final int idx = map.findIndex(pendingCell);

            if (-1 != idx)
            {
                setFrame(idx);
            }

            pendingCell = 0;

        }

        // Applies a deferred setPending. Each layer from START_INDEX whose tile id lies in 22000
        // to 29999 gets pendingId if both share the same thousand, otherwise 0. E.g. pendingId
        // 23005 turns a 23001 layer into 23005 and a 24010 layer into 0.
        if (pendingId != -1)
        {
            final int layerCount = map.getLayerCount();
            for (int k = START_INDEX; k < layerCount; ++k)
            {
                final int tileId = map.getTileId(k);
                if ((tileId >= MIN_TILE_ID) && (tileId <= MAX_TILE_ID))
                {
                    if (tileId / 1000 == pendingId / 1000)
                    {
                        setItem(k, pendingId);
                    }
                    else
                    {
                        setItem(k, 0);
                    }

                }

            }

            pendingId = -1;
        }

        // Always draws cell position 0 of the frame; unlike drawAndAdvance it never moves
        // cellOffset.
        map.draw(x, y + yOffset, graphics, frame, 0, items, layer);

    }

    /**
     * Turns row and column into the key row*10+col (row 2, col 3 gives 23). Returns the map's
     * frame index for that key, or -1 when the map is missing or the key is unknown. A missing map
     * stores the key for the next draw.
     */
    public final int lookupCell(int row, int col)
    {
        final int cell = row * 10 + col;
        final TileMap map = TileMap.load(mapId, looping);
        int idx;

        if (map == null)
        {
            pendingCell = cell;
            idx = -1;
        }
        else
        {
            pendingCell = 0;
            idx = map.findIndex(cell);
        }

        return idx;
    }

    public final Vector getItems()
    {
        return items;
    }

    /**
     * When the map is loaded, applies the thousand-group rule described in draw at once; otherwise
     * stores id until the next draw.
     */
    public final void setPending(int id)
    {
        final TileMap map = TileMap.load(mapId, looping);

        if (map == null)
        {
            pendingId = id;
        }
        else
        {
            pendingId = -1;
            final int layerCount = map.getLayerCount();
            for (int k = START_INDEX; k < layerCount; ++k)
            {
                final int tileId = map.getTileId(k);
                if ((tileId >= MIN_TILE_ID) && (tileId <= MAX_TILE_ID))
                {
                    if (tileId / 1000 == id / 1000)
                    {
                        setItem(k, id);
                    }
                    else
                    {
                        setItem(k, 0);

                    }
                }
            }

        }
    }

    public final void drawAndAdvance(final int x, final int y,
            final Graphics graphics)
    {

        final TileMap map = TileMap.load(mapId, looping);

        if (map == null)
        {
            // Makes isFinished report true while the map is unavailable.
            flags |= CHANGED_FLAG;

            if ((TileMap)TileMap.largeMaps.get(mapId) == null)
            {
                final TileMap m = new TileMap(mapId, null, looping, 600000);
                TileMap.largeMaps.put(mapId, m);

                PacketHelper.sendPacket(1502, ((byte)1),
                        new int[] {mapId});

            }

            return;
        }

        if (pendingCell != 0)
        {
            final int idx = map.findIndex(pendingCell);

            if (-1 != idx)
            {
                setFrame(idx);
            }

            pendingCell = 0;

        }

        if (pendingId != -1)
        {
            final int layerCount = map.getLayerCount();
            for (int k = START_INDEX; k < layerCount; ++k)
            {
                final int tileId = map.getTileId(k);
                if ((tileId >= MIN_TILE_ID) && (tileId <= MAX_TILE_ID))
                {
                    if (tileId / 1000 == pendingId / 1000)
                    {
                        setItem(k, pendingId);
                    }
                    else
                    {
                        setItem(k, 0);
                    }

                }

            }

            pendingId = -1;
        }

        // Draws the cell at cellOffset of the current frame, then moves cellOffset on by
        // TileCache.tileCount.
        map.draw(x, y + yOffset, graphics, frame, cellOffset, items, layer);
        final int cellCount = map.getCellCount(frame);
        // A frame index with no cells, such as one past the map's last frame, resets to frame 0.
        if (cellCount == 0)
        {
            frame = 0;
        }
        else
        {
            final int nextIdx = cellOffset + TileCache.tileCount;
            // Wrapping sets the changed flag. E.g. with 4 cells, cellOffset 3 and a step of 1,
            // nextIdx is 4; it wraps to 0 and isFinished turns true.
            if (nextIdx >= cellCount)
            {
                cellOffset = (byte)(nextIdx % cellCount);
                flags |= CHANGED_FLAG;
            }
            else
            {
                cellOffset = (byte)nextIdx;
            }
        }
    }

    /**
     * Returns the map's own tile id for a layer, or 0 when the map is missing; index must be below
     * the layer count.
     */
    public final int getTileAt(final int index)
    {
        final TileMap map = TileMap.load(mapId, looping);
        return map != null ? map.getTileId(index) : 0;
    }

    public final boolean isLooping()
    {
        return looping;
    }

    public final boolean isFinished()
    {
        return (flags & CHANGED_FLAG) != 0;
    }

    /**
     * Restarts from the frame's first cell and clears the changed flag, so isFinished stays false
     * until the next wrap.
     */
    public final void setFrame(int frame)
    {
        this.frame = frame;
        cellOffset = 0;
        flags &= ((CHANGED_FLAG ^ 0xFFFFFFFF) & 0xFF);
    }

    public final boolean isPaused()
    {
        return (flags & PAUSED_FLAG) != 0;
    }

    /**
     * Returns TileMap.getOffsetBound for the current frame, minus 20 for map ids 100000 to 199999;
     * e.g. a bound of 35 on map 100123 gives 15. A nonzero result is cached and returned unchanged
     * on later calls, even after setFrame. A zero result is recomputed each time, and 0 is
     * returned while the map is missing.
     */
    public final int getFrameTicks()
    {
        if (frameTicks != 0)
        {
            return frameTicks;
        }

        final TileMap map = TileMap.load(mapId, looping);
        if (map != null)
        {
            frameTicks = (short)map.getOffsetBound(frame);

            if (frameTicks == 0)
            {
                return 0;
            }

            if (mapId / 100000 * 100000 == 100000)
            {
                frameTicks -= 20;
            }

        }

        return frameTicks;
    }
}
