/*
 * Maps object keys to non-null values using separate chaining. A key's bucket is its hashCode with
 * the sign bit cleared, modulo the bucket count, and entries in the same bucket are linked through
 * next. Lookups compare the stored hash first and then equals. The table starts with 11 buckets
 * and grows when a new key arrives while count has reached threshold. It has no removal, and its
 * public methods are synchronized on the table.
 */
package app.net;

import java.util.Enumeration;

public final class ObjectHashtable {
    private transient ObjectEntry[] buckets = new ObjectEntry[11];
    private transient int count;
    /**
     * 11 * 75 / 100 gives 8 in integer arithmetic, the same 75% load factor that rehash applies.
     */
    private int threshold = 8;

    public ObjectHashtable() {
        this((byte) 0);
    }

    private ObjectHashtable(byte b) {
    }

    private synchronized Enumeration keys() {
        return new ObjectHashtableEnumerator(this, this.buckets, true);
    }

    private synchronized Enumeration elements() {
        return new ObjectHashtableEnumerator(this, this.buckets, false);
    }

    /**
     * Grows to 2n + 1 buckets, for example from 11 to 23 with threshold 17, and relinks each
     * existing entry at the head of its new chain without creating new entries.
     */
    private void rehash() {
        int length = this.buckets.length;
        ObjectEntry[] objectEntryArr = this.buckets;
        int i = (length * 2) + 1;
        ObjectEntry[] objectEntryArr2 = new ObjectEntry[i];
        this.threshold = (i * 75) / 100;
        this.buckets = objectEntryArr2;
        int i2 = length;
        while (true) {
            int i3 = i2 - 1;
            if (i2 > 0) {
                ObjectEntry objectEntry = objectEntryArr[i3];
                while (true) {
                    ObjectEntry objectEntry2 = objectEntry;
                    if (objectEntry2 != null) {
                        ObjectEntry objectEntry3 = objectEntry2.next;
                        int i4 = ((objectEntry2.hash & Integer.MAX_VALUE) % i);
                        objectEntry2.next = objectEntryArr2[i4];
                        objectEntryArr2[i4] = objectEntry2;
                        objectEntry = objectEntry3;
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

    public final synchronized Object get(Object obj) {
        ObjectEntry[] objectEntryArr = this.buckets;
        int hashCode = obj.hashCode();
        // Example: hash -5 becomes 2147483643 once the sign bit is cleared, which is bucket 8 of
        // 11. A null key throws NullPointerException at hashCode().
        ObjectEntry objectEntry = objectEntryArr[(hashCode & Integer.MAX_VALUE) % objectEntryArr.length];
        while (true) {
            ObjectEntry objectEntry2 = objectEntry;
            if (objectEntry2 == null) {
                return null;
            }
            if (objectEntry2.hash == hashCode && objectEntry2.key.equals(obj)) {
                return objectEntry2.value;
            }
            objectEntry = objectEntry2.next;
        }
    }

    public final synchronized Object put(Object obj, Object obj2) {
        if (obj2 == null) {
            throw new NullPointerException();
        }
        ObjectEntry[] objectEntryArr = this.buckets;
        int hashCode = obj.hashCode();
        int length = (hashCode & Integer.MAX_VALUE) % objectEntryArr.length;
        ObjectEntry objectEntry = objectEntryArr[length];
        // An existing equal key keeps its entry; only the value is replaced and the old value is
        // returned.
        while (objectEntry != null) {
            if (objectEntry.hash != hashCode || !objectEntry.key.equals(obj)) {
                objectEntry = objectEntry.next;
            } else {
                Object obj3 = objectEntry.value;
                objectEntry.value = obj2;
                return obj3;
            }
        }
        // Growth happens before insertion. The recursive call recomputes the bucket against the
        // larger array and then inserts, because count is now below the new threshold.
        if (this.count >= this.threshold) {
            rehash();
            return put(obj, obj2);
        }
        ObjectEntry objectEntry2 = new ObjectEntry();
        objectEntry2.hash = hashCode;
        objectEntry2.key = obj;
        objectEntry2.value = obj2;
        objectEntry2.next = objectEntryArr[length];
        objectEntryArr[length] = objectEntry2;
        this.count++;
        return null;
    }

    @Override
    public final synchronized String toString() {
        // Walks a key enumerator and a value enumerator together. Both traverse the same buckets
        // in the same order, so the nth key pairs with the nth value.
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
