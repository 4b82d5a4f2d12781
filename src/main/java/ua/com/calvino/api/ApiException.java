package ua.com.calvino.api;

import ua.com.calvino.model.Error;

/**
 * A request failure carrying the app's Error (local code or the server's error collection).
 */
public class ApiException extends Exception {

	private final Error error;

	public ApiException(Error error) {
		this.error = error;
	}

	public Error getError() {
		return error;
	}
}
