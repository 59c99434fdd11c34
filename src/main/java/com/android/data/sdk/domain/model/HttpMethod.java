/*
 * The request methods RequestBuilder supports; GET is its default.
 */
package com.android.data.sdk.domain.model;

public enum HttpMethod {
    GET, POST
}
