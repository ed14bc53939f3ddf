/**
 * Stand-in support (no counterpart in Accessories): the one ordered list where the stand-in's sync,
 * events and triggers record what they are handed.
 */
package io.wispforest.accessories;

import java.util.ArrayList;
import java.util.List;

public final class StandInLog {
    public static final List<List<Object>> CALLS = new ArrayList<>();

    private StandInLog() {}

    public static void record(Object... call) { CALLS.add(List.of(call)); }
}
