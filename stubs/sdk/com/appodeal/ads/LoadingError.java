/* Stand-in for the Appodeal ads SDK's loading errors (see Appodeal.java). */
package com.appodeal.ads;

public enum LoadingError { NoFill, InternalError, TimeoutError }
