/* Stand-in for the Facebook Android SDK 3 FacebookRequestError: a post made without an open session. */
package com.facebook;

public class FacebookRequestError {
}
