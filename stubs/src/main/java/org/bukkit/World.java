// Stand-in for Paper's World: blocks, entities and dropped items kept in memory.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.structure.Structure;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.StructureSearchResult;

public class World {
    public enum Environment { NORMAL, NETHER, THE_END }

    /** Structures stand on a grid: one of every type in each cell of this many blocks. */
    private static final int STRUCTURE_CELL = 512;

    private final String name;
    private final Environment environment;
    private final ChunkGenerator generator;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<ItemStack> droppedItems = new ArrayList<>();

    public World(String name, Environment environment, ChunkGenerator generator) { this.name = name; this.environment = environment; this.generator = generator; }

    public String getName() { return name; }
    public Environment getEnvironment() { return environment; }
    public ChunkGenerator getGenerator() { return generator; }

    /** Ground is stone below y=64 unless the generator turns noise off; a nether with ground also has a bedrock roof at y=127. */
    private boolean hasGround() { return generator == null || generator.shouldGenerateNoise(); }

    public Material getType(int x, int y, int z) { return blocks.getOrDefault(List.of(x, y, z), !hasGround() ? Material.AIR : y < 64 ? Material.STONE : y == 127 && environment == Environment.NETHER ? Material.BEDROCK : Material.AIR); }
    public void setType(int x, int y, int z, Material type) { blocks.put(List.of(x, y, z), type); }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    /** The top non-air block of the column, between the build limits -64 and 319; -64 when the column is empty. */
    public int getHighestBlockYAt(int x, int z) {
        for (int y = 319; y > -64; y--) if (getType(x, y, z) != Material.AIR) return y;
        return -64;
    }

    public Entity spawnEntity(Location loc, EntityType type) {
        Entity entity = type == EntityType.ARMOR_STAND ? new ArmorStand(loc) : type == EntityType.ENDERMAN ? new Enderman(loc) : new LivingEntity(type, loc);
        entities.add(entity);
        return entity;
    }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    /** Removes an entity from this world; Entity.remove calls it. */
    public void removeEntity(Entity entity) { entities.remove(entity); }

    public Collection<Entity> getNearbyEntities(Location c, double dx, double dy, double dz) {
        return entities.stream().filter(e -> { Location l = e.getLocation(); return Math.abs(l.getX() - c.getX()) <= dx && Math.abs(l.getY() - c.getY()) <= dy && Math.abs(l.getZ() - c.getZ()) <= dz; }).collect(Collectors.toList());
    }

    public Collection<Player> getNearbyPlayers(Location c, double radius) {
        return Bukkit.getOnlinePlayers().stream().filter(p -> p.getWorld() == this && p.getLocation().distanceSquared(c) <= radius * radius).collect(Collectors.toList());
    }

    /**
     * This stub ignores the location and adds no entity, whereas Paper's dropItem spawns an Item
     * entity there and returns it.
     */
    public void dropItem(Location loc, ItemStack item) { droppedItems.add(item); }
    public List<ItemStack> getDroppedItems() { return droppedItems; }

    /** When asked to break blocks, fires BlockExplodeEvent and clears what is left in its list. */
    public boolean createExplosion(Location loc, float power, boolean setFire, boolean breakBlocks) {
        // The fire flag is ignored and no entity is hurt here, whereas a Paper explosion damages
        // nearby entities and can set fires.
        if (!breakBlocks) return true;
        List<Block> hit = new ArrayList<>();
        int r = (int) power;
        for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++) {
            Block b = getBlockAt(loc.getBlockX() + x, loc.getBlockY() + y, loc.getBlockZ() + z);
            if (x * x + y * y + z * z <= power * power && b.getType() != Material.AIR) hit.add(b);
        }
        BlockExplodeEvent event = new BlockExplodeEvent(loc.getBlock(), hit);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) event.blockList().forEach(b -> b.setType(Material.AIR));
        return true;
    }

    /** The nearest structure of the type on the grid, if it lies within the radius (in chunks). */
    public StructureSearchResult locateNearestStructure(Location origin, Structure structure, int radiusChunks, boolean findUnexplored) {
        // findUnexplored is ignored here, whereas in Paper true skips structures already explored.
        int offset = 16 * Structure.ALL.indexOf(structure);
        Location best = null;
        for (int dx = 0; dx <= 1; dx++) for (int dz = 0; dz <= 1; dz++) {
            Location at = new Location(this, (Math.floorDiv(origin.getBlockX() - offset, STRUCTURE_CELL) + dx) * STRUCTURE_CELL + offset, origin.getY(),
                    (Math.floorDiv(origin.getBlockZ() - offset, STRUCTURE_CELL) + dz) * STRUCTURE_CELL + offset);
            if (best == null || at.distanceSquared(origin) < best.distanceSquared(origin)) best = at;
        }
        return best.distanceSquared(origin) <= Math.pow(radiusChunks * 16.0, 2) ? new StructureSearchResult(best) : null;
    }
}
