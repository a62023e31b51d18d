/*
 * Lists where a resource lives, each with a fixed int id used when a descriptor is stored in its
 * flat form.
 */
package tw.rallanex.files;

public enum ResLocation {
    NOT_EXIST(-1),    // 不存在任何分類
    INTERNAL(0),      // app 資料夾
    EXTERNAL(1);      // 外部儲存系統

    private int mId;

    ResLocation(int id) {
        this.mId = id;
    }

    /**
     * Every other id, -1 included, maps to NOT_EXIST.
     */
    public static ResLocation parseIndex(int index) {
        switch (index) {
            case 0:
                return INTERNAL;
            case 1:
                return EXTERNAL;
            default:
                return NOT_EXIST;
        }
    }

    public final int index() {
        return mId;
    }
}
