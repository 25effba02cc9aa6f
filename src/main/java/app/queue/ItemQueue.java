/*
 * Keeps QueueItem objects in insertion order in a public list, with the head at index 0. peek
 * reads the head, poll drops it and returns the next one, and findById searches by id in order.
 * findById, peek and poll return null instead of throwing when the list is empty or a lookup
 * fails.
 */
package app.queue;

import java.util.ArrayList;
import java.util.List;

import media.stream.queue.item.QueueItem;

public class ItemQueue {

    public List<QueueItem> items = new ArrayList<>();

    public boolean containsItem(QueueItem item) {
        return items.contains(item);
    }

    public QueueItem findById(String id) {
        try {
            for (int i = 0; i < items.size(); i++) {
                // Calls equals on each item's id, so an item with a null id throws, and the catch
                // ends the whole search with null.
                if (items.get(i).getId().equals(id)) return items.get(i);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isFirst(QueueItem item) {
        // Throws if item is null; on an empty queue peek gives null, so the result is false.
        return item.equals(peek());
    }

    public void add(QueueItem item) {
        items.add(item);
    }

    public QueueItem peek() {
        try {
            if (items.size() >= 1) return items.get(0);
            else return null;
        } catch (Exception e) {
            return null;
        }
    }

    // Drops the head and returns the new head, if any
    public QueueItem poll() {
        try {
            // With items [A, B], A is removed and B is returned; with [A], A is removed and null
            // is returned; an empty queue gives null.
            if (items.size() >= 2) {
                items.remove(0);
                return items.get(0);
            }
            if (items.size() == 1) {
                items.remove(0);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean remove(QueueItem item) {
        // An absent item returns false; List.remove drops only the first equal element, so
        // duplicates added through add stay in the queue.
        if (containsItem(item)) return items.remove(item);
        else return false;
    }
}
