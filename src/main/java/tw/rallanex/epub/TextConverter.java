/*
 * Wraps opencc4j's Chinese script conversion so callers need no null checks; convert always
 * produces simplified text.
 */
package tw.rallanex.epub;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * Converts the book's text between traditional and simplified Chinese through opencc4j. HTML
 * markup passes through unchanged; null stays null.
 */
public final class TextConverter {

	private TextConverter() {
	}

	/** The reader's conversion: the text in simplified form. */
	public static String convert(String text) {
		// Delegates to toSimplified, so reader text ends up simplified whatever script the book
		// uses.
		return toSimplified(text);
	}

	public static String toTraditional(String text) {
		return text == null ? null : ZhConverterUtil.toTraditional(text);
	}

	public static String toSimplified(String text) {
		return text == null ? null : ZhConverterUtil.toSimple(text);
	}
}
