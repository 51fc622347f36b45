// Stand-in for the ad SDK's task runner factory; only what AdComponent calls.
package ads.component;

class TaskRunnerFactory implements Source {
    TaskRunnerFactory(Object dependency1, Object dependency2, Object dependency3, int id) {
    }
}
