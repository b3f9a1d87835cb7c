// Stand-in for the Facebook SDK's GraphResponse (the Facebook SDK can't be had here).
package com.facebook;

public class GraphResponse {
}
