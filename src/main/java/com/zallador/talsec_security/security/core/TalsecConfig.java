package com.zallador.talsec_security.security.core;

import app.util.crypt.StringCipher;

public class TalsecConfig {
    private final String packageName;
    private final String signingCertHash;
    private final String[] allowedInstallers;
    private final String storeName;

    /***
     * The configuration class containing the verification data
     * @param packageName The designated application package name
     * @param signingCertHash The signing certificate hash
     */
    public TalsecConfig(String packageName, String signingCertHash, String storeName, String[] allowedInstallers) {
        if (packageName == null || signingCertHash == null) {
            throw new IllegalArgumentException(StringCipher.decrypt(""));
        }
        this.packageName = packageName;
        this.signingCertHash = signingCertHash;
        this.storeName = storeName;
        this.allowedInstallers = allowedInstallers;
    }

    /***
     * The package name
     * @return packageName
     */
    public String getPackageName() {
        return packageName;
    }
    /***
     * The signing certificate hash
     * @return signingCertHash
     */
    public String getSigningCertHash() {
        return signingCertHash;
    }
    /***
     * The allowed installer packages names
     * @return allowedInstallers
     */
    public String[] getAllowedInstallers(){
        return allowedInstallers;
    }
    /***
     * The store name
     * @return storeName
     */
    public String getStoreName() {return storeName; }
}
