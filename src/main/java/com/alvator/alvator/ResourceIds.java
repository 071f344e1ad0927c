package com.alvator.alvator;

/**
 * The styleable arrays that the custom views read, index for index as declared in attrs.xml.
 */
public final class ResourceIds {
    public static final class Styleable {
        /** 0 borderRadius, 1 type. */
        public static final int[] RoundImageView = R.styleable.RoundImageView;
        /**
         * 0 visibleCount, 1 lineColor, 2 lineWidth, 3 normalTextColor, 4 normalTextSize,
         * 5 centerIndex, 6 selectedTextColor, 7 selectedTextSize, 8 itemHeight.
         */
        public static final int[] MyWheelView = R.styleable.MyWheelView;
    }
}
