// Stand-in for the Facebook login SDK (sign-in service not available here): a failed sign-in.
package com.facebook;

public class FacebookException extends RuntimeException {
}
