// Stand-in for an unserved library's coroutine context (Kotlin's CoroutineContext): elements looked up by key.
package coroutinecontext;

public interface ExecutionContext {
    <E> E get(Key<E> key);

    interface Key<E> {
    }
}
