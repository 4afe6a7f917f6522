// Stand-in for Minecraft's ClientLevel (stubs/): the client's copy of the level and the entities it knows.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    public ClientLevel(Map<BlockPos, BlockState> blocks) {
        super(blocks);
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public void addEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    /**
     * Takes only the id, unlike the game's ClientLevel, whose removeEntity also takes a removal
     * reason.
     */
    public void removeEntity(int id) {
        entities.remove(id);
    }

    public Collection<Entity> entitiesForRendering() {
        return entities.values();
    }
}
