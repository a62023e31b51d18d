/*
 * Finds a downloaded book among the files exposed through SharedCore.fileAdapter and opens it in
 * the matching reader. listBookUris turns each existing .pdf or .db resource into a content URI.
 * buildBookIntent then picks the first URI holding the book id as a path segment and builds either
 * a database-reader intent or a PDF viewer intent enriched from the book's plist. openBook starts
 * that intent, or shows a toast when none was built.
 */
package tw.rallanex.yaimmreader.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.ashokvarma.bottomnavigation.SharedCore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.FilenameUtils;

import tw.rallanex.PlistParser;
import tw.rallanex.epub.activitys.ReaderDbBookActivity;
import tw.rallanex.yaimmreader.AppState;

public class BookOpener {
    private static volatile BookOpener instance = null;
    private static final String TAG = BookOpener.class.getName();

    private BookOpener(){}

    /**
     * Double-checked locking on the volatile field creates a single instance even when first calls
     * race.
     */
    public static BookOpener getInstance(){
        if (instance == null){
            synchronized (BookOpener.class){
                if (instance == null){
                    instance = new BookOpener();
                }
            }
        }
        return instance;
    }

    public final void openBook(Context aContext, String aBookId) {
        final Intent intent = buildBookIntent(aContext, aBookId);
        if (intent != null) {
            aContext.startActivity(intent);
        } else {
            Toast.makeText(AppState.context,"找不到該書", Toast.LENGTH_SHORT).show();
        }
    }

    public final Intent buildBookIntent(Context aContext, String aBookId) {
        // SharedCore is initialised with the caller's context before listBookUris reads
        // SharedCore.fileAdapter.
        SharedCore.init(aContext);
        // With no pdf or db resources at all, the method returns null without any toast or log of
        // its own.
        if (listBookUris().size() != 0) {
            String foundUri = null;
            for (String bookUri : listBookUris()) {
                // The first URI in listing order with aBookId as a whole path segment wins, so a
                // shorter id never matches another book's files.
                if (bookUri.contains("/" + aBookId + "/")) {
                    foundUri = bookUri;
                    break;
                }
            }
            if (foundUri != null) {
                Intent intent;
                // Any URI containing "db" anywhere goes to the database reader; every other match
                // is handled as a PDF.
                if (foundUri.contains("db")){// if database
                    intent = ReaderDbBookActivity.createIntent(aContext, foundUri, aBookId);
                }else { // if pdf
                    intent = new Intent(aContext, MuPDFActivity.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra("extra-direct-parcel-fd", true);
                    intent.setDataAndType(Uri.parse(foundUri), "application/pdf");
                    // aBookId must be a decimal number here, because Long.parseLong throws
                    // NumberFormatException otherwise; for example "123" becomes 123L.
                    intent.putExtra("extra-book-id", Long.parseLong(aBookId));

                    // Relative resource path of the book's metadata; for example, id 123 gives
                    // 123/pdf/123.plist when the separator is '/'.
                    String plistPath = aBookId + File.separator + "pdf" + File.separator + aBookId + ".plist";
                    Log.v(TAG, "plistPath: " + plistPath);
                    if (SharedCore.fileAdapter.isFileExist(plistPath)) {
                        try {
                            File plistFile = SharedCore.fileAdapter.getFile(plistPath).get();
                            PlistParser plistParser = new PlistParser();
                            HashMap<String, ArrayList<String>> bookMetaMap = plistParser.parsePlist(plistFile);
                            Log.v(TAG, "plistFile: " + plistFile);
                            Log.v(TAG, "plistMap: " + bookMetaMap);
                            // Only the first value of each plist key is used. A missing or empty
                            // key falls back to direction "-1", and for the title to the book id
                            // itself.
                            if (bookMetaMap.get("pdfDirection") != null && bookMetaMap.get("pdfDirection").size() > 0) {
                                intent.putExtra("extra-direction", bookMetaMap.get("pdfDirection").get(0));
                            } else {
                                intent.putExtra("extra-direction", "-1");
                            }
                            if (bookMetaMap.get("bookName") != null && bookMetaMap.get("bookName").size() > 0) {
                                intent.putExtra("extra-book-title", bookMetaMap.get("bookName").get(0));
                            } else {
                                intent.putExtra("extra-book-title", aBookId);
                            }
                        } catch (InterruptedException | NullPointerException | ExecutionException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.w(TAG,"Plist file " + plistPath + " Not exist");
                    }

                }
                return intent;

            } else {
                Toast.makeText(AppState.context, "檔案裡找不到該書", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "檔案裡找不到該書");
            }

        }

        return null;
    }

    private static List<String> listBookUris() {
        final ArrayList<String> uris = new ArrayList<>();
        for (String resId : SharedCore.fileAdapter.listAllResources()) {
            if (SharedCore.fileAdapter.isFileExist(resId)){
                String fileType = FilenameUtils.getExtension(resId);
                if (fileType.equals("pdf") || fileType.equals("db")){
                    Uri uri = new Uri.Builder().scheme("content").authority("tw.rallanex.provider.file").path(resId).build();
                    uris.add(uri.toString());
                }
            }
        }
        return uris;
    }

}
