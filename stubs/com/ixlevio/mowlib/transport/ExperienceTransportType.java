// Replacement of mowlib's ExperienceTransportType, written from the mod's calls.
package com.ixlevio.mowlib.transport;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ExperienceOrb;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/** Experience points. */
public class ExperienceTransportType extends AmountTransportType {
    public static final AmountResource EXPERIENCE = new AmountResource("experience");

    public ExperienceTransportType() {
        super(EXPERIENCE, "Experience", "points", ChatFormatting.GREEN, 0x80FF20);
    }

    /** Stores up to {@code amount} of the orb's points; the orb loses what was stored and goes when empty. */
    public void absorbEntity(ServerLevel level, ExperienceOrb orb, ResourceHandler<AmountResource> storage, int amount) {
        if (orb.isRemoved() || amount <= 0) return;
        int stored;
        try (Transaction transaction = Transaction.openRoot()) {
            stored = storage.insert(EXPERIENCE, Math.min(amount, orb.getValue()), transaction);
            transaction.commit();
        }
        if (stored <= 0) return;
        if (stored >= orb.getValue()) orb.discard();
        else orb.setValue(orb.getValue() - stored);
    }
}
