package com.lannevo.wallgrab.common;

/**
 * Side-specific setup hooks. Both do nothing here; the client proxy
 * overrides them.
 */
public class CommonProxy {

    /**
     * Default no-op; ClientProxy overrides it.
     */
    public void init() {
    }

    /**
     * Default no-op; ClientProxy overrides it to install the slide models.
     */
    public void postInit() {
    }
}
