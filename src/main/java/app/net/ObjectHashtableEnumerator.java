/*
 * Walks an ObjectHashtable bucket array from the last index down to 0, follows each chain through
 * next, and yields keys or values depending on returnKeys. current holds the entry to return next.
 * hasMoreElements moves to the next non-empty bucket and caches its head there, so calling it
 * repeatedly skips nothing. Once every bucket is used up, nextElement throws
 * NoSuchElementException.
 */
package app.net;

import java.util.Enumeration;
import java.util.NoSuchElementException;

final class ObjectHashtableEnumerator implements Enumeration {
    boolean returnKeys;
    int index;
    ObjectEntry[] buckets;
    ObjectEntry current;
    final ObjectHashtable owner;

    ObjectHashtableEnumerator(ObjectHashtable hashtable, ObjectEntry[] objectEntryArr, boolean z) {
        this.owner = hashtable;
        this.buckets = objectEntryArr;
        this.returnKeys = z;
        this.index = objectEntryArr.length;
    }

    @Override
    public final boolean hasMoreElements() {
        if (this.current == null) {
            do {
                int i = this.index;
                this.index = i - 1;
                if (i > 0) {
                    ObjectEntry[] entryArr = this.buckets;
                    int i2 = this.index;
                    this.current = entryArr[i2];
                } else {
                    return false;
                }
            } while (this.current == null);
            return true;
        }
        return true;
    }

    @Override
    public final Object nextElement() {
        if (this.current == null) {
            do {
                int i = this.index;
                this.index = i - 1;
                if (i <= 0) {
                    break;
                }
                ObjectEntry[] entryArr = this.buckets;
                int i2 = this.index;
                this.current = entryArr[i2];
            } while (this.current == null);
        }
        if (this.current != null) {
            ObjectEntry objectEntry = this.current;
            this.current = objectEntry.next;
            // Moves current to the chain successor first; keys are returned as the stored objects.
            return this.returnKeys ? objectEntry.key : objectEntry.value;
        }
        throw new NoSuchElementException("HashtableEnumerator");
    }
}
