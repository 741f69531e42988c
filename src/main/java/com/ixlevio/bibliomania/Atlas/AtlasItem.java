package com.ixlevio.bibliomania.Atlas;

import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.mowlib.keys.IActivatable;
import com.ixlevio.mowlib.paging.IPageable;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Atlas item. Its pages are the zoom levels of the map, and right-clicking places toggles
 * markers on it.
 * <p>
 * The charting itself is kept in {@link AtlasSavedData} under the atlas's id.
 */
public class AtlasItem extends Item implements IPageable, IActivatable {

    public AtlasItem(Properties properties) { super(properties); }

    /** The atlas behind a stack; an empty one if the stack has none yet. */
    public static AtlasData data(ItemStack stack) {
        // A stack without the component gets the shared EMPTY value, and nothing is written to the
        // stack.
        AtlasData data = stack.get(DataComponentRegistry.ATLAS.get());
        return data == null ? AtlasData.EMPTY : data;
    }

    /** The id that names this atlas in the saved data, assigned on first use. */
    public static UUID id(ItemStack atlas) {
        // Reading the id writes one to the stack the first time, so later calls return the same
        // UUID.
        UUID id = atlas.get(DataComponentRegistry.BOOK_ID.get());
        if (id == null) {
            id = UUID.randomUUID();
            atlas.set(DataComponentRegistry.BOOK_ID.get(), id);
        }
        return id;
    }

    /**
     * Give a copied atlas a fresh id and its own copy of the original's charting in every level.
     */
    public static void finishCopy(ServerLevel level, ItemStack atlas) {
        UUID from = atlas.get(DataComponentRegistry.ATLAS_COPY_OF.get());
        // Only a stack still carrying ATLAS_COPY_OF is copied. Removing that component below makes
        // a second call do nothing.
        if (from == null) return;
        UUID to = UUID.randomUUID();
        // Saved data is kept per level, so every dimension's charting is copied under the new id.
        for (ServerLevel each : level.getServer().getAllLevels()) AtlasSavedData.get(each).copy(from, to);
        atlas.remove(DataComponentRegistry.ATLAS_COPY_OF.get());
        atlas.set(DataComponentRegistry.BOOK_ID.get(), to);
    }

    // Plain activation does nothing; the atlas acts at blocks instead.
    @Override public boolean canActivate(ItemStack stack) { return true; }
    @Override public void activate(ItemStack stack, ServerPlayer player) {}

    /** Activating at a block marks that place on the atlas. */
    @Override public boolean usesBlockActivation(ItemStack stack) { return true; }

    @Override
    public boolean activateAtBlock(ItemStack stack, ServerPlayer player, BlockPos pos) {
        // On the client nothing is marked and false is returned.
        if (!(player.level() instanceof ServerLevel level)) return false;
        markHeld(level, player, pos);
        return true;
    }

    /** The first atlas in the player's inventory, or an empty stack. */
    public static ItemStack carried(Player player) {
        // Slots are scanned in index order; the first atlas found wins.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.getItem() instanceof AtlasItem) return stack;
        }
        return ItemStack.EMPTY;
    }

    /** Is an atlas with this id in the player's inventory? */
    public static boolean carries(Player player, UUID id) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            // A stack that has never been given an id never matches, since equals(null) is false.
            if (stack.getItem() instanceof AtlasItem && id.equals(stack.get(DataComponentRegistry.BOOK_ID.get()))) return true;
        }
        return false;
    }

    /**
     * Right-clicking a place toggles a marker on the atlas: a point while sneaking, a banner with
     * its colour and name, or a lodestone. Anything else passes.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);

        // Without a player, as with a use that has no player, sneaking is always false.
        boolean sneaking = player != null && player.isShiftKeyDown();
        boolean banner = state.getBlock() instanceof AbstractBannerBlock;
        boolean lodestone = state.is(Blocks.LODESTONE);
        // Sneaking is checked first, so sneaking on a banner or lodestone gives a point marker.
        if (!sneaking && !banner && !lodestone) return InteractionResult.PASS;

        // The client still returns SUCCESS so the use registers, but only the server changes the
        // stack.
        if (level instanceof ServerLevel serverLevel) {
            AtlasData.Marker marker = sneaking ? point(serverLevel, pos, state)
                : banner ? banner(serverLevel, pos, state)
                : lodestone(serverLevel, pos);
            toggle(serverLevel, context.getItemInHand(), marker, pos, player);
        }
        return InteractionResult.SUCCESS;
    }

    /** Toggle a point marker at a position on the first atlas the player holds in either hand. */
    public static void markHeld(ServerLevel level, Player player, BlockPos pos) {
        // The main hand is checked before the off hand, and only one atlas is toggled.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.getItemInHand(hand);
            if (!(held.getItem() instanceof AtlasItem)) continue;
            toggle(level, held, point(level, pos, level.getBlockState(pos)), pos, player);
            return;
        }
    }

    private static void toggle(ServerLevel level, ItemStack atlas, AtlasData.Marker marker, BlockPos pos, Player player) {
        AtlasData before = data(atlas);
        AtlasData after = before.toggled(marker);
        atlas.set(DataComponentRegistry.ATLAS.get(), after);
        // A toggle that adds a marker grows the list, so growth means "marked". A toggle that
        // leaves the size unchanged reports "unmarked".
        boolean added = after.markers().size() > before.markers().size();
        if (player != null)
            player.sendOverlayMessage(Component.translatable("message.bibliomania.atlas." + (added ? "marked" : "unmarked")));
        // A null player here plays the sound to everyone nearby, the user included.
        level.playSound(null, pos, added ? SoundEvents.BOOK_PAGE_TURN : SoundEvents.ITEM_FRAME_REMOVE_ITEM,
            SoundSource.PLAYERS, 1.0F, 1.1F);
    }

    private static AtlasData.Marker point(ServerLevel level, BlockPos pos, BlockState state) {
        Item icon = state.getBlock().asItem();
        // Blocks whose item form is AIR fall back to a map icon.
        if (icon == Items.AIR) icon = Items.MAP;
        return new AtlasData.Marker(AtlasData.Kind.POINT, level.dimension(), pos.immutable(),
            icon, 0, Optional.empty());
    }

    private static AtlasData.Marker banner(ServerLevel level, BlockPos pos, BlockState state) {
        // The colour comes from the banner block's dye colour. The block entity only supplies the
        // custom name, if it has one.
        int color = ((AbstractBannerBlock) state.getBlock()).getColor().getTextureDiffuseColor();
        Optional<Component> name = level.getBlockEntity(pos) instanceof BannerBlockEntity banner
            ? Optional.ofNullable(banner.getCustomName()) : Optional.empty();
        return new AtlasData.Marker(AtlasData.Kind.BANNER, level.dimension(), pos.immutable(),
            state.getBlock().asItem(), color, name);
    }

    private static AtlasData.Marker lodestone(ServerLevel level, BlockPos pos) {
        // Lodestones always get this fixed colour and the lodestone icon.
        return new AtlasData.Marker(AtlasData.Kind.LODESTONE, level.dimension(), pos.immutable(),
            Items.LODESTONE, 0xFF3030, Optional.empty());
    }

    /**
     * Pages are zoom levels, so a page index is stored directly as the zoom.
     */
    @Override
    public int getPageCount(ItemStack stack) { return AtlasData.ZOOM_LEVELS; }

    @Override
    public int getPage(ItemStack stack) { return data(stack).zoom(); }

    @Override
    public void setPage(ItemStack stack, int page) {
        stack.set(DataComponentRegistry.ATLAS.get(), data(stack).withZoom(page));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, tooltip, flag);
        AtlasData data = data(stack);
        String key = "tooltip.bibliomania.atlas.";
        tooltip.accept(Component.translatable(key + "zoom", data.scale()).withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable(key + "markers", data.markers().size()).withStyle(ChatFormatting.GRAY));
        for (Identifier unlock : data.unlocks())
            tooltip.accept(Component.translatable(key + "unlocked", AtlasUnlocks.name(unlock)).withStyle(ChatFormatting.DARK_AQUA));
        tooltip.accept(Component.translatable(key + "use").withStyle(ChatFormatting.DARK_GRAY));
    }
}
