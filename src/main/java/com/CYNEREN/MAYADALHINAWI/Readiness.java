/*
 * Declares a single query, isReady, that implementers answer with a boolean.
 */
package com.CYNEREN.MAYADALHINAWI;

public interface Readiness {

		boolean isReady();

	}
