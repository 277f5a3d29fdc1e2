// Stand-in for the support library's Loader (shrunk name): the type the loader callbacks return;
// the loader itself is an android.content.Loader (see d).
package android.support.v4.a;

public interface e<D> {
}
