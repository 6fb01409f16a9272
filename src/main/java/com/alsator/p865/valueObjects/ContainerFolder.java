/*
 * Folder container that turns its MarginVertical property into one of two margin codes.
 */
package com.alsator.p865.valueObjects;

public class ContainerFolder extends ContainerTimelineBase {
    public static final String PropertyMarginVertical = "MarginVertical";
    public static final int MarginSmall = 1;
    public static final int MarginLarge = 2;

    /**
     * Only the exact text "Large" gives MarginLarge (2). null, "large" or any other value gives
     * MarginSmall (1).
     */
    public Integer getMarginVertical() {
        String margin = readProperty( PropertyMarginVertical );
        return ((margin != null) && margin.equals("Large")) ? MarginLarge : MarginSmall;
    }
}
