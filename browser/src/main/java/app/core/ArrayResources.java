package app.core;

/**
 * The program's array resource ids under fixed numbers, like app.resources.StringResources;
 * res/values/public.xml pins them.
 */
public final class ArrayResources {
    public static final int WeekDayArray = 0x7f020000;
    public static final int block_pkg_9 = 0x7f020001;
}
