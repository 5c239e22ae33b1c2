/*
 * Drives the scene list through the settings screen: scenes are saved by typing a name into the
 * settings screen's save dialog, the list is opened with the settings screen's scene_mode button,
 * and rows are read back from the ListView, its adapter and SharedPreferences. Each test first
 * opens settings from a connected HGS gimbal and reuses that screen for every save and every visit
 * to the list. openScenes records the intent that started the list, so a returned result can be
 * fed back to settings with receiveResult and the next list shows the chosen row marked. Deleting
 * uses a real leftward swipe followed by a tap on the row's delete button.
 */
package com.velronor.miniGimbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.velronor.GimbalSetting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {

	/**
	 * Set by openSettings and reused by every save and openScenes in a test, so all visits to the
	 * list start from this one screen.
	 */
	private SettingActivity settings;
	/**
	 * The intent that started the latest scene list, replaced by each openScenes; results are fed
	 * back against it, and its extras show what settings passed to the list.
	 */
	private Intent request;

	@Test
	public void listsSavedScenesDeletesOneAndReturnsATappedRow() throws Exception {
		openSettings();
		save("Night");
		// Saving also stores the name as the current mode in the scene_mode preferences.
		assertEquals("Night", prefs("scene_mode").getString("mode", null));
		SceneModeActivity scene = openScenes();
		ListView list = (ListView) scene.findViewById(R.id.lv_main);
		// The saved name sits between the fixed rows common and custom; with nothing chosen yet,
		// row 0 carries item_clicked and the others next.
		assertEquals(Arrays.asList("common", "Night", "custom"), names(list));
		assertEquals(R.drawable.item_clicked, mark(list, 0));
		assertEquals(R.drawable.next, mark(list, 1));
		// Only rows between the two fixed ones offer delete; common and custom keep tv_delete
		// hidden.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_delete).getVisibility());
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.tv_delete).getVisibility());

		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.tv_delete).getVisibility());
		delete(list, 1);
		assertEquals(Arrays.asList("common", "custom"), names(list));
		// Deleting reaches the stored name set in scene_mode_set, not only the adapter.
		assertFalse(prefs("scene_mode_set").getStringSet("mode_set", null).contains("Night"));

		// Row 1 is now custom, so the finished list returns result code 2 with custom under mode
		// and 1 under positon.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(scene.isFinishing());
		assertEquals(2, shadowOf(scene).getResultCode());
		assertEquals("custom", shadowOf(scene).getResultIntent().getStringExtra("mode"));
		assertEquals(1, shadowOf(scene).getResultIntent().getIntExtra("positon", -1));

		// the deleted name stays deleted; a new one is listed and stored on disk too
		list = (ListView) openScenes().findViewById(R.id.lv_main);
		assertEquals(Arrays.asList("common", "custom"), names(list));
		save("Dusk");
		list = (ListView) openScenes().findViewById(R.id.lv_main);
		assertEquals(Arrays.asList("common", "Dusk", "custom"), names(list));
		// Reading the XML file itself shows the set was written to disk and is not only held in
		// memory.
		String stored = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getDataDir(),
				"shared_prefs/scene_mode_set.xml").toPath()));
		assertTrue(stored.contains("Dusk"));

		// more names than the screen shows: after scrolling, each row between the fixed ones offers delete
		for (int i = 0; i < 10; i++) {
			save("Scene " + i);
			openScenes();
		}
		list = (ListView) openScenes().findViewById(R.id.lv_main);
		// Three row heights of scroll plus 100 ms of looper time move the first visible position
		// past 0, so the rows checked below are laid out after scrolling.
		list.scrollListBy(list.getChildAt(0).getHeight() * 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(list.getFirstVisiblePosition() > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Child i shows adapter row first + i; common is scrolled away, so only the last row,
			// custom, hides delete.
			int row = list.getFirstVisiblePosition() + i;
			assertEquals(row == list.getCount() - 1 ? View.GONE : View.VISIBLE,
					list.getChildAt(i).findViewById(R.id.tv_delete).getVisibility());
		}
	}

	@Test
	public void theChosenPositionGoesToTheListAndBack() throws Exception {
		openSettings();
		save("Day");
		SceneModeActivity scene = openScenes();
		ListView list = (ListView) scene.findViewById(R.id.lv_main);
		// The edit button on a row sets the same result a row tap does.
		list.getChildAt(1).findViewById(R.id.tv_editor).performClick();
		Intent result = shadowOf(scene).getResultIntent();
		assertEquals(2, shadowOf(scene).getResultCode());
		assertEquals("Day", result.getStringExtra("mode"));
		assertEquals(1, result.getIntExtra("positon", -1));

		// Fed that result, settings passes positon 1 to the next list, which marks row 1 instead
		// of row 0.
		shadowOf(settings).receiveResult(request, 2, result);
		scene = openScenes();
		assertEquals(1, request.getIntExtra("positon", -1));
		list = (ListView) scene.findViewById(R.id.lv_main);
		assertEquals(R.drawable.next, mark(list, 0));
		assertEquals(R.drawable.item_clicked, mark(list, 1));
		// The list screen's scene_mode view returns the chosen row again without a new tap.
		scene.findViewById(R.id.scene_mode).performClick();
		assertEquals(2, shadowOf(scene).getResultCode());
		assertEquals("Day", shadowOf(scene).getResultIntent().getStringExtra("mode"));
		assertEquals(1, shadowOf(scene).getResultIntent().getIntExtra("positon", -1));
	}

	@Test
	public void deletingARowAboveTheChosenOneKeepsTheChoice() throws Exception {
		openSettings();
		save("Day");
		SceneModeActivity scene = openScenes();
		// Row 2 is custom, after common and Day.
		AppStart.tap(scene.findViewById(R.id.lv_main), 2);
		shadowOf(settings).receiveResult(request, 2, shadowOf(scene).getResultIntent());
		scene = openScenes();
		ListView list = (ListView) scene.findViewById(R.id.lv_main);
		assertEquals(R.drawable.item_clicked, mark(list, 2));
		// Deleting Day, above the chosen row, moves custom to row 1; the mark and the pending
		// result's positon follow it and the returned name stays custom.
		delete(list, 1);
		assertEquals(R.drawable.item_clicked, mark(list, 1));
		assertEquals(1, shadowOf(scene).getResultIntent().getIntExtra("positon", -1));
		scene.findViewById(R.id.scene_mode).performClick();
		assertEquals("custom", shadowOf(scene).getResultIntent().getStringExtra("mode"));
		assertEquals(1, shadowOf(scene).getResultIntent().getIntExtra("positon", -1));
	}

	/** Swipes the row open, as the user does, and taps its delete. */
	private static void delete(ListView list, int row) {
		ViewGroup item = (ViewGroup) list.getChildAt(row);
		View delete = item.findViewById(R.id.tv_delete);
		// y is the row's vertical middle; x runs from 250 to 60, a leftward drag of 190 pixels.
		float y = item.getTop() + item.getHeight() / 2f;
		for (int[] touch : new int[][] {{MotionEvent.ACTION_DOWN, 250}, {MotionEvent.ACTION_MOVE, 200},
				{MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_UP, 60}}) {
			long now = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, touch[0], touch[1], y, 0));
		}
		// One second of looper time lets the slide finish; the row's second child must then sit
		// shifted left by the delete button's width, within one pixel, before delete is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(-delete.getWidth(), item.getChildAt(1).getTranslationX(), 1);
		delete.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private void openSettings() throws Exception {
		// Started activities are cleared after connecting, so the next started activity taken is
		// the one the grid tap opens.
		AppStart app = new AppStart(Constants.MODE_HGS_BLE1);
		MainActivity main = app.connect(R.id.btnHgs);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		AppStart.tap(main.findViewById(R.id.gridViewMode), 2);
		settings = AppStart.next(SettingActivity.class);
	}

	/** Saves a scene name through the settings screen's save button and its dialog. */
	private void save(String name) {
		settings.findViewById(R.id.settings_save).performClick();
		// The save button opens the static DialogSene, whose editor takes the name and whose
		// btnSave stores it.
		assertTrue(SettingActivity.DialogSene.isShowing());
		((EditText) SettingActivity.DialogSene.findViewById(R.id.scene_editor)).setText(name);
		SettingActivity.DialogSene.findViewById(R.id.btnSave).performClick();
	}

	private SceneModeActivity openScenes() {
		settings.findViewById(R.id.scene_mode).performClick();
		// peek rather than get keeps the intent queued for AppStart.next while request keeps a
		// reference to it.
		request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		SceneModeActivity scene = AppStart.next(SceneModeActivity.class);
		// 100 ms of looper time lets the ListView lay out its rows so getChildAt finds them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return scene;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Walks the adapter rather than the children, so rows scrolled off screen are listed too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add((String) list.getAdapter().getItem(i));
		}
		return names;
	}

	private static int mark(ListView list, int row) {
		ImageView image = (ImageView) list.getChildAt(row).findViewById(R.id.image_item);
		// The resource id the row's drawable was created from, read through Robolectric's drawable
		// shadow.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private static SharedPreferences prefs(String name) {
		// Mode 0 is Context.MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}
}
