/*
 * ParallaxLayout reports the list's vertical offset, and the start and end of the header reset
 * animation, through these callbacks.
 */
package se.lanteno.dynapp.parallax;

public interface ContentPositionChangedListener {
    void verticalPositionChanged(int translationY);
    void animationHasEnded();
    void animationHasStarted();
}
