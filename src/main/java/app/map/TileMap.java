/*
 * Decodes a packed map asset into three tables: tile parts, rows of placed parts, and columns of
 * row indexes. It draws the row found at one column entry, with optional per-type tile overrides.
 * load returns the preloaded map for id 100000. Otherwise it checks largeMaps, then smallMaps,
 * then reads the .dat asset and keeps it in smallMaps; an empty map found in largeMaps makes load
 * return null. Each map is a Timeout that draw restarts, and trimCaches drops expired maps from
 * both caches when their gate timers allow. Images come from TileCache, and a missing one is
 * requested by packet when fallbackCache first sees its id.
 */
package app.map;

import app.net.CommonUtil;
import app.net.TextCache;
import app.net.Timeout;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.work.main.PacketHelper;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.KeyValueCursor;
import pmsj.work.tables.ResourceLoader;

public final class TileMap extends Timeout
{
    /**
     * Gate timers for trimCaches; each cache's sweep runs only when its timer's tryRestart returns
     * true.
     */
    private static Timeout largeCache = new Timeout(600000);
    /**
     * Maps keyed by id, including the empty placeholders Animation adds while a map is requested;
     * load treats an empty entry as unavailable.
     */
    public static KeyValueCursor largeMaps = new KeyValueCursor();
    /**
     * Shared buffer for asset paths, cleared and reused by each readFromFile call.
     */
    static StringBuffer pathBuilder = new StringBuffer();
    private static Timeout smallCache = new Timeout(30000);
    private static KeyValueCursor smallMaps = new KeyValueCursor();
    /**
     * Ids whose asset was not found, so their file is never opened again.
     */
    static TextCache missingMaps = new TextCache();
    /**
     * Must stay declared after pathBuilder and missingMaps, because static fields initialize in
     * textual order and readFromFile uses both.
     */
    private static TileMap emptyMap = readFromFile(100000, true);
    private int mapId;
    private byte layerCount;
    /**
     * Number of part records; each record has a type plus a source x, y, width and height in the
     * arrays below.
     */
    private short cellCount;
    private int[] tileIds;
    private byte[] cellTypes;
    private short[] cellX;
    private short[] cellY;
    private short[] cellWidth;
    private short[] cellHeight;
    /**
     * Indexed by row, then by entry: the part record index, a 0 to 7 rotation, and signed x and y
     * draw offsets.
     */
    private short[][] layerCells;
    private byte[][] cellRotations;
    private byte[][] cellOffsetsX;
    private byte[][] cellOffsetsY;
    /**
     * Maps each column's 4-byte key to that column's index; built only when withIndex is set.
     */
    private TextCache indexLookup;
    /**
     * For each column, the row indexes into layerCells that draw selects with gridY.
     */
    private short[][] layerGrid;

    public TileMap(int mapId, byte[] data, boolean withIndex, int cacheLife)
    {
        super(cacheLife);
        this.mapId = mapId;
        // Null data leaves every array null, giving a map whose isEmpty is true.
        if (data != null)
        {
            // Byte 2 holds the layer count in its low 6 bits and the part count's low 2 bits in
            // its top 2 bits; byte 3 supplies the part count's upper 8 bits. E.g. 0xC5 followed by
            // 2 gives 5 layers and 3 | 8 = 11 parts.
            int flags = CommonUtil.byteToUnsignedInt(data[2]);
            layerCount = (byte)(flags & 63);
            cellCount = (short)(flags >> 6 | CommonUtil.byteToUnsignedInt(data[3]) << 2);
            int rowCount = CommonUtil.byteToUnsignedInt(data[4]);
            int colCount = CommonUtil.byteToUnsignedInt(data[5]);
            tileIds = new int[layerCount];
            // Bytes 6 and 7 are not read; the layer tile ids start at byte 8 as 4-byte ints.
            int pos = 8;
            for (int k = 0; k < layerCount; ++k, pos += 4)
            {

                tileIds[k] = CommonUtil.readInt(data, pos);
            }

            cellTypes = new byte[cellCount];
            cellX = new short[cellCount];
            cellY = new short[cellCount];
            cellWidth = new short[cellCount];
            cellHeight = new short[cellCount];

            // Five bytes per part: type index, then source x, y, width and height.
            for (int cell = 0; cell < cellCount; ++cell)
            {
                cellTypes[cell] = data[pos++];
                cellX[cell] = CommonUtil.byteToShort(data[pos++]);
                cellY[cell] = CommonUtil.byteToShort(data[pos++]);
                cellWidth[cell] = CommonUtil.byteToShort(data[pos++]);
                cellHeight[cell] = CommonUtil.byteToShort(data[pos++]);

            }

            layerCells = new short[rowCount][];
            cellRotations = new byte[rowCount][];
            cellOffsetsX = new byte[rowCount][];
            cellOffsetsY = new byte[rowCount][];
            for (int row = 0; row < rowCount; ++row)
            {
                // Each row is a count byte followed by that many 4-byte entries.
                int count = CommonUtil.byteToUnsignedInt(data[pos++]);

                layerCells[row] = new short[count];
                cellRotations[row] = new byte[count];
                cellOffsetsX[row] = new byte[count];
                cellOffsetsY[row] = new byte[count];

                for (int k = 0; k < count; ++k)
                {
                    // The first two bytes pack a 3-bit rotation and a 13-bit part index; bytes 26
                    // and 1 give rotation 2 and index 3 | 32 = 35.
                    int a5 = CommonUtil.byteToUnsignedInt(data[pos++]);
                    int a6 = CommonUtil.byteToUnsignedInt(data[pos++]);

                    cellRotations[row][k] = (byte)(a5 & 7);
                    layerCells[row][k] = (short)(a5 >> 3 | a6 << 5);

                    cellOffsetsX[row][k] = data[pos++];
                    cellOffsetsY[row][k] = data[pos++];
                }
            }

            if (withIndex)
            {
                indexLookup = new TextCache(6);
            }

            layerGrid = new short[colCount][];
            for (int col = 0; col < colCount; ++col)
            {
                // Each column is a count byte, a 4-byte key, then count 2-byte entries whose first
                // byte is the row index.
                int count = CommonUtil.byteToUnsignedInt(data[pos++]);
                if (withIndex)
                {
                    int idx = CommonUtil.readInt(data, pos);
                    indexLookup.put(idx, new Integer(col));
                }

                // The key is skipped even when no index is built, keeping pos aligned.
                pos += 4;
                layerGrid[col] = new short[count];

                for (int k = 0; k < count; ++k)
                {
                    layerGrid[col][k] = CommonUtil.byteToShort(data[pos++]);
                    // Skips the second byte of each entry.
                    ++pos;
                }

            }

        }
    }

    public static TileMap load(int mapId, boolean withIndex)
    {
        TileMap map = null;

        // Id 100000 always returns the map preloaded at class setup, bypassing both caches.
        if (100000 == mapId)
        {
            map = emptyMap;
            return map;
        }

        try
        {
            map = (TileMap)largeMaps.get(mapId);
            if (map != null)
            {
                // An empty map here stands for a request in progress; smallMaps is not checked for
                // that id.
                if (map.isEmpty())
                {
                    map = null;
                }
            }
            else
            {
                map = (TileMap)smallMaps.get(mapId);
                if (map == null)
                {
                    // withIndex takes effect only when the map is first read; a cached map is
                    // returned as it was built.
                    map = readFromFile(mapId, withIndex);
                    if (map != null)
                    {
                        smallMaps.put(mapId, map);
                    }
                }
            }
        }
        catch (final Exception ex)
        {
            // Any exception while looking up or decoding yields null, which callers treat as not
            // yet available.
            map = null;
        }
        return map;
    }

    private static TileMap readFromFile(int mapId, boolean withIndex)
    {
        TileMap map = null;

        if (!missingMaps.containsKey(mapId))
        {
            // The path is resourceDirs[3] followed by the id and ".dat".
            pathBuilder.delete(0, pathBuilder.length());
            pathBuilder.append(GameConstants.resourceDirs[3]);
            pathBuilder.append(mapId);
            pathBuilder.append(".dat");
            final InputStream stream = ResourceLoader.openAsset(
                    pathBuilder.toString());

            if (stream == null)
            {
                // Recording the id stops later loads from opening the asset again.
                missingMaps.put(mapId, new Integer(mapId));
                return map;
            }
            byte[] data = null;

            try
            {
                // Reads the whole stream in one call, sized by available(). If that throws, data
                // stays null, and an empty map is built and returned.
                data = new byte[stream.available()];
                stream.read(data);
                stream.close();
            }
            catch (final IOException ex)
            {
            }

            // Asset maps get a 30000 lifetime, against 600000 for the placeholders Animation puts
            // in largeMaps.
            map = new TileMap(mapId, data, withIndex, 30000);
            System.gc();
        }

        return map;
    }

    public static void trimCaches()
    {
        int count;
        TileMap map;

        if (smallCache.tryRestart())
        {
            count = smallMaps.open();
            for (int k = 0; k < count; ++k)
            {
                map = (TileMap)smallMaps.nextKey();
                // Maps reporting isExpired are dropped, so the next load for that id reads the
                // asset again.
                if (map.isExpired())
                {
                    smallMaps.remove(map.mapId);
                }
            }
        }

        if (largeCache.tryRestart())
        {
            count = largeMaps.open();
            for (int k = 0; k < count; ++k)
            {
                map = (TileMap)largeMaps.nextKey();
                if (map.isExpired())
                {
                    // Removing an expired placeholder lets Animation create it again and resend
                    // its request.
                    largeMaps.remove(map.mapId);
                }
            }
        }
    }

    /**
     * No bounds check; index must be below getLayerCount.
     */
    public final int getTileId(int index)
    {
        return tileIds[index];
    }

    public final void draw(int offsetX, int offsetY, Graphics graphics,
            int gridX, int gridY, Vector overrides, byte mode)
    {
        // Restarts this map's Timeout, which trimCaches checks through isExpired, even when the
        // position below is out of range.
        restart();

        // gridX picks a layerGrid column and gridY an entry in it; an out-of-range value draws
        // nothing. Must not be called on an empty map, where layerGrid is null.
        if ((gridX < 0) || (gridX >= layerGrid.length))
        {
            return;
        }

        if ((gridY < 0) || (gridY >= layerGrid[gridX].length))
        {
            return;
        }

        // The entry names a row of layerCells whose parts are drawn in order.
        final short cell = layerGrid[gridX][gridY];

        final short[] entries = layerCells[cell];
        final byte[] rotations = cellRotations[cell];
        final byte[] offsetsX = cellOffsetsX[cell];
        final byte[] offsetsY = cellOffsetsY[cell];

        for (int k = 0, count = entries.length; k < count; ++k)
        {
            final short entry = entries[k];
            // The part's type index selects the tile id: a non-null override at that index wins,
            // otherwise the map's own id for that layer is used.
            final byte typeIndex = cellTypes[entry];

            int tileId;

            if ((typeIndex < overrides.size())
                    && (overrides.elementAt(typeIndex) != null))
            {
                tileId = ((Integer)overrides.elementAt(typeIndex)).intValue();
            }
            else
            {
                tileId = tileIds[typeIndex];
            }

            // Tile id 0 means nothing is drawn for this part.
            if (tileId != 0)
            {
                final short width = cellWidth[entry];
                final short height = cellHeight[entry];
                byte rotation = rotations[k];
                int dx;

                // mode 2 mirrors the cell: swap the transform and mirror the x offset
                if (2 == mode)
                {
                    switch (rotation)
                    {
                    // E.g. offsetX 5 on a 16-wide part gives dx -21 and flips rotation 0 to 2.
                    // Rotations 1/3, 4/5 and 6/7 swap the same way, and 4 to 7 mirror by the
                    // part's height.
                    case 0:
                        dx = -offsetsX[k] - width;
                        rotation = 2;
                        break;
                    case 1:
                        dx = -offsetsX[k] - width;
                        rotation = 3;
                        break;
                    case 2:
                        dx = -offsetsX[k] - width;
                        rotation = 0;
                        break;
                    case 3:
                        dx = -offsetsX[k] - width;
                        rotation = 1;
                        break;
                    case 4:
                        dx = -offsetsX[k] - height;
                        rotation = 5;
                        break;
                    case 5:
                        dx = -offsetsX[k] - height;
                        rotation = 4;
                        break;
                    case 6:
                        dx = -offsetsX[k] - height;
                        rotation = 7;
                        break;
                    case 7:
                        dx = -offsetsX[k] - height;
                        rotation = 6;
                        break;
                    // Any other rotation value keeps its offset and transform unmirrored.
                    default:
                        dx = offsetsX[k];
                    }
                }
                else
                {
                    dx = offsetsX[k];
                }

                try
                {
                    // drawClipped receives the part's source rectangle, its rotation, and the
                    // screen position offsetX + dx, offsetY + offsetsY[k].
                    final TiledSprite sprite = TileCache.getTile(tileId);
                    if (sprite != null)
                    {
                        sprite.drawClipped(graphics, cellX[entry],
                                cellY[entry], width, height, rotation,
                                offsetX + dx, offsetY + offsetsY[k]);
                    }
                    else if (TileCache.fallbackCache.add(tileId))
                    {
                        PacketHelper.sendPacket(1502, (byte)2,
                                new int[] {tileId});
                    }
                }

                catch (final Exception ex)
                {
                    // Any failure sets the tile id to 0 at its source, override or map, so this
                    // part is skipped on later draws.
                    if ((typeIndex < overrides.size())
                            && (overrides.elementAt(typeIndex) != null))
                    {
                        overrides.setElementAt(new Integer(0), typeIndex);
                    }
                    else
                    {
                        tileIds[typeIndex] = 0;
                    }
                }
            }
        }
    }

    /**
     * True for a map built without data, such as a placeholder.
     */
    public final boolean isEmpty()
    {
        return layerGrid == null;
    }

    public final int getMapId()
    {
        return mapId;
    }

    /**
     * Number of entries in column index, or 0 for an index past the last column.
     */
    public final int getCellCount(int index)
    {
        return index >= layerGrid.length ? 0 : layerGrid[index].length;
    }

    public final int getLayerCount()
    {
        return layerCount;
    }

    /**
     * Returns the column stored under key, or -1 when no index was built or the key is unknown.
     */
    public final int findIndex(int key)
    {
        int result;

        if (indexLookup == null)
        {
            result = -1;
        }
        else
        {
            final Integer integer = (Integer)indexLookup.get(key);
            result = integer == null ? -1 : integer.intValue();
        }

        return result;
    }

    public final int getOffsetBound(int index)
    {
        int result;

        if (layerGrid == null)
        {
            result = 0;
        }
        else if (index >= layerGrid.length)
        {
            result = 0;
        }
        else if (layerGrid[index].length == 0)
        {
            result = 0;
        }
        else
        {
            // Only the column's first entry is examined.
            final short cell = layerGrid[index][0];
            final byte[] offsetsY = cellOffsetsY[cell];

            // Starting at 0 means positive offsets never count. Offsets 4, -12 and -3 give 12, and
            // offsets that are all non-negative give 0.
            byte minOffset = 0;
            for (int k = offsetsY.length - 1; k >= 0; --k)
            {
                if (offsetsY[k] < minOffset)
                {
                    minOffset = offsetsY[k];
                }
            }

            result = Math.max(-minOffset, 0);
        }

        return result;
    }
}
