// Stands in for com.facebook.HttpMethod of the Facebook SDK 3.x (the SDK can't be had; the app names this enum for its own requests too).
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
