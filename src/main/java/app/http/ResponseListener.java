/*
 * Combines the success and error callbacks for listeners that handle both.
 */
package app.http;

public interface ResponseListener<T> extends SuccessListener<T>, ErrorListener {
}
