package com.solvilix.biz.stats;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One chart's points: a label (the day) and a value each. Travels in a ChartFragment's arguments,
 * so it and its items are Serializable.
 */
public class StatsSeries implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<Item> items = new ArrayList<>();

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public static class Item implements Serializable {

        private static final long serialVersionUID = 1L;

        public String label;

        public int value;
    }
}
