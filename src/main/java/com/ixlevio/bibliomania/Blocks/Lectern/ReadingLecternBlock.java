/*
 * Handles a horizontally facing lectern block whose right-clicks can turn pages, swap work cards,
 * toggle the match mode, dye the block, use a shown book or type, or store the held item in its
 * block entity. The outline is built once for each facing by rotating pixel boxes, and the same
 * facing decides which page-arrow region a hit lands on. Both click handlers first check library
 * costs, then page arrows, then work cards, and do their real work only on the server while still
 * returning SUCCESS on the client. A server-side ticker drives the block entity.
 */
package com.ixlevio.bibliomania.Blocks.Lectern;

import com.ixlevio.bibliomania.Blocks.Library.LibraryCosts;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.mowlib.block.HorizontalFacing;
import com.ixlevio.mowlib.items.tools.FilterToolItem;
import com.ixlevio.mowlib.paging.PageArrows;
import com.ixlevio.mowlib.storage.StorageInteractions;
import com.ixlevio.mowlib.tint.IColorableBlock;
import com.ixlevio.mowlib.util.CBPixelBox;
import com.ixlevio.mowlib.workcard.IWorkCard;
import com.ixlevio.mowlib.workcard.WorkCardType;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReadingLecternBlock extends Block implements IColorableBlock
{
    public static final EnumProperty<Direction> FACING = HorizontalFacing.FACING;
    public static final BooleanProperty DYED = BooleanProperty.create("dyed");
    /**
     * turnPage reads this block-state flag, while every other lock check in this class asks the
     * block entity's isLocked instead.
     */
    public static final BooleanProperty LOCKED = BooleanProperty.create("locked");

    // Hits at or above this height within the block count as on the desk.
    private static final double DESK_BOTTOM = 9.0 / 16.0;

    /**
     * Boxes are in pixels from 0 to 16 for the unrotated lectern; the desk steps rise from 10.5 to
     * 13.7 as z grows.
     */
    private static final List<CBPixelBox> BOXES = List.of(
            // base
            new CBPixelBox(3, 0, 3, 13, 2, 13),
            // neck
            new CBPixelBox(5, 2, 5, 11, 11, 11),
            // desk: three rising steps
            new CBPixelBox(1, 9, 1, 15, 10.5, 5),
            new CBPixelBox(1, 9, 5, 15, 12, 9),
            new CBPixelBox(1, 9, 9, 15, 13.7, 13));

    /**
     * Filled once in the static block with one merged shape for each horizontal direction, so
     * getShape finds an entry for every facing a placed lectern can have.
     */
    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);
    private static final PageArrows ARROWS;

    static {
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            // Each box is turned by this facing's quarter-turn count and all of them are merged
            // into a single shape.
            int r = HorizontalFacing.quarterTurns(facing);
            SHAPES.put(facing, CBPixelBox.union(BOXES.stream().map(b -> b.rotateY(r)).toList()));
        }
        // Two full-height arrow regions sit side by side along the low-z edge; arrowAt maps a hit
        // on them, for the current facing, to a nonzero page delta.
        ARROWS = new PageArrows(
                new CBPixelBox(1.5, 0, 0.5, 5.5, 16, 5.5),
                new CBPixelBox(10.5, 0, 0.5, 14.5, 16, 5.5),
                true);
    }

    public ReadingLecternBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(DYED, false)
                .setValue(LOCKED, false));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, DYED, LOCKED); }

    /**
     * The lectern faces the placer, and it starts dyed only when the placing item carries a
     * dyed-colour component.
     */
    @Nullable @Override public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        return defaultBlockState()
                .setValue(FACING, ctx.getHorizontalDirection().getOpposite())
                .setValue(DYED, ctx.getItemInHand().has(DataComponents.DYED_COLOR));
    }

    @Override protected BlockState rotate(BlockState state, Rotation rotation) { return HorizontalFacing.rotate(state, rotation); }
    @Override protected BlockState mirror(BlockState state, Mirror mirror) { return HorizontalFacing.mirror(state, mirror); }

    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPES.get(state.getValue(FACING));
    }

    /** Which page-turn arrow the hit lands on. 0 = not on an arrow. */
    public static int arrowAt(BlockState state, BlockHitResult hit) {
        return ARROWS.arrowAt(state.getValue(FACING), hit);
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ReadingLecternBlockEntity(pos, state); }

    @Override public boolean usesTintBlockEntity() { return false; }

    /** Server-side ticker for the lectern's block entity. */
    @Nullable @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // On the client, or for any other block entity type, null is returned so nothing ticks;
        // the cast relies on the matching type.
        return !level.isClientSide() && type == libBlockEntityRegistry.READING_LECTERN.get()
                ? (lvl, p, s, be) -> ((ReadingLecternBlockEntity) be).serverTick((ServerLevel) lvl)
                : null;
    }

    @NotNull
    @Override protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                                    Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Without this lectern's block entity, the click falls through to the empty-hand path.
        if (!(level.getBlockEntity(pos) instanceof ReadingLecternBlockEntity lectern))
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        // An empty hand is left to useWithoutItem.
        if (stack.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // A blocked cost check consumes the click so that no later action runs.
        if (LibraryCosts.blocked(level, lectern, pos, player)) return InteractionResult.SUCCESS;
        // Arrow hits win over whatever item is held, including the filter tool.
        if (turnPage(state, level, pos, player, lectern, hitResult)) return InteractionResult.SUCCESS;
        // The filter tool toggles exact/fuzzy matching.
        if (stack.getItem() instanceof FilterToolItem) {
            if (!level.isClientSide()) {
                if (lectern.isLocked()) player.sendOverlayMessage(
                        Component.translatable("message.bibliomania.library.locked"));
                else {
                    // The pitch tells the two modes apart: 0.55 for exact and 0.5 for fuzzy.
                    boolean exact = lectern.toggleExact();
                    player.sendOverlayMessage(Component.translatable("message.bibliomania.requestor."
                            + (exact ? "match_exact" : "match_fuzzy")));
                    level.playSound(null, pos, SoundEvents.COMPARATOR_CLICK, SoundSource.BLOCKS, 0.6F,
                            exact ? 0.55F : 0.5F);
                }
            }
            // The click is consumed on both sides, and also when locked, so the tool never reaches
            // the dye or store steps.
            return InteractionResult.SUCCESS;
        }
        // Dyeing is skipped while locked, and when a shown whole book takes the item (unless sneaking).
        boolean booksOnly = lectern.showsWholeBook() && !player.isShiftKeyDown();
        // For example, a shown whole book with no sneaking skips dyeing, so a dye item goes on to
        // card, desk or store handling.
        InteractionResult dye = lectern.isLocked() || booksOnly
                ? InteractionResult.TRY_WITH_EMPTY_HAND : tryDyeBlock(stack, state, level, pos, player, hitResult);
        // Only SUCCESS counts as a dye; any other result falls through to the card and storage
        // steps.
        if (dye == InteractionResult.SUCCESS) {
            // Mark the block as dyed.
            if (!level.isClientSide() && !state.getValue(DYED))
                level.setBlock(pos, state.setValue(DYED, true), Block.UPDATE_ALL);
            return dye;
        }
        // A valid offhand card is swapped in before the main-hand item is used or stored.
        if (insertCard(level, pos, player, lectern)) return InteractionResult.SUCCESS;
        if (level instanceof ServerLevel server) {
            // Desk clicks go to the selected type or the open book; anything else is stored.
            boolean atDesk = hitResult.getLocation().y - pos.getY() >= DESK_BOTTOM;
            // A selected type is checked before an open book, so it wins when both apply.
            if (atDesk && lectern.typeSelection() != null)
                LecternActions.useType(server, player, hand, stack, lectern);
            else if (atDesk && lectern.isBookOpen(server))
                LecternActions.use(server, player, hand, stack, lectern);
            else {
                // store reports how many items went in; zero plays the failure sound.
                int inserted = lectern.store(stack);
                if (inserted > 0)
                    level.playSound(null, pos, SoundEvents.BUNDLE_INSERT, SoundSource.BLOCKS, 0.8F, 1.0F);
                else level.playSound(null, pos, SoundEvents.BUNDLE_INSERT_FAIL, SoundSource.BLOCKS, 0.8F, 1.0F);
            }
        }
        // The client also returns SUCCESS, consuming the click while the server does the work.
        return InteractionResult.SUCCESS;
    }

    @NotNull
    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                         Player player, BlockHitResult hitResult) {
        // Unlike useItemOn, a missing block entity passes here, since no empty-hand fallback
        // remains.
        if (!(level.getBlockEntity(pos) instanceof ReadingLecternBlockEntity lectern))
            return InteractionResult.PASS;
        if (LibraryCosts.blocked(level, lectern, pos, player)) return InteractionResult.SUCCESS;
        if (turnPage(state, level, pos, player, lectern, hitResult)) return InteractionResult.SUCCESS;
        if (insertCard(level, pos, player, lectern)) return InteractionResult.SUCCESS;
        // A plain click on a shown type uses it.
        if (!player.isShiftKeyDown() && lectern.showsType()) {
            if (level instanceof ServerLevel server)
                LecternActions.useType(server, player, InteractionHand.MAIN_HAND, ItemStack.EMPTY, lectern);
            return InteractionResult.SUCCESS;
        }
        // A plain click on a shown whole book uses it.
        if (!player.isShiftKeyDown() && lectern.showsWholeBook() && !lectern.getShownBook().isEmpty()) {
            if (level instanceof ServerLevel server)
                LecternActions.use(server, player, InteractionHand.MAIN_HAND, ItemStack.EMPTY, lectern);
            return InteractionResult.SUCCESS;
        }
        // Only shift takes a work card back.
        if (player.isShiftKeyDown() && lectern.hasCard() && !lectern.isLocked()) {
            if (!level.isClientSide()) {
                StorageInteractions.giveToPlayer(player, lectern.swapCard(ItemStack.EMPTY));
                level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /** Swaps an offhand area/locations work card into the lectern. Consumes the click when it
     *  is such a card at all, even on a locked lectern. */
    private static boolean insertCard(Level level, BlockPos pos, Player player, ReadingLecternBlockEntity lectern) {
        // Only the offhand is read, so this works the same whether the main hand is empty or holds
        // an item.
        ItemStack card = player.getOffhandItem();
        if (!(card.getItem() instanceof IWorkCard iwc) || !WorkCardType.AREA_OR_LOCATIONS.accepts(iwc.getWorkCardType()))
            return false;
        // A locked lectern still consumes the click but keeps its card.
        if (lectern.isLocked()) return true;
        if (!level.isClientSide()) {
            // A one-item copy is made before the stack is consumed, so the lectern keeps a card
            // even when the player's last one is used up.
            ItemStack old = lectern.swapCard(card.copyWithCount(1));
            card.consume(1, player);
            // The card that was there before goes back to the player.
            if (!old.isEmpty()) StorageInteractions.giveToPlayer(player, old);
            level.playSound(null, pos, SoundEvents.BOOK_PUT, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        return true;
    }

    /** Shared arrow handling. Returns whether an arrow was hit on an unlocked lectern. */
    private static boolean turnPage(BlockState state, Level level, BlockPos pos, Player player,
                                    ReadingLecternBlockEntity lectern, BlockHitResult hitResult) {
        // A locked block state ignores the arrows, letting the click go on to the later steps.
        if (state.getValue(LOCKED)) return false;
        int delta = ARROWS.arrowAt(state.getValue(FACING), hitResult);
        if (delta == 0) return false;
        if (level instanceof ServerLevel server) {
            // Sneaking turns the book's page when it can, otherwise the lectern's own page.
            if (!player.isShiftKeyDown() || !LecternActions.turnBookPage(server, delta, lectern))
                lectern.turnPage(delta);
            PageArrows.playTurnSound(level, pos);
        }
        // True is returned on the client as well, once an arrow is hit, so the client consumes the
        // same click.
        return true;
    }
}
