package com.solvilix.biz.common.model;

/**
 * One thing offered in a payment dialog: what it is (subject and unit, e.g. "30" and "天"), and
 * its price in coins (贝壳).
 */
public class PurchaseItem {

    private String subject;
    private String unit;
    private int price;

    public PurchaseItem(String name, int price) {
        this(name, "", price);
    }

    public PurchaseItem(String subject, String unit, int price) {
        this.subject = subject;
        this.unit = unit;
        this.price = price;
    }

    public String getSubject() {
        return subject;
    }

    public String getUnit() {
        return unit;
    }

    public int getPrice() {
        return price;
    }
}
