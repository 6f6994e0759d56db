/*
 * Holds comment counts by news id in a synchronized, access-ordered map that nothing in this class
 * ever trims. get returns null for unknown ids, and put prints and swallows any error.
 */
package com.norsaria.kulturegeek.client;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommentMemoryCache {

	private Map<Long, Integer> cache = Collections
			.synchronizedMap(new LinkedHashMap<Long, Integer>(10, 1.5f, true));

	public Integer get(Long id) {
		Integer resultat = null;
		try {
			if (!cache.containsKey(id))
				resultat = null;
			else
				resultat = cache.get(id);
		} catch (NullPointerException ex) {
			resultat = null;
			ex.printStackTrace();
		}
		return resultat;
	}

	public void put(Long id, Integer nbComment) {
		try {
			cache.put(id, nbComment);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void clear() {
		try {
			cache.clear();
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
	}

}
