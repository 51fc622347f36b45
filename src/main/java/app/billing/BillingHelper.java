package app.billing;

/**
 * The billing client a subscription handler works through; the base build has none.
 */
public interface BillingHelper {
}
