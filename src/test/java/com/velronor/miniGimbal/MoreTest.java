/*
 * Follows MainActivity's grid position 3 into MoreActivity and checks its title, its two list
 * entries, which views open a web page or UpgradeActivity, and that a destroyed second visit stops
 * following the link while the first visit's title still does.
 */
package com.velronor.miniGimbal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velronor.GimbalSetting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Test
	public void aboutViewsThePageVersionOpensUpgradeAndTitleFollowsTheLink() throws Exception {
		AppStart app = new AppStart(Constants.MODE_HGS_BLE1);
		MainActivity main = app.connect(R.id.btnHgs);
		AppStart.tap(main.findViewById(R.id.gridViewMode), 3);
		MoreActivity more = AppStart.next(MoreActivity.class);
		TextView title = (TextView) more.findViewById(R.id.devName);
		assertEquals(DataUtils.getDevName(), title.getText().toString());

		ListView list = (ListView) more.findViewById(R.id.listMore);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("About us", list.getAdapter().getItem(0));
		assertEquals("Device version", list.getAdapter().getItem(1));
		AppStart.tap(list, 0);
		// The first entry and the layoutMore view open the same page with ACTION_VIEW.
		assertViewsPage(started());
		more.findViewById(R.id.layoutMore).performClick();
		assertViewsPage(started());
		AppStart.tap(list, 1);
		assertEquals(UpgradeActivity.class.getName(), started().getComponent().getClassName());

		// a second visit's screen, once destroyed, no longer follows the link; the first still does
		AppStart.tap(main.findViewById(R.id.gridViewMode), 3);
		FrameRulesTest.pollsNoMore(AppStart.nextScreen(MoreActivity.class).destroy().get(), app);
		// pollsNoMore dropped the link, so the first visit's title, still live, turns to
		// disconnect.
		FrameRulesTest.until(() -> "disconnect".equals(title.getText().toString()));
	}

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void assertViewsPage(Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.baidu.com", intent.getDataString());
	}
}
