/*
 * Holds one lazily created instance with no state; the first getInstance call creates it and later
 * calls return that same object.
 */
package tw.rallanex.sharedata.helper;

public final class AppSingleton {
    private static AppSingleton instance = null;

    private AppSingleton() {
    }

    public static AppSingleton getInstance() {
        if (instance == null) {
            instance = new AppSingleton();
        }
        return instance;
    }
}
