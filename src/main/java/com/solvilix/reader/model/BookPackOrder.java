/*
 * An order for a set of books: a discount rate and a list of pairs, each a Long and an Integer.
 */
package com.solvilix.reader.model;

import android.util.Pair;

import com.solvilix.base.http.Model;

import java.util.ArrayList;
import java.util.List;

public class BookPackOrder extends Model {

    private double discountRate;

    /**
     * Starts empty; the getter returns this same list and the setter stores the given reference,
     * so edits through either reach the order.
     */
    private List<Pair<Long, Integer>> orderInfoList = new ArrayList<>();

    public List<Pair<Long, Integer>> getOrderInfoList() {
        return orderInfoList;
    }

    public void setOrderInfoList(List<Pair<Long, Integer>> orderInfoList) {
        this.orderInfoList = orderInfoList;
    }

    public void setDiscountRate(double discountRate) {
        this.discountRate = discountRate;
    }

    public double getDiscountRate() {
        return discountRate;
    }

}
