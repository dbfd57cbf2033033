package fr.renrora.utils;

import android.content.Context;
import android.util.TypedValue;

public class PIUtils {

    /**
     * Converts a size in dp into pixels for the device's screen density.
     */
    public static int getValueInDP(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
