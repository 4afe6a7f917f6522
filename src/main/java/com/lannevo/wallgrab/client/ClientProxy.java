/*
 * Client-side proxy: init hands off to WallGrabClient.init(), and postInit installs the
 * slide-animation player models through ModelSwap.install().
 */
package com.lannevo.wallgrab.client;

import com.lannevo.wallgrab.client.model.ModelSwap;
import com.lannevo.wallgrab.common.CommonProxy;

public class ClientProxy extends CommonProxy {

    @Override
    public void init() {
        WallGrabClient.init();
    }

    @Override
    public void postInit() {
        // Swap in the slide-animation models (see ModelSwap).
        ModelSwap.install();
    }
}
