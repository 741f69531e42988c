/*
 * Places a book block that keeps items in a DeathBookBlockEntity and shows how full it is through
 * its block state. On placement by a player, the storage, quality and cover saved in the item's
 * tag decide the BOOK_THICKNESS and BOOK_COVER values, and the whole tag is then loaded into the
 * block entity. The collision/outline shape is picked from 24 prebuilt shapes by FACING and
 * thickness. A left-click takes items or the filter out of the entity's current slot, and a
 * right-click on the page edges moves that slot. A sneaking right-click with an empty main hand
 * turns the block back into an item carrying the entity's data. Breaking by a player is redirected
 * to the left-click path, so the block is normally not destroyed that way.
 */
package com.ixlevio.bibliomania.Blocks.Book.DeathBook;

import com.ixlevio.bibliomania.Registry.DeferredBlockEntityTypes;
import com.ixlevio.bibliomania.Registry.DeferredRegisterTileBlocks;
import com.ixlevio.bibliomania.Utils.BibliomaniaItemUtils;
import com.ixlevio.mowlib.MowLibUtils.MowLibCompoundTagUtils;
import com.ixlevio.mowlib.MowLibUtils.MowLibItemUtils;
import com.ixlevio.mowlib.Registry.DeferredRegisterItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class DeathBookBlock extends Block implements SimpleWaterloggedBlock, EntityBlock {

    /**
     * Cover index 0 to 2, copied from the item tag on placement; values outside this range cannot
     * be set on the state.
     */
    public static final IntegerProperty BOOK_COVER = IntegerProperty.m_61631_("book_cover",0,2);
    /**
     * Thickness index 0 to 5, set from the storage fill ratio on placement and used as the second
     * key when picking a shape.
     */
    public static final IntegerProperty BOOK_THICKNESS = IntegerProperty.m_61631_("book_thickness",0,5);
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;

    /**
     * Each shape is the union of a wide base box and a narrower upper box, with one shape per
     * facing and thickness. The base tops out at 0.25 for thickness 0 and at 1 otherwise. The
     * upper box tops out at 0.5, 1.5, 2, 3, 4 and 5 for thicknesses 0 to 5, and its horizontal
     * extents stay the same for every thickness.
     */
    protected final VoxelShape NORTH0, SOUTH0, EAST0, WEST0;
    protected final VoxelShape NORTH1, SOUTH1, EAST1, WEST1;
    protected final VoxelShape NORTH2, SOUTH2, EAST2, WEST2;
    protected final VoxelShape NORTH3, SOUTH3, EAST3, WEST3;
    protected final VoxelShape NORTH4, SOUTH4, EAST4, WEST4;
    protected final VoxelShape NORTH5, SOUTH5, EAST5, WEST5;

    public DeathBookBlock(BlockBehaviour.Properties p_49795_) {
        super(p_49795_);
        // Default state: not waterlogged, cover 0, thickness 0, facing NORTH; these must all be
        // registered in the state definition below.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(WATERLOGGED, Boolean.valueOf(false)).m_61124_(BOOK_COVER,0).m_61124_(BOOK_THICKNESS,0).m_61124_(FACING, Direction.NORTH));
        // The long side runs past the usual block range (for example -6 to 21 on x for NORTH), so
        // the book overhangs its neighbours, while the short side stays within 1 to 15.
        NORTH0 = Shapes.m_83110_(Block.m_49796_(-6, 0, 1, 21, 0.25, 15), Block.m_49796_(-3.25, 0.25, 1, 18.5, 0.5, 15));
        SOUTH0 = Shapes.m_83110_(Block.m_49796_(-5.5, 0, 1, 22, 0.25, 15), Block.m_49796_(-2, 0.25, 1, 19, 0.5, 15));
        EAST0 = Shapes.m_83110_(Block.m_49796_(1, 0, -6, 15, 0.25, 21.5), Block.m_49796_(1, 0.25, -3, 15, 0.5, 18.5));
        WEST0 = Shapes.m_83110_(Block.m_49796_(1, 0, -5.5, 15, 0.25, 22), Block.m_49796_(1, 0.25, -2.5, 15, 0.5, 19));
        NORTH1 = Shapes.m_83110_(Block.m_49796_(-6, 0, 1, 21, 1, 15), Block.m_49796_(-3.25, 1, 1, 18.5, 1.5, 15));
        SOUTH1 = Shapes.m_83110_(Block.m_49796_(-5.5, 0, 1, 22, 1, 15), Block.m_49796_(-2, 1, 1, 19, 1.5, 15));
        EAST1 = Shapes.m_83110_(Block.m_49796_(1, 0, -6, 15, 1, 21.5), Block.m_49796_(1, 1, -3, 15, 1.5, 18.5));
        WEST1 = Shapes.m_83110_(Block.m_49796_(1, 0, -5.5, 15, 1, 22), Block.m_49796_(1, 1, -2.5, 15, 1.5, 19));
        NORTH2 = Shapes.m_83110_(Block.m_49796_(-6, 0, 1, 21, 1, 15), Block.m_49796_(-3.25, 1, 1, 18.5, 2, 15));
        SOUTH2 = Shapes.m_83110_(Block.m_49796_(-5.5, 0, 1, 22, 1, 15), Block.m_49796_(-2, 1, 1, 19, 2, 15));
        EAST2 = Shapes.m_83110_(Block.m_49796_(1, 0, -6, 15, 1, 21.5), Block.m_49796_(1, 1, -3, 15, 2, 18.5));
        WEST2 = Shapes.m_83110_(Block.m_49796_(1, 0, -5.5, 15, 1, 22), Block.m_49796_(1, 1, -2.5, 15, 2, 19));
        NORTH3 = Shapes.m_83110_(Block.m_49796_(-6, 0, 1, 21, 1, 15), Block.m_49796_(-3.25, 1, 1, 18.5, 3, 15));
        SOUTH3 = Shapes.m_83110_(Block.m_49796_(-5.5, 0, 1, 22, 1, 15), Block.m_49796_(-2, 1, 1, 19, 3, 15));
        EAST3 = Shapes.m_83110_(Block.m_49796_(1, 0, -6, 15, 1, 21.5), Block.m_49796_(1, 1, -3, 15, 3, 18.5));
        WEST3 = Shapes.m_83110_(Block.m_49796_(1, 0, -5.5, 15, 1, 22), Block.m_49796_(1, 1, -2.5, 15, 3, 19));
        NORTH4 = Shapes.m_83110_(Block.m_49796_(-6, 0, 1, 21, 1, 15), Block.m_49796_(-3.25, 1, 1, 18.5, 4, 15));
        SOUTH4 = Shapes.m_83110_(Block.m_49796_(-5.5, 0, 1, 22, 1, 15), Block.m_49796_(-2, 1, 1, 19, 4, 15));
        EAST4 = Shapes.m_83110_(Block.m_49796_(1, 0, -6, 15, 1, 21.5), Block.m_49796_(1, 1, -3, 15, 4, 18.5));
        WEST4 = Shapes.m_83110_(Block.m_49796_(1, 0, -5.5, 15, 1, 22), Block.m_49796_(1, 1, -2.5, 15, 4, 19));
        NORTH5 = Shapes.m_83110_(Block.m_49796_(-6, 0, 1, 21, 1, 15), Block.m_49796_(-3.25, 1, 1, 18.5, 5, 15));
        SOUTH5 = Shapes.m_83110_(Block.m_49796_(-5.5, 0, 1, 22, 1, 15), Block.m_49796_(-2, 1, 1, 19, 5, 15));
        EAST5 = Shapes.m_83110_(Block.m_49796_(1, 0, -6, 15, 1, 21.5), Block.m_49796_(1, 1, -3, 15, 5, 18.5));
        WEST5 = Shapes.m_83110_(Block.m_49796_(1, 0, -5.5, 15, 1, 22), Block.m_49796_(1, 1, -2.5, 15, 5, 19));

    }

    /**
     * Picks a shape by facing first and then by thickness. A state without BOOK_THICKNESS is
     * treated as thickness 0, and unknown values fall to the default branches, i.e. NORTH and
     * thickness 0. Every inner switch returns, so no case falls through to the next direction.
     * Example: FACING EAST with thickness 3 returns EAST3.
     */
    public VoxelShape m_5940_(BlockState p_60555_, BlockGetter p_60556_, BlockPos p_60557_, CollisionContext p_60558_) {
        int thickness = p_60555_.m_61138_(BOOK_THICKNESS) ? p_60555_.m_61143_(BOOK_THICKNESS) : 0;
        Direction direction = p_60555_.m_61143_(FACING);
        switch (direction) {
            case NORTH:
            default:
            {
                switch (thickness) {
                    case 0:
                    default:
                    {
                        return NORTH0;
                    }
                    case 1:
                    {
                        return NORTH1;
                    }
                    case 2:
                    {
                        return NORTH2;
                    }
                    case 3:
                    {
                        return NORTH3;
                    }
                    case 4:
                    {
                        return NORTH4;
                    }
                    case 5:
                    {
                        return NORTH5;
                    }
                }
            }
            case SOUTH: {
                switch (thickness) {
                    case 0:
                    default:
                    {
                        return SOUTH0;
                    }
                    case 1:
                    {
                        return SOUTH1;
                    }
                    case 2:
                    {
                        return SOUTH2;
                    }
                    case 3:
                    {
                        return SOUTH3;
                    }
                    case 4:
                    {
                        return SOUTH4;
                    }
                    case 5:
                    {
                        return SOUTH5;
                    }
                }
            }
            case EAST: {
                switch (thickness) {
                    case 0:
                    default:
                    {
                        return EAST0;
                    }
                    case 1:
                    {
                        return EAST1;
                    }
                    case 2:
                    {
                        return EAST2;
                    }
                    case 3:
                    {
                        return EAST3;
                    }
                    case 4:
                    {
                        return EAST4;
                    }
                    case 5:
                    {
                        return EAST5;
                    }
                }
            }
            case WEST: {
                switch (thickness) {
                    case 0:
                    default:
                    {
                        return WEST0;
                    }
                    case 1:
                    {
                        return WEST1;
                    }
                    case 2:
                    {
                        return WEST2;
                    }
                    case 3:
                    {
                        return WEST3;
                    }
                    case 4:
                    {
                        return WEST4;
                    }
                    case 5:
                    {
                        return WEST5;
                    }
                }
            }
        }
    }


    //BASICS FROM HERE DOWN
    public BlockState m_7417_(BlockState p_53939_, Direction p_53940_, BlockState p_53941_, LevelAccessor p_53942_, BlockPos p_53943_, BlockPos p_53944_) {
        // A waterlogged book calls the accessor's m_183324_ on every neighbour update before
        // anything else.
        if (p_53939_.m_61143_(WATERLOGGED)) {
            p_53942_.m_183324_();
        }

        // Only an update arriving from the side opposite FACING can replace the block, and only
        // when the state's m_60710_ check fails at this position; the replacement is the default
        // state of Blocks.f_50016_. All other updates go to the superclass.
        return p_53940_ == p_53939_.m_61143_(FACING).m_122424_() && !p_53939_.m_60710_(p_53942_, p_53943_) ? Blocks.f_50016_.m_49966_() : super.m_7417_(p_53939_, p_53940_, p_53941_, p_53942_, p_53943_, p_53944_);
    }

    public BlockState m_6843_(BlockState p_52327_, Rotation p_52328_) {
        // Rotation only changes FACING; cover, thickness and waterlogging carry over unchanged.
        return p_52327_.m_61124_(FACING, p_52328_.m_55954_(p_52327_.m_61143_(FACING)));
    }

    public BlockState m_6943_(BlockState p_52323_, Mirror p_52324_) {
        // Mirroring is done by turning the state with the rotation that the mirror yields for the
        // current facing.
        return p_52323_.m_60717_(p_52324_.m_54846_(p_52323_.m_61143_(FACING)));
    }

    public FluidState m_5888_(BlockState p_53951_) {
        // A waterlogged book reports the non-falling state of Fluids.f_76193_; otherwise it uses
        // the superclass fluid state.
        return p_53951_.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(p_53951_);
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> p_52330_) {
        // All four properties must be registered here, because the constructor and placement set
        // each of them and setting an unregistered property fails.
        p_52330_.m_61104_(WATERLOGGED, FACING, BOOK_COVER, BOOK_THICKNESS);
    }

    //END IMPORTANT BASICS

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        // Piston pushes have no effect on the book, so its block entity stays at its position.
        return PushReaction.IGNORE;
    }

    /**
     * Reads the quality from the item tag; it raises the per-slot limit used for the thickness
     * calculation (limit = 4 + quality).
     */
    public static int getBookQuality(ItemStack bookStack)
    {
        int returner = 0 ;
        returner = MowLibCompoundTagUtils.readIntegerFromNBT(bookStack.m_41784_(),"bibliomania_bookquality");

        return returner;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity entity, ItemStack stack) {
        if (entity instanceof Player) {
            Player player = (Player) entity;
            ItemStack bookStack = stack;
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof DeathBookBlockEntity) {
                DeathBookBlockEntity bookEntity = (DeathBookBlockEntity) blockEntity;

                int thickness = 0;
                // A missing storage entry leaves thickness at 0.
                ItemStackHandler handler = BibliomaniaItemUtils.readItemHandlerFromNBT(stack.m_41784_(),"bibliomania_bookstorage");
                if (handler != null) {
                    int space = 0;
                    // The fill ratio compares used room with maxSpace, which is computed from one
                    // slot fewer than the loop below visits. Example: quality 0 gives limit 4;
                    // with 5 slots maxSpace = 4*4 = 16. Holding 8 items in total, none above the
                    // limit, leaves space = 20-8 = 12, difference = 16-12 = 4, div = 0.25, so
                    // thickness becomes 2.
                    int slotLimit = 4+getBookQuality(bookStack);
                    int maxSpace = slotLimit * (handler.getSlots()-1);

                    for (int i = 0; i < handler.getSlots(); i++) {
                        ItemStack stackInSlot = handler.getStackInSlot(i);
                        // Slots at or above the limit add no free room, so overfilled slots count
                        // as full.
                        if(stackInSlot.m_41613_()<slotLimit){space += (slotLimit-stackInSlot.m_41613_());}
                    }

                    int difference = maxSpace - space;
                    double div = ((double) difference / maxSpace);

                    // Ratio bands: under 0.1 gives 0, then 0.1, 0.2, 0.4, 0.6 and 0.8 start
                    // thicknesses 1 to 5. A negative ratio, when free room exceeds maxSpace, lands
                    // in thickness 0.
                    if (div < .1) {thickness = 0;}
                    else if(div < .2 && div >= .1) {thickness = 1;}
                    else if(div < .4 && div >= .2) {thickness = 2;}
                    else if(div < .6 && div >= .4) {thickness = 3;}
                    else if(div < .8 && div >= .6) {thickness = 4;}
                    else if(div >= .8) {thickness = 5;}


                }

                // The cover value is read from the same tag as the storage and must fit
                // BOOK_COVER's 0 to 2 range.
                int cover = MowLibCompoundTagUtils.readIntegerFromNBT(stack.m_41784_(),"bibliomania_bookcover");
                // Facing comes from the placing player's horizontal direction.
                level.m_46597_(pos, state.m_61124_(BOOK_THICKNESS,thickness).m_61124_(BOOK_COVER,cover).m_61124_(FACING,getHorizontalDirection(player)));
                // The block entity is loaded with the item's entire tag, so the storage and any
                // other saved keys move from the item into the block.
                bookEntity.m_142466_(stack.m_41784_());


            }
        }
    }

    public Direction getHorizontalDirection(Player player)
    {
        // A null player falls back to NORTH; otherwise the player's m_6350_ direction is used.
        return ( player == null ? Direction.NORTH : player.m_6350_() );
    }

    public void m_6256_(BlockState p_52223_, Level p_52224_, BlockPos p_52225_, Player p_52226_)
    {
        // Runs only where the level's m_5776_ is false and never for FakePlayer, so automated
        // breakers cannot pull items out.
        if(!p_52224_.m_5776_() && !(p_52226_ instanceof FakePlayer))
        {
            BlockEntity blockEntity = p_52224_.m_7702_(p_52225_);
            if(blockEntity instanceof DeathBookBlockEntity)
            {
                ItemStack itemHandHeld = p_52226_.m_21205_();
                ItemStack itemInOffHand = p_52226_.m_21206_();
                DeathBookBlockEntity blockBookEntity = (DeathBookBlockEntity)blockEntity;

                // Filter removal takes priority: it happens only when the entity has a filter and
                // the off hand holds the filter tool, and it skips the item removal below.
                if(blockBookEntity.hasFilter() && itemInOffHand.m_150930_(DeferredRegisterItems.TOOL_FILTERTOOL.get()))
                {
                    ItemHandlerHelper.giveItemToPlayer(p_52226_,blockBookEntity.removeFilter(null));
                    blockBookEntity.actionOnFilterRemovedFromBlockEntity(1);
                }
                else if(blockBookEntity.hasItemFirst())
                {
                    if(p_52226_.m_6144_()) {
                        // Sneaking takes the whole stack from the current slot; otherwise a single
                        // item is taken. Both results go to the player through ItemHandlerHelper.
                        ItemHandlerHelper.giveItemToPlayer(p_52226_, blockBookEntity.removeItemFromSlot(blockBookEntity.getCurrentSlot(),false));
                    }
                    else{
                        ItemHandlerHelper.giveItemToPlayer(p_52226_, blockBookEntity.removeItemFromSlotCount(blockBookEntity.getCurrentSlot(),1,false));
                    }
                }
            }
        }
        // The superclass handler runs in every case, after any removal.
        super.m_6256_(p_52223_, p_52224_, p_52225_, p_52226_);
    }

    public InteractionResult m_6227_(BlockState blockBelow, Level world, BlockPos blockPos, Player player, InteractionHand hand, BlockHitResult hit)
    {
        // The superclass result is ignored; this method returns SUCCESS in every case, on both
        // sides.
        super.m_6227_(blockBelow, world, blockPos, player, hand, hit);
        ItemStack itemHandHeld = player.m_21205_();

        if(!world.m_5776_())
        {
            BlockEntity blockEntity = world.m_7702_(blockPos);
            if(blockEntity instanceof DeathBookBlockEntity)
            {
                ItemStack itemInOffHand = player.m_21206_();
                DeathBookBlockEntity blockBookEntity = (DeathBookBlockEntity)blockEntity;
                // The facing is read through HorizontalDirectionalBlock's property, which the hit
                // test below takes as the book's placement direction.
                Direction blockDirection = blockBelow.m_61143_(HorizontalDirectionalBlock.f_54117_);
                Direction direction = hit.m_82434_();
                // The hit point is made relative to the block next to the clicked face. For a hit
                // on the top face this position shares x and z with the book, so x and z are the
                // fractions across the book's own block.
                BlockPos blockpos = hit.m_82425_().m_121945_(direction);
                Vec3 vec3 = hit.m_82450_().m_82492_(blockpos.m_123341_(), blockpos.m_123342_(), blockpos.m_123343_());

                int slotSwap = getHitValue(vec3,blockDirection);
                // A page-edge hit moves the current slot by -1 or 1. The sneak pickup is checked
                // only when no edge was hit, and only with an empty main hand.
                if(slotSwap != 0)
                {
                    blockBookEntity.iterateCurrentSlot(slotSwap);
                }
                else if(itemHandHeld.m_41619_() && player.m_6144_())
                {
                    putInPlayersHandAndRemove(blockBelow,world,blockPos,player,hand);
                }
            }
        }

        return InteractionResult.SUCCESS;
    }

    public static void putInPlayersHandAndRemove(BlockState blockBelow, Level world, BlockPos blockPos, Player player, InteractionHand hand)
    {
        // Builds a fresh item of the registered death-book tile block to receive the block
        // entity's saved data.
        ItemStack book = new ItemStack(DeferredRegisterTileBlocks.TILE_BOOK_DEATH.get().m_5456_());

        if(world.m_7702_(blockPos) instanceof DeathBookBlockEntity)
        {
            DeathBookBlockEntity bookBlockEntity = (DeathBookBlockEntity) world.m_7702_(blockPos);
            // The item handler's stacks are dropped into the world first; after that the entity's
            // data is written into the new item's tag.
            MowLibItemUtils.dropInventoryItems(world,blockPos,bookBlockEntity.itemHandler);
            // Save new data
            CompoundTag bookTag = book.m_41784_();
            book.m_41751_(bookBlockEntity.saveToItem(bookTag));
            ItemStack copyToHand = book.m_41777_();
            // The copy replaces whatever was in the interacting hand, and the book item then gets
            // a 5-tick entry in the player's m_36335_ holder.
            player.m_21008_(hand, copyToHand);
            player.m_36335_().m_41524_(book.m_41720_(), 5);

            // The block goes only after the item is in hand. The sound uses the block's sound type
            // with volume (v+1)/2 and pitch times 0.8, so volume 1.0 and pitch 1.0 play at 1.0 and
            // 0.8.
            world.m_7471_(blockPos, false);
            SoundType soundtype = blockBelow.m_60827_();
            world.m_5594_(null, blockPos, soundtype.m_56775_(), SoundSource.BLOCKS, (soundtype.m_56773_() + 1.0F) / 2.0F, soundtype.m_56774_() * 0.8F);
        }

    }


    /**
     * Page edges are narrow bands along one side of the block, picked by the book's facing; one
     * coordinate selects the band and the other selects the left or right end. Example for NORTH:
     * z = 0.8 with x = 0.05 returns -1, x = 0.9 returns 1, and x = 0.5 returns 0. SOUTH and WEST
     * swap which end gives -1, and WEST's 1 band ends at 0.13 rather than 0.125.
     */
    public static int getHitValue(Vec3 vec3, Direction blockPlacementDirection)
    {
        int returner = 0;
        //returns -1 or 1 when one of the page-turn edges of the book is hit, 0 otherwise
        switch(blockPlacementDirection)
        {
            case NORTH: {
                if(vec3.f_82481_>=.75 && vec3.f_82481_<.9) {
                    if(vec3.f_82479_>=0 && vec3.f_82479_<0.125){
                        returner = -1;
                    }
                    else if(vec3.f_82479_>=0.85 && vec3.f_82479_<1.0){
                        returner = 1;
                    }
                }
                break;
            }
            case EAST: {
                if(vec3.f_82479_>=.125 && vec3.f_82479_<.25) {
                    if(vec3.f_82481_>=0 && vec3.f_82481_<.125){
                        returner = -1;
                    }
                    else if(vec3.f_82481_>=0.85 && vec3.f_82481_<1.0){
                        returner = 1;
                    }
                }
                break;
            }
            case SOUTH: {
                if(vec3.f_82481_>=.125 && vec3.f_82481_<.25) {
                    if(vec3.f_82479_>=.85 && vec3.f_82479_<1.0){
                        returner = -1;
                    }
                    else if(vec3.f_82479_>=0 && vec3.f_82479_<0.125){
                        returner = 1;
                    }
                }
                break;
            }
            case WEST: {
                if(vec3.f_82479_>=.75 && vec3.f_82479_<.9) {
                    if(vec3.f_82481_>=.85 && vec3.f_82481_<1.0){
                        returner = -1;
                    }
                    else if(vec3.f_82481_>=0 && vec3.f_82481_<0.13){
                        returner = 1;
                    }
                }
                break;
            }
            // Non-horizontal facings never turn a page.
            default: returner = 0;
        };

        return returner;
    }

    @Override
    public boolean onDestroyedByPlayer(BlockState book, Level world, BlockPos blockPos, Player player, boolean willHarvest, FluidState p_60473_)
    {
        // FakePlayer breaking does nothing and keeps the block.
        if(player instanceof FakePlayer)
        {
            return false;
        }
        else if(player.m_7500_())
        {
            // Only a player passing the m_7500_ check with the dev tool in the off hand can break
            // the block normally; when willHarvest is true, the superclass call is skipped and
            // true is returned.
            if(player.m_21206_().m_41720_().equals(DeferredRegisterItems.TOOL_DEVTOOL.get()))
            {
                return willHarvest || super.onDestroyedByPlayer(book,world,blockPos,player,willHarvest,p_60473_);
            }
            else
            {
                // Every other player's break attempt acts like a left-click (item or filter
                // removal) and keeps the block in place.
                m_6256_(book,world,blockPos,player);
                return false;
            }
        }
        else
        {
            m_6256_(book,world,blockPos,player);
            return false;
        }

    }

    @Override
    public void m_6810_(BlockState state, Level world, BlockPos blockPos, BlockState block2, boolean willHarvest)
    {
         // Runs only when the block itself is replaced, so state-only changes such as a new
         // thickness or facing do not reach this cleanup.
         if(state.m_60734_() != block2.m_60734_()) {
             BlockEntity blockEntity = world.m_7702_(blockPos);
             if ((blockEntity instanceof DeathBookBlockEntity)) {
                 DeathBookBlockEntity bookEntity = (DeathBookBlockEntity) blockEntity;
                 // The neighbour notification through m_46717_ is sent only when the old position
                 // held a DeathBookBlockEntity.
                 world.m_46717_(blockPos, block2.m_60734_());
             }

             world.m_7471_(blockPos, false);
             super.m_6810_(state,world,blockPos,block2,willHarvest);
         }
    }

    public RenderShape m_7514_(BlockState p_52242_)
    {
        return RenderShape.MODEL;
    }


    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state)
    {
        // The block entity comes from the registered BOOK_DEATH type.
        return DeferredBlockEntityTypes.BOOK_DEATH.get().m_155264_(pos,state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType)
    {
        // No ticker is returned on levels whose f_46443_ flag is set. Elsewhere, every block
        // entity of this block is cast to DeathBookBlockEntity and its tick runs.
        return pLevel.f_46443_ ? null : ((pLevel1, pPos, pState1, pBlockEntity) -> ((DeathBookBlockEntity)pBlockEntity).tick());
    }
}
