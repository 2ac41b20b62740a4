/*
 * Checks the weather content provider's city table through ContentResolver. Rows come back by
 * their show order, which is addCity's third argument, whatever sort is asked for. An id appended
 * to the table URI limits update and delete to that one row. A delete notifies observers
 * registered on a cursor over the table.
 */
package com.quasanix.iweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.quasanix.iweather.data.DBColumn;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WeatherProviderTest extends AppTest {

	private List<String> names(Uri uri) {
		// A "city_name DESC" sort would give 广州, 北京, 上海. Test 425 expects show order instead, so
		// the provider's own order wins over this argument.
		Cursor c = app.getContentResolver().query(uri, new String[] { "city_name" }, null, null, "city_name DESC");
		List<String> names = new ArrayList<String>();
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		return names;
	}

	@Test
	public void rowsComeBackByShowOrder() {
		addCity("101020100", "上海", 2);
		addCity("101010100", "北京", 0);
		addCity("101280101", "广州", 1);

		assertEquals(Arrays.asList("北京", "广州", "上海"), names(DBColumn.CityInfo.CONTENT_URI));
	}

	@Test
	public void idRoutesTouchOneRowOnly() {
		addCity("101010100", "北京", 0);
		addCity("101020100", "上海", 1);
		addCity("101280101", "广州", 2);
		ContentResolver cr = app.getContentResolver();
		// Row id 2 is the second city added (上海), as 438 confirms.
		Uri second = ContentUris.withAppendedId(DBColumn.CityInfo.CONTENT_URI, 2);
		ContentValues values = new ContentValues();
		values.put("city_name", "上海市");

		assertEquals(Arrays.asList("上海"), names(second));
		assertEquals(1, cr.update(second, values, null, null));
		assertEquals(Arrays.asList("北京", "上海市", "广州"), names(DBColumn.CityInfo.CONTENT_URI));
		// The id route and the selection must both match. 北京 is not row 2, so nothing is deleted;
		// the next call, with no selection, deletes row 2.
		assertEquals(0, cr.delete(second, "city_name = ?", new String[] { "北京" }));
		assertEquals(1, cr.delete(second, null, null));
		assertEquals(Arrays.asList("北京", "广州"), names(DBColumn.CityInfo.CONTENT_URI));
	}

	@Test
	public void deleteTellsTheCursorsOnTheTable() {
		addCity("101010100", "北京", 0);
		Cursor shown = app.getContentResolver().query(DBColumn.CityInfo.CONTENT_URI, null, null, null, null);
		boolean[] told = new boolean[1];
		// The observer is registered on the cursor, not on the URI, so only the cursor's own
		// change notification can set the flag.
		shown.registerContentObserver(new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				told[0] = true;
			}
		});

		app.getContentResolver().delete(DBColumn.CityInfo.CONTENT_URI, "city_id = ?", new String[] { "101010100" });

		// The cursor is closed before the check; the flag was already set during the delete.
		shown.close();
		assertTrue(told[0]);
	}
}
