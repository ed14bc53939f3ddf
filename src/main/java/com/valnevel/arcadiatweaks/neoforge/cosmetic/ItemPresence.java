package com.valnevel.arcadiatweaks.neoforge.cosmetic;

import java.util.Arrays;

/**
 * A reusable identity hash set of item instances, with open-addressing linear probing and
 * power-of-two capacity. A cell belongs to the set only while its stamp equals the current
 * generation, so clearing is constant time.
 */
public final class ItemPresence {

    /** Marker: a snapshot is captured on the next lookup. */
    public static final ItemPresence PENDING = new ItemPresence(1);

    /** Marker: the gate is off for this run, lookups run the original check. */
    public static final ItemPresence DISABLED = new ItemPresence(1);

    private Object[] keys;
    private int[] stamps;
    private int mask;
    private int size;

    /** Zero marks empty cells: no real stamp is ever left over once the counter wraps. */
    private int generation = 1;

    public ItemPresence(int expectedSize) {
        // Smallest power of two that is at least 16 and at least twice expectedSize: 64 gives 128.
        int capacity = 16;
        while (capacity < expectedSize * 2) {
            capacity <<= 1;
        }
        keys = new Object[capacity];
        stamps = new int[capacity];
        mask = capacity - 1;
    }

    /** Forgets every element in constant time: one stamp bump instead of walking the array. */
    public void clear() {
        size = 0;
        generation++;
        // After about 2^32 clears the counter comes back round. Old stamps could then equal a
        // reused generation, so every cell is wiped first.
        if (generation == 0) {
            Arrays.fill(stamps, 0);
            Arrays.fill(keys, null);
            generation = 1;
        }
    }

    public void add(Object item) {
        if (item == null) {
            return;
        }
        // Ends because the table is kept at most half full, so a free cell always exists.
        for (int index = slot(item); ; index = (index + 1) & mask) {
            // A cell stamped with another generation is free; its stale key is overwritten.
            if (stamps[index] != generation) {
                keys[index] = item;
                stamps[index] = generation;
                // Load factor one half: a 128-cell table grows to 256 when the 65th item is added.
                if (++size * 2 > keys.length) {
                    grow();
                }
                return;
            }
            if (keys[index] == item) {
                return;
            }
        }
    }

    /** Trusted only after the snapshot is captured: a miss may be answered with false. */
    public boolean mayContain(Object item) {
        if (item == null) {
            return false;
        }
        for (int index = slot(item); ; index = (index + 1) & mask) {
            // Nothing is ever removed, so the first free cell ends the probe chain.
            if (stamps[index] != generation) {
                return false;
            }
            if (keys[index] == item) {
                return true;
            }
        }
    }

    public int size() {
        return size;
    }

    int capacity() {
        return keys.length;
    }

    private int slot(Object item) {
        int hash = System.identityHashCode(item);
        // Mix the bits so the masked index spreads over the table.
        hash ^= hash >>> 16;
        // Multiplying by this constant scatters nearby identity hashes. The shift keeps the
        // well-mixed middle bits for the mask.
        return (hash * 0x9E3779B9 >>> 7) & mask;
    }

    private void grow() {
        Object[] oldKeys = keys;
        int[] oldStamps = stamps;
        int oldGeneration = generation;
        keys = new Object[oldKeys.length << 1];
        stamps = new int[oldKeys.length << 1];
        mask = keys.length - 1;
        // Fresh arrays are all zero stamps, so generation restarts at 1. Re-adding fills at most a
        // quarter of the new table, so it cannot grow again.
        generation = 1;
        size = 0;
        for (int i = 0; i < oldKeys.length; i++) {
            // Only cells stamped with the current generation are live.
            if (oldStamps[i] == oldGeneration) {
                add(oldKeys[i]);
            }
        }
    }
}
