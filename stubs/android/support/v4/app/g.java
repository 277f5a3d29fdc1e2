// Stand-in for the support library's DialogFragment (shrunk name), handing on to
// android.app.DialogFragment.
package android.support.v4.app;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

public class g extends DialogFragment {
    public Bundle p;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return c();
    }

    public Dialog c() {
        return super.onCreateDialog(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        p = getArguments();
        a(context);
    }

    public void a(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    public void a(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // As the support library does, the fragment's own cancel and dismiss listeners replace any
        // that c() set on its dialog (the framework would refuse them).
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnCancelListener(null);
            dialog.setOnDismissListener(null);
        }
        super.onActivityCreated(savedInstanceState);
    }

    public void e(Bundle args) {
        p = args;
        setArguments(args);
    }

    public i i() {
        return (i) getActivity();
    }

    public Resources j() {
        return getResources();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public void a(m manager, String tag) {
        show(manager.manager, tag);
    }

    public void a(boolean allowStateLoss) {
        if (allowStateLoss) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }

    public void b(boolean cancelable) {
        setCancelable(cancelable);
    }
}
