/*
 * Each of the three constructors calls setFont right after super, so the view gets the shared
 * "regular" typeface whether it is built in code or inflated from a layout.
 */
package com.Dordaren.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

// An EditText in the font that xml/fonts names "regular"
public class FontEditText extends EditText {
	
	public FontEditText(Context context) {
		super(context);
		setFont();
	}
	
	public FontEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFont();
	}
	
	public FontEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFont();
	}
	
	private void setFont() {
		Typeface typeface = TypefaceManager.getTypeface("regular");
		// getTypeface returns null until TypefaceManager.initialize has loaded that font; the view
		// then keeps its default typeface.
		if (typeface != null) {
			setTypeface(typeface);
		}
	}
}
