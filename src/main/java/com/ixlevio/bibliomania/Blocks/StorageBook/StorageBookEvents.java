package com.ixlevio.bibliomania.Blocks.StorageBook;

import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.mowlib.transport.TransportType;
import com.ixlevio.mowlib.transport.TransportTypes;
import com.ixlevio.mowlib.util.LeftClickCooldown;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Game-bus glue for the storage book.
 */
@EventBusSubscriber(modid = "bibliomania")
public final class StorageBookEvents {

    private StorageBookEvents() {}

    /**
     * Publish the storage book's storage to the matching transfer capability for every
     * transport category, via each category's own
     * {@link TransportType#registerBlockCapability registrar}. The handler only offers
     * the book's own category's storage.
     */
    @SubscribeEvent
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Every registered transport type gets a registration for this block entity. storageFor
        // answers null for all but the book's own type.
        for (TransportType<?> type : TransportTypes.REGISTRY) {
            register(event, type);
        }
    }

    /**
     * The helper binds the wildcard type to R so the capability lambda type-checks.
     */
    @SuppressWarnings("unchecked")
    private static <R extends net.neoforged.neoforge.transfer.resource.Resource> void register(
            RegisterCapabilitiesEvent event, TransportType<R> type) {
        type.registerBlockCapability(event, libBlockEntityRegistry.STORAGE_BOOK.get(),
                (book, side) -> book.storageFor(type));
    }

    /**
     * Left-clicking a placed storage book runs its behaviour's left-click action; a
     * handled click is cancelled so it does not start breaking the block.
     */
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Only the start of a left click acts; later click actions pass through untouched.
        if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) {
            return;
        }
        Level level = event.getLevel();
        Block block = level.getBlockState(event.getPos()).getBlock();
        if (!(block instanceof StorageBookBlock book)) {
            return;
        }
        if (!(level.getBlockEntity(event.getPos()) instanceof StorageBookBlockEntity blockEntity)) {
            return;
        }
        // Shared anti-autoclick gate.
        if (!LeftClickCooldown.ready(event.getEntity(), level)) {
            // A click during the cooldown is still cancelled, so holding the button cannot start
            // breaking the book.
            event.setCanceled(true);
            return;
        }
        if (book.behaviour().leftClickPlaced(blockEntity, level, event.getPos(), event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * Record the game time of each player's last right-click while holding a storage book
     * in the main hand, for the experience book's behaviour.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        rememberRightClick(event.getEntity());
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        rememberRightClick(event.getEntity());
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        rememberRightClick(event.getEntity());
    }

    private static void rememberRightClick(Player player) {
        // Server only, main hand only, keyed by player UUID. Clicks from other hands or client
        // levels are not recorded.
        if (!player.level().isClientSide() && player.getMainHandItem().getItem() instanceof StorageBookItem) {
            ExperienceBookBehaviour.LAST_RIGHT_CLICK.put(player.getUUID(), player.level().getGameTime());
        }
    }
}
