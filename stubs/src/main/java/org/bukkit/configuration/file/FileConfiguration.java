// Stand-in for Paper's FileConfiguration: a configuration saved to a YAML file with the real SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
    public FileConfiguration() { super(new LinkedHashMap<>()); }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Paper creates missing parent folders before writing; this stub writes straight to the
        // path, so a missing folder makes it throw IOException.
        Files.writeString(file.toPath(), new Yaml(options).dump(toYaml(values)));
    }

    /** ItemStacks are written as their serialized maps. */
    static Object toYaml(Object value) {
        if (value instanceof ItemStack item) return item.serialize();
        if (value instanceof Map<?, ?> map) { Map<Object, Object> out = new LinkedHashMap<>(); map.forEach((k, v) -> out.put(k, toYaml(v))); return out; }
        if (value instanceof List<?> list) return list.stream().map(FileConfiguration::toYaml).collect(Collectors.toList());
        return value;
    }

    /** Keys become strings, and maps marked "==" become ItemStacks again. */
    @SuppressWarnings("unchecked")
    static Object fromYaml(Object value) {
        if (value instanceof Map<?, ?> map) {
            if (map.containsKey("==")) return ItemStack.deserialize((Map<String, Object>) map);
            Map<String, Object> out = new LinkedHashMap<>();
            map.forEach((k, v) -> out.put(String.valueOf(k), fromYaml(v)));
            return out;
        }
        if (value instanceof List<?> list) return list.stream().map(FileConfiguration::fromYaml).collect(Collectors.toList());
        return value;
    }
}
