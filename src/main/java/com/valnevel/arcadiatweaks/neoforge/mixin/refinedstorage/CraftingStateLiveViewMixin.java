package com.valnevel.arcadiatweaks.neoforge.mixin.refinedstorage;

import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.list.LazyCopyMutableResourceList;
import com.refinedmods.refinedstorage.api.resource.list.MutableResourceList;
import com.refinedmods.refinedstorage.api.storage.root.RootStorage;
import com.valnevel.arcadiatweaks.common.modules.refinedstorage.RefinedStorageRuntimeFlags;
import com.valnevel.arcadiatweaks.neoforge.refinedstorage.ArcadiaLiveNetworkList;

import java.util.Collection;
import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Live network view for CraftingState.of: instead of copying the whole network contents, the
 * copy is left empty and the lazy copy list is built over an ArcadiaLiveNetworkList reading the
 * network directly. The network is handed from the first redirect to the second through a static
 * field, only on the server thread.
 */
@Mixin(targets = "com.refinedmods.refinedstorage.api.autocrafting.calculation.CraftingState")
public abstract class CraftingStateLiveViewMixin {

    /**
     * Hand-off slot between the two redirects of one of call. It is set by the first redirect and
     * cleared by the second, and only on the server thread.
     */
    @Unique
    private static RootStorage arcadia$liveNetwork;

    @Redirect(
            method = "of",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/refinedmods/refinedstorage/api/storage/root/RootStorage;getAll()Ljava/util/Collection;"
            )
    )
    private static Collection<ResourceAmount> arcadia$skipNetworkCopy(RootStorage network) {
        // With the flag off or off the server thread, the full contents are returned as before and
        // the slot is left unset.
        if (!RefinedStorageRuntimeFlags.autocraftingLiveView() || !RefinedStorageRuntimeFlags.onServerThread()) {
            return network.getAll();
        }
        arcadia$liveNetwork = network;
        // The copy gets nothing from here. The live list built in the second redirect supplies the
        // network contents instead.
        return List.of();
    }

    @Redirect(
            method = "of",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/refinedmods/refinedstorage/api/resource/list/LazyCopyMutableResourceList;create(Lcom/refinedmods/refinedstorage/api/resource/list/MutableResourceList;)Lcom/refinedmods/refinedstorage/api/resource/list/LazyCopyMutableResourceList;"
            )
    )
    private static LazyCopyMutableResourceList arcadia$readNetworkLive(MutableResourceList copy) {
        if (RefinedStorageRuntimeFlags.onServerThread()) {
            RootStorage network = arcadia$liveNetwork;
            if (network != null) {
                // The slot is cleared before use, so a later call whose first redirect took the
                // copying path cannot pick up a stale network.
                arcadia$liveNetwork = null;
                return LazyCopyMutableResourceList.create(new ArcadiaLiveNetworkList(network));
            }
        }
        // With no stored network, the normally filled copy is wrapped unchanged.
        return LazyCopyMutableResourceList.create(copy);
    }
}
