// Stand-in for Minecraft's Block and its registry (stubs/): blocks by id, with their tags and collision.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private static final Map<String, Block> REGISTRY = new HashMap<>();
    private static final Set<String> AIR = Set.of("air", "cave_air", "void_air");
    /** Blocks a player walks through: no collision shape. */
    private static final Set<String> NO_COLLISION = Set.of("short_grass", "tall_grass", "fern", "dead_bush",
            "dandelion", "poppy", "torch", "vine", "water", "lava");

    private final String descriptionId;
    private final boolean air;
    private final boolean collides;
    private final Set<TagKey<Block>> tags;
    private final BlockState defaultState = new BlockState(this);

    private Block(String namespace, String path) {
        this.descriptionId = "block." + namespace + "." + path;
        this.air = AIR.contains(path);
        this.collides = !air && !NO_COLLISION.contains(path);
        // The vanilla leaves and planks tags hold every block named *_leaves and *_planks.
        this.tags = path.endsWith("_leaves") ? Set.of(BlockTags.LEAVES)
                : path.endsWith("_planks") ? Set.of(BlockTags.PLANKS) : Set.of();
    }

    /** The block registered as id, e.g. minecraft:oak_planks (namespace minecraft when left out). */
    public static Block byId(String id) {
        String full = id.contains(":") ? id : "minecraft:" + id;
        return REGISTRY.computeIfAbsent(full, key -> {
            int colon = key.indexOf(':');
            return new Block(key.substring(0, colon), key.substring(colon + 1));
        });
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean isAir() {
        return air;
    }

    public boolean hasCollision() {
        return collides;
    }

    public boolean is(TagKey<Block> tag) {
        return tags.contains(tag);
    }
}
