/*
 * Carries the preferred categories as a list of integer ids.
 */
package com.zalvivan.shoployal.bo.JsonResponse;

import java.util.List;

public class JsonPreferedCategoriesResponse {
    public List<Integer> categories;
}
