package com.renvivex.swstclient.module.base.util;

import android.icu.text.Transliterator;

public class PinyinUtil {
    private static final PinyinUtil INSTANCE = new PinyinUtil();

    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    public static PinyinUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Spells each Chinese character of text in pinyin without tones ("中文" gives "zhongwen"); other
     * characters stay as they are.
     */
    public String getSelling(String text) {
        StringBuilder builder = new StringBuilder();
        text.codePoints().forEach(c -> {
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                builder.append(transliterator.transliterate(new String(Character.toChars(c))));
            } else {
                builder.appendCodePoint(c);
            }
        });
        return builder.toString();
    }
}
