/*
 * Maps the type codes stored in the book's Content rows to CSS class names for the paragraphs that
 * DbBookAdapter.loadContent builds. A code that is not a key falls back to class 'content' there.
 * Rows of type "0" and "z" become section titles, and rows of type "p" become images, before this
 * map is consulted, so those codes never reach it in that method.
 */
package tw.rallanex.epub;

import java.util.HashMap;

final class ChapterClassMap extends HashMap<String, String> {
	ChapterClassMap(DbBookAdapter ctx) {
		put("1", "Heading1");
		put("2", "Heading2");
		put("3", "Heading3");
		put("4", "Heading4");
		put("5", "Heading5");
		put("6", "Heading6");
		put("7", "Heading7");
		put("8", "Heading8");
		put("h1", "LHeading1");
		put("h2", "LHeading2");
		put("h3", "LHeading3");
		put("h4", "LHeading4");
		put("h5", "LHeading5");
		put("h6", "LHeading6");
		put("hn", "HeadNote");
		put("hn2", "HeadNote2");
		put("hn3", "HeadNote3");
		put("cen", "Center");
		put("r", "contentR");
		put("bb", "contentB");
		put("o1", "Outline1");
		put("o2", "Outline2");
		put("o3", "Outline3");
		put("o4", "Outline4");
		put("o5", "Outline5");
		put("o6", "Outline6");
		put("o7", "Outline7");
		put("o8", "Outline8");
		put("o9", "Outline9");
		put("c", "content");
		put("c2", "content2");
		put("c2r", "content2r");
		put("c2c", "content2c");
		put("v", "Verses1");
		put("s", "Reading");
		put("hm1", "Hymns1");
		put("hm2", "Hymns2");
		put("hm3", "Hymns3");
		put("n", "Note");
		put("ab", "ab");
		put("au", "au");
		put("pc", "pc");
		put("fre-top", "fre-top");
		put("fre-mid", "fre-mid");
		put("fre-bot", "fre-bot");
		put("col", "col");
		put("pt", "pt");
		put("0", "ChapterTitle");
	}
}
