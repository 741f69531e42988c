package com.ixlevio.bibliomania.Blocks.Library;

import com.ixlevio.bibliomania.Blocks.Bookcase.ShelvedBook;
import com.ixlevio.mowlib.transport.TransportType;
import com.ixlevio.mowlib.transport.TransportTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MobBucketItem;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemUtil;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

/**
 * Paid deposit and withdrawal primitives for a {@link LibraryControllerBlockEntity}, shared by
 * every surface that moves things in or out of a library.
 */
public final class LibraryDeposit
{
    private LibraryDeposit()
    {
    }

    /**
     * Stores {@code stack} into the library's item storage, paid at {@code at}. Returns how many
     * went in.
     */
    public static int insertItems(LibraryControllerBlockEntity library, ItemStack stack, BlockPos at, TransactionContext transaction)
    {
        if (stack.isEmpty()) return 0;
        return paidInsert(library, TransportTypes.ITEMS.get(),
            ItemResource.of(stack), stack.getCount(), at, transaction);
    }

    /**
     * Stores into {@code type}, its cost paid at {@code at}, rolled back when it can't be. One
     * payment per operation for the inserted amount; when the library can't cover it, the whole
     * operation is refused.
     */
    public static <R extends Resource> int paidInsert(LibraryControllerBlockEntity library, TransportType<R> type,
        R resource, int amount, BlockPos at, TransactionContext transaction)
    {
        // The nested transaction is closed without commit on any early return, which rolls back
        // the insert together with a failed payment.
        try (Transaction paid = Transaction.open(transaction))
        {
            int inserted = library.insert(type, resource, amount, paid);
            // The charge covers what actually went in, not the amount requested.
            if (inserted <= 0 || !library.payFor(LibraryCosts.Operation.INSERT, type,
                resource, inserted, at, paid)) return 0;
            paid.commit();
            return inserted;
        }
    }

    /**
     * Extracts out of {@code from}, cost paid at {@code at}. {@code index < 0} extracts
     * {@code resource} from anywhere; otherwise just that slot. Same rollback semantics as
     * {@link #paidInsert}.
     */
    public static <R extends Resource> int paidExtract(LibraryControllerBlockEntity library, TransportType<R> type,
        ResourceHandler<R> from, int index, R resource, int amount, BlockPos at, TransactionContext transaction)
    {
        try (Transaction paid = Transaction.open(transaction))
        {
            // A negative index selects the handler-wide extract, which isn't tied to one slot.
            int taken = index < 0 ? from.extract(resource, amount, paid)
                : from.extract(index, resource, amount, paid);
            if (taken <= 0 || !library.payFor(LibraryCosts.Operation.EXTRACT, type,
                resource, taken, at, paid)) return 0;
            paid.commit();
            return taken;
        }
    }

    /**
     * Empties the single item held in {@code hand} into the library: a {@link ShelvedBook}
     * empties every type it shelves, anything else empties its own item storage. Returns what
     * the library took, or -1 when the held item has nothing to empty.
     */
    public static int emptyHeld(LibraryControllerBlockEntity library, Player player, InteractionHand hand, BlockPos at)
    {
        ItemStack held = player.getItemInHand(hand);
        // Stacks of more than one are treated like an item with nothing to empty.
        if (held.isEmpty() || held.getCount() != 1) return -1;
        ItemAccess access = ItemAccess.forPlayerInteraction(player, hand);
        if (held.getItem() instanceof ShelvedBook book)
        {
            // Every transport type the book shelves is emptied; the results are summed, and -1
            // only stays when no type had a handler at all.
            int moved = -1;
            for (TransportType<?> type : TransportTypes.REGISTRY)
            {
                int each = emptyBook(library, book, type, access, at);
                // The first type that has a handler turns -1 into 0, so a handler that moved
                // nothing still reports 0.
                if (each >= 0) moved = Math.max(moved, 0) + each;
            }
            // A book with no handler for any type falls through to its ordinary item storage.
            if (moved >= 0) return moved;
        }
        ResourceHandler<ItemResource> items = access.getCapability(Capabilities.Item.ITEM);
        return items == null ? -1 : emptyInto(library, TransportTypes.ITEMS.get(), items, at);
    }

    /**
     * Empties one stored book of {@code type}. Returns what the library took, or -1 when the book
     * has no handler for that type.
     */
    private static <R extends Resource> int emptyBook(LibraryControllerBlockEntity library, ShelvedBook book,
        TransportType<R> type, ItemAccess access, BlockPos at)
    {
        ResourceHandler<R> from = book.shelfHandler(type, access);
        if (from == null) return -1;
        return emptyInto(library, type, from, at);
    }

    /**
     * Moves every slot of {@code from} into {@code type} here, paying at {@code at}, returning
     * what the library took. Each slot commits separately, so a full library keeps what fit.
     */
    private static <R extends Resource> int emptyInto(LibraryControllerBlockEntity library, TransportType<R> type,
        ResourceHandler<R> from, BlockPos at)
    {
        int moved = 0;
        // Each slot commits into this root, and the single root commit applies all of them at the
        // end.
        try (Transaction transaction = Transaction.openRoot())
        {
            for (int index = 0; index < from.size(); index++)
            {
                R resource = from.getResource(index);
                int amount = from.getAmountAsInt(index);
                if (resource.isEmpty() || amount <= 0) continue;
                try (Transaction each = Transaction.open(transaction))
                {
                    int inserted = paidInsert(library, type, resource, amount, at, each);
                    // If the source gives back less than was inserted, the slot's insert and
                    // payment roll back so nothing is duplicated.
                    if (inserted > 0 && from.extract(index, resource, inserted, each) >= inserted)
                    {
                        each.commit();
                        moved += inserted;
                    }
                }
            }
            transaction.commit();
        }
        return moved;
    }

    /** True when {@code stack} is a bucket holding a fluid; mob buckets don't count. */
    public static boolean isFluidBucket(ItemStack stack)
    {
        return stack.getItem() instanceof BucketItem && !(stack.getItem() instanceof MobBucketItem)
            && !FluidUtil.getFirstStackContained(stack).isEmpty();
    }

    /**
     * Empties the fluid container behind {@code access} into the library's fluid storage. Paid
     * at {@code at}; atomic, so a library without fluid storage, a full one, or one that can't
     * pay drains nothing.
     */
    public static boolean emptyFluid(LibraryControllerBlockEntity library, ItemAccess access, BlockPos at,
        TransactionContext transaction)
    {
        ResourceHandler<FluidResource> container = access.getCapability(Capabilities.Fluid.ITEM);
        ResourceHandler<FluidResource> fluids = library.typeHandler(TransportTypes.FLUIDS.get());
        if (container == null || fluids == null) return false;
        try (Transaction inner = Transaction.open(transaction))
        {
            boolean emptied = false;
            for (int index = 0; index < container.size(); index++)
            {
                FluidResource fluid = container.getResource(index);
                int amount = container.getAmountAsInt(index);
                if (fluid.isEmpty() || amount <= 0) continue;
                // Any shortfall returns without committing, undoing every slot already moved in
                // this call.
                if (paidInsert(library, TransportTypes.FLUIDS.get(), fluid, amount, at, inner) < amount) return false;
                if (container.extract(index, fluid, amount, inner) < amount) return false;
                emptied = true;
            }
            // Nothing is committed when the container held nothing, and the result is false.
            if (emptied) inner.commit();
            return emptied;
        }
    }

    /**
     * Stores as much of {@code stack} as fits into the library's item storage; the returned stack
     * is what stays behind, empty when everything went in.
     */
    public static ItemStack storeItems(LibraryControllerBlockEntity library, ItemStack stack, BlockPos at)
    {
        // Works on a copy, so the caller's stack is left untouched.
        ItemStack rest = stack.copy();
        if (rest.isEmpty()) return ItemStack.EMPTY;
        try (Transaction transaction = Transaction.openRoot())
        {
            int inserted = insertItems(library, rest, at, transaction);
            // The commit also runs when nothing fit; in that case there is simply nothing to
            // apply.
            transaction.commit();
            rest.shrink(inserted);
        }
        return rest;
    }

    /**
     * Stores {@code stack}, emptying filled buckets one at a time into fluid storage and the
     * emptied bucket into item storage, then the rest as items. Returns what stays behind.
     */
    public static ItemStack store(LibraryControllerBlockEntity library, ItemStack stack, BlockPos at)
    {
        ItemStack rest = stack.copy();
        // One bucket per pass. A failure stops the loop and leaves the remaining buckets to be
        // stored as plain items.
        while (!rest.isEmpty() && isFluidBucket(rest))
        {
            // A one-slot scratch handler holds a single bucket, so the emptied container can be
            // read back out of slot 0.
            ItemStacksResourceHandler scratch = new ItemStacksResourceHandler(1);
            scratch.set(0, ItemResource.of(rest), 1);
            try (Transaction transaction = Transaction.openRoot())
            {
                if (!emptyFluid(library, ItemAccess.forHandlerIndexStrict(scratch, 0), at, transaction)) break;
                ItemStack emptied = ItemUtil.getStack(scratch, 0);
                // The emptied bucket must fit as well, otherwise the fluid insert rolls back with
                // it.
                if (insertItems(library, emptied, at, transaction) < emptied.getCount()) break;
                transaction.commit();
            }
            // Shrink only after a successful pass; a break leaves this bucket in the rest.
            rest.shrink(1);
        }
        // Whatever is left, including a bucket that couldn't be emptied, is stored as items.
        return LibraryDeposit.storeItems(library, rest, at);
    }

    /**
     * Whether a stored item matches a wanted stack: exact compares all components, otherwise
     * damage is ignored.
     */
    public static boolean matches(ItemResource resource, ItemStack wanted, boolean exact)
    {
        if (!resource.is(wanted.getItem())) return false;
        ItemStack stored = resource.toStack(1);
        if (exact) return ItemStack.isSameItemSameComponents(stored, wanted);
        // Bare matching treats damage as noise in both directions, so a damaged wanted stack
        // still equals its undamaged twins.
        ItemStack want = wanted.copyWithCount(1);
        stored.remove(DataComponents.DAMAGE);
        want.remove(DataComponents.DAMAGE);
        return ItemStack.isSameItemSameComponents(stored, want);
    }

    /** {@link #take} with bucket filling on. */
    public static List<ItemStack> take(LibraryControllerBlockEntity library, ItemStack wanted, int count,
        boolean exact, BlockPos at, TransactionContext transaction)
    {
        return take(library, wanted, count, exact, true, at, transaction);
    }

    /**
     * Extracts up to {@code count} items matching {@code wanted} from the item storage,
     * returned as stacks, cost paid at {@code at}, atomic so an unpayable cost leaks nothing.
     * When {@code fillBuckets} is set and a filled bucket is wanted while items are short, empty
     * buckets are filled from the library's matching fluid.
     */
    public static List<ItemStack> take(LibraryControllerBlockEntity library, ItemStack wanted, int count,
        boolean exact, boolean fillBuckets, BlockPos at, TransactionContext transaction)
    {
        try (Transaction paid = Transaction.open(transaction))
        {
            List<ItemStack> got = takeUnpaid(library, wanted, count, exact, fillBuckets, paid);
            int taken = total(got);
            // One charge covers everything taken, filled buckets included, priced as items of the
            // wanted kind. If it can't be paid, the list comes back empty and everything rolls
            // back.
            if (taken <= 0 || !library.payFor(LibraryCosts.Operation.EXTRACT,
                TransportTypes.ITEMS.get(), ItemResource.of(wanted), taken, at, paid)) return List.of();
            paid.commit();
            return got;
        }
    }

    /**
     * The extraction loop under {@link #take}'s cost, kept separate so the charge and its commit
     * wrap the whole operation once.
     */
    private static List<ItemStack> takeUnpaid(LibraryControllerBlockEntity library, ItemStack wanted, int count,
        boolean exact, boolean fillBuckets, TransactionContext transaction)
    {
        List<ItemStack> got = new ArrayList<>();
        ResourceHandler<ItemResource> items = library.typeHandler(TransportTypes.ITEMS.get());
        if (items == null || wanted.isEmpty() || count <= 0) return got;
        int taken = 0;
        // Repeats until the count is met or nothing matches. Without exact matching, the pieces
        // may differ in damage.
        while (taken < count)
        {
            ResourceStack<ItemResource> each = ResourceHandlerUtil.extractFirst(items,
                resource -> matches(resource, wanted, exact), count - taken, transaction);
            if (each == null || each.amount() <= 0) break;
            got.add(each.resource().toStack(each.amount()));
            taken += each.amount();
        }
        // Bucket filling only makes up what stored items didn't supply.
        if (taken < count && fillBuckets && isFluidBucket(wanted))
        {
            ResourceHandler<FluidResource> fluids = library.typeHandler(TransportTypes.FLUIDS.get());
            if (fluids == null) return got;
            FluidStack fluid = FluidUtil.getFirstStackContained(wanted);
            FluidResource resource = FluidResource.of(fluid);
            while (taken < count)
            {
                try (Transaction fill = Transaction.open(transaction))
                {
                    // Bucket first: without one the fluid stays in the library.
                    if (items.extract(ItemResource.of(Items.BUCKET), 1, fill) < 1) break;
                    // Needs the full amount the wanted bucket holds. A shortfall rolls the empty
                    // bucket back into storage.
                    if (fluids.extract(resource, fluid.getAmount(), fill) < fluid.getAmount()) break;
                    fill.commit();
                }
                // The filled bucket is a copy of the wanted stack, so its components come from
                // that stack.
                got.add(wanted.copyWithCount(1));
                taken++;
            }
        }
        return got;
    }

    /** Total item count across {@code stacks}. */
    public static int total(List<ItemStack> stacks)
    {
        int total = 0;
        // Sums as an int.
        for (ItemStack stack : stacks) total += stack.getCount();
        return total;
    }

    /**
     * A handler view of the library's storage for one transport type: inserts are paid at
     * {@code at}, extraction is refused.
     */
    public static class InsertOnly<R extends Resource> implements ResourceHandler<R>
    {
        /**
         * Resolved on every call, so the view follows a controller that appears, changes or
         * unloads.
         */
        private final Supplier<@Nullable LibraryControllerBlockEntity> library;
        private final TransportType<R> type;
        private final Supplier<@Nullable ResourceHandler<R>> target;
        protected final BlockPos at;

        public InsertOnly(Supplier<@Nullable LibraryControllerBlockEntity> library, TransportType<R> type, BlockPos at)
        {
            this.library = library;
            this.type = type;
            this.at = at.immutable();
            // Resolved live on every call.
            this.target = () -> {
                LibraryControllerBlockEntity found = library.get();
                return found == null ? null : found.typeHandler(type);
            };
        }

        /** The live handler for {@code index}, or null when it doesn't exist there. */
        @Nullable
        protected ResourceHandler<R> handler(int index)
        {
            ResourceHandler<R> handler = target.get();
            // An index out of range reads as having no handler, so the getters below return zero
            // or false.
            return handler == null || index < 0 || index >= handler.size() ? null : handler;
        }

        /** The live library, re-resolved on each call. */
        @Nullable
        protected LibraryControllerBlockEntity library()
        {
            return library.get();
        }

        /** The transport type this view addresses. */
        protected TransportType<R> type()
        {
            return type;
        }

        @Override
        public int size()
        {
            ResourceHandler<R> handler = target.get();
            return handler == null ? 0 : handler.size();
        }

        @Override public R getResource(int index)
        {
            ResourceHandler<R> handler = handler(index);
            // Unlike the other getters, a missing slot throws here instead of returning an empty
            // value.
            if (handler == null) throw new IndexOutOfBoundsException("No library storage slot " + index);
            return handler.getResource(index);
        }

        @Override
        public long getAmountAsLong(int index)
        {
            ResourceHandler<R> handler = handler(index);
            return handler == null ? 0L : handler.getAmountAsLong(index);
        }

        @Override
        public long getCapacityAsLong(int index, R resource)
        {
            ResourceHandler<R> handler = handler(index);
            return handler == null ? 0L : handler.getCapacityAsLong(index, resource);
        }

        @Override
        public boolean isValid(int index, R resource)
        {
            ResourceHandler<R> handler = handler(index);
            return handler != null && handler.isValid(index, resource);
        }

        @Override
        public int insert(int index, R resource, int amount, TransactionContext transaction)
        {
            LibraryControllerBlockEntity found = library.get();
            ResourceHandler<R> handler = handler(index);
            if (found == null || handler == null) return 0;
            // The same pay-or-roll-back pattern as paidInsert, limited to one slot.
            try (Transaction paid = Transaction.open(transaction))
            {
                int inserted = handler.insert(index, resource, amount, paid);
                if (inserted <= 0 || !found.payFor(LibraryCosts.Operation.INSERT, type,
                    resource, inserted, at, paid)) return 0;
                paid.commit();
                return inserted;
            }
        }

        @Override
        public int insert(R resource, int amount, TransactionContext transaction)
        {
            LibraryControllerBlockEntity found = library.get();
            if (found == null) return 0;
            return paidInsert(found, type, resource, amount, at, transaction);
        }

        @Override
        public int extract(int index, R resource, int amount, TransactionContext transaction)
        {
            // Extraction is always refused in this view.
            return 0;
        }

        @Override
        public int extract(R resource, int amount, TransactionContext transaction)
        {
            return 0;
        }
    }

    /** {@link InsertOnly} plus extraction, each paid through {@link #paidExtract}: by slot for
     * an index, or from anywhere without one. */
    public static class FullAccess<R extends Resource> extends InsertOnly<R>
    {
        private final Supplier<@Nullable ResourceHandler<R>> books;

        public FullAccess(Supplier<@Nullable LibraryControllerBlockEntity> library, TransportType<R> type, BlockPos at)
        {
            super(library, type, at);
            // This resolves the same live handler as the parent's target, which is private there.
            this.books = () -> {
                LibraryControllerBlockEntity found = library.get();
                return found == null ? null : found.typeHandler(type);
            };
        }

        @Override
        public int extract(int index, R resource, int amount, TransactionContext transaction)
        {
            LibraryControllerBlockEntity found = library();
            ResourceHandler<R> handler = handler(index);
            if (found == null || handler == null) return 0;
            return paidExtract(found, type(), handler, index, resource, amount, at, transaction);
        }

        @Override
        public int extract(R resource, int amount, TransactionContext transaction)
        {
            LibraryControllerBlockEntity found = library();
            ResourceHandler<R> handler = books.get();
            if (found == null || handler == null) return 0;
            return paidExtract(found, type(), handler, -1, resource, amount, at, transaction);
        }
    }
}
