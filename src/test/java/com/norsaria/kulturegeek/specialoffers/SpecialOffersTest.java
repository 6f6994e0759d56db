/*
 * Robolectric tests of the special offers screen fed by the stub server. The first test loads the
 * served offers and refreshes. It checks that the provider and the list each hold the five offers
 * once, in served order, then opens the first offer in the web view screen. The second serves a
 * zip whose only entry is named offers.json and checks that the update error popup shows.
 */
package com.norsaria.kulturegeek.specialoffers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.Wait;
import com.norsaria.kulturegeek.customviews.popup.PopupDialogFragment;
import com.norsaria.kulturegeek.data.providers.SpecialOffersProvider;
import com.norsaria.kulturegeek.model.cell.specialoffers.SpecialOfferAppCell;
import com.norsaria.kulturegeek.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SpecialOffersTest {

	@Test
	public void listsTheServedOffersOnceAfterEachRefreshAndOpensOne() {
		SpecialOffersActivity activity = Robolectric.buildActivity(SpecialOffersActivity.class).setup().get();
		SpecialOffersFragment fragment = (SpecialOffersFragment) activity.getFragmentManager().findFragmentByTag(SpecialOffersFragment.TAG);
		ListView list = fragment.getListView();
		// Waits for the first load, then refreshes; the stored count must still be five
		// afterwards, so the refresh adds no duplicate rows.
		Wait.until(() -> titles(list).size() == 5);
		fragment.onRefresh();
		// The toolbar progress going to GONE marks the end of the refresh.
		Wait.until(() -> activity.findViewById(R.id.toolbar_progress).getVisibility() == View.GONE);
		Cursor stored = activity.getContentResolver().query(SpecialOffersProvider.CONTENT_URI, null, null, null, null);
		assertEquals(5, stored.getCount());
		stored.close();
		assertEquals(Arrays.asList("Safe Tunnel VPN", "Daily Workout Coach", "Doc Scanner HD", "Block Puzzle Quest",
				"Pocket Editor Pro"), titles(list));

		// performItemClick needs a row view, so the adapter builds one for position 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://offersportal.example/deals/safe-tunnel-vpn/", intent.getStringExtra("url"));
	}

	@Test
	public void anArchiveWithoutTheOffersFileShowsTheError() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// try-with-resources closes the zip, which writes its central directory before the bytes
		// are read.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("offers.json"));
			zip.write(StubServer.resource("offers.json"));
		}
		// The archive is set on the stub before the activity is built, so the first load reads it.
		StubServer.start().setOffersZip(bytes.toByteArray());
		SpecialOffersActivity activity = Robolectric.buildActivity(SpecialOffersActivity.class).setup().get();
		Wait.until(() -> activity.getFragmentManager().findFragmentByTag("PopupFragment") != null);
		PopupDialogFragment popup = (PopupDialogFragment) activity.getFragmentManager().findFragmentByTag("PopupFragment");
		assertEquals(activity.getString(R.string.error_update_special_offers), popup.getMessage());
	}

	/**
	 * Collects titles only from app offer cells; any other cell type in the adapter is skipped.
	 */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object cell = list.getAdapter().getItem(i);
			if (cell instanceof SpecialOfferAppCell) {
				titles.add(((SpecialOfferAppCell) cell).getSpecialOffer().getTitle());
			}
		}
		return titles;
	}
}
