/*
 * Names the three states a detector face can show, and getSerializedName returns the lowercase
 * string given to each constant.
 */
package com.ixlevio.bibliomania.Blocks.Detector;

import net.minecraft.util.StringRepresentable;

public enum DetectorFace implements StringRepresentable
{
    NONE("none"),
    OFF("off"),
    ON("on");

    private final String name;

    DetectorFace(String name)
    {
        this.name = name;
    }

    public String getSerializedName()
    {
        return name;
    }
}
