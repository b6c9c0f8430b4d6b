/*
 * Text view that loads its typeface from the asset under fonts/ named by the view's tag. It then
 * re-applies the layout's android:textSize itself, parsing the raw attribute into a value and a
 * unit.
 */
package com.brirefen.android.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.brirefen.android.R;

public class FontedTextView extends TextView {
	
	private static String UNIT_DP = "dp";
	private static String UNIT_SP = "sp";
	private static String UNIT_PT = "pt";

	public FontedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The tag must be set in the layout to the font's asset file name.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + getTag());
		applyTextSizeFromAttributes(attrs);
		setTypeface(tf);
	}
	
	private void applyTextSizeFromAttributes(AttributeSet attrs) {
		// The raw attribute text is read, so a resource reference such as "@dimen/..." fails to
		// parse and leaves the size unchanged.
		String textSize = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textSize");
		if(textSize != null) {
			try {
				// Drops the unit suffix, "14sp" giving 14 and "14.0dip" giving 14. Any other unit leaves
				// dimension 0, which is pixels. Parse errors are swallowed, keeping the size
				// TextView already applied.
				float textSizeValue = Float.parseFloat(textSize.substring(0, textSize.length()-(textSize.endsWith("dip") ? 3 : 2)));
				
				int dimension = 0;
				if (textSize.endsWith(UNIT_DP) || textSize.endsWith("dip")) {
					dimension = TypedValue.COMPLEX_UNIT_DIP;
				} else if (textSize.endsWith(UNIT_SP)) {
					dimension = TypedValue.COMPLEX_UNIT_SP;
				} else if (textSize.endsWith(UNIT_PT)) {
					dimension = TypedValue.COMPLEX_UNIT_PT;
				}
				
				// Text equal to the feedback_rollout string keeps the size it already has.
				if (!this.getText().toString().equals(getResources().getString(R.string.feedback_rollout))){
							setTextSize(dimension, textSizeValue);
				}


			} catch(Exception e) {}
		}
	}

}
