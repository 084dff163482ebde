/*
 * Opens the policy screen through ARouter with a title and a URL.
 */
package web;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Shows a web page (terms, privacy policy, user experience plan) in the app's policy screen.
 */
public class WebPageLauncher {

    public static void open(String title, String url) {
        // The title and URL travel as string extras under policy_extra_key and policy_extra_url.
        ARouter.getInstance().build("/settings/PolicyActivity")
                .withString("policy_extra_key", title)
                .withString("policy_extra_url", url)
                .navigation();
    }
}
