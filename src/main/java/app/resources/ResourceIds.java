/*
 * Holds three int constants, assigned once in the static initializer and shared by all code that
 * reads them.
 */
package app.resources;

public abstract class ResourceIds {
    public static final int firstResId;
    public static final int secondResId;
    public static final int thirdResId;

    static {
        firstResId = 2131296584;
        secondResId = 2131296938;
        thirdResId = 2131297073;
    }
}
