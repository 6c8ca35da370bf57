/*
 * Returns the string form of l_2.f, or null when that class cannot be loaded at run time.
 */
package libraryversion;

import lt.l_2;

public final class OptionalVersionReader {

    public static String getOptionalVersion() {
        try {
            return l_2.f.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
