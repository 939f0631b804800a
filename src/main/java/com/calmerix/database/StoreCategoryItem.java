package com.calmerix.database;

import java.util.ArrayList;

/**
 * A store section together with its items, which arrive later; until then the list is empty.
 */
public class StoreCategoryItem {

    private StoreCategory category;

    private ArrayList<StoreItem> items = new ArrayList<StoreItem>();

    public StoreCategory getCategory() {
        return category;
    }

    public void setCategory(StoreCategory category) {
        this.category = category;
    }

    public ArrayList<StoreItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<StoreItem> items) {
        this.items = items;
    }
}
