/*
 * Stand-in for com.google.firebase.crashlytics.internal.network.HttpMethod, which the served
 * crashlytics versions no longer hold: the request methods of its HTTP client.
 */
package com.google.firebase.crashlytics.internal.network;

public enum HttpMethod {
    GET, POST, PUT, DELETE
}
