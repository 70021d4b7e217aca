/*
 * Chain node for ObjectHashtable, with the key's hashCode kept in hash.
 */
package app.net;

final class ObjectEntry {
    int hash;
    Object key;
    Object value;
    ObjectEntry next;

    ObjectEntry() {
    }
}
