/*
 * Opens the works gallery and narrows it with the filter to one category. The filter screen's
 * count goes from 17 to 3, and the gallery goes from 11 rows to 3. The first row then opens its
 * artwork collection with the same service name. Clearing the filter badge brings the full first
 * page back.
 */
package ua.com.calvino.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import ua.com.calvino.AppTestCase;
import ua.com.calvino.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J17: the works gallery pages the artworks (17 services have photos: a page of 10 and the loader), is narrowed by
 * the filter to a category (Nails: 3) and widened again by the badge's clear; a row opens its artwork.
 */
public class WorksJobTest extends AppTestCase {

	@Test
	public void filterWorksAndOpenArtwork() {
		startApp();
		screen(ActivityMain.Screen.SERVICE_TYPE);
		activity.onItemClick(null, null, 0, R.id.menuItemWorks);
		screen(ActivityMain.Screen.WORKS);
		// 11 rows means a page of 10 artworks plus the loader row.
		waitFor(() -> items() == 11);
		tapBeforeLayout(R.id.listWorks, 0);
		assertEquals(ActivityMain.Screen.WORKS, activity.getCurrentScreen());

		click(R.id.filterBadgeWorks);
		screen(ActivityMain.Screen.FILTER);
		waitFor(() -> ((TextView) view(R.id.lblFilterCount)).getText().toString().contains("17"));
		click(R.id.filterSectionCategory);
		screen(ActivityMain.Screen.SELECT_CATEGORY);
		// Row 1 of the category list is Nails, as the badge assertion below confirms.
		tap(row(R.id.list, 1));
		screen(ActivityMain.Screen.FILTER);
		waitFor(() -> ((TextView) view(R.id.lblFilterCount)).getText().toString().contains("3"));
		click(R.id.filterApply);
		screen(ActivityMain.Screen.WORKS);
		waitFor(() -> items() == 3);
		ViewGroup badge = view(R.id.filterBadgeWorks);
		// The badge's second child holds the chosen category's name.
		assertEquals("Nails", ((TextView) badge.getChildAt(1)).getText().toString());

		View first = row(R.id.listWorks, 0);
		String service = ((TextView) first.findViewById(R.id.lblArtworkService)).getText().toString();
		tap(first);
		screen(ActivityMain.Screen.ARTWORK_COLLECTION);
		assertEquals(service, ((TextView) view(R.id.lblArtworkService)).getText().toString());
		// The collection opens on its first image, so the counter reads "1/" followed by the
		// total.
		assertTrue(((TextView) view(R.id.lblArtworkImgNum)).getText().toString().startsWith("1/"));
		click(R.id.btnArtworkBack);
		screen(ActivityMain.Screen.WORKS);

		click(R.id.filterBadgeBtnClear);
		// Clearing the badge drops the category filter and restores the first page with its
		// loader.
		waitFor(() -> items() == 11);
	}

	private int items() {
		return ((RecyclerView) view(R.id.listWorks)).getAdapter().getItemCount();
	}
}
