package com.ixlevio.bibliomania.Blocks.Lectern;

import com.ixlevio.bibliomania.Blocks.Library.LibraryCosts;
import com.ixlevio.mowlib.paging.IPagedStorageItem;
import com.ixlevio.mowlib.storage.StorageInteractions;
import com.ixlevio.mowlib.tint.IColorableBlock;
import com.ixlevio.mowlib.util.LeftClickCooldown;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.TriState;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Event hooks for the reading lectern: shift-right-click on an arrow or with a dye still uses the
 * block, and left-click acts on the shown book or takes the shown items.
 */
@EventBusSubscriber(modid = "bibliomania")
public final class LecternEvents {

    private LecternEvents() {}

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only sneaking right-clicks are adjusted; normal right-clicks are left to default
        // handling.
        if (!event.getEntity().isShiftKeyDown()) return;
        BlockState state = event.getLevel().getBlockState(event.getPos());
        if (!(state.getBlock() instanceof ReadingLecternBlock)) return;
        // shift-right-click on an arrow or with a dye still reaches the block
        if (ReadingLecternBlock.arrowAt(state, event.getHitVec()) != 0
                || IColorableBlock.dyeColorOf(event.getItemStack()) != null) {
            // Sneaking with an item normally skips block use, so forcing TRUE lets arrows and dyes
            // work while shifting.
            event.setUseBlock(TriState.TRUE);
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Only the START action is handled, so holding the button does not repeat the action.
        if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) return;
        Level level = event.getLevel();
        if (!(level.getBlockEntity(event.getPos()) instanceof ReadingLecternBlockEntity lectern)) return;
        if (lectern.getShown().isEmpty()) return; // nothing shown: the click is left to the world
        Player player = event.getEntity();
        // library costs can block the click unless an axe is held
        if (!player.getMainHandItem().is(ItemTags.AXES)
                && LibraryCosts.blocked(level, lectern, event.getPos(), player)) {
            event.setCanceled(true);
            return;
        }
        // type view: shift with an axe breaks as usual, otherwise attack the books of the type
        if (lectern.showsType()) {
            // Returning without cancelling lets shift+axe break the block normally.
            if (player.getMainHandItem().is(ItemTags.AXES) && player.isShiftKeyDown()) return;
            // The click is cancelled before the cooldown check, so a click inside the cooldown
            // neither acts nor starts breaking.
            event.setCanceled(true);
            if (!LeftClickCooldown.ready(player, level)) return;
            // The client cancels too, but only the server performs the action.
            if (level instanceof ServerLevel serverLevel) {
                LecternActions.attackType(serverLevel, player, lectern);
            }
            return;
        }
        // whole book: attack it; otherwise take the shown items, a stack when shifting
        boolean wholeBook = lectern.showsWholeBook();
        // In item view any axe breaks the block; in whole-book view only shift+axe does.
        if (player.getMainHandItem().is(ItemTags.AXES) && (player.isShiftKeyDown() || !wholeBook)) return;
        event.setCanceled(true);
        if (!LeftClickCooldown.ready(player, level)) return;
        if (level instanceof ServerLevel serverLevel) {
            if (wholeBook) {
                LecternActions.attack(serverLevel, player, lectern);
                return;
            }
            // Shift takes up to 64 items, otherwise 1.
            ItemStack taken = lectern.take(player.isShiftKeyDown() ? 64 : 1);
            if (taken.isEmpty()) return;
            // a single paged storage item in the main hand gets the taken items first
            if (player.getMainHandItem().getItem() instanceof IPagedStorageItem paged
                    && player.getMainHandItem().getCount() == 1) {
                // Taken shrinks by the amount insert reports; the remainder goes to the player
                // below.
                taken.shrink(paged.insert(player.getMainHandItem(), taken, false));
            }
            if (!taken.isEmpty()) StorageInteractions.giveToPlayer(player, taken);
            level.playSound(null, event.getPos(), SoundEvents.BUNDLE_REMOVE_ONE, SoundSource.BLOCKS, 0.8f, 1f);
        }
    }
}
