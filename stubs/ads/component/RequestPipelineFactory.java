// Stand-in for the ad SDK's request pipeline factory; only what AdComponent calls.
package ads.component;

class RequestPipelineFactory {
    RequestPipelineFactory(Object dependency1, Object dependency2) {
    }
}
