/*
 * Turns a hex color string into an opaque Android color int. The string may start with '#' and
 * have three or six hex digits. Empty or malformed input yields the parsed default, which is white
 * in the one-argument form.
 */
package com.raldavik.utils;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class ColorUtils {
    public static int parserColor(String colorValue){
        return parserColor(colorValue, "#FFFFFF");
    }
    public static int parserColor(String colorValue, String defaultColor) {
        // The default is parsed first, so an invalid default throws IllegalArgumentException even
        // when colorValue is valid.
        int returnColor = Color.parseColor(defaultColor);
        if (TextUtils.isEmpty(colorValue)){
            return returnColor;
        } else {
            //去除多余字符
            if (colorValue.charAt(0) == '#'){
                colorValue = colorValue.substring(1);
            }
            // Shorthand digits are doubled: "f80" gives r=15→255, g=8→136, b=0.
            if (colorValue.length() == 3 && Pattern.matches("[a-f0-9A-F]{3}", colorValue)){
                int r,g,b;
                r=Integer.parseInt(colorValue.substring(0,1), 16);
                g=Integer.parseInt(colorValue.substring(1,2), 16);
                b=Integer.parseInt(colorValue.substring(2,3), 16);
                returnColor=Color.rgb(r*16+r, g*16+g, b*16+b);
            } else if (colorValue.length() == 6 && Pattern.matches("[a-f0-9A-F]{6}", colorValue)){
                int r,g,b;
                r=Integer.parseInt(colorValue.substring(0,2),16);
                g=Integer.parseInt(colorValue.substring(2,4),16);
                b=Integer.parseInt(colorValue.substring(4,6),16);
                returnColor=Color.rgb(r, g, b);
            }
        }
        return returnColor;
    }

}
