// Stand-in for androidx.activity:activity (Google Maven only): receives the parsed result of a contract.
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
