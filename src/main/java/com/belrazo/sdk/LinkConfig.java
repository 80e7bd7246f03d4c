package com.belrazo.sdk;

/**
 * Certificate settings used when the core SDK starts. ChatClient copies the three fields into a
 * BinderSdkCertConfig and passes null when no LinkConfig has been set.
 */
public class LinkConfig {

    /**
     * The organization string of the certificate to be verified
     */
    private String certOrganization;
    /**
     * The common name string of the certificate to be verified
     */
    private String certCommonName;
    /**
     * Skip the bad certificate error during connecting
     * WARNING: Set it to true will make the SSL certificate not verified
     */
    private boolean ignoreBadCert;

    public String getCertOrganization() {
        return certOrganization;
    }

    public void setCertOrganization(String certOrganization) {
        this.certOrganization = certOrganization;
    }

    public String getCertCommonName() {
        return certCommonName;
    }

    public void setCertCommonName(String certCommonName) {
        this.certCommonName = certCommonName;
    }

    public boolean isIgnoreBadCert() {
        return ignoreBadCert;
    }

    public void setIgnoreBadCert(boolean ignoreBadCert) {
        this.ignoreBadCert = ignoreBadCert;
    }

}
