package com.belrazo.isdk;

/**
 * Stand-in (not the real core engine): the certificate settings the core client engine checks the server with.
 * The in-memory stand-in keeps them and talks to no server.
 */
public class BinderSdkCertConfig {
    public String certCommonName;
    public String certOrgnization;
    public boolean ignorBadCert;
}
