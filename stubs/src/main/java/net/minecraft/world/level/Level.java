// Stand-in for Minecraft's Level (stubs/): the blocks of one world, air where none was set.
package net.minecraft.world.level;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    private static final BlockState AIR = Block.byId("minecraft:air").defaultBlockState();

    /** Shared by the server's level and the client's copy, as the block updates would keep them. */
    private final Map<BlockPos, BlockState> blocks;

    protected Level(Map<BlockPos, BlockState> blocks) {
        this.blocks = blocks;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, AIR);
    }

    public void setBlock(BlockPos pos, BlockState state) {
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
    }
}
