package se.lanteno.dynapp;

/**
 * Offered the back key before the activity handles it.
 */
public interface OnBackPressedListener {

    /**
     * @return true if back was consumed
     */
    boolean onBackPressed();
}
