package com.android.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sdk.SdkConfig;

import java.util.Map;

import org.json.JSONObject;

/**
 * SDK front end. The lifecycle methods mirror Activity callbacks and take the host activity's
 * arguments unchanged.
 */
public interface SdkFacade {
    void verifyIdCard();
    boolean isLogin();
    /**
     * Receives the activity, the JSON config and the builder in one call at creation.
     */
    void onCreate(Activity activity, JSONObject config, AndroidSdk.Builder builder);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);
    boolean isVIPUser();
    boolean hasPhotoWritePermission();
    void requestPhotoWritePermission();

    boolean hasPlatformQuit();
    void login();
    void logout();
    JSONObject me();

    void continueRecording();

    void pauseGame();

    void openSettingPage();

    void query(int id);

    void startRecording(TaskFeedback taskFeedback);

    void stopRecording(TaskFeedback taskFeedback);

    void shareRecentRecordVideo(TaskFeedback taskFeedback);

    boolean isRecordingSupported();

    boolean isRecording();

    void pauseRecording();

    /**
     * The overload without a payload takes only the bill id.
     */
    int pay(int billId);
    int pay(int billId, String payload);

    void track(String event);
    void track(String event, String value);
    void track(String event, Map<String, Object> properties);
    void track(String eventAD, String eventType, String eventArea, int appearcount);
    void closeBanner();

    void showBanner(SdkConfig.AdEntity.PlacementEntity placementEntity, int position);
    void showBanner(String placements, int position);

    boolean hasRewardAd(String placement);
    
    JSONObject getConfig();

    void loadFullAd(String placement, AdListener listener);

    void showFullAd(String placement, AdListener listener);

    void showRewardAd(String placement, AdListener listener);

    JSONObject getPaymentDatas();

    JSONObject getPaymentData(int billId);

    void sdkInitialized(Context ctx);

    void onPrivacyPolicyAgreed();

    void resetIdCheck();

    int getIdCardVerifyedAge();

    void onQuit();
}
