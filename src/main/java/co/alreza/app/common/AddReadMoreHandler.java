/*
 * Collapses a TextView to four lines ending in an accent-coloured " ... read more" suffix, and
 * restores the full text when the view is tapped. The original text is kept in the view's tag.
 * Truncation waits for a global layout pass, because line breaks are only known once the view has
 * been laid out. One branch re-runs the check on the shortened text, so the suffix can itself push
 * the text past four lines and trigger another pass.
 */
package co.alreza.app.common;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.VDApplication;

public class AddReadMoreHandler {
	private static int maxLines = 4;
	/**
	 * Built during class initialisation through VDApplication.getInstance(), so this class must
	 * not load before the application's onCreate.
	 */
	private static final String readMoreSuffix = String.format(" ... %s", VDApplication.getInstance().getString(R.string.read_more));
	private static String lineSeparator = System.getProperty("line.separator");
	private Context context;

	public AddReadMoreHandler(Context context) {
		this.context = context;
	}

	public void addReadMore(TextView currentTextView) {
		truncateWhenLaidOut(currentTextView);
	}

	private void truncateWhenLaidOut(TextView currentTextView) {
		// keep the full text so it can be restored on click
		if (currentTextView.getTag() == null) {
			// Set only once, so that a re-check after truncation does not overwrite the full text
			// with the shortened one.
			currentTextView.setTag(currentTextView.getText());
		}

		currentTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed immediately, so each call truncates at most once per layout pass.
				currentTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				if (currentTextView.getLineCount() > maxLines) {
					// Character offset just past the fourth visible line; everything from here on
					// is hidden.
					int lastLineEnd = currentTextView.getLayout()
							.getLineEnd(maxLines - 1);

					String textToWrap = currentTextView.getText().subSequence(0, lastLineEnd).toString();
					StringBuilder truncatedText = new StringBuilder("");
					boolean addSuffix = true;
					if (textToWrap.endsWith(lineSeparator)) {
						// just cut off the last new line char
						truncatedText.append(textToWrap.substring(0, lastLineEnd - 1));
					} else {
						// Copies the first three laid-out lines and appends a separator wherever a
						// line ended by wrapping. This forces the same breaks once the suffix is
						// added.
						for (int i = 0; i < maxLines - 1; i++) {
							int lineEnd = currentTextView.getLayout()
									.getLineEnd(i);

							truncatedText.append(textToWrap
									.substring(currentTextView.getLayout()
											.getLineStart(i), lineEnd));
							if (!truncatedText.toString().endsWith(lineSeparator)) {
								truncatedText.append(lineSeparator);
							}
						}
						int start = currentTextView.getLayout().getLineStart(
								maxLines - 1);
						// leave room for the read-more suffix on the last line
						int end = Math.max(start, lastLineEnd - readMoreSuffix.length() - 3);
						truncatedText.append(textToWrap.substring(start, end));
						// The lines were trimmed to make room for the suffix, so no re-check is
						// scheduled in this case.
						addSuffix = false;
					}
					setTruncatedText(currentTextView, truncatedText.toString(), addSuffix);
				}
			}
		});
	}

	private void setTruncatedText(final TextView currentTextView, String truncatedString, boolean addSuffix) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		SpannableString readMore = new SpannableString(readMoreSuffix);
		readMore.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)), 0, readMore.length(), 0);

		ssb.append(truncatedString);
		ssb.append(readMore);
		currentTextView.setText(ssb, TextView.BufferType.SPANNABLE);

		currentTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Lifts the line cap before restoring the tagged text, and removes the listener so
				// that a second tap does nothing.
				currentTextView.setMaxLines(Integer.MAX_VALUE);
				currentTextView.setText(currentTextView.getTag().toString());
				currentTextView.setOnClickListener(null);
			}
		});

		// check again once the new text has been laid out
		if (addSuffix) {
			truncateWhenLaidOut(currentTextView);
		}

	}
}
