/*
 * Holds the permission names that one request asks for, built through the nested Builder; a
 * builder whose permissions are never set yields an empty array.
 */
package com.tordavia.basekit.permisson;

/**
 * The runtime permissions one request asks for.
 */
public final class RequestOptions {

    private final String[] mPermissions;

    private RequestOptions(String[] permissions) {
        mPermissions = permissions;
    }

    String[] getPermissions() {
        return mPermissions;
    }

    public static final class Builder {
        private String[] mPermissions = new String[0];

        /**
         * Stores the varargs array itself; no copy is made.
         */
        public Builder setPermissions(String... permissions) {
            mPermissions = permissions;
            return this;
        }

        public RequestOptions build() {
            return new RequestOptions(mPermissions);
        }
    }
}
