package app.disposable;

/**
 * Wraps a Runnable instance and implements the Disposable interface.
 */
final class RunnableDisposable extends ReferenceDisposable {
    /**
     * Constructs a RunnableDisposable wrapping the given Runnable.
     * @param run the runnable to wrap
     */
    RunnableDisposable(Runnable run) {
        super(run);
    }
    @Override
    protected void dispose(Object value) {
        // The cast relies on the stored value being the Runnable handed to super.
        runTask((Runnable)value);
    }
    protected void runTask(Runnable runnable) {
        runnable.run();
    }
    @Override
    public String toString() {
        // Shows the wrapped runnable alongside the disposed flag.
        return "RunnableDisposable(disposed=" + isDisposed() + ", " + get() + ")";
    }
}
