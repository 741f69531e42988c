// Replacement of mowlib's PagedStorage, written from the mod's calls.
package com.ixlevio.mowlib.paging;

import com.ixlevio.mowlib.blockentity.CBSyncedBlockEntity;
import com.ixlevio.mowlib.storage.CBBulkItemHandler;
import com.ixlevio.mowlib.storage.StorageInteractions;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/** A block entity's pages: one item kind per page, {@code pageCapacity} items each, and an open page. */
public class PagedStorage {
    private static final String TAG = "paged_contents";
    private final BlockEntity host;
    private final int defaultPages;
    private final Runnable onChanged;
    private final CBBulkItemHandler items;
    private int page;

    public PagedStorage(BlockEntity host, int pageCapacity, int defaultPages, Predicate<ItemResource> accepts, Runnable onChanged) {
        this.host = host;
        this.defaultPages = defaultPages;
        this.onChanged = onChanged;
        this.items = new CBBulkItemHandler(defaultPages, pageCapacity, accepts, this::changed);
    }

    private void changed() {
        markHost();
        onChanged.run();
    }

    private void markHost() {
        if (host instanceof CBSyncedBlockEntity synced) synced.sync();
        else host.setChanged();
    }

    public CBBulkItemHandler getItems() { return items; }
    public int getPage() { return page; }
    public int getPageCount() { return items.size(); }

    public void setPage(int newPage) {
        int count = getPageCount();
        int wanted = count <= 0 ? 0 : Math.floorMod(newPage, count);
        if (wanted == page) return;
        page = wanted;
        markHost();
    }

    public ItemStack getOpenPageStack() {
        if (page >= items.size()) return ItemStack.EMPTY;
        ItemResource resource = items.getResource(page);
        if (resource.isEmpty()) return ItemStack.EMPTY;
        ItemStack one = resource.toStack(1);
        return resource.toStack((int) Math.min(items.getAmountAsLong(page), one.getMaxStackSize()));
    }

    /** Stores as much of {@code incoming} on the open page as fits; the argument is left unchanged. */
    public int insertIntoOpenPage(ItemStack incoming) {
        if (incoming.isEmpty() || page >= items.size()) return 0;
        try (Transaction transaction = Transaction.openRoot()) {
            int inserted = items.insert(page, ItemResource.of(incoming), incoming.getCount(), transaction);
            transaction.commit();
            return inserted;
        }
    }

    /** Takes up to {@code maxAmount} (at most one stack) from the open page. */
    public ItemStack extractFromOpenPage(int maxAmount) {
        if (page >= items.size()) return ItemStack.EMPTY;
        return StorageInteractions.extractFrom(items, page, maxAmount);
    }

    public PagedContents toContents() {
        List<ResourceStack<ItemResource>> stacks = new ArrayList<>();
        for (int at = 0; at < items.size(); at++) stacks.add(new ResourceStack<>(items.getResource(at), items.getAmountAsInt(at)));
        return new PagedContents(items.size(), page, stacks);
    }

    /** Replaces the pages with {@code contents} and reports the change. */
    public void load(PagedContents contents) {
        set(contents);
        changed();
    }

    private void set(PagedContents contents) {
        items.resize(contents.pages() > 0 ? contents.pages() : defaultPages);
        for (int at = 0; at < items.size(); at++) {
            ResourceStack<ItemResource> stack = contents.stack(at);
            items.set(at, stack.resource(), stack.amount());
        }
        page = items.size() == 0 ? 0 : Math.floorMod(contents.page(), items.size());
    }

    public void save(ValueOutput output) {
        output.store(TAG, PagedContents.CODEC, toContents());
    }

    public void load(ValueInput input) {
        set(input.read(TAG, PagedContents.CODEC).orElse(PagedContents.empty(defaultPages)));
    }
}
