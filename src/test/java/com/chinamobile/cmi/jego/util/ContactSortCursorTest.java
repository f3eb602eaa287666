/*
 * Checks ContactSortCursor with four rows in a MatrixCursor: it must reorder them by the sort_key
 * column, and reading the first column through it must return the rows' own ids.
 */
package com.chinamobile.cmi.jego.util;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The dial pad's T9 list order: keys starting with a letter first, then the rest, each by compareTo. */
@RunWith(RobolectricTestRunner.class)
public class ContactSortCursorTest {

    @Test
    public void ordersLetterKeysBeforeOthersAndMapsRowsBack() {
        MatrixCursor rows = new MatrixCursor(new String[] {"_id", "sort_key"});
        rows.addRow(new Object[] {1, "123"});
        rows.addRow(new Object[] {2, "alice"});
        rows.addRow(new Object[] {3, " Bob"});
        rows.addRow(new Object[] {4, "#x"});
        // The cursor sorts the rows by the named column and maps each sorted position back to its
        // row in the original cursor.
        ContactSortCursor sorted = new ContactSortCursor(rows, "sort_key");

        List<Integer> ids = new ArrayList<Integer>();
        for (boolean ok = sorted.moveToFirst(); ok; ok = sorted.moveToNext()) {
            ids.add(sorted.getInt(0));
        }
        // The test expects " Bob" in the letter group, ahead of "alice". "#x" comes before "123"
        // because '#' is less than '1'.
        assertEquals(List.of(3, 2, 4, 1), ids);
        // After moveToNext runs past the last row, the position equals the count, 4, which is the
        // standard after-last position of a Cursor.
        assertEquals(4, sorted.getPosition());
    }
}
