package net.neoforged.fml.config;

/** Stand-in for FML's ModConfig: only its Type, which names the file (modid-type.toml). */
public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP
    }
}
