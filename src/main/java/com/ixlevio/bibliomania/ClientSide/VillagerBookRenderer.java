/*
 * Draws a small scene on top of a villager book: the stored villager, then either its workstation
 * block or a chest, plus the current trade's result and costs. extractRenderState runs first and
 * resets and refills a State with entity, block-model and item render states taken from the block
 * entity. submit then reads only that State and places each piece in a pose stack turned toward
 * the side the book faces away from. Nothing is drawn when the level is null or the book holds no
 * villager, because the three visibility flags stay cleared. getRenderBoundingBox widens the
 * culling box past the block so the enlarged scene is not cut off.
 */
package com.ixlevio.bibliomania.ClientSide;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ixlevio.bibliomania.Blocks.Book.BookBlock;
import com.ixlevio.bibliomania.Blocks.VillagerBook.VillagerBookBlockEntity;
import com.ixlevio.bibliomania.Blocks.VillagerBook.VillagerContents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class VillagerBookRenderer implements BlockEntityRenderer<VillagerBookBlockEntity,VillagerBookRenderer.State>
{
    private static final BlockDisplayContext DISPLAY = BlockDisplayContext.create();
    private static final float VILLAGER_SCALE = 0.3F;
    private static final float WORKSTATION_SIZE = 0.25F;
    private static final float ITEM_SCALE = 0.5F;
    /**
     * Outer scale for the whole scene, which the other sizes multiply with: the villager ends up
     * at 0.3 × 1.5 = 0.45 and a loose item at 0.5 × 1.5 = 0.75 of normal size.
     */
    private static final float DISPLAY_SCALE = 1.5F;
    private static final float CHEST_SCALE = 1.0F;

    /**
     * Taken from the renderer context and used to fill all four item render states.
     */
    private final ItemModelResolver itemModelResolver;

    public VillagerBookRenderer(BlockEntityRendererProvider.Context context)
    {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public State createRenderState()
    {
        return new State();
    }

    @Override
    public void extractRenderState(VillagerBookBlockEntity book, State state, float partialTick, Vec3 camera, ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling)
    {
        BlockEntityRenderer.super.extractRenderState(book, state, partialTick, camera, crumbling);
        // These flags decide what submit draws, so they are cleared before each extraction;
        // otherwise a book that lost its villager would keep the previous frame's values.
        state.villager = null;
        state.hasWorkstation = false;
        state.chest = false;

        Level level = book.getLevel();
        VillagerContents contents = book.getContents();
        if (level == null || !contents.hasVillager()) return;

        Direction toViewer = book.getBlockState().getValue(BookBlock.FACING).getOpposite();
        // The yaw comes from atan2 of the viewer direction's steps, so after rotating, local +Z
        // points at the viewer. For example, facing north gives toViewer south (0, 1), so the
        // angle is 0; facing east gives west (-1, 0), so the angle is -π/2.
        state.angle = (float)Math.atan2(toViewer.getStepX(), toViewer.getStepZ());
        // The scene sits two pixels above the book's thickness, so a thickness of 3 gives 5/16 =
        // 0.3125 blocks.
        state.height = (book.getBlockState().getValue(BookBlock.THICKNESS) + 2) / 16.0F;

        // The villager entity may be absent even when the contents hold one; the workstation and
        // trade items are still drawn in that case.
        LivingEntity displayVillager = book.getDisplayVillager();
        if (displayVillager != null)
        {
            state.villager = Minecraft.getInstance().getEntityRenderDispatcher().extractEntity(displayVillager, partialTick);
        }

        // A wandering villager takes priority and shows a chest instead of any workstation. The
        // chest counts as visible only if its resolved model is non-empty.
        if (contents.wandering())
        {
            itemModelResolver.updateForTopItem(state.chestItem, new ItemStack(Items.CHEST), ItemDisplayContext.GROUND, level, null, 3);
            state.chest = !state.chestItem.isEmpty();
        }

        else if (contents.workstation().isPresent())
        {
            Minecraft.getInstance().getBlockModelResolver().update(state.workstation, contents.workstation().get().defaultBlockState(), DISPLAY);
            state.hasWorkstation = true;
        }

        // With no offer, all three stacks stay empty and submit skips them. An out-of-stock offer
        // shows a barrier alone in the first cost slot, so it is centred, while the result is
        // still shown.
        MerchantOffer offer = contents.currentOffer();
        ItemStack costA = ItemStack.EMPTY;
        ItemStack costB = ItemStack.EMPTY;
        ItemStack result = ItemStack.EMPTY;
        if (offer != null)
        {
            result = offer.getResult();
            if (offer.isOutOfStock())
            {
                costA = new ItemStack(Items.BARRIER);
            }

            else
            {
                costA = offer.getCostA();
                costB = offer.getCostB();
            }
        }
        // All three states are updated every time, even with empty stacks, so items from an
        // earlier offer are replaced rather than left behind.
        itemModelResolver.updateForTopItem(state.costA, costA, ItemDisplayContext.GROUND, level, null, 0);
        itemModelResolver.updateForTopItem(state.costB, costB, ItemDisplayContext.GROUND, level, null, 1);
        itemModelResolver.updateForTopItem(state.result, result, ItemDisplayContext.GROUND, level, null, 2);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector submitter, CameraRenderState camera)
    {
        if (state.villager == null && !state.hasWorkstation && !state.chest) return;

        // Opens the outer frame: the centre of the block at book height, rotated toward the viewer
        // and scaled up. Every offset below is in these scaled, rotated units.
        poseStack.pushPose();
        poseStack.translate(0.5, state.height, 0.5);
        poseStack.mulPose(Axis.YP.rotation(state.angle));
        poseStack.scale(DISPLAY_SCALE, DISPLAY_SCALE, DISPLAY_SCALE);

        if (state.villager != null)
        {
            poseStack.pushPose();
            // Negative local Z puts the villager behind the items, on the side away from the
            // viewer.
            poseStack.translate(0, 0, -0.17);
            poseStack.scale(VILLAGER_SCALE, VILLAGER_SCALE, VILLAGER_SCALE);
            Minecraft.getInstance().getEntityRenderDispatcher().submit(state.villager, camera, 0, 0, 0, poseStack, submitter);
            poseStack.popPose();
        }

        // The workstation, chest and result share this depth so they stand in one column; the
        // result is raised above the other two.
        float workstationZ = 0.12F;
        if (state.hasWorkstation)
        {
            poseStack.pushPose();
            // A block model spans 0 to 1 from its corner, so shifting by half the size centres the
            // 0.25 cube on x = 0 and z = workstationZ.
            poseStack.translate(-WORKSTATION_SIZE / 2F, 0, workstationZ - WORKSTATION_SIZE / 2F);
            poseStack.scale(WORKSTATION_SIZE, WORKSTATION_SIZE, WORKSTATION_SIZE);
            state.workstation.submit(poseStack, submitter, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }

        if (state.chest)
        {
            item(state.chestItem, poseStack, submitter, state.lightCoords, 0, 0, workstationZ, CHEST_SCALE);
        }

        item(state.result, poseStack, submitter, state.lightCoords, 0, 0.29F, workstationZ);

        float priceZ = 0.32F;
        // A single cost is centred. Two costs are placed 0.1 to each side, in front of the result
        // column.
        if (state.costB.isEmpty())
        {
            item(state.costA, poseStack, submitter, state.lightCoords, 0, 0.04F, priceZ);
        }
        else
        {
            item(state.costA, poseStack, submitter, state.lightCoords, -0.1F, 0.04F, priceZ);
            item(state.costB, poseStack, submitter, state.lightCoords, 0.1F, 0.04F, priceZ);
        }
        poseStack.popPose();
    }

    /**
     * Overload that uses the default ITEM_SCALE.
     */
    private static void item(ItemStackRenderState item, PoseStack poseStack, SubmitNodeCollector submitter, int lightCoords, float x, float y, float z)
    {
        item(item, poseStack, submitter, lightCoords, x, y, z, ITEM_SCALE);
    }

    private static void item(ItemStackRenderState item, PoseStack poseStack, SubmitNodeCollector submitter, int lightCoords, float x, float y, float z, float scale)
    {
        // Empty states are skipped, so an unused cost, result or chest slot draws nothing.
        if (item.isEmpty()) return;

        poseStack.pushPose();
        poseStack.translate(x, y, z);
        poseStack.scale(scale, scale, scale);
        item.submit(poseStack, submitter, lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(VillagerBookBlockEntity book)
    {
        BlockPos pos = book.getBlockPos();
        // The box extends 0.25 past each horizontal side and two blocks up, which covers the
        // scaled scene that extends past the block.
        return new AABB(pos.getX() - 0.25, pos.getY(), pos.getZ() - 0.25,
                pos.getX() + 1.25, pos.getY() + 2, pos.getZ() + 1.25);
    }

    /**
     * Filled by extractRenderState and read only by submit. The final render-state fields are
     * updated in place rather than replaced.
     */
    public static class State extends BlockEntityRenderState
    {
        @Nullable
        EntityRenderState villager;
        final BlockModelRenderState workstation = new BlockModelRenderState();
        boolean hasWorkstation;
        final ItemStackRenderState chestItem = new ItemStackRenderState();
        boolean chest;
        final ItemStackRenderState costA = new ItemStackRenderState();
        final ItemStackRenderState costB = new ItemStackRenderState();
        final ItemStackRenderState result = new ItemStackRenderState();
        /**
         * angle is a yaw in radians about Y; height is in blocks above the block's base.
         */
        float angle;
        float height;
    }
}
