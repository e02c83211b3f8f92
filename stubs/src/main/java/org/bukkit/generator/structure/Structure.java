// Stand-in for Paper's Structure: the structure types the doors lead to, by key.
package org.bukkit.generator.structure;

import java.util.List;
import java.util.stream.Stream;

import org.bukkit.NamespacedKey;

public class Structure {
    public static final List<Structure> ALL = Stream.of("village_plains", "ruined_portal", "pillager_outpost", "monument", "ancient_city",
            "trial_chambers", "fortress", "bastion_remnant").map(Structure::new).toList();

    private final NamespacedKey key;

    private Structure(String key) { this.key = NamespacedKey.minecraft(key); }

    public NamespacedKey getKey() { return key; }
}
