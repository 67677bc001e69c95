/*
 * Wraps a single photo parsed by PhotoModel.parseV3; an exception from that parse is printed and
 * caught, which leaves photoModel null.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PhotoModel;

import org.json.JSONObject;

public class PhotoDetailApiModel {

    public PhotoModel photoModel;

    public static PhotoDetailApiModel parse(JSONObject json) {
        PhotoDetailApiModel model = new PhotoDetailApiModel();
        try {
            model.photoModel = PhotoModel.parseV3(json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return model;
    }
}
