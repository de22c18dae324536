/*
 * Holds int IDs of menu resources for MenuInflater.inflate; 2131755011 and 2131755012 have no
 * field here.
 */
package se.lanteno.dynapp;

public final class R$menu {
    public static final int add = 2131755008;
    public static final int calendar = 2131755009;
    public static final int list_search = 2131755010;
    public static final int share = 2131755013;
    public static final int text = 2131755014;
    public static final int web_navigation_menu = 2131755015;
}
