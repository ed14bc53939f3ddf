/** Stand-in for Refined Storage's ExternalPatternSink: a machine an external pattern pushes its inputs into. */
package com.refinedmods.refinedstorage.api.autocrafting.task;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;

import java.util.Collection;

public interface ExternalPatternSink {
    /** True when the sink takes all of the resources. */
    boolean accept(Collection<ResourceAmount> resources, Action action);
}
