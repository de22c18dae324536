// Stand-in for the support library's NestedScrollingChild; android.view.View has its methods.
package android.support.v4.view;

public interface NestedScrollingChild {
}
