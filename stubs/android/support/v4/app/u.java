// Stand-in for the support library's ListFragment (shrunk name), handing on to android.app.ListFragment.
package android.support.v4.app;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class u extends ListFragment {
    /** Has an options menu. */
    public boolean M;
    /** The host, while attached. */
    public k B;
    /** Added to its activity. */
    public boolean t;
    /** Hidden. */
    public boolean I;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The support library sets the host and the added flag when the fragment is added, before
        // onAttach; here they hold only from attach to detach.
        B = new k(getActivity());
        t = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        B = null;
        t = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        I = hidden;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        c(savedInstanceState);
        // M is read only here, so setting it after this point changes nothing, unlike the support
        // library, which reads its menu flag each time the menu is built.
        setHasOptionsMenu(M);
    }

    public void c(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyView() {
        f();
    }

    public void f() {
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        a(l, position, id);
    }

    public void a(ListView l, int position, long id) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu);
    }

    public void a(Menu menu) {
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return a(item);
    }

    public boolean a(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    public void a(ListAdapter adapter) {
        setListAdapter(adapter);
    }

    public void a(CharSequence text) {
        setEmptyText(text);
    }

    public void a(boolean shown, boolean animate) {
        if (animate) {
            setListShown(shown);
        } else {
            setListShownNoAnimation(shown);
        }
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public ListView c() {
        return getListView();
    }

    public boolean l() {
        return isResumed();
    }

    public v m() {
        return new v(getLoaderManager());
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
}
