package app.disposable;

import disposables.EmptyDisposable;
import helpers.Functions;
import helpers.ObjectHelper;

/**
 * Helper methods to create Disposable instances.
 */
public abstract class Disposables {
    /**
     * Returns a new, not yet disposed Disposable wrapping the shared empty runnable.
     * @return a new Disposable instance
     */
    public static Disposable empty() {
        // Each call returns a fresh instance, unlike disposed(). The empty runnable runs only when
        // dispose is called.
        return fromRunnable(Functions.EMPTY_RUNNABLE);
    }
    /**
     * Returns the shared instance that is always disposed.
     * @return the disposed instance
     */
    public static Disposable disposed() {
        return EmptyDisposable.INSTANCE;
    }
    /**
     * Wraps the given runnable into a Disposable and
     * executes it when the Disposable.dispose is called.
     * @param run the runnable to call on dispose, not null
     * @return the new Disposable instance
     */
    public static Disposable fromRunnable(Runnable run) {
        // Null is rejected here so that dispose never meets a null runnable.
        ObjectHelper.requireNonNull(run, "run is null");
        return new RunnableDisposable(run);
    }
}
