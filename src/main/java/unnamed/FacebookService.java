/*
 * Wraps the Facebook Android SDK's active Session to log in, restore sessions, read the profile
 * and friends list, and post to the user's feed, passing each outcome to the ProfileStatusListener
 * list inherited from BaseLoginService. One shared SessionCallback receives session state changes.
 * Its requestType, set just before each login, post or permission request, decides which notify
 * method a change becomes. A post that must wait for new permissions is kept in pendingAction and
 * pendingShareContent, and the callback resumes it once the token is updated. restoreSession
 * installs an active Session when none exists, and the host Activity forwards results through
 * onActivityResult so the SDK can finish its flows.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FacebookService extends BaseLoginService{

	/**
	 * Lazily created singleton; getInstance is the only way to obtain one, since the constructor
	 * is private.
	 */
	private static FacebookService instance;
    /**
     * Request code given to the native share dialog in SHARE_LINK mode, so the host's
     * onActivityResult can recognise that dialog's result.
     */
    public static int requestCode = 6002;
    
    /**
     * Invoked after each post attempt in postShareContent, but only when it is non-null.
     */
    private CompletionListener completionListener;

    /** Told when a feed post has finished. */
    public interface CompletionListener {
        void onComplete();
    }

    /**
     * One status callback shared by every login, post and permission flow. It is created lazily
     * from the Activity's Application, which it keeps as the context for its notifications.
     */
    private SessionCallback mSessionCallback;
    /**
     * Set to the same object as mSessionCallback when restoreSession runs; it is the callback for
     * restored sessions.
     */
    private Session.StatusCallback statusCallback;
    /**
     * Action to replay once publish permission arrives; resumePendingAction resets it to NONE
     * before replaying.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    /**
     * Content waiting to be posted. postShareContent clears it when it finishes, and
     * onSessionStateChanged clears it when a change is cancelled or is not a token update.
     */
    private ShareContent pendingShareContent;
    /**
     * The caller's code from requestPublishPermission, echoed back to listeners; it is reset to -1
     * after a token update is reported.
     */
    private int pendingRequestCode = -1;

    /**
     * Read permissions used for login and restore. It stays null when
     * FacebookConfig.defaultPermissions is null or empty, and then sessions are opened without an
     * explicit permission list.
     */
    private List<String> permissions;
    
    private FacebookService()
    {
    	// Arrays.asList returns a fixed-size view backed by the config array, so later edits to
    	// that array's elements show up here.
    	if(FacebookConfig.defaultPermissions != null && FacebookConfig.defaultPermissions.length>0)
    		permissions = Arrays.asList(FacebookConfig.defaultPermissions);
    }
	
	public static FacebookService getInstance() {
		if (instance == null) {
			instance = new FacebookService();
		}
		return instance;
	}

	/**
	 * True only when an active Session exists and reports itself opened; any exception from that
	 * query counts as logged out.
	 */
	@Override
	public boolean isLoggedIn(Context context) {
		Session session = Session.getActiveSession();
	    if (session != null) {
	        try {
	        	if (session.isOpened()) {
	        		return true;
	        	} else {
	        		return false;
	        	}
	        } catch (Exception e) {
	            return false;
	        }
	    }
	    return false;
	}

	/**
	 * Tries to reopen a cached session and ask for FacebookConfig.readPermission. The callback
	 * then reports through notifyLoginStatusResult: GETFRIEND reports whether that permission was
	 * granted, while LOGINFORPOST reports true for any open, non-blank token. With no cached
	 * session it falls back to an interactive open under the same request type.
	 */
	@Override
	public void loginWithCache(Activity activity, Handler handler, LoginType loginType) {
		if (mSessionCallback == null) {
			mSessionCallback = new SessionCallback(activity.getApplication());
        }
        RequestType requestType = null;
        // Any login type other than LOGIN_TYPE_LOGIN_AND_POST, including plain login, is handled
        // as a friends-permission check.
        if (!loginType.equals(LoginType.LOGIN_TYPE_LOGIN_AND_POST)) {
            requestType = RequestType.GETFRIEND;
        } else {
            requestType = RequestType.LOGINFORPOST;
        }
        mSessionCallback.setRequestType(requestType);
        List<String> permissions = new ArrayList<String>();
        permissions.add(FacebookConfig.readPermission);
        // openActiveSessionFromCache yields null when no cached token exists, which routes the
        // flow to openSession below.
        Session session = Session.openActiveSessionFromCache(activity);
        if (session != null) {
            // The callback is attached before the permission request, so the resulting state
            // change reaches it.
            session.addCallback(mSessionCallback);
            session.requestNewReadPermissions(new Session.NewPermissionsRequest(activity, permissions));
        } else {
            this.openSession(activity, handler, loginType, requestType);
        }
	}

	/**
	 * Interactive login. The LOGIN request type makes the callback call notifyLoginStatus, which
	 * starts a profile fetch on success and then notifies listeners.
	 */
	@Override
	public void login(Activity activity, Handler handler, LoginType loginType) {
        this.openSession(activity, handler, loginType, RequestType.LOGIN);
	}
    
    /**
     * Sets the callback's request type before opening, so the first state change is routed
     * correctly. A Session that exists but is neither opened nor closed, such as one created by
     * restoreSession, is opened for read in place; otherwise a new active session is opened with
     * the login UI allowed.
     */
    private void openSession(Activity activity, Handler handler, LoginType loginType, RequestType requestType) {
    	if (mSessionCallback == null) {
			mSessionCallback = new SessionCallback(activity.getApplication());
        }
    	mSessionCallback.setRequestType(requestType);
        Session session = Session.getActiveSession();
        if (session != null && !session.isOpened() && !session.isClosed()) {
            Session.OpenRequest openRequest = new Session.OpenRequest(activity).setCallback(mSessionCallback);
            // When the native app is missing or older than validateFacebookApp accepts,
            // SUPPRESS_SSO makes the SDK use its web-based login instead.
            if (!validateFacebookApp(activity)) {
            	openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
            }
            if (permissions != null) {
                openRequest.setPermissions(permissions);
            }
            session.openForRead(openRequest);
        } else {
        	// Both branches pass allowLoginUI as true, so the SDK may show its login screen.
        	if (permissions != null && permissions.size()>0) {
        		Session.openActiveSession(activity, true, permissions, mSessionCallback);
			} else {
				Session.openActiveSession(activity, true, mSessionCallback);
			}
        }
    }

	/**
	 * Clears the cached token only if the session is not already closed. It then always reports
	 * logout success, even when there was no session at all.
	 */
	@Override
	public void logout(Activity activity, Handler handler) {
		Session session = Session.getActiveSession();
        if (session != null) {
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }
        }
        notifyLogoutStatus(activity, true, null);
	}

	/**
	 * On success the profile request is started first. That request runs asynchronously, and
	 * loginStatus is sent without waiting for it.
	 */
	@Override
	public void notifyLoginStatus(Context context, boolean isSuccess, Object object) {
        if (isSuccess) {
            //support get profile first
            fetchProfile(context);
        }
        // listeners is inherited from BaseLoginService; null entries are skipped here and in every
        // other notify loop in this class.
        for (ProfileStatusListener listener : listeners) {
            if (listener != null) {
                listener.loginStatus(LoginProvider.Facebook, isSuccess, object);
            }
        }
	}
    
    /**
     * Same loginStatus broadcast as notifyLoginStatus, but without the profile fetch; the
     * GETFRIEND and LOGINFORPOST callback branches use it.
     */
    public void notifyLoginStatusResult(boolean isSuccess, Object object) {
        for (ProfileStatusListener listener : listeners) {
            if (listener != null) {
                listener.loginStatus(LoginProvider.Facebook, isSuccess, object);
            }
        }
	}

	@Override
	public void notifyLogoutStatus(Context context, boolean isSuccess, Object object) {
        for (ProfileStatusListener listener : listeners) {
            if (listener != null) {
                listener.logoutStatus(LoginProvider.Facebook, isSuccess, object);
            }
        }
	}
    
    /**
     * Marks a status post as pending, then posts at once if canShare allows, or first asks for
     * publish permission. The callback's POST branch posts pendingShareContent once the token is
     * updated. With no active session the content is not stored, although pendingAction stays set.
     */
    public void postStatus(Activity activity, ShareContent shareContent) {
        pendingAction = PendingAction.POST_STATUS_UPDATE;
        if (Session.getActiveSession() != null) {
            pendingShareContent = shareContent;
            if (mSessionCallback != null) {
                // When no login or restore has created mSessionCallback yet, the request type is
                // left unchanged.
                mSessionCallback.setRequestType(RequestType.POST);
            }
            if (canShare()) {
                this.resumePendingAction(activity);
            } else {
                this.requestPublishPermissions(activity);
            }
        }
    }

    /**
     * Reopens the cached session and asks for FacebookConfig.publishPermission. When there is no
     * cached session it does nothing, so no callback fires and no failure is reported.
     */
    private void requestPublishPermissions(Activity activity) {
        List<String> permissions = new ArrayList<String>();
        permissions.add(FacebookConfig.publishPermission);
        Session session = Session.openActiveSessionFromCache(activity);
        if (session != null) {
            session.addCallback(mSessionCallback);
            session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, permissions));
        }
    }
    
    public void notifyPostStatus(boolean isSuccess, Object object) {
        for (ProfileStatusListener listener : listeners) {
            if (listener != null) {
            	listener.postStatus(LoginProvider.Facebook, isSuccess, object);
            }
        }
	}
    
    /**
     * Sends a Graph "me" request only for an opened active session, and otherwise returns
     * silently. When a user comes back, it stores name, id, email, gender, name parts, birthday
     * and the session in UserProfileStore, then reports success with the raw response. A null user
     * is reported as failure.
     */
    public void fetchProfile(final Context context) {
        Session session = Session.getActiveSession();
        if (session == null || !session.isOpened()) return;

        Request.GraphUserCallback callback = new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                if (user != null) {
                	String name = user.getUsername();
                    String userid = user.getId();
                    String email = null;
                    String gender = null;
                    // Email and gender may be absent; any exception while reading them, such as
                    // calling toString on a missing value, leaves them null.
                    try {
                        email = user.getProperty("email").toString();
                    } catch (Exception ex) {}
                    try {
                        gender = user.asMap().get("gender").toString();
                    } catch (Exception ex) {}
                    
                    UserProfileStore.saveUser(name, userid, email, context);
                    UserProfileStore.saveGender(context, gender);
                    UserProfileStore.saveFirstName(context, user.getFirstName());
                    UserProfileStore.saveMiddleName(context, user.getMiddleName());
                    UserProfileStore.saveLastName(context, user.getLastName());
                    UserProfileStore.saveBirthday(context, user.getBirthday());
					UserProfileStore.saveSession(session, context);
                    
                    notifyProfileStatus(context, true, response);
                } else {
                    notifyProfileStatus(context, false, response);
                }
            }
        };
        Request request = Request.newMeRequest(session, callback);
        Request.executeBatchAsync(request);
    }
    
    public void notifyProfileStatus(Context context, boolean isSuccess, Object object) {
  	  	for (ProfileStatusListener listener : listeners) {
  		  	if (listener != null) {
  		  		listener.getProfileStatus(LoginProvider.Facebook, isSuccess, object);
  		  	}
  	  	}
	}

	/**
	 * Requests the user's friends list for an opened session and hands the list, or null on
	 * failure, to notifyFriendsStatus along with the response.
	 */
	public void fetchFriends(final Context context) {
		  Session session = Session.getActiveSession();
		  if (session == null || !session.isOpened()) return;
		  
		  Request.GraphUserListCallback callback = new Request.GraphUserListCallback() {
			  @Override
		      public void onCompleted(List<GraphUser> users, Response response) {
				  if (users != null) {
					  notifyFriendsStatus(context, true, users, response);
				  } else {
					  notifyFriendsStatus(context, false, null, response);
				  }
			  }

		  };
		  Request request = Request.newMyFriendsRequest(session, callback);
		  Request.executeBatchAsync(request);
	  }
	  
	/**
	 * context is not used in the broadcast; the users list and the response are passed straight
	 * through to listeners.
	 */
	public void notifyFriendsStatus(Context context, boolean isSuccess, Object users, Object object) {
		for (ProfileStatusListener listener : listeners) {
			if (listener != null) {
				listener.getFriendsStatus(isSuccess, users, object);
			}
		}
	}

	/**
	 * Routes each session state change by the current requestType. LOGIN reports success once an
	 * OPENED state carries a non-blank token. POST posts the pending content on
	 * OPENED_TOKEN_UPDATED. GETFRIEND and LOGINFORPOST report through notifyLoginStatusResult,
	 * REQUEST_PUBLISH_PERMISSION goes to onPublishPermissionChanged, and RESTORE or any other type
	 * falls to onSessionStateChanged. Every branch that checks CLOSED_LOGIN_FAILED reports it as
	 * failure.
	 */
	class SessionCallback implements Session.StatusCallback {

        private Application mApplication;
        private RequestType requestType;

        public SessionCallback(Application application) {
            this.mApplication = application;
        }
        
        public void setRequestType(RequestType requestType) {
            this.requestType = requestType;
        }

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // Every place in this class that creates the callback sets requestType right after
            // construction, before the session can deliver a change.
            if (requestType.equals(RequestType.LOGIN)) {
                if (session != null) {
                    if (session.isOpened()) {
                        // Example: a token of only spaces fails the trim check, so no success is
                        // sent; OPENED_TOKEN_UPDATED is also ignored in this branch.
                        if (session.getAccessToken() != null && session.getAccessToken().trim().length() > 0 && SessionState.OPENED.equals(state)) {
                            notifyLoginStatus(mApplication, true, null);
                        }
                    } else if (SessionState.CLOSED_LOGIN_FAILED.equals(state)) {
                    	notifyLoginStatus(mApplication, false, null);
                    }
                }
            } else if (requestType.equals(RequestType.POST)) {
                if (session != null) {
                    if (session.isOpened()) {
                        if (session.getAccessToken() != null) {
                            // Only a token update counts here, which is the state a granted
                            // permission request produces. canShare is checked again because
                            // PLAIN_TEXT mode needs publishPermission to be actually granted.
                            if (SessionState.OPENED_TOKEN_UPDATED.equals(state)) {
                                if (canShare()) {
									postShareContent(mApplication, pendingShareContent);
								} else {
									notifyPostStatus(false, null);
								}
                            }
                        }
                    } else if (SessionState.CLOSED_LOGIN_FAILED.equals(state)) {
                    	notifyPostStatus(false, null);
                    }
                }
            } else if (requestType.equals(RequestType.REQUEST_PUBLISH_PERMISSION)) {
                onPublishPermissionChanged(session, state, exception);
            } else if(requestType.equals(RequestType.GETFRIEND)){
            	if (session != null) {
                    if (session.isOpened()) {
                        if (session.getAccessToken() != null && session.getAccessToken().trim().length() > 0 && (SessionState.OPENED_TOKEN_UPDATED.equals(state) || SessionState.OPENED.equals(state))) {
                            // Reports whether readPermission is now held, so a login that opens
                            // without friends access still comes out as false.
                            notifyLoginStatusResult(hasReadPermission(), null);
                        }
                    } else if (SessionState.CLOSED_LOGIN_FAILED.equals(state)) {
                    	notifyLoginStatusResult(false, null);
                    }
                }
            } else if(requestType.equals(RequestType.LOGINFORPOST)){
            	if (session != null) {
                    if (session.isOpened()) {
                        if (session.getAccessToken() != null && session.getAccessToken().trim().length() > 0 && (SessionState.OPENED_TOKEN_UPDATED.equals(state) || SessionState.OPENED.equals(state))) {
							notifyLoginStatusResult(true, null);
                        }
                    } else if (SessionState.CLOSED_LOGIN_FAILED.equals(state)) {
                    	notifyLoginStatusResult(false, null);
                    }
                }
            } else {
                onSessionStateChanged(mApplication, session, state, exception);
            }
        }
    }

    /**
     * Only POST_STATUS_UPDATE triggers work in resumePendingAction; POST_PHOTO is accepted but
     * does nothing.
     */
    enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }
    
    /**
     * Selects which branch of SessionCallback.call handles the next state change; RESTORE and
     * LOGOUT fall through to onSessionStateChanged.
     */
    enum RequestType {
        RESTORE,
        LOGIN,
        LOGOUT,
        POST,
        REQUEST_PUBLISH_PERMISSION,
        GETFRIEND,
        LOGINFORPOST
    }
    
    /**
     * Acts only when there is no active Session. It restores one from the saved Bundle if
     * possible, or else creates a fresh Session, and makes it active. If a cached token was loaded
     * (CREATED_TOKEN_LOADED), it opens the session for read with the configured permissions.
     */
    public void restoreSession(Activity activity, Bundle state) {
        Session session = Session.getActiveSession();
        if (session == null) {
            if (mSessionCallback == null) {
                mSessionCallback = new SessionCallback(activity.getApplication());
            }
            mSessionCallback.setRequestType(RequestType.RESTORE);
            statusCallback = mSessionCallback;
            if (state != null) {
            	session = Session.restoreSession(activity, null, statusCallback, state);
            }
            if (session == null) {
                session = new Session(activity);
            }
            Session.setActiveSession(session);
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                Session.OpenRequest request = new Session.OpenRequest(activity).setCallback(statusCallback);
                if (permissions != null) {
                    request.setPermissions(permissions);
                }
                session.openForRead(request);
                // Re-reads the granted permission list for the session, which hasPermission later
                // consults.
                session.refreshPermissions();
            }
        }
    }

    /**
     * Forwards the Activity result to the active Session so SDK login and permission flows can
     * complete.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    	Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * WEB_DIALOG and SHARE_LINK need no publish permission and return true. PLAIN_TEXT requires
     * publishPermission in the session, and any other share type returns false.
     */
    public boolean canShare() {
        if (FacebookConfig.shareType.equals(ShareType.WEB_DIALOG)) {
            return true;
        } else if (FacebookConfig.shareType.equals(ShareType.SHARE_LINK)) {
            return true;
        } else if (FacebookConfig.shareType.equals(ShareType.PLAIN_TEXT)) {
            return this.hasPublishPermission();
        }
        return false;
    }

    public boolean hasPublishPermission() {
        return this.hasPermission(FacebookConfig.publishPermission);
    }

    public boolean hasReadPermission() {
        return this.hasPermission(FacebookConfig.readPermission);
    }

    /**
     * Checks the active session's granted permission list; returns false when there is no active
     * session.
     */
    private boolean hasPermission(String permission) {
        Session session = Session.getActiveSession();
        if (session != null && session.getPermissions().contains(permission)) {
            return true;
        }
        return false;
    }

    /**
     * Handles RESTORE and other unrouted request types. A cancelled or refused authorization drops
     * the pending content, a token update replays the pending action, and any other state also
     * drops the content.
     */
    private void onSessionStateChanged(Context context, Session session, SessionState state, Exception exception) {
        if (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException) {
            pendingShareContent = null;
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            resumePendingAction(context);
        } else {
            pendingShareContent = null;
        }
    }

    /**
     * Example: after postStatus sets POST_STATUS_UPDATE, a token update calls this method;
     * pendingAction becomes NONE and pendingShareContent is posted, so an immediate second call
     * does nothing.
     */
    private void resumePendingAction(Context context) {
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;
        switch (previouslyPendingAction) {
            case NONE:
                break;
            case POST_PHOTO:
                break;
            case POST_STATUS_UPDATE:
                this.postShareContent(context, pendingShareContent);
                break;
            default:
                break;
        }
    }

    /**
     * Switches the global share mode to PLAIN_TEXT before checking, so it posts only when
     * publishPermission is held; that change stays in place for later canShare and
     * postShareContent calls. It sends the description as "name", plus picture and link, to
     * me/feed and only logs the result. Listeners and completionListener are not told.
     */
    public void postFeed(final Context context, ShareContent shareContent) {
        FacebookConfig.shareType = ShareType.PLAIN_TEXT;
        if (isLoggedIn(context)) {
            if (canShare()) {
                Bundle postParams = new Bundle();
                postParams.putString("name", shareContent.getDescription());
                postParams.putString("picture", shareContent.getPicture());
                postParams.putString("link", shareContent.getLink());
                Request request = new Request(Session.getActiveSession(), "me/feed", postParams, HttpMethod.POST);
                request.setCallback(new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    if(response.getError()==null){
                        Log.v("FacebookService","FB Post Done!");
                    }else{
                        Log.v("FacebookService",response.getError().toString());
                    }
                }
            });
            request.executeAsync();
            }
        }
    }

    /**
     * Picks the share path from FacebookConfig.shareType: a web feed dialog, a status update
     * request, or the native share dialog. If sharing is not allowed or the content is null, it
     * marks POST_STATUS_UPDATE as pending instead. pendingShareContent is set to null at the end
     * in every case.
     */
    private void postShareContent(Context context, ShareContent shareContent) {
        if (canShare() && shareContent != null) {
            Session session = Session.getActiveSession();
            if (FacebookConfig.shareType.equals(ShareType.WEB_DIALOG)) {
                WebDialog.FeedDialogBuilder feedDialogBuilder = new WebDialog.FeedDialogBuilder(context, session);
                // Only non-null fields are set, so unset ones keep the builder's defaults.
                if (shareContent.getName() != null) {
                    feedDialogBuilder.setName(shareContent.getName());
                }
                if (shareContent.getCaption() != null) {
                    feedDialogBuilder.setCaption(shareContent.getCaption());
                }
                if (shareContent.getDescription() != null) {
                    feedDialogBuilder.setDescription(shareContent.getDescription());
                }
                if (shareContent.getPicture() != null) {
                    feedDialogBuilder.setPicture(shareContent.getPicture());
                }
                if (shareContent.getLink() != null) {
                    feedDialogBuilder.setLink(shareContent.getLink());
                }
                if (shareContent.getTo() != null) {
                    feedDialogBuilder.setTo(shareContent.getTo());
                }
                feedDialogBuilder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        if (error == null) {
                            // A result without a post_id is reported as failure with a null
                            // payload; an SDK error is passed to listeners as the payload.
                            final String postId = values.getString("post_id");
                            if (postId != null) {
                            	notifyPostStatus(true, null);
                            } else {
                                notifyPostStatus(false, null);
                            }
                        } else {
                            notifyPostStatus(false, error);
                        }
                        if (completionListener != null) {
        					completionListener.onComplete();
        				}
                    }
                });
                WebDialog feedDialog = feedDialogBuilder.build();
                feedDialog.show();
            } else if (FacebookConfig.shareType.equals(ShareType.PLAIN_TEXT)) {
                // Only the description is posted as the status text. A null description sends
                // nothing, and completionListener is not called.
                String message = shareContent.getDescription();
                if (message != null) {
                    Request request = Request.newStatusUpdateRequest(session, message, new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {
                            FacebookRequestError error = response.getError();
                            if (error == null) {
                            	notifyPostStatus(true, null);
                            } else {
                            	notifyPostStatus(false, error);
                            }
                            if (completionListener != null) {
            					completionListener.onComplete();
            				}
                        }
                    });
                    request.executeAsync();
                }
            } else if (FacebookConfig.shareType.equals(ShareType.SHARE_LINK)) {
                // The native dialog needs an Activity. With any other Context, such as the
                // Application passed in from SessionCallback, nothing is posted.
                if ((context instanceof Activity)) {
                    FacebookDialog.ShareDialogBuilder shareDialogBuilder = new FacebookDialog.ShareDialogBuilder((android.app.Activity) context);
                    if (shareContent.getName() != null) {
                        shareDialogBuilder.setName(shareContent.getName());
                    }
                    if (shareContent.getCaption() != null) {
                        shareDialogBuilder.setCaption(shareContent.getCaption());
                    }
                    if (shareContent.getDescription() != null) {
                        shareDialogBuilder.setDescription(shareContent.getDescription());
                    }
                    if (shareContent.getPicture() != null) {
                        shareDialogBuilder.setPicture(shareContent.getPicture());
                    }
                    if (shareContent.getLink() != null) {
                        shareDialogBuilder.setLink(shareContent.getLink());
                    }
                    shareDialogBuilder.setRequestCode(requestCode);
                    // completionListener fires before the dialog is shown, and also when
                    // canPresentShareDialog is false and nothing is presented.
                    if (completionListener != null) {
    					completionListener.onComplete();
    				}
                    // check before show
                    if (FacebookDialog.canPresentShareDialog(context)) {
                    	shareDialogBuilder.build().present();
                    }
                }
            }
        } else {
            pendingAction = PendingAction.POST_STATUS_UPDATE;
        }
        pendingShareContent = null;
    }
    
    /**
     * Returns true only when the native Facebook app package is installed with a versionCode of at
     * least 40477; for example, 40476 returns false and 40477 returns true. A missing package or
     * any lookup error also returns false, which makes openSession force web-based login.
     */
    public boolean validateFacebookApp(Activity activity) {
        PackageInfo packageInfo;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo("com.facebook.katana", PackageManager.GET_SIGNATURES);
            int versionCode = packageInfo.versionCode;
            if (versionCode < 40477) {
                Log.i("validateAppSignatureForPackage", "Your facebook app version is prior to 1.9.8. Update your facebook app");
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("validateAppSignatureForPackage", e.getMessage());
            return false;
        } catch (Exception ex) {
            Log.i("validateAppSignatureForPackage", ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * If canShare already holds, listeners get success at once with the caller's code. Otherwise
     * the code is stored in pendingRequestCode and publish permission is requested, with the
     * result delivered later by onPublishPermissionChanged. A null activity throws only on the
     * path that has to request permission.
     */
    public void requestPublishPermission(Activity activity, int requestPermissionCode) {
        if (!this.canShare()) {
            if (activity != null) {
                pendingRequestCode = requestPermissionCode;
                if (mSessionCallback != null) {
                    mSessionCallback.setRequestType(RequestType.REQUEST_PUBLISH_PERMISSION);
                }
                this.requestPublishPermissions(activity);
            } else {
                throw new RuntimeException("Activity cannot be null");
            }
        } else {
	        for (ProfileStatusListener listener : listeners) {
	            if (listener != null) {
	                listener.requestPublishPermissionStatus(true, requestPermissionCode);
	            }
	        }
        }
    }

    /**
     * Acts only on an opened session that has a token. A token update reports canShare, which in
     * PLAIN_TEXT mode reflects whether publish permission was granted, and then clears
     * pendingRequestCode. A cancellation reports false but keeps the code, and other states send
     * nothing.
     */
    private void onPublishPermissionChanged(Session session, SessionState state, Exception exception) {
        if (session != null && session.isOpened()) {
            if (session.getAccessToken() != null) {
                if (SessionState.OPENED_TOKEN_UPDATED.equals(state)) {
                    boolean canShare = this.canShare();
                    for (ProfileStatusListener listener : listeners) {
                        if (listener != null) {
                        	listener.requestPublishPermissionStatus(canShare, pendingRequestCode);
                        }
                    }
                    pendingRequestCode = -1;
                } else if (exception instanceof FacebookOperationCanceledException) {
                    for (ProfileStatusListener listener : listeners) {
                        if (listener != null) {
                            listener.requestPublishPermissionStatus(false, pendingRequestCode);
                        }
                    }
                }
            }
        }
    }
}
