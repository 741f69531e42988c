// Replacement of mowlib's HudAnchor, written from the mod's calls: where on the screen a HUD box is pinned.
package com.ixlevio.mowlib.client;

public enum HudAnchor {
    TOP_LEFT(0F, 0F), TOP_CENTER(0.5F, 0F), TOP_RIGHT(1F, 0F),
    BOTTOM_LEFT(0F, 1F), BOTTOM_CENTER(0.5F, 1F), BOTTOM_RIGHT(1F, 1F);

    /** Fraction of the free space left of / above the box. */
    private final float fx, fy;

    HudAnchor(float fx, float fy) {
        this.fx = fx;
        this.fy = fy;
    }

    public int x(int screenWidth, int boxWidth) {
        return Math.round((screenWidth - boxWidth) * fx);
    }

    public int y(int screenHeight, int boxHeight) {
        return Math.round((screenHeight - boxHeight) * fy);
    }

    /** The origin moved so the box stays on the screen (at 0 when it is larger than the screen). */
    public static int keepOnScreen(int origin, int size, int screen) {
        return Math.max(0, Math.min(origin, screen - size));
    }
}
