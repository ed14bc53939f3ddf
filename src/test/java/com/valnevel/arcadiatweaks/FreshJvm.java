package com.valnevel.arcadiatweaks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/** Runs a main class in a fresh server-side JVM with this JVM's loader agent, as the start command does. */
public final class FreshJvm {
    private FreshJvm() {}

    /** The run's output (stdout and stderr), once it has exited with 0. */
    public static String run(Path directory, String classPath, String mainClass) throws Exception {
        String agent = ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(arg -> arg.startsWith("-javaagent:")).findFirst().orElseThrow();
        Process process = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(), agent,
                "-Dstandin.side=SERVER", "-cp", classPath, mainClass)
                .directory(directory.toFile()).redirectErrorStream(true).start();
        String log = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), log);
        return log;
    }
}
