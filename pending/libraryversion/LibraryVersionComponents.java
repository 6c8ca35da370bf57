/*
 * Builds c_2 values that carry a LibraryVersion. One uses a fixed name and version. The other
 * computes its version string with a VersionExtractor, applied to the Context that container.a
 * returns when the factory lambda runs.
 */
package libraryversion;

import android.content.Context;

import cg.c_2;
import cg.q_2;

public class LibraryVersionComponents {

    public static c_2<?> createVersionComponent(String libraryName, String version) {
        return c_2.l(
                LibraryVersion.create(libraryName, version),
                LibraryVersion.class);
    }

    public static c_2<?> createContextComponent(
            String libraryName, VersionExtractor<Context> versionExtractor) {
        return c_2.m(LibraryVersion.class)
                .b(q_2.l(Context.class))
                .f(container -> LibraryVersion.create(libraryName,
                        versionExtractor.extract(container.a(Context.class))))
                .d();
    }

    public interface VersionExtractor<T> {
        String extract(T input);
    }
}
