// Stand-in for the support library's GestureDetectorCompat (shrunk name), handing on to
// android.view.GestureDetector.
package android.support.v4.d;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class a {
    public final b a;

    public a(Context context, GestureDetector.OnGestureListener listener) {
        a = new b(new GestureDetector(context, listener));
    }

    public static final class b {
        private final GestureDetector detector;

        b(GestureDetector detector) {
            this.detector = detector;
        }

        public boolean a(MotionEvent event) {
            return detector.onTouchEvent(event);
        }
    }
}
