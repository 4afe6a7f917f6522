// Stand-in for Minecraft's PlayerModel (stubs/): the parts Wall Grab poses and the vanilla pose it starts from.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> {
    public final ModelPart head = new ModelPart();
    public final ModelPart hat = new ModelPart();
    public final ModelPart body = new ModelPart();
    public final ModelPart rightArm = new ModelPart();
    public final ModelPart leftArm = new ModelPart();
    public final ModelPart rightLeg = new ModelPart();
    public final ModelPart leftLeg = new ModelPart();
    private final ModelPart jacket = new ModelPart();
    private final ModelPart leftSleeve = new ModelPart();
    private final ModelPart rightSleeve = new ModelPart();
    private final ModelPart leftPants = new ModelPart();
    private final ModelPart rightPants = new ModelPart();

    /** The vanilla pose: head turned, arms and legs swinging with the walk, arms bobbing with age. */
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch) {
        head.xRot = headPitch * ((float) Math.PI / 180.0F);
        head.yRot = netHeadYaw * ((float) Math.PI / 180.0F);
        head.zRot = 0.0F;
        body.xRot = 0.0F;
        body.yRot = 0.0F;
        body.zRot = 0.0F;
        float swing = limbSwing * 0.6662F;
        rightArm.xRot = Mth.sin(swing + (float) Math.PI * 1.5F) * limbSwingAmount;
        leftArm.xRot = Mth.sin(swing + (float) Math.PI * 0.5F) * limbSwingAmount;
        rightArm.yRot = 0.0F;
        leftArm.yRot = 0.0F;
        rightArm.zRot = Mth.sin(ageInTicks * 0.09F + (float) Math.PI * 0.5F) * 0.05F + 0.05F;
        leftArm.zRot = -rightArm.zRot;
        rightLeg.xRot = Mth.sin(swing + (float) Math.PI * 0.5F) * 1.4F * limbSwingAmount;
        leftLeg.xRot = Mth.sin(swing + (float) Math.PI * 1.5F) * 1.4F * limbSwingAmount;
        rightLeg.yRot = 0.0F;
        leftLeg.yRot = 0.0F;
        rightLeg.zRot = 0.0F;
        leftLeg.zRot = 0.0F;
        hat.copyFrom(head);
        jacket.copyFrom(body);
        leftSleeve.copyFrom(leftArm);
        rightSleeve.copyFrom(rightArm);
        leftPants.copyFrom(leftLeg);
        rightPants.copyFrom(rightLeg);
    }

    /** The outer layers, in the order jacket, left sleeve, right sleeve, left pants, right pants. */
    public ModelPart[] outerLayers() {
        return new ModelPart[] {jacket, leftSleeve, rightSleeve, leftPants, rightPants};
    }
}
