package app.disposable;

import disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds one Disposable at a time in an atomic reference, which can be swapped without locks.
 */
public final class SequentialDisposable implements Disposable {
    /**
     * The current Disposable.
     */
    final AtomicReference current;
    /**
     * Constructs a SequentialDisposable with no initial Disposable.
     */
    public SequentialDisposable() {
        current = new AtomicReference();
    }

    /**
     * @param next the next Disposable to set
     * @return the result of the replacement
     */
    public boolean replace(Disposable next) {
        // Swaps in next atomically through DisposableHelper. The result and the handling of the
        // old value follow that helper.
        return DisposableHelper.replace(current, next);
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(current);
    }
    @Override
    public boolean isDisposed() {
        // Reads the current value with a single atomic get.
        return DisposableHelper.isDisposed((Disposable)current.get());
    }
}
