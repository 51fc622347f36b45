/*
 * One untyped callback; a cast to the wrong type fails only at run time.
 */
package callback;

/**
 * Receives the outcome of an operation; implementations cast the value to the type they expect.
 */
public interface ResultConsumer {
  void accept(Object result);
}
