/*
 * Builds requests to the platform API and routes their answers back. Each public method turns its
 * arguments into name/value pairs and calls get, post or send with a Call tag; send adds user and
 * access_token and hands off to HttpConnectionTool. On the answer, send parses a BasicResponse. A
 * nonzero error goes to onError; otherwise onDataResponse sees it. Only when that returns false
 * and the listener is a CybelioApiResponseListener does deliver reparse the body into the typed
 * response for the tag. bloggerName and perPage are set once and shared by all later calls.
 */
package net.cybelio.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.proxy.DataProxy;
import net.cybelio.sdk.response.AccountInfo;
import net.cybelio.sdk.response.Analytics;
import net.cybelio.sdk.response.Article;
import net.cybelio.sdk.response.ArticleList;
import net.cybelio.sdk.response.BasicResponse;
import net.cybelio.sdk.response.CategoryList;
import net.cybelio.sdk.response.CellphoneVerification;
import net.cybelio.sdk.response.CommentList;
import net.cybelio.sdk.response.Element;
import net.cybelio.sdk.response.ElementList;
import net.cybelio.sdk.response.InvitationBean;
import net.cybelio.sdk.response.MIB;
import net.cybelio.sdk.response.Position;
import net.cybelio.sdk.response.SetAndFolderList;
import net.cybelio.sdk.response.SetList;
import net.cybelio.sdk.response.SiteCategoryList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * The platform's API calls. Each call runs off the main thread and
 * answers on it. Every request carries the stored access token, and the blogger name as "user"
 * once setBloggerName was called.
 */
public class CybelioApiHelper {
	/**
	 * The message given to onError when the connection itself fails, with a null code.
	 */
	private static final String NETWORK_ERROR = "網路連線失敗";

	/**
	 * Tags each request so deliver knows which typed callback and response class fit the answer;
	 * NONE gets no typed delivery.
	 */
	private enum Call {
		NONE, ACCOUNT_INFO, UPDATE_ACCOUNT_INFO, UPDATE_PASSWORD, UPDATE_AVATAR, CELLPHONE_VERIFICATION, INVITE_INFO,
		SET_BLOG_INFO, ARTICLE_LIST, ARTICLE, ADD_ARTICLE, UPDATE_ARTICLE, DELETE_ARTICLE, SITE_CATEGORIES,
		BLOG_CATEGORIES, COMMENT_LIST, REPLY_COMMENT, ANALYTICS, MIB_INFO, ENABLE_MIB, MIB_POSITION,
		UPDATE_MIB_POSITION, SET_AND_FOLDER_LIST, SET_LIST, ELEMENT_LIST, ELEMENT, UPLOAD_ELEMENT
	}

	private final Context context;
	private final DataProxy.DataProxyListener listener;
	/**
	 * Null until setBloggerName is called; requests that already name a "user" keep theirs.
	 */
	private String bloggerName;
	/**
	 * 0 until setDefaultPerPage is called; while it is not positive, the list calls leave per_page
	 * out of the request.
	 */
	private int perPage;

	public CybelioApiHelper(Context context, DataProxy.DataProxyListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setBloggerName(String bloggerName) {
		this.bloggerName = bloggerName;
	}

	public void setDefaultPerPage(int perPage) {
		this.perPage = perPage;
	}

	/**
	 * Sends a request to a full URL: a form POST when isPost (multipart when files is not null),
	 * else a GET with params in the query. The answer reaches onDataResponse only.
	 */
	public void performAPIRequest(boolean isPost, String url, Map<String, File> files, List<NameValuePair> params) {
		// send appends "user" and "access_token" to this same list, so a non-null params must be
		// mutable, and the caller's list is changed.
		send(Call.NONE, isPost ? "POST" : "GET", url, params, files);
	}

	// ---- account

	public void getAccountInfo(boolean withNotification, String notificationType, boolean withBlogInfo, boolean withMib,
			boolean withAnalytics) {
		get(Call.ACCOUNT_INFO, "/account", "with_notification", flag(withNotification), "notification_type",
				notificationType, "with_blog_info", flag(withBlogInfo), "with_mib", flag(withMib), "with_analytics",
				flag(withAnalytics));
	}

	/**
	 * Each null argument is left out, so only the fields given are sent; gender is sent as its
	 * constant name, "M" or "F".
	 */
	public void updateAccountInfo(String password, String displayName, String email, AccountInfo.Gender gender,
			String area, String subArea, String address, String phone, String birth, String education,
			String callingCode) {
		post(Call.UPDATE_ACCOUNT_INFO, "/account/info", "password", password, "display_name", displayName, "email", email,
				"gender", gender == null ? null : gender.name(), "area", area, "sub_area", subArea, "address", address,
				"phone", phone, "birth", birth, "education", education, "calling_code", callingCode);
	}

	public void updatePassword(String password, String newPassword) {
		post(Call.UPDATE_PASSWORD, "/account/password", "password", password, "new_password", newPassword);
	}

	/** Replaces the account's avatar with the image file. */
	public void updateAvatar(File image) {
		// The image goes out as the multipart part "upload_file"; the form itself carries only
		// user and access_token.
		Map<String, File> files = new HashMap<String, File>();
		files.put("upload_file", image);
		send(Call.UPDATE_AVATAR, "POST", CYBELIO.API_HOST + "/account/avatar", pairs(), files);
	}

	/** The verification state of the account's cellphone. */
	public void cellphoneVerification() {
		get(Call.CELLPHONE_VERIFICATION, "/account/cellphone_verification");
	}

	/** Step one: has a code sent to the number. */
	public void cellphoneVerification(String cellphone, String callingCode) {
		post(Call.CELLPHONE_VERIFICATION, "/account/cellphone_verification", "cellphone", cellphone, "calling_code",
				callingCode);
	}

	/** Step two: confirms the number with the code that was sent. */
	public void cellphoneVerification(String code) {
		post(Call.CELLPHONE_VERIFICATION, "/account/cellphone_verification/code", "code", code);
	}

	public void getInviteInforApi(List<NameValuePair> params) {
		// Copies params first, since send appends user and access_token to the list it gets, which
		// would otherwise change the caller's list.
		send(Call.INVITE_INFO, "GET", CYBELIO.API_HOST + "/account/invitations", new ArrayList<NameValuePair>(params), null);
	}

	/**
	 * Tagged NONE, so the answer reaches onDataResponse only.
	 */
	public void getUserInfo(String userName) {
		get(Call.NONE, "/users/" + userName);
	}

	// ---- blog

	public void setBlogInfo(String name, String description, String keyword, String siteCategoryId) {
		// Any null argument is left out of the form.
		post(Call.SET_BLOG_INFO, "/blog/info", "name", name, "description", description, "keyword", keyword,
				"site_category_id", siteCategoryId);
	}

	/**
	 * Sends the given perPage every time, ignoring setDefaultPerPage.
	 */
	public void getAllArticleList(int page, int perPage) {
		get(Call.ARTICLE_LIST, "/blog/articles", "page", String.valueOf(page), "per_page", String.valueOf(perPage));
	}

	/**
	 * A null userName is dropped by pairs, so send then falls back to bloggerName as "user".
	 */
	public void getArticle(String id, String userName) {
		get(Call.ARTICLE, "/blog/articles/" + id, "user", userName);
	}

	/**
	 * Passes null for sharePlurk, so add requests never carry share_plurk.
	 */
	public void addArticle(String title, String body, String status, String publicAt, String categoryId,
			String siteCategoryId, String subSiteCategoryId, String useNl2br, String commentPerm, String commentHidden,
			String tags, String thumb, String cover, String trackback, String password, String passwordHint,
			String friendGroupIds, String shareTwitter, String shareFacebook) {
		post(Call.ADD_ARTICLE, "/blog/articles", articleFields(title, body, status, publicAt, categoryId, siteCategoryId,
				subSiteCategoryId, useNl2br, commentPerm, commentHidden, tags, thumb, cover, trackback, password,
				passwordHint, friendGroupIds, shareTwitter, shareFacebook, null));
	}

	public void updateArticle(String id, String title, String body, String status, String publicAt, String categoryId,
			String siteCategoryId, String subSiteCategoryId, String useNl2br, String commentPerm, String commentHidden,
			String tags, String thumb, String cover, String trackback, String password, String passwordHint,
			String friendGroupIds, String shareTwitter, String shareFacebook, String sharePlurk) {
		// The article's id goes in the path, and the same field list as addArticle is sent, plus
		// share_plurk when it is not null.
		post(Call.UPDATE_ARTICLE, "/blog/articles/" + id, articleFields(title, body, status, publicAt, categoryId,
				siteCategoryId, subSiteCategoryId, useNl2br, commentPerm, commentHidden, tags, thumb, cover, trackback,
				password, passwordHint, friendGroupIds, shareTwitter, shareFacebook, sharePlurk));
	}

	public void deleteArticle(String id) {
		// A DELETE with no fields of its own; send still adds user and access_token.
		send(Call.DELETE_ARTICLE, "DELETE", CYBELIO.API_HOST + "/blog/articles/" + id, pairs(), null);
	}

	/** The most read articles of one day (yyyyMMdd); answered to onDataResponse only. */
	public void getArticleListByHotWithin(String userName, int limit, boolean withBody, String date) {
		get(Call.NONE, "/blog/hot_articles", "user", userName, "limit", String.valueOf(limit), "with_body",
				flag(withBody), "date", date);
	}

	/** The platform's site categories. */
	public void getCategorieList() {
		get(Call.SITE_CATEGORIES, "/blog/site_categories");
	}

	/** The blog's own categories and folders. */
	public void getBlogCategorieList() {
		get(Call.BLOG_CATEGORIES, "/blog/categories");
	}

	/** filter null lists every comment. */
	public void getCommentList(String filter, String sort, int page) {
		get(Call.COMMENT_LIST, "/blog/comments", "filter", filter, "sort", sort, "page", String.valueOf(page), "per_page",
				perPage > 0 ? String.valueOf(perPage) : null);
	}

	/** Sends one reply to every comment of ids. */
	public void replyComment(String body, String[] ids) {
		// Joins ids with commas, so {"3", "7"} becomes "3,7". An empty array sends an empty ids
		// value, which pairs keeps because it is not null; ids itself must not be null.
		StringBuilder joined = new StringBuilder();
		for (String id : ids) {
			joined.append(joined.length() > 0 ? "," : "").append(id);
		}
		post(Call.REPLY_COMMENT, "/blog/comments/reply", "ids", joined.toString(), "body", body);
	}

	/**
	 * days and hotDays are always sent, even when 0.
	 */
	public void getAnalyticData(int days, int hotDays) {
		get(Call.ANALYTICS, "/analytics", "days", String.valueOf(days), "hot_days", String.valueOf(hotDays));
	}

	// ---- ad revenue

	/** days is the length of the revenue history. */
	public void getMIBInfo(int days) {
		get(Call.MIB_INFO, "/mib", "days", String.valueOf(days));
	}

	/**
	 * A POST with no fields besides user and access_token.
	 */
	public void enableMIBAccount() {
		post(Call.ENABLE_MIB, "/mib");
	}

	public void getMIBPostionInfo(String positionId) {
		get(Call.MIB_POSITION, "/mib/positions/" + positionId);
	}

	/**
	 * enabled goes out as "1" or "0", and setting as its decimal text.
	 */
	public void updateMIBPositionInfo(String positionId, boolean enabled, int setting) {
		post(Call.UPDATE_MIB_POSITION, "/mib/positions/" + positionId, "enabled", flag(enabled), "setting",
				String.valueOf(setting));
	}

	// ---- album

	public void getSetAndFolderList(int page) {
		get(Call.SET_AND_FOLDER_LIST, "/album/setfolders", "page", String.valueOf(page), "per_page",
				perPage > 0 ? String.valueOf(perPage) : null);
	}

	/** folderId null lists the sets at the top level. */
	public void getSetList(String folderId, int page) {
		get(Call.SET_LIST, "/album/sets", "parent_id", folderId, "page", String.valueOf(page), "per_page",
				perPage > 0 ? String.valueOf(perPage) : null);
	}

	/**
	 * set_id is dropped when setId is null.
	 */
	public void getElementListBySet(String setId, int page) {
		get(Call.ELEMENT_LIST, "/album/elements", "set_id", setId, "page", String.valueOf(page), "per_page",
				perPage > 0 ? String.valueOf(perPage) : null);
	}

	public void getElement(String id) {
		get(Call.ELEMENT, "/album/elements/" + id);
	}

	/** Uploads a photo into the album set; the stored photo comes back in onUploadElement. */
	public void uploadElement(String setId, File image) {
		// The photo goes as the multipart part "upload_file" next to set_id; a null setId is left
		// out.
		Map<String, File> files = new HashMap<String, File>();
		files.put("upload_file", image);
		send(Call.UPLOAD_ELEMENT, "POST", CYBELIO.API_HOST + "/album/elements", pairs("set_id", setId), files);
	}

	// ---- transport

	private void get(Call call, String path, String... keyValues) {
		// All paths are relative to API_HOST.
		send(call, "GET", CYBELIO.API_HOST + path, pairs(keyValues), null);
	}

	private void post(Call call, String path, String... keyValues) {
		send(call, "POST", CYBELIO.API_HOST + path, pairs(keyValues), null);
	}

	/**
	 * The API's boolean form: true becomes "1" and false becomes "0".
	 */
	private static String flag(boolean b) {
		return b ? "1" : "0";
	}

	/** Name/value pairs from alternating names and values; null values are left out. */
	private static List<NameValuePair> pairs(String... keyValues) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Walks the names and values in steps of two. An odd trailing name has no value and is
		// dropped, so pairs("a", "1", "b") gives just a=1, and pairs("a", null) gives an empty
		// list.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (keyValues[i + 1] != null) {
				params.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
			}
		}
		return params;
	}

	private static String[] articleFields(String title, String body, String status, String publicAt, String categoryId,
			String siteCategoryId, String subSiteCategoryId, String useNl2br, String commentPerm, String commentHidden,
			String tags, String thumb, String cover, String trackback, String password, String passwordHint,
			String friendGroupIds, String shareTwitter, String shareFacebook, String sharePlurk) {
		// Alternating names and values, in the form pairs expects, so null fields drop out there.
		return new String[] { "title", title, "body", body, "status", status, "public_at", publicAt, "category_id",
				categoryId, "site_category_id", siteCategoryId, "sub_site_category_id", subSiteCategoryId, "use_nl2br",
				useNl2br, "comment_perm", commentPerm, "comment_hidden", commentHidden, "tags", tags, "thumb", thumb,
				"cover", cover, "trackback", trackback, "password", password, "password_hint", passwordHint,
				"friend_group_ids", friendGroupIds, "share_twitter", shareTwitter, "share_facebook", shareFacebook,
				"share_plurk", sharePlurk };
	}

	private void send(final Call call, String method, String url, List<NameValuePair> params, Map<String, File> files) {
		// performAPIRequest can pass null params; a fresh list keeps the additions below from
		// failing.
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		// Scans for an existing "user" so that a caller's explicit user, as in getArticle or
		// getArticleListByHotWithin, wins over bloggerName. With bloggerName "x" and user "y"
		// given, only user=y is sent.
		boolean hasUser = false;
		for (NameValuePair p : params) {
			hasUser |= "user".equals(p.getName());
		}
		if (!hasUser && bloggerName != null) {
			params.add(new BasicNameValuePair("user", bloggerName));
		}
		// The token is read at send time, so a token that CYBELIO.requestToken stores after this
		// helper was made is still used.
		params.add(new BasicNameValuePair("access_token", CYBELIO.getOauthAccessToken(context)));
		HttpConnectionTool.performRequestAsync(method, url, params, files, new HttpConnectionTool.Callback() {
			@Override
			public void onResult(String body, IOException error) {
				// Connection failures stop here with NETWORK_ERROR, before any parsing.
				if (error != null) {
					listener.onError(NETWORK_ERROR, null);
					return;
				}
				try {
					// Every answer is parsed once as a BasicResponse just to read error, message
					// and code; the typed parse in deliver happens later from the raw body.
					BasicResponse response = new BasicResponse(body);
					// A nonzero error, including -1 for a non-numeric OAuth error word, never
					// reaches onDataResponse.
					if (response.error != 0) {
						listener.onError(response.message, response.code);
					} else if (!listener.onDataResponse(response) && listener instanceof CybelioApiResponseListener) {
						deliver(call, response, (CybelioApiResponseListener) listener);
					}
				} catch (JSONException e) {
					// A body that is not JSON, or a typed parse that fails inside deliver, ends
					// here with the parser's message and a null code.
					listener.onError(e.getMessage(), null);
				}
			}
		});
	}

	/**
	 * Reparses the raw body into the response class that matches the call and calls its typed
	 * callback; write calls such as UPDATE_PASSWORD reuse the BasicResponse already parsed.
	 */
	private static void deliver(Call call, BasicResponse response, CybelioApiResponseListener l) throws JSONException {
		// With an empty body, raw is null and the typed constructors return early, leaving their
		// fields null or 0.
		String raw = response.getRawData();
		switch (call) {
		case ACCOUNT_INFO:
			l.onGetAccountInfo(new AccountInfo(raw));
			break;
		case UPDATE_ACCOUNT_INFO:
			l.onUpdateAccountInfo(response);
			break;
		case UPDATE_PASSWORD:
			l.onUpdatePassword(response);
			break;
		case UPDATE_AVATAR:
			l.onUpdateAvatar(response);
			break;
		case CELLPHONE_VERIFICATION:
			l.onCellphoneVerification(new CellphoneVerification(raw));
			break;
		case INVITE_INFO:
			l.onGetInviteInfor(new InvitationBean(raw));
			break;
		case SET_BLOG_INFO:
			l.onSetBlogInfo(response);
			break;
		case ARTICLE_LIST:
			l.onGetAllArticleList(new ArticleList(raw));
			break;
		case ARTICLE:
			l.onGetArticle(new Article(raw));
			break;
		case ADD_ARTICLE:
			l.onAddArticle(response);
			break;
		case UPDATE_ARTICLE:
			l.onUpdateArticle(response);
			break;
		case DELETE_ARTICLE:
			l.onDeleteArticle(response);
			break;
		case SITE_CATEGORIES:
			l.onGetCategorieList(new SiteCategoryList(raw));
			break;
		case BLOG_CATEGORIES:
			l.onGetBlogCategorieList(new CategoryList(raw));
			break;
		case COMMENT_LIST:
			l.onGetCommentList(new CommentList(raw));
			break;
		case REPLY_COMMENT:
			l.onReplyComment(new CommentList(raw));
			break;
		case ANALYTICS:
			l.onGetAnalyticData(new Analytics(raw));
			break;
		case MIB_INFO:
			l.onGetMIBInfo(new MIB(raw));
			break;
		case ENABLE_MIB:
			l.onEnableMIBAccount(response);
			break;
		case MIB_POSITION:
			l.onGetMIBPositionInfo(new Position(raw));
			break;
		case UPDATE_MIB_POSITION:
			l.onUpdateMIBPositionInfo(new MIB(raw));
			break;
		case SET_AND_FOLDER_LIST:
			l.onGetSetAndFolderList(new SetAndFolderList(raw));
			break;
		case SET_LIST:
			l.onGetSetList(new SetList(raw));
			break;
		case ELEMENT_LIST:
			l.onGetElementListBySet(new ElementList(raw));
			break;
		case ELEMENT:
			l.onGetElement(new Element(raw));
			break;
		case UPLOAD_ELEMENT:
			l.onUploadElement(new Element(raw));
			break;
		// NONE lands here, so answers tagged NONE get no typed callback.
		default:
			break;
		}
	}
}
