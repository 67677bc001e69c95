/*
 * Reads a paged user list nested as Root, Data[0], Users[0]. count, page and total arrive as
 * strings on that first entry, and each User entry becomes a UserModel through UserModel.parse.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserBlackListApiModel extends ApiModel {

    public List<UserModel> users = new ArrayList<>();

    public int count;
    public int page;
    public int total;

    public static UserBlackListApiModel fromRootJsonObject(JSONObject jsonObject) {
        UserBlackListApiModel model = new UserBlackListApiModel();
        model.parseStatus(jsonObject);
        try {
            JSONObject root = jsonObject.optJSONObject("Root");
            JSONArray dataArray = root.optJSONArray("Data");
            JSONObject data = dataArray.optJSONObject(0);

            JSONArray usersArray = data.optJSONArray("Users");
            JSONObject user_0 = usersArray.optJSONObject(0);

            // The numbers are parsed in the order count, page, total. If one is missing or not
            // numeric, the catch ends parsing there, so the later numbers stay 0 and users stays
            // empty.
            model.count = Integer.parseInt(user_0.optString("count"));
            model.page = Integer.parseInt(user_0.optString("page"));
            model.total = Integer.parseInt(user_0.optString("total"));

            // List<User>
            JSONArray userArray = user_0.optJSONArray("User");
            // A missing User array leaves users empty without raising an error.
            if (userArray!=null) {
                for(int i = 0; i < userArray.length(); i++) {
                    JSONObject u = userArray.optJSONObject(i);
                    UserModel user = UserModel.parse(u);
                    model.users.add(user);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
