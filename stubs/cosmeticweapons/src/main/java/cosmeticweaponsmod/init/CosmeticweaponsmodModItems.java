/** Stand-in for Cosmetic Weapons' item registry: the items its procedures check. */
package cosmeticweaponsmod.init;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CosmeticweaponsmodModItems {
    public static final DeferredRegister.Items REGISTRY = DeferredRegister.createItems("cosmeticweaponsmod");
    public static final DeferredItem<Item> DIAMOND_SCYTHE = item("diamond_scythe"),
            DIAMOND_RAPIER = item("diamond_rapier"),
            GILDED_NETHERITE_SCYTHE = item("gilded_netherite_scythe"),
            GILDED_NETHERITE_RAPIER = item("gilded_netherite_rapier"),
            GOLD_SCYTHE = item("gold_scythe"),
            GOLD_RAPIER = item("gold_rapier"),
            IRON_SCYTHE = item("iron_scythe"),
            IRON_RAPIER = item("iron_rapier"),
            NETHERITE_SCYTHE = item("netherite_scythe"),
            NETHERITE_RAPIER = item("netherite_rapier"),
            PRISMARINE_SCYTHE = item("prismarine_scythe"),
            PRISMARINE_RAPIER = item("prismarine_rapier"),
            ROSE_GOLD_SCYTHE = item("rose_gold_scythe"),
            ROSE_GOLD_RAPIER = item("rose_gold_rapier"),
            STONE_SCYTHE = item("stone_scythe"),
            STONE_RAPIER = item("stone_rapier"),
            WOODEN_SCYTHE = item("wooden_scythe"),
            WOODEN_RAPIER = item("wooden_rapier");

    private static DeferredItem<Item> item(String name) {
        return REGISTRY.register(name, () -> new Item(new Item.Properties()));
    }
}
