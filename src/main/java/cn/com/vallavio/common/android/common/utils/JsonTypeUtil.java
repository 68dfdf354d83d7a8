package cn.com.vallavio.common.android.common.utils;

public class JsonTypeUtil {
	public static enum JSON_TYPE{
		JSON_OBJECT,
		JSON_ARRAY,
		JSON_ERROR,
	} ; 
	/**
	 * 
	 * @param json
	 * @return: JSON_TYPE
	 * @function: 判断字符串的json类型.(JSONObject or JSONArray or not json)
	 */
	public static JSON_TYPE getJsonType(String json) {
		// Only the first character after trimming is examined, so "{abc" counts as an object. Null,
		// empty or blank text is not JSON.
		JSON_TYPE json_type = null;
		if (json == null || json.trim().length() == 0) {
			json_type = JSON_TYPE.JSON_ERROR;
		} else {
			json = json.trim();
			char[] first = json.substring(0, 1).toCharArray();
			switch (first[0]) {
			case '{':
				json_type = JSON_TYPE.JSON_OBJECT;
				break;
			case '[':
				json_type = JSON_TYPE.JSON_ARRAY;
				break;
			default:
				json_type = JSON_TYPE.JSON_ERROR;
				break;
			}
		}
		return json_type;
	}

	//json是否为JSONObject.
	public static boolean isJsonObject(String json) {
		JSON_TYPE json_type = JsonTypeUtil.getJsonType(json);
		if (json_type == JSON_TYPE.JSON_OBJECT) {
			return true;
		}
		return false;
	}
	//json是否为JSONArray.
	public static boolean isJsonArray(String json) {
		JSON_TYPE json_type = JsonTypeUtil.getJsonType(json);
		if (json_type == JSON_TYPE.JSON_ARRAY) {
			return true;
		}
		return false;
	}
}
