/*
 * Walks a TextCache bucket array from the last index down to 0, follows each chain through next,
 * and yields boxed keys or values depending on returnKeys. current holds the entry to return next.
 * hasMoreElements moves to the next non-empty bucket and caches its head there, so calling it
 * repeatedly skips nothing. Once every bucket is used up, nextElement throws
 * NoSuchElementException.
 */
package app.net;

import java.util.Enumeration;
import java.util.NoSuchElementException;

final class IntHashtableEnumerator implements Enumeration {
    boolean returnKeys;
    int index;
    IntEntry[] buckets;
    IntEntry current;
    final TextCache owner;

    IntHashtableEnumerator(TextCache intHashtable, IntEntry[] intEntryArr, boolean z) {
        this.owner = intHashtable;
        this.buckets = intEntryArr;
        this.returnKeys = z;
        this.index = intEntryArr.length;
    }

    @Override
    public final boolean hasMoreElements() {
        if (this.current == null) {
            do {
                int i = this.index;
                this.index = i - 1;
                if (i > 0) {
                    IntEntry[] entryArr = this.buckets;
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
                IntEntry[] entryArr = this.buckets;
                int i2 = this.index;
                this.current = entryArr[i2];
            } while (this.current == null);
        }
        if (this.current != null) {
            IntEntry intEntry = this.current;
            this.current = intEntry.next;
            // Moves current to the chain successor before returning; keys come back as new Integer
            // objects.
            return this.returnKeys ? new Integer(intEntry.key) : intEntry.value;
        }
        throw new NoSuchElementException("HashtableEnumerator");
    }
}
