package com.meldevo.oblafen.test.probeparser;

import java.util.HashMap;

/**
 * One element of a probe script: the attributes of its start tag.
 */
public class Node {

	public final HashMap<String, String> attributes;

	public Node(HashMap<String, String> attributes) {
		this.attributes = attributes;
	}
}
