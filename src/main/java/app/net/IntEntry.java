/*
 * Chain node for TextCache; put stores the key itself as hash.
 */
package app.net;

final class IntEntry {
    int hash;
    int key;
    IntEntry next;
    Object value;

    IntEntry() {
    }
}
