/*
 * Carries the list of Category objects from a JSON categories response.
 */
package com.zalvivan.shoployal.bo.JsonResponse;

import com.zalvivan.shoployal.bo.Category;

import java.util.List;

public class JsonCategoriesResponse {
    public List<Category> categories;
}
