// Stand-in for Paper's YamlConfiguration: loads a YAML file into a configuration.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    /** A missing or empty file gives an empty configuration. */
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        try {
            Object loaded = new Yaml().load(Files.readString(file.toPath()));
            if (loaded instanceof Map) config.values.putAll((Map<String, Object>) fromYaml(loaded));
        } catch (IOException e) {
            // Paper logs a file it cannot read and returns the configuration empty; this stub
            // throws instead.
            throw new UncheckedIOException(e);
        }
        return config;
    }
}
