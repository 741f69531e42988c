// Stand-in of Minecraft's FormattedCharSequence: styled text walked one code point at a time.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);
}
