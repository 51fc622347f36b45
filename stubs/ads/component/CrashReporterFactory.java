// Stand-in for the ad SDK's crash reporter factory; only what AdComponent calls.
package ads.component;

class CrashReporterFactory {
    CrashReporterFactory(Object dependency, int id) {
    }
}
