/*
 * Enforces real-name verification and play-time and payment limits for a game session, keeping all
 * state in a SharedPreferences file chosen per user. check() is the main entry point: it starts a
 * three-minute timer that adds elapsed play time to stored totals, then applies the age rules for
 * a verified user or steers a guest through trial, timeout and verification dialogs. onResume,
 * onPause, onStop, onDestroy and the timer share the static lastGameStartTime, which marks the
 * start of the interval not yet saved. Payments are gated by checkPay and postPayConfirm and
 * counted by recordPayment under day and month keys fixed when the object is built.
 */
package com.norvomex.checkid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.client.AndroidSdk;
import com.android.client.IdCardVerifiedListener;
import com.android.client.ResultListener;
import com.android.client.SdkFacade;
import com.android.common.SdkEnv;
import com.android.network.HttpClient;
import com.norvomex.sdk.common.R;
import com.sdk.SdkConfig;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class CheckIdUtil {
	
	/**
	 * Base name of the preferences file; getSharedPreference appends "_" and the user id when one
	 * is known.
	 */
	public static final String SP_KEY = "check_id";
	private static boolean shouldCaculatedGameTimes;
	/**
	 * A single worker thread, so save_card requests leave the UI thread and run in the order they
	 * were submitted.
	 */
	ExecutorService executor = Executors.newSingleThreadExecutor();
	private Activity activity;
	private IdCardVerifiedListener listener;
	private String userId;
	private SdkFacade sdkFacade;
	/**
	 * Stays false until check() has shown the guest tip once; while it is false, simpleCheck
	 * returns true without looking at the trial time.
	 */
	private boolean ck_in_check = false;
	/**
	 * Both keys are computed once at construction, so a session that crosses midnight or a month
	 * boundary keeps adding to the day and month it started in.
	 */
	private String todayKey = new SimpleDateFormat("yyyyMMdd").format(new Date());
	private String monthKey = new SimpleDateFormat("yyyyMM").format(new Date());
	private List<String> restrictDate = new ArrayList<String>();
	private EditText realNameText;
	private EditText realCardText;
	private String lastInputCard;
	private String lastInputUserName;
	/**
	 * Static and volatile, so it is shared by every instance and seen across the timer and UI
	 * threads; zero means no start time has been recorded yet.
	 */
	private static volatile long lastGameStartTime ;
	
	/**
	 * userId is read from the "_login_data" JSON in the "pref" file; if that JSON is missing or
	 * malformed, userId stays null and the shared default file is used.
	 */
	public CheckIdUtil(Activity activity, IdCardVerifiedListener listener, SdkFacade sdkFacade) {
		this.activity = activity;
		this.listener = listener;
		this.sdkFacade = sdkFacade;
		
		SharedPreferences spe = SdkEnv.context().getSharedPreferences("pref", 0);
		String login_data = spe.getString("_login_data", null);
		if (login_data != null) {
			try {
				JSONObject jb = new JSONObject(login_data);
				userId = jb.optString("userId", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * With userId "42" the file is "check_id_42"; a null or empty id gives "check_id". setUserId
	 * can change the id, so later calls may read a different file from earlier ones.
	 */
	public SharedPreferences getSharedPreference() {
		String key = SP_KEY;
		if (userId != null && !"".equals(userId)) {
			key = SP_KEY + "_" + userId;
		}
		
		return activity.getSharedPreferences(key, 0);
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * Accepts only characters in U+4E00 to U+9FA5, with at most one middle dot (· or •) that has
	 * such characters on both sides: "张三" and "阿·李" pass, while "张·", "·张" and "a张" fail. A null
	 * name throws NullPointerException from contains.
	 */
	public static boolean isLegalName(String name) {
		boolean isLegalName = false;
		if(name.contains("·") || name.contains("•")){
            //点的两侧必须为中文
            if(name.matches("^[\\u4e00-\\u9fa5]+[·•][\\u4e00-\\u9fa5]+$")){
                isLegalName = true;
            }
        }else{
            //不带点的中文
            if(name.matches("^[\\u4e00-\\u9fa5]+$")){
                isLegalName = true;
            }
        }
        return isLegalName;
	}
	
	/**
	 * Reads the fields created by the most recently shown verify dialog and keeps the input, so
	 * displayVerifyDialog can prefill it if verification fails and the dialog reopens.
	 */
	private DialogInterface.OnClickListener verifyClicked = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String realName = realNameText.getText().toString();
			String realCard = realCardText.getText().toString();
			lastInputUserName = realName;
			lastInputCard = realCard;
			checkVerify(realName, realCard);
		}
		
	};
	
	/**
	 * Empty or invalid input shows the failure dialog, whose buttons reopen the verify dialog. On
	 * success the verified flag, the age and the card number are stored first, so any check that
	 * runs after the listener already sees the user as verified.
	 */
	private void checkVerify(String realname, String card) {
		if (TextUtils.isEmpty(realname) || TextUtils.isEmpty(card)) {
			displayVerifiedFailedMessage("请输入有效的证件号与姓名!");
			return;
		}
		
		if (!isLegalName(realname) || !CheckIdCardUtils.isValidatedAllIdcard(card)) {
			displayVerifiedFailedMessage("请输入有效的证件号与姓名!");
		} else {
			int age = CheckIdCardUtils.getAge(card);
			SharedPreferences sp = getSharedPreference();
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("check_id_verified", true);
			editor.putInt("check_id_age", age);
			editor.putString("check_id_no", card);
			editor.apply();
		    // The server is told only when a user id is known; with a null id the result is kept
		    // only in the local file.
		    if (userId != null) {
				saveUserStatus(userId, card);
			}
			if (listener != null) {
				listener.verified(age);
			}
			Toast.makeText(activity, "实名认证通过!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Cancel only dismisses this dialog, so the caller's flow continues unverified.
	 */
	public void displayVerifiedFailedMessageAllowClose(String title, String message) {
		AlertDialog.Builder msgDialog = new AlertDialog.Builder(activity);
		msgDialog.setTitle(title).setMessage(message)
				.setPositiveButton("实名认证", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						displayVerifyDialog();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setCancelable(false);
		msgDialog.create().show();
	}
	
	public void displayVerifiedFailedMessageAllowClose(String message) {
		AlertDialog.Builder msgDialog = new AlertDialog.Builder(activity);
		msgDialog.setTitle("健康游戏提示").setMessage(message)
				.setPositiveButton("实名认证", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						displayVerifyDialog();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setCancelable(false);
		msgDialog.create().show();
	}
	
	
	/**
	 * With allow_demo (default true), both buttons reopen the verify dialog; otherwise the
	 * negative button quits the game.
	 */
	public void displayVerifiedFailedMessage(String message) {
		AlertDialog.Builder msgDialog = new AlertDialog.Builder(activity);
		if (SdkConfig.config().getConfigBoolean("allow_demo", true)) {
			msgDialog.setTitle("健康游戏提示").setMessage(message)
			.setPositiveButton("实名认证", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					displayVerifyDialog();
				}
			})
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					displayVerifyDialog();
				}
			}).setCancelable(false);
		} else {
			msgDialog.setTitle("健康游戏提示").setMessage(message)
				.setPositiveButton("实名认证", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						displayVerifyDialog();
					}
				})
				.setNegativeButton("退出游戏", exitGameClicked).setCancelable(false);
		}
		msgDialog.create().show();
	}
	
	/**
	 * Opens the guest tip, which does nothing once sdkFacade reports a login.
	 */
	private DialogInterface.OnClickListener tryGameClicked = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			showTryGameTip();
		}
		
	};
	
	private DialogInterface.OnClickListener exitGameClicked = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			AndroidSdk.onQuit();
		}
	};
	
	/**
	 * Calls simpleCheck(false), which can show only the timeout dialog and never the
	 * remaining-time dialog.
	 */
	private DialogInterface.OnClickListener confirmTryGameClicked = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			simpleCheck(false);
		}
		
	};
	
	/**
	 * Logged-in users never see the guest tip. In demo mode, confirming calls simpleCheck(true),
	 * which shows how many trial minutes remain.
	 */
	private void showTryGameTip() {
		if (sdkFacade.isLogin()) {
			return;
		}
		
		SharedPreferences sp = getSharedPreference();
		
		AlertDialog.Builder msgDialog = new AlertDialog.Builder(activity);
		if (SdkConfig.config().getConfigBoolean("allow_demo", true)) {
			msgDialog.setTitle("健康游戏提示").setMessage("您当前为游客模式，对使用同一硬件设备的用户，在15天内只有1小时的游戏体验时间。根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，用户需要使用有效的证件进行实名认证才能完整体验游戏内容。")
			.setPositiveButton("实名认证", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					displayVerifyDialog();
				}
			})
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					simpleCheck(true);
				}
			}).setCancelable(false);
		} else {
			msgDialog.setTitle("健康游戏提示").setMessage("您当前为游客模式，对使用同一硬件设备的用户，在15天内只有1小时的游戏体验时间。根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，用户需要使用有效的证件进行实名认证才能完整体验游戏内容。")
			.setPositiveButton("实名认证", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					displayVerifyDialog();
				}
			}).setNegativeButton("退出游戏", exitGameClicked)
			.setCancelable(false);
		}
		msgDialog.create().show();
	}
	
	/**
	 * Returns false only for a verified user; every other path returns true. Stored time is
	 * truncated to whole minutes: ct = 1,800,000 ms gives idx 30 and a dialog saying 30 minutes
	 * remain, while ct = 3,660,000 gives idx 61, and because 61 > 60 the timeout dialog is shown.
	 */
	public boolean simpleCheck(boolean isSkip) {
		SharedPreferences sp = getSharedPreference();
		if (sp.getBoolean("check_id_verified", false)) {
			return false;
		}
		
		if (!ck_in_check) {
			return true;
		}
		
		long ct = sp.getLong("ck_play_time", 0);
		final int idx = (int)ct / 60000;
		if (idx > 60) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					displayTimeoutDialog();
				}
			});
		} else {
			if (isSkip) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						displayTrialPlayDialog(60 - idx);
					}
				});
			}
		}
		
		return true;
	}
	
	/**
	 * 检测是否可继续游戏
	 * @return true-可继续游戏, false-无法继续游戏
	 */
	public boolean check() {
		// The timer is started first so it runs whichever branch follows; alreadyScheduled keeps
		// repeated calls from creating more executors.
		scheduledPlayedTimes();
		SharedPreferences sp = getSharedPreference();
		if (sp.getBoolean("check_id_verified", false)) {
			final int id_age = sp.getInt("check_id_age", 0);
			debugToast("已完成实名认证, 年龄: " + id_age);
			
			// For a verified user, the result comes only from checkPlayedTimes; passing true lets
			// a minor see the remaining-time notice.
			if (!checkPlayedTimes(true)) { 
				return false;
			}
			
			return true;
		}
		
		// A logged-in user who is not yet verified is sent straight to the verify dialog.
		if (sdkFacade != null && sdkFacade.isLogin()) {
			// 弹出实名认证dialog
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					displayVerifyDialog();
				}
			});
		} else {
			// For a guest, the first call arms ck_in_check and shows the tip, and later calls show
			// either the timeout dialog or the remaining minutes. Every unverified path ends by
			// returning false.
			if (ck_in_check) {
				long ct = sp.getLong("ck_play_time", 0);
				final int idx = (int)ct / 60000;
				if (idx > 60) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							displayTimeoutDialog();
						}
					});
				} else {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							displayTrialPlayDialog(60 - idx);
						}
					});
				}
			} else {
				ck_in_check = true;
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showTryGameTip();
					}
				});
			}
		}
		return false;
	}
	
	/**
	 * Clearing the throttle time lets the next minor notice appear immediately instead of waiting
	 * two minutes.
	 */
	public void logout() {
		lastTipDisplayedTime = 0;
	}
	
	/**
	 * Both values are URL-encoded as UTF-8, which Java always supports, so the catch branch is not
	 * reached in practice. The request has a 30-second timeout, and its result is not acted on.
	 */
	private void saveUserStatus(final String userId, final String cardNo) {
		if (userId == null || cardNo == null) {
			return;
		}
		
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				String str;
				try {
					str = "https://api.example/reg/index/save_card?userId=" + URLEncoder.encode(userId, "UTF-8")
							+ "&cardno=" + URLEncoder.encode(cardNo, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					return;
				}
				HttpClient.get(str, 30*1000, new HttpClient.OnHttpResult() {
					
					@Override
					public void onSuccess(HttpURLConnection conn) throws Exception {
						
					}
					
					@Override
					public void onFailure(int code, String result) {

					}
				});
			}
		});
	}
	
	/**
	 * Cannot be cancelled, so the user must either verify or quit.
	 */
	private void displayTimeoutDialog() {
		AlertDialog.Builder msgDialog = new AlertDialog.Builder(activity);
		msgDialog.setTitle("健康游戏提示").setMessage(" 根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》, 用户需要使用有效身份证件进行实名认证才能完整体验游戏内容。您的体验时间已经结束。")
		.setPositiveButton("实名认证", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				displayVerifyDialog();
			}
		}).setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				AndroidSdk.onQuit();
			}
		}).setCancelable(false);
		msgDialog.create().show();
	}
	
	/**
	 * 游客模式提示游戏剩余时间, 游戏内弹出
	 */
	private long lastDisplayTrialDialogTime = 0;
	/**
	 * Skipped for logged-in or verified users. A positive leftTime is shown at most once every
	 * three minutes: after a dialog at time t, a call at t+2 min with 10 minutes left returns
	 * early, while leftTime 0 always shows. The time is recorded only when a dialog is actually
	 * shown.
	 */
	private void displayTrialPlayDialog(int leftTime) {
		if (sdkFacade.isLogin()) {
			return;
		}
		
		SharedPreferences sp = getSharedPreference();
		if (sp.getBoolean("check_id_verified", false)) {
			debugToast("已经完成实名认证，不弹框了");
			return;
		}
		
		if (leftTime > 0 && System.currentTimeMillis() - lastDisplayTrialDialogTime < 3 * 60 * 1000) {
			return;
		}
		
		AlertDialog.Builder msgDialog = new AlertDialog.Builder(activity);
		
		if (SdkConfig.config().getConfigBoolean("allow_demo", true)) {
			msgDialog.setTitle("健康游戏提示")
			.setMessage("您当前为游客模式，可体验60分钟，还剩余"+ leftTime +"分钟。根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，用户需要使用有效的证件进行实名认证才能完整体验游戏内容。")
			.setPositiveButton("实名认证", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					displayVerifyDialog();
				}
			})
			.setNegativeButton("确定", confirmTryGameClicked)
			.setCancelable(false);
		} else {
			msgDialog.setTitle("健康游戏提示")
			.setMessage("您当前为游客模式，可体验60分钟，还剩余"+ leftTime +"分钟。根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，用户需要使用有效的证件进行实名认证才能完整体验游戏内容。")
			.setPositiveButton("实名认证", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					displayVerifyDialog();
				}
			})
			.setNegativeButton("退出游戏", exitGameClicked)
			.setCancelable(false);
		}
		
		msgDialog.create().show();
		lastDisplayTrialDialogTime = System.currentTimeMillis();
	}
	
	/**
	 * Marks the user as verified with a known age but an empty card number; the server and the
	 * listener are not notified here.
	 */
	public void markVerified(int age) {
		SharedPreferences sp = getSharedPreference();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("check_id_verified", true);
		editor.putInt("check_id_age", age);
		editor.putString("check_id_no", "");
		editor.apply();
	}
	
	/**
	 * A new layout is inflated on each call and replaces realNameText and realCardText, which
	 * verifyClicked reads. The rule for ended time matches simpleCheck (more than 60 whole
	 * minutes), and only the dialog title changes when it is met.
	 */
	public void displayVerifyDialog() {
		long ct = getSharedPreference().getLong("ck_play_time", 0);
		
		boolean timeEnd = (int)ct / 60000 > 60;
		
		AlertDialog.Builder msgDialog = new AlertDialog.Builder(activity);
		View layout = activity.getLayoutInflater().inflate(R.layout.verifyid_dialog, null);
		realNameText = (EditText) layout.findViewById(R.id.realName);
		realCardText = (EditText) layout.findViewById(R.id.realCard);
		if (!TextUtils.isEmpty(lastInputUserName)) {
			realNameText.setText(lastInputUserName);
		}
		
		if (!TextUtils.isEmpty(lastInputCard)) {
			realCardText.setText(lastInputCard);
		}
		
		if (!timeEnd) {
			if (SdkConfig.config().getConfigBoolean("allow_demo", true)) {
				msgDialog.setTitle("游戏用户实名登记通知").setView(layout)
				.setPositiveButton("实名认证", verifyClicked)
				.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AndroidSdk.onQuit();
					}
				}).setCancelable(false);
			} else {
				msgDialog.setTitle("游戏用户实名登记通知").setView(layout)
				.setPositiveButton("实名认证", verifyClicked)
				.setNegativeButton("退出游戏", exitGameClicked)
				.setCancelable(false);
			}
			
			msgDialog.create().show();
		} else {
			msgDialog.setTitle("试玩结束提示").setView(layout)
			.setPositiveButton("实名认证", verifyClicked)
			.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AndroidSdk.onQuit();
				}
			}).setCancelable(false);
			
			msgDialog.create().show();
		}
	}
	
	/**
	 * Adds money to three counters: lifetime, today and this month. With a monthly total of 150
	 * and money 30, the month key becomes 180. Nothing is checked here; checkPay has to run first.
	 */
	public void recordPayment(int money) {
		SharedPreferences sp = getSharedPreference();
		SharedPreferences.Editor editor = sp.edit();
		int total = sp.getInt("total_payment", 0);
		editor.putInt("total_payment", total + money);
		int daily = sp.getInt("daily_payment_" + todayKey, 0);
		editor.putInt("daily_payment_" + todayKey, daily + money);
		int monthly = sp.getInt("monthly_payment_" + monthKey, 0);
		editor.putInt("monthly_payment_" + monthKey, monthly + money);
		editor.apply();
	}
	
	/**
	 * Throttle for the minor remaining-time notice, so it appears at most once every two minutes.
	 */
	private long lastTipDisplayedTime = 0;
	private boolean alreadyScheduled = false;
	/**
	 * A guest whose trial is over gets the timeout dialog but still returns true. A user with no
	 * stored age reads 0 and so falls under the minor rules below; only an age of 18 or more skips
	 * them.
	 */
	public boolean checkPlayedTimes(boolean needNotice) {
		SharedPreferences sp = getSharedPreference();
		if (!sp.getBoolean("check_id_verified", false)) {
			long ct = sp.getLong("ck_play_time", 0);
			if ((int)ct / 60000 > 60) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						displayTimeoutDialog();
					}
				});
				return true;
			}
		}
		int id_age = sp.getInt("check_id_age", 0);
		if (id_age >= 18) {
			return true;
		} else {
			Calendar cal=Calendar.getInstance();
			//获取24小时制时间
			int h = cal.get(Calendar.HOUR_OF_DAY);
			
			//每日22时至次日8时不为未成年人提供游戏服务
			if(h >= 22 || h <= 7){
				// The curfew covers hours 22 and 23 and 0 through 7, that is 22:00 to 07:59 local
				// time, and the returned false tells the caller to stop play.
				displayGameNotAvailableDialog("健康游戏提示","您的账号已被纳入防沉迷系统，根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，"
						+ "每日22时至次日8时，本游戏将无法为未成年人用户提供游戏服务。");
				return false;
			}
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			if (cal.getFirstDayOfWeek() == Calendar.SUNDAY) {   
				dayOfWeek = dayOfWeek - 1;   
		    }
			
			//计算本日游戏时间, 每日最多90分钟
			long playedTime = sp.getLong("play_time_" + todayKey, 0);
			// 5,400,000 ms is 90 minutes, and only time strictly above that ends play. With
			// 1,800,000 ms played, the notice reports 90 - 30 = 60 minutes left.
			if (playedTime > 5400000) {
				displayGameNotAvailableDialog("健康游戏提示", "您目前为未成年人账号，已被纳入防沉迷系统，根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，"
						+ "非法定节假日期间，未成年人账号每日累计游戏不得超过90分钟，目前已超出健康游戏体验时间，将强制游戏下线。");
				return false;
			} else {
				if (needNotice) {
					// Within two minutes of the last notice, the method returns true without
					// showing anything.
					if (System.currentTimeMillis() - lastTipDisplayedTime < 2 * 60 * 1000) {
						return true;
					}
					lastTipDisplayedTime = System.currentTimeMillis();
					displayNotAvailableDialog("健康游戏提示", "您目前为未成年人账号，已被纳入防沉迷系统，根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，"
							+ "非法定节假日期间，未成年人账号每日累计游戏不得超过90分钟，您目前游戏剩余时间" + (90 - playedTime/60000) + "分钟。");
				}
			}
		}
		return true;
	}
	
	/**
	 * Returns 0 for an unverified user even if an age is stored.
	 */
	public int getIdCardVerifyedAge() {
		SharedPreferences sp = getSharedPreference();
		boolean isVer = sp.getBoolean("check_id_verified", false);
		if (!isVer) {
			return 0;
		}
		
		return sp.getInt("check_id_age", 0);
	}
	
	/**
	 * Ages 8 to 15 and 16 to 17 must confirm in a dialog that shows today's and this month's
	 * totals, and the listener is called from the button. Every other age calls onSuccess at once
	 * on the calling thread.
	 */
	public void postPayConfirm(final ResultListener l) {
		SharedPreferences sp = getSharedPreference();
		int id_age = getSharedPreference().getInt("check_id_age", 0);
		final int dailyPay = sp.getInt("daily_payment_" + todayKey, 0);
		final int monthlyPay = sp.getInt("monthly_payment_" + monthKey, 0);
		if (id_age >= 8 && id_age < 16) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AlertDialog.Builder msgDialog = new AlertDialog.Builder(activity);
					msgDialog.setTitle("健康游戏提示").setMessage("您目前为未成年账号，已被纳入防沉迷系统，根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，"
							+ "游戏中8周岁以上未满16周岁的用户，单次充值金额不得超过50元人民币，每月充值金额累计不得超过200元人民币。本日已充值" + dailyPay + "元，本月已充值" + monthlyPay + "元。\n是否确认继续充值?")
					.setPositiveButton("继续", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							l.onSuccess();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							l.onFail();
						}
					}).setCancelable(false);
					msgDialog.create().show();
				}
			});
		} else if (id_age >= 16 && id_age < 18) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AlertDialog.Builder msgDialog = new AlertDialog.Builder(activity);
					msgDialog.setTitle("健康游戏提示").setMessage("您目前为未成年账号，已被纳入防沉迷系统，根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，"
							+ "游戏中16周岁以上未满18周岁的用户，单次充值金额不得超过100元人民币，每月充值金额累计不得超过400元人民币。本日已充值" + dailyPay + "元，本月已充值" + monthlyPay + "元。\n是否确认继续充值?")
					.setPositiveButton("继续", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							l.onSuccess();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							l.onFail();
						}
					}).setCancelable(false);
					msgDialog.create().show();
				}
			});
		} else {
			l.onSuccess();
		}
	}
	
	/**
	 * 游客充值提示
	 * */ 
	public void displayGuestPay() {
		displayVerifiedFailedMessageAllowClose("根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，游客有60分钟体验时间，在此模式下不能充值和付费消费");
	}
	
	/**
	 * Blocks guests and ages under 8. For ages 8 to 15, single amounts over 50 or monthly totals
	 * over 200 are refused; for 16 and 17 the limits are 100 and 400. For example, a 16-year-old
	 * with 350 this month paying 60 reaches 410 > 400 and is refused. Nothing is recorded here.
	 */
	public boolean checkPay(int money) {
		SharedPreferences sp = getSharedPreference();
		if (!sp.getBoolean("check_id_verified", false)) {
			displayVerifiedFailedMessageAllowClose("根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，游客有60分钟体验时间，在此模式下不能充值和付费消费");
			return false;
		} else {
			int id_age = sp.getInt("check_id_age", 0);
			if (id_age < 8) {
				displayNotAvailableDialog("无法完成本次支付", "您目前为未成年人账号，已被纳入防沉迷系统，根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，"
						+ "本游戏不为未满8周岁的用户提供游戏充值服务。");
				return false;
			}
			
			int dailyPay = sp.getInt("daily_payment_" + todayKey, 0);
			int monthlyPay = sp.getInt("monthly_payment_" + monthKey, 0);
			if (id_age >= 8 && id_age < 16) {
				if (money > 50) {
					displayNotAvailableDialog("无法完成本次支付", "您是8周岁至未满16周岁用户，单次充值金额不得超过50元人民币。");
					return false;
				} else if (monthlyPay + money > 200) {
					displayNotAvailableDialog("无法完成本次支付", "您是8周岁至未满16周岁用户，每月累计充值金额不得超过200元，目前已充值金额" + monthlyPay + "元");
					return false;
				}
			} else if (id_age >= 16 && id_age < 18) {
				if (money > 100) {
					displayNotAvailableDialog("无法完成本次支付", "您是16周岁至未满18周岁用户，单次充值金额不得超过100元人民币。");
					return false;
				} else if (monthlyPay + money > 400) {
					displayNotAvailableDialog("无法完成本次支付", "您是16周岁至未满18周岁用户，每月累计充值金额不得超过400元，目前已充值金额" + monthlyPay + "元");
					return false;
				}
			}
			
			
			debugToast("成年人，没有消费限制， 本日支付: " + dailyPay + "， 本月支付: " + monthlyPay);
			return true;
		}
	}
	
	/**
	 * Posted to the UI thread so it can be called from the timer thread; the only button quits the
	 * game.
	 */
	private void displayGameNotAvailableDialog(final String title, final String message) {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder msgDialog = new AlertDialog.Builder(activity);
				msgDialog.setTitle(title)
				.setMessage(message)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AndroidSdk.onQuit();
					}
				}).setCancelable(false);
				
				msgDialog.create().show();
			}
		});
	}
	
	/**
	 * Also posted to the UI thread, but its button only dismisses the dialog, so play continues.
	 */
	private void displayNotAvailableDialog(final String title, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder msgDialog = new AlertDialog.Builder(activity);
				msgDialog.setTitle(title)
				.setMessage(message)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setCancelable(false);
				
				msgDialog.create().show();
			}
		});
	}
	
	public void toast(final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Shown only when the "debug" config flag is true, which is off by default.
	 */
	public void debugToast(final String msg) {
		if (SdkConfig.config().getConfigBoolean("debug", false)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	/**
	 * Resetting the start time means time spent paused is not counted at the next save.
	 */
	public void onResume(Activity act) {
		SharedPreferences sp = getSharedPreference();
		lastGameStartTime = System.currentTimeMillis();
		long total_time = sp.getLong("ck_play_time", 0);
		long daily_playtime = sp.getLong("play_time_" + todayKey, 0);
	}
	
	/**
	 * The first tick comes three minutes after scheduling, then one every three minutes. Each tick
	 * saves the elapsed time and re-checks limits with no notice; dialogs from that thread go
	 * through runOnUiThread.
	 */
	private void scheduledPlayedTimes() {
		if (!alreadyScheduled) {
			ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();
			ses.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					savePlayedTimes();
					lastGameStartTime = System.currentTimeMillis();
					checkPlayedTimes(false);
				}
			}, 3, 3, TimeUnit.MINUTES);
			alreadyScheduled = true;
		}
	}
	
	/**
	 * Synchronized because the timer thread and the lifecycle callbacks both call it. The first
	 * call only starts the clock. Otherwise, with a start at 10:00:00 and a save at 10:03:00,
	 * 180,000 ms is added to both the trial total and today's total. The debug toast shows the
	 * totals from before this addition.
	 */
	private synchronized void savePlayedTimes() {
		if (lastGameStartTime == 0) {
			lastGameStartTime = System.currentTimeMillis();
			return;
		}
		
		SharedPreferences sp = getSharedPreference();
		long playedTime = System.currentTimeMillis() - lastGameStartTime;
		lastGameStartTime = System.currentTimeMillis();
		SharedPreferences.Editor editor = sp.edit();
		long total_time = sp.getLong("ck_play_time", 0);
		editor.putLong("ck_play_time", total_time + playedTime);
		long daily_playtime = sp.getLong("play_time_" + todayKey, 0);
		editor.putLong("play_time_" + todayKey, playedTime + daily_playtime);
		editor.apply();
		
		debugToast("总游戏时长: " + total_time/1000 + "秒, " + "本日游戏时长: " + daily_playtime/1000 + "秒");
	}
	
	public void onStop(Activity act) {
		savePlayedTimes();
	}
	
	public void onDestroy(Activity activity) {
		savePlayedTimes();
	}
	
	/**
	 * Pause, stop and destroy each flush the time elapsed so far, and onResume starts a new
	 * interval.
	 */
	public void onPause(Activity activity) {
		savePlayedTimes();
	}
	
	/**
	 * Clears only the current user's file, which removes verification, play time and payment
	 * totals together.
	 */
	public void reset() {
		SharedPreferences sp = getSharedPreference();
		sp.edit().clear().apply();
	}
	
}
