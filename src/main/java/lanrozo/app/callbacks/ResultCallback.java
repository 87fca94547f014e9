/*
 * Generic callback with a single method that hands one result value of type T to whoever receives
 * it.
 */
package lanrozo.app.callbacks;

public interface ResultCallback<T> {
    void onResult(T data);
}
