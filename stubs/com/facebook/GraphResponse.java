// Stands in for the Facebook SDK's GraphResponse (com.facebook.android:facebook-core). No graph
// request is sent, so none is ever made.
package com.facebook;

public class GraphResponse {
    private GraphResponse() {
    }
}
