// Stand-in for appcompat's SearchView.OnQueryTextListener (obfuscated name gd).
package android.support.v7.widget;

public interface gd {
    boolean onQueryTextSubmit(String query);

    boolean onQueryTextChange(String newText);
}
