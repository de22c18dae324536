// Stand-in for the support library's DialogFragment (real name); the same class as ae.
package android.support.v4.app;

public class DialogFragment extends ae {
    public static final int STYLE_NO_TITLE = 1;
}
