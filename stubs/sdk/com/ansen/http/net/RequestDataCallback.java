/*
 * Stand-in for the HTTP helper library com.ansen.http, which no registry here serves: only the
 * members that the app calls, written from its callers. Receives the parsed answer of a request.
 */
package com.ansen.http.net;

public abstract class RequestDataCallback<T> {

    public void dataCallback(T data) {
    }
}
