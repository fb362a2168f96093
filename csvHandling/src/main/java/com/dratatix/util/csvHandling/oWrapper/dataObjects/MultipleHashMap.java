package com.dratatix.util.csvHandling.oWrapper.dataObjects;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

/**
 * Implementation of a MultiHashMap, a kind of "HashMap<K, V[]>". Which stores more than one value to a key.
 *
 * @param <K> type of the keys
 * @param <V> type of the stored values
 */
public class MultipleHashMap<K, V> {

    //**********
    // Constants
    //**********

    private static final long serialVersionUID = 1L;

    //***********
    // Attributes
    //***********

    private HashMap<K, LinkedList<V>> multHashMap = new HashMap<>();

    //************
    // Public Logic
    //************

    public void add(K key, V value) {
        LinkedList<V> linkedList = this.multHashMap.get(key);

        if (linkedList == null) {
            linkedList = new LinkedList<>();
        }

        // A value already stored under this key is not added again (compared with equals).
        // Insertion order is kept.
        if (!linkedList.contains(value)) {
            linkedList.add(value);
        }

        // The value list for a new key wouldn't be added to the Map being HashMap without that line:
        this.multHashMap.put(key, linkedList);
    }

    public LinkedList<V> get(K key) {
        LinkedList<V> linkedList = this.multHashMap.get(key);

        // There is no element with the given key in the HashMap.
        // Returning an empty LinkedList.
        if (linkedList == null)
            linkedList = new LinkedList<>();

        // For a present key this is the live internal list, so changes to it change the map. The
        // empty list for an unknown key is never stored.
        return linkedList;
    }


    public Set<K> getKeySet() {
        return this.multHashMap.keySet();
    }

    //*********************
    // Getters and Setters
    //*********************

    public void clear() {
        this.multHashMap.clear();
    }

    /**
     * Counts keys, not the total of stored values.
     */
    public int size() {
        return this.multHashMap.size();
    }
}
