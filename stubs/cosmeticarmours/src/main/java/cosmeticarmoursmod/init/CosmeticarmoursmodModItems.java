/** Stand-in for Cosmetic Armours' item registry: the items its procedures check. */
package cosmeticarmoursmod.init;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CosmeticarmoursmodModItems {
    public static final DeferredRegister.Items REGISTRY = DeferredRegister.createItems("cosmeticarmoursmod");
    public static final DeferredItem<Item> ANGEL_HALO = item("angel_halo"),
            ANGEL_WINGS = item("angel_wings"),
            AWOKEN_HALO = item("awoken_halo"),
            AWOKEN_WINGS = item("awoken_wings"),
            CLOTH_HOOD = item("cloth_hood"),
            CLOTH_ROBE = item("cloth_robe"),
            FALLEN_ANGEL_HALO = item("fallen_angel_halo"),
            FALLEN_ANGEL_WINGS = item("fallen_angel_wings"),
            GLORIOUS_CROWN = item("glorious_crown"),
            GLORIOUS_CAPE = item("glorious_cape"),
            GOLDEN_HALO = item("golden_halo"),
            GOLDEN_WINGS = item("golden_wings"),
            THREAD_HOOD = item("thread_hood"),
            THREAD_ROBE = item("thread_robe"),
            WINGED_HALO = item("winged_halo"),
            HALO_WINGS = item("halo_wings");

    private static DeferredItem<Item> item(String name) {
        return REGISTRY.register(name, () -> new Item(new Item.Properties()));
    }
}
