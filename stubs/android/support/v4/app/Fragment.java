// Stand-in for the support library's Fragment (not served): arouter-compiler looks this type up when it generates routes.
package android.support.v4.app;

/**
 * An empty class in this stub, unlike the support library's Fragment with its full API.
 */
public class Fragment {
}
