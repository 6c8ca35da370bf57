/*
 * Holds one lazily created, process-wide set of LibraryVersion entries and hands out an
 * unmodifiable view of it.
 */
package libraryversion;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LibraryVersionRegistry {

    private static volatile LibraryVersionRegistry instance;
    private final Set<LibraryVersion> libraryVersions = new HashSet<>();

    LibraryVersionRegistry() {}

    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully built
     * instance. The second check inside the lock keeps two racing threads from each creating a
     * registry.
     */
    public static LibraryVersionRegistry getInstance() {
        LibraryVersionRegistry result = instance;
        if (result == null) {
            synchronized (LibraryVersionRegistry.class) {
                result = instance;
                if (result == null) {
                    instance = result = new LibraryVersionRegistry();
                }
            }
        }

        return result;
    }

    Set<LibraryVersion> getLibraryVersions() {
        synchronized (libraryVersions) {
            return Collections.unmodifiableSet(libraryVersions);
        }
    }

}
