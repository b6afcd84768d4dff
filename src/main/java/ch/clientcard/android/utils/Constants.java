/*
 * Shared constants for the app: server base URLs and the API path, bundle and fragment tag keys,
 * date format patterns and fixed sizes, plus two helpers that build URLs.
 */
package ch.clientcard.android.utils;

public class Constants {

	public final static Float COUPON_ASPECT_RATIO = 0.62666F;
	public final static int AVATAR_SIZE = 500;

	public static final String BASE_URL = "https://loyalty.example/";
	public static final String BASE_URL_DEV = "https://dev.loyalty.example/";
	public static final String BASE_URL_TEST = "https://test.loyalty.example/";

	public static final String BASE_URL_PROPERTY = "clientcard.baseUrl";

	/**
	 * Has no leading slash because each base URL already ends with one, so appending gives a
	 * single slash before api/v1/.
	 */
	public static final String API_VERSION = "api/v1/";

	public static final String TYPE_GIFT = "coupon";

	public final static String TITLE_KEY = "TITLE_KEY";
	public final static String URL_KEY = "URL_KEY";
	public final static String POSITION = "POSITION";
	public final static int LOGO_DELAY = 3000;
	public final static String VERSION = "VERSION";
	public final static String LOCATION_TAG = "LOCATION_TAG";
	public final static String ID_TAG = "ID_TAG";
	public static final String PUSH_DIALOG_TAG = "PUSH_DIALOG_TAG";

    public static final String PUSH_PAYLOAD_TAG = "payload";

    public static final String FORMAT_DATA_TEMPLATE = "yyyy-MM-dd HH:mm:ss";
	public static final String FORMAT_DATA_OTHER_TEMPLATE = "dd/MM/yyyy";
	public static final String FORMAT_DATA_YEAR_TEMPLATE = "yyyy-MM-dd";

	public final static int SHARED_VERSION = 3;
	public final static int IMAGE_WIDTH = 600;

	/**
	 * The class holds only static members and is never instantiated.
	 */
	private Constants(){

	}

	/**
	 * Fills the first two %s slots of format with lang and apiMethod, in that order; for example,
	 * the format "%s/%s" with "de" and "login" gives "de/login". A format with more slots throws,
	 * and one with fewer ignores the extra arguments.
	 */
	public static final String getLocalizedUrl(String format, String lang, String apiMethod) {
		return String.format(format, lang, apiMethod);
	}

	/**
	 * The production URL unless the system property BASE_URL_PROPERTY names another server; the
	 * dev and test URLs are not chosen here.
	 */
	public static final String getBaseUrl() {
		// The property value is returned unchanged, so it needs the same trailing slash the
		// built-in URLs have for API_VERSION to append cleanly.
		return System.getProperty(BASE_URL_PROPERTY, BASE_URL);
	}

}
