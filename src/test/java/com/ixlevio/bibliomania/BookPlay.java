package com.ixlevio.bibliomania;

import static org.junit.jupiter.api.Assertions.*;

import com.ixlevio.bibliomania.Blocks.BlockRegistry;
import com.ixlevio.bibliomania.Blocks.Bookcase.BookcaseBlockEntity;
import com.ixlevio.mowlib.transport.TransportTypes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

/** What the crop, villager and barter book tests do as the player: clicks, placing, shelving, and counting what came of it. */
final class BookPlay
{
    private BookPlay() {}

    static ServerPlayer player()
    {
        return TestGame.game().player();
    }

    /** A right-click on the top of {@code pos} at {@code at}, holding {@code stack}. */
    static InteractionResult use(BlockPos pos, ItemStack stack, Vec3 at)
    {
        TestGame.hold(stack);
        return player().gameMode.useItemOn(player(), TestGame.game().overworld(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(at, Direction.UP, pos, false));
    }

    static InteractionResult use(BlockPos pos, ItemStack stack)
    {
        return use(pos, stack, Vec3.atCenterOf(pos));
    }

    /** The player places {@code book} on a fresh floor; its position. */
    static BlockPos place(ItemStack book)
    {
        BlockPos pos = TestGame.freshPos();
        assertEquals(InteractionResult.SUCCESS, use(pos.relative(Direction.DOWN), book));
        return pos;
    }

    /** Sneak-use with an empty hand: the placed book comes into the hand. */
    static ItemStack pickUpBook(BlockPos pos)
    {
        player().setShiftKeyDown(true);
        use(pos, ItemStack.EMPTY);
        player().setShiftKeyDown(false);
        return player().getMainHandItem();
    }

    /** Everything lying around {@code pos}, picked up (the item entities go). */
    static List<ItemStack> pickUp(BlockPos pos)
    {
        List<ItemEntity> entities = TestGame.game().overworld().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        entities.forEach(ItemEntity::discard);
        return entities.stream().map(ItemEntity::getItem).toList();
    }

    static int count(List<ItemStack> stacks, Item item)
    {
        return stacks.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /** How many of {@code item} the player carries. */
    static int carried(Item item)
    {
        Inventory inventory = player().getInventory();
        int total = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++)
            if (inventory.getItem(slot).is(item)) total += inventory.getItem(slot).getCount();
        return total;
    }

    /** A bookcase on a fresh floor, facing north. */
    static BlockPos bookcase()
    {
        BlockPos pos = TestGame.freshPos();
        TestGame.game().overworld().setBlock(pos, BlockRegistry.BOOKCASE.get().defaultBlockState(), 3);
        return pos;
    }

    /** Shelves {@code book} by a right-click on the upper shelf, past the books already there. */
    static void shelve(BlockPos shelf, ItemStack book)
    {
        TestGame.hold(book);
        player().gameMode.useItemOn(player(), TestGame.game().overworld(), book, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(shelf.getX() + 0.2, shelf.getY() + 0.75, shelf.getZ()), Direction.NORTH, shelf, false));
        assertTrue(book.isEmpty());
    }

    static BookcaseBlockEntity shelf(BlockPos pos)
    {
        return (BookcaseBlockEntity) TestGame.game().overworld().getBlockEntity(pos);
    }

    /** How many of {@code item} the shelf's storage books hold. */
    static int stored(BlockPos shelf, Item item)
    {
        ResourceHandler<ItemResource> items = shelf(shelf).handler(TransportTypes.ITEMS.get());
        int total = 0;
        for (int i = 0; i < items.size(); i++)
            if (items.getResource(i).is(item)) total += items.getAmountAsInt(i);
        return total;
    }

    /** Puts back what a test changed on the shared player. */
    static void putBack()
    {
        player().getInventory().clearContent();
        player().inventoryMenu.setCarried(ItemStack.EMPTY);
        player().setShiftKeyDown(false);
    }
}
