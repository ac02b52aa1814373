package android.view;

import android.graphics.Insets;

/**
 * Helper for building new {@link WindowInsets} instances.
 */
public final class WindowInsets$Builder {
    // Stub class: initializing it always fails.
    static {
        // The if (true) is needed because Java rejects a static initializer that cannot complete
        // normally. Since the thrown value is an Error, it reaches the first user unwrapped. Later
        // uses also get NoClassDefFoundError because the class stays in a failed state. So no
        // constructor or setter here ever runs.
        if (true) {
            throw new NoClassDefFoundError();
        }
    }

    /**
     * Constructs a new builder.
     */
    public WindowInsets$Builder() {}

    /**
     * Constructs a new builder for the given WindowInsets.
     */
    public WindowInsets$Builder(WindowInsets insets) {}

    /**
     * Sets the system window inset.
     */
    @Deprecated
    public native WindowInsets$Builder setSystemWindowInsets(Insets systemWindowInsets);

    /**
     * Sets the stable inset.
     */
    @Deprecated
    public native WindowInsets$Builder setStableInsets(Insets stableInsets);

    /**
     * Sets the system window gesture inset.
     *
     * @param insets the system window gesture inset.
     * @return itself
     */
    @Deprecated
    public native WindowInsets$Builder setSystemGestureInsets(Insets insets);

    /**
     * @param insets the mandatory system gesture inset.
     * @return itself
     */
    @Deprecated
    public native WindowInsets$Builder setMandatorySystemGestureInsets(Insets insets);

    /**
     * @param insets the tappable element inset.
     * @return itself
     */
    @Deprecated
    public native WindowInsets$Builder setTappableElementInsets(Insets insets);

    /**
     * Sets the display cutout.
     *
     * @param displayCutout the display cutout
     * @return itself
     */
    public native WindowInsets$Builder setDisplayCutout(DisplayCutout displayCutout);

    /**
     * Builds a WindowInsets instance.
     */
    public native WindowInsets build();
}
