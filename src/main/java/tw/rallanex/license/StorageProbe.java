/*
 * Single check a storage probe answers: whether local books are present.
 */
package tw.rallanex.license;

public interface StorageProbe {
    boolean hasLocalBooks();
}
