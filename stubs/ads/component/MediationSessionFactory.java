// Stand-in for the ad SDK's mediation session factory; only what AdComponent calls.
package ads.component;

class MediationSessionFactory {
    MediationSessionFactory(Object dependency) {
    }
}
