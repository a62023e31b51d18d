/*
 * Checks that PlistParser flattens a plist's top-level dict into a map from each key to a list of
 * string values, for a compact file and for one with indentation between tags.
 */
package tw.rallanex;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test writes its plist to a temporary file, since parsePlist takes a File.
 */
@RunWith(RobolectricTestRunner.class)
public class PlistParserTest {

    @Test
    public void bookPlistIsFlattenedUnderItsKeys() throws Exception {
        File plist = File.createTempFile("book", ".plist");
        Files.write(plist.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
                + "<key>bookName</key><string>春日小記</string>"
                + "<key>canTranslate</key><true/>"
                + "<key>chapters</key><array><string>一</string><integer>2</integer></array>"
                + "</dict></plist>").getBytes(StandardCharsets.UTF_8));

        HashMap<String, ArrayList<String>> result = new PlistParser().parsePlist(plist);

        // A single string value becomes a one-item list.
        assertEquals(Arrays.asList("春日小記"), result.get("bookName"));
        // A value that is not a string is kept as its tag name.
        assertEquals(Arrays.asList("一", "integer"), result.get("chapters"));
    }

    @Test
    public void anIndentedPlistKeepsItsValuesUnderTheirKeys() throws Exception {
        File plist = File.createTempFile("book", ".plist");
        Files.write(plist.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n"
                + "\t<key>bookName</key>\n\t<string>理財入門圖解</string>\n"
                + "\t<key>pdfDirection</key>\n\t<string>1</string>\n</dict>\n</plist>\n").getBytes(StandardCharsets.UTF_8));

        HashMap<String, ArrayList<String>> result = new PlistParser().parsePlist(plist);

        // The newlines and tabs between tags must not pair a key with whitespace in place of its
        // value.
        assertEquals(Arrays.asList("理財入門圖解"), result.get("bookName"));
        assertEquals(Arrays.asList("1"), result.get("pdfDirection"));
    }
}
