/*
 * Turns a base font size, a link color and a font-type code into CSS text for EPUB page classes,
 * and separately into a short inline style declaration. buildStylesheet appends one rule after
 * another to a StringBuilder in a fixed order. It scales font sizes from fontSize and line heights
 * from the static baseLineHeight, then appends four anchor rules that all use the given color.
 * buildInlineStyle stands apart: it writes a color, a background color and a font-family chosen
 * from fontType. The two methods share no state, so they can be called in any order.
 */
package tw.rallanex.epub;

/**
 * Builds CSS text for EPUB pages from a base font size, a link color and a font type. It holds no
 * per-call state; the only shared value is baseLineHeight, which this class only reads.
 */
public final class EpubStyles {
    /**
     * Every line-height the stylesheet emits is this value or a multiple of it, so changing it
     * scales all rules together. As a double, the default 1 prints as "1.0em", and times 1.45 it
     * prints as "1.45em".
     */
    private static double baseLineHeight = 1;

    /**
     * fontSize is treated as pixels and is not range-checked, so 0 or a negative value ends up in
     * the text as is. color is inserted into the four link rules with no escaping; a null color
     * becomes the text "null" through string concatenation. fontType only matters as 1 versus any
     * other value.
     */
    public static String buildStylesheet(int fontSize, String color, int fontType) {
        // Body font for the font-family rules; .HeadNote always uses YaimmKaiti.
        String bodyFont = fontType == 1 ? "NotoSansCJKtc" : "YaimmKaiti";

        // bodyFont reaches HeadNote2, HeadNote3, .ab, .au, .pc, .content2, .content2r, .content2c
        // and .Note. The other rules set no font-family and take the inherited one, except
        // .HeadNote and .apDiv1, which name fixed fonts.
        StringBuilder sb = new StringBuilder();

        // Sized at a fixed 12px whatever fontSize is. The brace on its own line makes no
        // difference, because CSS ignores whitespace between tokens.
        sb.append(".PageNumber\n{\n");
        sb.append("font-size: 12px;\n");
        sb.append("text-align: center;\n");
        sb.append("margin:0px;\n");
        sb.append("padding:0px;\n");
        sb.append("border: 0px;\n");
        sb.append("}\n");

        sb.append(".BookTitle {\n");
        // (float) fontSize times a double literal is promoted to double, so Double.toString
        // formats it: fontSize 16 gives "22.4px". Plain int appends, such as the one in .HeadNote,
        // print "16px" with no decimal.
        sb.append("font-size: ").append((float) fontSize * 1.4).append("px;\n");
        sb.append("text-align: center;\n");
        sb.append("font-weight: normal;\n");
        // margin:0px comes before margin-left and margin-right because later declarations in a
        // rule override the shorthand. Only top and bottom stay at 0; putting the shorthand last
        // would reset the 20px side margins. Most rules below use the same order.
        sb.append("margin: 0px;\n");
        // With the default baseLineHeight of 1, this prints "1.2em".
        sb.append("line-height: ").append(baseLineHeight * 1.2).append("em;\n");
        sb.append("padding-top:0px;\n");
        sb.append("padding-bottom:0.5em;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("}\n");

        // Heading1 to Heading3 share color #e4007f and step down by factor: 1.2, 1.16 and 1.12. At
        // fontSize 16 they come out as 19.2px, 18.56px and 17.92px. From Heading3 on, the size
        // stays at 1.12 and only the color changes.
        sb.append(".Heading1 {\n");
        sb.append("font-size: ").append((float) fontSize * 1.2).append("px;\n");
        sb.append("line-height: ").append(baseLineHeight).append("em;\n");
        sb.append("text-align: left;\n");
        sb.append("margin:0px;\n");
        sb.append("padding-top:0.8em;\n");
        sb.append("padding-bottom:0.5em;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("color: #e4007f;\n");
        sb.append("}\n");

        sb.append(".Heading2 {\n");
        sb.append("font-size: ").append((float) fontSize * 1.16).append("px;\n");
        sb.append("line-height:").append(baseLineHeight).append("em;\n");
        sb.append("text-align: left;\n");
        sb.append("margin:0px;\n");
        sb.append("padding-top: 0.8em;\n");
        sb.append("padding-bottom:0.5em;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("color: #e4007f;\n");
        sb.append("}\n");

        sb.append(".Heading3 {\n");
        sb.append("font-size: ").append((float) fontSize * 1.12).append("px;\n");
        sb.append("line-height:").append(baseLineHeight).append("em;\n");
        sb.append("text-align: left;\n");
        sb.append("margin:0px;\n");
        sb.append("padding-top: 0.8em;\n");
        sb.append("padding-bottom:0.5em;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("color:#e4007f;}\n");

        // Same as Heading3 except for the color.
        sb.append(".Heading4 {\n");
        sb.append("font-size: ").append((float) fontSize * 1.12).append("px;\n");
        sb.append("line-height:").append(baseLineHeight).append("em;\n");
        sb.append("text-align: left;\n");
        sb.append("margin:0px;\n");
        sb.append("padding-top: 0.8em;\n");
        sb.append("padding-bottom:0.5em;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("color: #8FBC8F;}\n");

        sb.append(".Heading5 {\n");
        sb.append("font-size: ").append((float) fontSize * 1.12).append("px;\n");
        sb.append("line-height:").append(baseLineHeight).append("em;\n");
        sb.append("text-align: left;\n");
        sb.append("margin:0px;\n");
        sb.append("padding-top: 0.8em;\n");
        sb.append("padding-bottom:0.5em;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("color: #0080ff;}\n");

        // One grouped rule styles four classes, so they can't differ unless another rule comes
        // after it.
        sb.append(".Heading6,.Heading7,.Heading8,.Heading9 {\n");
        sb.append("font-size: ").append((float) fontSize * 1.12).append("px;\n");
        sb.append("line-height:").append(baseLineHeight).append("em;\n");
        sb.append("text-align: left;\n");
        sb.append("margin:0px;\n");
        sb.append("padding-top: 0.8em;\n");
        sb.append("padding-bottom:0.5em;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("color: #912CEE;}\n");

        // The LHeading rules copy the Heading sizes but use bold and set no color, so their text
        // color is inherited from the surrounding element.
        sb.append(".LHeading1 {\n");
        sb.append("font-size: ").append((float) fontSize * 1.2).append("px;\n");
        sb.append("font-weight: bold;\n");
        sb.append("line-height:").append(baseLineHeight).append("em;\n");
        sb.append("text-align: left;\n");
        sb.append("margin:0px;\n");
        sb.append("padding-top: 0.8em;\n");
        sb.append("padding-bottom:0.5em;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("}\n");

        sb.append(".LHeading2 {\n");
        sb.append("font-size: ").append((float) fontSize * 1.16).append("px;\n");
        sb.append("font-weight: bold;\n");
        sb.append("line-height:").append(baseLineHeight).append("em;\n");
        sb.append("text-align:  left;\n");
        sb.append("margin:0px;\n");
        sb.append("padding-top: 0.8em;\n");
        sb.append("padding-bottom:0.5em;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("}\n");

        // Four classes share the 1.12 size, just as Heading6 to Heading9 do.
        sb.append(".LHeading3,.LHeading4,.LHeading5,.LHeading6 {\n");
        sb.append("font-size: ").append((float) fontSize * 1.12).append("px;\n");
        sb.append("font-weight: bold;\n");
        sb.append("line-height:").append(baseLineHeight).append("em;\n");
        sb.append("text-align: left;\n");
        sb.append("margin:0px;\n");
        sb.append("padding-top: 0.8em;\n");
        sb.append("padding-bottom:0.5em;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("}\n");

        sb.append(".HeadNote {\n");
        sb.append("font-family:").append("YaimmKaiti").append(";\n");
        sb.append("padding-left: 1em;\n");
        sb.append("padding-right: 1em;\n");
        // This is a plain int append, so the output is "16px" for fontSize 16. It has the same
        // size as .Center's "16.0px".
        sb.append("font-size: ").append(fontSize).append("px;\n");
        sb.append("line-height:").append(baseLineHeight).append("em;\n");
        sb.append("margin:0px;\n");
        sb.append("padding-top:0px;\n");
        sb.append("padding-bottom: 0.4em;\n");
        sb.append("text-indent: 2em;\n");
        sb.append("text-align: left;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("}\n");

        sb.append(".HeadNote2 {\n");
        // Unlike .HeadNote, the HeadNote2 and HeadNote3 rules follow fontType through bodyFont.
        sb.append("font-family:").append(bodyFont).append(";\n");
        sb.append("font-size: ").append(fontSize).append("px;\n");
        sb.append("padding-left: 1em;\n");
        sb.append("padding-right: 1em;\n");
        sb.append("text-align:center;\n");
        sb.append("line-height:").append(baseLineHeight).append("em;\n");
        sb.append("margin:0px;\n");
        sb.append("padding-top:0px;\n");
        sb.append("padding-bottom: 0.4em;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("}\n");

        // Identical to .HeadNote2 except that the text is right-aligned instead of centered.
        sb.append(".HeadNote3 {\n");
        sb.append("font-family:").append(bodyFont).append(";\n");
        sb.append("font-size: ").append(fontSize).append("px;\n");
        sb.append("padding-left: 1em;\n");
        sb.append("padding-right: 1em;\n");
        sb.append("text-align:right;\n");
        sb.append("line-height:").append(baseLineHeight).append("em;\n");
        sb.append("margin:0px;\n");
        sb.append("padding-top:0px;\n");
        sb.append("padding-bottom: 0.4em;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("}\n");

        // This block sets font-weight: light, with no other font properties.
        sb.append(".Center {\n");
        // The (double)(float) cast prints "16.0px" for fontSize 16. CSS reads this as the same
        // length as "16px".
        sb.append("font-size: ").append((double) (float) fontSize).append("px;\n");
        sb.append("font-weight: light;\n");
        sb.append("line-height:").append(baseLineHeight).append("em;\n");
        sb.append("text-align:  center;\n");
        sb.append("margin:0px;\n");
        sb.append("padding-top: 0px;\n");
        sb.append("padding-bottom:0.3em;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        // These WebKit-prefixed declarations only take effect in engines that know them. Other
        // engines skip declarations they don't recognize and keep the rest of the rule.
        sb.append("-webkit-margin-before: 0.5em;\n");
        sb.append("-webkit-margin-after: 0.5em;\n");
        sb.append("}\n");

        // A right-aligned paragraph that still has a 1em first-line indent. Its line-height is
        // 1.45 times the base, printed as "1.45em" by default.
        sb.append(".contentR\n{\n");
        sb.append("font-size: ").append(fontSize).append("px;\n");
        sb.append("padding-top:0px;\n");
        sb.append("padding-bottom:0.4em;\n");
        sb.append("margin:0px;\n");
        sb.append("line-height: ").append(baseLineHeight * 1.45).append("em;\n");
        sb.append("text-indent: 1em;\n");
        sb.append("text-align:right;\n");
        sb.append("word-break:break-all;\n");
        sb.append("word-warp: break-word;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("-webkit-margin-before: 0.5em;\n");
        sb.append("-webkit-margin-after: 0.5em;\n");
        sb.append("}\n");

        // Bold and justified, with no WebKit margins and no font-family, so the inherited font
        // applies.
        sb.append(".contentB\n{\n");
        sb.append("font-size: ").append(fontSize).append("px;\n");
        sb.append("font-weight: bold;\n");
        sb.append("padding-top:0px;\n");
        sb.append("padding-bottom:0.4em;\n");
        sb.append("margin:0px;\n");
        sb.append("line-height: ").append(baseLineHeight * 1.45).append("em;\n");
        sb.append("text-indent: 1em;\n");
        sb.append("text-align:justify;\n");
        sb.append("word-break:break-all;\n");
        sb.append("word-warp: break-word;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("}\n");

        // .ab and .au are built the same way except for justify versus right alignment. Unlike
        // .content, both set the font from bodyFont and have no margin:0px shorthand.
        sb.append(".ab\n{\n");
        sb.append("font-family:").append(bodyFont).append(";\n");
        sb.append("font-size: ").append(fontSize).append("px;\n");
        sb.append("padding-top:0px;\n");
        sb.append("padding-bottom:0.4em;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("line-height: ").append(baseLineHeight * 1.45).append("em;\n");
        sb.append("text-indent: 1em;\n");
        sb.append("text-align:justify;\n");
        sb.append("word-break:break-all;\n");
        sb.append("word-warp: break-word;}\n");

        sb.append(".au\n{\n");
        sb.append("font-family:").append(bodyFont).append(";\n");
        sb.append("font-size: ").append(fontSize).append("px;\n");
        sb.append("text-align: right;\n");
        sb.append("padding-top:0px;\n");
        sb.append("padding-bottom:0.4em;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("line-height: ").append(baseLineHeight * 1.45).append("em;\n");
        sb.append("text-indent: 1em;\n");
        sb.append("word-break:break-all;\n");
        sb.append("word-warp: break-word;}\n");

        // 0.9 of fontSize gives 14.4px at 16. The line-height is the plain base, not the 1.45
        // multiple the paragraph rules nearby use.
        sb.append(".pc\n{\n");
        sb.append("font-family:").append(bodyFont).append(";\n");
        sb.append("font-size: ").append((float) fontSize * 0.9).append("px;\n");
        sb.append("text-align:left;\n");
        sb.append("padding-top:0px;\n");
        sb.append("padding-bottom:0.4em;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("line-height: ").append(baseLineHeight).append("em;\n");
        sb.append("word-break:break-all;\n");
        sb.append("word-warp: break-word;}\n");

        // .fre-top, .fre-mid and .fre-bot are the pieces of one bordered frame. The top piece has
        // top and side borders, the middle piece only side borders, and the bottom piece bottom
        // and side borders. Stacked as top, any number of mids, then bot, they draw one continuous
        // box.
        sb.append(".fre-top\n{\n");
        sb.append("font-size: ").append(fontSize).append("px;\n");
        sb.append("padding-top:0px;\n");
        sb.append("padding-bottom:1em;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("line-height: ").append(baseLineHeight * 1.45).append("em;\n");
        sb.append("text-indent: 1em;\n");
        sb.append("text-align:justify;\n");
        sb.append("word-break:break-all;\n");
        sb.append("word-warp: break-word;\n");
        sb.append("border-top: 1px #CCC solid;\n");
        sb.append("border-left: 1px #CCC solid;\n");
        sb.append("border-right: 1px #CCC solid;\n");
        // This shorthand comes after padding-top and padding-bottom, so it overrides both. The
        // result is 10px at the top and 0px at the bottom, not the 1em set above.
        sb.append("padding: 10px 10px 0px 10px;\n");
        // Adjacent vertical margins of opposite sign collapse to their sum. This -10px bottom
        // meets .fre-mid's or .fre-bot's +10px top, giving 0, so the pieces touch and their side
        // borders join without a gap.
        sb.append("margin-top: -10px;\n");
        sb.append("margin-bottom: -10px;\n");
        sb.append("}\n");

        sb.append(".fre-mid\n{\n");
        sb.append("font-size: ").append(fontSize).append("px;\n");
        sb.append("padding-top:0px;\n");
        sb.append("padding-bottom:1em;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("line-height: ").append(baseLineHeight * 1.45).append("em;\n");
        sb.append("text-indent: 1em;\n");
        sb.append("text-align:justify;\n");
        sb.append("word-break:break-all;\n");
        sb.append("word-warp: break-word;\n");
        sb.append("border-left: 1px #CCC solid;\n");
        sb.append("border-right: 1px #CCC solid;\n");
        // As with .fre-top, this shorthand replaces the earlier padding-bottom of 1em with 0px.
        sb.append("padding: 0px 10px 0px 10px;\n");
        // Mid to mid, or mid to bot, the margins pair as -10px and +10px, which collapse to 0. The
        // frame stays continuous however many middle pieces are used.
        sb.append("margin-top: 10px;\n");
        sb.append("margin-bottom: -10px;}\n");

        sb.append(".fre-bot\n{\n");
        sb.append("font-size: ").append(fontSize).append("px;\n");
        sb.append("padding-top:0px;\n");
        sb.append("padding-bottom:1em;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("line-height: ").append(baseLineHeight * 1.45).append("em;\n");
        sb.append("text-indent: 1em;\n");
        sb.append("text-align:justify;\n");
        sb.append("word-break:break-all;\n");
        sb.append("word-warp: break-word;\n");
        sb.append("border-bottom: 1px #CCC solid;\n");
        sb.append("border-left: 1px #CCC solid;\n");
        sb.append("border-right: 1px #CCC solid;\n");
        // Bottom padding ends at 10px, since the shorthand overrides padding-bottom:1em above.
        sb.append("padding: 0px 10px 10px 10px;\n");
        // No negative bottom margin is set here, so the frame's end keeps normal spacing below it.
        sb.append("margin-top: 10px;}\n");

        // A shaded block. Its -10px top and bottom margins collapse with a neighbor's positive
        // margin m to a gap of m minus 10px.
        sb.append(".col\n{\n");
        sb.append("font-size: ").append(fontSize).append("px;\n");
        sb.append("padding-top:0.5em;\n");
        sb.append("padding-bottom:0.5em;\n");
        sb.append("padding-left:10px;\n");
        sb.append("padding-right:10px;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("line-height: ").append(baseLineHeight * 1.45).append("em;\n");
        sb.append("text-indent: 1em;\n");
        sb.append("text-align:justify;\n");
        sb.append("word-break:break-all;\n");
        sb.append("word-warp: break-word;\n");
        sb.append("background-color: #FFFACD;\n");
        sb.append("margin-top: -10px;\n");
        sb.append("margin-bottom: -10px;}\n");

        // Outline1 to Outline4 differ only in first-line indent (1em, 1.5em, 2em, 2.5em). Outline5
        // to Outline9 share 3em.
        sb.append(".Outline1 {\n");
        sb.append("font-size: ").append((double) (float) fontSize).append("px;\n");
        sb.append("margin:0px;\n");
        sb.append("padding: 0px;\n");
        sb.append("line-height: ").append(baseLineHeight * 1.45).append("em;\n");
        sb.append("text-indent: 1em;\n");
        sb.append("text-align: justify;\n");
        sb.append("word-break:break-all;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("}\n");

        sb.append(".Outline2 {\n");
        sb.append("font-size: ").append((double) (float) fontSize).append("px;\n");
        sb.append("margin:0px;\n");
        sb.append("padding: 0px;\n");
        sb.append("line-height: ").append(baseLineHeight * 1.45).append("em;\n");
        sb.append("text-indent: 1.5em;\n");
        sb.append("text-align: justify;\n");
        sb.append("word-break:break-all;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("}\n");

        sb.append(".Outline3 {\n");
        sb.append("font-size: ").append((double) (float) fontSize).append("px;\n");
        sb.append("margin:0px;\n");
        sb.append("padding: 0px;\n");
        sb.append("line-height: ").append(baseLineHeight * 1.45).append("em;\n");
        sb.append("text-indent: 2em;\n");
        sb.append("text-align: justify;\n");
        sb.append("word-break:break-all;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("}\n");

        sb.append(".Outline4 {\n");
        sb.append("font-size: ").append((double) (float) fontSize).append("px;\n");
        sb.append("margin:0px;\n");
        sb.append("padding: 0px;\n");
        sb.append("line-height: ").append(baseLineHeight * 1.45).append("em;\n");
        sb.append("text-indent: 2.5em;\n");
        sb.append("text-align: justify;\n");
        sb.append("word-break:break-all;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("}\n");

        sb.append(".Outline5,.Outline6,.Outline7,.Outline8,.Outline9 {\n");
        sb.append("font-size: ").append((double) (float) fontSize).append("px;\n");
        sb.append("margin:0px;\n");
        sb.append("padding: 0px;\n");
        sb.append("line-height: ").append(baseLineHeight * 1.45).append("em;\n");
        sb.append("text-indent: 3em;\n");
        sb.append("text-align: justify;\n");
        sb.append("word-break:break-all;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("}\n");

        // The plain justified paragraph rule. It sets no font-family, unlike the .content2 rules.
        sb.append(".content\n{\n");
        sb.append("font-size: ").append(fontSize).append("px;\n");
        sb.append("padding-top:0px;\n");
        sb.append("padding-bottom:0.3em;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("line-height: ").append(baseLineHeight * 1.45).append("em;\n");
        sb.append("text-indent: 1em;\n");
        sb.append("text-align:justify;\n");
        sb.append("word-break:break-all;\n");
        sb.append("word-warp: break-word;\n");
        sb.append("-webkit-margin-before: 0.5em;\n");
        sb.append("-webkit-margin-after: 0.5em;\n");
        sb.append("}\n");

        // Bold at 0.9 of fontSize (14.4px at 16), left-aligned.
        sb.append(".pt\n{\n");
        sb.append("font-size: ").append((float) fontSize * 0.9).append("px;\n");
        sb.append("font-weight: bold;\n");
        sb.append("padding-top:0px;\n");
        sb.append("padding-bottom:0.3em;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("line-height: ").append(baseLineHeight * 1.45).append("em;\n");
        sb.append("text-indent: 1em;\n");
        sb.append("text-align:left;\n");
        sb.append("word-break:break-all;\n");
        sb.append("word-warp: break-word;}\n");

        // .content2, .content2r and .content2c differ only in text-align (justify, right, center).
        // All three take bodyFont and have no text indent.
        sb.append(".content2\n{\n");
        sb.append("font-family:").append(bodyFont).append(";\n");
        sb.append("font-size: ").append(fontSize).append("px;\n");
        sb.append("padding-top:0px;\n");
        sb.append("padding-bottom:0.3em;\n");
        sb.append("margin:0px;\n");
        sb.append("line-height: ").append(baseLineHeight * 1.45).append("em;\n");
        sb.append("text-align:justify;\n");
        sb.append("word-break:break-all;\n");
        sb.append("word-warp: break-word;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("-webkit-margin-before: 0.5em;\n");
        sb.append("-webkit-margin-after: 0.5em;\n");
        sb.append("}\n");

        sb.append(".content2r\n{\n");
        sb.append("font-family:").append(bodyFont).append(";\n");
        sb.append("font-size: ").append(fontSize).append("px;\n");
        sb.append("padding-top:0px;\n");
        sb.append("padding-bottom:0.3em;\n");
        sb.append("margin:0px;\n");
        sb.append("line-height: ").append(baseLineHeight * 1.45).append("em;\n");
        sb.append("text-align:right;\n");
        sb.append("word-break:break-all;\n");
        sb.append("word-warp: break-word;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("-webkit-margin-before: 0.5em;\n");
        sb.append("-webkit-margin-after: 0.5em;\n");
        sb.append("}\n");

        sb.append(".content2c\n{\n");
        sb.append("font-family:").append(bodyFont).append(";\n");
        sb.append("font-size: ").append(fontSize).append("px;\n");
        sb.append("padding-top:0px;\n");
        sb.append("padding-bottom:0.3em;\n");
        sb.append("margin:0px;\n");
        sb.append("line-height: ").append(baseLineHeight * 1.45).append("em;\n");
        sb.append("text-align:center;\n");
        sb.append("word-break:break-all;\n");
        sb.append("word-warp: break-word;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("-webkit-margin-before: 0.5em;\n");
        sb.append("-webkit-margin-after: 0.5em;\n");
        sb.append("}\n");

        // At fontSize 16 this gives 13.6px. The 55px left and 35px right padding inset the text
        // further, inside the 20px side margins.
        sb.append(".Verses1 {\n");
        sb.append("font-size:").append((float) fontSize * 0.85).append("px;\n");
        sb.append("margin:0px;\n");
        sb.append("padding-top: 0px;\n");
        sb.append("padding-bottom: 0.7em;\n");
        sb.append("padding-left: 55px;\n");
        sb.append("padding-right: 35px;\n");
        sb.append("line-height: ").append(baseLineHeight * 1.4).append("em;\n");
        sb.append("text-indent: 1em;\n");
        sb.append("word-break:break-all;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("}\n");

        // Same 0.85 size as .Verses1, but with the plain base line-height and even 10px side
        // padding.
        sb.append(".Reading {\n");
        sb.append("font-size: ").append((float) fontSize * 0.85).append("px;\n");
        sb.append("line-height:").append(baseLineHeight).append("em;\n");
        sb.append("margin:0px;\n");
        sb.append("padding-top: 0px;\n");
        sb.append("padding-bottom: 0.7em;\n");
        sb.append("padding-left:10px;\n");
        sb.append("padding-right:10px;\n");
        sb.append("word-break:break-all;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("}\n");

        // .Hymns1 and .Hymns2 have no bottom padding. .Hymns3 is the same except for 0.6em of
        // bottom padding.
        sb.append(".Hymns1,.Hymns2 {\n");
        sb.append("font-size: ").append((double) (float) fontSize).append("px;\n");
        sb.append("padding-top: 0px;\n");
        sb.append("padding-left: 5px;\n");
        sb.append("padding-right: 5px;\n");
        sb.append("padding-bottom: 0px;\n");
        sb.append("margin:0px;\n");
        sb.append("line-height: ").append(baseLineHeight * 1.5).append("em;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("}\n");

        sb.append(".Hymns3 {\n");
        sb.append("font-size: ").append((double) (float) fontSize).append("px;\n");
        sb.append("padding-top: 0px;\n");
        sb.append("padding-left: 5px;\n");
        sb.append("padding-right: 5px;\n");
        sb.append("padding-bottom: 0.6em;\n");
        sb.append("margin:0px;\n");
        sb.append("line-height: ").append(baseLineHeight * 1.5).append("em;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("}\n");

        // 0.85 of fontSize in bodyFont, with 1.2 line spacing and a larger 1.1em gap below.
        sb.append(".Note {\n");
        sb.append("font-family:").append(bodyFont).append(";\n");
        sb.append("font-size: ").append((float) fontSize * 0.85).append("px;\n");
        sb.append("line-height:").append(baseLineHeight * 1.2).append("em;\n");
        sb.append("margin:0px;\n");
        sb.append("padding-top:0px;\n");
        sb.append("padding-bottom: 1.1em;\n");
        sb.append("text-align: left;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("}\n");

        // The auto side margins come after margin: 0 and override it, which centers the block
        // horizontally. No size here depends on fontSize.
        sb.append(".Image {\n");
        sb.append("margin: 0;\n");
        sb.append("display: inherit;\n");
        sb.append("padding-top: 10px;\n");
        sb.append("padding-bottom: 0px;\n");
        sb.append("text-align: center;\n");
        sb.append("margin-left:auto;\n");
        sb.append("margin-right:auto;\n");
        sb.append("height: auto;\n");
        sb.append("}\n");



        sb.append(".CoverImage {\n");
        // Two declarations share this line. "padding:0 0" sets all four paddings to 0, and the
        // separate padding-top and padding-bottom lines then repeat that.
        sb.append("padding:0 0;margin:0px;\n");
        sb.append("padding-top:0px;\n");
        sb.append("padding-bottom: 0px;\n");
        sb.append("text-align: center;\n");
        sb.append("height: auto;\n");
        sb.append("}\n");


        // Positioned absolutely 150px from the top of its containing block, in a fixed 280px
        // width. No left offset is set. Its size matches .BookTitle: 22.4px at fontSize 16.
        sb.append(".InnerCover{\n");
        sb.append("font-size: ").append((float) fontSize * 1.4).append("px;\n");
        sb.append("font-weight: normal;\n");
        sb.append("line-height:").append(baseLineHeight).append("em;\n");
        sb.append("text-align: center;\n");
        sb.append("position: absolute;\n");
        sb.append("top: 150px;\n");
        sb.append("width: 280px;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("}\n");

        // 1.08 of fontSize gives 17.28px at 16.
        sb.append(".indexTitle {\n");
        sb.append("font-size: ").append((float) fontSize * 1.08).append("px;\n");
        sb.append("line-height:").append(baseLineHeight).append("em;\n");
        sb.append("width: 280px;\n");
        sb.append("text-align: center;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("}\n");

        // The blank line appended inside this rule is whitespace only and doesn't change the CSS.
        sb.append(".index {\n");
        sb.append("font-size: ").append((double) (float) fontSize).append("px;\n");
        sb.append("padding-left: 1em;\n");
        sb.append("padding-top:0px;\n");
        sb.append("padding-bottom:0.2em;\n");
        sb.append("line-height: ").append(baseLineHeight * 1.2).append("em;\n");
        sb.append("text-align:left;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("\n");
        sb.append("word-break:break-all;\n");
        sb.append("word-warp: break-word;}\n");

        // 1.05 of fontSize gives 16.8px at 16.
        sb.append(".indexBook {\n");
        sb.append("font-size: ").append((float) fontSize * 1.05).append("px;\n");
        sb.append("font-weight:normal;\n");
        sb.append("line-height: ").append(baseLineHeight * 1.2).append("em;\n");
        sb.append("width: 280px;\n");
        sb.append("text-align:left;\n");
        sb.append("margin-left:20px;\n");
        sb.append("margin-right:20px;\n");
        sb.append("}\n");

        sb.append("\n");
        // Font, color and geometry here are all fixed and ignore the method's arguments. The
        // height is appended as the string "568", producing "height:568px;".
        sb.append(".apDiv1 {\n");
        sb.append("font-family:").append("Microsoft JhengHei").append(";\n");
        sb.append("color:").append("rgb(96,76,63)").append(";\n");
        sb.append("position:absolute;\n");
        sb.append("left: 0px;\n");
        sb.append("top: 0px;\n");
        sb.append("height:").append("568").append("px;\n");
        sb.append("z-index:1;\n");
        sb.append("background-color:transparent;\n");
        sb.append("}\n");

        // The anchor rules come after every class rule, in the order link, visited, hover, active.
        // If their colors ever differ, this order lets hover and active override visited for rules
        // of equal specificity.
        String result = sb.toString();
        // All link states use the given color.
        return result + "a:link { color: " + color + "; }\n"
                + "a:visited { color: " + color + "; }\n"
                + "a:hover { color: " + color + "; }\n"
                + "a:active { color: " + color + "; }\n";
    }

    /**
     * Inline style: text color and background color, plus a font-family chosen by font type
     * (1 selects YaimmKaiti, anything else NotoSansCJKtc).
     */
    public static String buildInlineStyle(String linkColor, String backgroundColor, int fontType) {
        // The output has the form "color:X; background-color:Y;", then a newline, then the
        // font-family declaration. For example, ("#333", "#fff", 1) gives "color:#333;
        // background-color:#fff;\nfont-family: YaimmKaiti;".
        StringBuilder sb = new StringBuilder();
        // Both colors are appended verbatim. StringBuilder.append writes a null String as "null",
        // so a null argument yields "color:null;".
        sb.append("color:").append(linkColor).append("; ");
        sb.append("background-color:").append(backgroundColor).append(";\n");
        if (fontType == 1) {
            sb.append("font-family: YaimmKaiti;");
        } else {
            sb.append("font-family: NotoSansCJKtc;");
        }
        return sb.toString();
    }
}
