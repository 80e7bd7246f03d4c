/*
 * Presents one chat binder to a ChatView and carries out the chat actions the view requests.
 * initialize() stores the binder, builds the feeds, binder and file-folder interactors around one
 * shared BinderObject and registers on the event bus. onViewCreate() then loads the binder, and
 * onBinderLoadSuccess starts the feed, member, bot, signature-file and transaction subscriptions
 * whose results go to the view. Sending, editing, deleting, copying, sharing and downloading go
 * through those interactors or through short-lived ones built per call, and their callbacks report
 * to the view only while mView is set. Items staged for copy or share wait in fields until a bus
 * event with id 112, 115, 118, 119 or 124 supplies the destination, and each is cleared when its
 * request ends. cleanup() releases the interactors, drops the staged items and unregisters from
 * the bus, so initialize() must come before onViewCreate().
 */
package com.belrazo.binder.ui.chat;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.bbcode.BBCodeMaps;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderReferenceUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.HttpsDownloadUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.helper.StringUtil;
import org.parceler.Parcels;

public class ChatPresenterImpl extends MvpPresenterBase<ChatView, UserBinder>
		implements BinderFeedsInteractor.OnBinderFeedCallback,
		BinderFileFolderInteractor.OnSignatureFileCallback, BinderInteractor.OnBinderCallback,
		BinderInteractor.OnTransactionCallback, BinderChatProvider, ChatPresenter, PageElementsDataProvider {
	private static final String TAG = ChatPresenterImpl.class.getSimpleName();

	/**
	 * The chat's binder as given to initialize(); its id keys binderObject and the SDK controller
	 * lookup, and setFront() publishes it as the opened binder.
	 */
	private UserBinder binder;
	private BinderFeedsInteractor feedsInteractor;
	private BinderInteractor binderInteractor;
	private BinderFileFolderInteractor fileFolderInteractor;
	private BinderTodo forwardTodo = null;
	/**
	 * Feed, pages and files staged by the setCopied* setters for events 119, 118 and 124; each is
	 * cleared when its copy ends or when the event has no target binder.
	 */
	private BinderFeed copiedFeed = null;
	/**
	 * Resource whose public view url was last requested for sharing, by
	 * fetchPublicViewUrlForShare() or MeetRecordFetcher; event 112 with type 2 emails it, and
	 * getShareResource() exposes it.
	 */
	private BinderResource shareResource = null;
	/**
	 * File last passed to requestFilePublicViewUrlForShare(); event 112 with type 1 emails its
	 * public view url.
	 */
	private BinderFile shareFile = null;
	private List<BinderPage> copiedPages = null;
	private List<BinderFile> copiedFiles = null;
	/**
	 * Written from the subscribeElements callback in getPageElements() and read there on return;
	 * the AtomicReference holds the latest completed list, and cleanup() sets it to null.
	 */
	private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<>();
	/**
	 * Built in initialize() holding only the binder id; the same instance goes to the feeds and
	 * file-folder interactors and to several per-call interactors, and is read for owner, access
	 * type, own membership and pending invites.
	 */
	private BinderObject binderObject;
	/**
	 * Replaced whole by the subscribeSignatureFiles callback, then edited in place by the
	 * onSignatureFiles* callbacks before each recount.
	 */
	private List<SignatureFile> signatureFiles;
	/**
	 * Replaced whole by the subscribeTransactions callback, then edited in place by the
	 * onBinderTransactions* callbacks before each recount.
	 */
	private List<BinderTransaction> transactions;
	/**
	 * SDK controller for this binder id; it may be null, and every listener it offers is also
	 * checked for null before use.
	 */
	private ChatControllerImpl chatController;
	/**
	 * Filled by fetchBinderMemberPrivileges(); getBinderMemberPrivileges() returns one of the
	 * three by the binder's access type, and each stays null until that fetch completes.
	 */
	private BinderMemberPrivileges ownerPrivileges;
	private BinderMemberPrivileges editorPrivileges;
	private BinderMemberPrivileges viewerPrivileges;
	/**
	 * Read from the owner caps in onBinderLoadSuccess(); it stays false if the caps never carry
	 * the key.
	 */
	private boolean ownerHasDelegate;
	/**
	 * Tag map from the owner caps; null until fetched, and the has* methods treat a null map as
	 * allowing every feature.
	 */
	private Map<String, String> tags;
	/**
	 * Set by setFront(); clearUnreadMessages() marks the binder read only while this is true.
	 */
	private boolean isFront;

	/**
	 * initialize() gets its three long-lived interactors through these package-private factories,
	 * so a subclass in the same package can supply other implementations.
	 */
	BinderFeedsInteractor createFeedsInteractor() {
		return new BinderFeedsInteractorImpl();
	}

	BinderInteractor createBinderInteractor() {
		return new BinderInteractorImpl();
	}

	BinderFileFolderInteractor createFileFolderInteractor() {
		return new BinderFileFolderInteractorImpl();
	}

	@Override
	public void initialize(UserBinder data) {
		// Registered here and unregistered in cleanup(); bus events reach onSubscribeEvent while
		// registered.
		BusProvider.getInstance().register(this);
		this.binder = data;
		feedsInteractor = createFeedsInteractor();
		// binderObject has only the id at this point; the same instance is handed to the feeds
		// interactor here and to the file-folder interactor in onViewCreate().
		binderObject = new BinderObject();
		binderObject.setObjectId(binder.getBinderId());
		feedsInteractor.init(binderObject, this);
		binderInteractor = createBinderInteractor();
		fileFolderInteractor = createFileFolderInteractor();
		// The SDK chat controller is looked up by binder id and may be null; every customizer hook
		// below checks for that. The view reads handleAddButtonClick() before onViewCreate.
		chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBinderId(),
				"ChatController");
	}

	@Override
	public void setCopiedFeed(BinderFeed feed) {
		copiedFeed = feed;
	}

	@Override
	public void setCopiedFiles(List<BinderFile> files) {
		copiedFiles = files;
	}

	@Override
	public void setCopiedPages(List<BinderPage> pages) {
		copiedPages = pages;
	}

	@Override
    public void onBinderFeedsCreated(List<BinderFeed> feeds) {
        Log.d(TAG, "onBinderFeedsCreated()");
		// The view gets the added feeds and a recomputed pending-invite count only while attached,
		// but the read marking below runs either way.
		if (mView != null) {
			mView.notifyItemsAdded(feeds);
			refreshPendingInvites();
		}

        if (feeds != null && feeds.size() > 0) {
            // Only mark as read when a feed from someone else arrived
            for (BinderFeed feed : feeds) {
                if (!feed.isSentFromMyself()) {
                    clearUnreadMessages();
                    break;
                }
            }
        }
    }

	@Override
	public void onBinderFeedsUpdated(List<BinderFeed> feeds) {
		Log.d(TAG, "onBinderFeedsUpdated()");
		if (mView != null) {
			mView.notifyItemsUpdated(feeds);
			refreshPendingInvites();
		}
	}

	@Override
	public void onBinderFeedsDeleted(List<BinderFeed> feeds) {
		Log.d(TAG, "onBinderFeedsDeleted()");
		if (mView != null) {
			mView.notifyItemsDeleted(feeds);
		}
	}

	@Override
	public void cleanup() {
		super.cleanup();
		if (feedsInteractor != null) {
			feedsInteractor.cleanup();
			feedsInteractor = null;
		}

		if (binderInteractor != null) {
			binderInteractor.cleanup();
			binderInteractor = null;
		}

		if (fileFolderInteractor != null) {
			fileFolderInteractor.cleanup();
			fileFolderInteractor = null;
		}
		// With these fields null, events 118, 119 and 124 skip their copy and event 112 finds
		// nothing to email.
		copiedFeed = null;
		copiedPages = null;
		copiedFiles = null;
		shareResource = null;
		shareFile = null;
		this.pageElements.set(null);

		BusProvider.getInstance().unregister(this);
	}

	@Override
	public void onViewCreate(ChatView view) {
		// Must follow initialize(), which created the interactors used here. The progress shown is
		// hidden in onBinderLoadSuccess(), and both interactors get this presenter as callback
		// before load() starts.
		super.onViewCreate(view);
		showProgress();
		binderInteractor.init(this);
		binderInteractor.setOnTransactionCallback(this);
		fileFolderInteractor.init(binderObject, null, this);
		binderInteractor.load(binder, null);
	}

	@Override
	public String getFeedContentText(BinderFeed feed) {
		// Builds the system text for a feed from its numeric type: each case picks a string
		// resource and fills it with the actor name and, where the case needs them, affected user
		// names, file or folder names or the binder title. Unlisted types and unmatched statuses
		// give an empty string, while types 200 and 201 with a subtype other than 6 leave desc
		// null.
		String desc = null;
		String actorName = BinderFeedUtil.getActorName(feed);
		switch (feed.getType()) {
		case 200:
		case 201:
			int subtype = BinderFeedUtil.getFeedPageCreateSubType(feed);
			if (subtype == 6) {
				BinderResource res = feed.getResource();
				if (res != null && !TextUtils.isEmpty(res.getName())) {
					desc = ApplicationDelegate.getString(R.string.failed_to_generate_preview_pages, res.getName());
				} else {
					desc = ApplicationDelegate.getString(R.string.failed_to_generate_preview_page_for_this_file);
				}
			}
			break;
		case 500:
            BinderMember actorUser = feed.getActor();
            BinderMember effectUser = feed.getEffectedUser();
            // The joined text is used when the actor and affected user are the same or either one
            // is missing; otherwise an affected user with login type 100 picks Msg_Add_Bot and any
            // other gets the invite text listing every affected user, joined by ", ".
            if (actorUser == null || effectUser == null || StringUtils.equals(actorUser.getUserId(), effectUser.getUserId())) {
                desc = ApplicationDelegate.getString(R.string.joined, actorName);
            } else {
                if (effectUser.getLoginType() == 100) {
                    desc = ApplicationDelegate.getString(R.string.Msg_Add_Bot, actorName, BinderFeedUtil.getEffectUserName(feed));
                } else {
                    String effectedUsernames =
                            StringUtils.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
                    desc = ApplicationDelegate.getString(R.string.Msg_Invite_Binder_Member, actorName, effectedUsernames);
                }
            }
			break;
		case 501:
			desc = ApplicationDelegate.getString(R.string.Msg_Leave_Binder, actorName, BinderUtil.getDisplayTitle(binder));
			break;
		case 502:
			// Unlike case 500, an empty affected-name list falls back to the generic Member label,
			// so the invite text never shows an empty name slot.
			String effectedUsernames = StringUtils.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
			BinderMember member = feed.getEffectedUser();
			if (member != null && member.getLoginType() == 100) {
				desc = ApplicationDelegate.getString(R.string.Msg_Add_Bot, actorName, effectedUsernames);
			} else {
				if (TextUtils.isEmpty(effectedUsernames)) {
					effectedUsernames = ApplicationDelegate.getString(R.string.Member);
				}
				desc = ApplicationDelegate.getString(R.string.Msg_Invite_Binder_Member, actorName, effectedUsernames);
			}
			break;
		case 503:
			desc = ApplicationDelegate.getString(R.string.declined_to_join, actorName);
			break;
		case 504:
		case 505:
            BinderMember effectuser = feed.getEffectedUser();
            if (effectuser != null && effectuser.getLoginType() == 100) {
                desc = ApplicationDelegate.getString(R.string.feed_relationship_remove_bot, actorName, BinderFeedUtil.getEffectUserName(feed));
            } else {
                desc = ApplicationDelegate.getString(R.string.feed_relationship_remove, actorName, BinderFeedUtil.getEffectUserName(feed));
            }
			break;
		case 506:
			effectuser = feed.getEffectedUser();
			if (effectuser != null) {
				// Viewer is tested first and delegate only inside editor, so a delegate who is not
				// also an editor gets the generic x_changed_role text.
				if (effectuser.isViewer()) {
					desc = ApplicationDelegate.getString(R.string.x_changed_role_to_viewer, actorName, BinderFeedUtil.getEffectUserName(feed));
				} else if (effectuser.isEditor()) {
					if (effectuser.isDelegate()) {
						desc = ApplicationDelegate.getString(R.string.x_changed_role_to_delegate,  actorName, BinderFeedUtil.getEffectUserName(feed));
					} else {
						desc = ApplicationDelegate.getString(R.string.x_changed_role_to_editor, actorName, BinderFeedUtil.getEffectUserName(feed));
					}
				} else {
					desc = ApplicationDelegate.getString(R.string.x_changed_role, actorName, BinderFeedUtil.getEffectUserName(feed));
				}
			} else {
				desc = ApplicationDelegate.getString(R.string.x_changed_role, actorName, BinderFeedUtil.getEffectUserName(feed));
			}
			break;
		case 250:
			List<BinderFile> files = feed.getFiles();
			List<String> names = new ArrayList<>();
			// File names are joined with " , ", e.g. files a.pdf and b.png give "a.pdf , b.png" in
			// the feed_pages_delete text.
			for (BinderFile file : files) {
				names.add(file.getName());
			}
			String name = StringUtil.join(names, " , ");
			desc = ApplicationDelegate.getString(R.string.feed_pages_delete, actorName, name);
			break;
		case 101:
			desc = ApplicationDelegate.getString(R.string.renamed_this_binder_to, actorName);
			break;
		case 100:
			desc = ApplicationDelegate.getString(R.string.Msg_Create_Binder, actorName);
			break;
		case 240:
			// A page count of 1 or less uses the single-page text, while 3 gives viewed_pages
			// filled with 3.
			if (feed.getPageCount() > 1) {
                desc = ApplicationDelegate.getString(R.string.viewed_pages, feed.getPageCount());
            } else {
                desc = ApplicationDelegate.getString(R.string.viewed_a_page);
            }
			break;
		case 104:
            // The same feed type reads as recalled or deleted depending only on the enable_recall
            // flag.
            if (Flaggr.getInstance().isEnabled(R.bool.enable_recall)) {
                desc = ApplicationDelegate.getString(R.string.recalled_a_message, actorName);
            } else {
                desc = ApplicationDelegate.getString(R.string.deleted_a_message_, actorName);
            }
			break;
		case 700:
			String foldername = feed.getFolderName();
			desc = ApplicationDelegate.getString(R.string.created_a_folder_, actorName, foldername);
			break;
		case 701:
			String folderName = feed.getFolderName();
			desc = ApplicationDelegate.getString(R.string.renamed_a_folder_to, actorName, folderName);
			break;
		case 703:
			folderName = feed.getFolderName();
			desc = ApplicationDelegate.getString(R.string.deleted_a_folder_, folderName);
			break;
		case 270:
			String fileName = feed.getFeedFileName();
			desc = ApplicationDelegate.getString(R.string.renamed_a_file_, actorName,fileName);
			break;
		case 272:
			fileName = feed.getFileName();
			if (!TextUtils.isEmpty(fileName)) {
				desc = ApplicationDelegate.getString(R.string.moved_a_file_, fileName);
			} else {
				desc = ApplicationDelegate.getString(R.string.moved_a_file);
			}
			break;
		case 1110:
			String userNames =  StringUtils.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
			BinderMember delegate = feed.getDelegate();
			// A missing delegate or an empty full name becomes "", so the approved and rejected
			// formats still get four arguments.
			String delegateName = null;
			if (delegate != null) {
				delegateName = UserNameUtil.getActorFullName(delegate);
			}

			if (StringUtils.isEmpty(delegateName)) {
				delegateName = "";
			}
			int status = feed.getStatus();
			// Statuses 10, 20 and 30 pick the waiting, approved and rejected texts, and any other
			// status yields "".
			switch (status) {
				case 10:
					desc = ApplicationDelegate.getString(R.string.FR_remove_waiting_approval, actorName,
							userNames, BinderUtil.getDisplayTitle(binder));
					break;
				case 20:
					desc = ApplicationDelegate.getString(R.string.FR_remove_approved, actorName,
							userNames, BinderUtil.getDisplayTitle(binder), delegateName);
					break;
				case 30:
					desc = ApplicationDelegate.getString(R.string.FR_remove_rejected,
							actorName, userNames, BinderUtil.getDisplayTitle(binder), delegateName);
					break;
				default:
					desc = "";
					break;
			}
			break;
		// Same steps as case 1110 with the FR_invite texts in place of FR_remove.
		case 1100:
			userNames = StringUtils.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
			delegate = feed.getDelegate();
			delegateName = null;
			if (delegate != null) {
				delegateName = UserNameUtil.getActorFullName(delegate);
			}
			if (StringUtils.isEmpty(delegateName)) {
				delegateName = "";
			}
			status = feed.getStatus();
			switch (status) {
				case 10:
					desc = ApplicationDelegate.getString(R.string.FR_invite_waiting_approval,
							actorName, userNames, BinderUtil.getDisplayTitle(binder));
					break;
				case 20:
					desc = ApplicationDelegate.getString(R.string.FR_invite_approved,
							actorName, userNames, BinderUtil.getDisplayTitle(binder), delegateName);
					break;
				case 30:
					desc = ApplicationDelegate.getString(R.string.FR_invite_rejected,
							actorName, userNames, BinderUtil.getDisplayTitle(binder), delegateName);
					break;
				default:
					desc = "";
					break;
			}
			break;
		case 1210:
			// The bot user's login type decides the wording: 100 picks feed_bot_create, and
			// anything else, including no bot user, picks feed_integration_create.
			member = feed.getBotUser();
			if (member != null && member.getLoginType() == 100) {
				desc = ApplicationDelegate.getString(R.string.feed_bot_create, actorName);
			} else {
				desc = ApplicationDelegate.getString(R.string.feed_integration_create, actorName);
			}
			break;
		case 1211:
			member = feed.getBotUser();
			if (member != null && member.getLoginType() == 100) {
				desc = ApplicationDelegate.getString(R.string.feed_bot_delete, actorName);
			} else {
				desc = ApplicationDelegate.getString(R.string.feed_integration_delete, actorName);
			}
			break;
		case 1201:
			fileName = SignUtils.getSignatureFileName(feed);
			desc = ApplicationDelegate.getString(R.string.deleted, actorName, fileName);
			break;
		case 1202:
			fileName = feed.getFeedSignatureFileName();
			desc = ApplicationDelegate.getString(R.string.x_renamed_a_file_, actorName, fileName);
			break;
		case 606:
			fileName = BinderReferenceUtil.getFileName(feed.getTodoReference());
			desc = ApplicationDelegate.getString(R.string.x_removed_an_attachment_file_name, actorName, fileName);
			break;
		default:
			desc = "";
			break;
		}
		return desc;
	}

	@Override
	public boolean canAnnotate(BinderFeed feed) {
		// Annotation needs a binder, write access through canWrite() and a first page on the feed
		// that BinderPageUtil accepts; a missing first page gives false.
		if (binder == null) {
			return false;
		}
		boolean isAnnotationAvailable = false;
		if (!canWrite()) {
			isAnnotationAvailable = false;
		} else {
			BinderPage page = feed.getFirstPage();
			if (page != null) {
				isAnnotationAvailable = BinderPageUtil.isAnnotationAvailable(page);
			}
		}
		return isAnnotationAvailable;
	}

	@Override
	public String getBinderDescription(BinderFeed feed) {
		// The owner name comes from binderObject and is "" until that object has an owner with a
		// non-empty name; the date is the feed timestamp with day and year only.
		String owner = null;
		if (binderObject.getOwner() != null) {
			owner = binderObject.getOwner().getName();
		}
		String strStartTime = DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), feed.getTimestamp(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
		return ApplicationDelegate.getString(R.string.This_conversation_was_initiated_by,
				TextUtils.isEmpty(owner) ? "" : owner, strStartTime);
	}

	@Override
	public void sendTypeIndication() {
		// Both callbacks are empty, so the outcome of the typing indication is not reported
		// anywhere.
		if (binderInteractor != null) {
			binderInteractor.sendTypingIndication(new Interactor.Callback<Void>() {

				@Override
				public void onCompleted(Void aVoid) {

				}

				@Override
				public void onError(int errorCode, String errorMessage) {

				}
			});
		}
	}

	@Override
	public void setSendNotificationOff(boolean off) {
		if (binderInteractor != null) {
			binderInteractor.setSendNotificationOff(off);
		}
	}

	@Override
	public void createBinderTodoWithMessage(String message, List<String> mentionedUserIds) {
		createTodo(message, null, mentionedUserIds);
	}

	@Override
	public void createUrlFile(String url, BinderFolder inFolder, String defaultName) {
		// A fresh import interactor bound to binderObject makes the file; success needs no action
		// here, and errors are only logged.
		FileImportInteractor interactor = new FileImportInteractorImpl();
		interactor.init(binderObject);
		interactor.createUrlFile(inFolder, url, defaultName, false, new Interactor.Callback<BinderFile>() {
			@Override
			public void onCompleted(BinderFile response) {
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Log.e(TAG, "createUrlFile errorCode = {}, message = {}", errorCode, errorMessage);
			}
		});
	}

	@Override
	public void createCommentOffline(String markdown,
			String mediaPath,
			long duration,
			String channelId,
			List<String> mentionedUserIds) {
		if (feedsInteractor != null) {
			// Each filter-map key is applied as a regular expression through String.replaceAll, in
			// the map's iteration order, and the filtered text is what gets sent. The unfiltered
			// markdown goes along only when filtering changed something; if no key matches, text
			// equals the input and null is passed.
			String rawMarkdown = markdown;
			String text = markdown;
			Map<String, String> filterMap = BBCodeMaps.getFilterMap();
			for (Map.Entry<String, String> item : filterMap.entrySet()) {
				text = text.replaceAll(item.getKey(), item.getValue());
			}
			if (text.equals(rawMarkdown)) {
				rawMarkdown = null;
			}
			feedsInteractor.sendTextMessage(text, rawMarkdown, mentionedUserIds, new Interactor.Callback<Void>() {
				@Override
				public void onCompleted(Void response) {

				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, errorMessage);
				}
			});
		}
	}

	@Override
	public void updateCommentOffline(@NonNull BinderFeed feed, String content, List<String> mentionedUserIds) {
		if (feedsInteractor != null) {
			// Same filtering as createCommentOffline(), except that an unchanged text passes ""
			// instead of null as the raw markdown.
			String rawMarkdown = content;
			String text = content;
			Map<String, String> filterMap = BBCodeMaps.getFilterMap();
			for (Map.Entry<String, String> item : filterMap.entrySet()) {
				text = text.replaceAll(item.getKey(), item.getValue());
			}
			if (text.equals(rawMarkdown)) {
				rawMarkdown = "";
			}
			feedsInteractor.updateTextMessage(feed,
					text, rawMarkdown, mentionedUserIds, new Interactor.Callback<Void>() {
						@Override
						public void onCompleted(Void response) {

						}

						@Override
						public void onError(int errorCode, String errorMessage) {
							Log.e(TAG, "updateCommentOffline errorCode = {}, message = {}", errorCode, errorMessage);
						}
					});
		}
	}

	@Override
	public void setForwardTodo(BinderTodo forwardTodo) {
		this.forwardTodo = forwardTodo;
	}

	@Subscribe
	public void onSubscribeEvent(ActionEvent e) {
		// Each case reads its inputs from the event's arguments Bundle, source and tag as the
		// posting side set them, and acts only when its staged item and interactor are present.
		switch (e.getId()) {
		case 112: {
            // Recipients are the invitees' emails. Type 2 emails the public view url of
            // shareResource through binderInteractor; type 1 emails one for shareFile through a
            // new file-folder interactor. Each staged item is cleared once its request ends,
            // either way.
            int type = e.getArguments().getInt("email_public_link_type");
            List<ContactInfo<?>> inviteeList = (List<ContactInfo<?>>) e.getSource();
            e.getArguments().getString("email_public_link_url");
            List<String> emails = new ArrayList<>();
            if (inviteeList != null) {
                for (ContactInfo<?> invite : inviteeList) {
                    emails.add(invite.getEmail());
                }
            }
            if (type == 2) {
                if (binderInteractor != null && shareResource != null) {
                    binderInteractor.emailPublicViewUrl(shareResource, emails, null,
                            new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.d(TAG, "emailPublicViewUrl onCompleted");
									shareResource = null;
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode,
                                            errorMessage);
									shareResource = null;
                                }
                            });
                }
            } else if (type == 1) {
                if (shareFile == null) {
                    return;
                }
                BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                interactor.init(binderObject, null, null);
                List<BinderFile> files = new ArrayList<>();
                files.add(shareFile);
                interactor.emailPublicViewUrl(null, files, null, emails, null, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.d(TAG, "emailPublicViewUrl onCompleted");
                        shareFile = null;
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMessage);
                        shareFile = null;
                    }
                });
            }
			break;
		}
        case 114: {
            final UserBinder targetBinder = (UserBinder) e.getSource();
            String content = null;
            // The text comes from the tag Bundle under "data"; nothing is sent when it is missing
            // or empty, or when the event carries no target binder.
            Bundle bFeedContent = (Bundle) e.getTag();
            if (bFeedContent != null) {
                content = bFeedContent.getString("data");
            }
            if (targetBinder == null || TextUtils.isEmpty(content)) {
                return;
            }
            Log.d(TAG, "chat copy \"{}\" to binder {}:", content, targetBinder.getName());
            BinderObject destBinder = new BinderObject();
            destBinder.setObjectId(targetBinder.getBinderId());
            // The temporary binder interactor loads the target binder and is cleaned up right
            // after the send starts, without waiting for its callback; the progress shown is
            // hidden on either outcome.
            BinderInteractor tempBinderInteractor = new BinderInteractorImpl();
            tempBinderInteractor.init(null);
            tempBinderInteractor.load(targetBinder.getBinderId(), null);
            // A separate feeds interactor bound to the target binder sends the message.
            BinderFeedsInteractor targetFeedsInteractor = new BinderFeedsInteractorImpl();
            targetFeedsInteractor.init(destBinder, null);
            showProgress();
            targetFeedsInteractor.forwardTextMessage(content, null, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "forwardTextMessage errorCode = {}, message = {}", errorCode, errorMessage);
                    hideProgress();
                }
            });
            tempBinderInteractor.cleanup();
            break;
        }
        case 115: {
            final UserBinder target = (UserBinder) e.getSource();
            // The pending todo is dropped when the event carries no target binder.
            if (forwardTodo == null || target == null) {
                forwardTodo = null;
                return;
            }
            Log.d(TAG, "todo copy to binder: {}", target.getName());
            showProgress();
            TodoProfileInteractor todoProfileInteractor = new TodoProfileInteractorImpl();
            todoProfileInteractor.init(forwardTodo, null);
            todoProfileInteractor.copyTodo(target, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    forwardTodo = null;
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "copyTodo errorCode = {}, message = {}", errorCode, errorMessage);
                    forwardTodo = null;
                    hideProgress();
                }

            });
            break;
        }
		case 118: {
			// Only action_module 2 is handled, and only while binderObject and staged pages both
			// exist; any other module leaves copiedPages in place.
			int actionID = e.getArguments().getInt("action_module");
			if (actionID == 2 && binderObject != null && copiedPages != null) {
                // A missing BinderFolderVO leaves binderFolder null, and copyPages receives it as
                // is.
                BinderFolderVO binderFolderVO =
                        Parcels.unwrap(e.getArguments().getParcelable("BinderFolderVO"));
                BinderFolder binderFolder = null;
                if (binderFolderVO != null) {
                    binderFolder = binderFolderVO.toBinderFolder();
                }
                final UserBinder targetBinder = (UserBinder) e.getSource();
                if (targetBinder == null) {
                    copiedPages = null;
                    return;
                }
                BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                interactor.init(binderObject, null, null);
                interactor.copyPages(copiedPages, targetBinder, binderFolder, true, false,
                        new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                if (mView != null) {
                                    // isCurrentBinder() tells the view whether the copy landed in
                                    // this same chat.
                                    mView.onCopyFeedResourceSuccess(targetBinder, isCurrentBinder(targetBinder));
                                }
                                copiedPages = null;
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "copyPages errorCode = {}, message = {}", errorCode, errorMessage);
                                if (mView != null) {
                                    mView.onCopyFeedResourceFailed();
                                }
                                copiedPages = null;
                            }
                        });
            }
            break;
		}
		case 119: {
			int actionID = e.getArguments().getInt("action_module");
			// Same flow as case 118 for a single staged feed, copied through the long-lived feeds
			// interactor rather than a new one.
			if (actionID == 2 && feedsInteractor != null && copiedFeed != null) {
                BinderFolderVO binderFolderVO =
                        Parcels.unwrap(e.getArguments().getParcelable("BinderFolderVO"));
                BinderFolder binderFolder = null;
                if (binderFolderVO != null) {
                    binderFolder = binderFolderVO.toBinderFolder();
                }
                final UserBinder targetBinder = (UserBinder) e.getSource();
                if (targetBinder == null) {
                    copiedFeed = null;
                    return;
                }
                feedsInteractor.copyFeedResource(copiedFeed, targetBinder, binderFolder, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        if (mView != null) {
                            mView.onCopyFeedResourceSuccess(targetBinder, isCurrentBinder(targetBinder));
                        }
                        copiedFeed = null;
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, errorMessage);
                        if (mView != null) {
                            mView.onCopyFeedResourceFailed();
                        }
                        copiedFeed = null;
                    }
                });
            }
            break;
		}
		case 120: {
			// Acts only for requests marked as coming from "CHAT".
			Bundle arguments = e.getArguments();
			if (arguments != null && "CHAT".equals(arguments.getString("REQUEST_FROM")) && mView != null) {
				mView.addPageButtonClicked();
			}
		}
		case 128: {
			// Scrolls the list to the feed carried as the event source, when a view is attached.
			BinderFeed feed = (BinderFeed) e.getSource();
			if (feed != null && mView != null) {
				mView.scrollToFeed(feed);
			}
			break;
		}
		case 123: {
			// The files uploadFiles hands on for this chat go up into its binder.
			Bundle arguments = e.getArguments();
			if (arguments != null && "CHAT".equals(arguments.getString("REQUEST_FROM")) && feedsInteractor != null) {
				List<String> paths = (List<String>) e.getTag();
				// The host's upload listener, if set, first hears the combined size of all paths;
				// files of 1000 and 2500 bytes give 3500, and File.length() counts a missing path
				// as 0. Each path is then uploaded on its own, and each failure is shown as an
				// error.
				if (chatController != null && chatController.getUploadFilesDataEventListener() != null) {
					long totalSize = 0;
					for (String path : paths) {
						totalSize += new File(path).length();
					}
					chatController.getUploadFilesDataEventListener().onEvent(new UploadFilesData(totalSize, paths));
				}
				for (String path : paths) {
					feedsInteractor.uploadFile(path, new Interactor.Callback<Void>() {
						@Override
						public void onCompleted(Void response) {
						}

						@Override
						public void onError(int errorCode, String errorMessage) {
							Log.e(TAG, "uploadFile errorCode = {}, message = {}", errorCode, errorMessage);
							showError(errorMessage);
						}
					});
				}
			}
			break;
		}
		case 124: {
			int actionID = e.getArguments().getInt("action_module");
			if (actionID == 2) {
                BinderFolderVO binderFolderVO =
                        Parcels.unwrap(e.getArguments().getParcelable("BinderFolderVO"));
                BinderFolder binderFolder = null;
                if (binderFolderVO != null) {
                    binderFolder = binderFolderVO.toBinderFolder();
                }
                // Here the null-target check comes before the staged-files check, so a 124 event
                // with module 2 and no target clears copiedFiles even when no copy would start.
                // The enable_suppress_feed_for_copy_file flag is passed straight to copyFiles.
                final UserBinder targetBinder = (UserBinder) e.getSource();
                if (targetBinder == null) {
                    copiedFiles = null;
                    return;
                }
                if (fileFolderInteractor != null && copiedFiles != null) {
                    boolean suppressFeedEnabled =
                            Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                    fileFolderInteractor.copyFiles(copiedFiles, targetBinder, binderFolder, suppressFeedEnabled, false,
                            new Interactor.Callback<List<BinderFile>>() {
                                @Override
                                public void onCompleted(List<BinderFile> response) {
                                    if (mView != null) {
                                        mView.onCopyFeedResourceSuccess(targetBinder, isCurrentBinder(targetBinder));
                                    }
                                    copiedFiles = null;
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, errorMessage);
                                    if (mView != null) {
                                        mView.onCopyFeedResourceFailed();
                                    }
                                    copiedFiles = null;
                                }
                            });
                }
            }
            break;
		}
		default:
			break;
		}
	}

	@Override
	public void requestFilePublicViewUrlForShare(final BinderFile file, final List<BinderPage> pages) {
		if (file == null) {
			return;
		}
		if (mView != null) {
			mView.showProgress();
		}
		shareFile = file;

		BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
		interactor.init(binderInteractor.getBinder(), null, null);
		interactor.requestPublicViewUrl(Arrays.asList(file), pages, new OnRequestPublicViewUrlCallback() {

			@Override
			public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
				if (mView != null) {
					mView.hideProgress();
					mView.onPageRequestPublicViewUrlSuccess(file, pages, viewUrl, pictureUrl, downloadUrl);
				}
			}

			@Override
			public void onRequestPublicViewUrlFailed(int code, String message) {
				Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", code, message);
				if (mView != null) {
					mView.hideProgress();
					mView.onPageRequestPublicViewUrlFailed(code, message);
				}
			}
		});
	}

	@Override
	public void requestBinderEmailAddress() {
		// The view gets the email only while binderInteractor exists; after cleanup() nothing
		// happens.
		if (binderInteractor != null) {
			String email = binderInteractor.getBinderEmail();
			if (mView != null) {
				mView.showBinderEmail(email);
			}
		}
	}

	@Override
	public void updateDescription(String description) {
		if (binderInteractor != null) {
			binderInteractor.updateDescription(description, null);
		}
	}

	@Override
	public void setFavorite(@NonNull BinderFeed feed, boolean favorite) {
		if (feedsInteractor != null) {
			// Progress is shown before the request and hidden on success or error.
			showProgress();
			feedsInteractor.setFavorite(feed, favorite, new Interactor.Callback<Void>() {

				@Override
				public void onCompleted(Void response) {
					hideProgress();
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Log.e(TAG, "setFavorite errorCode = {}, message = {}", errorCode, errorMessage);
					hideProgress();
				}
			});
		}
	}

	@Override
	public void createTodo(String title, String description, List<String> mentionedUserIds) {
		if (feedsInteractor != null) {
			feedsInteractor.createTodo(title, description, mentionedUserIds, new Interactor.Callback<BinderTodo>() {

				@Override
				public void onCompleted(BinderTodo response) {

				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Log.e(TAG, "createTodo errorCode = {}, message = {}", errorCode, errorMessage);
				}
			});
		}
	}

	@Override
	public void createVoiceMessageFeed(String path) {
		if (feedsInteractor != null) {
			// The feed is created locally and handed to the view to start recording;
			// sendVoiceMessage() takes such a feed as audioFeed together with the recorded file.
			BinderFeed binderFeed = feedsInteractor.createVoiceMessageFeed(path);
			if (mView != null) {
				mView.startRecording(binderFeed);
			}
		}
	}

	@Override
	public void sendVoiceMessage(BinderFeed audioFeed, String filePath, long duration, String description) {
		if (feedsInteractor != null) {
			feedsInteractor.sendVoiceMessage(audioFeed, filePath, duration, description,
					new Interactor.Callback<Void>() {

						@Override
						public void onCompleted(Void response) {
							Log.d(TAG, "sendVoiceMessage success");
						}

						@Override
						public void onError(int errorCode, String errorMessage) {
							Log.e(TAG, "sendVoiceMessage errorCode = {}, message = {}", errorCode, errorMessage);
						}

					});
		}
	}

	@Override
	public void deletePageFeed(BinderFeed feed) {
		// A feed with a non-empty resource name also deletes its resource; a null or empty name
		// deletes only the feed.
		if (feed != null) {
			String fileName = feed.getResourceName();
			if (fileName != null && fileName.length() > 0) {
				deleteFeed(feed, true);
			} else {
				deleteFeed(feed, false);
			}
		}
	}

	@Override
	public void deleteFeed(@NonNull BinderFeed feed, boolean deleteResource) {
		if (feed == null) {
			return;
		}
		if (feedsInteractor != null) {
			feedsInteractor.deleteFeed(feed, deleteResource, new Interactor.Callback<Void>() {

				@Override
				public void onCompleted(Void response) {

				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Log.e(TAG, "deleteFeed errorCode = {}, message = {}", errorCode, errorMessage);
				}
			});
		}

	}

	@Override
	public void fetchPublicViewUrlForShare(final BinderFeed feed, BinderResource resource) {

		if (binderInteractor != null) {
			// shareResource is set before the request and kept after it, so event 112 with type 2
			// can email this resource; only that event or cleanup() clears it.
			shareResource = resource;
			showProgress();
			binderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {

				@Override
				public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
					Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl,
							pictureUrl, downloadUrl);
					if (mView != null) {
						mView.onResourceRequestPublicViewUrlSuccess(feed, viewUrl, pictureUrl, downloadUrl);
					}
					hideProgress();
				}

				@Override
				public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
					Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, errorMessage);
					if (mView != null) {
						mView.onResourceRequestPublicViewUrlFailed(errorCode, errorMessage);
					}
					hideProgress();
				}
			});
		}
	}

	@Override
	public BinderResource getShareResource() {
		return shareResource;
	}

	private boolean isCurrentBinder(UserBinder openedBinder) {
		// Same object first, then BinderUtil's comparison; a null binder gives false.
		if (openedBinder != null) {
			if (openedBinder == binder) {
				return true;
			} else {
				return BinderUtil.isSameUserBinder(binder, openedBinder);
			}
		} else {
			return false;
		}
	}

	@Override
	public List<BinderPageElement> getPageElements(BinderPage page) {
		// A new page interactor subscribes to the page's elements and its completion stores the
		// list in pageElements. The method returns whatever that reference holds at return time,
		// which is the new list only if the callback ran during subscribeElements.
		PageProfileInteractor interactor = new PageProfileInteractorImpl();
		interactor.init(page, null);
		interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
			@Override
			public void onCompleted(List<BinderPageElement> response) {
				pageElements.set(response);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, errorMessage);
			}
		});
		return pageElements.get();
	}

	@Override
	public void requestDownloadUrl(final String downloadPath, final BinderResource resource) {
		// The public-view request only supplies a token; the url handed to the view is the board
		// path built from the domain, this binder's id and downloadPath. A null resource or a
		// missing binderInteractor does nothing.
		if (resource == null) {
			return;
		}
		final String fileName = resource.getName();
		if (binderInteractor != null) {
			showProgress();
			binderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {

				@Override
				public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
					Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl,
							pictureUrl, downloadUrl);
					// Reuse the access token of the public download url for the board url
					String boardUrl = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + binder.getBinderId() + downloadPath;
					// Everything from the last "&t=" on is appended, e.g. ".../dl?x=1&t=abc" gives
					// "&t=abc", so the result is domain + "/board/" + binder id + downloadPath + "&t=abc".
					String token = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
					boardUrl = boardUrl + token;
					if (mView != null) {
						mView.onRequestDownloadUrlSuccess(boardUrl, fileName);
					}
					hideProgress();
				}

				@Override
				public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
					Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, errorMessage);
					if (mView != null) {
						mView.onRequestDownloadUrlFailed(errorCode, errorMessage);
					}
					hideProgress();
				}
			});
		}
	}

	@Override
	public void requestDownloadUrl(final String downloadPath, final List<BinderPage> pages, boolean original) {
		if (pages == null || pages.isEmpty()) {
			return;
		}
		// Only the first page names the download: its file name, or else its sequence number. With
		// original false the name is cut at its first dot and ".pdf" added, e.g. "report.v2.docx"
		// becomes "report.pdf".
		BinderPage page = pages.get(0);

		BinderFile file = page.getFile();
		String name = null;
		if (file != null) {
			name = file.getName();
		}
		if (TextUtils.isEmpty(name)) {
			name = String.valueOf(page.getSequence());
		}
		// Type 70 pages get ".mp4", e.g. "clip" becomes "clip.mp4"; with original false the cut at
		// the first dot then turns it into "clip.pdf".
		if (page.getType() == 70) {
			name = name + ".mp4";
		}

		if (!original) {
			if (name.contains(".")) {
				name = name.substring(0, name.indexOf("."));
			}
			name += ".pdf";
		}
		final String fileName = name;
		if (mView != null) {
			mView.showProgress();
		}

		BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
		interactor.init(binderInteractor.getBinder(), null, null);
		interactor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {

			@Override
			public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
				Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl,
						pictureUrl, downloadUrl);
				String boardUrl = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + binder.getBinderId() + downloadPath;
				// Same token rule as the resource overload: everything from the last "&t=" of the
				// download url is appended to the board url.
				String token = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
				boardUrl = boardUrl + token;
				if (mView != null) {
					mView.hideProgress();
					mView.onRequestDownloadUrlSuccess(boardUrl, fileName);
				}
			}

			@Override
			public void onRequestPublicViewUrlFailed(int code, String message) {
				Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", code, message);
				if (mView != null) {
					mView.hideProgress();
					mView.onRequestDownloadUrlFailed(code, message);
				}
			}
		});
	}

	@Override
	public boolean isOwner() {
		if (binder != null) {
			return binder.isOwner();
		}
		return false;
	}

	@Override
	public void clearUnreadMessages() {
		// Called on new feeds from others, on becoming up to date and in setFront(true), so feeds
		// that arrived while in the background are marked read when the chat returns to the front.
		if (binder != null && isFront) {
            binder.markAsRead(null);
        }
	}

	@Override
	public boolean handleAddButtonClick() {
		boolean handledByCustomizer = false;
		// When the host set an add-files listener, this binder becomes the customizer's upload
		// target and true is returned; otherwise the click is left to the caller.
		if (binder != null && chatController != null && chatController.getAddFilesActionListener() != null) {
			MXUICustomizer.setResourceUploader(binderObject, null);
			handledByCustomizer = true;
		}
		return handledByCustomizer;
	}

	@Override
	public boolean handleShareResource(String viewUrl, String pictureUrl, String downloadUrl) {
		boolean handledByCustomizer = false;
		// Only viewUrl and downloadUrl go into ShareData for the host's share listener.
		if (binder != null && chatController != null && chatController.getShareActionListener() != null) {
			chatController.getShareActionListener().onAction(null, new ShareData(viewUrl, downloadUrl));
			handledByCustomizer = true;
		}
		return handledByCustomizer;
	}

	@Override
	public boolean handleShareResourceFailed(int code, String message) {
		// Uses the customizer's static callback, so it works without a chat controller.
		ShareResourceCallback callback = MXUICustomizer.getShareResourceCallback();
		if (callback != null) {
			callback.shareResourceFailed(code, message);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean handleUserProfile(BinderMember member) {
		// The host's avatar listener gets the member wrapped as a UserImpl; a null member or no
		// listener leaves the click to the caller.
		boolean handledByCustomizer = false;
		if (member != null && binder != null && chatController != null
				&& chatController.getMemberAvatarClickedActionListener() != null) {
			chatController.getMemberAvatarClickedActionListener().onAction(null, new UserImpl(member));
			handledByCustomizer = true;
		}
		return handledByCustomizer;
	}

	@Override
	public void onBinderLoadSuccess(final boolean isUpToDate) {
		hideProgress();
		// An out-of-date load adds a loading footer, which onBinderUpToDate() removes.
		if (!isUpToDate && mView != null) {
			mView.addLoadingFootView();
		}

		if (feedsInteractor != null) {
			// The full feed list replaces the view's items, and isUpToDate is passed along so the
			// view knows whether more may follow.
			feedsInteractor.subscribeAllFeeds(new Interactor.Callback<Collection<BinderFeed>>() {

				@Override
				public void onCompleted(Collection<BinderFeed> feeds) {
					if (mView != null) {
						mView.setListItems(isUpToDate, new ArrayList<>(feeds));
						refreshPendingInvites();
					}
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Log.e(TAG, "Error when subscribeAllFeeds: errorCode = {}, message = {}", errorCode, errorMessage);
				}
			});
		}

		if (binderInteractor != null) {
			binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {

				@Override
				public void onCompleted(Map<String, Object> caps) {
					// Values are cast directly: has_board_owner_delegate must hold a Boolean and
					// tags a map of strings for the has* methods. Missing keys keep earlier
					// values.
					if (caps.containsKey("has_board_owner_delegate")) {
						ownerHasDelegate = (Boolean) caps.get("has_board_owner_delegate");
					}
					if (caps.containsKey("tags")) {
						tags = (Map) caps.get("tags");
					}

				}

				@Override
				public void onError(int errorCode, String errorMessage) {
				}
			});

			binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {

				@Override
				public void onCompleted(List<BinderMember> response) {
					if (mView != null) {
						mView.reloadBinderMembers(response);
					}
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
				}
			});

			// Makes its own fetchOwnerCap call for the three privilege sets, separate from the one
			// above.
			fetchBinderMemberPrivileges();

			binderInteractor.fetchBots(new Interactor.Callback<List<Bot>>() {
				@Override
				public void onCompleted(List<Bot> response) {
					if (mView != null) {
						mView.reloadBots(response);
					}
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
				}
			});

			refreshSendChatUI();
		}
		if (fileFolderInteractor != null) {
			fileFolderInteractor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
				@Override
				public void onCompleted(List<SignatureFile> response) {
					Log.i(TAG, "subscribeSignatureFiles onCompleted() called with: size = {}",
							response == null ? 0 : response.size());
					// The whole list is replaced here, and the onSignatureFiles* callbacks later
					// edit this same list in place before recounting.
					signatureFiles = response;
					updatePendingSignCount();
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Log.e(TAG, "subscribeSignatureFiles() - onError() called with:"
							    + " errorCode = {}, message = {}",
							errorCode,
							errorMessage);
				}
			});
		}

		// The transaction list is replaced and the pending count redrawn from it; later changes
		// come through the onBinderTransactions* callbacks set in onViewCreate().
		binderInteractor.subscribeTransactions(new Interactor.Callback<List<BinderTransaction>>() {
			@Override
			public void onCompleted(List<BinderTransaction> response) {
				Log.i(TAG, "subscribeTransactions: size={}", response == null ? 0 : response.size());
				transactions = response;
				updatePendingTransactionCount();
			}

			@Override
			public void onError(int errorCode,  String errorMessage) {
				Log.e(TAG, "subscribeTransactions(): errorCode = {}, message = {}", errorCode, errorMessage);
			}
		});
	}

	@Override
	public void onBinderLoadFailed(int code, String message) {
		// A failed load shows zero pending invites.
		if (mView != null) {
			mView.showPendingInvites(0);
		}
	}

	@Override
	public void onBinderUpToDate() {
		// Ends the loading state that an out-of-date load began and marks the chat read, subject
		// to isFront.
		if (mView != null) {
			mView.removeLoadingFootView();
			mView.updateListUI();
		}
		clearUnreadMessages();
	}

	@Override
	public void onBinderMembersCreated(List<BinderMember> members) {
		membersChanged(ChangedChatMemberInfo.ChangedStatus.JOINED, members);
	}

	@Override
	public void onBinderMembersUpdated(List<BinderMember> members) {
		// Only the first member flagged as myself is handled: event 153 carries it on the bus, the
		// send bar is redone from canWrite() and the invite count is recomputed. The list is
		// redrawn for any non-null member list.
		membersChanged(ChangedChatMemberInfo.ChangedStatus.UPDATED, members);
		if (members != null) {
			for (BinderMember m : members) {
				if (m.isMyself()) {
					ActionEvent event = new ActionEvent(153);
					event.setTag(m);
					BusProvider.getInstance().post(event);
					refreshSendChatUI();
					refreshPendingInvites();
					break;
				}
			}
			if (mView != null) {
				mView.notifyListDataChanged();
			}
		}
	}

	@Override
	public void onBinderMembersDeleted(List<BinderMember> members) {
		membersChanged(ChangedChatMemberInfo.ChangedStatus.LEFT, members);
		// After members leave, checkMyselfInBinder() leaves the chat if the current user is no
		// longer among the members.
		checkMyselfInBinder();
	}

	/** The "@" list takes the members as they are now, and the host's members listener hears the change. */
	private void membersChanged(ChangedChatMemberInfo.ChangedStatus status, List<BinderMember> members) {
		// The mention list is reloaded before the host is told.
		reloadMentionList();
		if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
			List<ChangedChatMemberInfo> changed = new ArrayList<>();
			// Each member becomes one ChangedChatMemberInfo, and all of them carry the same
			// status.
			for (BinderMember member : members) {
				changed.add(new ChangedChatMemberInfo(status, new UserImpl(member)));
			}
			chatController.getOnMembersChangedEventListener().onEvent(changed);
		}
	}

	@Override
	public void onBinderThumbnailUpdated() {

	}

	@Override
	public void onBinderUpdated() {
		if (mView != null) {
			mView.notifyListDataChanged();
		}
	}

	@Override
	public void onBinderDeleted() {

	}

	@Override
	public void onBinderLoadError(int code, String message) {

	}

	@Override
	public void onBinderUpToDateFailed(int code, String message) {

	}

	@Override
	public void onBinderMemberTyping(BinderMember member, long time) {
		Log.d(TAG, "ChatPresenter onBinderMemberTyping");
		if (mView != null) {
			mView.updateTypingIndicator(member, time);
		}
	}

	@Override
	public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
		if (mView != null) {
			mView.onUserEnterBinder(status);
		}
	}

	@Override
	public void joinMeet(UserBinder meet) {
		// Returns when a meet is already in progress or the meet has no session key. The progress
		// shown is hidden on success or failure, and success opens the joined meet.
		if (LiveMeetManager.isMeetInProgress()) {
			Log.w(TAG, "startScheduledMeet(), meet already started!");
			return;
		}

		Log.d(TAG, "joinMeet meetId {}", meet.getSessionKey());
		if (TextUtils.isEmpty(meet.getSessionKey())) {
			return;
		}

		showProgress();
		LiveMeetManager.getInst().joinMeet(meet.getSessionKey(), new LiveMeetManager.OnMeetJoinCallback() {
			@Override
			public void onMeetJoined(String meetId) {
				if (mView != null) {
					mView.navigateToMeet(meetId);
				}
				hideProgress();
			}

			@Override
			public void onMeetJoinFailed(int errCode, String errMsg) {
				hideProgress();
			}

			@Override
			public void onPersonalRoomJoined(LiveMeetManager.RoomStatus status) {
			}
		}, null);
	}

	@Override
	public void startScheduledMeet(UserBinder meet) {
		// Same guard as joinMeet() but without the session-key check; success opens the started
		// meet.
		if (LiveMeetManager.isMeetInProgress()) {
			Log.w(TAG, "startScheduledMeet(), meet already started!");
			return;
		}

		showProgress();
		LiveMeetManager.getInst().startScheduledMeet(meet, null, new LiveMeetManager.OnMeetStartCallback() {
			@Override
			public void onMeetStarted(String meetId) {
				if (mView != null)
					mView.navigateToMeet(meetId);

				hideProgress();
			}

			@Override
			public void onMeetStartFailed(int errCode, String errMsg) {
				hideProgress();
			}
		}, null);
	}

	@Override
	public void cancelUploading(@NonNull BinderFeed feed) {
		// Results are only logged.
		if (feedsInteractor != null) {
			feedsInteractor.cancelUploadingFeed(feed, new Interactor.Callback<Void>() {
				@Override
				public void onCompleted(Void response) {
					Log.d(TAG, "cancelUploading(), success!");
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Log.e(TAG, "cancelUploading(), errorCode={}, message={}", errorCode, errorMessage);
				}
			});
		}
	}

	@Override
	public boolean canWrite() {
		// False until initialize() has run and again after cleanup().
		if (binderInteractor != null) {
			return binderInteractor.canWrite();
		} else {
			return false;
		}
	}

	@Override
	public void uploadFiles(List<String> pathList) {
		if (pathList != null && pathList.size() > 0) {
			// Upload goes through bus event 123 instead of a direct call. Every ActionEvent
			// subscriber receives it, and onSubscribeEvent uploads the paths into this binder when
			// a feeds interactor exists.
			final ActionEvent event = new ActionEvent(null, 123);
			Bundle argument = new Bundle();
			argument.putString("REQUEST_FROM", "CHAT");
			event.setArguments(argument);
			event.setTag(pathList);
			BusProvider.getInstance().post(event);
		}
	}

	@Override
	public void uploadOpenInFiles(UserBinder openInBinder) {
		if (openInBinder == null) {
			return;
		}
		UserBinder currentBinder = ApplicationDelegate.getInstance().getOpenedBinder();
		List<Uri> uris = ApplicationDelegate.getInstance().getOpenInUris();
		// Shared-in uris are used only when the given binder matches the opened binder set by
		// setFront(); otherwise they stay stored. A weblink becomes a url file, any other web url
		// a text message, a file uri is used by its path, and other uris are copied into the cache
		// directory first.
		if (uris != null && !uris.isEmpty() && currentBinder != null &&
				BinderUtil.isSameUserBinder(openInBinder, currentBinder)) {
			// Convert the Uris into the temp files, and upload them to current binder.
			List<String> pathList = new ArrayList<>();
			ContentResolver contentResolver = ApplicationDelegate.getContentResolver();
			if (contentResolver != null) {
				for (Uri uri : uris) {
					// isWeblink is tested before the WEB_URL pattern, so a uri passing both
					// becomes a url file, not a message.
					if (com.belrazo.binder.ui.util.StringUtils.isWeblink(uri.toString())) {
						createUrlFile(uri.toString(), null, uri.toString());
					} else if (Patterns.WEB_URL.matcher(uri.toString()).matches()) {
						createCommentOffline(uri.toString(), null, 0, null, null);
					} else {
						String filePath = null;
					if (uri.getScheme().equals("file")) {
						filePath = uri.getPath();
					} else {
						// An IOException on any step skips only this uri; the loop continues with
						// the others.
						try {
							String fileNameFromUri = getDisplayName(contentResolver, uri);
							File outputFile = null;
							File outputDir = ApplicationDelegate.getContext().getCacheDir();
							// The provider's display name is kept when resolveCacheFile() accepts
							// it. Otherwise a temp file named with prefix "share" takes its
							// extension from the mime type, e.g. image/png gives ".png".
							if (!TextUtils.isEmpty(fileNameFromUri)) {
								outputFile = resolveCacheFile(outputDir, fileNameFromUri);
							}
                            if (outputFile == null) {
                                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                                String fileExt =
                                        "." + mimeTypeMap.getExtensionFromMimeType(contentResolver.getType(uri));
                                outputFile = File.createTempFile("share", fileExt, outputDir);
                            }
                            InputStream inputStream = contentResolver.openInputStream(uri);

                            FileUtils.copyInputStreamToFile(inputStream, outputFile);
                            filePath = outputFile.getAbsolutePath();
                        } catch (IOException e) {
                            Log.e(TAG, "Error when create temp file", e);
                        }
                    }
                    // Only uris that produced a path are uploaded; weblinks and web urls were
                    // handled above and add none.
                    if (!TextUtils.isEmpty(filePath)) {
                        pathList.add(filePath);
                    }
                    }
                }
			}

            if (!pathList.isEmpty()) {
                uploadFiles(pathList);
            }
            // Clear the uris
            ApplicationDelegate.getInstance().setOpenInUris(null);
        }
    }

	private String getDisplayName(ContentResolver resolver, Uri uri) {
		// Reads DISPLAY_NAME from the first row. No row, no such column or a thrown exception
		// leaves "", which the caller treats as no name, and the cursor is closed in every case.
		Cursor returnCursor = resolver.query(uri, null, null, null, null);
		String name = "";
		try {
			if (returnCursor.moveToFirst()) {
				int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				if (nameIndex != -1) {
					name = returnCursor.getString(nameIndex);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (returnCursor != null) {
				returnCursor.close();
			}
		}

		return name;
	}

	private File resolveCacheFile(File outputDir, String displayName) throws IOException {
		// Keeps only the last path element of the provider's name, e.g. "a/b/report.pdf" gives
		// "report.pdf"; an empty name, "." or ".." gives null.
		String baseName = new File(displayName).getName();
		if (TextUtils.isEmpty(baseName) || ".".equals(baseName) || "..".equals(baseName)) {
			return null;
		}
		File candidate = new File(outputDir, baseName);
		// The candidate's canonical path must start with the cache directory's canonical path plus
		// a separator, so the file sits directly under outputDir; otherwise null sends the caller
		// to a temp file.
		String dirPath = outputDir.getCanonicalPath() + File.separator;
		if (!candidate.getCanonicalPath().startsWith(dirPath)) {
			return null;
		}
		return candidate;
	}

	private void refreshPendingInvites() {
		// The pending-invite count is shown only to a delegate or the owner; everyone else, or a
		// binder without an own member, sees 0.
		if (binderObject != null) {
			BinderMember member = binderObject.getMyselfInBinder();
			if (mView != null) {
				mView.showPendingInvites((member != null && (member.isDelegate() || member.isOwner()))?
						binderObject.getPendingInvitesCount() : 0);
			}
		}
	}

	private void refreshSendChatUI() {
		if (mView != null) {
			// canWrite is read from binderInteractor, and the list is redrawn along with the send
			// bar.
			boolean canWrite = binderInteractor.canWrite();
			mView.refreshSendChatUI(canWrite);
			mView.notifyListDataChanged();
		}
	}

	@Override
	public void reloadMentionList() {
		if (binderInteractor != null) {
			// Reloads the binder's members into the view for the mention list; errors are ignored.
			binderInteractor.retrieveMembers(false, new Interactor.Callback<List<BinderMember>>() {

				@Override
				public void onCompleted(List<BinderMember> response) {
					if (mView != null) {
						mView.reloadBinderMembers(response);
					}
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
				}
			});
		}
	}

	private void checkMyselfInBinder() {
		if (binderInteractor == null) {
			return;
		}
		// Members come from binderInteractor's binder, and finding no member flagged as myself
		// counts as removal.
		List<BinderMember> members = binderInteractor.getBinder().getMembers();
		boolean containsMyself = false;
		for (BinderMember member : members) {
			if (member.isMyself()) {
				containsMyself = true;
				break;
			}
		}
		if (!containsMyself) {
			navigateIfRemoved();
		}
	}

	private void navigateIfRemoved(){
		// The host's chat-delete listener takes precedence. Without one, only a ChatFragment
		// hosted in a BinderActivity goes to the timeline, and nothing happens without a view.
		if (mView != null) {
			if (chatController != null && chatController.getOnChatDeleteEventListener() != null) {
				chatController.getOnChatDeleteEventListener().onEvent(null);
				return;
			} else if (mView instanceof ChatFragment
					&& ((ChatFragment) mView).getActivity() instanceof BinderActivity) {
				mView.navigateToTimeLine();
				return;
			}
		}
	}

	@Override
	public void setVoiceButtonHold(boolean isHold) {
		// Posts event 162 with the hold state as its source.
		final ActionEvent event = new ActionEvent(isHold, 162);
		BusProvider.getInstance().post(event);
	}

	@Override
	public boolean isExternal() {
		if (binder != null) {
			return binder.isExternal();
		}
		return false;
	}

	@Override
	public String getBinderId() {
		if (binder != null) {
			return binder.getBinderId();
		}
		return null;
	}

	@Override
	public void onSignatureFilesCreated(List<SignatureFile> response) {
		signatureFiles.addAll(response);
		updatePendingSignCount();
	}

	@Override
	public void onSignatureFilesUpdated(List<SignatureFile> response) {
		// Updated entries are removed and added again by equals, so each ends up once at the end
		// of the list with its new values.
		signatureFiles.removeAll(response);
		signatureFiles.addAll(response);
		updatePendingSignCount();
	}

	@Override
	public void onSignatureFilesDeleted(List<SignatureFile> response) {
		signatureFiles.removeAll(response);
		updatePendingSignCount();
	}

	@Override
	public void onBinderTransactionsCreated(List<BinderTransaction> trans) {
		transactions.addAll(trans);
		updatePendingTransactionCount();
	}

	@Override
	public void onBinderTransactionsUpdated(List<BinderTransaction> trans) {
		// The list is left as is; only the count is recomputed.
		updatePendingTransactionCount();
	}

	@Override
	public void onBinderTransactionsDeleted(List<BinderTransaction> trans) {
		transactions.removeAll(trans);
		updatePendingTransactionCount();
	}

	private void updatePendingSignCount() {
		// Counts files with sign status 20 whose current signee's actor is myself, e.g. three such
		// files show 3 and none shows 0.
		List<SignatureFile> pendingSignFiles = new ArrayList<SignatureFile>();
		for (SignatureFile file : signatureFiles) {
			if (file.getSignStatus() == 20 && file.getCurrentSignee() != null
					&& file.getCurrentSignee().getActor().isMyself()) {
				pendingSignFiles.add(file);
			}
		}
		if (pendingSignFiles != null && pendingSignFiles.size() > 0) {
			mView.showPendingDocuments(pendingSignFiles.size());
		} else {
			mView.showPendingDocuments(0);
		}
	}

	private void updatePendingTransactionCount() {
		// Counts transactions assigned to me that have not expired; null entries are skipped, and
		// a null list shows 0.
		List<BinderTransaction> pendingTransList = new ArrayList<>();
		if (transactions != null) {
			for (BinderTransaction t: transactions) {
				if (t!= null && t.isAssignedToMe() && !t.isExpired()) {
					pendingTransList.add(t);
				}
			}
		}
		if (pendingTransList != null && pendingTransList.size() > 0) {
			mView.showPendingTransactions(pendingTransList.size());
		} else {
			mView.showPendingTransactions(0);
		}
	}

	@Override
	public void createWebAppToken(BinderFeed feed) {
		showProgress();
		if (feedsInteractor != null) {
			// On success the token drives the view's bot auto-link navigation; on failure the
			// error message is shown. Progress is hidden in both callbacks.
			feedsInteractor.createWebAppToken(feed, new Interactor.Callback<String>() {
				@Override
				public void onCompleted(String token) {
					hideProgress();
					if (mView != null) {
						mView.navigateToBotAutoLink(token);
					}
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					hideProgress();
					showError(errorMessage);
				}
			});
		}
	}

	@Override
	public void botPostBack(BinderFeed feed, String text, String payload, String clientId, String domain) {
		showProgress();
		// The task gets the view reference held at call time.
		BotPostBackTask task = new BotPostBackTask(feed, text, payload, clientId, domain, mView);
		task.execute();
	}

	@Override
	public void setFlowBookmark(BinderFlow flow, boolean isSelect) {
		if (flow == null) {
			return;
		}

		// A per-call flow interactor is cleaned up in both callbacks.
		final BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
		interactor.init(flow, null, null, null, null);
		interactor.setBookmarked(isSelect, new Interactor.Callback<Void>() {

			@Override
			public void onCompleted(Void response) {
				interactor.cleanup();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Log.e(TAG, "setBookmark errorCode = {}, message = {}", errorCode, errorMessage);
				interactor.cleanup();
			}
		});
	}

	@Override
	public void deleteFlowComment(BinderFeed feed) {
		if (feed == null) {
			return;
		}

		// A flow reply is deleted through the feeds interactor. Any other flow comment is deleted
		// through a per-call flow interactor, and a missing flow or comment does nothing.
		if (feed.isFlowReply()) {
			feedsInteractor.deleteComment(BinderFeedUtil.getComment(feed), new Interactor.Callback<Void>() {
				@Override
				public void onCompleted(Void response) {

				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Log.e(TAG, "deleteComment errorCode = {}, message = {}", errorCode, errorMessage);
				}
			});
		} else {
			BinderFlow flow = feed.getFlow();
			if (flow == null) {
				return;
			}

			BinderComment comment = feed.getFlowComment();
			if (comment == null) {
				return;
			}

			final BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
			interactor.init(flow, null, null, null, null);
			interactor.deleteTextMessage(comment, new Interactor.Callback<Void>() {

				@Override
				public void onCompleted(Void response) {
					interactor.cleanup();
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Log.e(TAG, "deleteFlowComment errorCode = {}, message = {}", errorCode, errorMessage);
					interactor.cleanup();
				}
			});
		}
	}

	@Override
	public void deleteFlowAttachment(BinderFeed feed) {
		if (feed == null) {
			return;
		}

		BinderFlow flow = feed.getFlow();
		if (flow == null) {
			return;
		}

		FlowReference reference = feed.getFlowReference();
		if (reference == null) {
			return;
		}

		// Files are gathered from the reference: a BinderFile directly, a BinderPage through its
		// file, and any other entity type is left out.
		List<EntityBase> entityBaseList = reference.getFiles();
		List<BinderFile> files = new ArrayList<>();
		for (EntityBase entityBase : entityBaseList) {
			if (entityBase instanceof BinderFile) {
				files.add((BinderFile) entityBase);
			} else if (entityBase instanceof BinderPage) {
				BinderFile file = ((BinderPage) entityBase).getFile();
				if (file != null) {
					files.add(file);
				}
			}
		}

		final BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
		interactor.init(binderInteractor.getBinder(), null, null);
		interactor.deleteFiles(files, new Interactor.Callback<Void>() {
			@Override
			public void onCompleted(Void response) {
				interactor.cleanup();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Log.e(TAG, "deleteFiles(), errorCode={}, message={}", errorCode, errorMessage);
				interactor.cleanup();
			}
		});
	}

	@Override
	public void updateFlowComment(BinderFeed feed, String content, List<String> mentionedUserIds) {
		if (feed == null) {
			return;
		}
		BinderFlow flow = feed.getFlow();
		if (flow == null) {
			return;
		}

		BinderComment comment = feed.getFlowComment();
		final BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
		interactor.init(flow, null, null, null, null);
		if (interactor != null) {
			String rawMarkdown = content;
			String text = content;
			Map<String, String> filterMap = BBCodeMaps.getFilterMap();
			for (Map.Entry<String, String> item : filterMap.entrySet()) {
				text = text.replaceAll(item.getKey(), item.getValue());
			}
			// As in createCommentOffline(), the raw markdown is passed only when filtering changed
			// the text, and null otherwise.
			if (text.equals(rawMarkdown)) {
				rawMarkdown = null;
			}
			interactor.updateTextMessage(comment, text, rawMarkdown, mentionedUserIds, new Interactor.Callback<Void>() {

				@Override
				public void onCompleted(Void response) {
					interactor.cleanup();
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, errorMessage);
					interactor.cleanup();
				}
			});
		}
	}

	@Override
	public void updatePageComment(BinderFeed feed, String content, List<String> mentionedUserIds) {
		if (feed == null) {
			return;
		}
		BinderComment comment;
		BinderPage page;
		// A position comment takes its page from the comment itself; any other page comment uses
		// the feed's first page. A missing comment or page does nothing.
		if (feed.isPositionCommentFeed()) {
			comment = feed.getPositionComment();
			page = comment.getPage();
		} else {
			comment = feed.getPageComment();
			page = feed.getFirstPage();
		}
		if (comment == null || page == null) {
			return;
		}

		final PageProfileInteractor pageInteractor = new PageProfileInteractorImpl();
		pageInteractor.init(page, null);
		pageInteractor.updateComment(comment, content, mentionedUserIds, new Interactor.Callback<Void>() {
			@Override
			public void onCompleted(Void response) {
				Log.i(TAG, "PAGE updateComment(), completed.");
				if (pageInteractor != null) {
					pageInteractor.cleanup();
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Log.e(TAG, "PAGE updateComment(), errorCode={}, message={}", errorCode, errorMessage);
				if (pageInteractor != null) {
					pageInteractor.cleanup();
				}
			}
		});
	}

	@Override
	public void deletePageComment(BinderFeed feed) {
		if (feed == null) {
			return;
		}

		BinderComment comment;
		BinderPage page;
		// Same comment and page selection as updatePageComment().
		if (feed.isPositionCommentFeed()) {
			comment = feed.getPositionComment();
			page = comment.getPage();
		} else {
			comment = feed.getPageComment();
			page = feed.getFirstPage();
		}
		if (comment == null || page == null) {
			return;
		}
		final PageProfileInteractor pageInteractor = new PageProfileInteractorImpl();
		pageInteractor.init(page, null);
		pageInteractor.deleteComment(comment, new Interactor.Callback<Void>() {
			@Override
			public void onCompleted(Void response) {
				Log.i(TAG, "PAGE deleteComment(), completed.");
				if (pageInteractor != null) {
					pageInteractor.cleanup();
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Log.e(TAG, "PAGE deleteComment(), errorCode={}, message={}", errorCode, errorMessage);
				if (pageInteractor != null) {
					pageInteractor.cleanup();
				}
			}
		});
	}

	@Override
	public void updateTodoComment(BinderFeed feed, String content, List<String> mentionedUserIds) {
		if (feed == null) {
			return;
		}
		BinderTodo todo = feed.getTodo();
		if (todo == null || todo.isDeleted()) {
			return;
		}
		final TodoProfileInteractor todoInteractor = new TodoProfileInteractorImpl();
		todoInteractor.init(todo, null);
		todoInteractor.updateComment(feed.getTodoComment(), content, mentionedUserIds, new Interactor.Callback<Void>() {
			@Override
			public void onCompleted(Void response) {
				Log.i(TAG, "Todo updateTodoComment(), completed.");
				if (todoInteractor != null) {
					todoInteractor.cleanup();
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Log.e(TAG, "Todo updateTodoComment(), errorCode={}, message={}", errorCode, errorMessage);
				if (todoInteractor != null) {
					todoInteractor.cleanup();
				}
			}
		});
	}

	@Override
	public void deleteTodoComment(BinderFeed feed) {
		if (feed == null) {
			return;
		}
		BinderTodo todo = feed.getTodo();
		if (todo == null || todo.isDeleted()) {
			return;
		}
		final TodoProfileInteractor todoInteractor = new TodoProfileInteractorImpl();
		todoInteractor.init(todo, null);
		todoInteractor.deleteComment(feed.getTodoComment(), new Interactor.Callback<Void>() {
			@Override
			public void onCompleted(Void response) {
				Log.i(TAG, "Todo deleteComment(), completed.");
				if (todoInteractor != null) {
					todoInteractor.cleanup();
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Log.e(TAG, "Todo deleteComment(), errorCode={}, message={}", errorCode, errorMessage);
				if (todoInteractor != null) {
					todoInteractor.cleanup();
				}
			}
		});
	}

	@Override
	public void deleteTodoAttachment(BinderFeed feed) {
		if (feed == null) {
			return;
		}

		BinderTodo todo = feed.getTodo();
		if (todo == null || todo.isDeleted()) {
			return;
		}

		BinderReference reference = feed.getTodoReference();
		if (reference == null || reference.isDeleted()) {
			return;
		}

		List<EntityBase> entityBaseList = reference.getFiles();
		List<BinderFile> files = new ArrayList<>();
		for (EntityBase entityBase : entityBaseList) {
			if (entityBase instanceof BinderFile) {
				files.add((BinderFile) entityBase);
			} else if (entityBase instanceof BinderPage) {
				BinderFile file = ((BinderPage) entityBase).getFile();
				if (file != null) {
					files.add(file);
				}
			}
		}

		final BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
		interactor.init(binderInteractor.getBinder(), null, null);
		interactor.deleteFiles(files, new Interactor.Callback<Void>() {
			@Override
			public void onCompleted(Void response) {
				interactor.cleanup();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Log.e(TAG, "deleteFiles(), errorCode={}, message={}", errorCode, errorMessage);
				interactor.cleanup();
			}
		});
	}

	@Override
	public void deleteSignatureFile(BinderFeed feed) {
		if (feed == null) {
			return;
		}

		SignatureFile file = feed.getSignatureFile();
		// The signature file is taken from the feed and may be null; results are only logged.
		if (binderInteractor != null) {
			binderInteractor.deleteSignatureFile(file, new Interactor.Callback<Void>() {
				@Override
				public void onCompleted(Void response) {
					Log.i(TAG, "deleteSignatureFile(), completed.");
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Log.e(TAG, "deleteSignatureFile(), errorCode={}, message={}", errorCode, errorMessage);
				}
			});
		}
	}

	@Override
	public void deletePureTodo(@NonNull BinderFeed feed) {
		if (feed == null) {
			return;
		}

		// A feed without a flow does nothing; the flow is passed to deleteTodo.
		BinderFlow flow = feed.getFlow();
		if (flow == null) {
			return;
		}

		if (binderInteractor != null) {
			binderInteractor.deleteTodo(flow, new Interactor.Callback<Void>() {

				@Override
				public void onCompleted(Void response) {
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Log.e(TAG, "deletePureTodo errorCode = {}, message = {}", errorCode, errorMessage);
				}
			});
		}
	}

	@Override
	public void fetchBinderMemberPrivileges() {
		if (binderInteractor != null) {
			binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {

				@Override
				public void onCompleted(Map<String, Object> caps) {
					// A missing key keeps that role's previous value. On error all three are
					// replaced with fixed defaults, and the view is told in both cases.
					if (caps.containsKey("board_owner_privileges")) {
						ownerPrivileges = (BinderMemberPrivileges) caps.get("board_owner_privileges");
					}
					if (caps.containsKey("board_editor_privileges")) {
						editorPrivileges = (BinderMemberPrivileges) caps.get("board_editor_privileges");
					}
					if (caps.containsKey("board_viewer_privileges")) {
						viewerPrivileges = (BinderMemberPrivileges) caps.get("board_viewer_privileges");
					}
					if (mView != null) {
						mView.showBinderMemberPrivileges();
					}
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Log.e(TAG, "fetchBinderMemberPrivileges errorCode = {}, message = {}", errorCode, errorMessage);

					// Set the default privileges
					ownerPrivileges = new BinderMemberPrivileges(16380);
					editorPrivileges = new BinderMemberPrivileges(16364);
					viewerPrivileges = new BinderMemberPrivileges(12288);
					if (mView != null) {
						mView.showBinderMemberPrivileges();
					}
				}
			});
		}
	}

	@Override
	public BinderMemberPrivileges getBinderMemberPrivileges() {
		if (binderObject != null) {
			// Owner access gives the owner set, editor access the editor set and any other access
			// the viewer set; there is no binderObject only before initialize().
			if (binderObject.getAccessType() == BinderMember.ACCESS_OWNER) {
				return ownerPrivileges;
			} else if (binderObject.getAccessType() == BinderMember.ACCESS_EDITOR) {
				return editorPrivileges;
			} else {
				return viewerPrivileges;
			}
		}
		return null;
	}

	@Override
	public boolean isDelegateOrOwner() {
		// The owner check comes first, then delegate status in the binder, then in the team; any
		// of them gives true.
		if (binder != null && binder.isOwner()) {
			return true;
		}
		if (binderObject != null) {
			if (binderObject.getMyselfInBinder() != null && binderObject.getMyselfInBinder().isDelegate()) {
				return true;
			}
			if (binderObject.getMyselfInTeam() != null && binderObject.getMyselfInTeam().isDelegate()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean ownerHasDelegate() {
		return ownerHasDelegate;
	}

	@Override
	public void addToDoWithFeedResource(BinderFeed feed, String name, List<String> mentionedUserIds) {
		List<EntityBase> refs = new ArrayList<>();
		BinderResource binderResource = feed.getResource();
		if (binderResource != null) {
			BinderFile file = binderResource.getFile();
			if (file != null) {
				refs.add(file);
			}
		}
		if (refs.isEmpty()){
			BinderPage page = feed.getFirstPage();
			if (page != null) {
				refs.add(page);
			}
		}
		if (refs.isEmpty()) {
			Log.e(TAG, "addToDoWithFeedResource: Can not create todo if without resource.");
			return;
		}
		if (feedsInteractor != null) {
			feedsInteractor.createTodo(name, null, mentionedUserIds, new Interactor.Callback<BinderTodo>() {
				@Override
				public void onCompleted(BinderTodo response) {
					final TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
					interactor.init(response, null);
					interactor.createReferences(refs, new Interactor.Callback<Void>() {
						@Override
						public void onCompleted(Void response) {
							Log.i(TAG, "onCompleted called with: response = {}", response);
							interactor.cleanup();
						}

						@Override
						public void onError(int errorCode, String errorMessage) {
							Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
							interactor.cleanup();
						}
					});
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Log.e(TAG, "createTodo errorCode = {}, message = {}", errorCode, errorMessage);
				}
			});
		}

	}

	@Override
	public boolean hasAddFile() {
		// A tag hides a feature only when present with a value other than "1"; no tags yet or a
		// missing tag means allowed, e.g. Show_Add_File set to "0" gives false.
		if (tags != null && tags.containsKey("Show_Add_File")
				&& !tags.get("Show_Add_File").equals("1")) {
			return false;
		}
		return true;
	}

	@Override
	public boolean hasCopyMoveToAnotherBinder() {
		// Same tag rule with Allow_CopyMove_AnotherBinder.
		if (tags != null && tags.containsKey("Allow_CopyMove_AnotherBinder")
				&& !tags.get("Allow_CopyMove_AnotherBinder")
				.equals("1")) {
			return false;
		}
		return true;
	}

	@Override
	public boolean hasTodo() {
		if (tags != null && tags.containsKey("Show_Todo")
				&& !tags.get("Show_Todo").equals("1")) {
			return false;
		}
		return true;
	}

	@Override
	public boolean hasShareOption() {
		if (tags != null && tags.containsKey("Show_Share")
				&& !tags.get("Show_Share").equals("1")) {
			return false;
		}
		return true;
	}

	@Override
	public void initateVoiceCall(BinderMember member) {
		// Posts event 198 with the member as its source.
		BusProvider.getInstance().post(new ActionEvent(member, 198));
	}

	@Override
	public void fetchMeetRecordUrlForShare(@NonNull BinderFeed feed, @NonNull UserBinder userBinder, long sequence) {
		// The fetcher loads the given binder with its own interactor, apart from this chat's
		// binder.
		MeetRecordFetcher helper = new MeetRecordFetcher(feed, sequence);
		helper.loadBinder(userBinder);
	}

	/**
	 * Loads a binder with a dedicated interactor, finds the meet recording resource for a sequence
	 * and requests its public view url, reporting to the view like fetchPublicViewUrlForShare().
	 * Each failure callback and each end of fetchRecordUrl() calls release().
	 */
	private class MeetRecordFetcher {

		private final BinderInteractor interactor;
		private final BinderFeed feed;
		private final long sequence;

		MeetRecordFetcher(@NonNull BinderFeed feed, long sequence) {
			this.feed = feed;
			this.sequence = sequence;
			interactor = new BinderInteractorImpl();
			interactor.init(new BinderInteractor.OnBinderCallback() {

				@Override
				public void onBinderLoadSuccess(boolean isUpToDate) {
					// A binder loaded up to date starts the fetch at once; otherwise the
					// up-to-date callback starts it, so it runs once.
					if (isUpToDate) {
						fetchRecordUrl();
					}
				}

				@Override
				public void onBinderLoadFailed(int code, String message) {
					release();
				}

				@Override
				public void onBinderLoadError(int code, String message) {
					release();
				}

				@Override
				public void onBinderUpToDate() {
					fetchRecordUrl();
				}

				@Override
				public void onBinderUpToDateFailed(int code, String message) {
					release();
				}

				@Override
				public void onBinderMembersCreated(List<BinderMember> members) {

				}

				@Override
				public void onBinderMembersUpdated(List<BinderMember> members) {

				}

				@Override
				public void onBinderMembersDeleted(List<BinderMember> members) {

				}

				@Override
				public void onBinderThumbnailUpdated() {

				}

				@Override
				public void onBinderUpdated() {

				}

				@Override
				public void onBinderDeleted() {

				}

				@Override
				public void onBinderMemberTyping(BinderMember member, long time) {

				}

				@Override
				public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

				}
			});
		}

		private void loadBinder(@NonNull UserBinder userBinder) {
			interactor.load(userBinder, null);
		}

		private void fetchRecordUrl() {
			// No recording for the sequence releases the interactor without telling the view.
			BinderResource resource = interactor.getMeetRecordResource(sequence);
			if (resource == null) {
				release();
				return;
			}
			// Stored so that event 112 with type 2 can email this recording, as with
			// fetchPublicViewUrlForShare().
			shareResource = resource;
			showProgress();
			interactor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {

				@Override
				public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
					Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl,
							pictureUrl, downloadUrl);
					if (mView != null) {
						mView.onResourceRequestPublicViewUrlSuccess(feed, viewUrl, pictureUrl, downloadUrl);
					}
					hideProgress();
					release();
				}

				@Override
				public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
					Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, errorMessage);
					if (mView != null) {
						mView.onResourceRequestPublicViewUrlFailed(errorCode, errorMessage);
					}
					hideProgress();
					release();
				}
			});
		}

		private void release() {
			interactor.cleanup();
		}

	}

	@Override
	public void download(String url, String destFileDir, String destFileName, HttpsDownloadUtil.OnDownloadListener listener) {
		// Both download and cancelDownload() go through the same HttpsDownloadUtil instance, so
		// the cancel applies to its download.
		HttpsDownloadUtil.get().download(url, destFileDir, destFileName, listener);
	}

	@Override
	public void cancelDownload() {
		HttpsDownloadUtil.get().cancelDownload();
	}

	@Override
	public void setFront(boolean front) {
	    this.isFront = front;
	    // The chat in front is the binder files shared into the app go to.
	    ApplicationDelegate.getInstance().setOpenedBinder(front ? binder : null);
	    // Coming to the front also marks the chat read.
	    if (this.isFront) {
            clearUnreadMessages();
        }
    }
}
