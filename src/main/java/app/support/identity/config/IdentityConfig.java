/*
 * Immutable holder of the version number that IdentityLoader folds into its device token.
 */
package app.support.identity.config;

public final class IdentityConfig {
    private final int version;

    public IdentityConfig(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
