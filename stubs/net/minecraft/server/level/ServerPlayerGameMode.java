// Stand-in of Minecraft's ServerPlayerGameMode: how a player's clicks reach blocks and items (NeoForge events first).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.TriState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Right-click on a block: the RightClickBlock event; then, unless sneaking with an item in a hand (or the
     * event forces it), the block's useItemOn and on TRY_WITH_EMPTY_HAND its useWithoutItem (main hand only);
     * then the item's useOn.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
        if (event.isCanceled()) return event.getCancellationResult();
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        TriState useBlock = event.getUseBlock();
        if (useBlock == TriState.TRUE || (useBlock == TriState.DEFAULT && !(player.isShiftKeyDown() && holding))) {
            InteractionResult result = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (result.consumesAction()) return result;
            if (result == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND) {
                InteractionResult empty = state.useWithoutItem(level, player, hit);
                if (empty.consumesAction()) return empty;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult result = stack.useOn(new UseOnContext(player, hand, hit));
        if (player.hasInfiniteMaterials() && stack.getCount() < count) stack.setCount(count);
        return result;
    }

    /** Right-click with an item: the RightClickItem event, then the item's use (which may start using it). */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        int count = stack.getCount();
        InteractionResult result = stack.use(level, player, hand);
        if (player.hasInfiniteMaterials() && stack.getCount() < count) stack.setCount(count);
        if (player.getItemInHand(hand) == stack && stack.isEmpty()) player.setItemInHand(hand, ItemStack.EMPTY);
        return result;
    }

    /**
     * Left-click on a block. START: the LeftClickBlock event (a cancel stops everything), then the block's attack;
     * in creative the block is destroyed at once instead. STOP: a survival player finishes breaking it.
     */
    public void handleBlockBreakAction(BlockPos pos, LeftClickBlock.Action action) {
        ServerLevel level = player.level();
        if (action == LeftClickBlock.Action.START) {
            if (NeoForge.EVENT_BUS.post(new LeftClickBlock(player, pos, action)).isCanceled()) return;
            BlockState state = level.getBlockState(pos);
            if (player.isCreative()) destroyBlock(pos);
            else if (!state.isAir()) state.attack(level, pos, player);
        } else if (action == LeftClickBlock.Action.STOP && !player.isCreative()) {
            if (NeoForge.EVENT_BUS.post(new LeftClickBlock(player, pos, action)).isCanceled()) return;
            destroyBlock(pos);
        }
    }

    /** Breaks the block as this player: the BreakEvent (cancellable), onDestroyedByPlayer, then (survival, right tool) its drops. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        ItemStack tool = player.getMainHandItem();
        ItemStack toolUsed = tool.copy();
        boolean harvest = !player.isCreative() && (!state.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(state));
        boolean removed = state.getBlock().onDestroyedByPlayer(state, level, pos, player, tool, harvest, level.getFluidState(pos));
        if (removed && harvest) state.getBlock().playerDestroy(level, player, pos, state, blockEntity, toolUsed);
        return removed;
    }
}
