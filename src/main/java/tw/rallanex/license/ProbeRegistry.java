/*
 * Static registries of storage probes and markers keyed by integer; registerProbes fills key 44 in
 * both and must run before probes is read.
 */
package tw.rallanex.license;

import android.util.SparseArray;

public final class ProbeRegistry {
    public static final SparseArray<StorageProbe> probes = new SparseArray<>();
    private static SparseArray<Object> markers = new SparseArray<>();

    public static void registerProbes() {
        // A repeated call replaces the entries under 44 with new instances.
        probes.put(44, new ExternalStorageProbe());
        markers.put(44, new Marker());
    }
}
