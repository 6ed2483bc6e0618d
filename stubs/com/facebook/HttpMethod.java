// Stand-in for the Facebook SDK (sign-in service): Graph request methods.
package com.facebook;

public enum HttpMethod {
    /**
     * Only GET, where the SDK also has POST and DELETE.
     */
    GET
}
