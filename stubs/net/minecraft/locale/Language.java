// Stand-in of Minecraft's Language: en_us translations from every assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class Language {
    private static final Pattern FILE = Pattern.compile("assets/[a-z0-9_.-]+/lang/en_us\\.json");
    private static volatile Language instance;

    private final Map<String, String> entries;

    private Language(Map<String, String> entries) { this.entries = entries; }

    public static Language getInstance() {
        if (instance == null) {
            synchronized (Language.class) {
                if (instance == null) instance = new Language(load());
            }
        }
        return instance;
    }

    public String getOrDefault(String key, String fallback) { return entries.getOrDefault(key, fallback); }

    private static Map<String, String> load() {
        Map<String, String> entries = new HashMap<>();
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    Path base = Path.of(root.toURI()).getParent();
                    try (Stream<Path> files = Files.walk(base.resolve("assets"), 3)) {
                        for (Path file : files.toList()) {
                            if (FILE.matcher(base.relativize(file).toString().replace('\\', '/')).matches())
                                try (InputStream in = Files.newInputStream(file)) { read(in, entries); }
                        }
                    }
                } else if (root.getProtocol().equals("jar")) {
                    String path = root.getPath();
                    try (JarFile jar = new JarFile(Path.of(new URI(path.substring(0, path.indexOf("!/")))).toFile())) {
                        for (var entry : jar.stream().filter(e -> FILE.matcher(e.getName()).matches()).toList())
                            try (InputStream in = jar.getInputStream(entry)) { read(in, entries); }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load language files", e);
        }
        return entries;
    }

    private static void read(InputStream in, Map<String, String> entries) throws IOException {
        JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        // Values are kept as written, while Minecraft's loader rewrites tokens such as %d or %1$d
        // to %s forms; MutableComponent leaves such tokens unfilled.
        json.getAsJsonObject().entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
    }
}
