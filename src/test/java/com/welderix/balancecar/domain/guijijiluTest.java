/*
 * Saves two guijijilu rows through LitePal's DataSupport, checks that findLast gives back the
 * later one with its String fields as saved, then checks that deleteAll leaves nothing to find.
 */
package com.welderix.balancecar.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class guijijiluTest {

	@Test
	public void savedRideIsFoundLastThenDeleted() {
		// Only benci is set on this first row, so a findLast that returned it instead of the
		// newest row would fail all three checks.
		guijijilu older = new guijijilu();
		older.setBenci("60");
		older.save();
		guijijilu ride = new guijijilu();
		ride.setStart_date("2024-05-01");
		ride.setBenci("600");
		ride.setBencidistance("1500");
		ride.save();

		guijijilu last = DataSupport.findLast(guijijilu.class);
		assertEquals("2024-05-01", last.getStart_date());
		assertEquals("600", last.getBenci());
		assertEquals("1500", last.getBencidistance());

		DataSupport.deleteAll(guijijilu.class);
		assertNull(DataSupport.findLast(guijijilu.class));
	}
}
