/*
 * Reads the status through the inherited parseStatus, then fills the fields only when the status
 * is 200 and Root holds a Data array. From the first Data object it takes the mapping and email
 * flags, the auth token, the existing user and the connected account's SNS credentials and user.
 * Every nested array is read at index 0 only.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.ORUserModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class SNSConnectedUserApiModel extends ApiModel
{
   public String AccountNotReadyForMapping;
   public ORUserModel ExistedUser;
   public String SNSAccessToken;
   public String SNSId;
   public String SNSTypeId;
   public String AuthToken;
   public ORUserModel ConnectedUser;
   public String DefaultFBEmail;
   public String DefaultSNSEmail;
   public String SNSEmailAlreadyUsed;
   public String SuggestedUsername;

   public static SNSConnectedUserApiModel parse(JSONObject jsonObject)
   {
      SNSConnectedUserApiModel model = new SNSConnectedUserApiModel();
      model.parseStatus(jsonObject);
      JSONArray dataArray = jsonObject.optJSONObject("Root").optJSONArray("Data");
      // For any other status, or when Data is missing, every field here stays null and the caller
      // has only the parsed status.
      if (dataArray != null && model.apiStatus == 200)
      {
         JSONObject data = dataArray.optJSONObject(0);
         model.AccountNotReadyForMapping = data.optString("AccountNotReadyForMapping");
         // The expected nesting is Data[0].Auth[0] holding Token and User[0], and
         // Data[0].SNSConnectedUser[0] holding SNS[0] and User[0].
         JSONObject auth = data.optJSONArray("Auth").optJSONObject(0);
         model.AuthToken = auth.optString("Token");
         model.ExistedUser = ORUserModel.parse(auth.optJSONArray("User").optJSONObject(0));
         JSONObject conectedUser = data.optJSONArray("SNSConnectedUser").optJSONObject(0);
         JSONObject sns = conectedUser.optJSONArray("SNS").optJSONObject(0);
         model.SNSAccessToken = sns.optString("SNSAccessToken");
         model.SNSId = sns.optString("SNSId");
         model.SNSTypeId = sns.optString("SNSTypeId");
         model.ConnectedUser = ORUserModel.parse(conectedUser.optJSONArray("User").optJSONObject(0));
         model.DefaultFBEmail = data.optString("DefaultFBEmail");
         model.DefaultSNSEmail = data.optString("DefaultSNSEmail");
         model.SNSEmailAlreadyUsed = data.optString("SNSEmailAlreadyUsed");
         model.SuggestedUsername = data.optString("SuggestedUsername");
      }
      return model;
   }
}
