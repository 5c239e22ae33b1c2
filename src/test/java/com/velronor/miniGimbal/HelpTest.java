/*
 * Opens HelpActivity directly by intent after a connected HGS start and checks its title, its
 * six-entry list, the page a list tap loads and the work-mode frame its cancel button writes;
 * pollsNoMore then confirms the destroyed screen stops following the link.
 */
package com.velronor.miniGimbal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velronor.GimbalSetting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Test
	public void opensByIntentShowsAPageAndSendsTheWorkMode() throws Exception {
		AppStart app = new AppStart(Constants.MODE_HGS_BLE1);
		GridView grid = (GridView) app.connect(R.id.btnHgs).findViewById(R.id.gridViewMode);
		assertEquals(4, grid.getAdapter().getCount());
		ActivityController<HelpActivity> screen = Robolectric.buildActivity(HelpActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)).setup();
		HelpActivity help = screen.get();
		assertEquals(DataUtils.getDevName(), ((TextView) help.findViewById(R.id.devName)).getText().toString());

		ListView list = (ListView) help.findViewById(R.id.listHelp);
		assertEquals(6, list.getAdapter().getCount());
		AppStart.tap(list, 1);
		WebViewActivity page = AppStart.next(WebViewActivity.class);
		assertEquals("http://docs.example:8080/index.php/explorer",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

		// workMode 1 becomes the last payload byte of 80 20 01 in the cancel frame.
		ControlActivity.workMode = 1;
		// Cleared so the one write expected is the cancel's.
		app.gimbal.clearWritten();
		help.findViewById(R.id.btn_cancel).performClick();
		assertArrayEquals(new byte[] {(byte) 0xAA, 0x55, 7, 0, (byte) 0x80, 0x20, 1, (byte) 0xA8, (byte) 0xFF},
				app.gimbal.written(1).get(0));

		FrameRulesTest.pollsNoMore(screen.destroy().get(), app);
	}
}
