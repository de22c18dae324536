// Stand-in for appcompat's SearchView.OnCloseListener (obfuscated name ge).
package android.support.v7.widget;

public interface ge {
    boolean onClose();
}
