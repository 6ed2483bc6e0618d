// Stand-in for the Facebook SDK (sign-in service): a failed sign-in.
package com.facebook;

/**
 * Only a no-argument constructor, unlike the SDK's, which also takes a message or a cause.
 */
public class FacebookException extends RuntimeException {
}
