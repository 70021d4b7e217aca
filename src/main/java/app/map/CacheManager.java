/*
 * Holds byte blocks keyed by id within a total byte limit and evicts those with the lowest recency
 * weight first. touch and add create entries, and put fills them with data later. flushExpired
 * ranks the filled entries by weight and drops the lowest until the bytes fit. start sends every
 * id collected in pending together in one request packet.
 */
package app.map;

import java.util.Vector;

import game.work.main.PacketHelper;
import pmsj.work.tables.KeyValueCursor;

public final class CacheManager
{
    /**
     * Ids waiting to be requested; start sends them all and empties the list.
     */
    public KeyValueCursor pending = new KeyValueCursor();
    private KeyValueCursor entries = new KeyValueCursor();
    /**
     * The power-of-two bit that touch adds to a weight. flushExpired doubles it, so later touches
     * outweigh earlier ones.
     */
    private int maxWeight = 1;
    private int limit;

    public CacheManager(final int limit)
    {
        this.limit = limit;
    }

    public final CacheEntry get(int index)
    {
        Object o = entries.get(index);
        return (CacheEntry)(o == null ? null : o);
    }

    public final void flushExpired()
    {
        final int count = entries.open();
        int totalBytes = 0;
        final Vector itemList = new Vector();

        CacheEntry item;
        for (int k = 0; k < count; ++k)
        {
            item = (CacheEntry)entries.nextKey();
            // Entries still waiting for data are neither counted nor evicted.
            if (item.data != null)
            {
                totalBytes += item.data.length;
                // Keeps maxWeight at least the top bit of any weight, so the doubling below moves
                // past every bit in use.
                maxWeight = Math.max(Integer.highestOneBit(item.weight), maxWeight);
                itemList.addElement(item);
            }
        }

        // Bubble sort by weight, highest first, so the lowest weight ends up last in the list.
        for (int k = itemList.size() - 1; k > 0; --k)
        {
            for (int j = 0; j < k; ++j)
            {
                final CacheEntry a = (CacheEntry)itemList.elementAt(j);
                final CacheEntry b = (CacheEntry)itemList.elementAt(j + 1);
                if (a.weight < b.weight)
                {
                    itemList.setElementAt(b, j);
                    itemList.setElementAt(a, j + 1);
                }
            }
        }

        maxWeight *= 2;

        // Drops the lowest weights first until the total fits. E.g. with limit 100, blocks of 60
        // bytes (weight 6) and 50 bytes (weight 3) lose the 50-byte entry, leaving 60 bytes.
        while ((totalBytes > limit) && (itemList.size() > 0))
        {
            item = (CacheEntry)itemList.lastElement();
            entries.remove(item.index);
            totalBytes -= item.data.length;
            itemList.removeElementAt(itemList.size() - 1);
        }

        // Once maxWeight passes 0x200000, every weight and maxWeight go back to 1, so the ranking
        // starts over.
        if (maxWeight > 0x200000)
        {
            final int n = entries.open();
            for (int k = 0; k < n; ++k)
            {
                item = (CacheEntry)entries.nextKey();
                item.weight = 1;
            }

            maxWeight = 1;
        }
    }

    /**
     * Fills an entry created earlier by touch or add; data for an unknown index is discarded.
     */
    public final void put(int index, byte[] data)
    {
        CacheEntry item = (CacheEntry)entries.get(index);
        if (item != null)
        {
            item.data = data;
        }
    }

    /**
     * Values in pending must be Integers. Packet 1502 with subtype 0 carries them all, and nothing
     * is sent when the list is empty.
     */
    public final void start()
    {
        int pendingCount = pending.open();
        if (pendingCount > 0)
        {
            int[] mapIds = new int[pendingCount];
            for (int k = 0; k < pendingCount; ++k)
            {
                mapIds[k] = ((Integer)pending.nextKey()).intValue();
            }
            PacketHelper.sendPacket(1502, ((byte)0), mapIds);
            pending.clear();
        }
    }

    /**
     * Forgets every entry and pending request, so each id is requested again when next needed.
     */
    public final void clear()
    {
        entries.clear();
        pending.clear();
    }

    /**
     * Creates the entry if needed, then adds the current maxWeight bit at most once per flush
     * period. E.g. an entry touched in the periods with bits 1, 2 and 4 weighs 7 and ranks above
     * one touched only in the bit-4 period (4).
     */
    public final void touch(final int index)
    {
        CacheEntry item = (CacheEntry)entries.get(index);
        if (item == null)
        {
            item = new CacheEntry();
            item.index = index;
            entries.put(index, item);
        }

        if ((item.weight & maxWeight) == 0)
        {
            item.weight += maxWeight;
        }
    }

    /**
     * Removes entries that never received data.
     */
    public final void removeUnused()
    {
        final int count = entries.open();

        for (int k = 0; k < count; ++k)
        {
            final CacheEntry entry = (CacheEntry)entries.nextKey();
            if (entry.data == null)
            {
                entries.remove(entry.index);
            }

        }

    }

    /**
     * Creates an empty entry for index. Returns true only when none existed, so callers can act
     * once per new id.
     */
    public final boolean add(int index)
    {
        boolean added = false;

        CacheEntry entry = (CacheEntry)entries.get(index);
        if (entry == null)
        {
            entry = new CacheEntry();
            entry.index = index;
            entries.put(index, entry);
            added = true;
        }

        return added;
    }
}
