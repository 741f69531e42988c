// Replacement of mowlib's CBTintData, written from the mod's calls.
package com.ixlevio.mowlib.tint;

import com.ixlevio.mowlib.blockentity.CBSyncedBlockEntity;
import java.util.Arrays;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** The colours of a block entity's tint regions (-1 = unset), saved under "color" and "colorN". */
public class CBTintData {
    private final BlockEntity owner;
    private final int[] colors;

    public CBTintData(BlockEntity owner, int regions) {
        this.owner = owner;
        this.colors = new int[Math.max(0, regions)];
        Arrays.fill(colors, -1);
    }

    public int getColor(int region) {
        return region >= 0 && region < colors.length ? colors[region] : -1;
    }

    public void setColor(int region, int rgb) {
        if (region < 0 || region >= colors.length || colors[region] == rgb) return;
        colors[region] = rgb;
        if (owner instanceof CBSyncedBlockEntity synced) synced.sync();
        else owner.setChanged();
    }

    public int getTint(int region) {
        int color = getColor(region);
        if (color != -1) return color;
        return owner.getBlockState().getBlock() instanceof IColorableBlock colorable ? colorable.getDefaultColor(region) : 0xFFFFFF;
    }

    /** Takes the item's DYED_COLOR for {@code region} (unset when the item has none). */
    public void applyItemColor(DataComponentGetter components, int region) {
        if (region < 0 || region >= colors.length) return;
        DyedItemColor dyed = components.get(DataComponents.DYED_COLOR);
        colors[region] = dyed == null ? -1 : dyed.rgb();
    }

    /** Gives the item region 0's colour as DYED_COLOR, when set. */
    public void collectItemColor(DataComponentMap.Builder components) {
        if (colors.length > 0 && colors[0] != -1) components.set(DataComponents.DYED_COLOR, new DyedItemColor(colors[0]));
    }

    private static String key(int region) {
        return region == 0 ? "color" : "color" + region;
    }

    public void save(ValueOutput output) {
        for (int region = 0; region < colors.length; region++) if (colors[region] != -1) output.putInt(key(region), colors[region]);
    }

    public void load(ValueInput input) {
        for (int region = 0; region < colors.length; region++) colors[region] = input.getIntOr(key(region), -1);
    }
}
