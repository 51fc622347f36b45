/*
 * Builds an AdComponent from a RootComponent and a ContextModule, with every other argument null.
 * It checks that all public fields are filled, that each create call gives a new ad linked to both
 * components, and that the getters return the providers' shared instances.
 */
package ads.component;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import org.junit.Test;

public class AdComponentTest {

    @Test
    public void buildsTheGraphAndHandsOutAdsRegistryAndCache() throws Exception {
        RootComponent root = new RootComponent();
        // Even with most arguments null, every public field must come out non-null.
        AdComponent component = new AdComponent(root, null, new ContextModule(), null, null, null,
                null, null, null, null, null, null);
        // getFields lists only public fields, including inherited ones; the field name is the
        // message of a failed assertion.
        for (Field field : AdComponent.class.getFields()) {
            assertNotNull(field.getName(), field.get(component));
        }
        assertSame(component, component.self);

        BannerAd banner = component.createBannerAd(null, null, null);
        assertSame(root, banner.parentComponent);
        assertSame(component, banner.component);
        // Two calls must give two objects, so ads are made fresh per call.
        assertNotSame(banner, component.createBannerAd(null, null, null));
        InterstitialAd interstitial = component.createInterstitialAd(null, null, null);
        assertSame(root, interstitial.parentComponent);
        assertSame(component, interstitial.component);
        assertNotSame(interstitial, component.createInterstitialAd(null, null, null));

        assertNotNull(component.getFormatRegistry());
        // get() and the getter must return the same instance, so the provider hands out one shared
        // registry; the cache check below works the same way.
        assertSame(component.adFormatRegistry.get(), component.getFormatRegistry());
        assertNotNull(component.getResponseCache());
        assertSame(component.bidSourceProvider.get(), component.getResponseCache());
    }
}
