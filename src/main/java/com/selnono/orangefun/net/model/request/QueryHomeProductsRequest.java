/*
 * Has no fields, so fastjson sends it as an empty JSON object.
 */
package com.selnono.orangefun.net.model.request;

public class QueryHomeProductsRequest {
}
