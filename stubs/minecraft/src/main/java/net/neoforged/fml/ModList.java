/** Stand-in for FML's ModList: the mods whose META-INF/neoforge.mods.toml is on the class path. */
package net.neoforged.fml;

import standin.loader.ModFiles;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return ModFiles.all().stream().anyMatch(file -> file.modIds().contains(modId));
    }
}
