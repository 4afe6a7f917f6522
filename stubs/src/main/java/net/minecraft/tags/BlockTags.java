// Stand-in for Minecraft's BlockTags (stubs/): the two tags Wall Grab asks about.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> LEAVES = new TagKey<>(Identifier.fromNamespaceAndPath("minecraft", "leaves"));
    public static final TagKey<Block> PLANKS = new TagKey<>(Identifier.fromNamespaceAndPath("minecraft", "planks"));

    private BlockTags() {
    }
}
