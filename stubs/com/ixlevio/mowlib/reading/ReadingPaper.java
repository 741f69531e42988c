// Replacement of mowlib's ReadingPaper, written from the mod's calls.
package com.ixlevio.mowlib.reading;

import java.util.List;
import net.minecraft.network.chat.Component;

/** What a reader sees: lines, and whether the server's {@link IServerReadable} lines follow them. */
public record ReadingPaper(List<Component> lines, boolean fromServer) {
    public ReadingPaper {
        lines = List.copyOf(lines);
    }

    public static ReadingPaper of(List<Component> lines) {
        return new ReadingPaper(lines, false);
    }

    public static ReadingPaper fromServer(List<Component> lines) {
        return new ReadingPaper(lines, true);
    }
}
