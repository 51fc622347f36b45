// Stand-in for the ad SDK's sdk settings factory; only what AdComponent calls.
package ads.component;

class SdkSettingsFactory implements Source {
    SdkSettingsFactory(Object dependency1, Object dependency2, Object dependency3) {
    }
}
