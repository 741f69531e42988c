/*
 * Mod id, display name and the prefix shared by tooltip translation keys.
 */
package com.ixlevio.bibliomania;

public class BibliomaniaReferences
{
    public static final String MODID = "bibliomania";
    public static final String MODNAME = "Bibliomania";

    public static final String TOOLTIP = "tooltip.bibliomania.";
}
