/*
 * Hosts a map view and a list view of the same action as two child fragments stacked in one
 * container, showing one at a time and swapping them from an options menu item. Both are created
 * through UIBuilder from copies of this fragment's action, renamed "view-map" and "view-list" with
 * CONTAINED affinity and this action as origin. They are added under those same names as tags, so
 * a recreated view finds the restored fragments instead of adding duplicates. mShowingBack records
 * whether the list is visible and chooses which menu resource is inflated.
 */
package se.lanteno.dynapp.view;

import android.os.Bundle;
import android.support.v4.app.as;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.UIBuilder;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;
import se.lanteno.dynapp.maps.R;

public class PlacesFragment extends DynappBaseFragment {
	/**
	 * True while the list is shown and false while the map is shown.
	 */
	private boolean mShowingBack = false;
	private ListFragment listFragment;
	private MapFragment mapFragment;

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // placeslist is inflated while the list is shown and placesmap while the map is shown.
        inflater.inflate(mShowingBack ? R.menu.placeslist : R.menu.placesmap, menu);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.places, (ViewGroup)rootView.findViewById(R.id.content), true);
		
		as childManager = getChildFragmentManager();
		FragmentTransaction transaction = childManager.beginTransaction();
		
		UIBuilder uiBuilder = UIBuilderFactory.getInstance(getActivity());
        mapFragment = (MapFragment) childManager.findFragmentByTag("view-map");
        if (mapFragment == null) {
            mapFragment = (MapFragment) uiBuilder.createFragment(new Action.Builder().fromAction(getDynappAction())
                    .setAction("view-map").setAffinity(ViewAffinity.CONTAINED).setOriginAction(getDynappAction()).build(getActivity()));
            transaction.add(R.id.placesContainer, mapFragment, "view-map");
        }
        listFragment = (ListFragment) childManager.findFragmentByTag("view-list");
        if (listFragment == null) {
            listFragment = (ListFragment) uiBuilder.createFragment(new Action.Builder().fromAction(getDynappAction())
                    .setAction("view-list").setAffinity(ViewAffinity.CONTAINED).setOriginAction(getDynappAction()).build(getActivity()));
            transaction.add(R.id.placesContainer, listFragment, "view-list");
            // A newly added list starts hidden, so the map is what appears first.
            transaction.hide(listFragment);
            mShowingBack = false;
        } else {
            // After recreation the state is taken from whether the restored list fragment is
            // hidden, so the menu matches what is on screen.
            mShowingBack = !listFragment.isHidden();
        }
		// One commit adds whichever fragments were newly created.
		transaction.commit();

		// Without this call, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);
		
		return addHeaderAndFooter(rootView);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (R.id.flip == item.getItemId()) {
	        flipCard();
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	

    private void flipCard() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The arguments are enter, exit, pop-enter and pop-exit animations, so the incoming
        // fragment grows and the outgoing one shrinks.
        transaction.setCustomAnimations(R.anim.grow_from_middle, R.anim.shrink_to_middle, R.anim.shrink_to_middle, R.anim.grow_from_middle);

        if (mShowingBack) {
        	mShowingBack = false;

            transaction.show(mapFragment);
            transaction.hide(listFragment);
        }
        else {
        	mShowingBack = true;

            transaction.show(listFragment);
            transaction.hide(mapFragment);
        }

        transaction.commit();
        // The menu is invalidated so onCreateOptionsMenu runs again and inflates the menu for the
        // new state.
        getActivity().supportInvalidateOptionsMenu();
    }
    
    public static class Creator implements ViewCreator {
        @Override
        public PlacesFragment create(Action action) {
            return (PlacesFragment) PlacesFragment.prepareFragment(new PlacesFragment(), action);
        }

        @Override
        public ViewAffinity defaultAffinity() {
            return ViewAffinity.DETAIL;
        }
    }

}
