/*
 * Assembles the init steps into one linked chain when constructed and, on run, hands the shared
 * InitContext to the first step, after which each step decides whether control moves on.
 */
package com.meta.android.mpg.mix.initflow;

import com.meta.android.mpg.mix.metabox.SdkLocator;

public class ChainRunner {

    private InitHandler.HandlerChain chain = new InitHandler.HandlerChain();

    public ChainRunner() {
        // Agreement, update and third-party SDK steps run only when this switch is on
        if (SdkLocator.getInstance().isUserAgreementEnabled()) {
            chain.add(new UserAgreementHandler())
                    .add(new GameUpdateHandler())
                    .add(new ThirdSdkHandler());
        }

        chain.add(new MaintenanceHandler())
                .add(new ConfigHandler())
                .add(new InitSuccessHandler());
    }

    public void run(InitContext context) {
        // At least three steps are always added, so build() never returns null here.
        chain.build().handle(context);
    }
}
