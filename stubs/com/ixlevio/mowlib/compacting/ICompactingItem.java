// Replacement of mowlib's ICompactingItem, written from the mod's calls.
package com.ixlevio.mowlib.compacting;

import com.ixlevio.mowlib.registry.MowLibDataComponents;
import net.minecraft.world.item.ItemStack;

/** An item holding compacting contents in its COMPACTING_CONTENTS component. */
public interface ICompactingItem {
    static CompactingContents contents(ItemStack stack) {
        CompactingContents contents = stack.get(MowLibDataComponents.COMPACTING_CONTENTS.get());
        return contents == null ? CompactingContents.EMPTY : contents;
    }

    /** Writes the contents; unset contents remove the component. */
    static void setContents(ItemStack stack, CompactingContents contents) {
        if (contents.isSet()) stack.set(MowLibDataComponents.COMPACTING_CONTENTS.get(), contents);
        else stack.remove(MowLibDataComponents.COMPACTING_CONTENTS.get());
    }
}
