// Stand-in for Paper's Registry: the enchantments and structures OneSpawner looks up by key.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.generator.structure.Structure;

public final class Registry<T> {
    /**
     * Only these eight enchantments exist in this stub, so get gives null for the others Paper
     * registers.
     */
    public static final Registry<Enchantment> ENCHANTMENT = new Registry<>(Enchantment::getKey, List.of(Enchantment.UNBREAKING,
            new Enchantment("sharpness", 5), new Enchantment("protection", 4), new Enchantment("efficiency", 5), new Enchantment("fortune", 3),
            new Enchantment("looting", 3), new Enchantment("power", 5), new Enchantment("piercing", 4)));
    public static final Registry<Structure> STRUCTURE = new Registry<>(Structure::getKey, Structure.ALL);

    private final Map<NamespacedKey, T> entries = new HashMap<>();

    private Registry(Function<T, NamespacedKey> keyOf, List<T> values) { values.forEach(v -> entries.put(keyOf.apply(v), v)); }

    /** Returns null for a key that is not registered. */
    public T get(NamespacedKey key) { return entries.get(key); }
}
