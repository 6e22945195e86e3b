/*
 * Checks that a CatItem survives a parcel round trip, that equality and hash need both the same id
 * and the same name, and that the store answers an unknown id with an empty item instead of
 * failing or adding one.
 */
package com.telvatro.kidssoundstories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatItemTest {

    @Test
    public void itemComesBackFromAParcelEqual() {
        CatItem item = new CatItem(3, "ريم المهذبة");
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The parcel is rewound to position 0 first, because writing leaves the position at the
        // end and reading from there would find no data.
        CatItem read = CatItem.CREATOR.createFromParcel(parcel);
        assertEquals(item, read);
        assertEquals(item.hashCode(), read.hashCode());
        assertEquals(3, read.getId());
    }

    @Test
    public void equalityNeedsTheSameIdAndName() {
        assertNotEquals(new CatItem(3, "a"), new CatItem(4, "a"));
        assertNotEquals(new CatItem(3, "a"), new CatItem(3, "b"));
        assertNotEquals(new CatItem(3, "a").hashCode(), new CatItem(3, "b").hashCode());
    }

    @Test
    public void storeGivesAnEmptyItemForAnUnknownIdWithoutKeepingIt() {
        CatItemStore.instance.populateItems();
        assertEquals(new CatItem(9, ""), CatItemStore.instance.getItemById(9));
        // After the lookup of id 9 the store still holds five items, so the empty item it returned
        // was not added.
        assertEquals(5, CatItemStore.instance.getItems().size());
    }
}
