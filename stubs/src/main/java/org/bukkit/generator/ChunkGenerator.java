// Stand-in for Paper's ChunkGenerator: which stages of world generation run. The world reads
// shouldGenerateNoise to decide whether it has ground.
package org.bukkit.generator;

public abstract class ChunkGenerator {
    /**
     * Each of these defaults to true here, while in Paper each defaults to false.
     */
    public boolean shouldGenerateNoise() { return true; }
    public boolean shouldGenerateSurface() { return true; }
    public boolean shouldGenerateBedrock() { return true; }
    public boolean shouldGenerateCaves() { return true; }
    public boolean shouldGenerateDecorations() { return true; }
    public boolean shouldGenerateMobs() { return true; }
    public boolean shouldGenerateStructures() { return true; }
}
