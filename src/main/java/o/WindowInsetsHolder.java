/*
 * Public class with no fields or methods, so its instances carry no state.
 */
package o;

public class WindowInsetsHolder {
}
