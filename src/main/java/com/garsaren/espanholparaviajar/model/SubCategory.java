/*
 * Wraps one list of items and returns that same list object, so changes through either are seen by
 * both.
 */
package com.garsaren.espanholparaviajar.model;

import java.util.List;

public class SubCategory {
    private List<SubCategoryItem> items;

    public SubCategory(List<SubCategoryItem> items) {
        this.items = items;
    }

    public List<SubCategoryItem> getItems() {
        return items;
    }
}
