package com.pelnotra.mp3player.colorpicker2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * A dialog of colour swatches with the selected colour marked. Picking one reports it to the
 * listener and closes the dialog.
 */
public class ColorPickerDialog extends DialogFragment
	implements ColorPickerSwatch.OnColorSelectedListener {

	private static final String KEY_TITLE_ID = "title_id";
	private static final String KEY_COLORS = "colors";
	private static final String KEY_SELECTED_COLOR = "selected_color";
	private static final String KEY_COLUMNS = "columns";
	private static final String KEY_SIZE = "size";

	private ColorPickerSwatch.OnColorSelectedListener mListener;

	public ColorPickerDialog() {
	}

	/**
	 * Must be called before show(). Size is the number of colours shown, from the start of
	 * colors. The values are kept as arguments, so a recreated dialog shows the same swatches.
	 */
	public void initialize(int titleResId, int[] colors, int selectedColor, int columns, int size) {
		Bundle args = new Bundle();
		args.putInt(KEY_TITLE_ID, titleResId);
		args.putIntArray(KEY_COLORS, colors);
		args.putInt(KEY_SELECTED_COLOR, selectedColor);
		args.putInt(KEY_COLUMNS, columns);
		args.putInt(KEY_SIZE, size);
		setArguments(args);
	}

	public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getInt(KEY_TITLE_ID))
				.setView(ColorPickerSwatch.createGrid(getActivity(), args.getIntArray(KEY_COLORS),
						args.getInt(KEY_SIZE), args.getInt(KEY_SELECTED_COLOR),
						args.getInt(KEY_COLUMNS), this))
				.create();
	}

	@Override
	public void onColorSelected(int color) {
		// A dialog recreated by the system has lost its listener; the pick then only closes it.
		if (mListener != null) {
			mListener.onColorSelected(color);
		}
		dismiss();
	}
}
