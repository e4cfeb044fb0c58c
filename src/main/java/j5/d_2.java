/*
 * An abstract AdLoadCallback subclass with no members of its own; e_2 takes one as its callback.
 */
package j5;

public abstract class d_2 extends com.google.android.gms.ads.AdLoadCallback {
}
