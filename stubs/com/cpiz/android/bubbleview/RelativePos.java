package com.cpiz.android.bubbleview;

/**
 * Stand-in (the bubble-view library is not served by any registry): where a popup stands next to its anchor.
 * Horizontally: 0 centred on the anchor, 1 to its left, 2 to its right, 3 its left edges aligned, 4 its right edges
 * aligned. Vertically: 0 centred on the anchor, 1 above it, 2 below it, 3 its tops aligned, 4 its bottoms aligned.
 */
public class RelativePos {

    final int horizontal;
    final int vertical;

    /** The horizontal and the vertical relation to the anchor, as above. */
    public RelativePos(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }
}
