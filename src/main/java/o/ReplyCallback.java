/*
 * Takes one value of type T; executeAsync delivers its results through it.
 */
package o;

interface ReplyCallback<T> {
    void accept(T value);
}
