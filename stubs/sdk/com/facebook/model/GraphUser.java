// Stand-in for the Facebook SDK (a sign-in service): a user as the graph answers it.
package com.facebook.model;

public class GraphUser {
    private final String mId;
    private final String mName;
    private final String mEmail;

    public GraphUser(String id, String name, String email) {
        mId = id;
        mName = name;
        mEmail = email;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public Object getProperty(String name) {
        return "email".equals(name) ? mEmail : null;
    }
}
