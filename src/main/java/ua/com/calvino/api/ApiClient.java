/*
 * Runs every server call of the app off the main thread and hands the results back to registered
 * listeners. A public request method calls startRequest, which numbers the call, wraps the action
 * and its arguments in an ApiRequest and executes a RequestTask. runAction then dispatches on the
 * action to a private method that posts or gets JSON through HttpClient, parses it with Gson,
 * checks ResponseCode and converts the DTOs to model objects. Several calls also write into the
 * shared AppState, into the affected entity, or into the session token that later calls send as
 * their Authorization header. Login must succeed before authenticated calls carry that token, and
 * the returned request id is how listeners tell results apart.
 */
package ua.com.calvino.api;

import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.AppFormats;
import ua.com.calvino.application.AppState;
import ua.com.calvino.application.CredentialStore;
import ua.com.calvino.model.Account;
import ua.com.calvino.model.Artwork;
import ua.com.calvino.model.Category;
import ua.com.calvino.model.Day;
import ua.com.calvino.model.Entity;
import ua.com.calvino.model.Error;
import ua.com.calvino.model.Feedback;
import ua.com.calvino.model.Filter;
import ua.com.calvino.model.FilterWithResults;
import ua.com.calvino.model.Order;
import ua.com.calvino.model.Schedule;
import ua.com.calvino.model.Service;
import ua.com.calvino.model.Specialist;
import ua.com.calvino.model.SpecialistServiceBase;
import ua.com.calvino.model.Visit;
import ua.com.calvino.model.json.JsBodyAddToFavorite;
import ua.com.calvino.model.json.JsBodyCancelOrder;
import ua.com.calvino.model.json.JsBodyCreateOrder;
import ua.com.calvino.model.json.JsBodyCreateService;
import ua.com.calvino.model.json.JsBodyFilter;
import ua.com.calvino.model.json.JsBodyGetFeedback;
import ua.com.calvino.model.json.JsBodyGetOrdersForClient;
import ua.com.calvino.model.json.JsBodyGetOrdersForSpecialist;
import ua.com.calvino.model.json.JsBodyGetProcedures;
import ua.com.calvino.model.json.JsBodyLogin;
import ua.com.calvino.model.json.JsBodyRegisterClient;
import ua.com.calvino.model.json.JsBodyRegisterSpecialist;
import ua.com.calvino.model.json.JsBodySendFeedback;
import ua.com.calvino.model.json.JsBodyUpdateClient;
import ua.com.calvino.model.json.JsBodyUpdateFavorite;
import ua.com.calvino.model.json.JsBodyUpdateService;
import ua.com.calvino.model.json.JsBodyUpdateSpecialist;
import ua.com.calvino.model.json.JsCategory;
import ua.com.calvino.model.json.JsDataBrand;
import ua.com.calvino.model.json.JsDataProcedure;
import ua.com.calvino.model.json.JsDataTag;
import ua.com.calvino.model.json.JsFeedback;
import ua.com.calvino.model.json.JsFilter;
import ua.com.calvino.model.json.JsOrder;
import ua.com.calvino.model.json.JsResponseBase;
import ua.com.calvino.model.json.JsResponseClient;
import ua.com.calvino.model.json.JsResponseCreateService;
import ua.com.calvino.model.json.JsResponseFilter;
import ua.com.calvino.model.json.JsResponseGetBrands;
import ua.com.calvino.model.json.JsResponseGetCategories;
import ua.com.calvino.model.json.JsResponseGetFavorites;
import ua.com.calvino.model.json.JsResponseGetFeedback;
import ua.com.calvino.model.json.JsResponseGetOrdersForClient;
import ua.com.calvino.model.json.JsResponseGetOrdersForSpecialist;
import ua.com.calvino.model.json.JsResponseGetProcedures;
import ua.com.calvino.model.json.JsResponseGetSchedule;
import ua.com.calvino.model.json.JsResponseGetServicesForSpecialist;
import ua.com.calvino.model.json.JsResponseGetTags;
import ua.com.calvino.model.json.JsResponseGetVersion;
import ua.com.calvino.model.json.JsResponseHaveServiceOffers;
import ua.com.calvino.model.json.JsResponseLogin;
import ua.com.calvino.model.json.JsResponseSpecialist;
import ua.com.calvino.model.json.JsResponseUploadImages;
import ua.com.calvino.model.json.JsService;
import ua.com.calvino.model.json.JsSpecialist;
import ua.com.calvino.model.json.JsVisit;
import ua.com.calvino.net.HttpClient;
import ua.com.calvino.net.NameValue;

/**
 * Callers keep the int returned by each request method and match it against the requestId passed
 * to their listener. The client itself keeps no table of pending requests.
 */
public class ApiClient {

	/**
	 * Every registered listener receives every completion, success or error, so implementations
	 * must ignore ids they did not start. results is the array the action method returned. For a
	 * typed array such as Category[] it holds the entities themselves. For the paged filters and
	 * feedbacks it holds the entity array followed by the counts. It is null for actions that
	 * return nothing and for empty lists.
	 */
	public interface ResponseListener {
		void onSuccess(int requestId, Object... results);

		void onError(int requestId, Error e);
	}

	/**
	 * One task is created per request and never reused, so requestId and error always belong to a
	 * single call.
	 */
	private class RequestTask extends AsyncTask<ApiRequest, Void, Object[]> {

		/**
		 * Copied from the ApiRequest in runAction so that deliverResult can still report it after
		 * the background step ends.
		 */
		private int requestId;
		/**
		 * Stays null on success and is set only by the catch in runAction. Whether it is set alone
		 * decides between onError and onSuccess.
		 */
		private Error error = null;

		@Override
		protected Object[] doInBackground(ApiRequest... params) {
			// Runs on the AsyncTask worker thread, so the HTTP calls and Gson parsing inside
			// runAction stay off the UI thread.
			return runAction(params);
		}

		@Override
		protected void onPostExecute(Object[] result) {
			// AsyncTask calls this on the main thread, so listener callbacks run there.
			deliverResult(result);
		}

		/**
		 * Reads the listener queue as it stands at delivery time. A listener added after the
		 * request started still hears about it, and one removed earlier does not. Because the
		 * queue is concurrent, a listener can remove itself inside its callback without the loop
		 * throwing.
		 */
		protected void deliverResult(Object[] result) {
			if (null != listeners) {
				for (ResponseListener l : listeners) {
					if (null == error) {
						l.onSuccess(requestId, result);
					} else {
						l.onError(requestId, error);
					}
				}
			}
		}

		/**
		 * Only params[0] is read, and startRequest always passes exactly one ApiRequest. The cases
		 * cast their arguments to the types the matching public request method put in, so a
		 * mismatch raises ClassCastException and ends as Error.NETWORK.
		 */
		protected Object[] runAction(ApiRequest... params) {

			Object[] res = null;

			ApiRequest r = params[0];
			requestId = r.requestId;

			// Start and finish are logged around every action, including failed ones, because the
			// catch below does not rethrow.
			App.logger.log(0, ApiClient.class.getSimpleName(),
					"Action " + r.action + " started");

			try {
				switch (r.action) {

				case GET_ORDERS_FOR_CLIENT: {
					res = getOrdersForClient((JsBodyGetOrdersForClient) r.args[0]);
				}
					break;

				case GET_TAGS: {
					// The Integer may be null, in which case getTags builds no categoryId
					// parameter.
					res = getTags((Integer) r.args[0]);
				}
					break;

				case GET_BRANDS: {
					res = getBrands();
				}
					break;

				case GET_PROCEDURES: {
					res = getProcedures((JsBodyGetProcedures) r.args[0]);
				}
					break;

				case REGISTER_CLIENT: {
					res = registerClient((JsBodyRegisterClient) r.args[0]);
				}
					break;

				case GET_SERVICES_FOR_SPECIALIST: {
					// requestServicesForSpecialist passes a primitive long, which varargs
					// autoboxes to Long for this cast.
					res = getServicesForSpecialist((Long) r.args[0]);
				}
					break;

				case REGISTER_SPECIALIST: {
					res = registerSpecialist((JsBodyRegisterSpecialist) r.args[0]);
				}
					break;

				case FILTER_ARTWORKS: {
					// The artwork filter body is the only one that gets a sort token,
					// App.getArtworkSortToken(). The customer and service filters pass
					// null.
					res = filterArtworks(new JsBodyFilter((Filter) r.args[0],
							App.getArtworkSortToken(), true), true);
				}
					break;

				case FILTER_CUSTOMERS: {
					res = filterCustomers(new JsBodyFilter((Filter) r.args[0],
							null, true), true);
				}
					break;

				case FILTER_SERVICES: {
					res = filterServices(new JsBodyFilter((Filter) r.args[0],
							null, true), true);
				}
					break;

				case APPLY_FILTER: {
					// applyFilter writes its results into the FilterWithResults itself, so res
					// stays null and listeners get null results.
					applyFilter((FilterWithResults) r.args[0]);
				}
					break;

				case CREATE_SERVICE: {
					res = createService((JsBodyCreateService) r.args[0]);
				}
					break;

				case UPDATE_SERVICE: {
					updateService((JsBodyUpdateService) r.args[0]);
				}
					break;

				case UPDATE_CLIENT: {
					updateClient((JsBodyUpdateClient) r.args[0]);
				}
					break;

				case UPDATE_SPECIALIST: {
					updateSpecialist((JsBodyUpdateSpecialist) r.args[0]);
				}
					break;

				case SEND_FEEDBACK: {
					sendFeedback((JsBodySendFeedback) r.args[0]);
				}
					break;

				case RESEND_VERIFICATION: {
					resendVerification();
				}
					break;

				case LOGIN: {
					// args[0] is the username and args[1] the password, in the order requestLogin
					// passes them.
					res = login((String) r.args[0], (String) r.args[1]);
				}
					break;

				case GET_SPECIALIST: {
					res = getSpecialist((String) r.args[0]);
				}
					break;

				case GET_FEEDBACKS: {
					res = getFeedbacks((JsBodyGetFeedback) r.args[0]);
				}
					break;

				case GET_ORDERS_FOR_SPECIALIST: {
					res = getOrdersForSpecialist((JsBodyGetOrdersForSpecialist) r.args[0]);
				}
					break;

				case CREATE_ORDER: {
					createOrder((JsBodyCreateOrder) r.args[0]);
				}
					break;

				case CANCEL_ORDER: {
					cancelOrder((JsBodyCancelOrder) r.args[0]);
				}
					break;

				case ADD_TO_FAVORITE: {
					addToFavorite((Specialist) r.args[0]);
				}
					break;

				case UPDATE_FAVORITE: {
					// The boolean from requestUpdateFavorite arrives autoboxed as Boolean and is
					// unboxed by this call.
					updateFavorite((Specialist) r.args[0],
							(Boolean) r.args[1]);
				}
					break;

				case GET_FAVORITES: {
					res = getFavorites();
				}
					break;

				case GET_CATEGORIES: {
					res = getCategories();
				}
					break;

				case UPLOAD_IMAGES: {
					// Unchecked cast. At runtime it only checks that the argument is a List.
					res = uploadImages((List<Uri>) r.args[0]);
				}
					break;

				case GET_LOCATION_FROM_ADDRESS: {
					res = getLocationFromAddress((String) r.args[0]);
				}
					break;

				case GET_TODAY_SCHEDULE: {
					res = getTodaySchedule((String) r.args[0]);
				}
					break;

				case GET_MONTH_SCHEDULE: {
					res = getMonthSchedule((String) r.args[0]);
				}
					break;

				case GET_CLIENT_VERSION: {
					res = getClientVersion();
				}
				break;

				// An action without a case leaves both res and error null, so listeners get
				// onSuccess with null results.
				default: {

				}
					break;
				}
			} catch (Exception e) {
				// Server-reported failures keep their own Error. Any other exception (network,
				// cast, null field) is logged and collapsed into Error(Error.NETWORK).
				if (e instanceof ApiException) {
					error = ((ApiException) e).getError();
				} else {
					error = new Error(Error.NETWORK);
					App.logger.logException(e);
				}
			}

			App.logger.log(0, ApiClient.class.getSimpleName(),
					"Action " + r.action + " finished");

			// On failure res is still null. deliverResult ignores it and reports error instead.
			return res;
		}
	}

	/**
	 * Built once in startRequest and read only by runAction. args keeps the varargs array as
	 * given, so an action with no arguments gets an empty array.
	 */
	private class ApiRequest {
		public int requestId;
		public ApiAction action;
		public Object[] args;

		ApiRequest(int requestId, ApiAction action, Object... args) {
			this.requestId = requestId;
			this.action = action;
			this.args = args;
		}
	}

	/**
	 * Shared application state, captured once at construction. account and categories are written
	 * under synchronized(store), and only after a successful call.
	 */
	private final AppState store = App.getAppState();

	/**
	 * Listeners are added and removed from caller threads while deliverResult iterates on the main
	 * thread. The concurrent queue keeps that iteration from throwing.
	 */
	private ConcurrentLinkedQueue<ResponseListener> listeners = new ConcurrentLinkedQueue<ResponseListener>();
	/**
	 * serializeNulls makes null fields of request bodies go out as explicit JSON nulls instead of
	 * being left out.
	 */
	private Gson gson = (new GsonBuilder()).serializeNulls().create();
	/**
	 * The API's base address; every request URL is built from it. The system property
	 * calvino.api.base points the client at another server, e.g. the replacement on loopback.
	 */
	public static String baseUrl = System.getProperty("calvino.api.base", "https://beautyapp.example/api/");
	/**
	 * The last id handed out. It starts at 0, so the first request after construction or reset
	 * gets id 1. It is only touched inside synchronized methods.
	 */
	private int requestCounter = 0;
	/**
	 * Session token from the last successful login, sent unchanged as the Authorization header. It
	 * is null before login and after reset, and then the header is left out.
	 */
	private String token = null;

	/**
	 * Synchronized so that the pre-increment and the returned value stay paired when two threads
	 * request at once: the id given to the task equals the one returned. AsyncTask requires
	 * execute to be invoked from the main thread.
	 */
	private synchronized int startRequest(ApiAction action, Object... args) {
		(new RequestTask()).execute(new ApiRequest(++requestCounter, action,
				args));
		return requestCounter;
	}

	private void updateFavorite(Specialist specialist, final boolean enable)
			throws Exception {

		// Sends the desired state, the logged-in account id and the specialist id. store.account
		// must be set, or reading its id throws before any request goes out and the call ends as
		// Error.NETWORK.
		String resp = HttpClient.post(baseUrl + "featured/update",
				authContentHeaders(), gson.toJson(new JsBodyUpdateFavorite(enable,
						store.account.id, specialist.id)));

		JsResponseBase dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseBase.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		// The local flag changes only after the server accepted the change. The write holds the
		// entity's own monitor, the same lock addToFavorite takes for this field.
		synchronized (specialist) {
			specialist.isFavorite = enable;
		}
	}

	/**
	 * ResponseCode 0 means success. Any other value turns the server's ErrorCollection into an
	 * ApiException, which runAction passes to listeners unchanged. A null dto, which Gson returns
	 * for an empty body, throws NullPointerException here and ends as Error.NETWORK.
	 */
	private static void checkResponse(JsResponseBase dto) throws ApiException {
		if (0 != dto.ResponseCode) {
			throw new ApiException(new Error(dto.ErrorCollection));
		}
	}

	/**
	 * Used both for FILTER_ARTWORKS and by applyFilter. With getEntities false the records are not
	 * converted and slot 0 of the result is null, leaving only the counts.
	 */
	private Object[] filterArtworks(JsBodyFilter body, boolean getEntities)
			throws Exception {

		String resp = HttpClient.post(baseUrl + "artwork/filtergenericpaged",
				authContentHeaders(), gson.toJson(body));

		JsResponseFilter dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseFilter.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		Artwork[] a = null;

		if (getEntities) {
			// A null or empty Records array leaves the entity slot null rather than an empty
			// array.
			if (null != dto.Data.Records && 0 < dto.Data.Records.length) {
				a = new Artwork[dto.Data.Records.length];

				int i = 0;
				for (JsFilter j : dto.Data.Records) {
					a[i++] = new Artwork(j);
				}
			}
		}

		// Fixed shape of entities, FilteredRecordsCount, TotalPages, PageNumber. applyFilter reads
		// index 1 as an Integer, so this order must not change.
		return new Object[] { a, dto.Data.FilteredRecordsCount,
				dto.Data.TotalPages, dto.Data.PageNumber };
	}

	/**
	 * Collects the categories, tags, brands and procedures that match the current selection,
	 * whether any service offer exists, and the number of matching records. Up to six requests run
	 * one after another. If any of them fails, the method throws before the filter is touched, so
	 * the filter keeps its previous values.
	 */
	private void applyFilter(FilterWithResults filter) throws Exception {

		JsBodyFilter body = new JsBodyFilter(filter, null, false);
		// Serialized once, before PageIndex and PageSize are changed below, so all five lookups
		// send the filter's original paging.
		String bodyStr = gson.toJson(body);

		Category[] c = parseCategories(HttpClient.post(baseUrl + "category/filtergeneric",
				authContentHeaders(), bodyStr));
		// A null from a parse helper becomes an empty array, so this method never stores null
		// lists. Tags, brands and procedures are handled the same way.
		if (null == c) {
			c = new Category[0];
		}

		Entity[] t = parseTags(HttpClient.post(baseUrl + "tag/filtergeneric",
				authContentHeaders(), bodyStr));
		if (null == t) {
			t = new Entity[0];
		}

		Entity[] b = parseBrands(HttpClient.post(baseUrl + "brand/filtergeneric",
				authContentHeaders(), bodyStr));
		if (null == b) {
			b = new Entity[0];
		}

		Entity[] p = parseProcedures(HttpClient.post(baseUrl + "procedure/filtergeneric",
				authContentHeaders(), bodyStr));
		if (null == p) {
			p = new Entity[0];
		}

		// Parsed inline rather than through a helper because its Data is a single Boolean, not an
		// array.
		String resp = HttpClient.post(baseUrl + "service/hasactualserviceoffer",
				authContentHeaders(), bodyStr);

		JsResponseHaveServiceOffers chk = null;
		try {
			chk = gson.fromJson(resp,
					JsResponseHaveServiceOffers.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(chk);

		// Stays null when the response carries no Data, and is stored as is.
		Boolean hso = chk.Data;

		// Asking for page 0 with size 1 keeps the count request small, since only
		// FilteredRecordsCount is read. getEntities false also skips converting records.
		body.PageIndex = 0;
		body.PageSize = 1;
		int rn = 0;

		// A filter type other than the three listed sends no count request and stores 0.
		switch (filter.getType()) {
		case ARTWORK:
			rn = (Integer) filterArtworks(body, false)[1];
			break;
		case CUSTOMER:
			rn = (Integer) filterCustomers(body, false)[1];
			break;
		case SERVICE:
			rn = (Integer) filterServices(body, false)[1];
			break;
		default:
			break;
		}

		// All six fields are published together under the filter's lock, so a reader holding the
		// same lock sees either the whole old set or the whole new one.
		synchronized (filter) {
			filter.categories = c;
			filter.tags = t;
			filter.brands = b;
			filter.procedures = p;
			filter.servicesHaveOffers = hso;
			filter.resNumber = rn;
		}
	}

	/**
	 * Accepts any SpecialistServiceBase, unlike updateFavorite, which is cast to Specialist. The
	 * flag is set only after the server answers with ResponseCode 0.
	 */
	private void addToFavorite(SpecialistServiceBase entity) throws Exception {

		String resp = HttpClient.post(baseUrl + "featured/add",
				authContentHeaders(), gson.toJson(new JsBodyAddToFavorite(
						store.account.id, entity.id)));

		JsResponseBase dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseBase.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		synchronized (entity) {
			entity.isFavorite = true;
		}
	}

	/**
	 * Success means only that the server returned ResponseCode 0. No local state changes, and
	 * listeners get null results.
	 */
	private void cancelOrder(JsBodyCancelOrder body) throws Exception {

		String resp = HttpClient.post(baseUrl + "order/cancel",
				authContentHeaders(), gson.toJson(body));

		JsResponseBase dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseBase.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);
	}

	/**
	 * Same pattern as cancelOrder: the body is posted as is and only ResponseCode is checked.
	 */
	private void createOrder(JsBodyCreateOrder body) throws Exception {

		String resp = HttpClient.post(baseUrl + "order/create",
				authContentHeaders(), gson.toJson(body));

		JsResponseBase dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseBase.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);
	}

	/**
	 * Same pattern again. Listeners learn only success or the server's error.
	 */
	private void sendFeedback(JsBodySendFeedback body) throws Exception {

		String resp = HttpClient.post(baseUrl + "feedback/create",
				authContentHeaders(), gson.toJson(body));

		JsResponseBase dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseBase.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);
	}

	/**
	 * Copies the submitted body into store.account only after the server accepted it, so the local
	 * profile does not take values the server rejected.
	 */
	private void updateClient(JsBodyUpdateClient body) throws Exception {

		String resp = HttpClient.post(baseUrl + "customers/updateclient",
				authContentHeaders(), gson.toJson(body));

		JsResponseBase dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseBase.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		synchronized (store) {
			store.account.firstName = body.FirstName;
			store.account.lastName = body.LastName;
			store.account.phone = body.Phone;
			store.account.city = body.City;
			store.account.avatarUrl = body.AvatarPath;
			store.account.genderId = body.Gender;
			// A null Birthday keeps the old date. The string must match AppFormats.dateFormat. A
			// ParseException here comes after the other fields are already copied and ends as
			// Error.NETWORK.
			if (null != body.Birthday) {
				GregorianCalendar b = new GregorianCalendar();
				b.setTime(AppFormats.dateFormat.parse(body.Birthday));
				store.account.birthday = b;
			}
		}
	}

	/**
	 * Unlike createService, this returns nothing, so listeners get null results.
	 */
	private void updateService(JsBodyUpdateService body) throws Exception {

		String resp = HttpClient.post(baseUrl + "service/update",
				authContentHeaders(), gson.toJson(body));

		JsResponseBase dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseBase.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);
	}

	/**
	 * Copies the submitted contact, address and location fields into the logged-in specialist once
	 * the server accepts them.
	 */
	private void updateSpecialist(JsBodyUpdateSpecialist body) throws Exception {

		String resp = HttpClient.post(baseUrl + "customers/updatespecialist",
				authContentHeaders(), gson.toJson(body));

		JsResponseBase dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseBase.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		// store.account must be a Specialist, as login leaves it for role 1. A plain Account fails
		// this cast after the server has already saved the change, and listeners see
		// Error.NETWORK.
		Specialist s = (Specialist) store.account;

		synchronized (store) {
			s.firstName = body.FirstName;
			s.lastName = body.LastName;
			s.phone = body.Phone;
			s.phoneAlter = body.PhoneAlter;
			s.city = body.City;
			s.streetType = body.StreetTypeID;
			s.street = body.Street;
			s.house = body.HouseNumber;
			s.apartment = body.ApartmentNumber;
			s.avatarUrl = body.AvatarPath;
			s.additionalInfo = body.AdditionalInfo;
			s.lat = body.Latitude;
			s.lng = body.Longitude;
		}
	}

	/**
	 * Returns a one-element array holding the created Service, or null in that slot when the
	 * response has no Data.
	 */
	private Object[] createService(JsBodyCreateService body) throws Exception {

		String resp = HttpClient.post(baseUrl + "service/create",
				authContentHeaders(), gson.toJson(body));

		JsResponseCreateService dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseCreateService.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		return new Object[] { null != dto.Data ? new Service(dto.Data) : null };
	}

	/**
	 * Same flow and result shape as filterArtworks, but it posts to customers/filtergenericpaged
	 * and turns records into Specialist objects.
	 */
	private Object[] filterCustomers(JsBodyFilter body, boolean getEntities)
			throws Exception {

		String resp = HttpClient.post(baseUrl + "customers/filtergenericpaged",
				authContentHeaders(), gson.toJson(body));

		JsResponseFilter dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseFilter.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		Specialist[] s = null;

		if (getEntities) {
			if (null != dto.Data.Records && 0 < dto.Data.Records.length) {
				s = new Specialist[dto.Data.Records.length];

				int i = 0;
				for (JsFilter j : dto.Data.Records) {
					s[i++] = new Specialist(j);
				}
			}
		}

		return new Object[] { s, dto.Data.FilteredRecordsCount,
				dto.Data.TotalPages, dto.Data.PageNumber };
	}

	/**
	 * Sent with contentHeaders, so no Authorization header is added even after login. The result
	 * shape matches the paged filters, with Feedback objects in slot 0.
	 */
	private Object[] getFeedbacks(JsBodyGetFeedback body) throws Exception {

		String resp = HttpClient.post(baseUrl + "feedback/getpaged",
				contentHeaders(), gson.toJson(body));

		JsResponseGetFeedback dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseGetFeedback.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		Feedback[] f = null;

		if (null != dto.Data.Records && 0 < dto.Data.Records.length) {
			f = new Feedback[dto.Data.Records.length];

			int i = 0;
			for (JsFeedback j : dto.Data.Records) {
				f[i++] = new Feedback(j);
			}
		}

		return new Object[] { f, dto.Data.FilteredRecordsCount,
				dto.Data.TotalPages, dto.Data.PageNumber };
	}

	/**
	 * Posts the image Uris as multipart with only an Accept header and no Authorization. The
	 * returned String array becomes the listener's results directly.
	 */
	private String[] uploadImages(List<Uri> images) throws Exception {

		String resp = HttpClient.postMultipart(baseUrl + "artwork/uploadimgs",
				acceptHeaders(), images);

		JsResponseUploadImages dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseUploadImages.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		return dto.Data;
	}

	/**
	 * Logs in, loads the full profile, then publishes the account and saves the credentials, in
	 * that order.
	 */
	private Account[] login(String username, String password) throws Exception {

		// No Authorization header here, because the token only exists after this response.
		String resp = HttpClient.post(baseUrl + "login/login",
				contentHeaders(),
				gson.toJson(new JsBodyLogin(username, password)));

		JsResponseLogin dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseLogin.class);
		} catch (Exception e) {
			App.logger.logException(e);
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		// The token must be set before the profile request below, which uses authAcceptHeaders and
		// would otherwise go out without it.
		synchronized (this) {
			token = dto.Data.Token;
		}

		Account a = new Account(dto.Data);

		ArrayList<NameValue> params = new ArrayList<NameValue>(1);
		// The profile request identifies the user by the ID from the login response.
		params.add(new NameValue("id", String.valueOf(dto.Data.ID)));

		try {
			// Role 1 gets a full Specialist that replaces the basic Account. Any other role keeps
			// the Account and only fills in city, birthday and gender from the client record.
			if (1 == a.role) {
				resp = HttpClient.get(baseUrl + "customers/getspecialist",
						authAcceptHeaders(),
						params);
				JsResponseSpecialist d = gson
						.fromJson(resp, JsResponseSpecialist.class);
				checkResponse(d);

				a = new Specialist(d.Data);
			} else {
				resp = HttpClient.get(baseUrl + "customers/getclient",
						authAcceptHeaders(),
						params);
				JsResponseClient d = gson.fromJson(resp, JsResponseClient.class);
				checkResponse(d);

				a.city = d.Data.City;
				a.birthday = new GregorianCalendar();
				// Birthday is multiplied by 1000 to get milliseconds, so 86400 becomes 86,400,000,
				// one day after the epoch. The long literal forces long arithmetic, so large
				// values do not overflow int.
				a.birthday.setTimeInMillis(d.Data.Birthday * 1000l);
				a.genderId = d.Data.Gender;
			}
		} catch (Exception e) {
			// Profile failures are only logged. Login still succeeds with whatever account object
			// was built before the failure.
			App.logger.logException(e);
		}

		synchronized (store) {
			store.account = a;
		}

		// Credentials are saved only after the login response passed checkResponse, so a rejected
		// attempt does not overwrite the stored ones.
		CredentialStore s = App.getCredentialStore();
		s.setLogin(username);
		s.setPassword(password);

		return new Account[] { a };
	}

	/**
	 * Registration sends no token and sets none. It only replaces store.account with the new
	 * Account.
	 */
	private Account[] registerClient(JsBodyRegisterClient body)
			throws Exception {

		String resp = HttpClient.post(baseUrl + "customers/registerclient",
				contentHeaders(), gson.toJson(body));

		JsResponseClient dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseClient.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		Account a = new Account(dto.Data);

		synchronized (store) {
			store.account = a;
		}

		return new Account[] { a };
	}

	/**
	 * Shares parseTags with applyFilter, so an empty tag list reaches listeners as null results.
	 */
	private Entity[] getTags(Integer categoryId) throws Exception {

		ArrayList<NameValue> params = null;

		if (null != categoryId) {
			params = new ArrayList<NameValue>(1);
			params.add(new NameValue("categoryId", String.valueOf(categoryId)));
		}

		String resp = HttpClient.get(baseUrl + "tag/get", authAcceptHeaders(), params);

		return parseTags(resp);
	}

	/**
	 * An unauthenticated GET. The single Double in the result is the response's variablevalue.
	 */
	private Double[] getClientVersion() throws Exception {
		
		ArrayList<NameValue> params = new ArrayList<NameValue>(1);
		params.add(new NameValue("clientType", "2"));
		String resp = HttpClient.get(baseUrl + "settings/getversion", acceptHeaders(), params);

		JsResponseGetVersion dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseGetVersion.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		return new Double[] { dto.Data.variablevalue };
	}	
	
	/**
	 * Procedures come back as entities carrying id, name and description. An empty result gives
	 * null.
	 */
	private Entity[] getProcedures(JsBodyGetProcedures body) throws Exception {

		String resp = HttpClient.post(baseUrl + "procedure/getfiltered",
				authContentHeaders(), gson.toJson(body));

		return parseProcedures(resp);
	}

	/**
	 * Returns null, not an empty array, when the response holds no orders.
	 */
	private Order[] getOrdersForSpecialist(JsBodyGetOrdersForSpecialist body)
			throws Exception {

		String resp = HttpClient.post(baseUrl + "order/getbytimespan",
				authContentHeaders(), gson.toJson(body));

		JsResponseGetOrdersForSpecialist dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseGetOrdersForSpecialist.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		Order[] o = null;

		if (null != dto.Data.Orders && 0 < dto.Data.Orders.length) {
			o = new Order[dto.Data.Orders.length];

			int i = 0;
			for (JsOrder d : dto.Data.Orders) {
				o[i++] = new Order(d);
			}
		}

		return o;
	}

	/**
	 * Uses the platform Geocoder rather than the API. It returns null when no match is found, and
	 * IOException from the Geocoder surfaces as Error(Error.NETWORK).
	 */
	private Double[] getLocationFromAddress(String address) throws IOException {
		Geocoder gcd = new Geocoder(App.getAppContext());
		// Asks for at most one match. Only the first address's latitude and longitude are
		// returned, in that order.
		List<Address> a = gcd.getFromLocationName(address, 1);

		Double[] ret = null;

		if (null != a && 0 < a.size()) {
			ret = new Double[] { a.get(0).getLatitude(), a.get(0).getLongitude() };
		}

		return ret;
	}

	/**
	 * The id is sent as the query parameter id. No services gives null results.
	 */
	private Service[] getServicesForSpecialist(long specId) throws Exception {

		ArrayList<NameValue> params = new ArrayList<NameValue>(1);
		params.add(new NameValue("id", String.valueOf(specId)));

		String resp = HttpClient.get(baseUrl + "service/getservicesbyspec",
				authAcceptHeaders(), params);

		JsResponseGetServicesForSpecialist dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseGetServicesForSpecialist.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		Service[] s = null;

		if (null != dto.Data && 0 < dto.Data.length) {
			s = new Service[dto.Data.length];

			int i = 0;
			for (JsService d : dto.Data) {
				s[i++] = new Service(d);
			}
		}

		return s;
	}

	/**
	 * Parse failures here are logged and then reported to listeners as DATA_FORMAT.
	 */
	private Specialist[] getSpecialist(String id) throws Exception {

		ArrayList<NameValue> params = new ArrayList<NameValue>(1);
		params.add(new NameValue("id", id));

		String resp = HttpClient.get(baseUrl + "customers/getspecialist",
				authAcceptHeaders(), params);

		JsResponseSpecialist dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseSpecialist.class);
		} catch (Exception e) {
			App.logger.logException(e);
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		return new Specialist[] { new Specialist(dto.Data) };
	}

	/**
	 * Makes the new Specialist the current account right away, without obtaining a token.
	 */
	private Specialist[] registerSpecialist(JsBodyRegisterSpecialist body)
			throws Exception {

		String resp = HttpClient.post(baseUrl + "customers/registerspecialist",
				contentHeaders(), gson.toJson(body));

		JsResponseSpecialist dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseSpecialist.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		Specialist s = new Specialist(dto.Data);

		synchronized (store) {
			store.account = s;
		}

		return new Specialist[] { s };
	}

	/**
	 * The client's orders come back as Visit objects. No orders gives null.
	 */
	private Visit[] getOrdersForClient(JsBodyGetOrdersForClient body)
			throws Exception {

		String resp = HttpClient.post(baseUrl + "order/getbycustomer",
				authContentHeaders(), gson.toJson(body));

		JsResponseGetOrdersForClient dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseGetOrdersForClient.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		Visit[] v = null;

		if (null != dto.Data.Orders && 0 < dto.Data.Orders.length) {
			v = new Visit[dto.Data.Orders.length];

			int i = 0;
			for (JsVisit d : dto.Data.Orders) {
				v[i++] = new Visit(d);
			}
		}

		return v;
	}

	/**
	 * Passes null params, so no query parameters are built here.
	 */
	private Entity[] getBrands() throws Exception {

		String resp = HttpClient.get(baseUrl + "brand/getall/",
				authAcceptHeaders(), null);

		return parseBrands(resp);
	}

	/**
	 * Reads store.account.id, so an account must be set before favorites are requested.
	 */
	private Specialist[] getFavorites() throws Exception {

		ArrayList<NameValue> p = new ArrayList<NameValue>(1);
		p.add(new NameValue("id", String.valueOf(store.account.id)));

		String resp = HttpClient.get(baseUrl + "featured/getbyclient",
				authAcceptHeaders(), p);

		JsResponseGetFavorites dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseGetFavorites.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		Specialist[] s = null;

		if (null != dto.Data && 0 < dto.Data.length) {
			s = new Specialist[dto.Data.length];

			int i = 0;
			for (JsSpecialist j : dto.Data) {
				s[i++] = new Specialist(j);
			}
		}

		return s;
	}

	/**
	 * Caches the result in store.categories even when it is null, replacing any earlier list.
	 */
	private Category[] getCategories() throws Exception {

		String resp = HttpClient.get(baseUrl + "category/get", authAcceptHeaders(), null);
		Category[] c = parseCategories(resp);

		synchronized (store) {
			store.categories = c;
		}

		return c;
	}

	private Day[] getTodaySchedule(String specialistId) throws Exception {

		ArrayList<NameValue> params = new ArrayList<NameValue>(1);
		params.add(new NameValue("specialistId", specialistId));

		String resp = HttpClient.get(baseUrl + "schedule/getday",
				authAcceptHeaders(),
				params);

		JsResponseGetSchedule dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseGetSchedule.class);
		} catch (Exception e) {
			App.logger.logException(e);
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		// Only the first working day is used. An empty collection throws, and that surfaces as
		// Error(Error.NETWORK).
		return new Day[] { new Day(dto.Data.WorkingDayCollection[0], 0) };
	}

	/**
	 * Unlike the day request, the whole Data object becomes one Schedule.
	 */
	private Schedule[] getMonthSchedule(String specialistId) throws Exception {

		ArrayList<NameValue> params = new ArrayList<NameValue>(1);
		params.add(new NameValue("specialistId", specialistId));

		String resp = HttpClient.get(baseUrl + "schedule/getmonth", authAcceptHeaders(),
				params);

		JsResponseGetSchedule dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseGetSchedule.class);
		} catch (Exception e) {
			App.logger.logException(e);
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		return new Schedule[] { new Schedule(dto.Data) };
	}

	/**
	 * Same flow as filterArtworks, converting records to Service objects. applyFilter calls it
	 * with getEntities false for SERVICE filters.
	 */
	private Object[] filterServices(JsBodyFilter body, boolean getEntities) throws Exception {

		String resp = HttpClient.post(baseUrl + "service/filtergenericpaged",
				authContentHeaders(), gson.toJson(body));

		JsResponseFilter dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseFilter.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		Service[] s = null;

		if (getEntities) {
			if (null != dto.Data.Records && 0 < dto.Data.Records.length) {
				s = new Service[dto.Data.Records.length];

				int i = 0;
				for (JsFilter j : dto.Data.Records) {
					s[i++] = new Service(j);
				}
			}
		}

		return new Object[] { s, dto.Data.FilteredRecordsCount,
				dto.Data.TotalPages, dto.Data.PageNumber };
	}	
	
	/**
	 * The parse helpers share one contract: conversion failure gives Error(Error.DATA_FORMAT), a nonzero
	 * ResponseCode raises ApiException, and no data gives null instead of an empty array.
	 */
	private Category[] parseCategories(String resp) throws ApiException {

		JsResponseGetCategories dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseGetCategories.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		Category[] c = null;

		if (null != dto.Data && 0 < dto.Data.length) {
			c = new Category[dto.Data.length];

			int i = 0;
			for (JsCategory d : dto.Data) {
				c[i++] = new Category(d);
			}
		}

		return c;
	}

	/**
	 * Tags keep only ID and TagName.
	 */
	private Entity[] parseTags(String resp) throws ApiException {

		JsResponseGetTags dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseGetTags.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		Entity[] t = null;

		if (null != dto.Data && 0 < dto.Data.length) {
			t = new Entity[dto.Data.length];

			int i = 0;
			for (JsDataTag d : dto.Data) {
				t[i++] = new Entity(d.ID, d.TagName);
			}
		}

		return t;
	}

	private Entity[] parseBrands(String resp) throws ApiException {

		JsResponseGetBrands dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseGetBrands.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		Entity[] b = null;

		if (null != dto.Data && 0 < dto.Data.length) {
			b = new Entity[dto.Data.length];

			int i = 0;
			for (JsDataBrand d : dto.Data) {
				// brand id -1 stands for "no brand"
				b[i++] = new Entity(
						d.ID,
						-1 == d.ID ? App.getAppResources().getString(R.string.without_brand)
								: d.BrandName);
			}
		}

		return b;
	}

	/**
	 * The only parse helper that also fills a third field, Description.
	 */
	private Entity[] parseProcedures(String resp) throws ApiException {

		JsResponseGetProcedures dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseGetProcedures.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);

		Entity[] p = null;

		if (null != dto.Data && 0 < dto.Data.length) {
			p = new Entity[dto.Data.length];

			int i = 0;
			for (JsDataProcedure d : dto.Data) {
				p[i++] = new Entity(d.ID, d.ProcedureName, d.Description);
			}
		}

		return p;
	}

	/**
	 * Uses store.account.id and sends only an Accept header, with no token.
	 */
	private void resendVerification() throws Exception {

		ArrayList<NameValue> params = new ArrayList<NameValue>(1);
		params.add(new NameValue("id", String.valueOf(store.account.id)));

		String resp = HttpClient.get(baseUrl + "customers/resendverificationmail",
				acceptHeaders(), params);

		JsResponseBase dto = null;
		try {
			dto = gson.fromJson(resp, JsResponseBase.class);
		} catch (Exception e) {
			throw new ApiException(new Error(Error.DATA_FORMAT));
		}
		checkResponse(dto);
	}

	/**
	 * Returns a fresh list on every call, so the helpers below can append to it without affecting
	 * other requests.
	 */
	private static ArrayList<NameValue> acceptHeaders() {
		ArrayList<NameValue> h = new ArrayList<NameValue>();
		h.add(new NameValue("Accept", "application/json"));
		return h;
	}

	/**
	 * Adds the JSON Content-Type for request bodies on top of Accept.
	 */
	private static ArrayList<NameValue> contentHeaders() {
		ArrayList<NameValue> h = acceptHeaders();
		h.add(new NameValue("Content-Type", "application/json"));
		return h;
	}

	/**
	 * The token goes in unchanged, with no scheme prefix. Before login the header is simply left
	 * out.
	 */
	private ArrayList<NameValue> authAcceptHeaders() {
		ArrayList<NameValue> h = acceptHeaders();
		if (null != token) {
			h.add(new NameValue("Authorization", token));
		}
		return h;
	}

	/**
	 * Same rule as authAcceptHeaders, for requests that carry a JSON body.
	 */
	private ArrayList<NameValue> authContentHeaders() {
		ArrayList<NameValue> h = contentHeaders();
		if (null != token) {
			h.add(new NameValue("Authorization", token));
		}
		return h;
	}

	// API
	public synchronized void reset() {
		// Drops all listeners, restarts ids at 1 and forgets the token. Tasks already running
		// still finish, but their results reach only listeners added after this point.
		listeners.clear();
		requestCounter = 0;
		token = null;
	}

	public int requestClientVersion() {
		return startRequest(ApiAction.GET_CLIENT_VERSION);
	}	
	
	/**
	 * The queue allows duplicates, so adding the same listener twice makes it hear each result
	 * twice.
	 */
	public void addListener(ResponseListener l) {
		listeners.add(l);
	}

	/**
	 * Removes a single occurrence of the listener.
	 */
	public void removeListener(ResponseListener l) {
		listeners.remove(l);
	}

	public int requestRegisterClient(JsBodyRegisterClient body) {
		return startRequest(ApiAction.REGISTER_CLIENT, body);
	}

	public int requestTags(Integer categoryId) {
		return startRequest(ApiAction.GET_TAGS, categoryId);
	}

	public int requestBrands() {
		return startRequest(ApiAction.GET_BRANDS);
	}

	public int requestProcedures(JsBodyGetProcedures body) {
		return startRequest(ApiAction.GET_PROCEDURES, body);
	}

	public int requestOrdersForClient(JsBodyGetOrdersForClient body) {
		return startRequest(ApiAction.GET_ORDERS_FOR_CLIENT, body);
	}

	public int requestLocation(String address) {
		return startRequest(ApiAction.GET_LOCATION_FROM_ADDRESS, address);
	}

	public int requestRegisterSpecialist(JsBodyRegisterSpecialist body) {
		return startRequest(ApiAction.REGISTER_SPECIALIST, body);
	}

	public int requestArtworkFilter(Filter filter) {
		return startRequest(ApiAction.FILTER_ARTWORKS, filter);
	}

	public int requestCustomerFilter(Filter filter) {
		return startRequest(ApiAction.FILTER_CUSTOMERS, filter);
	}

	public int requestServiceFilter(Filter filter) {
		return startRequest(ApiAction.FILTER_SERVICES, filter);
	}

	public int requestCreateService(JsBodyCreateService body) {
		return startRequest(ApiAction.CREATE_SERVICE, body);
	}

	public int requestUpdateService(JsBodyUpdateService body) {
		return startRequest(ApiAction.UPDATE_SERVICE, body);
	}

	public int requestApplyFilter(FilterWithResults filter) {
		return startRequest(ApiAction.APPLY_FILTER, filter);
	}

	/**
	 * The long is boxed to Long by varargs, which matches the cast in runAction.
	 */
	public int requestServicesForSpecialist(long id) {
		return startRequest(ApiAction.GET_SERVICES_FOR_SPECIALIST, id);
	}

	public int requestFeedbacks(JsBodyGetFeedback body) {
		return startRequest(ApiAction.GET_FEEDBACKS, body);
	}

	public int requestSendFeedback(JsBodySendFeedback body) {
		return startRequest(ApiAction.SEND_FEEDBACK, body);
	}

	public int requestUpdateClient(JsBodyUpdateClient body) {
		return startRequest(ApiAction.UPDATE_CLIENT, body);
	}

	public int requestUpdateSpecialist(JsBodyUpdateSpecialist body) {
		return startRequest(ApiAction.UPDATE_SPECIALIST, body);
	}

	public int requestResendVerification() {
		return startRequest(ApiAction.RESEND_VERIFICATION);
	}

	public int requestLogin(String username, String password) {
		return startRequest(ApiAction.LOGIN, username, password);
	}

	/**
	 * The int id is turned into a String, the type runAction casts this argument to.
	 */
	public int requestSpecialist(int id) {
		return startRequest(ApiAction.GET_SPECIALIST, String.valueOf(id));
	}

	public int requestOrdersForSpecialist(JsBodyGetOrdersForSpecialist body) {
		return startRequest(ApiAction.GET_ORDERS_FOR_SPECIALIST, body);
	}

	public int requestCreateOrder(JsBodyCreateOrder body) {
		return startRequest(ApiAction.CREATE_ORDER, body);
	}

	public int requestCancelOrder(JsBodyCancelOrder body) {
		return startRequest(ApiAction.CANCEL_ORDER, body);
	}

	public int requestAddToFavorite(SpecialistServiceBase entity) {
		return startRequest(ApiAction.ADD_TO_FAVORITE, entity);
	}

	/**
	 * runAction casts this argument to Specialist, so passing another SpecialistServiceBase
	 * subtype fails with Error.NETWORK.
	 */
	public int requestUpdateFavorite(SpecialistServiceBase specialist, final boolean enable) {
		return startRequest(ApiAction.UPDATE_FAVORITE, specialist, enable);
	}

	public int requestFavorites() {
		return startRequest(ApiAction.GET_FAVORITES);
	}

	public int requestCategories() {
		return startRequest(ApiAction.GET_CATEGORIES);
	}

	/**
	 * Same String conversion as requestSpecialist. The day and month requests send it as
	 * specialistId.
	 */
	public int requestTodaySchedule(int specId) {
		return startRequest(ApiAction.GET_TODAY_SCHEDULE, String.valueOf(specId));
	}

	public int requestMonthSchedule(int specId) {
		return startRequest(ApiAction.GET_MONTH_SCHEDULE, String.valueOf(specId));
	}

	public int requestUploadImages(List<Uri> images) {
		return startRequest(ApiAction.UPLOAD_IMAGES, images);
	}

	/**
	 * Each constant has its own case in runAction's switch. A new constant needs a case there too,
	 * or it falls into default and listeners get null results.
	 */
	private enum ApiAction {
		GET_CLIENT_VERSION,
		REGISTER_CLIENT, REGISTER_SPECIALIST, UPDATE_CLIENT, UPDATE_SPECIALIST, RESEND_VERIFICATION, LOGIN, GET_SPECIALIST, CREATE_SERVICE, UPDATE_SERVICE, GET_SERVICES_FOR_SPECIALIST, GET_FEEDBACKS, GET_ORDERS_FOR_SPECIALIST, CREATE_ORDER, CANCEL_ORDER, GET_TAGS, GET_BRANDS, GET_PROCEDURES, GET_ORDERS_FOR_CLIENT, SEND_FEEDBACK, ADD_TO_FAVORITE, UPDATE_FAVORITE, GET_FAVORITES, GET_CATEGORIES, UPLOAD_IMAGES, GET_LOCATION_FROM_ADDRESS, FILTER_ARTWORKS, FILTER_CUSTOMERS, FILTER_SERVICES, APPLY_FILTER, GET_TODAY_SCHEDULE, GET_MONTH_SCHEDULE
	}
}
