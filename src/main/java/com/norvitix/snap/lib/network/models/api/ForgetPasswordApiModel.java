/*
 * Reads the status and the localized messages of a password-reset reply into a
 * ForgetPasswordModel. Root, Data and the first Data entry are each null-checked, so a missing
 * level leaves every message at its default.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.ForgetPasswordModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgetPasswordApiModel extends ApiModel{
    public ForgetPasswordModel model = new ForgetPasswordModel();

    public static ForgetPasswordApiModel fromJSONObject(JSONObject jo) {
        ForgetPasswordApiModel apiModel = new ForgetPasswordApiModel();

        apiModel.parseStatus(jo);
        JSONObject root = jo.optJSONObject("Root");
        JSONArray dataList = root == null ? null : root.optJSONArray("Data");

        JSONObject data = dataList == null ? null : dataList.optJSONObject(0);
        if (data != null) {
            // MessageLang1 fills the TC message and MessageLang2 the EN message. Both act as
            // fallbacks for the keys read below.
            apiModel.model.messageLangTC = data.optString("MessageLang1");
            apiModel.model.messageLangEN = data.optString("MessageLang2");
            // Keys read later, when present, overwrite the values set from MessageLang1 and MessageLang2, so
            // MessageLangEN and MessageLangTC take precedence.
            apiModel.model.messageLangEN = data.optString("MessageLangEN", apiModel.model.messageLangEN);
            // SC, TH, ID and JP have no fallback, so a missing key gives an empty string.
            apiModel.model.messageLangSC = data.optString("MessageLangSC");
            apiModel.model.messageLangTC = data.optString("MessageLangTC", apiModel.model.messageLangTC);
            apiModel.model.messageLangTH = data.optString("MessageLangTH");
            apiModel.model.messageLangID = data.optString("MessageLangID");
            apiModel.model.messageLangJP = data.optString("MessageLangJP");
        }
        return apiModel;
    }
}
