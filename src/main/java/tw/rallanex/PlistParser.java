/*
 * Flattens an XML property list into a map from each key text to the list of values that follow
 * it. It uses an XmlPull parser that is kept in a field between setup and the parse loop. Text
 * inside a string element is stored as the value, while text inside any other element stores that
 * element's tag name instead. Values after the same key accumulate in one list, and text that
 * comes before any key goes under a null key. Parse and IO errors end the loop and return what was
 * collected so far.
 */
package tw.rallanex;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class PlistParser {
    private XmlPullParser parser;

    public final HashMap<String, ArrayList<String>> parsePlist(File file) {
        FileInputStream fileInputStream = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            fileInputStream = new FileInputStream(file);
            parser.setInput(new InputStreamReader(fileInputStream));
        } catch (XmlPullParserException e) {
            Log.e("PlistParser", "XmlPullParserException");
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            Log.e("PlistParser", "FileNotFoundException");
            e.printStackTrace();
        }
        HashMap<String, ArrayList<String>> result = new HashMap<>();
        String keyStr = null;
        try {
            // This first next() steps past START_DOCUMENT before the loop reads the current event
            // type.
            parser.next();
            String tagName = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        break;
                    case XmlPullParser.TEXT:
                        // Indentation between elements is no key and no value.
                        if (parser.isWhitespace()) {
                            break;
                        }
                        if ("key".equalsIgnoreCase(tagName)) {
                            keyStr = parser.getText();
                        } else {
                            if (!result.containsKey(keyStr)) {
                                result.put(keyStr, new ArrayList<>());
                            }
                            if ("string".equalsIgnoreCase(tagName)) {
                                result.get(keyStr).add(parser.getText());
                            } else {
                                // For <integer>5</integer> the list gets "integer", not "5". Empty
                                // elements such as <true/> produce no text event and add nothing.
                                result.get(keyStr).add(tagName);
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs even after a parse error; closeQuietly ignores null and any close failure.
            IOUtils.closeQuietly(fileInputStream);
        }
        return result;
    }
}
