// Stand-in for androidx.fragment:fragment (Google Maven only): keeps the added fragments, runs transactions and moves fragments with their host's state.
package androidx.fragment.app;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    static final int INIT = 0, CREATED = 1, ACTIVITY_CREATED = 2, STARTED = 3, RESUMED = 4;
    private final FragmentActivity host;
    private final Fragment parent;
    private final ArrayList<Fragment> added = new ArrayList<>();
    private final ArrayList<FragmentTransaction> pending = new ArrayList<>();
    private boolean executing, destroyed;
    int state;
    boolean stateSaved;
    final LayoutInflater.Factory2 factory = new LayoutInflater.Factory2() {
        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            return "fragment".equals(name) ? inflate(parent, context, attrs) : null;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return null;
        }
    };

    FragmentManager(FragmentActivity host, Fragment parent) {
        this.host = host;
        this.parent = parent;
        if (parent != null) {
            state = parent.state;
        }
    }

    FragmentActivity host() {
        return parent != null ? parent.host : host;
    }

    ViewGroup container(int id) {
        return parent == null ? host.findViewById(id) : parent.view == null ? null : parent.view.findViewById(id);
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /**
     * Searches only the added fragments, newest first; the library also falls back to its active
     * fragments that are no longer added.
     */
    public Fragment findFragmentById(int id) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (added.get(i).fragmentId == id) {
                return added.get(i);
            }
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        for (int i = added.size() - 1; tag != null && i >= 0; i--) {
            if (tag.equals(added.get(i).tag)) {
                return added.get(i);
            }
        }
        return null;
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(added);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    boolean stateSaved() {
        return parent != null ? parent.fm != null && parent.fm.stateSaved() : stateSaved;
    }

    void dispatch(int newState) {
        state = newState;
        destroyed = newState == INIT;
        for (Fragment f : new ArrayList<>(added)) {
            if (f.fm == this) {
                f.moveTo(newState);
            }
        }
    }

    /**
     * Runs the transaction at once on the calling thread, with commits made during it queued and
     * run right after. The library's commit only schedules the transaction to run later on the
     * host's main thread, as commitNow or executePendingTransactions would force.
     */
    void enqueue(FragmentTransaction transaction) {
        if (destroyed) {
            throw new IllegalStateException("FragmentManager has been destroyed");
        }
        pending.add(transaction);
        if (executing) {
            return;
        }
        executing = true;
        try {
            while (!pending.isEmpty()) {
                pending.remove(0).run();
            }
        } finally {
            executing = false;
        }
    }

    private void attach(Fragment f) {
        f.fm = this;
        f.added = true;
        f.removing = false;
        added.add(f);
    }

    void add(Fragment f, int anim) {
        if (added.contains(f)) {
            throw new IllegalStateException("Fragment already added: " + f);
        }
        attach(f);
        f.moveTo(state);
        if (f.view != null) {
            animate(f, f.view, true, anim, null);
        }
    }

    void remove(Fragment f, int anim) {
        if (!added.remove(f)) {
            return;
        }
        f.added = false;
        f.removing = true;
        f.exitAnim = anim;
        f.moveTo(INIT);
        f.fm = null;
    }

    void show(Fragment f, int anim) {
        if (!f.hidden) {
            return;
        }
        f.hidden = false;
        if (f.view != null) {
            f.view.setVisibility(View.VISIBLE);
            animate(f, f.view, true, anim, null);
        }
        f.onHiddenChanged(false);
    }

    void hide(Fragment f, int anim) {
        if (f.hidden) {
            return;
        }
        f.hidden = true;
        View v = f.view;
        if (v != null) {
            animate(f, v, false, anim, () -> {
                if (f.hidden) {
                    v.setVisibility(View.GONE);
                }
            });
        }
        f.onHiddenChanged(true);
    }

    void animate(Fragment f, View v, boolean enter, int res, Runnable end) {
        Animator a = f.onCreateAnimator(0, enter, res);
        // Only property Animator resources are tried here. A resource that loads only as a view
        // Animation gives no animation, so the end action runs at once. The library also plays
        // such Animation resources.
        if (a == null && res != 0) {
            try {
                a = AnimatorInflater.loadAnimator(v.getContext(), res);
            } catch (RuntimeException e) {
                a = null;
            }
        }
        if (a == null) {
            if (end != null) {
                end.run();
            }
            return;
        }
        a.setTarget(v);
        if (end != null) {
            a.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeListener(this);
                    end.run();
                }
            });
        }
        a.start();
    }

    private View inflate(View parentView, Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.name, android.R.attr.id, android.R.attr.tag});
        String cls = a.getString(0);
        int id = a.getResourceId(1, View.NO_ID);
        String tag = a.getString(2);
        a.recycle();
        if (cls == null) {
            cls = attrs.getAttributeValue(null, "class");
        }
        Fragment f = id != View.NO_ID ? findFragmentById(id) : findFragmentByTag(tag);
        if (f == null) {
            f = Fragment.instantiate(context, cls);
            f.fromLayout = true;
            f.fragmentId = id;
            f.containerId = parentView != null ? parentView.getId() : 0;
            f.tag = tag;
            attach(f);
        }
        if (f.state < CREATED) {
            f.moveTo(CREATED);
        }
        if (f.view == null) {
            f.createView((ViewGroup) parentView);
        }
        if (f.view == null) {
            throw new IllegalStateException("Fragment " + cls + " did not create a view.");
        }
        if (state > f.state) {
            f.moveTo(state);
        }
        if (id != View.NO_ID) {
            f.view.setId(id);
        }
        if (f.view.getTag() == null) {
            f.view.setTag(tag);
        }
        return f.view;
    }

    ArrayList<Bundle> save() {
        ArrayList<Bundle> list = new ArrayList<>();
        for (Fragment f : added) {
            Bundle b = new Bundle();
            Bundle s = new Bundle();
            f.onSaveInstanceState(s);
            b.putString("class", f.getClass().getName());
            b.putString("tag", f.tag);
            b.putInt("container", f.containerId);
            b.putInt("id", f.fragmentId);
            b.putBoolean("hidden", f.hidden);
            b.putBoolean("fromLayout", f.fromLayout);
            b.putBundle("args", f.getArguments());
            b.putBundle("state", s);
            b.putParcelableArrayList("children", f.getChildFragmentManager().save());
            list.add(b);
        }
        return list;
    }

    void restore(Context context, ArrayList<Bundle> list) {
        for (int i = 0; list != null && i < list.size(); i++) {
            Bundle b = list.get(i);
            Fragment f = Fragment.instantiate(context, b.getString("class"));
            f.tag = b.getString("tag");
            f.containerId = b.getInt("container");
            f.fragmentId = b.getInt("id");
            f.hidden = b.getBoolean("hidden");
            f.fromLayout = b.getBoolean("fromLayout");
            f.setArguments(b.getBundle("args"));
            f.savedState = b.getBundle("state");
            f.getChildFragmentManager().restore(context, b.getParcelableArrayList("children", Bundle.class));
            attach(f);
        }
    }
}
