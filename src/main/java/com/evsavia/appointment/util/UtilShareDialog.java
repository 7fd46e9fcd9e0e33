/*
 * Builds and shows bottom-sheet share dialogs that send a link through the mUtilWeiXinAPI,
 * mUtilAPISina and mUtilAPIQQ helpers or by SMS. For another person's profile, the dialog also
 * offers report and blacklist actions. Each show method sets the share fields and runs a
 * RequestAsyncTask. That task may fetch share content from the server and downloads the icon into
 * a small thumbnail; its onPostExecute then posts one of the sheet builders. The rows of
 * showShareDialog and showShareDialogMe read the shared fields (title, description,
 * shareTargetUrl, shareIconBitmap, shareIconUrl) only when tapped, so a later show call before the
 * tap changes what is sent. The constructor creates a Handler, so it needs a thread with a Looper.
 */
package com.evsavia.appointment.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityReportPerson;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.model.Exchange;
import com.evsavia.appointment.model.Party;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.model.Subject;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestBlacklist;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestPerson;
import com.rey.material.app.BottomSheetDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.UtilExternalStore;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyRunnable;
import com.dalvoro.frameworkxt.android.common.Mylog;
import com.dalvoro.frameworkxt.android.util.UtilFile;
import com.dalvoro.frameworkxt.android.util.UtilSystemIntent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 分享
 */
public class UtilShareDialog {

	/**
	 * The hosting activity. Every task, dialog, loading indicator and alert goes through it, and
	 * it supplies the account id used in share links.
	 */
	BaseActivity activity;
	/**
	 * Resolves the single pooled path where downloaded icons are written before being decoded into
	 * thumbnails.
	 */
	UtilExternalStore mUtilExternalStore;
	UtilShareApplication mUtilShareApplication;
	UtilAPIWeiXin mUtilWeiXinAPI;
	UtilAPIQQ mUtilAPIQQ;
	UtilAPISina mUtilAPISina;
	/**
	 * Created lazily by getIWXAPI and reused after that; the constructor does not set it.
	 */
	IWXAPI mIWXAPI;
	Tencent mTencent;

	/**
	 * Set by the party, exchange, review and person tasks after their download step. It becomes
	 * null when the icon URL is null or the server does not answer 200, because the download still
	 * reports success in those cases.
	 */
	Bitmap shareIconBitmap;

	Handler mHandle = new Handler();

	/**
	 * Read through getTitle and getDescription by the share rows, which substitute a single space
	 * for null.
	 */
	String title;
	String description;
	/**
	 * Text for the SMS row, filled from the server's messageContent by showShareFellingDialog and
	 * MyRequestAsyncTask. While it is null, the SMS falls back to the description.
	 */
	String descriptionSMS;
	String shareIconUrl;
	String url;
	/**
	 * Holds the person, party or exchange id, depending on the show method. The report row unboxes
	 * it with putInt, so it must be non-null when that row is tapped.
	 */
	Integer shareUserId;

	String appName;

	/**
	 * Maps each type code ("A", "C", "D", "B") to the link its row sends. It is filled in
	 * background tasks and read by showShareDialog and showShareDialogMe. Entries are overwritten
	 * by later calls but never cleared.
	 */
	Map<String, String> shareTargetUrl = new HashMap<String, String>();

	/**
	 * Registers the share helpers once. The app name loaded here is passed to the mUtilAPISina and
	 * mUtilAPIQQ share calls.
	 */
	public UtilShareDialog(BaseActivity activity) {
		this.activity = activity;

		appName = activity.getResources().getString(R.string.app_name);
		mUtilExternalStore = new UtilExternalStore(activity);
		mUtilShareApplication = new UtilShareApplication();

		mUtilWeiXinAPI = new UtilAPIWeiXin(activity, null);
		mUtilWeiXinAPI.registerApp("YOUR_WEIXIN_APP_ID");

		mUtilAPIQQ = new UtilAPIQQ(activity, "YOUR_QQ_APP_ID");
		mUtilAPISina = new UtilAPISina(activity, null, "YOUR_SINA_APP_KEY");
		mUtilAPISina.registerApp();
	}

	/**
	 * Runs MyRequestAsyncTask, which fetches the general share content from the server and then
	 * opens the sharing sheet, the one with the SMS row.
	 */
	public void showDefaultDialog() {
		activity.executeAsyncTask(new MyRequestAsyncTask(), new String[0]);
	}

	/**
	 * Reads the link, title, icon URL and description from the bundle, downloads the icon, and on
	 * success opens the sharing sheet with them. The values go to the task as execute arguments so
	 * onPostExecute can read them back from params in the same order.
	 */
	public void showDialog(Bundle bundle) {
		url = bundle.getString("com.dalvoro.framework.common.URL");
		title = bundle.getString("com.dalvoro.framework.common.TITLE");
		shareIconUrl = bundle.getString("com.gmdate.appointment.common.IMAGE");
		description = bundle.getString("com.dalvoro.framework.common.DESCRIPTION");
		// The subclass's own url field, set from shareIconUrl by the constructor, is the download
		// source. If it is null, nothing is fetched and bitmap stays null.
		activity.executeAsyncTask(new BitmapRequestAsyncTask(shareIconUrl) {
			protected void onPostExecute(HttpResponse result) {
				super.onPostExecute(result);
				if (result.isSuccess()) {
					// The sheet opens only while the activity reports itself active; otherwise the
					// successful result is dropped. Failures are alerted by the base
					// onPostExecute.
					if (activity.isActivityActive()) {
						activity.postDelayed(new Runnable() {
							@Override
							public void run() {
								// params holds the execute arguments stored by doInBackground, in
								// order: url, title, description, shareIconUrl.
								sharing(params[0], params[1], params[2], params[3], bitmap);
							}
						});
					}
				}
			};
		}, new String[] {url, title, description, shareIconUrl});
	}

	/**
	 * Builds the general share sheet from its arguments rather than from the shared fields. Each
	 * share row adds a type code to the link: when the link already contains "?id=", only "&type="
	 * and the code are appended; otherwise an id and type query is built from the account user id.
	 * If getAccount throws ExceptionAccount, that share is dropped and only the trace is printed.
	 */
	private void sharing(final String url, final String title, final String description, final String shareIconUrl,
		final Bitmap bitmap) {
		BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.Material_App_BottomSheetDialog);

		// Only temporary: the call just before showing sets it back to true, so the finished sheet
		// closes on an outside touch.
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(attributes);

		View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);

		layout.findViewById(R.id.id_0).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
			@Override
			public void onClick(View v) {
				// Dismisses first and shares 300 ms later on the main thread, so the sheet is
				// closing before the share call starts.
				getInitParams(0).dismiss();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							String shareUrl = "";
							// For example, a link ending in "?id=5" becomes "…?id=5&type=A". The
							// else branch reads the account, which may throw ExceptionAccount.
							if (url.contains("?id=")) {
								shareUrl = String.format("%1$s&type=%2$s", url, "A");
							} else {
								shareUrl = String.format("%1$s?id=%2$s%3$s&type=%3$s", url,
									activity.getAccount().getUserId(), "A");
							}
							mUtilWeiXinAPI.setTimelineSupport(false);
							mUtilWeiXinAPI.sendWebPage(shareUrl, title, description, bitmap);
						} catch (ExceptionAccount exceptionAccount) {
							exceptionAccount.printStackTrace();
						}
					}
				}, 300);
			}
		});
		layout.findViewById(R.id.id_1).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							String shareUrl = "";
							if (url.contains("?id=")) {
								shareUrl = String.format("%1$s&type=%2$s", url, "C");
							} else {
								shareUrl = String.format("%1$s?id=%2$s%3$s&type=%3$s", url,
									activity.getAccount().getUserId(), "C");
							}
							// setTimelineSupport(true) here versus false on the previous row is
							// the only difference between the two mUtilWeiXinAPI rows.
							mUtilWeiXinAPI.setTimelineSupport(true);
							mUtilWeiXinAPI.sendWebPage(shareUrl, title, description, bitmap);
						} catch (ExceptionAccount exceptionAccount) {
							exceptionAccount.printStackTrace();
						}
					}
				}, 300);
			}
		});
		layout.findViewById(R.id.id_2).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							String shareUrl = "";
							if (url.contains("?id=")) {
								shareUrl = String.format("%1$s&type=%2$s", url, "D");
							} else {
								shareUrl = String.format("%1$s?id=%2$s%3$s&type=%3$s", url,
									activity.getAccount().getUserId(), "D");
							}
							// mUtilAPISina receives the title twice: once alone, and once prefixed
							// to the description as the body text.
							mUtilAPISina.sendWebPage(title, title + description, appName, shareUrl, bitmap);
						} catch (ExceptionAccount exceptionAccount) {
							exceptionAccount.printStackTrace();
						}
					}
				}, 300);
			}
		});
		layout.findViewById(R.id.id_3).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							String shareUrl = "";
							if (url.contains("?id=")) {
								shareUrl = String.format("%1$s&type=%2$s", url, "B");
							} else {
								shareUrl = String.format("%1$s?id=%2$s%3$s&type=%3$s", url,
									activity.getAccount().getUserId(), "B");
							}
							// mUtilAPIQQ is given shareIconUrl, the image address, rather than the
							// decoded bitmap.
							mUtilAPIQQ.sendWebPageToQQ(shareUrl, title, description, shareIconUrl, appName, 0);
						} catch (ExceptionAccount exceptionAccount) {
							exceptionAccount.printStackTrace();
						}
					}
				}, 300);
			}
		});
		// The SMS row shows only in this sheet: DialogShare, which shares the layout, sends no SMS.
		layout.findViewById(R.id.id_4).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.id_4).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							// The server's messageContent takes precedence over the description.
							// The message is that text immediately followed by the link, with type
							// code "G" and no separator.
							String desc = descriptionSMS == null ? description : descriptionSMS;
							String sms = String.format("%1$s%2$s?id=%3$s%4$s&type=%4$s", desc, url,
								activity.getAccount().getUserId(), "G");
							UtilSystemIntent.sendSMS(activity, null, sms);
						} catch (ExceptionAccount exceptionAccount) {
							exceptionAccount.printStackTrace();
						}
					}
				}, 300);
			}
		});
		// The cancel row only dismisses the sheet.
		layout.findViewById(R.id.id_6).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
			}
		});
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		// Wraps the sheet in a DialogGeneratorFragment under a fixed tag and passes it to
		// showDialogIfActive.
		activity.showDialogIfActive("com.dalvoro.framework.common.DIALOG", DialogGeneratorFragment.newInstance(dialog));
	}

	/**
	 * Seeds the fields from the person: the title from getSexCall and the icon from the header
	 * image. In the background it replaces title, description, SMS text and icon with what
	 * getSharePerson returns, stores the same wrapShareFelling link under all four codes, and
	 * downloads the icon. It then opens showShareDialogMe when the person is the signed-in user,
	 * or showShareDialog otherwise. The fixed url set here is not read by either sheet.
	 */
	public void showShareFellingDialog(final Person person) {
		description = "";
		url = "www.sharesite.example";
		title = person.getSexCall();
		shareUserId = person.getUserId();
		shareIconUrl = Util.wrapImageUrlByFilename(person.getHeader());

		activity.executeAsyncTask(new BitmapRequestAsyncTask(shareIconUrl) {
			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestPerson r = new RequestPerson(activity);
				try {
					HttpResponse hr = r.getSharePerson(shareUserId);
					// A failed server response is returned unchanged, and no icon is downloaded.
					if (!hr.isSuccess()) {
						return hr;
					}

					// Each key is optional, and a missing key leaves the person-based value set
					// above. These writes run on the background thread; the sheets read the fields
					// later on the main thread.
					JSONObject data = hr.getJsonData();
					if (data.has("title")) {
						title = data.getString("title");
					}
					if (data.has("shortContent")) {
						description = data.getString("shortContent");
					}
					if (data.has("messageContent")) {
						descriptionSMS = data.getString("messageContent");
					}
					if (data.has("imageName")) {
						shareIconUrl = Util.wrapImageUrlByFilename(data.getString("imageName"));
					}

					// The four links are identical but stored under separate codes, because each
					// sheet row looks up only its own code.
					String urlWeiXin = Util.wrapShareFelling(shareUserId);
					String urlPenYouQuan = Util.wrapShareFelling(shareUserId);
					String urlWeiBo = Util.wrapShareFelling(shareUserId);
					String urlQQ = Util.wrapShareFelling(shareUserId);

					shareTargetUrl.put("A", urlWeiXin);
					shareTargetUrl.put("C", urlPenYouQuan);
					shareTargetUrl.put("D", urlWeiBo);
					shareTargetUrl.put("B", urlQQ);
				} catch (Exception e) {
					e.printStackTrace();
					return HttpResponse.createException(e);
				}
				// The image that the server names is the one downloaded.
				this.url = shareIconUrl;
				// The base download stores params and returns success even when nothing was
				// fetched.
				HttpResponse hr = super.doInBackground(shareIconUrl);
				if (hr.isSuccess()) {
					// bitmap is the task's own field, set by the base download; copying it hands
					// it to the sheet rows.
					shareIconBitmap = bitmap;
				}
				return hr;
			}

			protected void onPostExecute(HttpResponse result) {
				super.onPostExecute(result);
				if (!result.isSuccess()) {
					activity.alert(result);
				} else {
					activity.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The own-profile sheet has no report or blacklist rows.
							if (activity.isCurrentAccountUserId(shareUserId)) {
								showShareDialogMe();
							} else {
								showShareDialog(person.getUserId());
							}
						}
					});
				}
			};
		}, new String[0]);
	}

	public void showSharePersonDialog(Person person) {
		showShareFellingDialog(person);
	}

	/**
	 * Fills the fields from the party and builds one link per type code with wrapSharePartyUrlV3.
	 * Each link uses the party id, the current user id (-1 without an account) and the app
	 * version. The task then downloads the share image and opens showShareDialogMe; the "U" link
	 * kept in url is not read by that sheet.
	 */
	public void showSharePartyDialog(final Party party) {
		title = party.getTitle();
		shareUserId = party.getId();
		description = party.getShareDescription();
		url = Util.wrapSharePartyUrlV3(party.getId(), getUserId(), getVersionName(), "U");
		shareIconUrl = Util.wrapImageUrlByFilename(party.getShareImage());

		activity.executeAsyncTask(new BitmapRequestAsyncTask(shareIconUrl) {
			@Override
			protected HttpResponse doInBackground(String... params) {
				try {
					// shareUserId holds the party id here. These calls run on the background
					// thread but depend only on values fixed before execute.
					String urlWeiXin = Util.wrapSharePartyUrlV3(shareUserId, getUserId(), getVersionName(), "A");
					String urlPenYouQuan = Util.wrapSharePartyUrlV3(shareUserId, getUserId(), getVersionName(), "C");
					String urlWeiBo = Util.wrapSharePartyUrlV3(shareUserId, getUserId(), getVersionName(), "D");
					String urlQQ = Util.wrapSharePartyUrlV3(shareUserId, getUserId(), getVersionName(), "B");

					shareTargetUrl.put("A", urlWeiXin);
					shareTargetUrl.put("C", urlPenYouQuan);
					shareTargetUrl.put("D", urlWeiBo);
					shareTargetUrl.put("B", urlQQ);
				} catch (Exception e) {
					e.printStackTrace();
					// An exception while building links aborts the task before any download.
					return HttpResponse.createException(e);
				}
				HttpResponse hr = super.doInBackground(shareIconUrl);
				if (hr.isSuccess()) {
					shareIconBitmap = bitmap;
				}
				return hr;
			}

			protected void onPostExecute(HttpResponse result) {
				super.onPostExecute(result);
				if (!result.isSuccess()) {
					activity.alert(result);
				} else {
					activity.postDelayed(new Runnable() {
						@Override
						public void run() {
							showShareDialogMe();
						}
					});
				}
			};
		}, new String[0]);
	}

	/**
	 * Follows the same flow as showSharePartyDialog, using the exchange's id, title, share
	 * description and head image. Its links are also built with wrapSharePartyUrlV3.
	 */
	public void showShareExchangeDialog(final Exchange exchange) {
		title = exchange.getTitle();
		shareUserId = exchange.getId();
		description = exchange.getShareDescription();
		url = Util.wrapSharePartyUrlV3(exchange.getId(), getUserId(), getVersionName(), "U");
		shareIconUrl = Util.wrapImageUrlByFilename(exchange.getHeadImageName());

		activity.executeAsyncTask(new BitmapRequestAsyncTask(shareIconUrl) {
			@Override
			protected HttpResponse doInBackground(String... params) {
				try {
					String urlWeiXin = Util.wrapSharePartyUrlV3(shareUserId, getUserId(), getVersionName(), "A");
					String urlPenYouQuan = Util.wrapSharePartyUrlV3(shareUserId, getUserId(), getVersionName(), "C");
					String urlWeiBo = Util.wrapSharePartyUrlV3(shareUserId, getUserId(), getVersionName(), "D");
					String urlQQ = Util.wrapSharePartyUrlV3(shareUserId, getUserId(), getVersionName(), "B");

					shareTargetUrl.put("A", urlWeiXin);
					shareTargetUrl.put("C", urlPenYouQuan);
					shareTargetUrl.put("D", urlWeiBo);
					shareTargetUrl.put("B", urlQQ);
				} catch (Exception e) {
					e.printStackTrace();
					return HttpResponse.createException(e);
				}
				HttpResponse hr = super.doInBackground(shareIconUrl);
				if (hr.isSuccess()) {
					shareIconBitmap = bitmap;
				}
				return hr;
			}

			protected void onPostExecute(HttpResponse result) {
				super.onPostExecute(result);
				if (!result.isSuccess()) {
					activity.alert(result);
				} else {
					activity.postDelayed(new Runnable() {
						@Override
						public void run() {
							showShareDialogMe();
						}
					});
				}
			};
		}, new String[0]);
	}

	/**
	 * Works like showSharePartyDialog but prefixes the title with "[精彩回顾]". It stores one review
	 * link, built from the subject's party id, the subject id and the version, under all four type
	 * codes.
	 */
	public void showSharePartyReview(final Subject subject, final Party party) {
		title = String.format("[精彩回顾]%1$s", party.getTitle());
		shareUserId = party.getId();
		description = party.getShareDescription();
		url = Util.wrapSharePartyUrlV3(party.getId(), getUserId(), getVersionName(), "U");
		shareIconUrl = Util.wrapImageUrlByFilename(party.getShareImage());

		activity.executeAsyncTask(new BitmapRequestAsyncTask(shareIconUrl) {
			@Override
			protected HttpResponse doInBackground(String... params) {
				try {
					String shareUrl = Util.wrapSharePartyReviewUrl(subject.getPartyId(), subject.getId(),
						getVersionName());
					shareTargetUrl.put("A", shareUrl);
					shareTargetUrl.put("C", shareUrl);
					shareTargetUrl.put("D", shareUrl);
					shareTargetUrl.put("B", shareUrl);
				} catch (Exception e) {
					e.printStackTrace();
					return HttpResponse.createException(e);
				}
				HttpResponse hr = super.doInBackground(shareIconUrl);
				if (hr.isSuccess()) {
					shareIconBitmap = bitmap;
				}
				return hr;
			}

			protected void onPostExecute(HttpResponse result) {
				super.onPostExecute(result);
				if (!result.isSuccess()) {
					activity.alert(result);
				} else {
					activity.postDelayed(new Runnable() {
						@Override
						public void run() {
							showShareDialogMe();
						}
					});
				}
			};
		}, new String[0]);
	}

	/**
	 * Sheet for another person's profile: four share rows, a report row, a blacklist row that asks
	 * for confirmation first, and cancel. The blacklist row uses the userId argument, while the
	 * report row uses shareUserId.
	 */
	private void showShareDialog(final Integer userId) {
		BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.Material_App_BottomSheetDialog);

		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		int width = (activity.getResources().getDisplayMetrics().widthPixels) * 8 / 10;
		attributes.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(attributes);

		View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_share_0, null);

		layout.findViewById(R.id.id_0).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mUtilWeiXinAPI.setTimelineSupport(false);
						// A missing map entry sends null as the link; the task that opened this
						// sheet fills the entries beforehand.
						mUtilWeiXinAPI.sendWebPage(shareTargetUrl.get("A"), getTitle(), getDescription(), shareIconBitmap);
					}
				}, 300);
			}
		});
		layout.findViewById(R.id.id_1).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mUtilWeiXinAPI.setTimelineSupport(true);
						mUtilWeiXinAPI.sendWebPage(shareTargetUrl.get("C"), getTitle(), getDescription(), shareIconBitmap);
					}
				}, 300);
			}
		});
		layout.findViewById(R.id.id_2).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mUtilAPISina
							.sendWebPage(getTitle(), getDescription(), appName, shareTargetUrl.get("D"), shareIconBitmap);
					}
				}, 300);
			}
		});
		layout.findViewById(R.id.id_3).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mUtilAPIQQ.sendWebPageToQQ(shareTargetUrl.get("B"), getTitle(), getDescription(), shareIconUrl,
							appName, 0);
					}
				}, 300);
			}
		});
		layout.findViewById(R.id.id_4).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("com.dalvoro.framework.common.ID", shareUserId);
				// Opens ActivityReportPerson with shareUserId under the framework ID key, then
				// dismisses the sheet.
				activity.startActivity(ActivityReportPerson.class, bundle);
				getInitParams(0).dismiss();
			}
		});
		layout.findViewById(R.id.id_5).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
			public void onClick(View v) {
				// Only the positive button dismisses the sheet and starts AddBlackListAsyncTask
				// 200 ms later. Both buttons return true.
				activity.confirmDialog(R.string.string_uyeo, R.string.string_dialog_confirm_blacklist,
					R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
						@Override
						public boolean onClickConfirmPositive(View view) {
							getInitParams(0).dismiss();
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									activity.executeAsyncTask(new AddBlackListAsyncTask(userId), new String[0]);
								}
							}, 200);
							return true;
						}

						@Override
						public boolean onClickConfirmNagetive(View view) {
							return true;
						}
					});
			};
		});
		layout.findViewById(R.id.id_6).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
			}
		});
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		activity.showDialogIfActive("com.dalvoro.framework.common.DIALOG", DialogGeneratorFragment.newInstance(dialog));
	}

	/**
	 * Share-only sheet used for the user's own profile and for party, exchange and review shares.
	 * It has the same four share rows as showShareDialog, plus cancel.
	 */
	private void showShareDialogMe() {
		BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.Material_App_BottomSheetDialog);

		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(attributes);

		View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_share_1, null);

		layout.findViewById(R.id.id_0).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mUtilWeiXinAPI.setTimelineSupport(false);
						mUtilWeiXinAPI.sendWebPage(shareTargetUrl.get("A"), getTitle(), getDescription(), shareIconBitmap);
					}
				}, 300);
			}
		});
		layout.findViewById(R.id.id_1).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mUtilWeiXinAPI.setTimelineSupport(true);
						mUtilWeiXinAPI.sendWebPage(shareTargetUrl.get("C"), getTitle(), getDescription(), shareIconBitmap);
					}
				}, 300);
			}
		});
		layout.findViewById(R.id.id_2).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mUtilAPISina
							.sendWebPage(getTitle(), getDescription(), appName, shareTargetUrl.get("D"), shareIconBitmap);
					}
				}, 300);
			}
		});
		layout.findViewById(R.id.id_3).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mUtilAPIQQ.sendWebPageToQQ(shareTargetUrl.get("B"), getTitle(), getDescription(), shareIconUrl,
							appName, 0);
					}
				}, 300);
			}
		});
		layout.findViewById(R.id.id_4).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
			}
		});
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		activity.showDialogIfActive("com.dalvoro.framework.common.DIALOG", DialogGeneratorFragment.newInstance(dialog));
	}

	/**
	 * Null becomes a single space, so the share calls never receive a null text.
	 */
	String getDescription() {
		return description == null ? " " : description;
	}

	String getTitle() {
		return title == null ? " " : title;
	}

	/**
	 * Creates and registers the IWXAPI on first use and returns the cached instance afterwards.
	 */
	IWXAPI getIWXAPI() {
		if (mIWXAPI != null) {
			return mIWXAPI;
		} else {
			mIWXAPI = WXAPIFactory.createWXAPI(activity, null);
			mIWXAPI.registerApp("YOUR_WEIXIN_APP_ID");
			return mIWXAPI;
		}
	}

	/**
	 * Caches the first Tencent instance; later calls return it whatever appid or context they
	 * pass.
	 */
	Tencent getTencent(Context context, String appid) {
		if (mTencent != null) {
			return mTencent;
		} else {
			mTencent = Tencent.createInstance(appid, context.getApplicationContext());
			return mTencent;
		}
	}

	/**
	 * Returns the type followed by the current milliseconds, or only the milliseconds when type is
	 * null; "page" at 1000 ms gives "page1000".
	 */
	private String buildTransaction(final String type) {
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Downloads one image URL into the pooled cache file and decodes a thumbnail bounded by
	 * 128x128 into bitmap, showing a loading indicator meanwhile. Subclasses override
	 * doInBackground and onPostExecute to add server calls and open a sheet.
	 */
	class BitmapRequestAsyncTask extends RequestAsyncTask {

		Bitmap bitmap;

		String url;
		/**
		 * The execute arguments, kept so that onPostExecute overrides can read them.
		 */
		String[] params;

		public BitmapRequestAsyncTask(String url) {
			this.url = url;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			this.params = params;
			// A null URL skips the download and still reports success, with bitmap left null.
			if (url != null) {
				String path = mUtilExternalStore.getImagePoolPath("cache_file.tmp");
				try {

					URL mUrl = new URL(url);
					URLConnection connection = mUrl.openConnection();
					HttpURLConnection httpConnection = (HttpURLConnection) connection;
					// Any answer other than 200 leaves bitmap null and still falls through to the
					// success response.
					if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = httpConnection.getInputStream();
						// The finally block closes the stream and disconnects even if the copy
						// fails; that exception is then caught below and returned as an exception
						// response.
						try {
							new UtilFile().copyStream(is, new File(path));
						} finally {
							is.close();
							httpConnection.disconnect();
						}
						// Decodes from the file just written. A decode failure yields a null
						// bitmap rather than an error.
						bitmap = extractThumbNail(path, 128, 128, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return HttpResponse.createException(e);
				}
			}
			return new HttpResponse("success", "");
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			activity.dismissLoading();
			if (!result.isSuccess()) {
				// The alert is posted rather than shown inline; MyRunnable carries the response
				// into the runnable.
				activity.postDelayed(new MyRunnable<HttpResponse>(result) {
					@Override
					public void run() {
						activity.alert(getInitParams(0));
					}
				});
			}
		}

		@Override
		protected void onPreExecute() {
			activity.showLoading(R.string.string_loading, false);
		}
	}

	/**
	 * Loads the general share content from getShareInformation, downloads its image, and opens
	 * sharing with the result. Its title, description, shareIconUrl and url fields shadow the
	 * outer ones, so descriptionSMS is the only outer field it writes.
	 */
	class MyRequestAsyncTask extends RequestAsyncTask {

		String title;
		String description;
		String shareIconUrl;
		/**
		 * Computed when the task is constructed, using the user id at that moment (-1 without an
		 * account) and type code "B".
		 */
		String url = Util.wrapInviteFriendUrl("B", getUserId());

		Bitmap bitmap;

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestCommon r = new RequestCommon(activity);
			try {
				HttpResponse hr = r.getShareInformation();
				// A failed server response is returned as is, so onPostExecute alerts with it.
				if (hr.isSuccess()) {
					JSONObject data = hr.getJsonData();
					if (data.has("title")) {
						title = data.getString("title");
					}
					if (data.has("shortContent")) {
						description = data.getString("shortContent");
					}
					if (data.has("messageContent")) {
						descriptionSMS = data.getString("messageContent");
					}
					if (data.has("imageName")) {
						shareIconUrl = Util.wrapImageUrlByFilename(data.getString("imageName"));
					}

					// Same download as BitmapRequestAsyncTask: an answer other than 200 leaves
					// bitmap null while the result stays successful.
					if (shareIconUrl != null) {
						String path = mUtilExternalStore.getImagePoolPath("cache_file.tmp");
						try {

							URL mUrl = new URL(shareIconUrl);
							URLConnection connection = mUrl.openConnection();
							HttpURLConnection httpConnection = (HttpURLConnection) connection;
							if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
								InputStream is = httpConnection.getInputStream();
								try {
									new UtilFile().copyStream(is, new File(path));
								} finally {
									is.close();
									httpConnection.disconnect();
								}
								bitmap = extractThumbNail(path, 128, 128, false);
							}
						} catch (Exception e) {
							e.printStackTrace();
							return HttpResponse.createException(e);
						}
					}
				}
				return hr;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			activity.dismissLoading();
			activity.postDelayed(new MyRunnable<HttpResponse>(result) {
				@Override
				public void run() {
					if (!getInitParams(0).isSuccess()) {
						// The positive handler only returns true.
						activity.alert(getInitParams(0), new DialogGenerator.DialogListenerAlert() {
							@Override
							public boolean onClickAlterPositive(View view) {
								return true;
							}
						});
					} else {
						activity.postDelayed(new Runnable() {
							@Override
							public void run() {
								sharing(url, title, description, shareIconUrl, bitmap);
							}
						});
					}
				}
			});
		};

		@Override
		protected void onPreExecute() {
			activity.showLoading(R.string.string_loading, false);
		}
	}

	/**
	 * Adds userId to the current account's blacklist on the server, then toasts the server
	 * message.
	 */
	class AddBlackListAsyncTask extends RequestAsyncTask {
		int userId;

		public AddBlackListAsyncTask(Integer userId) {
			// The Integer is unboxed here, so a null userId throws at construction.
			this.userId = userId;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBlacklist r = new RequestBlacklist(activity);
			try {
				// ExceptionAccount from getAccount is caught with all other exceptions and becomes
				// an exception response.
				return r.addToBlacklist(activity.getAccount().getUserId(), userId);
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			activity.dismissLoading();
			// The toast shows for any result that carries a message, whether it succeeded or
			// failed.
			if (result.getMessage() != null) {
				UtilToastBroadcast.sendPublicToast(activity, result.getMessage());
			}
		}

		@Override
		protected void onPreExecute() {
			activity.showLoading(R.string.string_dialog_requesting, false);
		}
	}

	/**
	 * Returns the signed-in account's id, or -1 when getAccount throws ExceptionAccount; links
	 * built with it then carry -1.
	 */
	public Integer getUserId() {
		try {
			return activity.getAccount().getUserId();
		} catch (ExceptionAccount e) {
			return -1;
		}
	}

	/**
	 * Reads versionName from this package's PackageInfo, falling back to "1.0.0" when the lookup
	 * throws NameNotFoundException.
	 */
	public String getVersionName() {
		String versionName;
		try {
			PackageManager manager = activity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(activity.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Mylog.printStackTrace(e);
			versionName = "1.0.0";
		}
		return versionName;
	}

	/**
	 * Encodes the bitmap as PNG into memory. With needRecycle set, the source is recycled after
	 * encoding and must not be used afterwards; a close error is only printed.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Decodes an image file scaled to the requested box as RGB_565, returning null when decoding
	 * fails or throws. Without crop the image fits inside the box and keeps its aspect ratio; with
	 * crop it fills the box and the centre is cut out.
	 */
	public Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bm = null;
		try {
			// The first pass reads only the dimensions into options.
			options.inJustDecodeBounds = true;
			Bitmap tmp = BitmapFactory.decodeFile(path, options);
			if (tmp != null) {
				tmp.recycle();
				tmp = null;
			}

			final double beY = options.outHeight * 1.0 / height;
			final double beX = options.outWidth * 1.0 / width;
			// Without crop the larger ratio is used so both sides fit; with crop the smaller one,
			// so both sides cover. Example, 1024x768 into 128x128: beX=8 and beY=6, giving 8
			// without crop and 6 with crop.
			options.inSampleSize = (int) (crop ? (beY > beX ? beX : beY) : (beY < beX ? beX : beY));
			if (options.inSampleSize <= 1) {
				options.inSampleSize = 1;
			}

			// keep the decoded pixel count bounded
			while (options.outHeight * options.outWidth / options.inSampleSize / options.inSampleSize > 65536) {
				// For 1024x768 at sample size 8, 1024*768/8/8 = 12288, which is within 65536, so
				// this loop runs no steps.
				options.inSampleSize++;
			}
			// The target keeps the aspect ratio. For 1024x768 without crop, beY<beX, so newHeight
			// = 128*768/1024 = 96 and newWidth stays 128. With crop, newWidth = 128*1024/768 = 170
			// and newHeight stays 128.
			int newHeight = height;
			int newWidth = width;
			if (crop) {
				if (beY > beX) {
					newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
				} else {
					newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
				}
			} else {
				if (beY < beX) {
					newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
				} else {
					newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
				}
			}

			options.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeFile(path, options);
			if (bm == null) {
				bm = null;
			} else {
				// Scales the decoded sample to the exact target, converts it to RGB_565, and
				// recycles the intermediate bitmap.
				Bitmap scale = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
				if (scale != null) {
					scale = scale.copy(Bitmap.Config.RGB_565, false);
					bm.recycle();
					bm = scale;
				}
				if (crop) {
					// A centred crop: for a 170x128 bitmap the offsets are (170-128)>>1 = 21 and
					// 0, giving a 128x128 result.
					Bitmap cropped = Bitmap.createBitmap(bm, (bm.getWidth() - width) >> 1, (bm.getHeight() - height) >> 1,
						width, height);
					if (cropped != null) {
						cropped = cropped.copy(Bitmap.Config.RGB_565, false);
						bm.recycle();
						bm = cropped;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bm = null;
		}

		return bm;
	}
}
