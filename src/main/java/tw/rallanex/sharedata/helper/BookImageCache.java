package tw.rallanex.sharedata.helper;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public final class BookImageCache {

	private Context context;
	private File bookFile;
	
	/**
	 * @param context  傳入　this
	 */
	public BookImageCache(Context context){
		// With this constructor there is no image, so copyToCache throws NullPointerException;
		// only deleteCache is usable.
		this.context = context;
	}
	/**
	 * @param context  傳入　this
	 * @param image 圖片檔案
	 */
	public BookImageCache(Context context, File image){
		this.context = context;
		bookFile = image;
	}

	/**
	 * 將圖片複製到暫存位址(getCacheDir)的 recentBookImage
	 */
	public final void copyToCache() {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			// The file name is fixed, so each copy replaces the previous one and only one cached
			// image exists at a time.
			File tmpFile = new File(context.getCacheDir(), "recentBookImage");
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
			in = new FileInputStream(bookFile);
			out = new FileOutputStream(tmpFile);
			int available = in.available();
			// 緩衝區最多 1024 bytes，且不可為 0
			int bufferSize = available > 0 && available <= 1024 ? available : 1024;
			byte[] buffer = new byte[bufferSize];
			int read;
			// A zero-length buffer would make read return 0 forever, which is why bufferSize is never 0.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
			// closing streams
			in.close();
			out.close();

		} catch (IOException e) {
			// Failures are only printed, and no partial image is left to be shown as the cover.
			e.printStackTrace();
			IOUtils.closeQuietly(out);
			deleteCache();
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * 刪除暫存位址(getCacheDir)中的 recentBookImage
	 */
	public final void deleteCache() {
		File tmpFile = new File(context.getCacheDir(), "recentBookImage");
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
	}
}
