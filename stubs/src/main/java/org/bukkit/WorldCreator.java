// Stand-in for Paper's WorldCreator: the name, environment and generator of a world to create.
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

public class WorldCreator {
    private final String name;
    private World.Environment environment = World.Environment.NORMAL;
    private ChunkGenerator generator;
    private String generatorName;

    public WorldCreator(String name) { this.name = name; }

    public String name() { return name; }
    public World.Environment environment() { return environment; }
    public WorldCreator environment(World.Environment environment) { this.environment = environment; return this; }
    public ChunkGenerator generator() { return generator; }
    public WorldCreator generator(ChunkGenerator generator) { this.generator = generator; return this; }

    /** Names a plugin as the generator, as "Plugin" or "Plugin:id"; the server asks that plugin for it. */
    public WorldCreator generator(String generatorName) { this.generatorName = generatorName; return this; }
    public String generatorName() { return generatorName; }
}
