// Stand-in for androidx.fragment:fragment (Google Maven only): a fragment shown in its own Dialog while started.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * There is no setStyle, setShowsDialog, showNow or show(FragmentTransaction) in this stub, so the
 * dialog is always used, unlike the library, where setShowsDialog(false) makes this an ordinary
 * fragment.
 */
public class DialogFragment extends Fragment implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    private Dialog dialog;
    private boolean cancelable = true, dismissed, viewDestroyed;

    public void show(FragmentManager manager, String tag) {
        dismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    public void dismiss() {
        dismiss(false);
    }

    public void dismissAllowingStateLoss() {
        dismiss(true);
    }

    private void dismiss(boolean allowStateLoss) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        viewDestroyed = true;
        FragmentTransaction t = getParentFragmentManager().beginTransaction().remove(this);
        if (allowStateLoss) {
            t.commitAllowingStateLoss();
        } else {
            t.commit();
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * A plain Dialog with no theme here; the library passes getTheme() as the dialog's theme.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireContext());
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    @Override
    LayoutInflater inflater() {
        if (dialog == null) {
            dialog = onCreateDialog(savedState);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(this);
            dialog.setOnDismissListener(this);
            viewDestroyed = false;
        }
        return super.inflater().cloneInContext(dialog.getContext());
    }

    @Override
    void createView(ViewGroup layoutParent) {
        super.createView(layoutParent);
        if (view != null) {
            dialog.setContentView(view);
        }
        dialog.setOwnerActivity(host);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog != null) {
            viewDestroyed = false;
            dialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null) {
            viewDestroyed = true;
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            if (!dismissed) {
                onDismiss(dialog);
            }
            dialog = null;
        }
    }

    @Override
    public void onCancel(DialogInterface d) {
    }

    @Override
    public void onDismiss(DialogInterface d) {
        if (!viewDestroyed) {
            dismiss(true);
        }
    }
}
