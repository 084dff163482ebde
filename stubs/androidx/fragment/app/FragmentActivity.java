// Stand-in for androidx.fragment:fragment (Google Maven only): an Activity hosting support fragments, with a lifecycle and a ViewModelStore.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Extends Activity directly; the library's FragmentActivity extends ComponentActivity, so the
 * OnBackPressedDispatcher, ActivityResultRegistry, SavedStateRegistry and the activity's own
 * registerForActivityResult are absent here.
 */
public class FragmentActivity extends Activity implements LifecycleOwner, ViewModelStoreOwner {
    private static final String FRAGMENTS = "android:support:fragments";
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private final FragmentManager fragments = new FragmentManager(this, null);
    /**
     * Pending requests live only in this instance, so a result arriving after recreation falls
     * through to super; the library's registry saves pending keys in the instance state.
     */
    private final SparseArray<Object[]> requests = new SparseArray<>();
    private int nextRequest = 0x10000;
    private ViewModelStore store;

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    public ViewModelStore getViewModelStore() {
        if (store == null) {
            Object last = getLastNonConfigurationInstance();
            store = last instanceof ViewModelStore ? (ViewModelStore) last : new ViewModelStore();
        }
        return store;
    }

    /**
     * Returns the store itself and stays overridable; in the library this method is final, wraps
     * the store in a holder, and subclasses use onRetainCustomNonConfigurationInstance.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return store;
    }

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return "fragment".equals(name) ? fragments.factory.onCreateView(parent, name, context, attrs)
                : super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fragments.restore(this, savedInstanceState.getParcelableArrayList(FRAGMENTS, Bundle.class));
        }
        fragments.dispatch(FragmentManager.CREATED);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.stateSaved = false;
        fragments.dispatch(FragmentManager.ACTIVITY_CREATED);
        fragments.dispatch(FragmentManager.STARTED);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fragments.stateSaved = false;
        fragments.dispatch(FragmentManager.RESUMED);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        fragments.dispatch(FragmentManager.STARTED);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        fragments.dispatch(FragmentManager.ACTIVITY_CREATED);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragments.dispatch(FragmentManager.INIT);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        if (store != null && !isChangingConfigurations()) {
            store.clear();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fragments.stateSaved = true;
        outState.putParcelableArrayList(FRAGMENTS, fragments.save());
    }

    private int request(Object target, Object extra) {
        requests.put(nextRequest, new Object[]{target, extra});
        return nextRequest++;
    }

    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        startActivityForResult(intent, request(fragment, requestCode));
    }

    void requestPermissionsFromFragment(Fragment fragment, String[] permissions, int requestCode) {
        requestPermissions(permissions, request(fragment, requestCode));
    }

    <I, O> void launch(ActivityResultContract<I, O> contract, I input, ActivityResultCallback<O> callback) {
        O now = contract.getSynchronousResult(this, input);
        if (now != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onActivityResult(now));
            return;
        }
        Intent intent = contract.createIntent(this, input);
        int code = request(callback, contract);
        // Only the permission action is special-cased; the library's registry also routes the
        // IntentSenderRequest action to startIntentSenderForResult.
        if (RequestPermission.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            requestPermissions(intent.getStringArrayExtra(RequestPermission.EXTRA_PERMISSIONS), code);
        } else {
            startActivityForResult(intent, code);
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(Object[] r, int resultCode, Intent data) {
        ((ActivityResultCallback<Object>) r[0]).onActivityResult(((ActivityResultContract<?, ?>) r[1]).parseResult(resultCode, data));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Object[] r = requests.get(requestCode);
        if (r == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        requests.remove(requestCode);
        if (r[0] instanceof Fragment) {
            ((Fragment) r[0]).onActivityResult((Integer) r[1], resultCode, data);
        } else {
            deliver(r, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Object[] r = requests.get(requestCode);
        if (r == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        requests.remove(requestCode);
        if (r[0] instanceof Fragment) {
            ((Fragment) r[0]).onRequestPermissionsResult((Integer) r[1], permissions, grantResults);
        } else {
            deliver(r, RESULT_OK, new Intent().putExtra(RequestPermission.EXTRA_PERMISSION_GRANT_RESULTS, grantResults));
        }
    }
}
