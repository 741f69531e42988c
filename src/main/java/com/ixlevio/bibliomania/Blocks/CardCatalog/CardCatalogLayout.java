/*
 * Holds the Card Catalog's fixed geometry and colors in 1/16-block units, plus one table of drawer
 * face rectangles for every drawer count from 1 to 16. The drawers method picks a row of that
 * table by count. CardCatalogBlockEntity calls it with MAX_DRAWERS and adds one to the returned
 * length to size its tint regions, so that row's length must stay 16.
 */
package com.ixlevio.bibliomania.Blocks.CardCatalog;

/**
 * The Card Catalog's layout: where a case of {@code N} drawers puts them, in 1/16-block units.
 */
public final class CardCatalogLayout {

	private CardCatalogLayout() {}
	/**
	 * Z values in 1/16-block units for a closed and an open drawer; the two are 7 units apart.
	 */
	public static final float CLOSED_Z = 8f;
	public static final float OPEN_Z = 1f;
	/**
	 * Also in 1/16-block units, like the other geometry here.
	 */
	public static final float HANDLE_DEPTH = 1.0f;

	/**
	 * Plain 0xRRGGBB values with no alpha byte.
	 */
	public static final int DRAWER_COLOR = 0xc19c5f;
	public static final int CASE_COLOR = 0xcda15e;

	/** Drawer face rectangles {@code {minX, minY, maxX, maxY}}, one array per drawer count. */
	private static final float[][][] DRAWERS = {
		/* 1  */ {{0.5f, 0.5f, 15.5f, 15.5f}},
		/* 2  */ {{8f, 0.5f, 15.5f, 15.5f}, {0.5f, 0.5f, 8f, 15.5f}},
		/* 3  */ {{8f, 8f, 15.5f, 15.5f}, {0.5f, 8f, 8f, 15.5f}, {0.5f, 0.5f, 15.5f, 8f}},
		/* 4  */ {{8f, 8f, 15.5f, 15.5f}, {0.5f, 8f, 8f, 15.5f}, {8f, 0.5f, 15.5f, 8f}, {0.5f, 0.5f, 8f, 8f}},
		/* 5  */ {{10.5f, 8f, 15.5f, 15.5f}, {5.5f, 8f, 10.5f, 15.5f}, {0.5f, 8f, 5.5f, 15.5f}, {8f, 0.5f, 15.5f, 8f}, {0.5f, 0.5f, 8f, 8f}},
		/* 6  */ {{10.5f, 8f, 15.5f, 15.5f}, {5.5f, 8f, 10.5f, 15.5f}, {0.5f, 8f, 5.5f, 15.5f}, {10.5f, 0.5f, 15.5f, 8f}, {5.5f, 0.5f, 10.5f, 8f}, {0.5f, 0.5f, 5.5f, 8f}},
		/* 7  */ {{11.75f, 8f, 15.5f, 15.5f}, {8f, 8f, 11.75f, 15.5f}, {4.25f, 8f, 8f, 15.5f}, {0.5f, 8f, 4.25f, 15.5f}, {10.5f, 0.5f, 15.5f, 8f}, {5.5f, 0.5f, 10.5f, 8f}, {0.5f, 0.5f, 5.5f, 8f}},
		/* 8  */ {{11.75f, 8f, 15.5f, 15.5f}, {8f, 8f, 11.75f, 15.5f}, {4.25f, 8f, 8f, 15.5f}, {0.5f, 8f, 4.25f, 15.5f}, {11.75f, 0.5f, 15.5f, 8f}, {8f, 0.5f, 11.75f, 8f}, {4.25f, 0.5f, 8f, 8f}, {0.5f, 0.5f, 4.25f, 8f}},
		/* 9  */ {{10.5f, 10.5f, 15.5f, 15.5f}, {5.5f, 10.5f, 10.5f, 15.5f}, {0.5f, 10.5f, 5.5f, 15.5f}, {10.5f, 5.5f, 15.5f, 10.5f}, {5.5f, 5.5f, 10.5f, 10.5f}, {0.5f, 5.5f, 5.5f, 10.5f}, {10.5f, 0.5f, 15.5f, 5.5f}, {5.5f, 0.5f, 10.5f, 5.5f}, {0.5f, 0.5f, 5.5f, 5.5f}},
		/* 10 */ {{11.75f, 10.5f, 15.5f, 15.5f}, {8f, 10.5f, 11.75f, 15.5f}, {4.25f, 10.5f, 8f, 15.5f}, {0.5f, 10.5f, 4.25f, 15.5f}, {10.5f, 5.5f, 15.5f, 10.5f}, {5.5f, 5.5f, 10.5f, 10.5f}, {0.5f, 5.5f, 5.5f, 10.5f}, {10.5f, 0.5f, 15.5f, 5.5f}, {5.5f, 0.5f, 10.5f, 5.5f}, {0.5f, 0.5f, 5.5f, 5.5f}},
		/* 11 */ {{11.75f, 10.5f, 15.5f, 15.5f}, {8f, 10.5f, 11.75f, 15.5f}, {4.25f, 10.5f, 8f, 15.5f}, {0.5f, 10.5f, 4.25f, 15.5f}, {11.75f, 5.5f, 15.5f, 10.5f}, {8f, 5.5f, 11.75f, 10.5f}, {4.25f, 5.5f, 8f, 10.5f}, {0.5f, 5.5f, 4.25f, 10.5f}, {10.5f, 0.5f, 15.5f, 5.5f}, {5.5f, 0.5f, 10.5f, 5.5f}, {0.5f, 0.5f, 5.5f, 5.5f}},
		/* 12 */ {{11.75f, 10.5f, 15.5f, 15.5f}, {8f, 10.5f, 11.75f, 15.5f}, {4.25f, 10.5f, 8f, 15.5f}, {0.5f, 10.5f, 4.25f, 15.5f}, {11.75f, 5.5f, 15.5f, 10.5f}, {8f, 5.5f, 11.75f, 10.5f}, {4.25f, 5.5f, 8f, 10.5f}, {0.5f, 5.5f, 4.25f, 10.5f}, {11.75f, 0.5f, 15.5f, 5.5f}, {8f, 0.5f, 11.75f, 5.5f}, {4.25f, 0.5f, 8f, 5.5f}, {0.5f, 0.5f, 4.25f, 5.5f}},
		/* 13 */ {{11.75f, 11.75f, 15.5f, 15.5f}, {8f, 11.75f, 11.75f, 15.5f}, {4.25f, 11.75f, 8f, 15.5f}, {0.5f, 11.75f, 4.25f, 15.5f}, {10.5f, 8f, 15.5f, 11.75f}, {5.5f, 8f, 10.5f, 11.75f}, {0.5f, 8f, 5.5f, 11.75f}, {10.5f, 4.25f, 15.5f, 8f}, {5.5f, 4.25f, 10.5f, 8f}, {0.5f, 4.25f, 5.5f, 8f}, {10.5f, 0.5f, 15.5f, 4.25f}, {5.5f, 0.5f, 10.5f, 4.25f}, {0.5f, 0.5f, 5.5f, 4.25f}},
		/* 14 */ {{11.75f, 11.75f, 15.5f, 15.5f}, {8f, 11.75f, 11.75f, 15.5f}, {4.25f, 11.75f, 8f, 15.5f}, {0.5f, 11.75f, 4.25f, 15.5f}, {11.75f, 8f, 15.5f, 11.75f}, {8f, 8f, 11.75f, 11.75f}, {4.25f, 8f, 8f, 11.75f}, {0.5f, 8f, 4.25f, 11.75f}, {10.5f, 4.25f, 15.5f, 8f}, {5.5f, 4.25f, 10.5f, 8f}, {0.5f, 4.25f, 5.5f, 8f}, {10.5f, 0.5f, 15.5f, 4.25f}, {5.5f, 0.5f, 10.5f, 4.25f}, {0.5f, 0.5f, 5.5f, 4.25f}},
		/* 15 */ {{11.75f, 11.75f, 15.5f, 15.5f}, {8f, 11.75f, 11.75f, 15.5f}, {4.25f, 11.75f, 8f, 15.5f}, {0.5f, 11.75f, 4.25f, 15.5f}, {11.75f, 8f, 15.5f, 11.75f}, {8f, 8f, 11.75f, 11.75f}, {4.25f, 8f, 8f, 11.75f}, {0.5f, 8f, 4.25f, 11.75f}, {11.75f, 4.25f, 15.5f, 8f}, {8f, 4.25f, 11.75f, 8f}, {4.25f, 4.25f, 8f, 8f}, {0.5f, 4.25f, 4.25f, 8f}, {10.5f, 0.5f, 15.5f, 4.25f}, {5.5f, 0.5f, 10.5f, 4.25f}, {0.5f, 0.5f, 5.5f, 4.25f}},
		/* 16 */ {{11.75f, 11.75f, 15.5f, 15.5f}, {8f, 11.75f, 11.75f, 15.5f}, {4.25f, 11.75f, 8f, 15.5f}, {0.5f, 11.75f, 4.25f, 15.5f}, {11.75f, 8f, 15.5f, 11.75f}, {8f, 8f, 11.75f, 11.75f}, {4.25f, 8f, 8f, 11.75f}, {0.5f, 8f, 4.25f, 11.75f}, {11.75f, 4.25f, 15.5f, 8f}, {8f, 4.25f, 11.75f, 8f}, {4.25f, 4.25f, 8f, 8f}, {0.5f, 4.25f, 4.25f, 8f}, {11.75f, 0.5f, 15.5f, 4.25f}, {8f, 0.5f, 11.75f, 4.25f}, {4.25f, 0.5f, 8f, 4.25f}, {0.5f, 0.5f, 4.25f, 4.25f}},
	};

	/**
	 * Returns the face rectangles for a case of size drawers. Each row has exactly as many
	 * rectangles as its count, in a 0.5 to 15.5 square with a 0.5 margin. They are ordered top row
	 * first and right to left within a row, so the array index is the drawer number. For example,
	 * size 5 gives three top drawers 5 units wide (10.5–15.5, 5.5–10.5, 0.5–5.5) above two bottom
	 * drawers split at x = 8.
	 */
	public static float[][] drawers(int size) {
		// The clamp keeps the row index in 0..15: size 0 or below falls back to the one-drawer
		// layout, and size 20 gets the sixteen-drawer layout. The returned arrays are the shared
		// table itself, so callers must not write into them.
		return DRAWERS[Math.clamp(size, 1, CardCatalogBlockEntity.MAX_DRAWERS) - 1];
	}

}
