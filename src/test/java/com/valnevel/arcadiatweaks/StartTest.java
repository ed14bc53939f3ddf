package com.valnevel.arcadiatweaks;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start command in a fresh JVM: the mod constructed as FML does it, its config written, the modules' lines. */
class StartTest {
    private static final String[] MODULES = {"accessories", "cosmetic", "sparework", "waystones", "refinedstorage"};

    @TempDir
    Path gameDir;

    @Test
    void startWritesEveryEntryWithItsCommentAndLogsEachEnabledModule() throws Exception {
        String log = start();
        for (String module : MODULES) {
            assertTrue(log.contains("[" + module + "] Active strategies: "), module + " line missing:\n" + log);
        }
        for (String line : new String[] {
                "C1=true (patch skipped, Accessories build changed), T-A=true (patch skipped, Accessories build changed)",
                "presenceGate=true (startup audit passed=true)",
                "patches applied: fastsuite=true simplyswords=true structures=true crabbersdelight=true",
                "[waystones] Active strategies: W1=true",
                "patches applied: liveView=true importerBackoff=true exporterBackoff=true sinkBackoff=true",
                "[macawsdoors] Skipping the garage door guard"}) {
            assertTrue(log.contains(line), line + " missing:\n" + log);
        }
        // Synchronous, so the edit below is on disk before the next start reads it.
        CommentedFileConfig file =
                CommentedFileConfig.builder(gameDir.resolve("config/arcadiatweaks-common.toml")).sync().build();
        file.load();
        for (ModConfigSpec.ConfigValue<?> value : configValues()) {
            assertNotNull(file.get(value.getPath()), value.getPath() + " not written");
            assertNotNull(file.getComment(value.getPath()), value.getPath() + " has no comment");
        }

        // A module switched off in the file logs nothing at the next start; without Accessories and
        // FTB Teams their patches are skipped with the plugins' words.
        file.set("modules.waystones", false);
        file.save();
        log = start("accessories", "ftbteams");
        assertFalse(log.contains("[waystones] Active strategies"), log);
        assertFalse(log.contains("[accessories] Active strategies"), log);
        assertTrue(log.contains("[accessories] Accessories is not installed; the module patches nothing."), log);
        assertTrue(log.contains("[waystones] Skipping WaystoneIndexManagerMixin"), log);
        assertTrue(log.contains("[cosmetic] Active strategies"), log);
    }

    /**
     * Starts the server in a fresh JVM, as a user would (no test classes), leaving out the class-path
     * entries that contain a given name.
     */
    private String start(String... without) throws Exception {
        String classPath = Stream.of(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(entry -> !entry.endsWith("test-classes") && Stream.of(without).noneMatch(entry::contains))
                .collect(Collectors.joining(File.pathSeparator));
        String log = FreshJvm.run(gameDir, classPath, "standin.server.StandInServer");
        assertFalse(log.contains("mixin failure"), log);
        return log;
    }

    /** Every value of the spec: ArcadiaConfig's own and those of its sections. */
    private static List<ModConfigSpec.ConfigValue<?>> configValues() throws IllegalAccessException {
        List<ModConfigSpec.ConfigValue<?>> values = new ArrayList<>();
        for (Field field : ArcadiaConfig.class.getFields()) {
            Object owner = field.get(null);
            if (owner instanceof ModConfigSpec.ConfigValue<?> value) {
                values.add(value);
            } else if (!(owner instanceof ModConfigSpec)) {
                for (Field inner : owner.getClass().getFields()) {
                    if (inner.get(owner) instanceof ModConfigSpec.ConfigValue<?> value) {
                        values.add(value);
                    }
                }
            }
        }
        assertTrue(values.size() > 20, "found only " + values.size());
        return values;
    }
}
