/*
 * Hands the base activity every raw sound and the two button images through setters before
 * `super.onCreate`, which builds the grid from them.
 */
package com.utils.library.sounds.buttons;

import android.os.Bundle;

import com.utils.library.R;

/**
 * Example soundboard: the raw sounds of R on the library's grid, with its two button images.
 */
public class ExampleSoundsActivity extends SoundsButtonsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setFields(R.raw.class.getFields());
		setPressedImage(R.drawable.btn_pressed);
		setUnpressImage(R.drawable.btn_unpressed);
		super.onCreate(savedInstanceState);
	}
}
