/** Stand-in for Refined Storage's SchedulingMode: in what order a node runs its tasks. */
package com.refinedmods.refinedstorage.api.network.node;

import java.util.List;

public interface SchedulingMode {
    /** Runs every task, in order. */
    SchedulingMode DEFAULT = tasks -> tasks.forEach(ScheduledTask::run);

    void execute(List<? extends ScheduledTask> tasks);

    interface ScheduledTask {
        /** True when the task did its work. */
        boolean run();
    }
}
