// Stand-in for androidx.fragment:fragment (Google Maven only): a fragment whose lifecycle its FragmentManager runs.
package androidx.fragment.app;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * Only a LifecycleOwner in this stub; the library Fragment is also a ViewModelStoreOwner and
 * SavedStateRegistryOwner, and has getViewLifecycleOwner, setRetainInstance, menu callbacks and
 * onViewStateRestored.
 */
public class Fragment implements LifecycleOwner {
    private static final Lifecycle.Event[] UP = {null, Lifecycle.Event.ON_CREATE, null, Lifecycle.Event.ON_START, Lifecycle.Event.ON_RESUME};
    private static final Lifecycle.Event[] DOWN = {null, Lifecycle.Event.ON_DESTROY, null, Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_PAUSE};
    private LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private FragmentManager child;
    private Bundle arguments;
    FragmentActivity host;
    FragmentManager fm;
    int state, containerId, fragmentId, exitAnim;
    String tag;
    boolean added, hidden, fromLayout, removing;
    View view;
    ViewGroup container;
    Bundle savedState;

    /**
     * Failures become IllegalStateException here; the library instantiates through FragmentFactory
     * and throws Fragment.InstantiationException.
     */
    static Fragment instantiate(Context context, String className) {
        try {
            return (Fragment) context.getClassLoader().loadClass(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to instantiate fragment " + className, e);
        }
    }

    void moveTo(int target) {
        while (state < target) {
            if (state == FragmentManager.INIT) {
                host = fm.host();
                if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                    lifecycle = new LifecycleRegistry(this);
                }
                onAttach(host);
                onCreate(savedState);
            } else if (state == FragmentManager.CREATED) {
                if (view == null && !fromLayout) {
                    createView(null);
                }
                onActivityCreated(savedState);
                savedState = null;
            } else if (state == FragmentManager.ACTIVITY_CREATED) {
                onStart();
            } else {
                onResume();
            }
            state++;
            if (UP[state] != null) {
                lifecycle.handleLifecycleEvent(UP[state]);
            }
            if (child != null) {
                child.dispatch(state);
            }
        }
        while (state > target) {
            if (child != null) {
                child.dispatch(state - 1);
            }
            if (DOWN[state] != null) {
                lifecycle.handleLifecycleEvent(DOWN[state]);
            }
            if (state == FragmentManager.RESUMED) {
                onPause();
            } else if (state == FragmentManager.STARTED) {
                onStop();
            } else if (state == FragmentManager.ACTIVITY_CREATED) {
                destroyView();
            } else {
                onDestroy();
                onDetach();
                host = null;
                child = null;
            }
            state--;
        }
    }

    void createView(ViewGroup layoutParent) {
        container = layoutParent != null ? layoutParent : containerId != 0 ? fm.container(containerId) : null;
        if (layoutParent == null && containerId != 0 && container == null) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(containerId) + " for fragment " + this);
        }
        view = onCreateView(inflater(), container, savedState);
        if (view == null) {
            return;
        }
        if (layoutParent == null && container != null) {
            container.addView(view);
        }
        if (hidden) {
            view.setVisibility(View.GONE);
        }
        onViewCreated(view, savedState);
    }

    private void destroyView() {
        onDestroyView();
        View v = view;
        ViewGroup c = container;
        view = null;
        container = null;
        if (v != null && c != null) {
            if (removing) {
                fm.animate(this, v, false, exitAnim, () -> c.removeView(v));
            } else {
                c.removeView(v);
            }
        }
    }

    /**
     * Package-private here; the library exposes this as the overridable
     * onGetLayoutInflater(Bundle) and getLayoutInflater().
     */
    LayoutInflater inflater() {
        LayoutInflater inflater = LayoutInflater.from(host).cloneInContext(host);
        inflater.setFactory2(getChildFragmentManager().factory);
        return inflater;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /**
     * Accepts new arguments at any time; the library throws IllegalStateException once the
     * fragment is added and its state is saved.
     */
    public void setArguments(Bundle args) {
        arguments = args;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public String getTag() {
        return tag;
    }

    public int getId() {
        return fragmentId;
    }

    public FragmentActivity getActivity() {
        return host;
    }

    public Context getContext() {
        return host;
    }

    public FragmentActivity requireActivity() {
        if (host == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return host;
    }

    public Context requireContext() {
        return requireActivity();
    }

    public Resources getResources() {
        return requireContext().getResources();
    }

    public String getString(int resId) {
        return requireContext().getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return requireContext().getString(resId, formatArgs);
    }

    public View getView() {
        return view;
    }

    public boolean isAdded() {
        return host != null && added;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isVisible() {
        return isAdded() && !hidden && view != null && view.getWindowToken() != null && view.getVisibility() == View.VISIBLE;
    }

    public FragmentManager getParentFragmentManager() {
        if (fm == null) {
            throw new IllegalStateException("Fragment " + this + " not associated with a fragment manager.");
        }
        return fm;
    }

    /**
     * Created lazily even before attach; the library throws IllegalStateException while the
     * fragment has no host.
     */
    public FragmentManager getChildFragmentManager() {
        if (child == null) {
            child = new FragmentManager(null, this);
        }
        return child;
    }

    public void startActivity(Intent intent) {
        requireActivity().startActivity(intent);
    }

    public void startActivity(Intent intent, Bundle options) {
        requireActivity().startActivity(intent, options);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        requireActivity().startActivityFromFragment(this, intent, requestCode);
    }

    public void requestPermissions(String[] permissions, int requestCode) {
        requireActivity().requestPermissionsFromFragment(this, permissions, requestCode);
    }

    /**
     * Allowed at any lifecycle state here, with pending results held only by the hosting activity
     * instance; the library throws IllegalStateException past the CREATED state and keeps results
     * in an ActivityResultRegistry across recreation.
     */
    public <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                requireActivity().launch(contract, input, callback);
            }
        };
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        return null;
    }
}
