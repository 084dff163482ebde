/*
 * A static helper that cannot be instantiated and opens the document list screen through its
 * ARouter route path.
 */
package launcher;

import com.alibaba.android.arouter.launcher.ARouter;

public final class DocumentLauncher {
    private DocumentLauncher() {
    }

    public static void launch() {
        ARouter.getInstance().build("/document/documentListActivity").navigation();
    }
}
