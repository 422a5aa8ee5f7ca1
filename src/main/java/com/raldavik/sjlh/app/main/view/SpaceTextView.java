/*
 * A TextView that widens letter spacing by putting a no-break space between every pair of
 * characters and scaling each inserted space with a ScaleXSpan sized by spacing. getText returns
 * the text as set, not the spaced copy shown on screen.
 */
package com.raldavik.sjlh.app.main.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class SpaceTextView extends TextView {

	private float spacing = Spacing.NORMAL;
	private CharSequence originalText;

	public SpaceTextView(Context context) {
		super(context);
	}

	public SpaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpaceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public float getSpacing() {
		return this.spacing;
	}

	public void setSpacing(float spacing) {
		this.spacing = spacing;
		applySpacing();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		originalText = text;
		applySpacing();
	}

	@Override
	public CharSequence getText() {
		return originalText;
	}

	private void applySpacing() {

		if (this == null || originalText == null) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < originalText.length(); i++) {
			builder.append(originalText.charAt(i));
			if (i + 1 < originalText.length()) {
				builder.append("\u00A0");
			}
		}
		SpannableString finalText = new SpannableString(builder.toString());
		if (builder.toString().length() > 1) {
			// For "abc" the spaced text is a, space, b, space, c, so the spaces sit at the odd
			// indexes 1 and 3. The factor (spacing + 1) / 10 makes each space a tenth of its
			// normal width at spacing 0 and its full width at spacing 9.
			for (int i = 1; i < builder.toString().length(); i += 2) {
				finalText.setSpan(new ScaleXSpan((spacing + 1) / 10), i,
						i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		super.setText(finalText, BufferType.SPANNABLE);
		return;
	}

	public class Spacing {
		public static final float NORMAL = 0f;
	}
}
