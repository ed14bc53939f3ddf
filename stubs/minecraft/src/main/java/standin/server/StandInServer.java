/**
 * Stand-in for FML's mod loading and the dedicated server's start: constructs every @Mod class on the class path,
 * loads their configs from gameDir/config, creates the server with an overworld and ticks it on the calling thread.
 */
package standin.server;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.fml.config.ModConfig;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import standin.loader.ModFiles;
import standin.loader.StandInAgent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

public final class StandInServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("StandInServer");
    private static List<ModContainer> mods;
    private static StandInServer running;

    private final MinecraftServer server;
    private final ServerLevel overworld;
    private int ticks;

    private StandInServer(MinecraftServer server, ServerLevel overworld) {
        this.server = server;
        this.overworld = overworld;
    }

    /** Starts the server once (mods are constructed once per JVM); later calls return the running one. */
    public static synchronized StandInServer start(Path gameDir) {
        if (running != null) {
            return running;
        }
        LOGGER.info("Starting stand-in server in {} ({} side)", gameDir.toAbsolutePath(), StandInAgent.side());
        if (mods == null) {
            mods = constructMods();
        }
        for (ModContainer mod : mods) {
            for (Map.Entry<ModConfig.Type, ModConfigSpec> config : mod.getConfigs().entrySet()) {
                String name = mod.getModId() + "-" + config.getKey().name().toLowerCase(Locale.ROOT) + ".toml";
                // Every config type, server configs included, is loaded from gameDir/config with
                // the name modid-type.toml. FML reads server configs from the world's serverconfig
                // folder instead.
                config.getValue().load(gameDir.resolve("config").resolve(name));
            }
        }
        MinecraftServer server = new MinecraftServer();
        ServerLevel overworld = new ServerLevel(server, Level.OVERWORLD);
        server.addLevel(overworld);
        running = new StandInServer(server, overworld);
        // Only ServerStartingEvent is posted, and only on the game bus. The mod lifecycle events
        // that FML sends on each mod's own bus, such as common setup, are never sent, and the bus
        // built for each mod is not kept.
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        return running;
    }

    public void tick() {
        server.tickServer(() -> true);
        ticks++;
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public void stop() {
        synchronized (StandInServer.class) {
            if (running == this) {
                running = null;
            }
        }
        LOGGER.info("Stopped stand-in server after {} ticks", ticks);
    }

    /** The start command: starts in the working directory, runs 20 ticks and stops. */
    public static void main(String[] args) {
        StandInServer server = start(Path.of(""));
        server.tick(20);
        server.stop();
        if (!StandInAgent.failures().isEmpty()) {
            LOGGER.error("{} mixin failure(s): {}", StandInAgent.failures().size(), StandInAgent.failures());
        }
        System.exit(0);
    }

    /** As FML: each @Mod class constructed with (mod event bus, container) when it takes them, else with no argument. */
    private static List<ModContainer> constructMods() {
        List<ModContainer> constructed = new ArrayList<>();
        for (ModFiles.ModFile file : ModFiles.all()) {
            for (String[] mod : modClasses(file.root())) {
                ModContainer container = new ModContainer(mod[1]);
                try {
                    Class<?> type = Class.forName(mod[0], true, ClassLoader.getSystemClassLoader());
                    // Only a constructor taking exactly (IEventBus, ModContainer) in that order,
                    // or a no-argument one, is used. FML also accepts other orders and a Dist
                    // parameter, so a mod with such a constructor fails here with
                    // NoSuchMethodException, wrapped in IllegalStateException.
                    Constructor<?> fml = Arrays.stream(type.getDeclaredConstructors()).filter(c -> Arrays.equals(c.getParameterTypes(),
                            new Class<?>[] {IEventBus.class, ModContainer.class})).findFirst().orElse(null);
                    Constructor<?> constructor = fml != null ? fml : type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    constructor.newInstance(fml != null ? new Object[] {BusBuilder.builder().build(), container} : new Object[0]);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot construct mod " + mod[1] + " (" + mod[0] + ")", e);
                }
                LOGGER.info("Constructed mod {} ({})", mod[1], mod[0]);
                constructed.add(container);
            }
        }
        return List.copyOf(constructed);
    }

    /** {class name, mod id} of each class under root annotated @Mod, read with ASM so nothing is loaded. */
    private static List<String[]> modClasses(Path root) {
        List<String[]> found = new ArrayList<>();
        try (FileSystem jar = Files.isDirectory(root) ? null : FileSystems.newFileSystem(root);
             Stream<Path> paths = Files.walk(jar == null ? root : jar.getPath("/"))) {
            for (Path path : (Iterable<Path>) paths.filter(p -> p.toString().endsWith(".class"))::iterator) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(path)).accept(node, ClassReader.SKIP_CODE);
                for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    if (annotation.desc.equals("Lnet/neoforged/fml/common/Mod;")) {
                        found.add(new String[] {node.name.replace('/', '.'), (String) annotation.values.get(1)});
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }
}
