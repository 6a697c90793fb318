/*
 * Holds a set of Disposables that are disposed together. A volatile disposed flag is read first
 * without a lock and checked again inside synchronized(this). The backing OpenHashSet is created
 * on the first add, and dispose detaches it under the lock so its members are disposed outside it.
 * Once disposed, add disposes its argument at once, and delete and remove return false.
 */
package app.disposable;

import disposables.DisposableContainer;
import exceptions.CompositeException;
import exceptions.Exceptions;
import helpers.ObjectHelper;
import util.ExceptionHelper;
import util.OpenHashSet;

import java.util.ArrayList;
import java.util.List;

public final class CompositeDisposable implements Disposable, DisposableContainer {
    /**
     * Null until the first add and set back to null by dispose; it is only read or changed while
     * holding the lock.
     */
    OpenHashSet disposables;
    volatile boolean disposed;
    @Override
    public void dispose() {
        if (disposed) {
            return;
        }

        OpenHashSet list;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            list = disposables;
            disposables = null;
        }


        // Runs after the lock is released, so member dispose code never runs while this
        // composite's lock is held; list is null if nothing was ever added.
        disposeAll(list);
    }
    /**
     * @param d the disposable to remove and dispose, not null
     * @return true if the operation was successful
     */
    @Override
    public boolean remove(Disposable d) {
        // Only a member that was actually removed is disposed; a disposable that is not in the set
        // is left alone and false is returned.
        if (delete(d)) {
            d.dispose();
            return true;
        }
        return false;
    }
    /**
     * @param d the disposable to remove, not null
     * @return true if the operation was successful
     */
    @Override
    public boolean delete(Disposable d) {
        ObjectHelper.requireNonNull(d, "disposables is null");
        if (disposed) {
            return false;
        }

        synchronized (this) {
            if (disposed) {
                return false;
            }

            OpenHashSet list = disposables;
            if (list == null || !list.remove(d)) {
                return false;
            }
        }

        return true;
    }
    /**
     * @param disposable the disposable to add, not null
     * @return true if the disposable was added to this composite
     */
    @Override
    public boolean add(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "disposable is null");

        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    OpenHashSet set = disposables;
                    if (set == null) {
                        set = new OpenHashSet();
                        disposables = set;
                    }
                    set.add(disposable);
                    return true;
                }
            }
        }

        // Reached when the composite is already disposed, so the caller's resource is still
        // released.
        disposable.dispose();
        return false;
    }
    /**
     * @param set the target set to go through
     */
    void disposeAll(OpenHashSet set) {
        if (set == null) {
            return;
        }
        Object[] array = set.keys();
        List<Throwable> errors = null;

        // Every member is disposed even if earlier ones throw; entries that are not Disposable,
        // including null, fail the instanceof check and are skipped.
        for (Object o : array) {
            if (o instanceof Disposable) {
                try {
                    ((Disposable) o).dispose();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    if (errors == null) {
                        errors = new ArrayList<>();
                    }
                    errors.add(ex);
                }
            }
        }
        // A single failure goes through ExceptionHelper.wrapOrThrow; two or more are combined into
        // one CompositeException.
        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }
    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
