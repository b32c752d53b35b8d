// Stand-in for the Facebook SDK (a sign-in service): the states of a session.
package com.facebook;

public enum SessionState {
    CREATED,
    OPENED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
