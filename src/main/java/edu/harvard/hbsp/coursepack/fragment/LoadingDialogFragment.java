/*
 * A frameless loading dialog whose cancel-on-outside-touch flag is kept in the arguments bundle,
 * so it survives recreation. newInstance stores the flag. onCreate sets the no-frame style and
 * LoadingDialog theme before the dialog is built. onCreateView applies the flag to the dialog and
 * inflates the layout.
 */
package edu.harvard.hbsp.coursepack.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import edu.harvard.hbsp.coursepack.R;

public class LoadingDialogFragment extends DialogFragment {
    private static final String CANCELED_ON_TOUCH_OUTSIDE = "LoadingDialogFragment.canceledOnTouchOutside";

    public static LoadingDialogFragment newInstance(boolean canceledOnTouchOutside) {
        Bundle args = new Bundle();
        args.putBoolean(CANCELED_ON_TOUCH_OUTSIDE, canceledOnTouchOutside);

        LoadingDialogFragment fragment = new LoadingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect if it runs before the dialog is created, which is why it is
        // called here and not in onCreateView.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.LoadingDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes the fragment is shown as a dialog; when it is embedded as a plain fragment,
        // getDialog returns null.
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean(CANCELED_ON_TOUCH_OUTSIDE));

        return inflater.inflate(R.layout.fragment_loading_dialog, container, false);
    }
}
