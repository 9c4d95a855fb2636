/*
 * Application-wide state shared by the activities and the messaging service: the first-run flag,
 * the privacy-consent flag, the stored phone number and a market name taken from the package name.
 * onCreate loads the first three from the "pushSetting" preferences. Each setter updates its field
 * and writes the same key back with apply, and callers reach the single instance through get. A
 * lifecycle callback counts started activities to tell when the app has gone to the background and
 * come back.
 */
package com.solnoRo.M032;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class GlobalStatus extends Application {
    /**
     * Null until the first activity starts. It becomes BACKGROUND only after every started
     * activity has stopped, and RETURN_TO_FOREGROUND on the next start after that.
     */
    private AppStatus mAppStatus;
    // Activities started and not yet stopped.
    private int mStartedCount;
    //첫 어플 실행인지 아닌지 유무
    private boolean isAppFirstStarted;
    //개인정보 동의 인증여부
    private boolean isExplainPermissionCommit;

    //어플이름
    private String appMarketName;
    //유저 핸드폰 번호
    private String userPhoneNumber;

    private static final String TAG = "SampleCo:GV";

    /**
     * The cast succeeds only when this class is the app's Application; any Context from the app
     * reaches the same instance.
     */
    public static GlobalStatus get(Context context) {
        return (GlobalStatus) context.getApplicationContext();
    }

    @Override
    public void onCreate() {

        try{
            SharedPreferences pushSetting = getSharedPreferences("pushSetting", MODE_PRIVATE);
            // 값 불러오기. 첫 인자는 key값이며, 두번째 인자는 기본값
            isAppFirstStarted = pushSetting.getBoolean("isAppFirstStarted", true);
            isExplainPermissionCommit = pushSetting.getBoolean("isExplainPermissionCommit", false);

            userPhoneNumber = pushSetting.getString("userPhoneNumber", "1");

            String thisPackage = getApplicationContext().getPackageName();
            // Takes the last package segment, e.g. "com.solnoRo.M166" gives "M166". With no dot,
            // lastIndexOf returns -1 and the whole name is kept.
            appMarketName = thisPackage.substring(thisPackage.lastIndexOf(".") + 1);

        }catch (Exception ex){
            Log.e(TAG, ex.getMessage());
        }

        // Preferences are read before super.onCreate. If reading throws, the fields keep their
        // Java defaults (false and null), and appMarketName stays null.
        super.onCreate();
        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallback());

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public boolean getAppFirstStarted(){
        return isAppFirstStarted;
    }

    public void setAppFirstStarted(boolean firstStarted){
        isAppFirstStarted = firstStarted;

        SharedPreferences pushSetting = getSharedPreferences("pushSetting", MODE_PRIVATE);

        //쉐어드 값 에디트
        SharedPreferences.Editor editor = pushSetting.edit();
        editor.putBoolean("isAppFirstStarted", firstStarted);
        // apply changes the preferences in memory at once and writes to disk in the background, so
        // a read made right after already sees the new value.
        editor.apply();
    }



    public boolean getExplainPermissionCommit() {
        return isExplainPermissionCommit;
    }

    public void setExplainPermissionCommit(boolean explainPermissionCommit) {
        isExplainPermissionCommit = explainPermissionCommit;

        SharedPreferences pushSetting = getSharedPreferences("pushSetting", MODE_PRIVATE);
        //쉐어드 값 에디트
        SharedPreferences.Editor editor = pushSetting.edit();
        editor.putBoolean("isExplainPermissionCommit", explainPermissionCommit);
        editor.apply();
    }




    public String getAppMarketName(){
        return appMarketName;
    }

    public String getUserPhoneNumber(){
        return userPhoneNumber;
    }

    public void setUserPhoneNumber(String phoneNumber){
        userPhoneNumber = phoneNumber;


        SharedPreferences pushSetting = getSharedPreferences("pushSetting", MODE_PRIVATE);

        //쉐어드 값 에디트
        SharedPreferences.Editor editor = pushSetting.edit();
        editor.putString("userPhoneNumber", phoneNumber);
        editor.apply();
    }


    enum AppStatus {
        BACKGROUND,
        RETURN_TO_FOREGROUND,
        FOREGROUND
    }

    /**
     * True only between a return from the background and the next activity start.
     */
    public boolean isReturnedForeground(){
        return mAppStatus == AppStatus.RETURN_TO_FOREGROUND;
    }


    // ActivityLifecycleCallback 사용해서 포그라운드 백그라운드 상태 얻기
    public class MyActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            // Example: starting A gives count 1 and FOREGROUND, since the status was not
            // BACKGROUND. Stopping A gives 0 and BACKGROUND. Starting A again gives
            // RETURN_TO_FOREGROUND, and opening B after that gives FOREGROUND.
            mStartedCount++;
            if(mAppStatus == AppStatus.BACKGROUND){
                mAppStatus = AppStatus.RETURN_TO_FOREGROUND;
            }else{
                mAppStatus = AppStatus.FOREGROUND;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityStopped(Activity activity) {
            // Only the last visible activity's stop means background. RETURN_TO_FOREGROUND is
            // left as is here; only a later start turns it into FOREGROUND.
            if(--mStartedCount == 0 && mAppStatus == AppStatus.FOREGROUND)
                mAppStatus = AppStatus.BACKGROUND;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {}
    }

}
