// Stand-in for Paper's NamespacedKey: a namespace and a key, compared by value.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.java.JavaPlugin;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    /**
     * Any characters pass here, whereas Paper's constructor throws IllegalArgumentException for an
     * invalid namespace or key.
     */
    public NamespacedKey(String namespace, String key) { this.namespace = namespace; this.key = key; }

    public NamespacedKey(JavaPlugin plugin, String key) { this(plugin.getName().toLowerCase(Locale.ROOT), key); }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    /** Reads the "namespace:key" form that toString writes. */
    public static NamespacedKey fromString(String text) { String[] parts = text.split(":", 2); return new NamespacedKey(parts[0], parts[1]); }

    public String getKey() { return key; }

    @Override public boolean equals(Object o) { return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key); }
    @Override public int hashCode() { return toString().hashCode(); }
    @Override public String toString() { return namespace + ":" + key; }
}
