/*
 * Plain holder pairing an integer key and label with counts.
 */
package pmsj.work.ui2;

final class NoticeItem {
    int key;
    String label;
    int[] counts;
}
