package com.cylaza.yidinguser.stubs;

/**
 * Stand-in for the payment service PayActivity pays through (no billing provider is reachable
 * here). Every payment answers unpaid; only test code in this package may set paid.
 */
public final class BillingService {
    static boolean paid;

    private BillingService() {
    }

    public static boolean pay(String userName, double amount) {
        return paid;
    }
}
