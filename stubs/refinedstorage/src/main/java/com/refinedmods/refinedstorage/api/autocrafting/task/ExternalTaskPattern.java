/** Stand-in for Refined Storage's ExternalTaskPattern: one iteration's inputs of an external pattern in a task. */
package com.refinedmods.refinedstorage.api.autocrafting.task;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.list.MutableResourceList;

import java.util.List;

public class ExternalTaskPattern {
    private final List<ResourceAmount> iterationInputs;

    public ExternalTaskPattern(List<ResourceAmount> iterationInputs) {
        this.iterationInputs = List.copyOf(iterationInputs);
    }

    /** Offers the inputs, taken from the task's storage, to the sinks; true when one accepted them. */
    public boolean acceptsIterationInputs(MutableResourceList internalStorage, ExternalPatternSinkProvider sinkProvider) {
        for (ResourceAmount input : iterationInputs) {
            if (internalStorage.get(input.resource()) < input.amount()) { return false; }
        }
        for (ExternalPatternSink sink : sinkProvider.getSinks()) {
            if (sink.accept(iterationInputs, Action.EXECUTE)) {
                iterationInputs.forEach(input -> internalStorage.remove(input.resource(), input.amount()));
                return true;
            }
        }
        return false;
    }
}
