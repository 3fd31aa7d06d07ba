package com.obvetro.hiker.util;

import android.widget.MultiAutoCompleteTextView;

/**
 * Splits text into words at spaces, so each word of a name gets its own suggestions.
 */
public class DeadSimpleTokenizer implements MultiAutoCompleteTextView.Tokenizer {

	/**
	 * The word starts after the last space before the cursor.
	 */
	public int findTokenStart(CharSequence text, int cursor) {
		int i = cursor;
		while (i > 0 && text.charAt(i - 1) != ' ') {
			i--;
		}
		return i;
	}

	/**
	 * The word ends at the next space, or at the end of the text.
	 */
	public int findTokenEnd(CharSequence text, int cursor) {
		int i = cursor;
		while (i < text.length() && text.charAt(i) != ' ') {
			i++;
		}
		return i;
	}

	/**
	 * Adds a space after the chosen word unless it already ends with one.
	 */
	public CharSequence terminateToken(CharSequence text) {
		int len = text.length();
		if (len > 0 && text.charAt(len - 1) == ' ') {
			return text;
		}
		return text + " ";
	}
}
