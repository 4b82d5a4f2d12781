/*
 * Replacement for the app's REST API server, which can't be had here: the work of every endpoint
 * ApiClient calls, done on in-memory tables loaded at start from seed.json beside this file.
 * ApiServer carries the HTTP requests here and the answers back.
 */
package ua.com.calvino.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import ua.com.calvino.model.Error;

/**
 * Holds the seed tables as plain lists and answers each endpoint by finding rows, changing them in
 * place and building replies as ordered maps that Gson writes as JSON. load must run first: it
 * fills the tables and turns the seed's day offsets into epoch seconds. call, upload and image are
 * synchronized on the instance, so the lists, the token map and the shared id counter change under
 * one lock. Refusals are thrown as Fail with a code. Current offers and ratings are worked out
 * again on each request, and orders whose time is over are marked finished when they are read.
 */
public class Api {

	/**
	 * An endpoint's refusal. The code goes back in the ErrorCollection and is one that
	 * model.Error knows.
	 */
	public static class Fail extends RuntimeException {
		/**
		 * Besides the model.Error codes, self throws -1.
		 */
		public final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	// The tables. Field names are the keys of seed.json.
	static class Account {
		/**
		 * role is 1 for specialists and 2 for clients, as the two register routes set it. Gson
		 * builds rows through the default constructor, so a seed row without a confirmed key keeps
		 * 1.
		 */
		int id, role, streetType, gender, confirmed = 1, locked, deleted;
		/**
		 * Boxed, so a missing coordinate stays null.
		 */
		Double lat, lng;
		String email, password, firstName, lastName, phone, phoneAlter, city, street, house, apartment, avatar, info;
		/** yyyy-MM-dd */
		String birthday;
		/** Monday to Sunday, "HH:mm-HH:mm" or null for a day off. */
		String[] week;
	}

	static class Category {
		int id;
		String name, image;
	}

	static class Tag {
		int id, categoryId;
		String name;
	}

	static class Brand {
		int id;
		String name;
	}

	static class Procedure {
		/**
		 * -1 means no brand; brandName answers null for it.
		 */
		int id, categoryId, brandId = -1;
		int[] tagIds = new int[0];
		String name, description;
	}

	/** from/to: days from today in the seed; start/end: epoch seconds. */
	static class Offer {
		float price;
		/**
		 * Whole days added to the load time: from -1 and to 7 give an offer that began a day
		 * before load and ends a week after it.
		 */
		int from, to;
		long start, end;
	}

	static class Service {
		/**
		 * duration is in minutes; every time check multiplies it by 60 to get seconds.
		 */
		int id, specialistId, procedureId, duration;
		float price;
		String[] images = new String[0];
		boolean deleted;
		Offer offer;
	}

	/** day/at: days from today and time of day in the seed; time: epoch seconds. */
	static class Order {
		/**
		 * Statuses 0 and 1 hold a time slot and can be cancelled. order/cancel sets 3, and
		 * complete sets 5 once the time is over.
		 */
		int id, clientId, serviceId, duration, status, day;
		float price;
		long time;
		String at;
	}

	static class Feedback {
		/**
		 * load renumbers id from 1 in seed order, so any id written in the seed is replaced.
		 */
		int id, orderId, specialistId, clientId, rate, day;
		long time;
		String text;
	}

	static final Gson GSON = new Gson();
	/**
	 * Indexed Monday = 0 through Sunday = 6, matching getDayOfWeek().getValue() - 1. Accounts get
	 * a clone, so a change to one week never reaches another account.
	 */
	static final String[] DEFAULT_WEEK = { "09:00-18:00", "09:00-18:00", "09:00-18:00", "09:00-18:00",
			"09:00-18:00", "10:00-16:00", null };

	double minVersion;
	List<Account> accounts;
	List<Category> categories;
	List<Tag> tags;
	List<Brand> brands;
	List<Procedure> procedures;
	List<Service> services;
	List<Order> orders;
	List<Feedback> feedback;
	/** {clientId, specialistId, isFeatured} */
	List<int[]> featured;

	/**
	 * Maps a token to an account id. Only login adds entries, and none are removed. Gson skips
	 * transient fields, but the initialisers still run because it builds Api through the default
	 * constructor.
	 */
	private transient Map<String, Integer> tokens = new HashMap<>();
	private transient Map<String, byte[]> uploads = new HashMap<>();
	/**
	 * One counter for every new row of any table and for upload names, so new rows never share an
	 * id with one another.
	 */
	private transient int lastId = 100;
	private transient String imgBase;

	/** Loads seed.json; imgBase is the address under which the images are served. */
	static Api load(String imgBase) throws IOException {
		Api a;
		try (InputStream in = Api.class.getResourceAsStream("seed.json")) {
			a = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Api.class);
		}
		a.imgBase = imgBase;
		// Taken once, so every offer and feedback time is based on the same instant.
		long now = now();
		for (Account c : a.accounts) {
			// Only specialists without a week in the seed get the default one.
			if (1 == c.role && null == c.week) {
				c.week = DEFAULT_WEEK.clone();
			}
		}
		for (Service s : a.services) {
			if (null != s.offer) {
				s.offer.start = now + s.offer.from * 86400L;
				s.offer.end = now + s.offer.to * 86400L;
			}
		}
		for (Order o : a.orders) {
			// Every seeded order must name an existing service, or load fails with Fail.
			Service s = a.service(o.serviceId);
			// Day offset plus the "HH:mm" time in the system zone: day -2 with at "10:00" gives
			// ten o'clock two days before today.
			o.time = epoch(LocalDate.now().plusDays(o.day), o.at);
			// A zero in the seed means the service's own duration or price is taken.
			o.duration = 0 == o.duration ? s.duration : o.duration;
			o.price = 0 == o.price ? s.price : o.price;
		}
		int i = 0;
		for (Feedback f : a.feedback) {
			f.id = ++i;
			f.time = now + f.day * 86400L;
		}
		return a;
	}

	/** Runs one endpoint; the result is the envelope's Data. Unknown routes throw NoSuchElementException. */
	synchronized Object call(String route, Map<String, String> q, JsonObject b, String token) {
		// With no token or an unknown token, me is null. A token whose account has since been
		// deleted makes account throw, so every route fails for it.
		Account me = null == token || !tokens.containsKey(token) ? null : account(tokens.get(token), 0);
		switch (route) {
		case "login/login":
			return login(b);
		case "customers/getspecialist":
			// me only decides the IsFeatured flag.
			return specialist(account(qn(q, "id"), 1), me);
		case "customers/getclient":
			return client(account(qn(q, "id"), 2));
		case "customers/registerclient":
			return register(b, 2);
		case "customers/registerspecialist":
			return register(b, 1);
		case "customers/updateclient":
		case "customers/updatespecialist": {
			// Both routes need the caller's own token. Every text field not sent is overwritten
			// with null; only Birthday, Latitude and Longitude keep their old values when they are
			// absent.
			Account a = self(me, num(b, "ID"));
			a.firstName = str(b, "FirstName");
			a.lastName = str(b, "LastName");
			a.phone = str(b, "Phone");
			a.city = str(b, "City");
			a.avatar = str(b, "AvatarPath");
			if (route.endsWith("client")) {
				a.gender = num(b, "Gender");
				a.birthday = null == str(b, "Birthday") ? a.birthday : date(str(b, "Birthday"));
			} else {
				a.phoneAlter = str(b, "PhoneAlter");
				a.streetType = num(b, "StreetTypeID");
				a.street = str(b, "Street");
				a.house = str(b, "HouseNumber");
				a.apartment = str(b, "ApartmentNumber");
				a.info = str(b, "AdditionalInfo");
				a.lat = null == get(b, "Latitude", Double.class) ? a.lat : get(b, "Latitude", Double.class);
				a.lng = null == get(b, "Longitude", Double.class) ? a.lng : get(b, "Longitude", Double.class);
			}
			return null;
		}
		case "customers/resendverificationmail": {
			Account a = account(qn(q, "id"), 0);
			// No mail can be sent from here, so the account counts as confirmed at once.
			a.confirmed = 1;
			return null;
		}
		case "settings/getversion":
			return m("variablevalue", minVersion);
		case "category/get":
			return categories.stream().map(this::category).collect(Collectors.toList());
		case "tag/get": {
			// A categoryId that is present but not a number fails through qn; a missing one lists
			// every tag.
			Integer c = null == q.get("categoryId") ? null : qn(q, "categoryId");
			return tags.stream().filter(t -> null == c || t.categoryId == c).map(this::tag).collect(Collectors.toList());
		}
		case "brand/getall":
			return brands.stream().map(x -> brand(x.id)).collect(Collectors.toList());
		case "procedure/getfiltered": {
			// Each criterion that is absent is skipped. With Tags, a procedure matches if it has
			// at least one of them. The name test is a case-insensitive substring, and an empty
			// one matches all. CheckService keeps only procedures with an active service.
			Integer c = get(b, "CategoryId", Integer.class), br = get(b, "BrandId", Integer.class);
			int[] t = get(b, "Tags", int[].class);
			String n = null == str(b, "Name") ? "" : str(b, "Name").toLowerCase();
			boolean used = Boolean.TRUE.equals(get(b, "CheckService", Boolean.class));
			return procedures.stream().filter(p -> (null == c || p.categoryId == c) && (null == br || p.brandId == br)
					&& (null == t || 0 == t.length || Arrays.stream(t).anyMatch(x -> has(p.tagIds, x)))
					&& p.name.toLowerCase().contains(n) && (!used || active().anyMatch(s -> s.procedureId == p.id)))
					.map(this::procedure).collect(Collectors.toList());
		}
		// Each facet leaves out its own criterion and those below it, so its choice stays switchable.
		case "category/filtergeneric": {
			// Narrowed only by current offers, so every category with an active service stays
			// listed when one is chosen.
			List<Service> l = find(b, "o");
			return categories.stream().filter(c -> l.stream().anyMatch(s -> proc(s).categoryId == c.id))
					.map(this::category).collect(Collectors.toList());
		}
		case "tag/filtergeneric": {
			Integer c = get(b, "CategoryId", Integer.class);
			List<Service> l = find(b, "co");
			// Besides the services' tags, the list is held to the chosen category.
			return tags.stream().filter(t -> (null == c || t.categoryId == c) && l.stream().anyMatch(s -> has(proc(s).tagIds, t.id)))
					.map(this::tag).collect(Collectors.toList());
		}
		case "brand/filtergeneric":
			// A service whose procedure has no brand adds an entry with ID -1 and a null
			// BrandName.
			return find(b, "cto").stream().map(s -> proc(s).brandId).distinct().sorted().map(this::brand)
					.collect(Collectors.toList());
		case "procedure/filtergeneric": {
			List<Service> l = find(b, "ctbo");
			return procedures.stream().filter(p -> l.stream().anyMatch(s -> s.procedureId == p.id))
					.map(this::procedure).collect(Collectors.toList());
		}
		case "service/hasactualserviceoffer":
			// Ignores HasServiceOffers; it is true when any service matching the other four
			// criteria has an offer current at this moment.
			return find(b, "ctbp").stream().anyMatch(s -> null != offer(s));
		case "customers/filtergenericpaged":
		case "service/filtergenericpaged":
		case "artwork/filtergenericpaged":
			// The route prefix, "customers", "service" or "artwork", picks the record kind.
			return filter(b, route.substring(0, route.indexOf('/')), me);
		case "service/getservicesbyspec": {
			Account a = account(qn(q, "id"), 1);
			return active().filter(s -> s.specialistId == a.id).map(s -> service(s, me)).collect(Collectors.toList());
		}
		case "service/create":
			return createService(b, me);
		case "service/update": {
			Service s = service(num(b, "ID"));
			// A missing service fails earlier, in service(), with the not-exists code.
			if (null == me || s.specialistId != me.id) {
				throw new Fail(Error.BE_FORBIDDEN_DELETE_ENTITY, "Not your service");
			}
			// A missing IsDeleted reads as 0, which takes the update path.
			if (1 == num(b, "IsDeleted")) {
				// Kept for the orders that name it, but left out of every list.
				s.deleted = true;
			} else {
				// Images are replaced as a whole, and an absent list clears them.
				s.duration = positive(num(b, "Duration"));
				s.price = positive(get(b, "Price", Float.class));
				s.images = images(b);
			}
			return null;
		}
		case "featured/add":
		case "featured/update": {
			Account c = self(me, num(b, "ClientId"));
			Account a = account(num(b, "SpecialistId"), 1);
			if (2 != c.role) {
				throw new Fail(Error.BE_VALIDATION, "Only clients keep favourites");
			}
			// add is an upsert, so adding twice does no harm.
			int v = route.endsWith("add") || 0 != num(b, "IsFeatured") ? 1 : 0;
			// v is always 1 for add. For update it is 1 for any nonzero IsFeatured and 0
			// otherwise. Rows set to 0 stay in the list, so getbyclient filters on f[2].
			for (int[] f : featured) {
				if (f[0] == c.id && f[1] == a.id) {
					f[2] = v;
					return null;
				}
			}
			featured.add(new int[] { c.id, a.id, v });
			return null;
		}
		case "featured/getbyclient": {
			Account c = account(qn(q, "id"), 2);
			// Needs no token. The listed client is passed as me, so each IsFeatured is that
			// client's own flag.
			return featured.stream().filter(f -> f[0] == c.id && 0 != f[2]).map(f -> specialist(account(f[1], 1), c))
					.collect(Collectors.toList());
		}
		case "schedule/getday":
		case "schedule/getmonth": {
			Account a = account(qn(q, "specialistId"), 1);
			// getday covers today only; getmonth covers 62 days starting today, each built from
			// the week entry for its weekday.
			return m("ID", a.id, "WorkingDayCollection", IntStream.range(0, route.endsWith("day") ? 1 : 62)
					.mapToObj(i -> day(a, LocalDate.now().plusDays(i))).collect(Collectors.toList()));
		}
		case "order/getbytimespan": {
			signedIn(me);
			// Runs before the filter, so orders whose time is over already show status 5 when
			// matched against OrderStatuses.
			complete();
			int sp = num(b, "CustomerId");
			long from = get(b, "StartDateTime", Long.class), to = get(b, "EndDateTime", Long.class);
			int[] st = get(b, "OrderStatuses", int[].class);
			// A half-open span [from, to) with the earliest first. Only time and duration are
			// answered, so no client details leave here.
			return m("Orders", orders.stream().filter(o -> service(o.serviceId).specialistId == sp && from <= o.time
					&& o.time < to && (null == st || has(st, o.status))).sorted(Comparator.comparingLong(o -> o.time))
					.map(o -> m("AppointmentTime", o.time, "Duration", o.duration)).collect(Collectors.toList()));
		}
		case "order/getbycustomer": {
			Account c = self(me, num(b, "CustomerId"));
			complete();
			// Negated time sorts the newest first.
			return m("Orders", orders.stream().filter(o -> o.clientId == c.id).sorted(Comparator.comparingLong(o -> -o.time))
					.map(this::visit).collect(Collectors.toList()));
		}
		case "order/create":
			return createOrder(b, me);
		case "order/cancel": {
			signedIn(me);
			Order o = one(orders, x -> x.id == num(b, "OrderId"), "order");
			// Someone else's order gets the same answer as a missing one.
			if (o.clientId != me.id && service(o.serviceId).specialistId != me.id) {
				throw new Fail(Error.BE_ENTITY_NOT_EXISTS, "No such order");
			}
			// Runs before the status check, so an order whose time is over is finished and can no
			// longer be cancelled.
			complete();
			if (1 < o.status) {
				throw new Fail(Error.BE_ORDER_STATUS_INVALID, "The order can no longer be cancelled");
			}
			o.status = 3;
			return null;
		}
		case "feedback/create": {
			signedIn(me);
			// Only the caller's own orders are found.
			Order o = one(orders, x -> x.id == num(b, "OrderId") && x.clientId == me.id, "order");
			complete();
			// complete ran just before, so a visit whose end has passed already counts as
			// finished.
			if (5 != o.status) {
				throw new Fail(Error.BE_ORDER_NOT_FINISHED, "The order is not finished");
			}
			if (feedback.stream().anyMatch(x -> x.orderId == o.id)) {
				throw new Fail(Error.BE_FEEDBACK_ALREADY_EXISTS, "Feedback already given");
			}
			Feedback f = new Feedback();
			f.rate = num(b, "Rate");
			if (1 > f.rate || 5 < f.rate) {
				throw new Fail(Error.BE_VALIDATION, "Rate must be 1 to 5");
			}
			f.id = ++lastId;
			f.orderId = o.id;
			f.specialistId = service(o.serviceId).specialistId;
			f.clientId = me.id;
			f.text = str(b, "FeedBackText");
			f.time = now();
			feedback.add(f);
			return null;
		}
		case "feedback/getpaged": {
			// TotalRecordsCount is the count before the text search; FilteredRecordsCount is the
			// count after it.
			List<Feedback> all = feedbackOf(num(b, "SpecialistId"));
			String t = null == str(b, "SearchText") ? "" : str(b, "SearchText").toLowerCase();
			return page(all.stream().filter(f -> String.valueOf(f.text).toLowerCase().contains(t))
					.sorted(Comparator.comparingLong(f -> -f.time)).map(this::feedback).collect(Collectors.toList()), b, all.size());
		}
		default:
			throw new NoSuchElementException(route);
		}
	}

	/** artwork/uploadimgs: each part is {file name, bytes}; answers the stored images' URLs in part order. */
	synchronized Object upload(List<Object[]> parts) {
		if (parts.isEmpty()) {
			throw new Fail(Error.BE_VALIDATION, "No files");
		}
		if (10 < parts.size()) {
			throw new Fail(Error.BE_ONLY_N_FILES, "At most 10 files");
		}
		for (Object[] p : parts) {
			// The extension is what follows the last dot, lower-cased, so "photo.JPG" passes.
			if (!ext((String) p[0]).matches("jpg|jpeg|png|gif|webp")) {
				throw new Fail(Error.BE_NOT_ALLOWED_EXTENSION, "Not an image file");
			}
			// 10 << 20 is 10,485,760 bytes. All parts are checked before any is stored, so one bad
			// part stores nothing.
			if (10 << 20 < ((byte[]) p[1]).length) {
				throw new Fail(Error.BE_FILE_EXCEEDS_MAX_LENGTH, "File too large");
			}
		}
		List<String> urls = new ArrayList<>();
		for (Object[] p : parts) {
			// The sent file name is dropped: "photo.JPG" is stored as "upload101.jpg" if the
			// counter was at 100.
			String name = "upload" + ++lastId + "." + ext((String) p[0]);
			uploads.put(name, (byte[]) p[1]);
			urls.add(imgBase + name);
		}
		return urls;
	}

	/**
	 * An image by file name: an upload or a seed file. A name with a size or density suffix
	 * (name_64x64.png, name_hdpi.png) gets the image it was made from.
	 */
	synchronized byte[] image(String name) throws IOException {
		byte[] b = uploads.get(name);
		// A name with a slash is looked up only among uploads, never under img/.
		if (null == b && !name.contains("/")) {
			try (InputStream in = Api.class.getResourceAsStream("img/" + name)) {
				b = null == in ? null : in.readAllBytes();
			}
		}
		// Strips the last "_suffix" before the extension: "cat_64x64.png" and "cat_hdpi.png" both
		// become "cat.png".
		String plain = name.replaceFirst("_[^_./]+(\\.[^.]+)$", "$1");
		// Recursion ends at a name without a suffix: "a_b_c.png" tries "a_b.png" and then "a.png".
		return null != b || plain.equals(name) ? b : image(plain);
	}

	private Object login(JsonObject b) {
		Account a = one(accounts, x -> x.email.equalsIgnoreCase(str(b, "Email")) && 0 == x.deleted, "account");
		// The password is compared exactly, and only then the lock, so a locked account with a
		// wrong password gets the wrong-password code.
		if (!a.password.equals(str(b, "Password"))) {
			throw new Fail(Error.BE_PASSWORD_WRONG, "Wrong password");
		}
		if (0 != a.locked) {
			throw new Fail(Error.BE_CUSTOMER_BLOCKED, "Account blocked");
		}
		// Each login makes a new token, and earlier tokens stay valid.
		String t = UUID.randomUUID().toString();
		tokens.put(t, a.id);
		return m("ID", a.id, "Email", a.email, "FirstName", a.firstName, "LastName", a.lastName, "Phone", a.phone,
				"AvatarPath", url(a.avatar), "RoleId", a.role, "IsDeleted", a.deleted, "IsLocked", a.locked, "Token", t,
				"IsConfirmed", a.confirmed);
	}

	private Object register(JsonObject b, int role) {
		Account a = new Account();
		a.role = role;
		a.email = str(b, "Email");
		a.password = str(b, "Password");
		a.firstName = str(b, "FirstName");
		a.lastName = str(b, "LastName");
		a.phone = str(b, "Phone");
		a.city = str(b, "City");
		boolean valid = null != a.email && a.email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
				&& !blank(a.password, a.phone, a.city) && !(blank(a.firstName) && blank(a.lastName));
		if (2 == role) {
			a.gender = num(b, "Gender");
			a.birthday = null == str(b, "Birthday") ? null : date(str(b, "Birthday"));
			valid &= 0 == a.gender || 1 == a.gender;
		} else {
			a.streetType = num(b, "StreetTypeID");
			a.street = str(b, "Street");
			a.house = str(b, "HouseNumber");
			a.apartment = str(b, "ApartmentNumber");
			// Without coordinates from the device the specialist is placed in the city centre.
			a.lat = null == get(b, "Latitude", Double.class) ? 50.4501 : get(b, "Latitude", Double.class);
			a.lng = null == get(b, "Longitude", Double.class) ? 30.5234 : get(b, "Longitude", Double.class);
			a.week = DEFAULT_WEEK.clone();
			// Street type must be 1 to 5, and street and house must be given.
			valid &= 1 <= a.streetType && 5 >= a.streetType && !blank(a.street, a.house);
		}
		if (!valid) {
			throw new Fail(Error.BE_VALIDATION, "Invalid data");
		}
		// Checked against every account, deleted ones included, ignoring case.
		if (accounts.stream().anyMatch(x -> x.email.equalsIgnoreCase(a.email))) {
			throw new Fail(Error.BE_ENTITY_ALREADY_EXISTS, "The e-mail is already registered");
		}
		// The id is taken only after every check, so a refused registration uses none.
		a.id = ++lastId;
		accounts.add(a);
		// With no caller, IsFeatured comes out null.
		return 2 == role ? client(a) : specialist(a, null);
	}

	private Object createService(JsonObject b, Account me) {
		Account a = self(me, num(b, "SpecialistID"));
		if (1 != a.role) {
			throw new Fail(Error.BE_CUSTOMER_IS_NOT_COSMETOLOGIST, "Not a specialist");
		}
		Category c = one(categories, x -> x.id == num(b, "ServiceCategoryId"), "category");
		int[] t = null == get(b, "Tags", int[].class) ? new int[0] : get(b, "Tags", int[].class);
		for (int x : t) {
			// Each sent tag must exist and belong to the chosen category.
			if (tags.stream().noneMatch(y -> y.id == x && y.categoryId == c.id)) {
				throw new Fail(Error.BE_VALIDATION, "No such tag in the category");
			}
		}
		String name = str(b, "ProcedureName"), brandName = str(b, "BrandName");
		if (blank(name)) {
			throw new Fail(Error.BE_VALIDATION, "No procedure name");
		}
		Service s = new Service();
		// Duration, price and images are checked before any brand or procedure is added, so a
		// refusal here leaves the tables unchanged.
		s.duration = positive(num(b, "Duration"));
		s.price = positive(get(b, "Price", Float.class));
		s.images = images(b);
		// Brands are matched by name, ignoring case; an unknown name creates a brand.
		Brand br = blank(brandName) ? null : brands.stream().filter(x -> x.name.equalsIgnoreCase(brandName)).findFirst().orElse(null);
		if (null == br && !blank(brandName)) {
			br = new Brand();
			br.id = ++lastId;
			br.name = brandName;
			brands.add(br);
		}
		int brandId = null == br ? -1 : br.id;
		// An existing procedure with the same name (ignoring case), category and brand is reused.
		// Its own tags and description are kept, and the sent ones are dropped.
		Procedure p = procedures.stream().filter(x -> x.name.equalsIgnoreCase(name) && x.categoryId == c.id && x.brandId == brandId)
				.findFirst().orElse(null);
		if (null == p) {
			p = new Procedure();
			p.id = ++lastId;
			p.categoryId = c.id;
			p.brandId = brandId;
			p.tagIds = t;
			p.name = name;
			p.description = str(b, "ProcedureDescription");
			procedures.add(p);
		}
		s.id = ++lastId;
		s.specialistId = a.id;
		s.procedureId = p.id;
		services.add(s);
		return service(s, me);
	}

	private Object createOrder(JsonObject b, Account me) {
		Account c = self(me, num(b, "ClientId"));
		Service s = service(num(b, "ServiceId"));
		// A non-client caller, a deleted service or a CosmetologistId that does not own the
		// service all get the same not-exists refusal.
		if (2 != c.role || s.deleted || s.specialistId != num(b, "CosmetologistId")) {
			throw new Fail(Error.BE_ENTITY_NOT_EXISTS, "No such service");
		}
		Account a = account(s.specialistId, 1);
		long t = get(b, "AppointmentTime", Long.class);
		// A zero or absent Duration takes the service's duration in minutes.
		int d = 0 == num(b, "Duration") ? s.duration : num(b, "Duration");
		if (t < now() || 0 > d) {
			throw new Fail(Error.BE_VALIDATION, "Invalid time");
		}
		ZonedDateTime z = Instant.ofEpochSecond(t).atZone(ZoneId.systemDefault());
		String w = a.week[z.getDayOfWeek().getValue() - 1];
		// The whole visit must fit in that day's hours. With "09:00-18:00", 60 minutes at 17:30
		// ends at 18:30 and is refused. substring(6) skips "HH:mm-".
		if (null == w || t < epoch(z.toLocalDate(), w.substring(0, 5)) || t + d * 60L > epoch(z.toLocalDate(), w.substring(6))) {
			throw new Fail(Error.BE_SCHEDULE_DAY_MISSING, "Outside the working hours");
		}
		// Runs before the clash test, so orders whose time is over (now 5) no longer block a slot.
		complete();
		// Intervals are half-open: an order at 10:00 for 60 minutes and a new one at 11:00 do not
		// clash, but 10:30 does. Only statuses 0 and 1 block, so a cancelled order frees its time.
		if (orders.stream().anyMatch(o -> 1 >= o.status && service(o.serviceId).specialistId == a.id
				&& o.time < t + d * 60L && t < o.time + o.duration * 60L)) {
			throw new Fail(Error.BE_ORDER_ALREADY_EXISTS, "The time is already taken");
		}
		Order o = new Order();
		o.id = ++lastId;
		o.clientId = c.id;
		o.serviceId = s.id;
		o.time = t;
		o.duration = d;
		// A zero or absent Price takes the current price, which includes a running offer.
		o.price = 0 == num(b, "Price") ? price(s) : num(b, "Price");
		orders.add(o);
		return null;
	}

	/**
	 * One record per matching service (service), per matching service with images (artwork) or
	 * per specialist with a matching service (customers), sorted by SortOrder and paged.
	 */
	private Object filter(JsonObject b, String kind, Account me) {
		boolean spec = kind.equals("customers");
		List<Service> l = find(b, "ctbpo");
		if (!spec) {
			l.removeIf(s -> kind.equals("artwork") && 0 == s.images.length);
		} else {
			// A specialist stands for their cheapest matching service.
			Set<Integer> seen = new HashSet<>();
			// Sorting by price first makes the first service kept for each specialist the
			// cheapest. With services at 300 and 200, the 200 one stays, because seen.add is false
			// for the repeat.
			l.sort(Comparator.comparingDouble(this::price));
			l.removeIf(s -> !seen.add(s.specialistId));
		}
		Integer order = get(b, "SortOrder", Integer.class);
		Double la = get(b, "Latitude", Double.class), lo = get(b, "Longitude", Double.class);
		// Customers are ordered by specialist id, other kinds by service id.
		Comparator<Service> byId = Comparator.comparingInt(s -> spec ? s.specialistId : s.id);
		// SortOrder 0 orders by rating, highest first. 1 orders by distance, but only when both
		// coordinates are sent. 2 orders by price, lowest first. Anything else orders by id.
		Comparator<Service> c = null == order ? byId
				: 0 == order ? Comparator.comparingDouble(s -> -rating(s.specialistId))
				: 1 == order && null != la && null != lo ? Comparator.comparingDouble(s -> distance(account(s.specialistId, 1), la, lo))
				: 2 == order ? Comparator.comparingDouble(this::price) : byId;
		// Ties fall back to id, so the order is fixed and pages do not overlap.
		l.sort(c.thenComparing(byId));
		if (null == order && kind.equals("artwork")) {
			// The same token gives the same order, so the pages fit together.
			Collections.shuffle(l, new Random(String.valueOf(str(b, "SortToken")).hashCode()));
		}
		// Counts every specialist account, or every service row with deleted ones included, not
		// the filtered set.
		int total = (int) (spec ? accounts.stream().filter(a -> 1 == a.role).count() : services.size());
		return page(l.stream().map(s -> record(s, spec)).collect(Collectors.toList()), b, total);
	}

	/** The active services matching the filter body on the criteria named in use: c category, t tag, b brand (-1 none), p procedure, o a current offer. */
	private List<Service> find(JsonObject f, String use) {
		// Each criterion applies only if its letter is in use and its value is sent. With "ctbp",
		// HasServiceOffers is ignored.
		Integer c = get(f, "CategoryId", Integer.class), t = get(f, "TagId", Integer.class);
		Integer br = get(f, "BrandId", Integer.class), p = get(f, "ProcedureId", Integer.class);
		boolean o = Boolean.TRUE.equals(get(f, "HasServiceOffers", Boolean.class));
		return active().filter(s -> !(use.contains("c") && null != c && proc(s).categoryId != c
				|| use.contains("t") && null != t && !has(proc(s).tagIds, t)
				|| use.contains("b") && null != br && proc(s).brandId != br
				|| use.contains("p") && null != p && s.procedureId != p
				|| use.contains("o") && o && null == offer(s))).collect(Collectors.toList());
	}

	private Map<String, Object> page(List<?> all, JsonObject b, int total) {
		Integer ps = get(b, "PageSize", Integer.class), pi = get(b, "PageIndex", Integer.class);
		// Without a positive PageSize, everything is one page, and Math.max keeps the divisor
		// above 0. With 23 records and size 10, TotalPages is 3 and page 2 holds records 20 to 22.
		// A page past the end is empty.
		int n = all.size(), size = null != ps && 0 < ps ? ps : Math.max(n, 1), p = null == pi ? 0 : pi;
		return m("PageNumber", p, "TotalPages", (n + size - 1) / size, "FilteredRecordsCount", n, "TotalRecordsCount", total,
				"Records", all.subList(Math.min(n, p * size), Math.min(n, p * size + size)));
	}

	// Derived values

	private Stream<Service> active() {
		return services.stream().filter(s -> !s.deleted);
	}

	private Procedure proc(Service s) {
		return one(procedures, p -> p.id == s.procedureId, "procedure");
	}

	private Offer offer(Service s) {
		long t = now();
		// Current when now lies within [start, end], both ends included.
		return null != s.offer && s.offer.start <= t && t <= s.offer.end ? s.offer : null;
	}

	private float price(Service s) {
		return null == offer(s) ? s.price : offer(s).price;
	}

	private List<Feedback> feedbackOf(int specialistId) {
		return feedback.stream().filter(f -> f.specialistId == specialistId).collect(Collectors.toList());
	}

	private float rating(int specialistId) {
		// 0 for a specialist without feedback.
		return (float) feedbackOf(specialistId).stream().mapToInt(f -> f.rate).average().orElse(0);
	}

	private String brandName(int id) {
		return -1 == id ? null : one(brands, x -> x.id == id, "brand").name;
	}

	private String[] samples(int specialistId) {
		// At most four image URLs, taken in service order across that specialist's active
		// services.
		return active().filter(s -> s.specialistId == specialistId).flatMap(s -> Arrays.stream(s.images)).limit(4)
				.map(this::url).toArray(String[]::new);
	}

	/** Orders whose time is over become finished (5) when they are read. */
	private void complete() {
		for (Order o : orders) {
			// The end is time + duration * 60: a time of 36000 with 90 minutes ends at 41400.
			if (1 >= o.status && o.time + o.duration * 60L < now()) {
				o.status = 5;
			}
		}
	}

	private String url(String image) {
		// Addresses with a scheme and null are left as they are.
		return null == image || image.contains("://") ? image : imgBase + image;
	}

	// The answers' shapes

	private Map<String, Object> specialist(Account a, Account me) {
		// null with no caller or no row; otherwise the row's 0 or 1.
		Integer fav = null == me ? null : featured.stream().filter(f -> f[0] == me.id && f[1] == a.id).map(f -> f[2]).findFirst().orElse(null);
		return m("ID", a.id, "RoleId", 1, "AvatarPath", url(a.avatar), "IsLocked", a.locked, "IsConfirmed", a.confirmed,
				"IsFeatured", fav, "IsDeleted", a.deleted, "FirstName", a.firstName, "LastName", a.lastName, "City", a.city,
				"Street", a.street, "StreetType", a.streetType, "House", a.house, "Apartment", a.apartment, "PhoneAlter", a.phoneAlter,
				"Phone", a.phone, "Email", a.email, "AdditionalInfo", a.info, "SampleImages", samples(a.id),
				"BrandsUsed", active().filter(s -> s.specialistId == a.id).map(s -> brandName(proc(s).brandId)).filter(x -> null != x).distinct().toArray(),
				"Longitude", a.lng, "Latitude", a.lat, "DeadLineDate", 0, "Rating", rating(a.id), "NumberRated", feedbackOf(a.id).size());
	}

	private Map<String, Object> client(Account a) {
		return m("ID", a.id, "Email", a.email, "FirstName", a.firstName, "LastName", a.lastName, "Phone", a.phone, "City", a.city,
				"AvatarPath", url(a.avatar), "Birthday", null == a.birthday ? 0 : LocalDate.parse(a.birthday).atTime(12, 0).toEpochSecond(ZoneOffset.UTC),
				"Gender", a.gender, "IsDeleted", a.deleted, "IsLocked", a.locked, "IsConfirmed", a.confirmed);
	}

	private Map<String, Object> address(Account a) {
		return m("SpecCity", a.city, "SpecStreetType", a.streetType, "SpecStreet", a.street, "SpecHome", a.house,
				"SpecApartment", a.apartment, "Latitude", a.lat, "Longitude", a.lng);
	}

	/** Every density the app may ask for gets its own URL. */
	private Map<String, Object> category(Category c) {
		// "cat.png" yields "cat_mdpi.png" through "cat_xxxhdpi.png"; image() strips the suffix
		// again when they are fetched.
		return m("Id", c.id, "Name", c.name, "ImageUrls", Stream.of("mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi")
				.map(d -> url(c.image.replace(".", "_" + d + "."))).toArray());
	}

	private Map<String, Object> tag(Tag t) {
		return m("TagName", t.name, "CategoryId", t.categoryId, "ID", t.id, "CategoryName",
				one(categories, c -> c.id == t.categoryId, "category").name);
	}

	private Map<String, Object> brand(int id) {
		return m("ID", id, "BrandName", brandName(id));
	}

	private Map<String, Object> procedure(Procedure p) {
		return m("ID", p.id, "ProcedureName", p.name, "Description", p.description, "CategoryId", p.categoryId,
				"TagIds", p.tagIds, "BrandId", p.brandId, "Brand", brandName(p.brandId));
	}

	private Map<String, Object> service(Service s, Account me) {
		Account a = account(s.specialistId, 1);
		Procedure p = proc(s);
		// Price here is the base price, whereas record gives the offer price while an offer runs.
		return m("ID", s.id, "Price", s.price, "SpecialistId", a.id, "SpecialistName", a.firstName + " " + a.lastName,
				"BrandID", p.brandId, "BrandName", brandName(p.brandId), "ProcedureId", p.id, "ProcedureName", p.name,
				"Rating", rating(a.id), "IsFeatured", specialist(a, me).get("IsFeatured"), "ServiceStatus", 0,
				"ServiceCategory", p.categoryId, "ServiceImages", Arrays.stream(s.images).map(this::url).toArray(),
				"ProcedureDescription", p.description, "AdditionalInfo", a.info, "SpecCity", a.city, "SpecStreet", a.street,
				"SpecStreetType", a.streetType, "SpecHomeNumber", a.house, "Latitude", a.lat, "Longitude", a.lng,
				"Duration", s.duration, "SpecAvatarPath", url(a.avatar),
				"Tags", Arrays.stream(p.tagIds).mapToObj(i -> one(tags, t -> t.id == i, "tag").name).toArray(), "Phone", a.phone);
	}

	private Map<String, Object> record(Service s, boolean spec) {
		Account a = account(s.specialistId, 1);
		Procedure p = proc(s);
		Offer o = offer(s);
		// A specialist record lists the brands of all their active services; a service record
		// lists only its own. -1 is filtered out below.
		Stream<Integer> brandIds = spec ? active().filter(x -> x.specialistId == a.id).map(x -> proc(x).brandId).distinct() : Stream.of(p.brandId);
		return m("ServiceId", spec ? 0 : s.id, "ProcedureName", spec ? null : p.name, "Price", spec ? null : price(s),
				"ProcedureDuration", spec ? null : s.duration, "SpecialOffers", spec || null == o ? new Object[0]
						: new Object[] { m("ID", s.id, "Price", o.price, "ServiceId", s.id, "StartTime", o.start, "EndTime", o.end) },
				"Brands", brandIds.filter(i -> -1 != i).map(this::brand).toArray(), "SpecialistId", a.id,
				"SpecialistFirstName", a.firstName, "SpecialistLastName", a.lastName, "AvatarPath", url(a.avatar),
				"SpecialistRate", rating(a.id), "SpecialistAddress", address(a),
				"ArtWorkImages", spec ? samples(a.id) : Arrays.stream(s.images).map(this::url).toArray());
	}

	private Map<String, Object> day(Account a, LocalDate d) {
		String w = a.week[d.getDayOfWeek().getValue() - 1];
		// A working day has exactly one period, built from its "HH:mm-HH:mm" entry.
		return null == w ? m("IsWorkingDay", false, "WorkingPeriodCollection", new Object[0])
				: m("IsWorkingDay", true, "WorkingPeriodCollection",
						new Object[] { m("StartTime", epoch(d, w.substring(0, 5)), "EndTime", epoch(d, w.substring(6))) });
	}

	private Map<String, Object> visit(Order o) {
		Service s = service(o.serviceId);
		Procedure p = proc(s);
		Account a = account(s.specialistId, 1), c = account(o.clientId, 2);
		Feedback f = feedback.stream().filter(x -> x.orderId == o.id).findFirst().orElse(null);
		return m("ID", o.id, "Brand", brandName(p.brandId), "CategoryId", p.categoryId, "ClientId", c.id,
				"ClientName", c.firstName + " " + c.lastName, "ClientPhone", c.phone, "ClientCity", c.city,
				"ClientAvatarPath", url(c.avatar), "SpecialistId", a.id, "SpecialistName", a.firstName + " " + a.lastName,
				"SpecialistPhone", a.phone, "SpecialistAddress", address(a), "SpecAvatarPath", url(a.avatar),
				"SpecRating", rating(a.id), "AppointmentTime", o.time, "Price", o.price, "ServiceName", p.name,
				"Duration", o.duration, "OrderStatus", o.status, "HasFeedback", null == f ? 0 : 1,
				"FeedbackRate", null == f ? 0 : f.rate, "FeedbackText", null == f ? null : f.text);
	}

	private Map<String, Object> feedback(Feedback f) {
		// The client must still exist as a client, or the whole page fails.
		Account c = account(f.clientId, 2);
		return m("ID", f.id, "OrderId", f.orderId, "FeedbackTime", f.time, "Rate", f.rate, "FeedbackText", f.text,
				"ResponseText", null, "ModerationStatus", 0, "ClientName", c.firstName + " " + c.lastName,
				"ClientAvatarPath", url(c.avatar));
	}

	// Look-ups and small helpers

	private Account account(long id, int role) {
		// Role 0 accepts any role. Deleted accounts are never found.
		return one(accounts, a -> a.id == id && 0 == a.deleted && (0 == role || a.role == role), "account");
	}

	private Service service(long id) {
		return one(services, s -> s.id == id, "service");
	}

	/** The caller's own account: the token must belong to id (code -1 otherwise). */
	private static Account self(Account me, long id) {
		if (null == me || me.id != id) {
			throw new Fail(-1, "Not signed in as this account");
		}
		return me;
	}

	private static Account signedIn(Account me) {
		// Passes whenever me is not null, since it then compares me.id with itself; with null it
		// fails with -1.
		return self(me, null == me ? -1 : me.id);
	}

	private static <T> T one(List<T> l, Predicate<T> p, String what) {
		// Takes the first match in list order.
		return l.stream().filter(p).findFirst().orElseThrow(() -> new Fail(Error.BE_ENTITY_NOT_EXISTS, "No such " + what));
	}

	private static String[] images(JsonObject b) {
		String[] im = get(b, "ServiceImages", String[].class);
		if (null != im && 10 < im.length) {
			throw new Fail(Error.BE_ONLY_N_FILES, "At most 10 images");
		}
		return null == im ? new String[0] : im;
	}

	private static <T extends Number> T positive(T n) {
		if (null == n || 0 >= n.doubleValue()) {
			throw new Fail(Error.BE_VALIDATION, "Duration and price must be above 0");
		}
		return n;
	}

	/** A birthday as yyyy-MM-dd, from any of the date forms a client may send. */
	private static String date(String s) {
		// The forms are tried in order. An ISO date-time is cut to its date first:
		// "1990-05-17T08:00:00" gives "1990-05-17".
		for (String p : new String[] { "yyyy-MM-dd", "dd.MM.yyyy", "dd/MM/yyyy" }) {
			try {
				return LocalDate.parse(s.length() > 10 && s.charAt(10) == 'T' ? s.substring(0, 10) : s,
						DateTimeFormatter.ofPattern(p, Locale.ENGLISH)).toString();
			} catch (RuntimeException e) {
				// try the next form
			}
		}
		throw new Fail(Error.BE_VALIDATION, "Unknown date format: " + s);
	}

	private static String ext(String name) {
		// Without a dot, lastIndexOf gives -1, so the whole name is returned in lower case.
		return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
	}

	private static boolean has(int[] a, int v) {
		return Arrays.stream(a).anyMatch(x -> x == v);
	}

	private static boolean blank(String... s) {
		// True when any argument is null or only whitespace.
		return Arrays.stream(s).anyMatch(x -> null == x || x.trim().isEmpty());
	}

	private static double distance(Account a, double lat, double lng) {
		double p = Math.toRadians(a.lat - lat), q = Math.toRadians(a.lng - lng);
		// The haversine gives half the central angle in radians. It grows with distance, which is
		// all the sort needs, so no Earth radius or factor of 2 is applied.
		return Math.asin(Math.sqrt(Math.pow(Math.sin(p / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(a.lat)) * Math.pow(Math.sin(q / 2), 2)));
	}

	private static long epoch(LocalDate d, String time) {
		// "HH:mm" on that date in the system zone.
		return d.atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** A JSON object from key/value pairs. */
	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			// LinkedHashMap keeps the pairs in the order given, so the JSON keys come out in that
			// order.
			r.put((String) kv[i], kv[i + 1]);
		}
		return r;
	}

	/** A body value, or null when the key is absent or null. */
	static <T> T get(JsonObject o, String key, Class<T> type) {
		JsonElement e = o.get(key);
		// An absent key and a JSON null both give null.
		return null == e || e.isJsonNull() ? null : GSON.fromJson(e, type);
	}

	private static String str(JsonObject o, String key) {
		return get(o, key, String.class);
	}

	private static int num(JsonObject o, String key) {
		Integer n = get(o, key, Integer.class);
		// An absent value reads as 0, which callers such as Duration, Price and IsDeleted treat as
		// not given.
		return null == n ? 0 : n;
	}

	private static int qn(Map<String, String> q, String key) {
		try {
			// Integer.parseInt throws NumberFormatException on null as well, so a missing key and
			// a non-number both give the validation code.
			return Integer.parseInt(q.get(key));
		} catch (NumberFormatException e) {
			throw new Fail(Error.BE_VALIDATION, "Bad or missing " + key);
		}
	}
}
