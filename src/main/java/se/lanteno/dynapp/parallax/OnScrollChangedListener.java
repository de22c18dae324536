/*
 * Scrolling views call this single callback on touch release, so ParallaxLayout can restore a
 * zoomed header.
 */
package se.lanteno.dynapp.parallax;

public interface OnScrollChangedListener {
    void resetHeader();
}
