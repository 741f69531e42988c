// Stand-in of Minecraft's client Options: only what Bibliomania calls.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
}
