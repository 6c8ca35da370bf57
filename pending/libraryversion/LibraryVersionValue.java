/*
 * Immutable LibraryVersion with a non-null name and version, using value equality against any
 * LibraryVersion.
 */
package libraryversion;

final class LibraryVersionValue extends LibraryVersion {

    private final String libraryName;
    private final String version;

    /**
     * Null arguments fail here, so equals, hashCode and toString can dereference both fields
     * without checks.
     */
    LibraryVersionValue(String libraryName, String version) {
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        }
        this.libraryName = libraryName;
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }

    @Override
    public String getLibraryName() {
        return libraryName;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares through the getters, so any LibraryVersion implementation with the same name
        // and version counts as equal.
        if (o instanceof LibraryVersion) {
            LibraryVersion that = (LibraryVersion) o;
            return (this.libraryName.equals(that.getLibraryName()))
                    && (this.version.equals(that.getVersion()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplies the running value by the same constant before each XOR, so swapping name and
        // version usually changes the hash; int overflow simply wraps.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= libraryName.hashCode();
        h$ *= 1000003;
        h$ ^= version.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "LibraryVersion{"
                + "libraryName=" + libraryName + ", "
                + "version=" + version
                + "}";
    }
}
