// Stand-in for the ad SDK's post body factory; only what AdComponent calls.
package ads.component;

class PostBodyFactory implements Source {
    PostBodyFactory(Object dependency1, Object dependency2, int id) {
    }
}
