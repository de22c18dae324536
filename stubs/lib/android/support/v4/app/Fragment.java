// Stand-in for the support library's Fragment: a plain class composing a platform fragment (Host) that runs its lifecycle.
package android.support.v4.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Unlike the support library's Fragment, this class is not itself a fragment: the platform manager
 * only ever holds host(), and a support fragment it re-creates is built again by reflection from
 * the class name kept in the arguments, so a public no-argument constructor is required.
 */
public class Fragment {
    private static final String CLASS = "android.support:class";
    private static final String ARGS = "android.support:args";

    Host host;

    /**
     * The platform fragment, made on first use. Its arguments carry this class name, so a host the
     * platform re-creates can re-create its support fragment.
     */
    Host host() {
        if (host == null) {
            host = new Host();
            host.owner = this;
            Bundle args = new Bundle();
            args.putString(CLASS, getClass().getName());
            host.setArguments(args);
        }
        return host;
    }

    static Fragment of(android.app.Fragment f) {
        return f instanceof Host ? ((Host) f).owner() : null;
    }

    public al getActivity() {
        return (al) host().getActivity();
    }

    public Context getContext() {
        return host().getContext();
    }

    public Resources getResources() {
        return host().getResources();
    }

    public String getString(int resId) {
        return host().getString(resId);
    }

    public Bundle getArguments() {
        return host().getArguments().getBundle(ARGS);
    }

    /**
     * The bundle goes inside the platform fragment's own arguments, so this never throws once the
     * fragment is added, where the library's setArguments throws IllegalStateException for an
     * active fragment.
     */
    public void setArguments(Bundle args) {
        host().getArguments().putBundle(ARGS, args);
    }

    public as getFragmentManager() {
        android.app.FragmentManager fm = host().getFragmentManager();
        // Each call wraps the manager in a new as, so two calls give unequal objects, unlike the
        // library, which returns the same FragmentManager each time.
        return fm == null ? null : new as(fm);
    }

    public as getChildFragmentManager() {
        return new as(host().getChildFragmentManager());
    }

    public View getView() {
        return host().getView();
    }

    public boolean isHidden() {
        return host().isHidden();
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        host().setHasOptionsMenu(hasMenu);
    }

    public void setRetainInstance(boolean retain) {
        host().setRetainInstance(retain);
    }

    public void startActivity(Intent intent) {
        host().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        host().startActivityForResult(intent, requestCode);
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * The platform fragment behind a support fragment; it hands each callback on to it. One class
     * serves plain fragments and dialogs: it is a platform DialogFragment that shows a dialog only
     * for an {@link ae}.
     */
    public static class Host extends android.app.DialogFragment {
        Fragment owner;

        public Host() {
        }

        Fragment owner() {
            if (owner == null) {
                try {
                    owner = (Fragment) Class.forName(getArguments().getString(CLASS)).newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                owner.host = this;
            }
            return owner;
        }

        Dialog platformDialog(Bundle savedInstanceState) {
            return super.onCreateDialog(savedInstanceState);
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            owner().onAttach(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (!(owner() instanceof ae)) {
                setShowsDialog(false);
            }
            owner.onCreate(savedInstanceState);
        }

        /**
         * Like the support DialogFragment, which sets itself as the listeners, a cancel or dismiss
         * listener the dialog was given is replaced (the platform one would throw).
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = ((ae) owner()).onCreateDialog(savedInstanceState);
            dialog.setOnCancelListener(null);
            dialog.setOnDismissListener(null);
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return owner().onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            owner().onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            owner().onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            owner().onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
            owner().onStop();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            owner().onDestroyView();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            owner().onDestroy();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            owner().onSaveInstanceState(outState);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            owner().onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            owner().onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return owner().onOptionsItemSelected(item);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            ((ae) owner()).onCancel(dialog);
        }

        /**
         * The app's transition resources are view animations, while the platform manager loads
         * animators: play the animation on the view for the length of a plain animator.
         */
        @Override
        public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
            if (nextAnim == 0) {
                return null;
            }
            final Animation animation = AnimationUtils.loadAnimation(getContext(), nextAnim);
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(animation.computeDurationHint());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator a) {
                    if (getView() != null) {
                        getView().startAnimation(animation);
                    }
                }
            });
            return animator;
        }
    }
}
