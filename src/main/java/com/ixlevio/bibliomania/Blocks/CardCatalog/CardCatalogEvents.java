package com.ixlevio.bibliomania.Blocks.CardCatalog;

import net.minecraft.util.TriState;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Lets a sneaking player holding an item still use a Card Catalog where the block asks for the click.
 */
@EventBusSubscriber(modid = "bibliomania")
public final class CardCatalogEvents {
	private CardCatalogEvents() {}

	@SubscribeEvent
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		// Outside sneaking with an item in hand, the block is used anyway, so nothing needs
		// changing.
		if (!event.getEntity().isShiftKeyDown() || event.getItemStack().isEmpty()) return;
		BlockState state = event.getLevel().getBlockState(event.getPos());
		// Forces block use despite sneaking, but only where the block accepts the hit.
		if (CardCatalogBlock.wantsSneakClick(state, event.getHitVec())) event.setUseBlock(TriState.TRUE);
	}
}
