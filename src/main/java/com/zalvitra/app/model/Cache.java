/*
 * Pairs a result string with a loading flag, both public and changeable after construction.
 */
package com.zalvitra.app.model;

public class Cache {
	public String result;

	public boolean isLoading;

	public Cache(String result, boolean isLoading) {
		super();
		this.result = result;
		this.isLoading = isLoading;
	}
}
