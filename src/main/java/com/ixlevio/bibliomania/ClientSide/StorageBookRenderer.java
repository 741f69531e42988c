/*
 * Draws a glass sphere floating above a storage book block, partly filled with a liquid body whose
 * height follows the book's fullness, plus a short animated column and puddle while contents move
 * in or out. Each frame, extractRenderState copies what drawing needs from the block entity and
 * level into a State: fill, book height, sprites, a tint and light picked per transport type by
 * style, and flow timing. submit then reads only that State. It shifts to the sphere's centre and
 * emits the fluid body, the flow and finally the glass shell through one callback into a single
 * translucent buffer keyed to the fluid sprite's atlas.
 */
package com.ixlevio.bibliomania.ClientSide;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ixlevio.bibliomania.Blocks.Book.BookBlock;
import com.ixlevio.bibliomania.Blocks.StorageBook.StorageBookBlockEntity;
import com.ixlevio.mowlib.client.MowLibClientParticles;
import com.ixlevio.mowlib.transport.TransportType;
import com.ixlevio.mowlib.transport.TransportTypes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.resource.Resource;

import org.jetbrains.annotations.Nullable;

public class StorageBookRenderer
        implements BlockEntityRenderer<StorageBookBlockEntity, StorageBookRenderer.State>
{
    /**
     * Sphere radius in block units; the liquid uses 96% of it so it sits just inside the glass
     * shell.
     */
    private static final float RADIUS = 0.28F;
    /**
     * Vertical space between the top of the book and the bottom of the sphere.
     */
    private static final float GAP = 0.06F;
    /**
     * Slices around the vertical axis, shared by spheres and discs.
     */
    private static final int SEGMENTS = 20;
    /**
     * Horizontal bands for the full glass sphere; partial liquid spheres scale this down.
     */
    private static final int BANDS = 14;
    /**
     * Length of the in/out flow animation in game ticks.
     */
    private static final int FLOW_TICKS = 20;
    /**
     * Packed light value used for emissive contents, so lava-like fluids, experience and energy
     * glow regardless of surrounding light.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    public StorageBookRenderer(BlockEntityRendererProvider.Context context)
    {
    }

    @Override
    public State createRenderState()
    {
        return new State();
    }

    @Override
    public void extractRenderState(StorageBookBlockEntity book, State state, float partialTick, Vec3 cameraPos,
            ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay)
    {
        BlockEntityRenderer.super.extractRenderState(book, state, partialTick, cameraPos, crumblingOverlay);
        Level level = book.getLevel();
        // Without a level there is no game time, so nothing beyond the base state is filled in and
        // the sprites can stay null, which submit checks for.
        if (level == null) return;

        float time = level.getGameTime() + partialTick;
        state.fill = book.fullness();
        // Book height in blocks, e.g. THICKNESS 3 gives (3 + 2) / 16 = 0.3125.
        state.height = (book.getBlockState().getValue(BookBlock.THICKNESS) + 2) / 16F;
        state.glass = blockSprite(Identifier.withDefaultNamespace("block/glass"));

        style(book.type(), book.displayResource(), time, state);

        // Ticks since the last transfer; the animation runs while age is 0..19, and a flowTick of
        // 0 means no transfer yet. flowProgress maps age to 0..1, e.g. age 5 at partialTick 0.5
        // gives 5.5 / 20 = 0.275.
        long age = level.getGameTime() - book.flowTick();
        state.flowing = book.flowTick() > 0 && age >= 0 && age < FLOW_TICKS;
        state.flowIn = book.flowIn();
        state.flowProgress = Math.min(1F, (age + partialTick) / FLOW_TICKS);
    }

    private static void style(TransportType<?> type, @Nullable Resource resource, float time, State state)
    {
        // Defaults to the water sprite and the block's own light; only the fluid branch replaces
        // the sprite, so other types draw a tinted water texture.
        state.sprite = fluidSprite(FluidResource.of(Fluids.WATER));
        state.light = state.lightCoords;

        if (type == TransportTypes.FLUIDS.get() && resource instanceof FluidResource fluid && !fluid.isEmpty())
        {
            state.sprite = fluidSprite(fluid);
            int tint = MowLibClientParticles.fluidColor(fluid);
            // A tint of -1 falls back to white; 0xE0 alpha makes the liquid about 88% opaque.
            state.color = ((tint == -1) ? 0xFFFFFF : tint) | 0xE0000000;
            if (fluid.getFluidType().getLightLevel() > 0) state.light = FULL_BRIGHT;
        }
        else if (type == TransportTypes.EXPERIENCE.get())
        {
            // Pulse swings 0..1 with a period of about 42 ticks (2π / 0.15).
            float pulse = 0.5F + 0.5F * (float)Math.sin(time * 0.15F);
            state.color = 0xE0000000 | lerpColor(0x80FF20, 0xD4FF4A, pulse);
            state.light = FULL_BRIGHT;
        }
        else if (type == TransportTypes.ENERGY.get())
        {
            // The product of two sines stays in -1..1, so shimmer ranges 0.5..1 and the red never
            // fades fully to the dark end.
            float shimmer = 0.75F + 0.25F * (float)Math.sin(time * 0.60F) * (float)Math.sin(time * 0.23F);
            state.color = 0xE0000000 | lerpColor(0x600000, 0xFF3030, shimmer);
            state.light = FULL_BRIGHT;
        }
        else
        {
            state.color = 0xE0000000 | type.getRgb();
        }
    }

    private static TextureAtlasSprite fluidSprite(FluidResource fluid)
    {
        // Takes the still texture of the fluid's default state from the client's fluid models.
        return Minecraft.getInstance().getModelManager().getFluidStateModelSet()
                .get(fluid.getFluid().defaultFluidState()).stillMaterial().sprite();
    }

    private static TextureAtlasSprite blockSprite(Identifier id)
    {
        return Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS).getSprite(id);
    }

    /**
     * Blends each 8-bit RGB channel separately and truncates; alpha bits are dropped. Example:
     * 0x80FF20 to 0xD4FF4A at t = 0.5 gives red 170, green 255, blue 53, i.e. 0xAAFF35.
     */
    private static int lerpColor(int from, int to, float t)
    {
        int r = (int)((from >> 16 & 255) + ((to >> 16 & 255) - (from >> 16 & 255)) * t);
        int g = (int)((from >> 8 & 255) + ((to >> 8 & 255) - (from >> 8 & 255)) * t);
        int b = (int)((from & 255) + ((to & 255) - (from & 255)) * t);
        return r << 16 | g << 8 | b;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera)
    {
        if (state.sprite == null || state.glass == null) return;

        poseStack.pushPose();
        // Origin moves to the sphere's centre, centred on the block horizontally; from there the
        // book's top is at -RADIUS - GAP.
        poseStack.translate(0.5, state.height + GAP + RADIUS, 0.5);
        float bookY = -RADIUS - GAP;

        collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucent(state.sprite.atlasLocation()), (pose, buffer) ->
        {
            // Empty books skip the liquid; the glass is emitted after the contents so it is
            // layered last in the same buffer.
            if (state.fill > 0.001F) fluidBody(buffer, pose, state);
            if (state.flowing) flow(buffer, pose, state, bookY);
            // Glass is white at alpha 0x60 (about 38%) and keeps the block's light even when the
            // contents glow.
            sphere(buffer, pose, state.glass, RADIUS, -RADIUS, RADIUS, 0x60FFFFFF, state.lightCoords, false);
        });
        poseStack.popPose();
    }

    private static void fluidBody(VertexConsumer buffer, PoseStack.Pose pose, State state)
    {
        float inner = RADIUS * 0.96F;
        // Surface height maps fill 0..1 onto the inner sphere's bottom..top; fill 0.5 puts it at
        // the equator (0), fill 0.25 at -0.1344 with a surface radius of about 0.233.
        float top = -inner + 2F * inner * state.fill;
        sphere(buffer, pose, state.sprite, inner, -inner, top, state.color, state.light, true);
        // The flat surface disc is skipped when nearly full, where its ring radius is close to
        // zero.
        if (state.fill < 0.999F) disc(buffer, pose, state.sprite, top, ringRadius(inner, top), state.color, state.light);
    }

    private static void flow(VertexConsumer buffer, PoseStack.Pose pose, State state, float bookY)
    {
        float t = state.flowProgress;
        // Puddle sits 0.01 above the book's top surface.
        float puddleY = bookY + 0.01F;
        float sphereBottom = -RADIUS * 0.96F;
        float columnRadius = 0.035F;

        // Flowing in, the puddle shrinks from 0.20 to nothing while the column's top climbs to the
        // sphere in the first half of t and its bottom follows in the second half. E.g. t = 0.25
        // puts the top halfway between book (-0.34) and sphere (-0.2688), at -0.3044.
        if (state.flowIn)
        {
            float puddle = 0.20F * (1F - t);
            if (puddle > 0.01F) disc(buffer, pose, state.sprite, puddleY, puddle, state.color, state.light);

            float columnTop = bookY + (sphereBottom - bookY) * Math.min(1F, t * 2F);
            float columnBottom = bookY + (sphereBottom - bookY) * Math.max(0F, t * 2F - 1F);
            column(buffer, pose, state.sprite, columnBottom, columnTop, columnRadius, state.color, state.light);
        }
        else
        {
            // Flowing out mirrors this: the bottom drops to the book, then the top follows, and
            // the puddle starts growing once t passes 0.3, reaching 0.25 at t = 1.
            float columnBottom = sphereBottom + (bookY - sphereBottom) * Math.min(1F, t * 2F);
            float columnTop = sphereBottom + (bookY - sphereBottom) * Math.max(0F, t * 2F - 1F);
            column(buffer, pose, state.sprite, columnBottom, columnTop, columnRadius, state.color, state.light);

            float puddle = 0.25F * Math.max(0F, t * 2F - 0.6F) / 1.4F;
            if (puddle > 0.01F) disc(buffer, pose, state.sprite, puddleY, Math.min(0.25F, puddle), state.color, state.light);
        }
    }

    private static float ringRadius(float radius, float y)
    {
        // Horizontal radius of the sphere's cross-section at height y; the clamp keeps rounding
        // near the poles from producing NaN.
        return (float)Math.sqrt(Math.max(0F, radius * radius - y * y));
    }

    private static void sphere(VertexConsumer buffer, PoseStack.Pose pose, TextureAtlasSprite sprite, float radius,
            float bottom, float top, int color, int light, boolean scaleBands)
    {
        // For partial spheres the band count follows the covered height, at least 2; half a sphere
        // gets round(14 * 0.5) = 7.
        int bands = scaleBands
                ? Math.max(2, Math.round(BANDS * (top - bottom) / (2F * radius)))
                : BANDS;

        for (int band = 0; band < bands; band++)
        {
            // Each band is a ring of quads between two heights; v spans the whole sprite across
            // all bands while u repeats every 4 segments.
            float y0 = bottom + (top - bottom) * band / bands;
            float y1 = bottom + (top - bottom) * (band + 1) / bands;
            float r0 = ringRadius(radius, y0);
            float r1 = ringRadius(radius, y1);
            float v0 = lerp(sprite.getV0(), sprite.getV1(), band / (float)bands);
            float v1 = lerp(sprite.getV0(), sprite.getV1(), (band + 1) / (float)bands);

            for (int segment = 0; segment < SEGMENTS; segment++)
            {
                double a0 = 2D * Math.PI * segment / SEGMENTS;
                double a1 = 2D * Math.PI * (segment + 1) / SEGMENTS;
                float u0 = lerp(sprite.getU0(), sprite.getU1(), (segment % 4) / 4F);
                float u1 = lerp(sprite.getU0(), sprite.getU1(), ((segment % 4) + 1) / 4F);

                float x00 = (float)Math.cos(a0) * r0, z00 = (float)Math.sin(a0) * r0;
                float x01 = (float)Math.cos(a1) * r0, z01 = (float)Math.sin(a1) * r0;
                float x10 = (float)Math.cos(a0) * r1, z10 = (float)Math.sin(a0) * r1;
                float x11 = (float)Math.cos(a1) * r1, z11 = (float)Math.sin(a1) * r1;

                // Normals are position divided by radius, the outward unit normal of the sphere.
                vertex(buffer, pose, x00, y0, z00, u0, v0, color, light, x00 / radius, y0 / radius, z00 / radius);
                vertex(buffer, pose, x01, y0, z01, u1, v0, color, light, x01 / radius, y0 / radius, z01 / radius);
                vertex(buffer, pose, x11, y1, z11, u1, v1, color, light, x11 / radius, y1 / radius, z11 / radius);
                vertex(buffer, pose, x10, y1, z10, u0, v1, color, light, x10 / radius, y1 / radius, z10 / radius);
            }
        }
    }

    private static void disc(VertexConsumer buffer, PoseStack.Pose pose, TextureAtlasSprite sprite, float y,
            float radius, int color, int light)
    {
        // Each quad repeats the centre vertex so it collapses to a triangle, forming a fan; u and
        // v project x and z onto the sprite around its centre, and the normal faces up.
        for (int segment = 0; segment < SEGMENTS; segment++)
        {
            double a0 = 2D * Math.PI * segment / SEGMENTS;
            double a1 = 2D * Math.PI * (segment + 1) / SEGMENTS;
            float x0 = (float)Math.cos(a0) * radius, z0 = (float)Math.sin(a0) * radius;
            float x1 = (float)Math.cos(a1) * radius, z1 = (float)Math.sin(a1) * radius;
            float uc = lerp(sprite.getU0(), sprite.getU1(), 0.5F);
            float vc = lerp(sprite.getV0(), sprite.getV1(), 0.5F);

            vertex(buffer, pose, 0F, y, 0F, uc, vc, color, light, 0F, 1F, 0F);
            vertex(buffer, pose, 0F, y, 0F, uc, vc, color, light, 0F, 1F, 0F);
            vertex(buffer, pose, x1, y, z1, discU(sprite, x1, radius), discV(sprite, z1, radius), color, light, 0F, 1F, 0F);
            vertex(buffer, pose, x0, y, z0, discU(sprite, x0, radius), discV(sprite, z0, radius), color, light, 0F, 1F, 0F);
        }
    }

    private static float discU(TextureAtlasSprite sprite, float x, float radius)
    {
        return lerp(sprite.getU0(), sprite.getU1(), 0.5F + 0.5F * x / radius);
    }

    private static float discV(TextureAtlasSprite sprite, float z, float radius)
    {
        return lerp(sprite.getV0(), sprite.getV1(), 0.5F + 0.5F * z / radius);
    }

    private static void column(VertexConsumer buffer, PoseStack.Pose pose, TextureAtlasSprite sprite, float bottom,
            float top, float radius, int color, int light)
    {
        // Columns shorter than 0.005 are skipped.
        if (top - bottom < 0.005F) return;

        int sides = 8;
        // The sprite is stretched by height: each quarter block uses the full sprite, capped at 1,
        // e.g. height 0.0712 uses about 28.5% of it.
        float v1 = lerp(sprite.getV0(), sprite.getV1(), Math.min(1F, (top - bottom) * 4F));

        for (int side = 0; side < sides; side++)
        {
            double a0 = 2D * Math.PI * side / sides;
            double a1 = 2D * Math.PI * (side + 1) / sides;
            float x0 = (float)Math.cos(a0) * radius, z0 = (float)Math.sin(a0) * radius;
            float x1 = (float)Math.cos(a1) * radius, z1 = (float)Math.sin(a1) * radius;
            float u0 = lerp(sprite.getU0(), sprite.getU1(), side / (float)sides);
            float u1 = lerp(sprite.getU0(), sprite.getU1(), (side + 1) / (float)sides);

            vertex(buffer, pose, x0, bottom, z0, u0, sprite.getV0(), color, light, x0 / radius, 0F, z0 / radius);
            vertex(buffer, pose, x1, bottom, z1, u1, sprite.getV0(), color, light, x1 / radius, 0F, z1 / radius);
            vertex(buffer, pose, x1, top, z1, u1, v1, color, light, x1 / radius, 0F, z1 / radius);
            vertex(buffer, pose, x0, top, z0, u0, v1, color, light, x0 / radius, 0F, z0 / radius);
        }
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, float x, float y, float z, float u, float v,
            int color, int light, float nx, float ny, float nz)
    {
        // Both position and normal go through the pose, so the translation from submit applies.
        buffer.addVertex(pose, x, y, z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }

    private static float lerp(float from, float to, float t)
    {
        return from + (to - from) * t;
    }

    @Override
    public AABB getRenderBoundingBox(StorageBookBlockEntity book)
    {
        BlockPos pos = book.getBlockPos();
        // Box reaches 1.5 blocks high so the sphere above the book keeps the block entity from
        // being culled.
        return new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1D, pos.getY() + 1.5D, pos.getZ() + 1D);
    }

    /**
     * Frame snapshot filled by extractRenderState and read by submit, which never touches the
     * block entity.
     */
    public static class State extends BlockEntityRenderState
    {
        /**
         * Fullness fraction; below 0.001 no liquid is drawn and from 0.999 up no surface disc.
         */
        float fill;
        float height;
        @Nullable
        TextureAtlasSprite sprite;
        @Nullable
        TextureAtlasSprite glass;
        int color;
        /**
         * Packed light for the contents, either the block's own light or FULL_BRIGHT.
         */
        int light;
        boolean flowing;
        boolean flowIn;
        float flowProgress;
    }
}
