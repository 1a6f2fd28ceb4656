package com.pelnotra.mp3player.colorpicker2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * One round colour swatch of a colour picker. The selected colour is ringed and checked; a tap
 * reports the swatch's colour to the listener.
 */
public class ColorPickerSwatch extends TextView implements View.OnClickListener {

	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	private int mColor;
	private OnColorSelectedListener mOnColorSelectedListener;

	public ColorPickerSwatch(Context context, int color, boolean checked,
			OnColorSelectedListener listener) {
		super(context);
		mColor = color;
		mOnColorSelectedListener = listener;

		// Black or white, whichever stands out on this colour (perceived brightness).
		int contrast = (Color.red(color) * 299 + Color.green(color) * 587
				+ Color.blue(color) * 114) > 128000 ? Color.BLACK : Color.WHITE;
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(color);
		if (checked) {
			circle.setStroke(dp(context, 3), contrast);
			setText("\u2713");
			setTextColor(contrast);
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		} else {
			circle.setStroke(dp(context, 1), Color.GRAY);
		}
		setGravity(Gravity.CENTER);
		setBackground(circle);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		mOnColorSelectedListener.onColorSelected(mColor);
	}

	/**
	 * Lays out the first count colours as swatches, columns to a row, centred. The swatch whose
	 * colour matches selectedColor, alpha aside, is marked.
	 */
	public static View createGrid(Context context, int[] colors, int count, int selectedColor,
			int columns, OnColorSelectedListener listener) {
		GridLayout grid = new GridLayout(context);
		grid.setColumnCount(columns);
		int swatchSize = dp(context, 48);
		int margin = dp(context, 6);
		for (int i = 0; i < Math.min(count, colors.length); i++) {
			boolean checked = (colors[i] & 0xFFFFFF) == (selectedColor & 0xFFFFFF);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = swatchSize;
			params.height = swatchSize;
			params.setMargins(margin, margin, margin, margin);
			grid.addView(new ColorPickerSwatch(context, colors[i], checked, listener), params);
		}

		FrameLayout frame = new FrameLayout(context);
		int padding = dp(context, 12);
		frame.setPadding(padding, padding, padding, padding);
		frame.addView(grid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
		return frame;
	}

	private static int dp(Context context, int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}
}
