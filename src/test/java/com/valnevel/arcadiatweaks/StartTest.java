package com.valnevel.arcadiatweaks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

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
        CommentedFileConfig file = CommentedFileConfig.of(gameDir.resolve("config/arcadiatweaks-common.toml"));
        file.load();
        for (ModConfigSpec.ConfigValue<?> value : configValues()) {
            assertNotNull(file.get(value.getPath()), value.getPath() + " not written");
            assertNotNull(file.getComment(value.getPath()), value.getPath() + " has no comment");
        }

        // A module switched off in the file logs nothing at the next start.
        file.set("modules.waystones", false);
        file.save();
        log = start();
        assertFalse(log.contains("[waystones] Active strategies"), log);
        assertTrue(log.contains("[accessories] Active strategies"), log);
    }

    private String start() throws Exception {
        String agent = ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(arg -> arg.startsWith("-javaagent:")).findFirst().orElseThrow();
        Process process = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(), agent,
                "-Dstandin.side=SERVER", "-cp", System.getProperty("java.class.path"), "standin.server.StandInServer")
                .directory(gameDir.toFile()).redirectErrorStream(true).start();
        String log = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), log);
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
