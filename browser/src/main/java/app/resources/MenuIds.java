/*
 * Holds a single named identifier as a compile-time int constant.
 */
package app.resources;

public final class MenuIds
{
    public static final int actionbar_menu = 2131427328;
}
