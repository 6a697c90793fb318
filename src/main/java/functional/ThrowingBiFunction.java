package functional;

/**
 * A two-argument function that may throw.
 */
public interface ThrowingBiFunction<A, B, R> {
    R apply(A a, B b) throws Exception;
}
