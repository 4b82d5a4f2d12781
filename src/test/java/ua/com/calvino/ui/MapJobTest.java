package ua.com.calvino.ui;

import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ua.com.calvino.AppTestCase;
import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.model.Service;
import ua.com.calvino.server.ApiServer;
import ua.com.calvino.ui.ActivityMain.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J7, J8 and J10: the specialists of a category as markers, cards and a list; the filter's live count and its
 * apply, which reloads the map; a specialist's location. Seed: category 2 (Nails) has specialists #3 and #7.
 */
public class MapJobTest extends AppTestCase {

	/** Opens the map for the Nails category, as a guest, and waits for its two results. */
	private void openNailsMap() {
		startApp();
		screen(Screen.SERVICE_TYPE);
		tap(row(R.id.list, 1));
		screen(Screen.MAP);
		waitFor(() -> App.getAppState().specialists.size() == 2);
	}

	/** The top screen's map, once ready. */
	private GoogleMap map() {
		GoogleMap[] map = new GoogleMap[1];
		this.<MapView>view(R.id.map).getMapAsync(m -> map[0] = m);
		waitFor(() -> map[0] != null);
		return map[0];
	}

	/** The markers the map shows (the stand-in keeps them in a package-private list). */
	@SuppressWarnings("unchecked")
	private static List<Marker> markers(GoogleMap map) throws Exception {
		Field f = GoogleMap.class.getDeclaredField("markers");
		f.setAccessible(true);
		return (List<Marker>) f.get(map);
	}

	/** Taps the pin at the position on the map. */
	private void tapPin(GoogleMap map, LatLng at) {
		Point p = map.getProjection().toScreenLocation(at);
		long t = SystemClock.uptimeMillis();
		MapView mapView = view(R.id.map);
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
		idle();
	}

	private String found(int n) {
		return activity.getResources().getQuantityString(R.plurals.foundSpecialists, n, n);
	}

	@Test
	public void resultsShowAsMarkersCardsAndList() throws Exception {
		openNailsMap();
		GoogleMap map = map();
		List<Marker> markers = markers(map);
		waitFor(() -> markers.size() == 2);
		assertEquals(new LatLng(50.441, 30.52), map.getCameraPosition().target);

		// A tap on the first specialist's pin shows the card pager; the card opens the details.
		tapPin(map, new LatLng(50.441, 30.52));
		ViewPager pager = view(R.id.pagerMap);
		assertEquals(View.VISIBLE, pager.getVisibility());
		ArrayList<View> names = new ArrayList<>();
		waitFor(() -> {
			pager.findViewsWithText(names, "Oksana Shevchuk", View.FIND_VIEWS_WITH_TEXT);
			return !names.isEmpty();
		});
		View card = names.get(0);
		while (card.getParent() != pager)
			card = (View) card.getParent();
		tap(card);
		screen(Screen.SPECIALIST_DETAILS);
		assertEquals(3, App.getAppState().selectedSpecialist.id);

		// Back leaves the details, then closes the cards; the list form opens the details too.
		activity.onBackPressed();
		screen(Screen.MAP);
		activity.onBackPressed();
		assertEquals(View.GONE, pager.getVisibility());
		click(R.id.btnMapList);
		assertEquals(View.VISIBLE, view(R.id.listMap).getVisibility());
		tap(row(R.id.listMap, 1));
		screen(Screen.SPECIALIST_DETAILS);
		assertEquals(7, App.getAppState().selectedSpecialist.id);
	}

	/** Opens the filter from the Nails map and waits for its count of two. */
	private void openNailsFilter() {
		openNailsMap();
		click(R.id.filterBadgeMap);
		screen(Screen.FILTER);
		waitForCount(2);
	}

	private void waitForCount(int n) {
		waitFor(() -> view(R.id.progressFilter).getVisibility() == View.GONE
				&& found(n).equals(this.<TextView>view(R.id.lblFilterCount).getText().toString()));
	}

	@Test
	public void filterCountsLiveAndApplyReloadsTheMap() {
		openNailsFilter();

		// Nails' procedures are Classic manicure, Gel polish manicure and Spa pedicure; only #3 does the last.
		click(R.id.filterSectionProcedure);
		screen(Screen.FILTER_SELECTOR);
		tap(row(R.id.listSelection, 2));
		screen(Screen.FILTER);
		waitForCount(1);
		assertEquals("Spa pedicure", this.<TextView>view(R.id.lblFilterProcedure).getText().toString());

		click(R.id.filterApply);
		screen(Screen.MAP);
		waitFor(() -> App.getAppState().specialists.size() == 1);
		Service s = (Service) App.getAppState().specialists.get(0);
		assertEquals(3, s.id);
		assertEquals(6, s.serviceId);
	}

	@Test
	public void offersToggleSwitchesOffAgain() {
		openNailsFilter();
		// Special offers only: #3's gel polish has one.
		click(R.id.filterSectionOffers);
		waitForCount(1);
		click(R.id.filterSectionOffers);
		assertNull(App.getAppState().filterWithResults.withOffers);
	}

	@Test
	public void failedCountLeavesTheFormUsable() {
		openNailsFilter();
		ApiServer.stop();
		click(R.id.filterSectionOffers);
		waitFor(() -> alert() != null);
		assertEquals(View.GONE, view(R.id.progressFilter).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.layoutFilterApply).getVisibility());
		assertTrue(view(R.id.filterSectionOffers).isEnabled());
		assertTrue(view(R.id.filterSectionProcedure).isEnabled());
	}

	@Test
	public void clearedBadgeStaysEmptyAfterTheCards() throws Exception {
		openNailsMap();
		click(R.id.filterBadgeBtnClear);
		waitFor(() -> App.getAppState().specialists.size() > 2);
		GoogleMap map = map();
		List<Marker> markers = markers(map);
		waitFor(() -> markers.size() > 2);
		tapPin(map, markers.get(0).getPosition());
		assertEquals(View.VISIBLE, view(R.id.pagerMap).getVisibility());
		activity.onBackPressed();
		assertEquals(View.GONE, view(R.id.pagerMap).getVisibility());
		assertEquals(View.GONE, view(R.id.filterBadgeBtnClear).getVisibility());
	}

	@Test
	public void locationShowsOneMarkerAtTheSpecialist() throws Exception {
		openNailsMap();
		click(R.id.btnMapList);
		tap(row(R.id.listMap, 0));
		screen(Screen.SPECIALIST_DETAILS);
		waitFor(() -> this.<TextView>view(R.id.lblSpecDetAddress).getText().length() > 0);
		click(R.id.lblSpecDetAddress);
		screen(Screen.SPECIALIST_LOCATION);
		GoogleMap map = map();
		List<Marker> markers = markers(map);
		waitFor(() -> markers.size() == 1);
		assertEquals(new LatLng(50.441, 30.52), markers.get(0).getPosition());
		assertEquals(new LatLng(50.441, 30.52), map.getCameraPosition().target);
		assertEquals(17f, map.getCameraPosition().zoom, 0f);
		click(R.id.btnServTypeBack);
		screen(Screen.SPECIALIST_DETAILS);
	}
}
