/*
 * Wraps the array of splash screen configurations; it stays null, not empty, until a value is set.
 */
package ro.ixvibex.mobile.core.splash;

public class SplashScreenSettings {
    private SplashScreenConfig[] splashScreenConfigs;

    public SplashScreenConfig[] getSplashScreenConfigs() {
        return splashScreenConfigs;
    }

    public void setSplashScreenConfigs(SplashScreenConfig[] splashScreenConfigs) {
        this.splashScreenConfigs = splashScreenConfigs;
    }
}
