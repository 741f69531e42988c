// Replacement of mowlib's key payload, written from the mod's calls: the activate and place keys and the page scroll, client to server.
package com.ixlevio.mowlib.keys;

import com.ixlevio.mowlib.paging.IPageHolder;
import com.ixlevio.mowlib.paging.IPageable;
import com.ixlevio.mowlib.paging.PageArrows;
import io.netty.buffer.ByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** What the player did ({@code action}) and the block they looked at then ({@code hit}, possibly a miss). */
@EventBusSubscriber(modid = "mowlib")
public record KeyInput(Action action, BlockHitResult hit) implements CustomPacketPayload {
    public enum Action { ACTIVATE, PLACE, PAGE_BACK, PAGE_FORWARD }

    public static final Type<KeyInput> TYPE = new Type<>(Identifier.fromNamespaceAndPath("mowlib", "key_input"));
    public static final StreamCodec<ByteBuf, KeyInput> STREAM_CODEC = StreamCodec.of((b, in) -> {
        BlockHitResult hit = in.hit();
        b.writeByte(in.action().ordinal());
        b.writeBoolean(hit.getType() == HitResult.Type.MISS);
        BlockPos.STREAM_CODEC.encode(b, hit.getBlockPos());
        b.writeByte(hit.getDirection().ordinal());
        b.writeDouble(hit.getLocation().x).writeDouble(hit.getLocation().y).writeDouble(hit.getLocation().z);
        b.writeBoolean(hit.isInside());
    }, b -> {
        Action action = Action.values()[b.readByte()];
        boolean miss = b.readBoolean();
        BlockPos pos = BlockPos.STREAM_CODEC.decode(b);
        Direction face = Direction.values()[b.readByte()];
        Vec3 at = new Vec3(b.readDouble(), b.readDouble(), b.readDouble());
        boolean inside = b.readBoolean();
        return new KeyInput(action, miss ? BlockHitResult.miss(at, face, pos) : new BlockHitResult(at, face, pos, inside));
    });

    @Override
    public Type<KeyInput> type() { return TYPE; }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToServer(TYPE, STREAM_CODEC, KeyInput::handle);
    }

    /**
     * On the server: acts only at a block hit within the player's reach (the activate key also acts without one); a page
     * turn away from a page holder turns the held pageable item's page.
     */
    private static void handle(KeyInput input, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        BlockHitResult hit = input.hit();
        BlockPos pos = hit.getBlockPos();
        double reach = player.blockInteractionRange() + 1;
        boolean inReach = hit.getType() == HitResult.Type.BLOCK
                && player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) <= reach * reach;
        switch (input.action()) {
            case ACTIVATE -> IActivatable.activateHeld(player, inReach ? pos : null);
            case PLACE -> { if (inReach) IKeyPlaceable.placeFromHand(player, hit); }
            case PAGE_BACK, PAGE_FORWARD -> {
                int dir = input.action() == Action.PAGE_FORWARD ? 1 : -1;
                if (inReach && player.level().getBlockEntity(pos) instanceof IPageHolder holder) {
                    holder.turnPage(dir);
                    PageArrows.playTurnSound(player.level(), pos);
                } else if (player.getMainHandItem().getItem() instanceof IPageable pageable) {
                    ItemStack held = player.getMainHandItem();
                    pageable.setPage(held, pageable.nextPage(held, dir));
                }
            }
        }
    }
}
