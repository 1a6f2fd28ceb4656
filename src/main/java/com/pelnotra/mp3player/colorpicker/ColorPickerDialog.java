package com.pelnotra.mp3player.colorpicker;

import android.app.Dialog;
import android.content.Context;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.colorpicker2.ColorPickerSwatch;

/**
 * A dialog of the app's theme colours (R.array.colors_array) with the current colour marked.
 * Picking one reports it to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog implements ColorPickerSwatch.OnColorSelectedListener {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private OnColorChangedListener mListener;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		int[] colors = context.getResources().getIntArray(R.array.colors_array);
		setTitle(R.string.title_color_picker);
		setContentView(ColorPickerSwatch.createGrid(context, colors, colors.length, initialColor, 5, this));
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void onColorSelected(int color) {
		mListener.onColorChanged(color);
		dismiss();
	}
}
