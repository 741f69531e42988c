// Replacement of mowlib's ReadingPapers, written from the mod's calls.
package com.ixlevio.mowlib.reading;

import com.ixlevio.mowlib.paging.IPagedStorageItem;
import com.ixlevio.mowlib.paging.PagedContents;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;
import org.jetbrains.annotations.Nullable;

/** Shared reading papers of items. */
public final class ReadingPapers {
    private ReadingPapers() {}

    /** The item's own paper ({@link IReadableItem}), else its tooltip. */
    public static ReadingPaper item(ItemStack stack, Level level, @Nullable Player player) {
        if (stack.getItem() instanceof IReadableItem readable) {
            ReadingPaper paper = readable.read(stack, level, player);
            if (paper != null) return paper;
        }
        return ReadingPaper.of(tooltip(stack, level, player));
    }

    /** Name (with {@code afterName}), one line per filled page ("page: amount x item"), then {@code extra}. */
    public static ReadingPaper pagedItem(ItemStack stack, Level level, @Nullable Player player, List<Component> afterName, List<Component> extra) {
        List<Component> lines = new ArrayList<>();
        MutableComponent name = stack.getHoverName().copy();
        for (Component part : afterName) name.append(" ").append(part);
        lines.add(name);
        if (stack.getItem() instanceof IPagedStorageItem paged) {
            PagedContents contents = paged.contents(stack);
            for (int page = 0; page < contents.pages(); page++) {
                ResourceStack<ItemResource> onPage = contents.stack(page);
                if (onPage.isEmpty()) continue;
                MutableComponent line = Component.literal((page + 1) + ": " + onPage.amount() + " x ").append(onPage.resource().getHoverName());
                lines.add(page == contents.selectedPage() ? line.withStyle(ChatFormatting.YELLOW) : line.withStyle(ChatFormatting.GRAY));
            }
        }
        lines.addAll(extra);
        return ReadingPaper.of(lines);
    }

    /** The item's tooltip lines, name first. */
    public static List<Component> tooltip(ItemStack stack, Level level, @Nullable Player player) {
        return stack.isEmpty() ? List.of() : stack.getTooltipLines(Item.TooltipContext.of(level), player, TooltipFlag.NORMAL);
    }

    /** Whether the item's tooltip says more than its name. */
    public static boolean worthReading(ItemStack stack) {
        return !stack.isEmpty() && stack.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL).size() > 1;
    }

    /** Adds, after a blank line each, the tooltips of those {@code stacks} worth reading. */
    public static void addWorthReading(List<Component> lines, List<ItemStack> stacks, Level level, @Nullable Player player) {
        for (ItemStack stack : stacks) {
            if (!worthReading(stack)) continue;
            lines.add(Component.empty());
            lines.addAll(tooltip(stack, level, player));
        }
    }
}
