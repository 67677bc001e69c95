/*
 * Keeps a local history of free-text tags in a JSON file whose root array holds objects with one
 * tag field, as the sample above shows. parse reads the file into a list, oldest first.
 * saveJSONFile trims the oldest tags so that stored plus new comes back to 50, then appends the
 * new tags not already stored. Trimming goes through deleteJSONObject, which deletes the file and
 * calls saveJSONFile again with the survivors; with no file, that inner call skips trimming.
 * saveFreeTagsFromServer replaces the whole history.
 */
package com.norvitix.snap.activity.photos.upload.util;

import android.util.Log;

import com.norvitix.snap.lib.network.models.PhotoModel.FreeTextTag;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FilePathUtils;

public class JSONTagParser {

	// {
	// "root":[
	// {"tag":"Catfish"},
	// {"tag":"Catfish"},
	// {"tag":"Catfish"}
	// ]
	// }

	/**
	 * Need to delete the oldest tag if size > 50
	 */

	public static void saveJSONFile(List<String> pFreeTagsList) throws JSONException {
		File jsonFile = new File("/data/data/com.norvitix.snap/files/json/", "tag.json");
		// Taken before trimming; checkAndAdd skips new tags found here, and it is empty when no
		// file exists.
		List<String> beforeTagsList = parse();
		JSONObject jsonObject = new JSONObject();
		if (!jsonFile.exists()) {
			JSONArray jsonArray = new JSONArray();
			checkAndAdd(null, jsonArray, beforeTagsList, pFreeTagsList);
			jsonObject.put("root", jsonArray);
		} else {
			List<Integer> positionToDeleteList = new ArrayList<Integer>();
			// Adds one index 0 per surplus entry: 48 stored and 5 new gives 48 + 5 - 50 = 3 zeros,
			// and removing index 0 three times drops the three oldest tags.
			for (int i = 0; i < (countJSONObject() + pFreeTagsList.size()) - 50; i++) {
				Log.d("OpenSnap", "countJSONOBjectSize" + countJSONObject() + " " + pFreeTagsList.size());
				if (countJSONObject() + pFreeTagsList.size() > 50) {
					positionToDeleteList.add(0);
				}
			}
			deleteJSONObject(positionToDeleteList); // we need to delete the oldest tags between beforeTagsList count and pFreeTagsList count 

			// Re-read because deleteJSONObject has rewritten the file, even when nothing was
			// removed.
			jsonObject = new JSONObject(FilePathUtils.readFileText(jsonFile.getPath()));
			JSONArray jsonArray = jsonObject.optJSONArray("root");
			checkAndAdd(null, jsonArray, beforeTagsList, pFreeTagsList);
		}

		// Write failures are only printed; callers are not told.
		FileWriter fw = null;
		try {
			fw = new FileWriter(jsonFile);
			fw.write(jsonObject.toString());
			fw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Check the object is already storage in List or not.
	 * If not, create a JSON Object and assign tag with pFreeTagsList index
	 * and add JSON Object to JSONArray
	 * 
	 * @throws JSONException
	 */
	private static void checkAndAdd(JSONObject root, JSONArray jsonArray, List<String> list, List<String> pFreeTagsList) throws JSONException {
		// New tags are compared only with list, not with each other, so a repeated new tag is
		// stored once per occurrence.
		for (int i = 0; i < pFreeTagsList.size(); i++) {
			boolean isDup = false;
			try {
				for (int j = 0; j < list.size(); j++) {
					String tag = list.get(j);
					if (tag != null) {
						if (tag.equals(pFreeTagsList.get(i))) {
							isDup = true;
						}
					}
				}
				if (!isDup) {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("tag", pFreeTagsList.get(i));
					jsonArray.put(jsonObj);
				}
			} catch (Exception e) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("tag", pFreeTagsList.get(i));
				jsonArray.put(jsonObj);
			}
		}
	}

	/**
	 * A missing file or malformed JSON yields an empty list; an entry without a tag field yields
	 * an empty string via optString.
	 */
	public static List<String> parse() {
		File jsonFile = new File("/data/data/com.norvitix.snap/files/json/", "tag.json");
		List<String> list = new ArrayList<String>();
		if (jsonFile.exists()) {
			try {
				JSONObject json = new JSONObject(FilePathUtils.readFileText(jsonFile.getPath()));
				if (json != null) {
					JSONArray jsonArray = json.optJSONArray("root");
					for (int i = 0; i < jsonArray.length(); i++) {
						list.add(jsonArray.optJSONObject(i).optString("tag"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	/**
	 * Delete tags in List of Tags and then save JSON File
	 */
	public static void deleteJSONObject(List<Integer> pList) {
		List<String> list = parse();
		// Removes from the last given position back, and intValue() makes remove work by index,
		// not by object.
		for (int i = pList.size() - 1; i >= 0; i--) {
			list.remove(pList.get(i).intValue());
		}
		File jsonFile = new File("/data/data/com.norvitix.snap/files/json/", "tag.json");
		// Rewrites only if deletion succeeds; saveJSONFile then finds no file and writes the
		// survivors as a fresh array.
		if (jsonFile.delete()) {
			try {
				saveJSONFile(list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * count parse method size
	 */
	public static int countJSONObject() {
		List<String> list = parse();
		return list.size();
	}

	/**
	 * A null tagList changes nothing, an empty one leaves an empty root array, and null entries or
	 * null names are skipped.
	 */
	public static void saveFreeTagsFromServer(List<FreeTextTag> tagList) {
		if (tagList != null) {
			File jsonFile = new File("/data/data/com.norvitix.snap/files/json/", "tag.json");
			if (jsonFile.exists()) {
				jsonFile.delete();
			}

			List<String> list = new ArrayList<String>();
			for (FreeTextTag freeTextTag : tagList) {
				if (freeTextTag != null && freeTextTag.Name != null) {
					list.add(freeTextTag.Name);
				}
			}
			try {
				saveJSONFile(list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
