/* Stand-in for the Facebook SDK's GraphResponse: handed to a graph request's callback. */
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
