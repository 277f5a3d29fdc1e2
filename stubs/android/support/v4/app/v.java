// Stand-in for the support library's LoaderManager (shrunk name), handing on to android.app.LoaderManager.
package android.support.v4.app;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

public class v {
    final LoaderManager manager;

    v(LoaderManager manager) {
        this.manager = manager;
    }

    public void a(final a callbacks) {
        // The loader id is always 0 and the arguments null, unlike initLoader, which takes both.
        manager.initLoader(0, null, new LoaderManager.LoaderCallbacks<Object>() {
            @SuppressWarnings("unchecked")
            @Override
            public Loader<Object> onCreateLoader(int id, Bundle args) {
                return (Loader<Object>) callbacks.a_();
            }

            @Override
            public void onLoadFinished(Loader<Object> loader, Object data) {
                callbacks.a(data);
            }

            @Override
            public void onLoaderReset(Loader<Object> loader) {
                callbacks.b_();
            }
        });
    }

    /** Loader callbacks: a_() creates the loader, a(data) load finished, b_() reset. */
    public interface a {
        android.support.v4.a.e<?> a_();

        void a(Object data);

        void b_();
    }
}
