/*
 * Static shared fields for an analytics Tracker and start and stop counts, which begin as null and
 * zero.
 */
package tw.rallanex.sharedata.helper;

/**
 * Analytic service 的狀態參數
 */
public final class TrackerState {
    public static com.google.android.gms.analytics.Tracker tracker = null;
    public static int startCount = 0;
    public static int stopCount = 0;
}
