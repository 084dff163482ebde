// Stand-in for androidx.fragment:fragment (Google Maven only): fragment operations that its FragmentManager runs on commit.
package androidx.fragment.app;

import java.util.ArrayList;

public class FragmentTransaction {
    private static final int REPLACE = 0, ADD = 1, REMOVE = 2, SHOW = 3, HIDE = 4;
    private final FragmentManager fm;
    private final ArrayList<Object[]> ops = new ArrayList<>();
    private int enter, exit;

    FragmentTransaction(FragmentManager fm) {
        this.fm = fm;
    }

    private FragmentTransaction op(int cmd, int containerId, Fragment f, String tag) {
        if (cmd <= ADD) {
            if (tag != null) {
                f.tag = tag;
            }
            if (containerId != 0) {
                f.containerId = f.fragmentId = containerId;
            }
        }
        ops.add(new Object[]{cmd, f, enter, exit});
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return op(ADD, containerViewId, fragment, null);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        return op(ADD, containerViewId, fragment, tag);
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return op(ADD, 0, fragment, tag);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return op(REPLACE, containerViewId, fragment, null);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        return op(REPLACE, containerViewId, fragment, tag);
    }

    public FragmentTransaction remove(Fragment fragment) {
        return op(REMOVE, 0, fragment, null);
    }

    public FragmentTransaction show(Fragment fragment) {
        return op(SHOW, 0, fragment, null);
    }

    public FragmentTransaction hide(Fragment fragment) {
        return op(HIDE, 0, fragment, null);
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        this.enter = enter;
        this.exit = exit;
        return this;
    }

    /**
     * Nothing marks the transaction as committed, so a second commit here runs its operations
     * again; the library throws IllegalStateException on a second commit.
     */
    public int commit() {
        if (fm.stateSaved()) {
            throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        }
        fm.enqueue(this);
        return -1;
    }

    public int commitAllowingStateLoss() {
        fm.enqueue(this);
        return -1;
    }

    void run() {
        for (Object[] op : ops) {
            Fragment f = (Fragment) op[1];
            int in = (Integer) op[2];
            int out = (Integer) op[3];
            switch ((Integer) op[0]) {
                case REPLACE:
                    for (Fragment old : fm.getFragments()) {
                        if (old != f && old.containerId == f.containerId) {
                            fm.remove(old, out);
                        }
                    }
                    if (fm.getFragments().contains(f)) {
                        break;
                    }
                case ADD:
                    fm.add(f, in);
                    break;
                case REMOVE:
                    fm.remove(f, out);
                    break;
                case SHOW:
                    fm.show(f, in);
                    break;
                default:
                    fm.hide(f, out);
            }
        }
    }
}
