/*
 * ViewCreator for LinearLayoutFragment: it reports FULLSCREEN as the default affinity and builds
 * each fragment through DynappBaseFragment.prepareFragment with the given action, casting the
 * returned fragment back.
 */
package se.lanteno.dynapp.view.layout;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;
import se.lanteno.dynapp.view.DynappBaseFragment;

public class LinearLayoutFragment$Creator implements ViewCreator
{
  public ViewAffinity defaultAffinity()
  {
    return ViewAffinity.FULLSCREEN;
  }

  public LinearLayoutFragment create(Action action)
  {
    return (LinearLayoutFragment)DynappBaseFragment.prepareFragment(new LinearLayoutFragment(), action);
  }
}
