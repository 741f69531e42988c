// Stand-in of Minecraft's client Options: only what Bibliomania calls, and the registered keys.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public boolean hideGui;
    /** Every registered key, in registration order. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
}
