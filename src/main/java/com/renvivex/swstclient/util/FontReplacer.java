/*
 * Swaps fonts bundled in assets into Typeface's static font fields through reflection, so text
 * that uses those fields draws with the bundled fonts. applyCustomFont, gated by the
 * is_replace_font boolean resource, loads a regular and a bold TTF. It passes each one to
 * replaceSystemTypeface with the name of the field to overwrite.
 */
package com.renvivex.swstclient.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.R;

import java.lang.reflect.Field;

public class FontReplacer {
    private static final String TAG = "FontUtil";

    public static void replaceSystemTypeface(Typeface typeface, final String fontFamily) {
        try {
            // fontFamily must name a field declared on Typeface. Any failure, such as a missing
            // field or refused access, is logged and swallowed, leaving that field unchanged.
            final Field field = Typeface.class.getDeclaredField(fontFamily);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            Logger.info(TAG, "replace catch exception");
            e.printStackTrace();
        }
    }

    public static void applyCustomFont(Context context) {
        if (!context.getResources().getBoolean(R.bool.is_replace_font)) {
            return;
        }
        Logger.info(TAG, "setCustomerFont start");
        AssetManager assetManager = context.getAssets();

        Typeface regular = Typeface.createFromAsset(assetManager, 
            "fonts/regular.ttf");
        // The regular font goes into SERIF and the bold one into DEFAULT_BOLD.
        replaceSystemTypeface(regular, "SERIF");

        Typeface bold = Typeface.createFromAsset(assetManager, 
            "fonts/bold.ttf");
        replaceSystemTypeface(bold, "DEFAULT_BOLD");
    }
}
