/*
 * One cached data block with its key and eviction weight.
 */
package app.map;

public final class CacheEntry
{
    public byte[] data;
    public int weight; // usage weight
    public int index;
}
