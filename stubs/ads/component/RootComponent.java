// Stand-in for the ad SDK's root component, AdComponent's parent; only what AdComponent calls.
package ads.component;

class RootComponent {
    Source impressionSource, backgroundSource;
    Object adapterSource, applicationContext, backgroundExecutor, bidSettings, bidSource,
            browserSource, cacheSource, clockSource, configInstance, cookieSource, dataSource,
            deliverySettings, dialogSettings, dialogSource, downloadSource, firstPartySource,
            flagsSource, formatSource, inspectorSource, locationSource, measurementSource,
            mediaSource, mediationSettings, networkDefaults, networkSettings, networkSource,
            pingSource, reloadSource, renderSource, rendererSettings, requestQueue, sdkInfo,
            sessionIdFactory, sessionSource, storageSource, taskSource, thirdPartySource,
            timeSource, uiExecutor, videoSource, webViewSource;
    Object sharedSource, settingsSource, parserSource, loaderSource, networkStack, networkConfig;

    static Object sdkInfoOf(RootComponent component) {
        return component.sdkInfo;
    }

    static Object uiExecutorOf(RootComponent component) {
        return component.uiExecutor;
    }

    static Object sharedSourceOf(RootComponent component) {
        return component.sharedSource;
    }

    static Object settingsSourceOf(RootComponent component) {
        return component.settingsSource;
    }

    static Object appContextOf(RootComponent component) {
        return component.applicationContext;
    }

    static Object parserSourceOf(RootComponent component) {
        return component.parserSource;
    }

    static Object loaderSourceOf(RootComponent component) {
        return component.loaderSource;
    }

    static Object networkStackOf(RootComponent component) {
        return component.networkStack;
    }

    static Object networkConfigOf(RootComponent component) {
        return component.networkConfig;
    }
}
