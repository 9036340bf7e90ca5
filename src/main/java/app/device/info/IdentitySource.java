/*
 * Three string ids; IdentityJson treats any of them as possibly null.
 */
package app.device.info;

public interface IdentitySource {
    String getPrimaryId();

    String getSecondaryId();

    String getTertiaryId();
}
