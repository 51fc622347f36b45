// Stand-in for the ad SDK's state machine factory; only what AdComponent calls.
package ads.component;

class StateMachineFactory {
    StateMachineFactory(Object dependency) {
    }
}
