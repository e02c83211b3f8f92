// Stand-in for Paper's PersistentDataContainer: typed values by key.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public PersistentDataContainer() {}

    /** A copy of another container, for item meta copies. */
    public PersistentDataContainer(PersistentDataContainer other) { values.putAll(other.values); }

    public <T> boolean has(NamespacedKey key, PersistentDataType<T> type) { return type.getComplexType().isInstance(values.get(key)); }
    public <T> T get(NamespacedKey key, PersistentDataType<T> type) { return has(key, type) ? type.getComplexType().cast(values.get(key)) : null; }
    /**
     * The type is ignored and any value, null included, is stored, while Paper checks the value
     * against the type and rejects null.
     */
    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) { values.put(key, value); }
    public void remove(NamespacedKey key) { values.remove(key); }
    public Set<NamespacedKey> getKeys() { return values.keySet(); }

    @Override public boolean equals(Object o) { return o instanceof PersistentDataContainer c && c.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
}
