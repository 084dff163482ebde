/*
 * A dialog that only shows the purchase-guide layout; its close view dismisses it, and nothing in
 * it returns a result.
 */
package com.renvivex.swstclient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.renvivex.swstclient.R;

/**
 * Tells the user that the feature needs the receiver's membership to be purchased.
 */
public class PurchaseGuideFragment extends DialogFragment {

    public static PurchaseGuideFragment newInstance() {
        return new PurchaseGuideFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_purchase_guide, container, false);
        // The only handler wired up; dismiss removes the dialog and passes nothing back to the
        // caller.
        root.findViewById(R.id.purchase_guide_close).setOnClickListener(v -> dismiss());
        return root;
    }
}
