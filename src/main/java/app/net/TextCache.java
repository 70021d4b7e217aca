/*
 * Maps int keys to non-null values using separate chaining. The key itself serves as the hash, and
 * its bucket is the key with the sign bit cleared, modulo the bucket count. The table grows to 2n
 * + 1 buckets when a new key arrives while count has reached threshold, which is 75% of the bucket
 * count. None of its methods are synchronized, and each enumerator reads the bucket array that is
 * current when keys() or elements() is called.
 */
package app.net;

import java.util.Enumeration;

public class TextCache {
    private transient IntEntry[] buckets;
    private transient int count;
    private int threshold;

    public TextCache() {
        this(11);
    }

    /**
     * A capacity of 0 still allocates one bucket but gives threshold 0, so the first put grows the
     * table to 3 buckets with threshold 2. A negative capacity throws.
     */
    public TextCache(int i) {
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        this.buckets = new IntEntry[(i == 0 ? 1 : i)];
        this.threshold = (i * 75) / 100;
    }

    /**
     * Moves each existing entry object to the head of its chain in the larger array; count stays
     * unchanged.
     */
    private void rehash() {
        int length = this.buckets.length;
        IntEntry[] intEntryArr = this.buckets;
        int i = (length * 2) + 1;
        IntEntry[] intEntryArr2 = new IntEntry[i];
        this.threshold = (i * 75) / 100;
        this.buckets = intEntryArr2;
        int i2 = length;
        while (true) {
            int i3 = i2 - 1;
            if (i2 > 0) {
                IntEntry intEntry = intEntryArr[i3];
                while (true) {
                    IntEntry intEntry2 = intEntry;
                    if (intEntry2 != null) {
                        IntEntry intEntry3 = intEntry2.next;
                        int i4 = ((intEntry2.hash & Integer.MAX_VALUE) % i);
                        intEntry2.next = intEntryArr2[i4];
                        intEntryArr2[i4] = intEntry2;
                        intEntry = intEntry3;
                    } else {
                        i2 = i3;
                        break;
                    }
                }
            } else {
                return;
            }
        }
    }

    public final int size() {
        return this.count;
    }

    public final boolean containsKey(int i) {
        IntEntry[] intEntryArr = this.buckets;
        // Example: key -1 becomes 2147483647 once the sign bit is cleared, which is bucket 1 of
        // 11.
        IntEntry intEntry = intEntryArr[(i & Integer.MAX_VALUE) % intEntryArr.length];
        while (true) {
            IntEntry intEntry2 = intEntry;
            if (intEntry2 == null) {
                return false;
            }
            if (intEntry2.hash == i && intEntry2.key == i) {
                return true;
            }
            intEntry = intEntry2.next;
        }
    }

    public final Object put(int i, Object obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        IntEntry[] intEntryArr = this.buckets;
        int length = (i & Integer.MAX_VALUE) % intEntryArr.length;
        IntEntry intEntry = intEntryArr[length];
        while (intEntry != null) {
            // Replacing an existing key returns the old value and leaves count unchanged.
            if (intEntry.hash != i || intEntry.key != i) {
                intEntry = intEntry.next;
            } else {
                Object obj2 = intEntry.value;
                intEntry.value = obj;
                return obj2;
            }
        }
        // Only new keys trigger growth; the recursive call inserts into the larger array.
        if (this.count >= this.threshold) {
            rehash();
            return put(i, obj);
        }
        IntEntry intEntry2 = new IntEntry();
        intEntry2.hash = i;
        intEntry2.key = i;
        intEntry2.value = obj;
        intEntry2.next = intEntryArr[length];
        intEntryArr[length] = intEntry2;
        this.count++;
        return null;
    }

    public final boolean isEmpty() {
        return this.count == 0;
    }

    public final Object get(int i) {
        IntEntry[] intEntryArr = this.buckets;
        IntEntry intEntry = intEntryArr[(i & Integer.MAX_VALUE) % intEntryArr.length];
        while (true) {
            IntEntry intEntry2 = intEntry;
            if (intEntry2 == null) {
                return null;
            }
            if (intEntry2.hash == i && intEntry2.key == i) {
                return intEntry2.value;
            }
            intEntry = intEntry2.next;
        }
    }

    public final Enumeration keys() {
        return new IntHashtableEnumerator(this, this.buckets, true);
    }

    public final Object remove(int i) {
        IntEntry[] intEntryArr = this.buckets;
        int length = (i & Integer.MAX_VALUE) % intEntryArr.length;
        IntEntry intEntry = intEntryArr[length];
        IntEntry intEntry2 = null;
        // intEntry2 trails one entry behind the search so a match can be unlinked. Removing a
        // chain head updates the bucket slot instead. Returns null when the key is absent.
        while (intEntry != null) {
            if (intEntry.hash != i || intEntry.key != i) {
                IntEntry intEntry3 = intEntry.next;
                intEntry2 = intEntry;
                intEntry = intEntry3;
            } else {
                if (intEntry2 != null) {
                    intEntry2.next = intEntry.next;
                } else {
                    intEntryArr[length] = intEntry.next;
                }
                this.count--;
                return intEntry.value;
            }
        }
        return null;
    }

    public final Enumeration elements() {
        return new IntHashtableEnumerator(this, this.buckets, false);
    }

    /**
     * Empties every bucket but keeps the current bucket count and threshold.
     */
    public final void clear() {
        IntEntry[] intEntryArr = this.buckets;
        int length = intEntryArr.length;
        while (true) {
            int i = length - 1;
            if (length <= 0) {
                this.count = 0;
                return;
            } else {
                length = i;
                intEntryArr[i] = null;
            }
        }
    }

    @Override
    public String toString() {
        // Pairs the nth key with the nth value from two enumerators that walk the buckets in the
        // same order.
        int i = this.count - 1;
        StringBuffer stringBuffer = new StringBuffer();
        Enumeration keys = keys();
        Enumeration elements = elements();
        stringBuffer.append("{");
        for (int i2 = 0; i2 <= i; i2++) {
            stringBuffer.append(keys.nextElement().toString());
            stringBuffer.append("=");
            stringBuffer.append(elements.nextElement().toString());
            if (i2 < i) {
                stringBuffer.append(", ");
            }
        }
        stringBuffer.append("}");
        return stringBuffer.toString();
    }
}
