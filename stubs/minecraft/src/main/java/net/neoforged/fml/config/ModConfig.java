/** Stand-in for FML's ModConfig: only its Type, which names the file (modid-type.toml). */
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP
    }
}
