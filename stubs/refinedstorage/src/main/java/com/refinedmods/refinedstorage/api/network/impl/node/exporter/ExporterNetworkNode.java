/** Stand-in for Refined Storage's ExporterNetworkNode: one task per filtered resource, run by its scheduling mode. */
package com.refinedmods.refinedstorage.api.network.impl.node.exporter;

import com.refinedmods.refinedstorage.api.network.impl.node.AbstractNetworkNode;
import com.refinedmods.refinedstorage.api.network.node.SchedulingMode;
import com.refinedmods.refinedstorage.api.network.node.exporter.ExporterTransferStrategy;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;

import java.util.List;

public class ExporterNetworkNode extends AbstractNetworkNode {
    private ExporterTransferStrategy transferStrategy;
    private SchedulingMode schedulingMode = SchedulingMode.DEFAULT;
    private List<ExporterTask> tasks = List.of();

    public void setTransferStrategy(ExporterTransferStrategy transferStrategy) {
        this.transferStrategy = transferStrategy;
    }

    public void setFilters(List<ResourceKey> filters) { tasks = filters.stream().map(ExporterTask::new).toList(); }

    public void setSchedulingMode(SchedulingMode schedulingMode) { this.schedulingMode = schedulingMode; }

    public void doWork() {
        if (network == null || !isActive() || transferStrategy == null) { return; }
        schedulingMode.execute(tasks);
    }

    class ExporterTask implements SchedulingMode.ScheduledTask {
        private final ResourceKey filter;
        private ExporterTransferStrategy.Result lastResult;

        ExporterTask(ResourceKey filter) { this.filter = filter; }

        public boolean run() {
            lastResult = transferStrategy.transfer(filter, Actor.EMPTY, network);
            return lastResult == ExporterTransferStrategy.Result.EXPORTED;
        }
    }
}
