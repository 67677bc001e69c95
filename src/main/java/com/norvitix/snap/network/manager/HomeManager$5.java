package com.norvitix.snap.network.manager;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import com.android.volley.NetworkError;
import com.google.gson.Gson;
import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.network.ApiConstants;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.NetworkSecurityModuleKt;
import com.norvitix.snap.network.models.UserProfileModel;
import com.norvitix.snap.network.store.AuthStore;
import com.norvitix.snap.network.store.ProfileStore;
import com.norvitix.snap.network.store.SourceStore;
import com.norvitix.snap.network.utils.DeviceUtil;
import com.sotwtm.util.Log;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import unnamed.MixCipherState;

class HomeManager$5 extends AsyncTask<Void, Void, UserProfileModel> {
    private static char charKey = '\u3f49';
    private static long longKey;
    private static int intKey;
    private static int sequenceA = 1;
    private static int sequenceB;


    final int photoType;

    final IResponseHandler listener;

    final File file;

    final Object tag;

    final com.norvitix.snap.network.manager.HomeManager outer;

    HomeManager$5(com.norvitix.snap.network.manager.HomeManager this$0, int i, File file, IResponseHandler l, Object param) {
        super();
        outer = this$0;
        photoType = i;
        this.file = file;
        listener = l;
        tag = param;

    }

    @Override
    protected UserProfileModel doInBackground(Void... params) {
        UserProfileModel result = null;

        try {
            OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder().connectTimeout(20000L, TimeUnit.MILLISECONDS);
            NetworkSecurityModuleKt.securitySetup(okHttpClient, NorviTixApplication.getPort().getResources().getBoolean(R.bool.is_production));

            String PHOTOTYPE = "/avatar";
            if (photoType == 2) {
                int k = sequenceB + 9;
                sequenceA = k % 128;
                int i = sequenceB + 43;
                sequenceA = i % 128;
                PHOTOTYPE = "/coverphoto";
            }

            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());

            String mimeType = "image/" + (TextUtils.isEmpty(extension) ? "*" : extension);
            RequestBody requestBody = new MultipartBody.Builder()
                    .addFormDataPart("file",
                            file.getName(),
                            RequestBody.create(MediaType.parse(mimeType), file))
                    .setType(MultipartBody.FORM)
                    .build();

            String url = ApiConstants.getNorviTixApiEndpoint(ProfileStore.getRegisterCountryType());
            if (url == null) {
                return null;
            }

            url += "/api/v3/user" + PHOTOTYPE;

            // add user agent
            String versionName = ApiConstants.APP_VERSION;
            String userAgent = NorviTixApplication.getPort().getString(R.string.api_user_agent);
            versionName = DeviceUtil.getUserAgentHeader(userAgent, versionName);

            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .header("User-Agent", versionName)
                    .addHeader("Content-Type", "multipart/form-data")
                    .addHeader("Accept-Language", HomeManager.getAcceptLanguage())
                    .addHeader("Authorization", "Bearer " + AuthStore.getOAuthAccessToken());
            String source = SourceStore.getSource();
            if (source != null) {
                long uptime = SystemClock.uptimeMillis();
                builder.addHeader(decryptString(new char[]{}, new char[]{}, new char[]{}, 1 - (uptime < 0L ? -1 : (uptime == 0L ? 0 : 1)), (char) (ViewConfiguration.getScrollBarSize() >> 8)).intern(), source);
            }
            Request request = builder.post(requestBody)
                    .build();

            Response response = okHttpClient.build().newCall(request).execute();
            if (response.code() == 200) {
                int l = sequenceB + 35;
                sequenceA = l % 128;
                if (response.body() != null) {
                    result = new Gson().fromJson(response.body().string(), UserProfileModel.class);
                }
            }
        } catch (Exception ex) {
            Log.e("Error", ex);
        }

        return result;
    }

    @Override
    protected void onPostExecute(UserProfileModel result) {
        super.onPostExecute(result);

        if (listener != null) {
            boolean ifCon = (result != null) ? (true) : (false);
            if (ifCon) {
                int k = sequenceB + 15;
                sequenceA = k % 128;
                result.setTag(tag);
                listener.onSuccess(200, 0, null, result);
                int i = sequenceB + 83;
                sequenceA = i % 128;
            } else {
                listener.onFailure(-1, 0, new NetworkError(), null);
            }
        }
    }

    // Decodes an obfuscated string constant.
    private static String decryptString(char[] kk, char[] cc, char[] ss, int tt, char ll) {
        String finalRet;
        synchronized (MixCipherState.lock) {
            char[] k = kk.clone();
            char[] s = ss.clone();
            k[0] = (char) (k[0] ^ ll);
            s[2] = (char) (s[2] + tt);
            char[] d = new char[cc.length];
            MixCipherState.index = 0x0;
            while (MixCipherState.index < d.length) {
                int l = (MixCipherState.index + 2) % 4;
                int m = (MixCipherState.index + 3) % 4;
                MixCipherState.current = (char) ((k[MixCipherState.index % 4] * 32718 + s[l]) % 65535);
                s[m] = (char) ((k[m] * 32718 + s[l]) / 65535);
                k[m] = MixCipherState.current;
                d[MixCipherState.index] = (char) (cc[MixCipherState.index] ^ k[m] ^ longKey ^ intKey ^ charKey);
                MixCipherState.index++;
            }
            finalRet = new String(d);
        }
        return finalRet;
    }

}
