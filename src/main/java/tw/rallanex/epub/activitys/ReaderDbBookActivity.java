/*
 * Shows a book stored as a database in a paged reader. onCreate binds the views and reads the
 * book's name and translate flag from its plist, and onResume, refresh or a translate change
 * rebuild the reader through setupReader. loadPageCount renders a chapter off-screen in a WebView
 * whose injected script reports the rendered width to getContentWidthForPages, which splits the
 * chapter into pages, stores a ChapterLayout in chapterData and posts back to the UI thread.
 * showChapter then builds the ViewPager from that stored layout. Chapter choices, internal links
 * and bookmark choices all re-enter through loadPageCount with a chapter number and a progress
 * fraction.
 */
package tw.rallanex.epub.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.SharedCore;
import tw.rallanex.yaimmreader.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import tw.rallanex.PlistParser;
import tw.rallanex.dao.BookMark;
import tw.rallanex.dao.BookMarkDao;
import tw.rallanex.dao.EpubSummary;
import tw.rallanex.epub.DbBookAdapter;
import tw.rallanex.epub.ReaderSettings;
import tw.rallanex.epub.TextConverter;
import tw.rallanex.epub.dialogs.ChapterListDialog;
import tw.rallanex.epub.dialogs.ReaderBookMarkListDialog;
import tw.rallanex.epub.dialogs.RefreshListener;
import tw.rallanex.epub.dialogs.SettingDialog;
import tw.rallanex.epub.dialogs.ValueChangeListener;
import tw.rallanex.epub.model.ChapterLayout;
import tw.rallanex.epub.view.TapTouchListener;
import tw.rallanex.epub.view.ReaderWebViewClient;
import tw.rallanex.sharedata.helper.BookImageCache;
import tw.rallanex.sharedata.helper.ExternalLinkHandler;
import tw.rallanex.sharedata.helper.PrefsHelper;
import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.yaimmreader.util.ComponentRegistry;

/**
 * Implements the callbacks of the chapter dialog, link client, bookmark list and settings dialog,
 * so each of them can open a chapter or rebuild the reader on this activity.
 */
@SuppressLint("UseSparseArrays")
public class ReaderDbBookActivity extends AppCompatActivity implements ReaderAction, ReaderWebViewClient.LinkListener, ReaderBookMarkListDialog.BookMarkSelectListener, ValueChangeListener, RefreshListener {
   ActionBar actionBar;
   String bookId;
   private String bookName;
   private long bookIdNumber;
   Bitmap coverBitmap;
   private String bookPath;
   private String canTranslate;
   DbBookAdapter chapterProvider;
   /**
    * Maps a chapter number to its measured layout. It is written from the JavaScript bridge thread
    * in getContentWidthForPages and read on the UI thread, so setupReader wraps it in a
    * synchronized map. setupReader replaces it on each rebuild, which forces every chapter to be
    * measured again.
    */
   Map<Integer, ChapterLayout> chapterData;
   TapTouchListener tapListener;
   private int contentWidth;
   private RelativeLayout contentLayout;
   private TextView headerView;
   Handler handler;
   boolean firstLoad;
   TextView footerView;
   /**
    * Maps a page index of the current chapter to the per-mille progress of the bookmark on that
    * page. showChapter reloads it and the bookmark menu actions rebuild it.
    */
   HashMap<Integer, Integer> bookmarkPages;
   private SeekBar progressBar;
   private LinearLayout bottomBar;
   ViewPager pager;
   Menu optionsMenu;
   SharedPreferences prefs;
   /**
    * Maps a chapter number to page summary texts keyed by per-mille progress; the bookmark action
    * looks up the current progress here to attach a summary.
    */
   final SparseArray<SparseArray<String>> pageSummaries;
   /**
    * Posted three seconds after the overlay is shown, and removed when the overlay is hidden by
    * hand or the activity is destroyed.
    */
   private Runnable hideOverlayTask;
   private SeekBar.OnSeekBarChangeListener seekBarListener;
   private ViewPager.OnPageChangeListener pageChangeListener;
   private PagerAdapter pagerAdapter;
   TextView pageCountView;
   static final LinearLayout.LayoutParams weightedParams;
   static final LinearLayout.LayoutParams fullSizeParams;
   WebView webView;
   ReaderWebViewClient linkClient;
   ImageView bookmarkIcon;
   private Toolbar toolbar;
   int maxChapter;
   /**
    * Read from preferences in setupReader; the defaults of chapter 1 and progress 1.0 are the pair
    * that loadPageCount and showChapter treat as the start of the book.
    */
   int savedChapter;
   float savedProgress;
   /**
    * currentChapter is set by showChapter; currentProgress and currentPageIndex are what the
    * bookmark actions use to find or create the mark for the visible page.
    */
   int currentChapter;
   float currentProgress;
   int currentPageIndex;

   /**
    * Registers this activity with the seek bar, page change and auto-hide helpers, which are
    * reused for every chapter.
    */
   public ReaderDbBookActivity() {
      this.savedChapter = 1;
      this.savedProgress = 1.0F;
      this.currentChapter = 1;
      this.currentProgress = 0.0F;
      this.handler = new Handler();
      this.firstLoad = true;
      this.pageSummaries = new SparseArray<>();
      this.seekBarListener = new SeekProgressListener(this);
      this.pageChangeListener = new PagerPageChangeListener(this);
      this.hideOverlayTask = new OverlayAutoHideRunnable(this);
   }

   // In landscape two pages are shown side by side.
   static int getPageCount(ChapterLayout layout) {
      // The integer division happens before the ceil, so 7 pages give (7 + 1) / 2 = 4 spreads and
      // 6 pages give 7 / 2 = 3.
      int count;
      if(ReaderSettings.isLandscape) {
         count = (int) Math.ceil((layout.getPageCount() + 1) / 2);
      } else {
         count = layout.getPageCount();
      }

      return count;
   }

   /**
    * The two extras written here are the ones onCreate reads back; the book id must be a decimal
    * number because onCreate parses it as a long.
    */
   public static Intent createIntent(Context context, String path, String bookId) {
      Intent intent = new Intent(context, ReaderDbBookActivity.class);
      intent.putExtra("BOOK_DB_PATH", path);
      intent.putExtra("BOOK_DB_BOOKID", bookId);
      return intent;
   }

   /**
    * Reads the cover image through the app's file content provider at "<bookId>/db/<bookId>.jpg".
    * Any failure to open or decode it is swallowed and gives null.
    */
   private Bitmap loadCover(final String bookId) {
      Log.w("ReaderDbBookActivity", "makeBitmap");
      Uri uri = (new Uri.Builder()).scheme("content").authority("tw.rallanex.provider.file").path(bookId + "/db/" + bookId + ".jpg").build();

      Bitmap bitmap = null;
      try (InputStream in = this.getContentResolver().openInputStream(uri)) {
         bitmap = BitmapFactory.decodeStream(in);
      } catch (Exception ignored) {
      }

      return bitmap;
   }

   /**
    * Rebuilds the reader from the current preferences: theme colors, convert mode, a fresh chapter
    * layout map and a new chapter provider. The pager stays hidden until a chapter is measured and
    * shown.
    */
   private void setupReader() {
      this.pager.setVisibility(View.GONE);
      Log.w("ReaderDbBookActivity", "generateHtmlWithTheme");
      this.hideToolbars();
      DisplayMetrics metrics = new DisplayMetrics();
      // Screen metrics must be stored before any chapter is measured, since
      // getContentWidthForPages divides by ReaderSettings.columnWidth.
      this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      ReaderSettings.updateScreenMetrics(this, metrics);
      Resources resources = this.getApplicationContext().getResources();
      this.prefs = this.getApplicationContext().getSharedPreferences("YaimmPrefsFile", Context.MODE_PRIVATE);
      // The stored theme index selects both colors, so it must lie within both color arrays.
      // Indices 0 to 4 also get a tracker label; any other gives a null label.
      final int theme = this.prefs.getInt("dbbook_setting_theme", 0);
      final String[] textColors = resources.getStringArray(R.array.reader_text_colors);
      final String[] bgColors = resources.getStringArray(R.array.reader_bg_colors);
      ReaderSettings.textColor = textColors[theme];
      ReaderSettings.backgroundColor = bgColors[theme];
      String themeName = null;
      switch(theme) {
      case 0:
         themeName = "white";
         break;
      case 1:
         themeName = "yellow";
         break;
      case 2:
         themeName = "grey";
         break;
      case 3:
         themeName = "black";
         break;
      case 4:
         themeName = "blue";
      }

      if(TrackerState.tracker != null) {
         TrackerState.tracker.send((new com.google.android.gms.analytics.HitBuilders.EventBuilder()).setCategory("epub_display_theme").setAction("switch").setLabel(themeName).build());
      }

      this.contentLayout.setBackgroundColor(Color.parseColor(ReaderSettings.backgroundColor));
      this.webView.setBackgroundColor(Color.parseColor(ReaderSettings.backgroundColor));
      this.headerView.setTextColor(Color.parseColor("#808080"));
      this.pageCountView.setTextColor(Color.parseColor(ReaderSettings.textColor));
      this.footerView.setTextColor(Color.parseColor("#808080"));
      this.chapterData = Collections.synchronizedMap(new HashMap<Integer, ChapterLayout>());
      SharedPreferences preferences = PrefsHelper.getInstance(this.getApplicationContext()).getPrefs("YaimmPrefsFile");
      // Without translation allowed in the book's plist, the convert mode is forced to 0 whatever
      // the saved preference says.
      if(this.canTranslate.equals("true")) {
         ReaderSettings.convertMode = preferences.getInt("epub_translate_lang", 0);
      } else {
         ReaderSettings.convertMode = 0;
      }

      // The provider of the previous build has loaded all its pages; its database is closed.
      if(this.chapterProvider != null) {
         this.chapterProvider.close();
      }
      this.chapterProvider = new DbBookAdapter(this, this.bookId);
      if(ReaderSettings.convertMode == 0) {
         this.headerView.setText(this.bookName);
      } else {
         this.headerView.setText(TextConverter.convert(this.bookName));
      }

      // These keys are per book, for example "prog_ch_42" and "prog_pp_42" for book 42.
      this.savedChapter = this.prefs.getInt("prog_ch_" + this.bookId, 1);
      this.savedProgress = this.prefs.getFloat("prog_pp_" + this.bookId, 1.0F);
      Log.w("ReaderDbBookActivity", "loadAllChap");
      this.chapterProvider.loadContent();
      // The seek bar runs from 0 to the provider's page count minus one, and showChapter sets it
      // to the chapter number.
      this.maxChapter = this.chapterProvider.pageCount - 1;
      this.progressBar.setMax(this.maxChapter);
      // Chapter 0 with progress 0 is measured like any other, but getContentWidthForPages handles
      // that exact pair apart and stores no layout for it.
      this.loadPageCount(0, 0.0F);
   }

   /**
    * Slides the bottom bar 160 pixels down over 200 ms and hides the action bar.
    */
   final void hideToolbars() {
      this.actionBar.hide();
      this.bottomBar.setVisibility(View.GONE);
      Animation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, 160.0F);
      animation.setDuration(200L);
      this.bottomBar.startAnimation(animation);
   }

   /**
    * Copies every resource of the book whose name contains "<bookId>.jpg" and is a plain file into
    * the image cache. Each file is fetched by blocking on its future, and a failure stops the loop
    * and is only printed.
    */
   private void copyBookImages(String bookId) {
      try {
         for(String resource : SharedCore.fileAdapter.listResources(bookId)) {
            if(resource.contains(bookId + ".jpg")) {
               File file = SharedCore.fileAdapter.getFile(resource).get();
               if(file.isFile()) {
                  BookImageCache imageCache = new BookImageCache(this, file);
                  imageCache.copyToCache();
               }
            }
         }
      } catch (InterruptedException e) {
         e.printStackTrace();
      } catch (ExecutionException e) {
         e.printStackTrace();
      }

   }

   @Override
   public final void toggleOverlay() {
      Log.w("ReaderDbBookActivity", "overlayToogle");
      if(this.actionBar.isShowing()) {
         this.hideToolbars();
         this.handler.removeCallbacks(this.hideOverlayTask);
      } else {
         this.actionBar.show();
         this.bottomBar.setVisibility(View.VISIBLE);
         Animation animation = new TranslateAnimation(0.0F, 0.0F, 160.0F, 0.0F);
         animation.setDuration(200L);
         this.bottomBar.startAnimation(animation);
         this.handler.postDelayed(this.hideOverlayTask, 3000L);
      }
   }

   /**
    * Requires that chapterData already holds a layout for chSn, which loadPageCount or
    * getContentWidthForPages guarantee before calling it. def_pp is a fraction of the chapter,
    * turned into a starting page here.
    */
   public final void showChapter(final int chSn, final float def_pp) {
      Log.w("ReaderDbBookActivity", "makeViewPagerByChSn");
      this.pager.removeAllViews();
      this.pager.setAdapter(null);
      Log.i("makeViewPagerByChSn", "chSn:" + chSn);
      this.currentChapter = chSn;
      this.progressBar.setProgress(this.currentChapter);
      ChapterLayout layout = this.chapterData.get(chSn);
      int totalPages = getPageCount(layout);
      // Bookmarks are reloaded for the page count of the new chapter, so the bookmark icon can
      // follow page changes.
      this.bookmarkPages = SharedCore.chapterBookMarks(this.bookIdNumber, chSn, totalPages);
      if(this.pagerAdapter != null) {
         this.pagerAdapter = null;
      }

      // A chapter's summary table is created once and kept across visits, so summaries gathered
      // earlier survive switching chapters.
      if(this.pageSummaries.get(chSn) == null) {
         this.pageSummaries.put(chSn, new SparseArray<String>());
      }

      this.pagerAdapter = new EpubPagerAdapter(this, chSn, layout, totalPages);
      Log.w("ReaderDbBookActivity", "makeViewPagerByChSn 5");
      this.pager.setAdapter(this.pagerAdapter);
      this.pager.setBackgroundColor(Color.parseColor(ReaderSettings.backgroundColor));
      this.pager.clearOnPageChangeListeners();
      this.pager.addOnPageChangeListener(this.pageChangeListener);
      Log.d("ReaderDbBookActivity", "閱讀進度: " + def_pp);
      Log.d("ReaderDbBookActivity", "總頁數: " + totalPages);
      // The value from SharedCore.toPermille is taken as per-mille of the chapter. A result of
      // 500 over 10 pages gives page 5.
      int page = Math.round(SharedCore.toPermille(def_pp) / 1000.0F * totalPages);
      Log.d("ReaderDbBookActivity", "頁數: " + page);
      // Any positive progress lands at least on page 1. Chapter 1 with the default progress 1.0 is
      // then sent to page 0, and any other result past the end is clamped to totalPages.
      if(page <= 0) {
         page = 1;
      }

      if(chSn == 1 && def_pp == 1.0F) {
         page = 0;
      } else if(page >= totalPages) {
         page = totalPages;
      }

      this.pager.setCurrentItem(page);
      this.pager.setVisibility(View.VISIBLE);
   }

   @Override
   public final void onBookMarkSelected(final int chSn, final int progress) {
      // Bookmarks store progress in per-mille, so a stored 250 reopens the chapter at 0.25.
      this.loadPageCount(chSn, progress / 1000.0F);
   }

   @Override
   public final void onBookMarkDeleted() {
      // A mark deleted from the list is dropped from this chapter's map, and the icon follows.
      this.bookmarkPages = SharedCore.chapterBookMarks(this.bookIdNumber, this.currentChapter, getPageCount(this.chapterData.get(this.currentChapter)));
      // The icon is reset only when the visible page lost its mark; the 'b' shortcut records that
      // the page is unmarked for onOptionsItemSelected. It needs the options menu to have been
      // created.
      if(!this.bookmarkPages.containsKey(this.currentPageIndex)) {
         MenuItem item = this.optionsMenu.findItem(ComponentRegistry.bookmarkOpsButton);
         item.setIcon(R.drawable.icon_bookmark_off);
         item.setNumericShortcut('b');
         this.bookmarkIcon.setVisibility(View.GONE);
      }
   }

   @Override
   public final void onInternalLink(final String pageUrl) {
      // The last path segment is read as a chapter number, so a link ending in "/12" opens chapter
      // 12 at its start. If it is not a number the exception is printed and the pager stays
      // hidden.
      this.pager.setVisibility(View.GONE);
      Uri uriPageUrl = Uri.parse(pageUrl);

      try {
         this.loadPageCount(Integer.parseInt(uriPageUrl.getLastPathSegment().toString()), 0.0F);
      } catch (NumberFormatException e) {
         e.printStackTrace();
      } catch (IndexOutOfBoundsException e) {
         e.printStackTrace();
      }

   }

   @Override
   public final void refresh() {
      // The seek bar listener is set again before the rebuild, as onResume does.
      this.progressBar.setOnSeekBarChangeListener(this.seekBarListener);
      this.setupReader();
   }

   @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "AddJavascriptInterface"})
   public final void loadPageCount(final int chSn, final float def_pp) {
      Log.w("ReaderDbBookActivity", "getPageCountByChSn, chSn:" + chSn + ",def_pp:" + def_pp);
      // Chapter 1 at progress 1.0 is the default start of the book, for which the bars are hidden
      // before loading.
      if(chSn == 1 && def_pp == 1.0F) {
         this.hideToolbars();
      }

      if(ReaderSettings.convertMode == 0) {
         this.pageCountView.setText(R.string.reader_loading_tc);
      } else {
         this.pageCountView.setText(R.string.reader_loading_sc);
      }

      this.pageCountView.setVisibility(View.VISIBLE);
      Log.w("getPageCountByChSn", "chSn:" + chSn);
      Log.w("getPageCountByChSn", "(mBookChData.get(chSn):" + String.valueOf(this.chapterData.get(chSn)));
      if(this.chapterData.get(chSn) == null) {
         String html = this.chapterProvider.getPageHtml(chSn);
         this.webView.loadUrl("about:blank");
         this.webView.setVisibility(View.INVISIBLE);
         this.webView.getSettings().setJavaScriptEnabled(true);
         // The name "HTMLWID" must match the object the injected script calls.
         this.webView.addJavascriptInterface(this, "HTMLWID");
         // This is a plain text replace, so every occurrence of "hidden" in the chapter HTML,
         // markup or text, becomes "scroll".
         String replacedHtml = html.replace("hidden", "scroll");
         Log.w("ReaderDbBookActivity", "preloadPage: " + replacedHtml);
         // The script is placed right after the first "<body>" tag, whose length is 6; the HTML
         // must contain that exact tag.
         int bodyStart = replacedHtml.indexOf("<body>") + 6;
         String head = replacedHtml.substring(0, bodyStart);
         replacedHtml = replacedHtml.substring(bodyStart, replacedHtml.length());
         // The injected script reports the rendered width back so the chapter can be split into pages.
         replacedHtml = head + "<script> window.addEventListener('load', function(){window.HTMLWID.getContentWidthForPages(document.getElementById('mainDbBook').scrollWidth, " + chSn + ", " + def_pp + ");}); </script>" + replacedHtml;
         Log.w("ReaderDbBookActivity", "After preloadPage: " + replacedHtml);
         this.webView.loadDataWithBaseURL("/", replacedHtml, "text/html", "UTF-8", null);
         Log.w("ReaderDbBookActivity", "getPageCountByChSn goWV");
      } else {
         this.showChapter(chSn, def_pp);
         Log.w("ReaderDbBookActivity", "getPageCountByChSn makeVP");
      }

   }

   @Override
   public final void onExternalLink(String url) {
      (new ExternalLinkHandler(this, url)).openUrl();
   }

   @Override
   public final void onChapterSelected(int chSn, float progress) {
      // A chapter chosen from the list always opens at its start; the progress argument is not
      // used.
      this.pager.setVisibility(View.GONE);
      this.loadPageCount(chSn, 0.0F);
   }

   @JavascriptInterface
   public void getContentWidthForPages(String value, final int chSn, final float def_pp) {
      Log.w("ReaderDbBookActivity", "getContentWidthForPages");
      Log.w("ReaderDbBookActivity", "getContentWidthForPages: value = " + value + " chSn = " + chSn + " def_pp = " + def_pp);
      if(value != null) {
         this.contentWidth = Integer.parseInt(value);
         int rounded = Math.round(this.contentWidth / (ReaderSettings.columnWidth + 10.0F));
         int pageCount = rounded;
         if(rounded <= 0) {
            pageCount = 1;
         }

         float pageWidth = Float.parseFloat(value) / pageCount;
         // The (0, 0.0) pair from setupReader is handled on its own and stores no layout.
         if(chSn == 0 && def_pp == 0.0F) {
            this.runOnUiThread(new ClearWebRunnable(this));
         } else if(this.chapterProvider.getChapterShift(chSn) == null) {
            this.chapterProvider.setChapterShift(chSn, pageWidth);
            this.chapterData.put(chSn, new ChapterLayout(chSn, this.chapterProvider.sectionTitles.get(chSn), pageCount, 300, contentWidth));
            this.runOnUiThread(new PageLoadRunnable(this, chSn, def_pp));
         }
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Window features must be requested before setContentView, which the platform enforces.
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
      this.requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
      this.setContentView(R.layout.activity_reader_db_book);
      this.bookmarkIcon = this.findViewById(ComponentRegistry.bookmarkImage);
      this.webView = this.findViewById(ComponentRegistry.webView);
      this.progressBar = this.findViewById(ComponentRegistry.seekBar);
      this.bottomBar = this.findViewById(ComponentRegistry.bottomToolLayout);
      this.pager = this.findViewById(ComponentRegistry.pager);
      this.pageCountView = this.findViewById(ComponentRegistry.pageNumText);
      this.footerView = this.findViewById(ComponentRegistry.pageInChapterText);
      this.headerView = this.findViewById(ComponentRegistry.titleText);
      this.contentLayout = this.findViewById(ComponentRegistry.parentLayout);
      this.toolbar = this.findViewById(ComponentRegistry.toolbar);
      this.setSupportActionBar(this.toolbar);
      this.actionBar = this.getSupportActionBar();
      this.actionBar.setDisplayHomeAsUpEnabled(true);
      this.actionBar.setDisplayShowTitleEnabled(false);
      Drawable homeIndicator;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         homeIndicator = this.getResources().getDrawable(R.drawable.icon_arrow_back, null);
      } else {
         homeIndicator = this.getResources().getDrawable(R.drawable.icon_arrow_back);
      }

      this.actionBar.setHomeAsUpIndicator(homeIndicator);
      this.bookPath = this.getIntent().getExtras().getString("BOOK_DB_PATH");
      this.bookId = this.getIntent().getExtras().getString("BOOK_DB_BOOKID");
      Log.d("ReaderDbBookActivity", "Path: " + this.bookPath);
      // A non-numeric book id throws here, so the extras from createIntent must carry a decimal
      // id.
      this.bookIdNumber = Long.parseLong(this.bookId);
      Log.d("ReaderDbBookActivity", "BookId: " + this.bookId);
      this.coverBitmap = this.loadCover(this.bookId);
      this.tapListener = new TapTouchListener(this);
      this.linkClient = new ReaderWebViewClient(this);

      try {
         // The plist lives at "<bookId>/db/<bookId>.plist". Each key holds a list and only its
         // first value is used.
         String plistPath = SharedCore.joinPath(new String[]{this.bookId, "db", this.bookId + ".plist"});
         File plistFile = SharedCore.fileAdapter.getFile(plistPath).get();
         HashMap<String, ArrayList<String>> plist = (new PlistParser()).parsePlist(plistFile);
         this.bookName = plist.get("bookName").get(0);
         this.canTranslate = plist.get("canTranslate").get(0);
      } catch (Exception e) {
         e.printStackTrace();
         this.bookName = this.getResources().getString(R.string.reader_default_book_name);
         this.canTranslate = "true";
      }

      this.copyBookImages(this.bookId);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      Log.w("ReaderDbBookActivity", "onCreateOptionsMenu");
      this.getMenuInflater().inflate(R.menu.menu_reader, menu);
      // Kept so onBookMarkDeleted can reach the bookmark item later.
      this.optionsMenu = menu;
      // The translate button is shown only for books that allow translation, with its icon showing
      // the current convert mode.
      if(this.canTranslate.equals("true")) {
         if(ReaderSettings.convertMode == 0) {
            menu.findItem(ComponentRegistry.translateButton).setIcon(R.drawable.icon_translate_tc);
         } else {
            menu.findItem(ComponentRegistry.translateButton).setIcon(R.drawable.icon_translate_sc);
         }
      } else {
         menu.findItem(ComponentRegistry.translateButton).setVisible(false);
      }

      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public void onDestroy() {
      Log.d("epub", "onDestroy");
      // Removes the listeners and the pending auto-hide task so none of them runs after the
      // activity is gone, and closes the chapter provider's database.
      this.pager.clearOnPageChangeListeners();
      if(this.handler != null) {
         this.handler.removeCallbacks(this.hideOverlayTask);
      }

      if(this.chapterProvider != null) {
         this.chapterProvider.close();
      }

      super.onDestroy();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      Log.w("ReaderDbBookActivity", "onOptionsItemSelected");
      int itemId;
      boolean result;
      result = true;

      handled: {
         itemId = item.getItemId();
         if(itemId == android.R.id.home) {
            this.finish();
         } else {
            if(itemId == ComponentRegistry.chapterButton) {
               (new ChapterListDialog(this, R.style.ReaderDialogStyle, this.chapterProvider, this)).show();
               break handled;
            }

            if(itemId == ComponentRegistry.settingButton) {
               (new SettingDialog(this, R.style.ReaderDialogStyle, this)).show();
               break handled;
            }

            if(itemId == ComponentRegistry.translateButton) {
               // Toggles between modes 0 and 1, saves the choice and rebuilds the whole reader,
               // since chapter text and page counts depend on the mode.
               if(ReaderSettings.convertMode == 0) {
                  ReaderSettings.convertMode = 1;
                  item.setIcon(R.drawable.icon_translate_sc);
               } else {
                  ReaderSettings.convertMode = 0;
                  item.setIcon(R.drawable.icon_translate_tc);
               }

               PrefsHelper.getInstance(this.getApplicationContext()).getPrefs("YaimmPrefsFile").edit().putInt("epub_translate_lang", ReaderSettings.convertMode).apply();
               this.setupReader();
               break handled;
            }

            if(itemId == ComponentRegistry.bookmarkOpsButton) {
               // The numeric shortcut marks whether the current page already has a bookmark.
               if(item.getNumericShortcut() == 'u') {
                  // The page's per-mille progress from bookmarkPages is used to find the matching
                  // type 1 mark of this book and chapter; only the first match is deleted.
                  float pageProgress = this.bookmarkPages.get(this.currentPageIndex).intValue();
                  List<BookMark> marks = SharedCore.bookMarkDao.queryBuilder().where(BookMarkDao.Properties.BookId.eq(this.bookIdNumber)).where(BookMarkDao.Properties.Type.eq(1)).where(BookMarkDao.Properties.Index.eq(this.currentChapter)).where(BookMarkDao.Properties.Progress.eq(pageProgress)).list();
                  if(marks != null && marks.size() != 0) {
                     SharedCore.deleteBookMark(marks.get(0));
                     this.bookmarkPages.remove(this.currentPageIndex);
                     item.setIcon(R.drawable.icon_bookmark_off);
                     item.setNumericShortcut('b');
                     this.bookmarkIcon.setVisibility(View.GONE);
                  }
               } else {
                  BookMark mark = new BookMark();
                  mark.setBookId(this.bookIdNumber);
                  mark.setIndex(this.currentChapter);
                  // Progress is stored in per-mille; showChapter turns it back into a page.
                  int progress = SharedCore.toPermille(this.currentProgress);
                  mark.setProgress(progress);
                  mark.setType(1);

                  String title;
                  try {
                     // A missing or failing title lookup falls back to the numbered chapter
                     // string.
                     title = this.chapterProvider.sectionTitles.get(this.currentChapter);
                     if(title == null) {
                        title = this.getString(R.string.reader_chapter_x, this.currentChapter);
                     }
                  } catch (Exception e) {
                     title = this.getString(R.string.reader_chapter_x, this.currentChapter);
                  }

                  // The title gets the progress as a percentage with one decimal, so 0.256 adds "
                  // (25.6%)".
                  title = title + String.format(" (%.1f%%)", Float.valueOf(this.currentProgress * 100.0F));
                  mark.setUserDefinedName(title);
                  SparseArray<String> summaries = this.pageSummaries.get(this.currentChapter);
                  if(summaries != null) {
                     // Summaries are keyed by the same per-mille progress as the mark. The summary
                     // is inserted before the mark so the mark can refer to it.
                     String summaryText = summaries.get(progress);
                     if(summaryText != null) {
                        EpubSummary summary = new EpubSummary();
                        summary.setContent(summaryText);
                        SharedCore.epubSummaryDao.insert(summary);
                        mark.setEpubSummary(summary);
                     }
                  }

                  SharedCore.bookMarkDao.insert(mark);
                  int totalPages = getPageCount(this.chapterData.get(this.currentChapter));
                  // bookmarkPages is reloaded from the store after the insert so the new mark's
                  // page is included.
                  this.bookmarkPages = SharedCore.chapterBookMarks(this.bookIdNumber, this.currentChapter, totalPages);
                  item.setIcon(R.drawable.icon_bookmark_on);
                  item.setNumericShortcut('u');
                  this.bookmarkIcon.setVisibility(View.VISIBLE);
                  break handled;
               }
            } else {
               if(itemId == ComponentRegistry.bookmarkListButton) {
                  DialogFragment fragment = ReaderBookMarkListDialog.newInstance();
                  Bundle arguments = new Bundle();
                  arguments.putLong("arg-book-id", this.bookIdNumber);
                  fragment.setArguments(arguments);
                  fragment.show(this.getSupportFragmentManager(), "bookMark");
                  break handled;
               }

               result = super.onOptionsItemSelected(item);
            }
         }

         return result;
      }

      return true;
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
      Log.w("ReaderDbBookActivity", "onResume");
      if(TrackerState.tracker != null) {
         TrackerState.tracker.setScreenName("ePub_reader");
         TrackerState.tracker.send((new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()).build());
      }

      // Saves the book as the most recent one only after setupReader succeeds. If setup throws, a
      // dialog that cannot be cancelled is shown and its OK button goes to FinishOnClickListener.
      TrackerState.startCount = 100;
      this.progressBar.setOnSeekBarChangeListener(this.seekBarListener);

      try {
         this.setupReader();
         PrefsHelper.getInstance(this.getApplicationContext()).getPrefs("RecentBook").edit().putString("bookPid", this.bookId).putString("bookTitle", this.bookName).apply();
      } catch (Exception e) {
         e.printStackTrace();
         (new AlertDialog.Builder(this)).setTitle(this.getString(R.string.reader_open_error_title)).setMessage(this.getString(R.string.reader_open_error_msg)).setCancelable(false).setPositiveButton(this.getString(R.string.ok), new FinishOnClickListener(this)).show();
      }

   }

   @Override
   public void onSupportActionModeFinished(ActionMode mode) {
      super.onSupportActionModeFinished(mode);
      Log.d("ReaderDbBookActivity", "onSupportActionModeFinished");
   }

   @Override
   public void onSupportActionModeStarted(ActionMode mode) {
      super.onSupportActionModeStarted(mode);
      Log.d("ReaderDbBookActivity", "onActionModeStarted");
   }

   static {
      // Shared layout parameters: weightedParams fills the parent with weight 1, so views using it
      // in a horizontal row split the width equally, and fullSizeParams fills the parent without
      // weight.
      weightedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
      fullSizeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
   }

}
