/*
 * Registers one bonus drop with the shared BonusDrops registry, pairing the knives tag with the
 * grass-fiber-plant tag and a 0.2 value, with a supplier that builds a new grass fiber stack on
 * each call.
 */
package com.ixlevio.bibliomania.EventHandlers;

import com.ixlevio.bibliomania.BibliomaniaTags;
import com.ixlevio.bibliomania.Items.ItemRegistry;
import com.ixlevio.mowlib.drops.BonusDrop;
import com.ixlevio.mowlib.drops.BonusDrops;

import net.minecraft.world.item.ItemStack;

public final class BibliomaniaBonusDrops
{
    private BibliomaniaBonusDrops() {}

    public static void register()
    {
        BonusDrops.register(BonusDrop.of(BibliomaniaTags.KNIVES, BibliomaniaTags.GRASS_FIBER_PLANTS, 0.2F,
                () -> new ItemStack(ItemRegistry.FIBERS_GRASS.get())));
    }
}
