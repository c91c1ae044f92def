/*
 * Null-checks for parsed web service responses. Each check passes only when the response object
 * exists and its payload field is set. An empty but present list still counts as valid, so callers
 * must check size separately if that matters.
 */
package com.zalvivan.shoployal.util;

import com.zalvivan.shoployal.bo.JsonResponse.JsonCategoriesResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonFindResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonOffersListResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonSimpleShopResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonStatusResponse;

public class JsonResponseHelper {
	public static boolean isShopResponseValid(JsonSimpleShopResponse response) {
		return response != null && response.shops != null;
	}

	public static boolean isCategoriesResponseValid(
			JsonCategoriesResponse response) {
		return response != null && response.categories != null;
	}

	/**
	 * The status flag must be true as well as the response being non-null; a missing response
	 * reads as false.
	 */
	public static boolean isStatusReturnedTrue(JsonStatusResponse response) {
		return response != null && response.status;
	}

	/**
	 * Success here means only that an offers list came back, which may be empty.
	 */
	public static boolean isEnterTransitionSucceed(
			JsonOffersListResponse response) {
		return response != null && response.offers != null;

	}

	public static boolean isFindResultValid(JsonFindResponse response) {
		return response != null && response.searchResult != null;
	}
}
