/*
 * Carries the list of Favorite objects from a JSON favorites response.
 */
package com.zalvivan.shoployal.bo.JsonResponse;

import com.zalvivan.shoployal.bo.Favorite;

import java.util.List;

public class JsonFavoritesListResponse {
    public List<Favorite> favorites;
}
