// Stand-in for Minecraft's ModelPart (stubs/): a part's rotation, in radians.
package net.minecraft.client.model.geom;

import java.util.Locale;

public class ModelPart {
    public float xRot;
    public float yRot;
    public float zRot;

    public void copyFrom(ModelPart other) {
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", xRot, yRot, zRot);
    }
}
