/*
 * Backs the access point with a block entity that keeps a library link and a one-region tint, and
 * turns them into capabilities, saved data and a server-side reading. accessHandler builds a fresh
 * full-access handler on each request, and its supplier looks up the linked library only when the
 * handler uses it, so it follows later link changes. Link getters and setters forward to
 * LibraryLink and colour calls forward to CBTintData. Both objects are written on save and
 * restored on load, though on the client the tint is restored only conditionally.
 */
package com.ixlevio.bibliomania.Blocks.Deposit;

import com.ixlevio.bibliomania.Blocks.Library.LibraryDeposit;
import com.ixlevio.bibliomania.Blocks.Library.LibraryLink;
import com.ixlevio.bibliomania.Blocks.Library.LibraryMember;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.bibliomania.Reading.BibliomaniaReadings;
import com.ixlevio.mowlib.blockentity.CBSyncedBlockEntity;
import com.ixlevio.mowlib.reading.IServerReadable;
import com.ixlevio.mowlib.tint.CBTintData;
import com.ixlevio.mowlib.tint.ITintHolder;
import com.ixlevio.mowlib.transport.TransportType;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.resource.Resource;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity behind the storage access point's transport capabilities: a full-access terminal
 * for the linked library, with a lockable library link and one tint region.
 */
public class StorageAccessPointBlockEntity extends CBSyncedBlockEntity implements LibraryMember, ITintHolder, IServerReadable {
    private final LibraryLink libraryLink;
    private final CBTintData tints;

    public StorageAccessPointBlockEntity(BlockPos pos, BlockState state) {
        super(libBlockEntityRegistry.STORAGE_ACCESS_POINT.get(), pos, state);
        // The link is handed this entity's sync method as a callback, and getLibrary and isLocked
        // read their values from it.
        libraryLink = new LibraryLink(this::sync);
        // The 1 sizes the tint data to a single region, index 0, which is the index the item
        // colour is applied to below.
        tints = new CBTintData(this, 1);
    }

    public <R extends Resource> ResourceHandler<R> accessHandler(TransportType<R> type) {
        // The lambda reads the level field when the supplier runs, not when the handler is built,
        // so lookups use whatever level the entity has at that moment.
        return new LibraryDeposit.FullAccess<>(() -> library(level, worldPosition), type, worldPosition);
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

    // Tint data: the access point keeps a single region's colour.

    public int getColor(int tintIndex) {
        return tints.getColor(tintIndex);
    }

    public void setColor(int tintIndex, int colour) {
        tints.setColor(tintIndex, colour);
    }

    public int getTint(int tintIndex) {
        return tints.getTint(tintIndex);
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        // Index 0 takes the colour carried by the item the block was placed from, matching the
        // single tint region.
        tints.applyItemColor(components, 0);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        tints.collectItemColor(components);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        tints.save(output);
        libraryLink.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        libraryLink.load(input);
        // On the client, tints are only reloaded when the synced colour differs from the current one.
        if (level == null || !level.isClientSide() || input.getIntOr("color", -1) != tints.getColor(0)) {
            tints.load(input);
        }
    }

    @Override
    public List<Component> readOnServer(ServerLevel level, BlockPos pos, Player player) {
        // Totals come from the library resolved for the pos argument, not from worldPosition.
        return BibliomaniaReadings.libraryTotals(library(level, pos));
    }
}
