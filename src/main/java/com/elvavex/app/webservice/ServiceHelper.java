/*
 * Routes requests to the backend through a Retrofit IElvavexService proxy. A caller picks a shared
 * instance and calls a wrapper method with its arguments and a Callback, and the outcome arrives
 * on that Callback asynchronously. Each wrapper builds a RetryCallback around the caller's
 * callback, gives it a Runnable that issues the service call with cb itself as the Retrofit
 * callback, and then calls start(). The token is fetched inside that Runnable, so every run reads
 * whatever SettingProvider holds at that moment. Static helpers also decrypt stored ciphertext
 * with a shared key and return an empty string on any failure.
 */
package com.elvavex.app.webservice;

import com.d.a.Decryptor;
import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.logic.core.SettingProvider;
import com.elvavex.app.logic.model.AutoComplateResponse;
import com.elvavex.app.logic.model.BannerResponse;
import com.elvavex.app.logic.model.CategoryResponse;
import com.elvavex.app.logic.model.CityResponse;
import com.elvavex.app.logic.model.CommentRequest;
import com.elvavex.app.logic.model.CommentResponse;
import com.elvavex.app.logic.model.CountriesResponseModel;
import com.elvavex.app.logic.model.EventResponse;
import com.elvavex.app.logic.model.FeatureGetResponse;
import com.elvavex.app.logic.model.FollowRequest;
import com.elvavex.app.logic.model.FollowResponse;
import com.elvavex.app.logic.model.GCMDeviceModel;
import com.elvavex.app.logic.model.HangoutResponse;
import com.elvavex.app.logic.model.HomeResponse;
import com.elvavex.app.logic.model.LikeDislikeModel;
import com.elvavex.app.logic.model.MessageResponse;
import com.elvavex.app.logic.model.PictureComment;
import com.elvavex.app.logic.model.ProfileResponse;
import com.elvavex.app.logic.model.ProvinceModel;
import com.elvavex.app.logic.model.RateModel;
import com.elvavex.app.logic.model.RatingResponse;
import com.elvavex.app.logic.model.ReportRequest;
import com.elvavex.app.logic.model.SaveSiteResponse;
import com.elvavex.app.logic.model.SearchRequest;
import com.elvavex.app.logic.model.SearchResponse;
import com.elvavex.app.logic.model.SimpleResponse;
import com.elvavex.app.logic.model.SiteMenuResponse;
import com.elvavex.app.logic.model.SiteResponse;
import com.elvavex.app.logic.model.SocialActivityResponse;
import com.elvavex.app.logic.model.SubmitPhotoRequest;
import com.elvavex.app.logic.model.SuggestResponce;
import com.elvavex.app.logic.model.SuggestSiteRequest;
import com.elvavex.app.logic.model.TokenResponse;
import com.elvavex.app.logic.model.UpdateResponse;
import com.elvavex.app.logic.model.UploadResponse;
import com.elvavex.app.logic.model.UserInfo;
import com.elvavex.app.logic.model.UserModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.mime.TypedFile;

/**
 * Holds two shared clients for IElvavexService, one bound to ENDPOINT and one to OAUTH2_ENDPOINT.
 * Most methods wrap their request in a RetryCallback and attach the saved token. Both instances
 * are created once during class initialization, so getInstance() and getGoogleInstance() never
 * return null after the class has loaded.
 */
public class ServiceHelper {
	/**
	 * Read once during class initialization: the system property elvavex.endpoint wins if set,
	 * otherwise the default applies. Setting the property later changes neither this value nor the
	 * adapter behind getInstance(). createElvavexService() also targets this value.
	 */
	public static final String ENDPOINT = System.getProperty("elvavex.endpoint", "https://api.travelguide.example");
	/**
	 * In this class only getToken sends CLIENT_ID and CLIENT_SECRET, as the client half of the
	 * token request next to the user's name and password.
	 */
	public static final String CLIENT_ID = "YOUR_CLIENT_ID";
	public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	/**
	 * Assigned in the static block rather than here; it becomes the base URL of googleInstance.
	 */
	public static final String OAUTH2_ENDPOINT;
	/**
	 * Key for every Decryptor.decrypt call in this class. It is assigned in the static block, and
	 * class initialization completes before another class can call a getter, so outside callers
	 * see it set.
	 */
	public static final String password;
	/**
	 * Ciphertext, not a usable URL; only getElvavexURL() turns it into one, using password.
	 */
	public static final String elvavexURL = "MADtU28wON/7YHHY+mzd4F/IiaDPtrrdH6Nxg+rCehc=";
	/**
	 * Ciphertext read only by getWebView(), which decrypts it with the same key.
	 */
	public static final String elvavexWebView = "Pr4GAqlu0WktAKZSUnuVDQ==";

	/**
	 * Decrypts elvavexURL with password. Any exception from the decryptor is swallowed and an
	 * empty string is returned, so callers must treat "" as a failure, not a usable URL.
	 */
	public static String getElvavexURL() {
		String dec = "";
		try {
			dec = Decryptor.decrypt(password, elvavexURL);
		} catch (Exception e) {

		}
		return dec;
	}

	/**
	 * Same contract as getElvavexURL(): an empty string comes back whenever decryption throws.
	 */
	public static String getWebView() {
		String dec = "";
		try {
			dec = Decryptor.decrypt(password, elvavexWebView);
		} catch (Exception e) {

		}
		return dec;
	}

	/**
	 * Picks one encrypted string from secrets with a fresh Random and decrypts it with password.
	 * The bound 13 equals the list's size, so indices 0 to 12 each hit an entry. If entries are
	 * removed, get() throws IndexOutOfBoundsException, the catch absorbs it, and an empty string
	 * comes back just as for a failed decryption. Entries added without raising 13 are never
	 * picked. The 2nd, 4th, 6th, 8th, 10th and 12th entries are identical, so that string is
	 * returned with probability 6/13 and each other entry with 1/13.
	 */
	public static String getUserAgent() {
		String dec = "";
		try {
			Random rand = new Random();
			int value = rand.nextInt(13);
			dec = Decryptor.decrypt(password, secrets.get(value));
		} catch (Exception e) {

		}
		return dec;
	}

	/**
	 * Both values are in milliseconds: 15 s to connect and 600 s, ten minutes, per socket read.
	 * createAdapter writes them into its HTTP parameters.
	 */
	public static final int TIMEOUT_CONNECTION = 15000;
	public static final int TIMEOUT_SOCKET = 600000;

	/**
	 * The Retrofit proxy behind every wrapper method. It is set only in the constructor and not
	 * reassigned afterwards.
	 */
	private IElvavexService service;
	private static ServiceHelper instance;
	/**
	 * Exposes the same wrapper methods as instance, but each call is resolved against
	 * OAUTH2_ENDPOINT instead of ENDPOINT.
	 */
	private static ServiceHelper googleInstance;

	public static final int MAX_COUNT = 3;

	static {
		// Static initializers run top to bottom, so ENDPOINT is already set when this block runs
		// while secrets below is still null. Code added here that called getUserAgent() would get
		// a NullPointerException inside its try and an empty string back.
		OAUTH2_ENDPOINT = "https://www.googleapis.com/oauth2/v1/";

		password = "YOUR_DECRYPTION_KEY";

		// Both instances are built last, after the endpoints they need are assigned. The
		// constructor is private and these are its only calls, so no other ServiceHelper object
		// exists.
		instance = new ServiceHelper(ENDPOINT);
		googleInstance = new ServiceHelper(OAUTH2_ENDPOINT);

	}

	// Encrypted user-agent strings; getUserAgent() picks one at random.
	public static List<String> secrets = new ArrayList<String>() {
		{
			// The entries are added by an instance initializer of an anonymous ArrayList subclass,
			// which runs when this field is initialized, after the static block above.
			add("Nw4amY+qYyXCK05g7+kg47hsNrt3AOFnifzfWxBU3Lla9xBstx0v4g0+524l2w/FcDWCCTOyDrlA1LtltuhSbYYR5j/4N3Bf52OoshhKtwc=");
			add("2AR4jlvx3fvOnV+CkGkxYQqpRpNoGJAYRQQf4DBC/oDiPHx3HnVjWlPA9UpnnQNmb5IS2gDB36kHhNcrsL8oFLh+0SADu4aql19Eo9T0lakziWC1d7LJNPeHxaRzzH5vp1gxGLm5PmQThxycvNm5KjblL1w0iIXtPbymA906IEvTM3MTBy+nj9StHzKCnWdd");
			add("Nw4amY+qYyXCK05g7+kg4yHhP6ZqeOqrIwOv8CqFiZBgH5TluhiYN0QRuMVX7T60ddptDEWnZYZ6fh5EvCjSHGXd9yOvEGTC/Rkp083wgAh2EVWQIWvUXtzm1jIGacUMFlWgUqjGBQdRMdH85Twq6g==");
			add("2AR4jlvx3fvOnV+CkGkxYQqpRpNoGJAYRQQf4DBC/oDiPHx3HnVjWlPA9UpnnQNmb5IS2gDB36kHhNcrsL8oFLh+0SADu4aql19Eo9T0lakziWC1d7LJNPeHxaRzzH5vp1gxGLm5PmQThxycvNm5KjblL1w0iIXtPbymA906IEvTM3MTBy+nj9StHzKCnWdd");
			add("Nw4amY+qYyXCK05g7+kg46WzyXctV7z4a8osjFlyaiDm8h44XA31dNWmQIDQClquG677f1zIl/nPPQhNGO/afc01V409J/V5DqLgMQWQmCkhjxZQgIaJ0YIGic5E/z9Q0GRSu535PYkP6sNXBhbRZQ==");
			add("2AR4jlvx3fvOnV+CkGkxYQqpRpNoGJAYRQQf4DBC/oDiPHx3HnVjWlPA9UpnnQNmb5IS2gDB36kHhNcrsL8oFLh+0SADu4aql19Eo9T0lakziWC1d7LJNPeHxaRzzH5vp1gxGLm5PmQThxycvNm5KjblL1w0iIXtPbymA906IEvTM3MTBy+nj9StHzKCnWdd");
			add("R5mbk0+ogowTPsnc0v18uqKtC8Kpwh39IWBXcaUVe+GQWOdKF+2jfoZWF/rl3bDM6E93f7hzJ23i3R5x10zdKfljnPjBHYHYEXAo3zWCoeqL7f9xRTaKgmq3SiTvJR47Hd9TWGexHfAZoJYT9OAPgQ==");
			add("2AR4jlvx3fvOnV+CkGkxYQqpRpNoGJAYRQQf4DBC/oDiPHx3HnVjWlPA9UpnnQNmb5IS2gDB36kHhNcrsL8oFLh+0SADu4aql19Eo9T0lakziWC1d7LJNPeHxaRzzH5vp1gxGLm5PmQThxycvNm5KjblL1w0iIXtPbymA906IEvTM3MTBy+nj9StHzKCnWdd");
			add("MTzmptUCfi2mEr0jrWJ2hu8peIJpwhI04d360PFx85eEy0gZqbrSzLhWim80aYaMUaDR18t5B3rWYGin31IhY7yQ/nEywRAowTKtbwCHEBcILuljpxjJy0iOgqd45LTwWc7q0HL2Ksb9Fpe6ySH17XmHnL2H+gCNeB00hkp5k6w=");
			add("2AR4jlvx3fvOnV+CkGkxYQqpRpNoGJAYRQQf4DBC/oDiPHx3HnVjWlPA9UpnnQNmb5IS2gDB36kHhNcrsL8oFLh+0SADu4aql19Eo9T0lakziWC1d7LJNPeHxaRzzH5vp1gxGLm5PmQThxycvNm5KjblL1w0iIXtPbymA906IEvTM3MTBy+nj9StHzKCnWdd");
			add("Nw4amY+qYyXCK05g7+kg443/fCLec4l+2qSrYkPsg7fsHSHxxmiarOeN1vb+3m2KOSf1tiFHrT9p7EWod4xMyBUgRKF2fS3jtoYM+r1ujqlwlR66LIVOWKRXdVDDeVjRimfHPwvumqg5PZKyO7mwAA==");
			add("2AR4jlvx3fvOnV+CkGkxYQqpRpNoGJAYRQQf4DBC/oDiPHx3HnVjWlPA9UpnnQNmb5IS2gDB36kHhNcrsL8oFLh+0SADu4aql19Eo9T0lakziWC1d7LJNPeHxaRzzH5vp1gxGLm5PmQThxycvNm5KjblL1w0iIXtPbymA906IEvTM3MTBy+nj9StHzKCnWdd");
			add("MTzmptUCfi2mEr0jrWJ2hu8peIJpwhI04d360PFx85eEy0gZqbrSzLhWim80aYaMUaDR18t5B3rWYGin31IhY7yQ/nEywRAowTKtbwCHEBeAB3IX/OIjp7qQNKAarRsGjbE8HsdKmYL/mNgGmWbV+0TWKUMj3sxM8Qe9bk97IBA=");
		}
	};

	/**
	 * Kept per instance alongside service; only the constructor reads it, to create the proxy.
	 */
	private RestAdapter restAdapter;

	/**
	 * Asks SettingProvider for the stored token through the application context. Wrappers call it
	 * inside their Runnable, so it runs once per run of that Runnable rather than once per wrapper
	 * call.
	 */
	private String getSavedToken() {
		return SettingProvider.getValidToken(ElvavexApplication
				.getAppContext());
	}

	/**
	 * Returns the ENDPOINT-bound instance built during class initialization. No locking is needed
	 * because the JVM serializes class initialization.
	 */
	public static ServiceHelper getInstance() {
		return instance;
	}

	public static ServiceHelper getGoogleInstance() {
		return googleInstance;
	}

	/**
	 * Builds the adapter for url and derives the proxy from it, so each instance keeps the same
	 * host for its whole lifetime.
	 */
	private ServiceHelper(String url) {
		restAdapter = createAdapter(url);
		service = restAdapter.create(IElvavexService.class);
	}

	/**
	 * Sets only the endpoint and the log level on the builder, leaving every other setting at
	 * Retrofit's defaults. LogLevel.NONE keeps requests, including tokens and credentials, out of
	 * Retrofit's log output.
	 */
	private RestAdapter createAdapter(String url) {

		// The configured client is built but not handed to the adapter.
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

		return new RestAdapter.Builder().setEndpoint(url)
				.setLogLevel(RestAdapter.LogLevel.NONE).build();

	}

	/**
	 * Builds a new adapter and proxy on every call, always against ENDPOINT, whichever instance it
	 * is called on. The result is not cached, and calls made through it skip this class's
	 * RetryCallback wrapping and saved-token handling.
	 */
	public IElvavexService createElvavexService() {

		return createAdapter(ENDPOINT).create(IElvavexService.class);

	}

	/**
	 * Requests a token with the OAuth2 password grant. When isItGuest() is false, the arguments
	 * are replaced by the name and password stored in SettingProvider, so userName and password
	 * only reach the server for guests. Inside this method the password parameter shadows the
	 * static decryption key of the same name. Unlike the other wrappers, it calls service directly
	 * with the caller's callback, without a RetryCallback or a saved token.
	 */
	public void getToken(String userName, String password,
			final Callback<TokenResponse> callback) {
		String username = userName;
		String pswd = password;
		if (!SettingProvider.getInstance(ElvavexApplication.getAppContext())
				.isItGuest()) {

			username = SettingProvider.getInstance(
					ElvavexApplication.getAppContext()).getUserName();
			pswd = SettingProvider.getInstance(
					ElvavexApplication.getAppContext()).getUserPassword();
		}
		service.getToken(CLIENT_ID, CLIENT_SECRET, username, pswd, "password",
				callback);
	}

	/**
	 * The Runnable is handed to cb before start(), the order every wrapper here keeps. userid is
	 * captured as final, so each run resends the same id with whatever token is stored at that
	 * moment.
	 */
	public void getProfileInfo(final String userid,
			final Callback<ProfileResponse> callback) {

		RetryCallback<ProfileResponse> cb = new RetryCallback<ProfileResponse>(
				callback);

		// cb is referenced from its own Runnable. This compiles because cb is effectively final,
		// and it is read only when run() executes, after cb has been constructed.
		cb.setRetryRunnable(new Runnable() {
			@Override
			public void run() {
				service.getProfile(getSavedToken(), userid, cb);
			}
		});
		cb.start();
	}

	/**
	 * The same UserModel reference is captured and sent on each run, so changes the caller makes
	 * to that object before a run are part of that request.
	 */
	public void setProfileInfo(final UserModel usermodel,
			final Callback<SimpleResponse> callback) {

		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {
			@Override
			public void run() {
				service.setProfile(getSavedToken(), usermodel, cb);
			}
		});
		cb.start();
	}

	/**
	 * Takes no filter, so only the token can differ between runs.
	 */
	public void getCountries(final Callback<CountriesResponseModel> callback) {

		RetryCallback<CountriesResponseModel> cb = new RetryCallback<CountriesResponseModel>(
				callback);

		cb.setRetryRunnable(new Runnable() {
			@Override
			public void run() {
				service.getCountries(getSavedToken(), cb);
			}
		});
		cb.start();
	}

	/**
	 * Unfiltered list; getProvincesOfCountry below narrows it by a numeric country id.
	 */
	public void getProvinces(final Callback<ProvinceModel> callback) {

		RetryCallback<ProvinceModel> cb = new RetryCallback<ProvinceModel>(
				callback);

		cb.setRetryRunnable(new Runnable() {
			@Override
			public void run() {
				service.getProvinces(getSavedToken(), cb);
			}
		});
		cb.start();
	}

	public void getProvincesOfCountry(final int countryID,
			final Callback<ProvinceModel> callback) {

		RetryCallback<ProvinceModel> cb = new RetryCallback<ProvinceModel>(
				callback);

		cb.setRetryRunnable(new Runnable() {
			@Override
			public void run() {
				service.getProvincesOfCountry(getSavedToken(), countryID, cb);
			}
		});
		cb.start();
	}

	/**
	 * Filters by a province name, while getCitiesOfProvince filters by an id that is also passed
	 * as a String. Both go to different service methods.
	 */
	public void getCities(final String provinceName,
			final Callback<CityResponse> callback) {

		RetryCallback<CityResponse> cb = new RetryCallback<CityResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {
			@Override
			public void run() {
				service.getCities(getSavedToken(), provinceName, cb);
			}
		});
		cb.start();
	}

	public void getCitiesOfProvince(final String provinceID,
			final Callback<CityResponse> callback) {

		RetryCallback<CityResponse> cb = new RetryCallback<CityResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {
			@Override
			public void run() {
				service.getCitiesOfProvince(getSavedToken(), provinceID, cb);
			}
		});
		cb.start();
	}

	/**
	 * The event id, userLat and userlng are forwarded in that order after the token. getDealDetail
	 * below has the same shape and types but calls the service's getDealDetail.
	 */
	public void getEventDetail(final int eventId, final long userLat,
			final long userlng, final Callback<EventResponse> callback) {

		RetryCallback<EventResponse> cb = new RetryCallback<EventResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {
				service.getEventDetail(getSavedToken(), eventId, userLat,
						userlng, cb);

			}
		});
		cb.start();
	}

	public void getDealDetail(final int eventId, final long userLat,
			final long userlng, final Callback<EventResponse> callback) {

		RetryCallback<EventResponse> cb = new RetryCallback<EventResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {
				service.getDealDetail(getSavedToken(), eventId, userLat,
						userlng, cb);

			}
		});
		cb.start();
	}

	/**
	 * Same pattern as the event and deal lookups, but here the coordinates are doubles and the
	 * result is a SiteResponse.
	 */
	public void getSiteDetail(final int siteId, final double userLat,
			final double userlng, final Callback<SiteResponse> callback) {

		RetryCallback<SiteResponse> cb = new RetryCallback<SiteResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {
				service.getSiteDetail(getSavedToken(), siteId, userLat, userlng,
						cb);

			}
		});
		cb.start();
	}

	/**
	 * Arguments go to the service as token, type, sortType, id, limit, offset. Swapping limit and
	 * offset at a call site compiles without error because both are int.
	 */
	public void getComments(final String type, final String sortType,
			final String id, final int limit, final int offset,
			final Callback<CommentResponse> callback) {

		RetryCallback<CommentResponse> cb = new RetryCallback<CommentResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {
				service.getComments(getSavedToken(), type, sortType, id, limit,
						offset, cb);

			}
		});
		cb.start();
	}

	/**
	 * Same pattern as getComments without sortType; limit comes before offset here too.
	 */
	public void getPhotos(final String type, final String id, final int limit,
			final int offset, final Callback<PictureComment> callback) {

		RetryCallback<PictureComment> cb = new RetryCallback<PictureComment>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {
				service.getPhotos(getSavedToken(), type, id, limit, offset, cb);

			}
		});
		cb.start();
	}

	/**
	 * Registration still sends getSavedToken(), so the token currently held by SettingProvider
	 * goes along with the UserInfo.
	 */
	public void Signup(final UserInfo userinfo,
			final Callback<SimpleResponse> callback) {

		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {
			@Override
			public void run() {
				service.register(getSavedToken(), userinfo, cb);
			}
		});
		cb.start();
	}

	/**
	 * The CommentRequest is captured by reference and serialized on each run of the Runnable.
	 */
	public void sendComment(final CommentRequest commentRequest,
			final Callback<SimpleResponse> callback) {

		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {
			@Override
			public void run() {
				service.sendComment(getSavedToken(), commentRequest, cb);
			}
		});
		cb.start();

	}

	/**
	 * The LikeDislikeModel is captured by reference, like the other request objects, and resent
	 * whole on each run.
	 */
	public void likeDislike(final LikeDislikeModel likeDislikeModel,
			final Callback<SimpleResponse> callback) {

		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {
			@Override
			public void run() {
				service.likeDislike(getSavedToken(), likeDislikeModel, cb);
			}
		});
		cb.start();

	}

	/**
	 * Sends the id as a long and objectType as text. The service method it calls is spelled
	 * removelikeDislike, with a lower-case l.
	 */
	public void removeLikeDislike(final long id, final String objectType,
			final Callback<SimpleResponse> callback) {

		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {
			@Override
			public void run() {
				service.removelikeDislike(getSavedToken(), id, objectType, cb);
			}
		});
		cb.start();

	}

	/**
	 * Forwards the RateModel; rating results are read back separately through getUserRating.
	 */
	public void rateSite(final RateModel rateModel,
			final Callback<SimpleResponse> callback) {

		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {
			@Override
			public void run() {
				service.rateSite(getSavedToken(), rateModel, cb);
			}

		});
		cb.start();
	}

	public void getUserRating(final String userId,
			final Callback<RatingResponse> callback) {

		RetryCallback<RatingResponse> cb = new RetryCallback<RatingResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {
				service.getUserRating(getSavedToken(), userId, cb);
			}
		});
		cb.start();
	}

	/**
	 * No parameters besides the callback, so each run sends only the token.
	 */
	public void getCategories(final Callback<CategoryResponse> callback) {

		RetryCallback<CategoryResponse> cb = new RetryCallback<CategoryResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {
				service.getCategories(getSavedToken(), cb);
			}
		});
		cb.start();
	}

	public void suggestSite(final SuggestSiteRequest suggestDetails,
			final Callback<SuggestResponce> callback) {

		RetryCallback<SuggestResponce> cb = new RetryCallback<SuggestResponce>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {
				service.suggestSite(getSavedToken(), suggestDetails, cb);
			}
		});
		cb.start();
	}

	/**
	 * locationId and count are both int and go in that order, so swapping them at a call site also
	 * compiles.
	 */
	public void getBanner(final int locationId, final int count,
			final Callback<BannerResponse> callback) {

		RetryCallback<BannerResponse> cb = new RetryCallback<BannerResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {
				service.getBannerItems(getSavedToken(), locationId, count,
						cb);
			}
		});
		cb.start();
	}

	/**
	 * Like getCategories, it carries nothing but the token.
	 */
	public void getHome(final Callback<HomeResponse> callback) {
		RetryCallback<HomeResponse> cb = new RetryCallback<HomeResponse>(
				callback);
		cb.setRetryRunnable(new Runnable() {
			@Override
			public void run() {
				service.getHome(getSavedToken(), cb);
			}
		});
		cb.start();
	}

	/**
	 * The two booleans go to the service in the order IsOwnActivity, IsNotification. Swapping them
	 * at a call site compiles and silently changes the query.
	 */
	public void getUserSocialActivities(final String authorID, final int limit,
			final int offset, final boolean IsOwnActivity,
			final boolean IsNotification,
			final Callback<SocialActivityResponse> callback) {
		RetryCallback<SocialActivityResponse> cb = new RetryCallback<SocialActivityResponse>(
				callback);
		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {
				service.getUserSocialActivity(getSavedToken(), authorID, limit,
						offset, IsOwnActivity, IsNotification, cb);
			}
		});
		cb.start();
	}

	/**
	 * eventID + "" turns the int into its decimal text, for example 42 becomes "42", because the
	 * service method here receives a String, while checkIn passes its id as an int.
	 */
	public void goingToEvent(final int eventID,
			final Callback<SimpleResponse> callback) {

		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {
				service.goingToEvent(getSavedToken(), eventID + "", cb);
			}
		});
		cb.start();
	}

	/**
	 * Uses the same int-to-text conversion as goingToEvent before calling cancelGoingToEvent.
	 */
	public void cancelGoingToEvent(final int eventID,
			final Callback<SimpleResponse> callback) {

		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {
				service.cancelGoingToEvent(getSavedToken(), eventID + "", cb);
			}
		});
		cb.start();
	}

	/**
	 * siteID is passed as an int, with no string conversion.
	 */
	public void checkIn(final int siteID, final Callback<SimpleResponse> callback) {

		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {
				service.checkIn(getSavedToken(), siteID, cb);
			}
		});
		cb.start();
	}

	/**
	 * Each call builds its own RetryCallback, and nothing here cancels an earlier lookup when a
	 * newer prefix is sent, so callers may receive results for older prefixes.
	 */
	public void getCityAutoComplete(final String perfixKeyWord,
			final Callback<AutoComplateResponse> callback) {

		RetryCallback<AutoComplateResponse> cb = new RetryCallback<AutoComplateResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {
				service.getCityKeywordComplate(getSavedToken(), perfixKeyWord,
						cb);
			}
		});
		cb.start();
	}

	/**
	 * Same shape as the city lookup but calls getKeywordAutoComplete on the service.
	 */
	public void getKeywordAutoComplete(final String perfixKeyWord,
			final Callback<AutoComplateResponse> callback) {

		RetryCallback<AutoComplateResponse> cb = new RetryCallback<AutoComplateResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {
				service.getKeywordAutoComplete(getSavedToken(), perfixKeyWord,
						cb);
			}
		});
		cb.start();
	}

	public void getSiteMenu(final int siteID,
			final Callback<SiteMenuResponse> callback) {

		RetryCallback<SiteMenuResponse> cb = new RetryCallback<SiteMenuResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {
				service.getSiteMenuItem(getSavedToken(), siteID, cb);
			}
		});
		cb.start();
	}

	/**
	 * The SearchRequest is captured by reference, so a caller that reuses and edits the object
	 * before a run changes what that run searches for.
	 */
	public void executeSearch(final SearchRequest searchRequest,
			final Callback<SearchResponse> callback) {

		RetryCallback<SearchResponse> cb = new RetryCallback<SearchResponse>(
				callback);
		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {
				service.executeSearch(getSavedToken(), searchRequest, cb);
			}
		});

		cb.start();
	}

	/**
	 * photoID is forwarded as an int with the current token; deleteProfilePhoto below has the same
	 * shape.
	 */
	public void setProfilePicture(final int photoID,
			final Callback<SimpleResponse> callback) {

		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {

				service.setProfilePicture(getSavedToken(), photoID, cb);
			}

		});

		cb.start();
	}

	public void deleteProfilePhoto(final int photoID,
			final Callback<SimpleResponse> callback) {

		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {

				service.deleteProfilePhoto(getSavedToken(), photoID, cb);
			}

		});

		cb.start();
	}

	/**
	 * Forwards the GCMDeviceModel object unchanged with the current token.
	 */
	public void executeGcm(final GCMDeviceModel gcmDeviceModel,
			final Callback<SimpleResponse> callback) {
		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {

				service.executeGcm(getSavedToken(), gcmDeviceModel, cb);
			}

		});

		cb.start();
	}

	/**
	 * The FollowRequest is passed as a whole object; followers and following are read back through
	 * getFollow.
	 */
	public void followRequest(final FollowRequest followRequest,
			final Callback<SimpleResponse> callback) {

		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {

				service.followRequest(getSavedToken(), followRequest, cb);
			}

		});

		cb.start();

	}

	/**
	 * Both passwords are captured and resent on each run with the current token. Nothing in this
	 * method updates the password stored in SettingProvider, and getToken reads that stored value
	 * for signed-in users.
	 */
	public void ChangePassword(final String oldPassword,
			final String newPassword, final Callback<SimpleResponse> callback) {
		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {

				service.changePassword(getSavedToken(), oldPassword,
						newPassword, cb);
			}

		});

		cb.start();
	}

	/**
	 * The saved token is sent here too, along with the email address.
	 */
	public void RecoveryPassword(final String email,
			final Callback<SimpleResponse> callback) {
		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {

				service.recoverPassword(getSavedToken(), email, cb);
			}

		});

		cb.start();
	}

	/**
	 * The parameter order is offset then limit, the reverse of getComments and getPhotos, and they
	 * are forwarded to the service in that same offset, limit order.
	 */
	public void getFollow(final String type, final String userID,
			final int offset, final int limit,
			final Callback<FollowResponse> callback) {
		RetryCallback<FollowResponse> cb = new RetryCallback<FollowResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {

				service.getFollow(getSavedToken(), type, userID, offset, limit,
						cb);
			}

		});

		cb.start();
	}

	public void submitPhoto(final SubmitPhotoRequest submitPhotoRequest,
			final Callback<SimpleResponse> callback) {
		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {

				service.submitPhoto(getSavedToken(), submitPhotoRequest, cb);
			}

		});

		cb.start();
	}

	public void upload(final File file, final Callback<UploadResponse> callback) {
		final TypedFile photoFile = new TypedFile("*/*", file);
		RetryCallback<UploadResponse> cb = new RetryCallback<UploadResponse>(
				callback);
		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {
				service.upload(getSavedToken(), photoFile, cb);
			}

		});
		cb.start();
	}

	/**
	 * Overload for callers that build their own TypedFile and so choose its MIME type; the object
	 * is sent as given on each run.
	 */
	public void upload(final TypedFile file,
			final Callback<UploadResponse> callback) {
		RetryCallback<UploadResponse> cb = new RetryCallback<UploadResponse>(
				callback);
		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {
				service.upload(getSavedToken(), file, cb);
			}

		});
		cb.start();
	}

	/**
	 * Carries only the token; the response type is FeatureGetResponse.
	 */
	public void getFeature(final Callback<FeatureGetResponse> callback) {
		RetryCallback<FeatureGetResponse> cb = new RetryCallback<FeatureGetResponse>(
				callback);
		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {
				service.getFeature(getSavedToken(), cb);
			}

		});
		cb.start();
	}

	/**
	 * lastItemId, count and page_index are forwarded in this order to
	 * getElvavexSiteNotifications.
	 */
	public void getElvavexSiteNotification(final long lastItemId,
			final int count, final int page_index,
			final Callback<MessageResponse> callback) {

		RetryCallback<MessageResponse> cb = new RetryCallback<MessageResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {

				service.getElvavexSiteNotifications(getSavedToken(),
						lastItemId, count, page_index, cb);
			}

		});

		cb.start();
	}

	/**
	 * blockRequest and unBlockRequest below take the same String user id and differ only in the
	 * service method they call.
	 */
	public void blockRequest(final String userId,
			final Callback<SimpleResponse> callback) {

		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {

				service.blockRequest(getSavedToken(), userId, cb);
			}

		});

		cb.start();

	}

	public void unBlockRequest(final String userId,
			final Callback<SimpleResponse> callback) {

		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {

				service.unBlockRequest(getSavedToken(), userId, cb);
			}

		});

		cb.start();

	}

	/**
	 * siteId is passed through as text with no conversion.
	 */
	public void setHangout(final String siteId,
			final Callback<SimpleResponse> callback) {

		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {

				service.setHangout(getSavedToken(), siteId, cb);
			}

		});

		cb.start();

	}

	/**
	 * The single String parameter is forwarded unchanged as the only argument after the token.
	 */
	public void deleteHangout(final String userId,
			final Callback<SimpleResponse> callback) {

		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {

				service.deleteHangout(getSavedToken(), userId, cb);
			}

		});

		cb.start();

	}

	/**
	 * Takes a page argument where getSaveSite takes an offset; limit comes first in both.
	 */
	public void getHangout(final String userId, final int limit, final int page,
			final Callback<HangoutResponse> callback) {

		RetryCallback<HangoutResponse> cb = new RetryCallback<HangoutResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {

				service.getHangout(getSavedToken(), userId, limit, page, cb);
			}

		});

		cb.start();

	}

	/**
	 * Calls the service method SavedSite, spelled with a capital S.
	 */
	public void saveSite(final String siteId,
			final Callback<SimpleResponse> callback) {

		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {

				service.SavedSite(getSavedToken(), siteId, cb);
			}

		});

		cb.start();

	}

	public void deleteSavedSite(final String userId,
			final Callback<SimpleResponse> callback) {

		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {

				service.deleteSavedSite(getSavedToken(), userId, cb);
			}

		});

		cb.start();

	}

	/**
	 * limit then offset, both int and forwarded in that order.
	 */
	public void getSaveSite(final int limit, final int offset,
			final Callback<SaveSiteResponse> callback) {

		RetryCallback<SaveSiteResponse> cb = new RetryCallback<SaveSiteResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {

				service.getSavedSiteList(getSavedToken(), limit, offset, cb);
			}

		});

		cb.start();

	}

	/**
	 * The ReportRequest is captured by reference and resent on each run.
	 */
	public void report(final ReportRequest reportRequest,
			final Callback<SimpleResponse> callback) {

		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {

				service.report(getSavedToken(), reportRequest, cb);
			}

		});

		cb.start();

	}

	/**
	 * The platform string goes into the slot the other wrappers use for the token, and versionName
	 * is passed exactly as the caller gave it.
	 */
	public void checkUpdate(final String versionName,
			final Callback<UpdateResponse> callback) {

		RetryCallback<UpdateResponse> cb = new RetryCallback<UpdateResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {

				service.checkUpdate("android", versionName, cb);
			}

		});

		cb.start();

	}

	/**
	 * ID is a boxed Long and is passed to the service unchanged.
	 */
	public void deleteMessage(final Long ID,
			final Callback<SimpleResponse> callback) {

		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {

				service.deleteMessage(getSavedToken(), ID, cb);
			}

		});

		cb.start();

	}

	/**
	 * type is the only argument after the token, and the service method called is
	 * FlushUnReadNotification.
	 */
	public void resetNotifications(final String type,
			final Callback<SimpleResponse> callback) {

		RetryCallback<SimpleResponse> cb = new RetryCallback<SimpleResponse>(
				callback);

		cb.setRetryRunnable(new Runnable() {

			@Override
			public void run() {

				service.FlushUnReadNotification(getSavedToken(), type, cb);
			}

		});

		cb.start();

	}
}
