/*
 * Loads every classpath properties file that matches a pattern into one flat list of dotted-key
 * entries. A lookup then picks the entry whose key parts match the given keys with the fewest "*"
 * wildcards. Parts are compared one by one and case-insensitively, and the key and the entry must
 * have the same number of parts. Nothing is reloaded after construction, so the result of every
 * match depends only on the files found at that time.
 */
package org.garvovex.corenut.commons.bean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.garvovex.corenut.commons.util.ClassLoaderResolver;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * 复合键属性表：读取classpath中与给定模式匹配的所有properties文件，键由以点分隔的若干部分组成，
 * 键的某部分为 "*" 时匹配任意值（包括null）。
 */
public class CompositeKeyProperties {

	/**
	 * 一条匹配到的属性
	 */
	public static class MatchProperty {
		private final String[] keyParts;
		private final String value;

		private MatchProperty(String key, String value) {
			this.keyParts = key.trim().split("\\.");
			this.value = value.trim();
		}

		public String getPropertyValue() {
			return value;
		}

		private int matches(String... keys) {
			// Different part counts never match: keys (a, b) cannot hit entry a.b.* even though
			// its last part is a wildcard.
			if (keys.length != keyParts.length) {
				return -1;
			}
			int wildcards = 0;
			for (int i = 0; i < keys.length; i++) {
				// A "*" part skips the comparison, so it accepts any value, null included. A null
				// key against a literal part fails because equalsIgnoreCase(null) is false.
				if ("*".equals(keyParts[i])) {
					wildcards++;
				} else if (!keyParts[i].equalsIgnoreCase(keys[i])) {
					return -1;
				}
			}
			// The wildcard count is the score: for entry x.*.z, keys (x, y, z) and (X, q, Z) both
			// score 1, while (x, y, w) gives -1.
			return wildcards;
		}
	}

	/**
	 * Holds the entries of all files in load order. The same key in two files gives two entries.
	 */
	private final List<MatchProperty> entries = new ArrayList<MatchProperty>();

	public CompositeKeyProperties(String resourcePattern) throws IOException {
		Resource[] resources = new PathMatchingResourcePatternResolver(
				ClassLoaderResolver.getClassLoader()).getResources(resourcePattern);
		for (Resource res : resources) {
			Properties props = new Properties();
			InputStream is = res.getInputStream();
			try {
				props.load(is);
			} finally {
				// Closing in finally releases the stream even when load throws.
				is.close();
			}
			for (Map.Entry<Object, Object> entry : props.entrySet()) {
				entries.add(new MatchProperty(entry.getKey().toString(), entry.getValue().toString()));
			}
		}
	}

	/**
	 * 查找与给定键匹配的属性，多条匹配时取通配部分最少的一条
	 *
	 * @return 匹配到的属性，没有匹配时返回null
	 */
	public MatchProperty match(String... keys) {
		MatchProperty best = null;
		int best_wildcards = Integer.MAX_VALUE;
		for (MatchProperty entry : entries) {
			int wildcards = entry.matches(keys);
			// Strict less-than keeps the first entry among equal scores, so a tie goes to
			// whichever entry came first, and Properties does not fix its iteration order.
			if (wildcards >= 0 && wildcards < best_wildcards) {
				best = entry;
				best_wildcards = wildcards;
			}
		}
		return best;
	}
}
