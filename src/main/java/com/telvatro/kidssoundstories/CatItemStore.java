/*
 * In-memory catalogue of CatItem entries kept in one static list: populateItems replaces it with
 * five fixed items with ids 1 to 5, and the lookups scan it by id. Until populateItems runs the
 * list is empty, so containsId returns false and getItemById returns a placeholder.
 */
package com.telvatro.kidssoundstories;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CatItemStore {

    public static CatItemStore instance = new CatItemStore();

    private CatItemStore() {}

    private static ArrayList<CatItem> items = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so changes made by callers affect every later lookup.
     */
    public final ArrayList<CatItem> getItems() {
        return items;
    }

    public final boolean containsId(int id) {
        Iterator<CatItem> iterator = items.iterator();
        boolean isExists = false;
        while (iterator.hasNext()) {
            CatItem itemCat = iterator.next();
            if (itemCat.getId() == id) {
                isExists = true;
                break;
            }
        }
        return isExists;
    }

    // Returns the stored item with this id, or a new item with an empty name if there is none
    public final CatItem getItemById(int id) {
        CatItem itemCat;
        if (containsId(id)) {
            // Collects every match but returns only the first, so with duplicate ids the earliest
            // added item wins.
            List<CatItem> matches = new ArrayList<>();
            for (CatItem element : items) {
                if (element.getId() == id) {
                    matches.add(element);
                }
            }
            itemCat = matches.get(0);
        } else {
            itemCat = new CatItem(id, "");
        }
        return itemCat;
    }

    public final void populateItems() {
        // A new list on each call keeps repeated calls from duplicating entries; a list obtained
        // earlier from getItems is not updated.
        items = new ArrayList();
        items.add(new CatItem(1, "الغراب العطشان"));
        items.add(new CatItem(2, "مزرعة العم زهران"));
        items.add(new CatItem(3, "ريم المهذبة"));
        items.add(new CatItem(4, "هند والقط"));
        items.add(new CatItem(5, "العصفور وفراخه"));
    }

}
