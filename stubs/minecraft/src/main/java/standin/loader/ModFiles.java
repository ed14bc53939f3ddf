/** Stand-in for FML's mod discovery: every META-INF/neoforge.mods.toml on the class path. */
package standin.loader;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Only each [[mods]] modId and each [[mixins]] config are read from the tomls the system class
 * loader finds; the versions, dependencies and other fields that FML's discovery parses are
 * skipped.
 */
public final class ModFiles {
    /** One toml: the mod ids it declares, the class-path root (directory or jar) holding it, its mixin configs. */
    public record ModFile(List<String> modIds, Path root, List<String> mixinConfigs) {
    }

    private static List<ModFile> files;

    private ModFiles() {
    }

    public static synchronized List<ModFile> all() {
        if (files == null) {
            List<ModFile> found = new ArrayList<>();
            try {
                for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                    Config toml;
                    try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        toml = new TomlParser().parse(in);
                    }
                    List<String> ids = new ArrayList<>();
                    for (Config mod : toml.<List<Config>>getOrElse("mods", List.of())) {
                        ids.add(mod.get("modId"));
                    }
                    List<String> mixins = new ArrayList<>();
                    for (Config mixin : toml.<List<Config>>getOrElse("mixins", List.of())) {
                        mixins.add(mixin.get("config"));
                    }
                    found.add(new ModFile(List.copyOf(ids), root(url), List.copyOf(mixins)));
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read the mods' neoforge.mods.toml files", e);
            }
            files = List.copyOf(found);
        }
        return files;
    }

    private static Path root(URL toml) throws Exception {
        String spec = toml.toString();
        if (spec.startsWith("jar:")) {
            return Path.of(new URI(spec.substring(4, spec.indexOf("!/"))));
        }
        return Path.of(toml.toURI()).getParent().getParent();
    }
}
