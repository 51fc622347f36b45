// Stand-in for the ad SDK's registry signals factory; only what AdComponent calls.
package tasks;

import ads.component.Source;

public final class RegistrySignalsFactory implements Source {
    public RegistrySignalsFactory(Object dependency, int id) {
    }
}
