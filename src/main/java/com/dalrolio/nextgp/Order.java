/*
 * Mutable record of one purchase queued by GoogleIAB until setup finishes.
 */
package com.dalrolio.nextgp;

public final class Order {
    public String productId;
    public String orderId;
    public boolean isSubscription;
}
