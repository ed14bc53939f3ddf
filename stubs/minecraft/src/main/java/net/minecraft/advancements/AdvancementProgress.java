/** Stand-in for Minecraft's AdvancementProgress: which criteria of one advancement are done. */
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdvancementProgress {
    private final Map<String, Boolean> criteria = new LinkedHashMap<>();

    public AdvancementProgress(Advancement advancement) {
        for (String criterion : advancement.criteria()) { criteria.put(criterion, false); }
    }

    public boolean isDone() { return !criteria.isEmpty() && !criteria.containsValue(false); }

    /** True when the criterion was not done before. */
    public boolean grantProgress(String criterion) { return criteria.replace(criterion, true) == Boolean.FALSE; }

    public Iterable<String> getRemainingCriteria() {
        List<String> remaining = new ArrayList<>();
        criteria.forEach((name, done) -> {
            if (!done) {
                remaining.add(name);
            }
        });
        return remaining;
    }
}
