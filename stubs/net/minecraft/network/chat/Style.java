// Stand-in of Minecraft's Style: a text colour and the format flags (bold, italic, ...).
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;
import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class));

    private final @Nullable Integer color;
    private final Set<ChatFormatting> formats;

    private Style(@Nullable Integer color, Set<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    /** A colour sets the colour; a format adds its flag; RESET clears all. */
    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) return EMPTY;
        if (format.isColor()) return new Style(format.getColor(), formats);
        EnumSet<ChatFormatting> more = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        more.add(format);
        return new Style(color, more);
    }

    public Style withColor(@Nullable Integer rgb) { return new Style(rgb, formats); }

    /** This style over a parent's: what this one leaves unset comes from the parent. */
    public Style applyTo(Style parent) {
        EnumSet<ChatFormatting> all = EnumSet.noneOf(ChatFormatting.class);
        all.addAll(parent.formats);
        all.addAll(formats);
        return new Style(color != null ? color : parent.color, all);
    }

    public @Nullable Integer getColor() { return color; }

    public Set<ChatFormatting> getFormats() { return formats; }

    public boolean isEmpty() { return color == null && formats.isEmpty(); }

    @Override public boolean equals(Object o) { return o instanceof Style s && Objects.equals(s.color, color) && s.formats.equals(formats); }

    @Override public int hashCode() { return Objects.hash(color, formats); }
}
