/*
 * Handles the result of the registration user update. On error it only posts a UI task that hides
 * the progress indicators. On success it builds a subscriber record from the returned registration
 * and posts it asynchronously, wrapped in a token-refresh retry callback. It posts the same hide
 * task at once, without waiting for the subscription. The nested callback logs the subscription
 * outcome and saves the returned subscriber id in preferences.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration;

import android.text.TextUtils;

import com.ai.t.network.NetworkCallback;
import com.ai.t.network.NetworkManager;
import com.ai.t.network.RestError;
import com.ai.t.network.RestRequest;
import com.ai.t.network.RestResponse;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.net.entities.MoosendResponse;
import com.cyteria.ixlanor.ai.plumbing.net.entities.MoosendSubscriber;
import com.cyteria.ixlanor.ai.plumbing.net.entities.UserEntity;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.auth.AuthRetryCallbacks;
import app.settings.prefs.PreferencesStore;

public final class RegistrationUpdateCallback implements NetworkCallback<UserEntity> {

	public final RegistrationPresenter presenter;

	public RegistrationUpdateCallback(RegistrationPresenter presenter) {

		this.presenter = presenter;
	}

	@Override
	public boolean onNetError(RestError netError) {

		RegistrationContract.View2 view = presenter.view;

		// The presenter's view may be null once detached, so the UI task is posted only when a
		// view is present.
		if (view != null) {
			view.postToUi(new ViewUpdateTask(view, 0));
		}

		// Returns false in every path here and in the nested callback.
		return false;
	}

	@Override
	public boolean onNetFinished(RestResponse<UserEntity> restResponse) {

		final UserEntity userEntity = restResponse.getResponseObj();
		final String email = userEntity.getRegistrationInfo().getEmail();
		// The registration is sent without a location, so the stored one may be null: its fields
		// are then left empty.
		final Location2 location = userEntity.getRegistrationInfo().getLocation();
		// Each custom field is a "key=value" string. With a null location, Region, City and
		// Country are sent as empty values, e.g. "City=".
		final List<String> customFields = Collections.unmodifiableList(Arrays.asList(
			"placeOfPurchase=" + userEntity.getRegistrationInfo().getPlaceOfPurchase(),
			"Region=" + (location != null ? location.getRegion() : ""),
			"City=" + (location != null ? location.getCity() : ""),
			"Country=" + (location != null ? location.getCountry() : ""),
			"OS=iOS"));
		final MoosendSubscriber moosendSubscriber =
			new MoosendSubscriber(email, customFields);
		final NetworkCallback<MoosendResponse> moosendCallback = new NetworkCallback<MoosendResponse>() {
			@Override
			public boolean onNetError(RestError netError) {
				presenter.analyticsTracker.handleEvent(new CyteriaEvent.Builder()
					.setName("onSubscribeMoosend")
					.addExtra("moosend_error", netError)
					.build());
				return false;
			}

			@Override
			public boolean onNetFinished(RestResponse<MoosendResponse> moosendResponse) {
				// An error in the response body is logged as an error even though the request
				// itself finished.
				if (moosendResponse.getResponseObj().getError() != null) {
					presenter.analyticsTracker.handleEvent(new CyteriaEvent.Builder()
						.setName("onSubscribeMoosend")
						.addExtra("moosend_error", moosendResponse.getResponseObj().getError())
						.build());
				} else {
					PreferencesStore preferencesStore = presenter.userStore;
					String moosendUserId = moosendResponse.getResponseObj().getContext().getId();
					// apply() writes asynchronously; the saved id replaces any earlier value under
					// the same key.
					preferencesStore.preferences.edit().putString("PREFS_MOOSEND_USER_ID", moosendUserId).apply();
					presenter.analyticsTracker.handleEvent(new CyteriaEvent.Builder()
						.setName("onSubscribeMoosend")
						.addExtra("moosend_response", moosendResponse.getResponseObj().toString())
						.addExtra("moosendUpdatedFields", TextUtils.join(", ", moosendSubscriber.getCustomFields()))
						.build());
				}
				return false;
			}
		};
		userEntity.getRegistrationInfo().getEmail();
		RestRequest request = RestRequest.createRequestBuilder(MoosendResponse.class).setHttpMethod("POST")
			.setBaseUrl(UserService.getMoosendBaseUrl())
			.setResUrl("subscribers/MOOSEND_LIST_ID/subscribe.json?apiKey=MOOSEND_API_KEY")
			.addHeader("Content-Type", "application/json").setJsonObjectBody(moosendSubscriber)
			.addCallback(new AuthRetryCallbacks.TokenRefreshCallback<>(moosendCallback))
			.build();
		NetworkManager.getInstance().sendRequestAsync(request);

		RegistrationContract.View2 view = presenter.view;

		if (view != null) {
			// Posted right after queuing the subscription, so progress ends as soon as the user
			// update succeeds.
			view.postToUi(new ViewUpdateTask(view, 1));
		}

		return false;
	}
}
