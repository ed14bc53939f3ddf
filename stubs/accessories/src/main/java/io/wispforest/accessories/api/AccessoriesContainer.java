/** Stand-in for Accessories' AccessoriesContainer: one slot type's accessory and cosmetic stacks. */
package io.wispforest.accessories.api;

import io.wispforest.accessories.api.slot.SlotReference;
import io.wispforest.accessories.impl.ExpandedSimpleContainer;

public interface AccessoriesContainer {
    AccessoriesCapability capability();

    String getSlotName();

    ExpandedSimpleContainer getAccessories();

    ExpandedSimpleContainer getCosmeticAccessories();

    default SlotReference createReference(int index) {
        return SlotReference.of(capability().entity(), getSlotName(), index);
    }
}
