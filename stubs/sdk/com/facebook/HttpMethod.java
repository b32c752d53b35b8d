// Stand-in for the Facebook SDK (a sign-in service): a request's HTTP method.
package com.facebook;

public enum HttpMethod {
    GET,
    POST
}
