// Replacement of mowlib's ReadingRegistry, written from the mod's calls.
package com.ixlevio.mowlib.reading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Block readers, asked in order (first non-null paper wins). Every 10 ticks a player who can read
 * gets the reading of the block they look at as an overlay message, when it changed.
 */
@EventBusSubscriber(modid = "mowlib")
public final class ReadingRegistry {
    private static final List<Function<ReadingContext, ReadingPaper>> READERS = new CopyOnWriteArrayList<>();
    private static final Map<UUID, String> LAST = new HashMap<>();

    private ReadingRegistry() {}

    public static void addBlockReader(Function<ReadingContext, ReadingPaper> reader) {
        READERS.add(reader);
    }

    /** The full reading of the looked-at block (server lines included); empty when nothing reads it. */
    public static List<Component> readAt(ServerLevel level, ServerPlayer player, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockEntity blockEntity = level.getBlockEntity(pos);
        ReadingContext context = new ReadingContext(level, player, pos, level.getBlockState(pos), blockEntity, hit);
        ReadingPaper paper = null;
        for (Function<ReadingContext, ReadingPaper> reader : READERS) {
            paper = reader.apply(context);
            if (paper != null) break;
        }
        if (paper == null) return List.of();
        List<Component> lines = new ArrayList<>(paper.lines());
        if (paper.fromServer() && blockEntity instanceof IServerReadable readable) lines.addAll(readable.readOnServer(level, pos, player));
        return lines;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)
                || level.getGameTime() % 10 != 0) return;
        List<Component> lines = List.of();
        if (ReadingSight.canRead(player) && player.pick(player.blockInteractionRange(), 1F, false) instanceof BlockHitResult hit
                && hit.getType() == HitResult.Type.BLOCK) lines = readAt(level, player, hit);
        Component text = join(lines);
        if (text.getString().equals(LAST.put(player.getUUID(), text.getString())) || lines.isEmpty()) return;
        player.sendOverlayMessage(text);
    }

    private static Component join(List<Component> lines) {
        var joined = Component.empty();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) joined.append("\n");
            joined.append(lines.get(i));
        }
        return joined;
    }
}
