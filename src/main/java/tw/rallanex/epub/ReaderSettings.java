/*
 * Holds layout and colour settings as static state shared by the reader. updateScreenMetrics must
 * run before a DbBookAdapter is built, since columnWidth and pageHeight are 0 until then. Example:
 * a 1080×1920 px portrait screen at density 3 gives 360×640 dp, so columnWidth is 350 and
 * pageHeight is 640; in landscape the column is half the width minus 10.
 */
package tw.rallanex.epub;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

public final class ReaderSettings {
	public static boolean isLandscape = false;
	
	public static float columnWidth;
	
	public static float pageHeight;
	
	public static String backgroundColor = "#f2e4ca";
	
	public static String textColor = "#604c3f";
	
	/**
	 * 0 keeps text as stored; any other value sends page HTML through TextConverter.
	 */
	public static int convertMode = 0;
	
	private static DisplayMetrics displayMetrics;
	
	private static float density;
	
	private static int screenHeightPx;
	private static int screenWidthPx;
	
	private static float screenHeightDp;
	private static float screenWidthDp;
	
	public static void updateScreenMetrics(Context context, DisplayMetrics dm) {
		displayMetrics = dm;
		density = displayMetrics.density;
		
		// get screen real size in pixel
		screenHeightPx = displayMetrics.heightPixels;
		screenWidthPx = displayMetrics.widthPixels;

		// Pixels are divided by density to give dp, the unit used for the column and page sizes.
		screenHeightDp = (float) screenHeightPx / density;
		screenWidthDp = (float) screenWidthPx / density;

		Log.v("YaimmStatic", "screen_height_dp: " + screenHeightDp);
		Log.v("YaimmStatic", "screen_width_dp: " + screenWidthDp);
		
		// 配置欄位寬度
		Configuration configuration = context.getResources().getConfiguration();
		if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			columnWidth = screenWidthDp - 10f;
			pageHeight = screenHeightDp;
			isLandscape = false;
		}
		else {
			// In landscape the column width is half the screen width less 10, and the page height
			// stays the full height.
			columnWidth = (screenWidthDp / 2f) - 10f;
			pageHeight = screenHeightDp;
			isLandscape = true;
		}
	}
}
