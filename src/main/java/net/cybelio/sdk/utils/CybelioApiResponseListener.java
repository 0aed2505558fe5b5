package net.cybelio.sdk.utils;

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

/**
 * Screens override the callbacks they need. A successful answer goes to onDataResponse first;
 * when that returns false it goes on to the typed callback of the call that was made. A failed
 * answer goes to onError(message, code), a failed connection to onError("網路連線失敗", null).
 */
public class CybelioApiResponseListener implements DataProxy.DataProxyListener {

	@Override
	public void onError(String message, String code) {
		onError(message);
	}

	/** The one-argument form of onError, for listeners that only want the message. */
	public void onError(String message) {
	}

	@Override
	public boolean onDataResponse(BasicResponse response) {
		return false;
	}

	public void onGetAccountInfo(AccountInfo response) {
	}

	public void onUpdateAccountInfo(BasicResponse response) {
	}

	public void onUpdatePassword(BasicResponse response) {
	}

	public void onUpdateAvatar(BasicResponse response) {
	}

	public void onCellphoneVerification(CellphoneVerification response) {
	}

	public void onGetInviteInfor(InvitationBean response) {
	}

	public void onSetBlogInfo(BasicResponse response) {
	}

	public void onGetAllArticleList(ArticleList response) {
	}

	public void onGetArticle(Article response) {
	}

	public void onAddArticle(BasicResponse response) {
	}

	public void onUpdateArticle(BasicResponse response) {
	}

	public void onDeleteArticle(BasicResponse response) {
	}

	public void onGetCategorieList(SiteCategoryList response) {
	}

	public void onGetBlogCategorieList(CategoryList response) {
	}

	public void onGetCommentList(CommentList response) {
	}

	public void onReplyComment(CommentList response) {
	}

	public void onGetAnalyticData(Analytics response) {
	}

	public void onGetMIBInfo(MIB response) {
	}

	public void onEnableMIBAccount(BasicResponse response) {
	}

	public void onGetMIBPositionInfo(Position response) {
	}

	public void onUpdateMIBPositionInfo(MIB response) {
	}

	public void onGetSetAndFolderList(SetAndFolderList response) {
	}

	public void onGetSetList(SetList response) {
	}

	public void onGetElementListBySet(ElementList response) {
	}

	public void onGetElement(Element response) {
	}

	public void onUploadElement(Element response) {
	}
}
