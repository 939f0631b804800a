package com.tonicartos.superslim;

/**
 * Stand-in for SuperSLiM's LinearSLM: the id of the linear section layout. Not the library's code.
 */
public final class LinearSLM {

	public static final int ID = 1;

	private LinearSLM() {
	}
}
