/*
 * Holds only the deposit's library link, with no inventory of its own. The controller position and
 * lock flag are read and written through LibraryLink, and saveAdditional and loadAdditional
 * persist them. inputHandler gives capability callers a LibraryDeposit.InsertOnly handler whose
 * supplier resolves the linked library each time it is used, so inserts go to whatever library the
 * link names at that moment.
 */
package com.ixlevio.bibliomania.Blocks.Deposit;

import com.ixlevio.bibliomania.Blocks.Library.LibraryDeposit;
import com.ixlevio.bibliomania.Blocks.Library.LibraryLink;
import com.ixlevio.bibliomania.Blocks.Library.LibraryMember;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.mowlib.blockentity.CBSyncedBlockEntity;
import com.ixlevio.mowlib.transport.TransportType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.resource.Resource;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity behind a deposit's transport capabilities: an insert-only port for the linked
 * library. It holds no storage of its own.
 */
public class StorageDepositBlockEntity extends CBSyncedBlockEntity implements LibraryMember {
    private final LibraryLink libraryLink;

    public StorageDepositBlockEntity(BlockPos pos, BlockState state) {
        super(libBlockEntityRegistry.STORAGE_DEPOSIT.get(), pos, state);
        // As in the access point, the link is handed this entity's sync method as a callback.
        libraryLink = new LibraryLink(this::sync);
    }

    public <R extends Resource> ResourceHandler<R> inputHandler(TransportType<R> type) {
        // A new handler is built on each call, given the transport type and this position
        // alongside the supplier.
        return new LibraryDeposit.InsertOnly<>(() -> library(level, worldPosition), type, worldPosition);
    }

    @Nullable
    @Override
    public BlockPos getLibrary() {
        return libraryLink.library();
    }

    @Override
    public void setLibrary(@Nullable BlockPos controller) {
        libraryLink.setLibrary(controller);
    }

    @Override
    public boolean isLocked() {
        return libraryLink.locked();
    }

    @Override
    public void setLocked(boolean locked) {
        libraryLink.setLocked(locked);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        libraryLink.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Only the link is restored, since this entity saves no tint or other state.
        libraryLink.load(input);
    }
}
