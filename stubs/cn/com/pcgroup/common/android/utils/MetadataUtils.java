// Page metadata format (ours, emitted by the local replacement server): one <script type="text/metadata">{JSON object}</script> block in the HTML.
package cn.com.pcgroup.common.android.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Stand-in for the pcgroup common utils' page-metadata reader. */
public class MetadataUtils {

	private static final Pattern BLOCK = Pattern.compile(
			"<script\\s+type\\s*=\\s*[\"']text/metadata[\"']\\s*>(.*?)</script>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/** The metadata of the page; empty (size 0) when it has no block or the block is not a JSON object. */
	public static Metadata praseHtml(String html) {
		JSONObject json = null;
		Matcher m = BLOCK.matcher(html != null ? html : "");
		if (m.find()) {
			try {
				json = new JSONObject(m.group(1).trim());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new Metadata(json != null ? json : new JSONObject());
	}

	/** Read access to the metadata object. */
	public static class Metadata {
		private final JSONObject json;

		Metadata(JSONObject json) {
			this.json = json;
		}

		public int size() {
			return json.length();
		}

		public int getInt(String key, int def) {
			return json.optInt(key, def);
		}

		public String getString(String key, String def) {
			return json.has(key) && !json.isNull(key) ? json.optString(key, def) : def;
		}

		/** The raw value, e.g. a JSONArray; null when absent. */
		public Object get(String key) {
			return json.opt(key);
		}
	}
}
