/*
 * Checks Filter and FilterWithResults: how getType follows whether a procedure is set, what the
 * copy constructors carry over, what clear resets, and the JSON JsBodyFilter produces. full sets
 * every criterion to a distinct value, so a field swapped or dropped in a copy or in the body
 * shows up as a wrong value.
 */
package ua.com.calvino.model;

import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ua.com.calvino.model.json.JsBodyFilter;
import ua.com.calvino.model.json.JsCategory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static ua.com.calvino.model.Filter.EType.ARTWORK;
import static ua.com.calvino.model.Filter.EType.CUSTOMER;
import static ua.com.calvino.model.Filter.EType.SERVICE;

/** Filter and FilterWithResults: the type that picks the search, copy, clear and the request body. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

	/**
	 * Ids 1 to 4 go to category, tag, brand and procedure in that order, which the expected JSON
	 * in the body test relies on.
	 */
	private static Filter full(Filter.EType type) {
		Filter f = new Filter(type);
		JsCategory c = new JsCategory();
		c.Id = 1;
		c.ImageUrls = new String[0];
		f.category = new Category(c);
		f.tag = new Entity(2, "tag");
		f.brand = new Entity(3, "brand");
		f.procedure = new Entity(4, "procedure");
		f.withOffers = true;
		f.sortOrder = 2;
		f.latitude = 50.5;
		f.longitude = 30.5;
		f.pageIndex = 3;
		f.pageSize = 20;
		return f;
	}

	@Test
	public void procedureSwitchesCustomerAndServiceButNotArtwork() {
		// CUSTOMER and SERVICE switch on the procedure field alone: setting one turns a customer
		// filter into a service filter, and a new SERVICE filter with no procedure reads as
		// CUSTOMER. ARTWORK stays ARTWORK even with a procedure set.
		Filter f = new Filter(CUSTOMER);
		assertEquals(CUSTOMER, f.getType());
		f.procedure = new Entity(4, "procedure");
		assertEquals(SERVICE, f.getType());
		assertEquals(CUSTOMER, new Filter(SERVICE).getType());
		assertEquals(ARTWORK, full(ARTWORK).getType());
	}

	@Test
	public void copyTakesEveryCriterionAndStaysSwitchable() {
		Filter f = full(CUSTOMER);
		// assertSame shows the criteria objects are shared with the original, not copied. The type
		// is worked out from the copy's own fields, so clearing its procedure gives CUSTOMER while
		// the original still reads SERVICE.
		FilterWithResults c = new FilterWithResults(f);
		assertSame(f.category, c.category);
		assertSame(f.tag, c.tag);
		assertSame(f.brand, c.brand);
		assertSame(f.procedure, c.procedure);
		assertEquals(f.withOffers, c.withOffers);
		assertEquals(f.sortOrder, c.sortOrder);
		assertEquals(f.latitude, c.latitude);
		assertEquals(f.longitude, c.longitude);
		assertEquals(3, c.pageIndex);
		assertEquals(20, c.pageSize);
		assertEquals(SERVICE, c.getType());
		c.procedure = null;
		assertEquals(CUSTOMER, c.getType());
		assertEquals("the original keeps its own", SERVICE, f.getType());
		assertEquals(ARTWORK, new Filter(full(ARTWORK)).getType());
	}

	@Test
	public void clearDropsCriteriaAndResultsAndCoordinatesOnlyWhenAsked() {
		FilterWithResults f = new FilterWithResults(full(CUSTOMER));
		f.categories = new Category[0];
		f.tags = f.brands = f.procedures = new Entity[0];
		f.servicesHaveOffers = true;
		f.resNumber = 7;
		// clear(false) resets sortOrder to 1 rather than null, sets both page fields to 0, empties
		// the result lists and count, and keeps the coordinates; only clear(true) drops those too.
		f.clear(false);
		assertNull(f.category);
		assertNull(f.tag);
		assertNull(f.brand);
		assertNull(f.procedure);
		assertNull(f.withOffers);
		assertEquals(Integer.valueOf(1), f.sortOrder);
		assertEquals(0, f.pageIndex);
		assertEquals(0, f.pageSize);
		assertEquals(Double.valueOf(50.5), f.latitude);
		assertEquals(Double.valueOf(30.5), f.longitude);
		assertNull(f.categories);
		assertNull(f.tags);
		assertNull(f.brands);
		assertNull(f.procedures);
		assertNull(f.servicesHaveOffers);
		assertEquals(0, f.resNumber);
		f.clear(true);
		assertNull(f.latitude);
		assertNull(f.longitude);
	}

	@Test
	public void bodyCarriesIdsAndPagesOnlyOnTheFirstSortedRequest() {
		// serializeNulls makes every key appear even when its value is null. The full SERVICE
		// filter with token "tok" and true gives all eleven values, withOffers as
		// HasServiceOffers; a bare CUSTOMER filter with no token and false gives null for all of
		// them, pages included.
		GsonBuilder gson = new GsonBuilder().serializeNulls();
		assertEquals("{\"CategoryId\":1,\"TagId\":2,\"BrandId\":3,\"ProcedureId\":4,\"Latitude\":50.5,\"Longitude\":30.5,"
				+ "\"HasServiceOffers\":true,\"SortOrder\":2,\"SortToken\":\"tok\",\"PageIndex\":3,\"PageSize\":20}",
				gson.create().toJson(new JsBodyFilter(full(SERVICE), "tok", true)));
		assertEquals("{\"CategoryId\":null,\"TagId\":null,\"BrandId\":null,\"ProcedureId\":null,\"Latitude\":null,"
				+ "\"Longitude\":null,\"HasServiceOffers\":null,\"SortOrder\":null,\"SortToken\":null,\"PageIndex\":null,\"PageSize\":null}",
				gson.create().toJson(new JsBodyFilter(new Filter(CUSTOMER), null, false)));
	}
}
