/*
 * Records each plist resource's base name in two preference groups. syncPlistTimestamps walks
 * every resource the shared file adapter lists and keeps those that exist with extension plist.
 * For a base name not yet present it adds a timestamp under TimeStamp and an empty string under
 * ReDownload. Existing entries are left alone, so repeated runs only add names.
 */
package tw.rallanex.license.sync;

import android.content.Context;

import org.apache.commons.io.FilenameUtils;

import tw.rallanex.sharedata.helper.PrefsHelper;

public final class PlistTimestampSync {
    private Context  context;

    public PlistTimestampSync(Context ctx) {
        this.context = ctx;
    }

    public final void syncPlistTimestamps() {
        for (String name : com.ashokvarma.bottomnavigation.SharedCore.fileAdapter.listAllResources()) {
            // The extension match is case-sensitive, so a name ending in .PLIST is skipped, and a
            // name with no extension gets an empty extension and is skipped too.
            if (com.ashokvarma.bottomnavigation.SharedCore.fileAdapter.isFileExist(name) && FilenameUtils.getExtension(name).equals("plist")) {
                // getBaseName drops directories and the extension, so "dir/book.plist" becomes
                // "book".
                String base = FilenameUtils.getBaseName(name);
                PrefsHelper pref = PrefsHelper.getInstance(context.getApplicationContext());
                if (!pref.getPrefs("TimeStamp").contains(base)) pref.saveTimestamp("TimeStamp", base);
                if (!pref.getPrefs("ReDownload").contains(base)) pref.saveString("ReDownload", base, "");
            }
        }
    }
}
