/*
 * Represents a comment on a photo: its text, status, timing, author and tagged friends. parseV3Api
 * builds it from JSON. It keeps the raw text in updatedComment and puts a display text in body,
 * where each "{SSOUserId}" placeholder of a tagged friend is replaced by that friend's Username.
 * The Parcelable side writes and reads the strings, the author, the tag list and two more strings
 * in one fixed order.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoCommentModel implements Parcelable {

    public UserModel commentUser;

    public String updatedComment;
    /**
     * loadCommentId and loadStatus are not written to the parcel, so a recreated copy has
     * loadCommentId null and loadStatus -1.
     */
    public String loadCommentId;
    public int loadStatus = -1;
    public String body;
    public String PhotoCommentId;
    public String Status;
    public String SubmitTime;
    public String SubmitTimeText;
    public String TimeStamp;

    public List<UserModel> friendTagUsers;
    public String userTagArraysBody;


    public PhotoCommentModel() {

    }

    public PhotoCommentModel(Parcel in) {
        this.body = in.readString();
        this.PhotoCommentId = in.readString();
        this.Status = in.readString();
        this.SubmitTime = in.readString();
        this.SubmitTimeText = in.readString();
        this.TimeStamp = in.readString();
        this.commentUser = in.readParcelable(UserModel.class.getClassLoader());

        // friendTagUsers is null at this point in a new object, so a list is created for
        // readTypedList to fill.
        if (this.friendTagUsers == null) {
            this.friendTagUsers = new ArrayList<>();
        }
        in.readTypedList(this.friendTagUsers, UserModel.CREATOR);
        this.userTagArraysBody = in.readString();
        this.updatedComment = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.body);
        dest.writeString(this.PhotoCommentId);
        dest.writeString(this.Status);
        dest.writeString(this.SubmitTime);
        dest.writeString(this.SubmitTimeText);
        dest.writeString(this.TimeStamp);
        dest.writeParcelable(this.commentUser, flags);
        // Writing an empty list instead of null keeps the parcel in the shape the constructor
        // reads; this also assigns the empty list to the source object's field.
        if (this.friendTagUsers == null) {
            this.friendTagUsers = new ArrayList<>();
        }
        dest.writeTypedList(this.friendTagUsers);
        dest.writeString(this.userTagArraysBody);
        dest.writeString(this.updatedComment);
    }

    public static final Creator<PhotoCommentModel> CREATOR = new Creator<PhotoCommentModel>() {
        @Override
        public PhotoCommentModel createFromParcel(Parcel source) {
            return new PhotoCommentModel(source);
        }

        @Override
        public PhotoCommentModel[] newArray(int size) {
            return new PhotoCommentModel[size];
        }
    };

    public static PhotoCommentModel parseV3Api(JSONObject data) {
        PhotoCommentModel photoCommentModel = new PhotoCommentModel();
        // updatedComment keeps the body exactly as received, placeholders included, while body
        // below gets the substituted text.
        photoCommentModel.updatedComment = data.optString("body");
        String newCommentBody = data.optString("body");
        photoCommentModel.PhotoCommentId = data.optString("photoCommentId");
        photoCommentModel.Status = data.optString("status");
        photoCommentModel.SubmitTime = data.optString("submitTime");
        photoCommentModel.SubmitTimeText = data.optString("submitTimeText");
        photoCommentModel.TimeStamp = data.optString("timeStamp");


        if (data.optJSONObject("user") != null) {
            photoCommentModel.commentUser = UserModel.parseV3Api(data.optJSONObject("user"));
        } else {
            // no user object, build one from the snapUserId alone
            UserModel orUser = new UserModel();
            orUser.SnapUserId = data.optString("snapUserId");
            photoCommentModel.commentUser = orUser;
        }

        JSONArray userTagJSONArray = data.optJSONArray("friendTagListing");
        // Example: body "nice {42}" with a tag whose SSOUserId is 42 and Username is "amy" becomes
        // "nice amy"; every occurrence of that placeholder is replaced.
        if(userTagJSONArray != null){
            List<UserModel> userList = new ArrayList<>();
            for (int i = 0; i < userTagJSONArray.length(); i++) {
                UserModel userModel = UserModel.parsePhotoCommentFriendTag(userTagJSONArray.optJSONObject(i));
                String replaceString = "{" + userModel.SSOUserId + "}";
                newCommentBody = newCommentBody.replace(replaceString, userModel.Username);
                userList.add(userModel);
            }
            // Without a "friendTagListing" array, friendTagUsers stays null and body equals the
            // raw text.
            photoCommentModel.friendTagUsers = userList;
        }
        photoCommentModel.body = newCommentBody;
        return photoCommentModel;
    }
}
