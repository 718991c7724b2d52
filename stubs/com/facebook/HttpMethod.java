// Stand-in for the Facebook SDK: the methods a graph request uses.
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
