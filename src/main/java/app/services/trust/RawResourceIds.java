/*
 * One compile-time int constant, inlined into the classes that read it.
 */
package app.services.trust;

public final class RawResourceIds {
    public static final int firsttouchkeystore = 2131623936;
}
