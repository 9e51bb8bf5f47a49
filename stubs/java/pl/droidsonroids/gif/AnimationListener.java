// Stand-in for android-gif-drawable's pl.droidsonroids.gif.AnimationListener (its native code
// runs only on Android).
package pl.droidsonroids.gif;

public interface AnimationListener {
    /**
     * Called at the end of each loop; loopNumber is 0 for the first loop.
     */
    void onAnimationCompleted(int loopNumber);
}
