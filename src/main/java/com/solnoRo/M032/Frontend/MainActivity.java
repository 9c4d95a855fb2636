/*
 * Hosts the app's web content in a WebView whose page address carries the user's phone number and
 * the app's market name. onCreate sets up the WebView, then either asks for the phone-state
 * permission or reads and stores the phone number through GlobalStatus. onResume loads a page only
 * once a number other than the "1" placeholder is stored: the install page on the very first run,
 * and the link page after that. Refusing the permission closes the app. Back first walks the
 * WebView's history; otherwise two presses within two seconds are needed to exit.
 */
package com.solnoRo.M032.Frontend;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.solnoRo.M032.GlobalStatus;
import com.solnoRo.M032.R;

public class MainActivity extends AppCompatActivity {

    GlobalStatus globalStatus;
    WebView webView;
    /**
     * Milliseconds allowed between the two back presses that close the app.
     */
    final long FINISH_INTERVAL_TIME = 2000;//다시 한 번 더 누르면 종료
    private long backPressedTime = 0;

    /**
     * Passed with the phone-state permission request. onRequestPermissionsResult reads only
     * grantResults and ignores this code.
     */
    private static final int READ_PHONE_STATE_REQUEST_CODE = 1;


    private static final String TAG = "SampleCo:Main";
    private static final String BASE_URL = "https://app.example:4431";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        globalStatus = GlobalStatus.get(this);
        initializeWebView();

        //권한체크
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
            permissionAgreement();
        }else{
            // When the permission is already held, or the OS is below M, the number is read only
            // while the stored value is still the "1" placeholder, so it is not read again on
            // every launch.
            if(globalStatus.getUserPhoneNumber().equals("1")){
                savePhoneNumber();
            }
        }
    }

    @Override //OnCreate가 실행되고 onResume 실행
    protected void onResume(){
        super.onResume();
        // On the first launch this runs right after onCreate, before the permission dialog is
        // answered, so nothing loads yet. The page loads on a later resume, once savePhoneNumber
        // has stored a number; if no number can be read, the page never loads.
        if(globalStatus.getUserPhoneNumber().equals("1")){
            //아무것도 안함

        }else{
            //첫번째 구동인지
            if(globalStatus.getAppFirstStarted()){
                //첫번째 구동이면, 값을 변경해준다
                globalStatus.setAppFirstStarted(false);
                //앱설치 페이지 호출
                webView.loadUrl(getHttpURL(true));
            }else {
                webView.loadUrl(getHttpURL(false));
            }
        }

    }

    @Override
    public void onBackPressed() {
        if(webView.canGoBack()){
            //뒤로가기
            webView.goBack();
        }else{
            //백버튼 더블클릭 시 앱 종료
            long tempTime = System.currentTimeMillis();
            long intervalTime = tempTime - backPressedTime;
            // backPressedTime starts at 0, so the first press gives a huge interval and only shows
            // the toast. Example: presses at 10000 and 11500 ms differ by 1500, which is within
            // 2000, so the app exits. A second press at 12500 instead differs by 2500 and just
            // restarts the window. The 0 <= check rejects a negative gap.
            if(0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime){
                super.onBackPressed();
            }else{
                backPressedTime = tempTime;
                Toast.makeText(this, "한 번 더 누르면 앱을 닫습니다", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*
    안드로이드 6.0이상 권한 확인 요청
     */
    private void permissionAgreement(){
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE_REQUEST_CODE);
        }
    }
    /*
    권한요청콜백
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, matching the single permission requested. An empty
        // array is treated as a refusal and closes the app.
        if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            Toast.makeText(this,"권한이 승인되었습니다.",Toast.LENGTH_SHORT).show();
            //핸드폰번호 추출하고 저장
            savePhoneNumber();
        }else{
            Toast.makeText(this, "권한 미동의 시 이용이 불가능합니다.", Toast.LENGTH_SHORT).show();
            finishAffinity();
        }
    }

    //뷰에 띄울 웹사이트 설정( true: 앱설치, false: 앱링크 )
    private String getHttpURL(boolean valAppInstall){
        // Example: with number 0101234 and market name M166, passing true gives the base address
        // followed by /Appinst.asp?PNo=0101234&AppNo=M166.
        StringBuilder callUrl = new StringBuilder();
        callUrl.append(BASE_URL);

        if(valAppInstall){
            callUrl.append("/Appinst.asp?PNo=");
        }else{
            callUrl.append("/AppLink.asp?PNo=");
        }
        callUrl.append(globalStatus.getUserPhoneNumber());
        callUrl.append("&AppNo=");
        callUrl.append(globalStatus.getAppMarketName());

        return callUrl.toString();
    }

    //핸드폰 번호를 읽어서 저장
    private void savePhoneNumber() {

        //안드로이드6.0이상 인지 체크 하고 메니패스트 퍼미션 있는지 권한 체크
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
            try{
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // getLine1Number can return null or an empty string when the SIM does not expose
                // its number. A null makes replace throw; the exception is caught below and the
                // stored value is left unchanged.
                String phLinNumber = telephonyManager.getLine1Number();
                // Rewrites the country prefix as a domestic leading zero, e.g. "+8210..." becomes
                // "010...".
                phLinNumber = phLinNumber.replace("+82","0");

                //핸드폰번호 빈값일경우
                if(phLinNumber.equals("")){
                    // An empty number is stored as the "1" placeholder, which keeps onResume from
                    // loading a page.
                    phLinNumber = "1";
                }

                //핸드폰 번호 저장
                globalStatus.setUserPhoneNumber(phLinNumber);

            }catch(Exception ex){
                Log.e(TAG, ex.getMessage());
            }
        }
    }

    private void initializeWebView(){
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        //앱 캐시 사용 안함
        webSettings.setAppCacheEnabled(false);

        //javascript 사용여부
        webSettings.setJavaScriptEnabled(true);

        //웹뷰크기에 맞게 컨텐츠 크기 조절
        webSettings.setUseWideViewPort(true);
        //줌 컨트롤 버튼 표시 안함
        webSettings.setDisplayZoomControls(false);
        //웹페이지를 zoom in/out 할 수 있게 해준다
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        // Mixed-content mode exists only from Lollipop onward; older WebViews keep their default.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            //2: Https 페이지에서 Http 컨텐츠 중 이미지 등 수동 컨텐츠만 허용
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient(){
            //tel: 링크는 전화 다이얼로 연결

           @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer instead of loading in the WebView. The method returns
                // true even when no app can handle the link, so the WebView never tries to load
                // that scheme.
                if(url != null && url.startsWith("tel:")) {
                    try {

                        Intent intent = Intent.parseUri(url, 0);
                        if(intent!=null){
                            if(getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)!=null){
                                // Turning the parsed intent into ACTION_DIAL with no component or
                                // selector opens the dialer with the number filled in, rather than
                                // placing a call or targeting a specific app.
                                intent.setAction(Intent.ACTION_DIAL);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                startActivity(intent);
                            }
                        }
                    }catch(Exception ex) {
                        Log.e(TAG, ex.getMessage());
                    }
                    return true;
                }
                //태그가 없을시
                view.loadUrl(url);
                // Every other link loads in this same WebView, so navigation stays inside the app
                // instead of opening a browser.
                return true;
            }

        });
    }


}
