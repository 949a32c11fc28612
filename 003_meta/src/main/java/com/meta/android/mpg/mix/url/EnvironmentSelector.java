package com.meta.android.mpg.mix.url;

public class EnvironmentSelector implements Environment {

    private static EnvironmentSelector instance;
    private Environment environment;

    private EnvironmentSelector() {
    }

    public static EnvironmentSelector getInstance() {
        if (instance == null) {
            instance = new EnvironmentSelector();
        }
        return instance;
    }

    /**
     * The environment is chosen once from SdkConfig and then cached, so later changes to the
     * current env have no effect. The server-URL setting, when present, takes the place of the
     * choice. "pre" and "test" get their own classes, and any other value falls back to production.
     */
    private Environment resolveConfig() {
        String serverUrl = System.getProperty(SERVER_URL_PROPERTY);
        if (environment == null && serverUrl != null) {
            environment = new LocalEnvironment(serverUrl);
        }
        if (environment == null) {
            String env = SdkConfig.getInstance().getCurrentEnv();
            // A switch on a String throws NullPointerException when env is null, so getCurrentEnv
            // must not return null.
            switch (env) {
                case "pre":
                    environment = new PreEnvironment();
                    break;
                case "test":
                    environment = new TestEnvironment();
                    break;
                default:
                    environment = new ProdEnvironment();
                    break;
            }
        }
        return environment;
    }

    @Override
    public String getCombineUrl() {
        return resolveConfig().getCombineUrl();
    }

    @Override
    public String getApiUrl() {
        return resolveConfig().getApiUrl();
    }

    @Override
    public String getPushUrl() {
        return resolveConfig().getPushUrl();
    }
}
