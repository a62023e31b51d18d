package tw.rallanex.yaimmreader.ui.dialog.file_management;

import java.util.ArrayList;

/**
 * 檔案管理畫面回調：FileManagementAdapter 在勾選改變或移除後回報目前被選擇的書籍路徑
 */
public interface FileManagementView {
    void updateSelection(ArrayList<String> selectedPaths);
}
