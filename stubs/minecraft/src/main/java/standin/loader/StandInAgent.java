/** Stand-in for the mod loader's launch: a java agent that boots Mixin and MixinExtras and mixes every class as it loads. */
package standin.loader;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInAgent {
    /** Libraries and the loader itself: never mixed, and some must not even be handed to Mixin. */
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "com/llamalad7/", "org/objectweb/", "org/slf4j/", "org/junit/", "org/opentest4j/", "org/apiguardian/",
            "org/apache/", "standin/loader/", "net/neoforged/bus/", "net/jodah/", "com/electronwill/", "it/unimi/",
            "com/google/", "org/jetbrains/"};
    private static final List<String> FAILURES = new CopyOnWriteArrayList<>();

    private StandInAgent() {
    }

    /** The mixin failures seen so far: transformer exceptions and errors Mixin logged. */
    public static List<String> failures() {
        return List.copyOf(FAILURES);
    }

    public static String side() {
        return FMLEnvironment.dist == Dist.CLIENT ? "CLIENT" : "SERVER";
    }

    static void fail(String what, Throwable cause) {
        FAILURES.add(cause == null ? what : what + ": " + cause);
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        // Sponge-mixin's own services files name launchers that are absent here: pin ours.
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        // The event bus logs through Log4j, which has no backend here: its simple logger, without the alarm.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        MixinBootstrap.init();
        IMixinTransformer transformer = StandInMixinService.transformerFactory.createTransformer();
        for (ModFiles.ModFile mod : ModFiles.all()) {
            for (String config : mod.mixinConfigs()) {
                if (ClassLoader.getSystemResource(config) == null) {
                    System.err.println("[StandInAgent] mixin config " + config + " of " + mod.modIds() + " is missing: skipped");
                    continue;
                }
                Mixins.addConfiguration(config);
                for (Config added : Mixins.getConfigs()) {
                    if (added.getName().equals(config) && !mod.modIds().isEmpty()) {
                        // As FML does: the config's mod id names the merged handlers (handler$<id>$<modid>$<name>).
                        added.getConfig().decorate(FabricUtil.KEY_MOD_ID, mod.modIds().getFirst());
                    }
                }
            }
        }
        MixinExtrasBootstrap.init();
        // Without this Mixin stays in PREINIT and applies nothing, silently.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || name == null || skipped(name)) {
                    return null;
                }
                String dotted = name.replace('/', '.');
                try {
                    return transformer.transformClassBytes(dotted, dotted, bytes);
                } catch (Throwable t) {
                    // The JVM would swallow this and load the class unmixed: say so loudly and keep it.
                    System.err.println("[StandInAgent] !!! MIXIN FAILURE: " + dotted + " loads UNMIXED");
                    t.printStackTrace();
                    fail(dotted, t);
                    return null;
                }
            }
        });
    }

    private static boolean skipped(String name) {
        for (String prefix : SKIPPED) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return name.contains("$$Lambda");
    }
}
