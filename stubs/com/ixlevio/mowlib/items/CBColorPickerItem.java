// Replacement of mowlib's CBColorPickerItem, written from the mod's calls (books pass their use on to it).
package com.ixlevio.mowlib.items;

import net.minecraft.world.item.Item;

public class CBColorPickerItem extends Item {
    public CBColorPickerItem(Item.Properties properties) {
        super(properties);
    }
}
