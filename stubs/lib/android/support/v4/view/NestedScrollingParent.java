// Stand-in for the support library's NestedScrollingParent; android.view.ViewGroup has its methods.
package android.support.v4.view;

public interface NestedScrollingParent {
}
