package android.view;

import android.view.animation.Interpolator;

/**
 * Representing the state of a system window inset animation.
 */
public final class WindowInsetsAnimation {
    // Stub class: initializing it always fails.
    static {
        // The guard lets this initializer compile while still always throwing. Any first use of
        // the class, including new, fails with NoClassDefFoundError.
        if (true) {
            throw new NoClassDefFoundError();
        }
    }

    /**
     * Creating an instance initializes the class first, so this empty body is never reached.
     */
    public WindowInsetsAnimation(int typeMask, Interpolator interpolator, long durationMillis) {}

    /**
     * @return The fraction of the animation.
     */
    public native float getFraction();

    /**
     *
     * @return The fraction after interpolation.
     */
    public native float getInterpolatedFraction();

    /**
     * Sets the progress-fraction of the animation.
     *
     * @param fraction The intermediate value the interpolation is at.
     */
    public native void setFraction(float fraction);

    /**
     *
     * @return The duration of this animation, in milliseconds.
     */
    public native long getDurationMillis();

    /**
     *
     * @return The interpolator for this animation.
     */
    public native Interpolator getInterpolator();

    /**
     * @return the type of {@link WindowInsets} this animation is animating.
     */
    public native int getTypeMask();
}
