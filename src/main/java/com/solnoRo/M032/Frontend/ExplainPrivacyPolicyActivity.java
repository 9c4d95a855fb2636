/*
 * Asks the user to accept the privacy policy. Accepting stores the consent flag through
 * GlobalStatus, which SplashActivity reads on later launches to skip these screens, and then opens
 * MainActivity. Refusing shows a message and closes the app.
 */
package com.solnoRo.M032.Frontend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.solnoRo.M032.GlobalStatus;
import com.solnoRo.M032.R;

public class ExplainPrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explain_privacy_policy);

        Button btPrivacyConfirm = findViewById(R.id.btPrivacyConfirm);
        Button btPrivacyRefuse = findViewById(R.id.btPrivacyRefuse);

        //동의
        btPrivacyConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //개인정보 동의 저장
                GlobalStatus global = GlobalStatus.get(getApplicationContext());
                // This updates the in-memory flag and writes it to preferences, so the next launch
                // goes straight to MainActivity.
                global.setExplainPermissionCommit(true);

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        //미동의
        btPrivacyRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "동의하셔야 앱 이용이 가능합니다", Toast.LENGTH_LONG).show();
                // finishAffinity closes this activity and those below it in the task, so nothing
                // of the app stays open. Consent stays false, and the next launch shows these
                // screens again.
                finishAffinity();
            }
        });
    }
}
