package com.ixlevio.bibliomania.ClientSide;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ixlevio.bibliomania.Blocks.Book.BookBlock;
import com.ixlevio.bibliomania.Blocks.CropBook.CropBookBlockEntity;
import com.ixlevio.bibliomania.Blocks.CropBook.CropContents;
import com.ixlevio.bibliomania.Blocks.CropBook.CropProfile;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Renders the planted contents of a crop book: the crop plant on a soil base
 * that sits above the book, or - once a tree-growing book has grown - a small
 * grid of its log and leaves.
 *
 * All crop presentation - soil type, crop plant and its growth curve, tree
 * pattern and variant - comes from the {@link CropProfile} read from the
 * book's {@link com.ixlevio.bibliomania.Blocks.CropBook.CropContents}.
 */
public class CropBookRenderer implements BlockEntityRenderer<CropBookBlockEntity, CropBookRenderer.State> {
    /**
     * One display context shared by every model this renderer resolves.
     */
    private static final BlockDisplayContext DISPLAY = BlockDisplayContext.create();
    /**
     * Together with the 0.25 offset in submit, this centres a unit cell in the block: x and z run
     * from 0.25 to 0.75.
     */
    private static final float SCALE = 0.5F;
    // Height of the squashed soil slab; the plant starts on top of it.
    private static final float SOIL_HEIGHT = 0.25F;
    // Footprint of a rendered tree.
    private static final float TREE_WIDTH = 2.0F;

    public CropBookRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(CropBookBlockEntity book, State state, float partialTick, Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(book, state, partialTick, cameraPos, crumblingOverlay);
        BlockModelResolver resolver = Minecraft.getInstance().getBlockModelResolver();
        CropContents contents = book.getContents();

        // THICKNESS is in pixels. For example, a thickness of 4 puts the soil at 0.25 blocks.
        state.height = book.getBlockState().getValue(BookBlock.THICKNESS) / 16.0F;

        // Soil is driven purely by the contents' soil block - none yields
        // nothing to render.
        state.hasSoil = contents.soil().isPresent();
        if (state.hasSoil) {
            // Soil is resolved only when present. Submit draws nothing at all without soil, so a
            // stale soil model is never shown.
            resolver.update(state.soil, contents.soil().get().defaultBlockState(), DISPLAY);
        }

        CropProfile profile = contents.profile();

        // Reset optional parts to their "absent" state so a reused render
        // state shows nothing stale.
        state.cropHeight = 0;
        state.hasTopper = false;
        state.pod = profile != null && profile.pod();
        state.flipped = profile != null && profile.flipped();
        state.water = contents.water();
        state.hasBody = profile != null && profile.body() != null;

        // A grown tree book replaces the crop with a rendered tree.
        state.tree = profile != null && profile.tree() != null && contents.grown();
        // The pattern and the tree models are refreshed only here. They keep old values when tree
        // is false, but submit reads them only when tree is true.
        if (state.tree) {
            state.pattern = profile.tree().pattern();
            resolver.update(state.log, profile.tree().log().defaultBlockState(), DISPLAY);
            // The leaf model follows the contents' variant.
            resolver.update(state.leaves, profile.tree().leaves(contents.variant()).defaultBlockState(), DISPLAY);
        }

        // Without soil the crop is not resolved and cropHeight stays 0. Submit returns before the
        // crop anyway.
        if (profile != null && state.hasSoil) {
            // Without water a profile's dead visual is shown, if it has one;
            // otherwise the model for the current growth stage.
            BlockState crop = profile.dead() != null && !contents.water()
                    ? profile.dead()
                    : profile.stage(contents.stage());
            resolver.update(state.crop, crop, DISPLAY);
            // The body (e.g. a stem) models only the stacked-middle cells; a
            // profile without one tiles the hero model uniformly.
            if (profile.body() != null) {
                resolver.update(state.body, profile.body(), DISPLAY);
            }
            // This is the number of stacked cells. Each cell is one unit in the half-scale space,
            // so half a block.
            state.cropHeight = profile.height(contents.stage());

            // The topper (e.g. a melon / pumpkin) sits above the hero from the
            // stage the profile gives one.
            BlockState topper = profile.topper(contents.stage());
            state.hasTopper = topper != null;
            if (topper != null) {
                resolver.update(state.topper, topper, DISPLAY);
            }
        }
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // Without soil nothing is drawn, including the water and a grown tree.
        if (!state.hasSoil) return;
        poseStack.pushPose();
        poseStack.translate(0.25, state.height, 0.25);
        poseStack.scale(SCALE, SCALE, SCALE);

        // Soil base the crop grows from, squashed to a slab.
        poseStack.pushPose();
        // The squash factor must match SOIL_HEIGHT. The slab is 0.25 units tall (0.125 blocks),
        // and the plant is lifted by the same amount to sit on it.
        poseStack.scale(1.0F, 0.25F, 1.0F);
        state.soil.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
        // Plant growing on the soil slab's top face.
        poseStack.translate(0.0F, SOIL_HEIGHT, 0.0F);

        // Standing water above the soil.
        if (state.water) {
            // Water is drawn before the tree/crop branch, so a grown tree also stands in water.
            water(poseStack, collector, state.lightCoords);
        }

        if (state.tree) {
            tree(state, poseStack, collector);
            // The early return skips the final pop at the end of submit, so the outer pose is
            // popped here.
            poseStack.popPose();
            return;
        }

        // Pods are turned a quarter about X, around the cell's centre.
        if (state.pod) {
            // This rotation stays in effect for the whole stack and the topper. Their later +Y
            // steps therefore run sideways rather than upward.
            poseStack.translate(0.5, 0.5, 0.5);
            poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            poseStack.translate(-0.5, -0.5, -0.5);
        }

        // Stack the plant by its height: the top cell is the hero model, the
        // cells beneath use the body model when the profile has one (a stem),
        // else the hero too. Flipped plants turn each cell upside down.
        for (int block = 0; block < state.cropHeight; block++) {
            // The last cell is the hero. With cropHeight 0 the loop is skipped and any topper sits
            // directly on the soil.
            boolean hero = block == state.cropHeight - 1;
            BlockModelRenderState model = (hero || !state.hasBody) ? state.crop : state.body;
            poseStack.pushPose();
            if (state.flipped) {
                // The flip turns about the cell centre, so the cell stays in its own unit cube.
                poseStack.translate(0.5, 0.5, 0.5);
                poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
                poseStack.translate(-0.5, -0.5, -0.5);
            }
            model.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
            // The step is applied after the pop, so the flip never affects where the next cell
            // goes.
            poseStack.translate(0.0F, 1.0F, 0.0F);
        }

        // The topper sits on top of the stack.
        if (state.hasTopper) {
            // At this point the pose is cropHeight units above the soil top.
            state.topper.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        }

        poseStack.popPose();
    }

    private static void tree(State state, PoseStack poseStack, SubmitNodeCollector collector) {
        List<String> pattern = state.pattern;
        // The pattern must be non-empty, because getFirst throws on an empty list. Every row is
        // indexed from 0 up to 2 * middle. For example, a width of 5 gives middle 2, and dx, dz
        // run from -2 to 2.
        int middle = pattern.getFirst().length() / 2;
        // Scale the whole rendered canopy so it fits TREE_WIDTH blocks square.
        float scale = TREE_WIDTH / pattern.getFirst().length();
        poseStack.pushPose();
        // This centres the grid on the cell. With width 5 and scale 0.4, the offset is 0.5 - 0.4 *
        // 2.5 = -0.5, so the grid spans -0.5 to 1.5 around 0.5.
        poseStack.translate(0.5 - scale * (middle + 0.5), 0.0, 0.5 - scale * (middle + 0.5));
        poseStack.scale(scale, scale, scale);
        for (int layer = 0; layer < pattern.size(); layer++) {
            // The pattern first row is the top of the tree.
            String row = pattern.get(pattern.size() - 1 - layer);
            for (int dx = -middle; dx <= middle; dx++) {
                for (int dz = -middle; dz <= middle; dz++) {
                    char block = cell(row, middle, dx, dz);
                    BlockModelRenderState model = CropProfile.Tree.isLog(block) ? state.log
                            : CropProfile.Tree.isLeaves(block) ? state.leaves : null;
                    if (model == null) continue;
                    poseStack.pushPose();
                    // Grid indices run from 0 to 2 * middle, which is why middle is added back to
                    // dx and dz.
                    poseStack.translate(middle + dx, layer, middle + dz);
                    model.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
                    poseStack.popPose();
                }
            }
        }
        poseStack.popPose();
    }

    /** The pattern char a rendered layer position falls on: its square ring's
     *  char on the position's side; positions with dx == 0 take the left
     *  char unless it is a space, then the right one. */
    private static char cell(String row, int middle, int dx, int dz) {
        // Chebyshev distance from the centre. A row is read as a cross-section outward, with one
        // char per square ring. For example, middle 2 at dx=1, dz=-2 gives ring 2, which reads
        // charAt(4).
        int ring = Math.max(Math.abs(dx), Math.abs(dz));
        char left = row.charAt(middle - ring);
        char right = row.charAt(middle + ring);
        if (dx < 0) return left;
        if (dx > 0) return right;
        // The centre column, including the centre cell where left and right are the same char.
        return left != ' ' ? left : right;
    }

    /** A translucent water cube above the soil, using the vanilla water
     *  still texture. */
    private static void water(PoseStack poseStack, SubmitNodeCollector collector, int light) {
        TextureAtlasSprite sprite = Minecraft.getInstance().getModelManager()
                .getFluidStateModelSet().get(Fluids.WATER.defaultFluidState()).stillMaterial().sprite();
        // ARGB colour, with alpha 0xA0 (160 of 255) making the cube translucent.
        int color = 0xA03F76E4;
        float u0 = sprite.getU0(), u1 = sprite.getU1(), v0 = sprite.getV0(), v1 = sprite.getV1();
        // The cube is inset 0.001 from each side so its faces don't coincide with a model drawn on
        // the same cell bounds.
        float in = 0.001F, out = 0.999F;
        // Six quads, one per face. Each corner list is ordered to match the UV order used in face.
        collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucent(sprite.atlasLocation()),
                (pose, buffer) -> {
                    face(buffer, pose, color, light, u0, v0, u1, v1, 0, 1, 0,
                            new float[][]{{in, out, in}, {in, out, out}, {out, out, out}, {out, out, in}});
                    face(buffer, pose, color, light, u0, v0, u1, v1, 0, -1, 0,
                            new float[][]{{in, in, in}, {out, in, in}, {out, in, out}, {in, in, out}});
                    face(buffer, pose, color, light, u0, v0, u1, v1, 0, 0, -1,
                            new float[][]{{in, in, in}, {in, out, in}, {out, out, in}, {out, in, in}});
                    face(buffer, pose, color, light, u0, v0, u1, v1, 0, 0, 1,
                            new float[][]{{in, in, out}, {out, in, out}, {out, out, out}, {in, out, out}});
                    face(buffer, pose, color, light, u0, v0, u1, v1, -1, 0, 0,
                            new float[][]{{in, in, in}, {in, in, out}, {in, out, out}, {in, out, in}});
                    face(buffer, pose, color, light, u0, v0, u1, v1, 1, 0, 0,
                            new float[][]{{out, in, in}, {out, out, in}, {out, out, out}, {out, in, out}});
                });
    }

    private static void face(VertexConsumer buffer, PoseStack.Pose pose, int color, int light,
                             float u0, float v0, float u1, float v1,
                             float nx, float ny, float nz, float[][] corners) {
        // The corner order here pairs with each corners array: (u0,v0), (u0,v1), (u1,v1), (u1,v0).
        float[][] uv = {{u0, v0}, {u0, v1}, {u1, v1}, {u1, v0}};
        for (int corner = 0; corner < 4; corner++) {
            float[] pos = corners[corner];
            buffer.addVertex(pose, pos[0], pos[1], pos[2])
                    .setColor(color)
                    .setUv(uv[corner][0], uv[corner][1])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(pose, nx, ny, nz);
        }
    }

    @Override
    public AABB getRenderBoundingBox(CropBookBlockEntity book) {
        BlockPos pos = book.getBlockPos();
        // The box reaches 2.5 blocks up to cover plants stacked above the book. A tree spans 2
        // units at half scale, which is one block, so it stays inside x and z.
        return new AABB(
                pos.getX(),
                pos.getY(),
                pos.getZ(),
                pos.getX() + 1,
                pos.getY() + 2.5,
                pos.getZ() + 1
        );
    }

    public static class State extends BlockEntityRenderState {
        final BlockModelRenderState soil = new BlockModelRenderState();
        final BlockModelRenderState crop = new BlockModelRenderState();
        // Drawn once above the stack (e.g. a fully grown melon).
        final BlockModelRenderState topper = new BlockModelRenderState();
        // The repeating middle cell of a tall plant (its stem), drawn for every
        // cell before the hero model.
        final BlockModelRenderState body = new BlockModelRenderState();
        // A grown tree book renders these instead of the crop stack.
        final BlockModelRenderState log = new BlockModelRenderState();
        final BlockModelRenderState leaves = new BlockModelRenderState();
        boolean tree;
        /**
         * The list starts empty. It is read only while tree is true, and it is set whenever tree
         * becomes true.
         */
        List<String> pattern = List.of();
        boolean hasBody;

        // Each plant cell is turned upside down.
        boolean flipped;
        // Standing water over the soil.
        boolean water;
        // The plant is turned a quarter about X.
        boolean pod;
        boolean hasSoil;
        // Height of the book's top face, where the soil sits.
        float height;
        boolean hasTopper;

        // The plant's visible height in blocks for its growth stage. 0 = nothing.
        int cropHeight;
    }
}
