package com.torrobex.sdk.utility;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * Values are held through SoftReference, so the garbage collector may drop any value under memory
 * pressure. After that, get returns null as if the key were absent.
 */
public class SoftReferenceHashTable<K, V> {
    Hashtable<K, SoftReference<V>> mTable;

    public SoftReferenceHashTable() {
        mTable = new Hashtable<K, SoftReference<V>>();
    }

    // return null if key doesn't exist previously
    public V put(K key, V value) {
        // A null key makes Hashtable throw. A null value is accepted but reads back as null.
        SoftReference<V> old = mTable.put(key, new SoftReference<V>(value));
        return  (old == null) ? null: old.get();
    }

    // return null if key doesn't exist or SoftReference value is garbage collected
    public V get(K key) {
        SoftReference<V> val = mTable.get(key);
        Object ret = val == null? null: val.get();
        // Cleared entries are removed on read, so they do not linger in the table.
        if (ret == null) {
            //remove from hash table to save the hash slot
            mTable.remove(key);
        }

        return (V)ret;
    }

    public V remove(K k) {
        SoftReference<V> v = mTable.remove(k);
        return  (v == null) ? null: v.get();
    }

}
