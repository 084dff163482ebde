/*
 * Draws a number-only code field as a row of equal cells, one character above each short line, on
 * no background and with no cursor. The cell count is read from the layout's android:maxLength,
 * and it also caps the input through a LengthFilter, so cells and accepted characters always
 * agree.
 */
package com.renvivex.swstclient.module.res.view.pinview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A code field of android:maxLength cells (default 4): each character sits in its own cell above a
 * line, in the line color.
 */
public class PinView extends EditText {
    private final int itemCount;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorStateList lineColor = ColorStateList.valueOf(Color.GRAY);

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With no attributes, or no maxLength among them, the field has 4 cells.
        itemCount = attrs == null ? 4 : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 4);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setCursorVisible(false);
        setBackground(null);
        // This converts 2 dp to pixels, for example 6 px at density 3.
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setLineColor(int color) {
        setLineColor(ColorStateList.valueOf(color));
    }

    public void setLineColor(ColorStateList colors) {
        lineColor = colors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The cell width is the width inside the padding, split evenly. For example, 400 px with
        // 20 px padding on each side and 4 cells gives 90 px.
        float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) itemCount;
        float y = getHeight() - getPaddingBottom();
        // The line colour follows the view's drawable state, such as focused, and falls back to
        // the list's default colour.
        linePaint.setColor(lineColor.getColorForState(getDrawableState(), lineColor.getDefaultColor()));
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        CharSequence text = getText();
        for (int i = 0; i < itemCount; i++) {
            float x = getPaddingLeft() + i * cell;
            // Each line spans the middle 80% of its cell.
            canvas.drawLine(x + cell * 0.1f, y, x + cell * 0.9f, y, linePaint);
            if (text != null && i < text.length()) {
                // Each character is centred in its cell, 0.3 of a cell above the line. Cells
                // beyond the text show only the line.
                canvas.drawText(text, i, i + 1, x + cell / 2, y - cell * 0.3f, textPaint);
            }
        }
    }
}
