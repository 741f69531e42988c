// Replacement of mowlib's ItemTransportStorage, written from the mod's calls.
package com.ixlevio.mowlib.transport;

import com.ixlevio.mowlib.registry.MowLibDataComponents;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ItemAccessResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;
import org.jetbrains.annotations.Nullable;

/** The storage of an {@link ITransportStorageItem} stack; committed changes are written back to the stack. */
public final class ItemTransportStorage implements TransportStorageHost {
    private final ItemStack stack;
    private final int capacity;
    private final TransportStorage<?> storage;

    private ItemTransportStorage(ItemStack stack, TransportType<?> type, int capacity) {
        this.stack = stack;
        this.capacity = capacity;
        this.storage = type.createStorage(this);
        TransportContents<?> saved = stack.get(MowLibDataComponents.TRANSPORT_CONTENTS.get());
        if (saved != null) storage.fillFrom(saved);
    }

    /** The storage of {@code stack}, or null when it is not a transport storage item. */
    @Nullable
    public static ItemTransportStorage open(ItemStack stack) {
        if (!(stack.getItem() instanceof ITransportStorageItem item)) return null;
        return new ItemTransportStorage(stack, item.storageType(stack), item.storageCapacity(stack));
    }

    public TransportStorage<?> storage() { return storage; }

    /** The storage as {@code type}'s handler; it must be the stack's own type. */
    @SuppressWarnings("unchecked")
    public <R extends Resource> TransportStorage<R> handler(TransportType<R> type) {
        if (type != storage.type()) throw new IllegalArgumentException("Stack holds " + storage.type().getId() + ", not " + type.getId());
        return (TransportStorage<R>) storage;
    }

    public long amount() { return storage.getAmountAsLong(0); }

    public int capacity() { return capacity; }

    @Override public int getCapacity(TransportType<?> type) { return capacity; }

    @Override
    public void onStorageChanged(TransportType<?> type) {
        if (storage.isEmpty()) stack.remove(MowLibDataComponents.TRANSPORT_CONTENTS.get());
        else stack.set(MowLibDataComponents.TRANSPORT_CONTENTS.get(), snapshot(type, storage));
    }

    /** The contents of {@code storage} as a component value. */
    public static TransportContents<?> snapshot(TransportType<?> type, TransportStorage<?> storage) {
        return contentsOf(storage);
    }

    private static <R extends Resource> TransportContents<R> contentsOf(TransportStorage<R> storage) {
        return new TransportContents<>(storage.type(), storage.isEmpty() ? List.of()
                : List.of(new ResourceStack<>(storage.getResource(0), storage.getAmountAsInt(0))));
    }

    /** Puts {@code contents} into {@code storage} (same type only), without a transaction. */
    public static void fill(TransportContents<?> contents, TransportStorage<Resource> storage) {
        storage.fillFrom(contents);
    }

    /** A transport storage item seen through an {@link ItemAccess}, as its type's item handler. */
    static final class AccessHandler<R extends Resource> extends ItemAccessResourceHandler<R> {
        private final TransportType<R> type;

        AccessHandler(ItemAccess access, TransportType<R> type) {
            super(access, 1);
            this.type = type;
        }

        @Nullable
        private TransportStorage<R> storage(ItemResource book) {
            ItemTransportStorage opened = open(book.toStack(1));
            return opened == null || opened.storage.type() != type ? null : opened.handler(type);
        }

        @Override
        protected R getResourceFrom(ItemResource book, int index) {
            TransportStorage<R> storage = storage(book);
            return storage == null ? type.empty() : storage.getResource(0);
        }

        @Override
        protected int getAmountFrom(ItemResource book, int index) {
            TransportStorage<R> storage = storage(book);
            return storage == null ? 0 : storage.getAmountAsInt(0);
        }

        @Override
        protected int getCapacity(int index, R resource) {
            TransportStorage<R> storage = storage(itemAccess.getResource());
            return storage == null ? 0 : storage.getCapacityAsInt(0, resource);
        }

        @Override
        public boolean isValid(int index, R resource) {
            TransportStorage<R> storage = storage(itemAccess.getResource());
            return storage != null && storage.isValid(0, resource);
        }

        @Override
        protected ItemResource update(ItemResource book, int index, R resource, int amount) {
            if (amount <= 0) return book.without(MowLibDataComponents.TRANSPORT_CONTENTS.get());
            return book.with(MowLibDataComponents.TRANSPORT_CONTENTS.get(),
                    new TransportContents<>(type, List.of(new ResourceStack<>(resource, amount))));
        }
    }
}
