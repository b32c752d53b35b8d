// Stand-in for the Facebook SDK (a sign-in service): a request's answer.
package com.facebook;

public class Response {
    Response() {
    }
}
