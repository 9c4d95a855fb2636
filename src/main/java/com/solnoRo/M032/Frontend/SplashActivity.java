/*
 * Entry screen that routes the user. With no active network it shows a message and closes.
 * Otherwise it opens MainActivity when the privacy-consent flag in GlobalStatus is set, and
 * ExplainPermissionActivity when it is not. It finishes in every case, so it never stays in the
 * back stack.
 */
package com.solnoRo.M032.Frontend;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.solnoRo.M032.GlobalStatus;

public class SplashActivity extends Activity {

    private static final String TAG = "SampleCo:Splash";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //네트워크 연결이 가능한 상태인지 체크
        if(!isConnectedNetwork()){
            Toast.makeText(this,
                    "네트워크 상태를 확인해주세요.", Toast.LENGTH_LONG).show();

            finish();
            // The return stops the code below from starting another activity after finish.
            return;
        }

        GlobalStatus global = GlobalStatus.get(this);

        //개인정보 동의 여부
        if(global.getExplainPermissionCommit()){
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }else{
            startActivity(new Intent(this, ExplainPermissionActivity.class));
            finish();
        }

    }

    /**
     *
     * 네트워크 연결이 가능한 상태인지 체크
     *
     * @return 연결되어 있으면 true
     */
    private boolean isConnectedNetwork(){
        boolean valRet = false;

        try{

            ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active; any exception is logged
            // and counted as not connected.
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();

            if(networkInfo != null && networkInfo.isConnected()){
                valRet = true;
            }

        }catch (Exception ex){
            Log.e(TAG, ex.getMessage());
        }

        return valRet;
    }
}
