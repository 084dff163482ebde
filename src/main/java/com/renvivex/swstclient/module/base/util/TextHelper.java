/*
 * Checks user text against format rules (XML-valid characters, email, phone number, password
 * length) and sets up text-related UI. It also measures text width with one shared Paint and
 * attaches bounded compound drawables to a TextView.
 */
package com.renvivex.swstclient.module.base.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import app.AppHolder;

public class TextHelper {

    private static final int MIN_PASSWORD_LENGTH = 6;

    /**
     * Shared default Paint, so measured widths use its default text size rather than any
     * TextView's.
     */
    private static Paint paint = new Paint();

    public static boolean containsInvalidChar(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (isInvalidChar(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The allowed set matches the XML 1.0 character ranges. A Java char is 16 bits, so characters
     * beyond the basic plane arrive as surrogate halves in 0xD800–0xDFFF, which fall outside the
     * allowed ranges, and text containing emoji is reported as invalid.
     */
    private static boolean isInvalidChar(char ch) {
        return !((ch == 0x9)
                || (ch == 0xA)
                || (ch == 0xD)
                || ((ch >= 0x20) && (ch <= 0xd7ff))
                || ((ch >= 0xe000) && (ch <= 0xfffd))
                || ((ch >= 0x10000) && (ch <= 0x10ffff)));
    }

    public static boolean isEmail(String email) {
        String strPattern = "^.+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2}[A-Za-z]*$";
        return email.matches(strPattern);
    }

    public static boolean isPhoneNumber(String phone) {
        // Accepts exactly eleven digits starting with 1, e.g. "13800000000".
        String strPattern = "^1\\d{10}$";
        return phone.matches(strPattern);
    }

    public static boolean hasMinimumLength(String password) {
        return password.length() >= MIN_PASSWORD_LENGTH;
    }

    public static boolean isValidPassword(String password) {
        // 长度为6-16的任意字符
        String strPattern = "^[\\s\\S]{6,16}";
        return password.matches(strPattern);
    }

    public static float measureTextWidth(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        return paint.measureText(text);
    }

    /**
     * setCompoundDrawables draws nothing without bounds, so each drawable is sized to its minimum
     * width and height; a resource id of 0 leaves that side empty.
     */
    public static void setDrawables(TextView tv, int leftResId, int topResId, int rightResId, int bottomResId) {
        Context context = AppHolder.getInstance().getContext();
        Drawable left = null;
        Drawable top = null;
        Drawable right = null;
        Drawable bottom = null;
        if (leftResId != 0) {
            left = context.getDrawable(leftResId);
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        }
        if (topResId != 0) {
            top = context.getDrawable(topResId);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        }
        if (rightResId != 0) {
            right = context.getDrawable(rightResId);
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        }
        if (bottomResId != 0) {
            bottom = context.getDrawable(bottomResId);
            bottom.setBounds(0, 0, bottom.getMinimumWidth(), bottom.getMinimumHeight());
        }
        tv.setCompoundDrawables(left, top, right, bottom);
    }
}
