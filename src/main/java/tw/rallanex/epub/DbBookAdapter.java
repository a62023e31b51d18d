/*
 * Turns a book stored as SQLite rows into styled HTML pages. The constructor copies layout sizes
 * from ReaderSettings, reads font preferences, reports them to the analytics tracker, fills the
 * CSS placeholders of an HTML template asset, then opens the database and reads the distinct
 * chapter keys. loadContent must then run once to build the pages: index 0 is an empty cover,
 * index 1 is the table of contents, and each later index holds one chapter. getChapterPage and
 * getPageHtml fill the remaining template placeholders for one page index, and close() releases
 * the database.
 */
package tw.rallanex.epub;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.ashokvarma.bottomnavigation.SharedCore;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.yaimmreader.R;

public final class DbBookAdapter {
	/** The bookid. */
	private String bookId = "";
	/**
	 * Sizes in CSS pixels, copied once from ReaderSettings, so later changes there do not reach an
	 * existing adapter.
	 */
	private float columnWidth;
	private float outerWidth;
	private float pageHeight;
	private float imageMaxWidth;
	private int imageMaxHeight;
	/**
	 * Set once in the constructor; it stays empty if the asset cannot be read.
	 */
	private String htmlTemplate = "";
	
	/** The context. */
	private final Context context;
	private BookDbHelper dbHelper;
	private SQLiteDatabase database;
	
	/**
	 * pageHtmlList is indexed by page. sectionTitles gains one entry per title row, so it can hold
	 * more entries than there are pages.
	 */
	private ArrayList<String> chapterNames, pageHtmlList;
	public ArrayList<String> sectionTitles;
	/**
	 * After loadContent, this equals pageHtmlList.size().
	 */
	public int pageCount;
	
	private SharedPreferences prefs;
	
	@SuppressLint("UseSparseArrays")	//忽略Lint內容為SparseArray的警誡
	private HashMap<Integer, Float> chapterShifts;
	
	private Map<String, String> classNames;	
    
	
	public DbBookAdapter(Context context, String bookId) {
		super();
	
		this.pageCount = 0;
		this.pageHtmlList = new ArrayList<String>();
		this.sectionTitles = new ArrayList<String>();
		this.columnWidth = ReaderSettings.columnWidth;
		// Example: a column width of 350 gives an outer width of 360 and an image max width of
		// 290; a page height of 700 gives 640 here and an image max height of 576.
		this.outerWidth = columnWidth + 10;
		this.pageHeight = ReaderSettings.pageHeight - 60;
		this.imageMaxWidth = ReaderSettings.columnWidth - 60;
		this.imageMaxHeight = (int)(this.pageHeight * 0.9);
		this.chapterShifts = new HashMap<Integer, Float>();
		this.classNames = new ChapterClassMap(this);
		this.bookId = bookId;
		this.context = context;
		// The helper is only created here; loadChapters() opens the database.
		this.dbHelper = new BookDbHelper(this.context, bookId);
		// 初始字體大小
		prefs = this.context.getSharedPreferences("YaimmPrefsFile", Context.MODE_PRIVATE);
		// 初始字體大小, 預設值 2 為 '中等'
		int fontSize = prefs.getInt("dbbook_setting_fontsize", 2);
		// 初始字型, 預設值 0 為'黑體'
		int fontFamily = prefs.getInt("dbbook_setting_fontfami", 0);
		//從已存查字大小的偏好設定來找出相對應的值
		int[] sizes = this.context.getResources().getIntArray(R.array.reader_font_sizes);
		
		//暫存GA統計資料
		String length = null;
		String type = null;
		//依據所找出的字體大小設定值分別填入GA統計常數
		switch (fontSize) {
			case 0:
				//暫存的統計資料
				length = "min";
				break;
			case 1:
				//暫存的統計資料
				length = "small";
				break;
			case 2:
				//暫存的統計資料
				length = "nomal";
				break;
			case 3:
				//暫存的統計資料
				length = "larege";
				break;
			case 4:
				//暫存的統計資料
				length = "max";
				break;
		}
				
		//依據字型設定值分別填入GA統計常數
		switch (fontFamily) {
			case 0:
				//暫存的統計資料
				type = "font_type_black";
				break;
			case 1:
				//暫存的統計資料
				type = "font_type_kai";
				break;
		}
		
		//進行GA統計更新動作
			//自訂事件：閱讀字型大小的調整
		if(TrackerState.tracker != null) {
				TrackerState.tracker.send(new HitBuilders.EventBuilder()
				.setCategory("epub_display_font_size")
				.setAction("switch")
				.setLabel(length)
				.build());
			}
					//自訂事件：閱讀字型的調整
		if(TrackerState.tracker != null) {
				TrackerState.tracker.send(new HitBuilders.EventBuilder()
				.setCategory("epub_display_font_type")
				.setAction("switch")
				.setLabel(type)
				.build());
			}
				
		try {
			InputStream inputStream = this.context.getAssets().open(
					"cleancsstemplate.html");
			// The buffer is sized from available() and filled by a single read.
			byte[] b = new byte[inputStream.available()];
			inputStream.read(b);
			inputStream.close();
			htmlTemplate = new String(b);
			// The viewport width in the template becomes the column width.
			htmlTemplate = htmlTemplate.replace("width=device-width",
					"width=" + columnWidth);
			// sizes[fontSize] picks the pixel size from the resource array by the stored
			// preference index.
			htmlTemplate = htmlTemplate.replace("/* replaceCssStyleHere */",
					EpubStyles.buildStylesheet(sizes[fontSize], ReaderSettings.textColor, fontFamily));
			htmlTemplate = htmlTemplate.replace("/* replaceBodyStyleHere */",
					EpubStyles.buildInlineStyle(ReaderSettings.textColor,
							ReaderSettings.backgroundColor, fontFamily));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Throws SQLException when the book database is missing, so construction fails as well.
		loadChapters();
	}

	
	/**
	 * Reads the distinct chapter keys. A SQLException is logged and rethrown, and the return value
	 * is always false. A database that cannot be opened is reported the same way.
	 */
	private boolean loadChapters() {
		try {
			Cursor mCur = null;
			SQLException tempExp = null;

			// open() is false when the file is absent or cannot be resolved.
			if (!dbHelper.open()) {
				throw new SQLException("No database for book " + bookId);
			}
			database = dbHelper.getDatabase();
			try {
				// The distinct chap values become chapterNames, and loadContent builds one page
				// from each.
				String query = "SELECT DISTINCT(`chap`) FROM `Content`;";
				mCur = database.rawQuery(query, null);
				if (mCur != null) {
					chapterNames = new ArrayList<String>();
					mCur.moveToFirst();
					do {
						Log.v("DbBookAdapter", "mCur.getString(0): " + mCur.getString(0));
						chapterNames.add(mCur.getString(0));
					} while (mCur.moveToNext());
				}
			} catch (SQLException e) {
				Log.e("DbBookAdapter", "getChapList >>" + e.toString());
				tempExp = e;
			} finally {
				if (mCur != null)
					mCur.close();
				// The cursor is closed before the exception propagates to the outer handler, which
				// logs it again.
				if (tempExp != null)
					throw tempExp;
			}
			return false;
		} catch (SQLException e) {
			Log.e("DbBookAdapter", "open >>" + e.toString());
			throw e;
		}
	}

	/**
	 * The key is the page index (chapter) used by getChapterPage.
	 */
	public final void setChapterShift(int i, float shift) {
		chapterShifts.put(i, shift);
	}
	
	/**
	 * Returns null for a page whose shift was never set.
	 */
	public final Float getChapterShift(int i) {
		return chapterShifts.get(i);
	}

	/**
	 * Builds the given sub-page of the chapter by sliding the content left. setChapterShift must have been
	 * called for chapter first, or unboxing shift fails.
	 */
	public final String getChapterPage(int chapter, int page, int contentWidth, int pageCount) {
		Log.v("getPage", "chSN: " + chapter);
		Log.v("getPage", "pn: " + page);
		Log.v("getPage", "dw: " + contentWidth);
		Log.v("getPage", "pn_ch: " + pageCount);

		String mStyle = "";
		mStyle = "height: "+this.pageHeight+"px;\n";
		// The content is split into pageCount columns of fixed height with no gap, one column per
		// sub-page.
		mStyle += "-webkit-column-count: "+pageCount+";\n";
		mStyle += "-webkit-column-gap: 0px;\n";
		
		// Text selection and the long-press callout are disabled.
		mStyle += "-webkit-touch-callout: none;\n";
		mStyle += "-webkit-user-select: none;\n";
		mStyle += "-khtml-user-select: none;\n";
		mStyle += "-moz-user-select: none;\n";
		mStyle += "-ms-user-select: none;\n";
		mStyle += "user-select: none;";
		String mHtml = htmlTemplate.replace("/* replaceStyleHere */", mStyle);
		String mImgStyle = "max-width: "+this.imageMaxWidth+"px;\n";
		mImgStyle += "max-height: "+this.imageMaxHeight+"px;\n";
		mHtml = mHtml.replace("/* replaceImageStyleHere */", mImgStyle);
		
		// Unboxing for the comparison below throws when no shift is stored for this page.
		Float shift = getChapterShift(chapter);
		Log.v("getPage", "gpShift: " + shift);
		// The shift is capped at the viewport width contentWidth. Example: shift 300 and page 2 give
		// margin-left:-600px.
		if (shift > contentWidth)
			shift = (float) contentWidth;
		
		Log.d("DbBookAdapter", "getPage(chSN:" + chapter + ", pn:" + page + ", dw:" + contentWidth + "), shift is " + shift);
		
		String margin = "margin-left:-" + (shift * page) + "px;\n" + "width: " + contentWidth + "px;\n";
		
		// The outer box clips overflow at outerWidth, so only one sub-page is visible.
		String outer = "overflow: hidden;\n margin: auto;\n" + "width: " + this.outerWidth + "px;\n";
		// loadContent must have run first, because the page HTML is fetched from pageHtmlList by
		// index.
		String withContent = mHtml.replace("replaceHtmlHere", pageHtmlList.get(chapter));
		String withMargin = withContent.replace("/* replaceMarginHere */", margin);
		
		String pageHtml = withMargin.replace("/* replaceOuterStyleHere */", outer);
		
		// Log the page in chunks of 2048 characters
		String strRemain = pageHtml;
		// Logging only; pageHtml is returned unchanged. The final remainder of 2048 characters or
		// fewer is not logged.
		if (pageHtml.length() > 2048) {      
	        while (strRemain.length() > 2048) {
	            String strNew = strRemain.substring(0, 2048);
	            strRemain = strRemain.replace(strNew, "");
	            Log.d("DbBookAdapter", "mHtml: " + strNew);                
	        }               
	    }
		return pageHtml;
	}
	
    // 讀入內容
	public final void loadContent() {
		SQLException tempExp = null;
	
		// A content: URI with authority tw.rallanex.provider.file and a path joined from bookId
		// and "db", ending in a separator; image file names are appended to it.
		String contentBaseUri = new Uri.Builder()
				.scheme(ContentResolver.SCHEME_CONTENT)
				.authority("tw.rallanex.provider.file")
				.path(SharedCore.joinPath(new String[]{"" + bookId, "db"})).build().toString()
				+ File.separator;

		// process Chapter Names
		sectionTitles.add("書封");
		pageHtmlList.add("");
		pageCount++;

		String tocHtml = "";
		// Links start at 2 because pages 0 and 1 are the cover and the contents. The counter rises
		// once per title row, so link N matches page N only when each chapter has exactly one row
		// of type 0 or z.
		int linkNumber = 2;
		for (String chapter : chapterNames) {
			Log.v("DbBookAdapter", "chaNow: " + chapter);
			Cursor mCur = null;
			try {
				String content = "SELECT `type`,`text`,`rowid` FROM `Content` WHERE `chap` = ?;";
				mCur = database.rawQuery(content, new String[] { chapter });

				if (mCur != null) {
					mCur.moveToFirst();
					do {
						String temp = mCur.getString(0);
						// The first pass only collects title rows (type 0 or z) into the table of
						// contents.
						if (!temp.equalsIgnoreCase("0")&& !temp.equalsIgnoreCase("z")) {
						} else {
							tocHtml += "<p class='content'><a href='http://go.2/"+ (linkNumber) + "'>"
									+ mCur.getString(1) + "</a></p>";
							linkNumber++;
						}
					} while (mCur.moveToNext());
				}
			} catch (SQLException e) {
				Log.e("DbBookAdapter", "getChapList >>" + e.toString());
				tempExp = e;
			} finally {
				if (mCur != null) {
					mCur.close();
				}
				if (tempExp != null) {
					throw tempExp;
				}
			}
		}
		sectionTitles.add("目次");
		// A convertMode other than 0 passes the HTML through TextConverter.
		if (ReaderSettings.convertMode == 0) {
			pageHtmlList.add(tocHtml);
		} else {
			pageHtmlList.add(TextConverter.convert(tocHtml));
		}
		pageCount++;
		// process Chapter Content
		for (String chapter : chapterNames) {
			String chapterContent = "";
			Cursor mCur = null;
			try {
				String content = "SELECT `type`,`text`,`rowid` FROM `Content` WHERE `chap` = ?;";
				mCur = database.rawQuery(content, new String[] { chapter });
				if (mCur != null) {
					mCur.moveToFirst();
					do {
						String temp = mCur.getString(0);
						Log.d("DbBookAdapter", "class = " + mCur.getString(0)
								+ " 內容 = " + mCur.getString(1));
						// Image rows hold a file name in text. Example: "pw_filesource_a.jpg"
						// becomes contentBaseUri + "a.jpg".
						if (temp.equalsIgnoreCase("p")) {
							chapterContent += "<img class='Image " + temp
									+ "' src='"
									+ contentBaseUri
									+ (mCur.getString(1)).replaceAll("pw_filesource_", "")
									+ "' style='-webkit-column-break-before:auto;'/>";
						} else if (temp.equalsIgnoreCase("0")
								|| temp.equalsIgnoreCase("z")) {
							sectionTitles.add(mCur.getString(1));
						} else {
							// The font family name is swapped, and the file prefix is turned into
							// the content URI base so that embedded references resolve.
							String text = (mCur.getString(1)).replaceAll("taazefont_kaiti", "NotoSansCJKtc");
							text = text.replaceAll("pw_filesource_", contentBaseUri);
							String tagClass = "";
							// Example: type "hn" gives <p class='HeadNote'>, and any unmapped type
							// gives class 'content'.
							if (classNames.containsKey(temp)) {
								String classAttr = classNames.get(temp);
								tagClass = "<p class='" + classAttr + "'>";
							} else {
								tagClass = "<p class='content'>";
							}
							chapterContent += tagClass + text + "</p>";
						}
					} while (mCur.moveToNext());
				}
			} catch (SQLException e) {
				Log.e("DbBookAdapter", "getChapList >>" + e.toString());
				tempExp = e;
			} finally {
				if (mCur != null)
					mCur.close();
				if (tempExp != null)
					throw tempExp;
			}
			if (ReaderSettings.convertMode == 0) {
				pageHtmlList.add(chapterContent);
			} else {
				// Every titles list collected so far is converted again for each chapter, so
				// earlier titles pass through TextConverter once per later chapter.
				ArrayList<String> convertedTitles = new ArrayList<String>();
				for (String title : sectionTitles) {
					convertedTitles.add(TextConverter.convert(title));
				}
				sectionTitles = convertedTitles;
				pageHtmlList.add(TextConverter.convert(chapterContent));
			}
			pageCount++;
		}
	}

	/**
	 * Unlike getChapterPage, this uses a fixed column width and leaves the margin and outer placeholders
	 * unfilled.
	 */
	public final String getPageHtml(int i) {
		String mStyle = "";
		mStyle = "height: "+this.pageHeight+"px;\n";
		// A fixed column width lets the number of columns follow the content length, unlike the
		// fixed column count in getChapterPage.
		mStyle += "-webkit-column-width: "+this.columnWidth+"px;\n";
		mStyle += "-webkit-column-gap: 0px;\n";
		String mHtml = htmlTemplate.replace("/* replaceStyleHere */", mStyle);
		String mImgStyle = "max-width: "+this.imageMaxWidth+"px;\n";
		mImgStyle += "max-height: "+this.imageMaxHeight+"px;\n";
		mHtml = mHtml.replace("/* replaceImageStyleHere */", mImgStyle);
		mHtml = mHtml.replace("replaceHtmlHere", pageHtmlList.get(i));
		return mHtml;
	}

	public final void close() {
		// Closes the handle taken from dbHelper, then closes the helper.
		database.close();
		dbHelper.close();
	}
}
