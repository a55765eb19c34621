/*
 * Builds the Spanish alphabet as fresh model objects for the screens to show.
 */
package com.garsaren.espanholparaviajar.model;

import java.util.ArrayList;
import java.util.List;

public class Lists {
    /**
     * 27 entries, with Ñ after N, each the letter followed by its Spanish name in parentheses.
     */
    private static final String[] ALPHA = {"A (a)", "B (be)", "C (ce)", "D (de)", "E (e)", "F (efe)",
            "G (ge)", "H (hache)", "I (i)", "J (jota)", "K (ka)", "L (ele)", "M (eme)", "N (ene)",
            "Ñ (eñe)", "O (o)", "P (pe)", "Q (cu)", "R (erre)", "S (ese)", "T (te)", "U (u)",
            "V (uve)", "W (uve doble)", "X (equis)", "Y (ye)", "Z (zeta)"};

    /**
     * The Spanish alphabet: the first element is its SubCategory, the letters in order.
     */
    public static List<Object> getAlpha() {
        // New items are made on every call, so flags set by one screen never reach another.
        List<SubCategoryItem> items = new ArrayList<>();
        for (String letter : ALPHA) {
            items.add(new SubCategoryItem(letter));
        }
        List<Object> list = new ArrayList<>();
        list.add(new SubCategory(items));
        return list;
    }
}
