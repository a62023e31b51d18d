/*
 * Keeps FileManagementAdapter's selectedPaths in step with taps on each row's CircleCheckView,
 * then hands the whole list to the adapter's callback.
 */
package tw.rallanex.yaimmreader.ui.adapter;

import tw.rallanex.yaimmreader.ui.widget.circlecheck.CircleCheckView;

final class FileCheckListener implements CircleCheckView.OnCheckedChangeListener {
    /* Variables */

    /**
     * 相對應的 FileManagementAdapter
     */
    private FileManagementAdapter adapter;

    /* Constructor */

    /**
     * 首要建構式
     * @param adapter 相對應的 FileManagementAdapter
     */
    FileCheckListener(FileManagementAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CircleCheckView view, boolean isChecked) {
        // Only a pressed view counts, so a setChecked call made while a row is being bound does
        // not change the selection.
        if (view.isPressed()) {
            // The view's id was set to its row position during binding, so it indexes the
            // adapter's files.
            String path = adapter.files.get(view.getId()).getPath();
            if (isChecked) {
                // The contains check keeps each path in the list at most once.
                if (!adapter.selectedPaths.contains(path)) adapter.selectedPaths.add(path);
            } else {
                adapter.selectedPaths.remove(path);
            }

            // 儲存被選中的列表
            adapter.callback.updateSelection(adapter.selectedPaths);
        }
    }
}
