/*
 * Wraps one details object, giving its c() value as the key and d() divided by one million, so
 * 4990000 becomes 4.99.
 */
package com.weldania.chesstime.billing2;

import com.android.billingclient.api.x;

public class ProductInfo {
    x details;

    public ProductInfo(x details) {
        this.details = details;
    }

    public String getSku() {
        return details.c();
    }

    public double getPrice() {
        return (double) details.d() * 1.0 / 1000000.0;
    }
}
