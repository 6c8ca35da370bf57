/*
 * Produces LibraryInfo as a space-separated list of name/version pairs. The constructor formats
 * the given LibraryVersion set once and keeps that string. Each getInfo call then appends the
 * entries the shared LibraryVersionRegistry holds at that moment, so registry changes show up
 * later while the constructor's set stays fixed.
 */
package libraryversion;

import cg.c_2;
import cg.q_2;

import java.util.Iterator;
import java.util.Set;

public class LibraryVersionInfoProvider implements LibraryInfo {

    private final String libraryVersionList;
    private final LibraryVersionRegistry registry;

    LibraryVersionInfoProvider(
            Set<LibraryVersion> libraryVersionSet, LibraryVersionRegistry registry) {
        this.libraryVersionList = formatLibraryVersions(libraryVersionSet);
        this.registry = registry;
    }

    public static c_2<LibraryInfo> component() {
        return c_2.e(LibraryInfo.class).b(q_2.o(LibraryVersion.class))
                .f(container -> new LibraryVersionInfoProvider(
                        container.e(LibraryVersion.class), LibraryVersionRegistry.getInstance())
                )
                .d();
    }

    /**
     * Joins each entry as name/version, separated by single spaces with no trailing space. For
     * example, entries (a, 1) and (b, 2) give "a/1 b/2" in the set's iteration order, and an empty
     * set gives an empty string.
     */
    private static String formatLibraryVersions(Set<LibraryVersion> libraryVersions) {
        StringBuilder infoList = new StringBuilder();
        for (Iterator<LibraryVersion> it = libraryVersions.iterator(); it.hasNext(); ) {
            LibraryVersion version = it.next();
            infoList
                    .append(version.getLibraryName())
                    .append('/')
                    .append(version.getVersion());
            if (it.hasNext()) {
                infoList.append(' ');
            }
        }
        return infoList.toString();
    }

    @Override
    public String getInfo() {
        // The joining space is added only when the registry has entries, so a registry with no
        // entries leaves the stored string unchanged.
        if (registry.getLibraryVersions().isEmpty()) {
            return libraryVersionList;
        }
        return libraryVersionList + " " + formatLibraryVersions(registry.getLibraryVersions());
    }
}
