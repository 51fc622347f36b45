/*
 * One argument-free callback, so an observer gets no status passed in.
 */
package app.subscription;

/**
 * A screen that updates itself when the subscription status changes.
 */
public interface SubscriptionObserver {
  void refreshPerSubscriptionStatus();
}
