/** Stand-in for Refined Storage's ExternalPatternSinkProvider: the sinks a network offers an external pattern. */
package com.refinedmods.refinedstorage.api.autocrafting.task;

import java.util.List;

public interface ExternalPatternSinkProvider {
    List<ExternalPatternSink> getSinks();
}
