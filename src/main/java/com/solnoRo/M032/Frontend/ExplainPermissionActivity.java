/*
 * Shows an explanation of the app's permissions. When its confirm button is tapped, it opens
 * ExplainPrivacyPolicyActivity and finishes itself, so pressing back cannot return here.
 */
package com.solnoRo.M032.Frontend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.solnoRo.M032.R;

public class ExplainPermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explain_permission);

        Button btPermisionConfirm = findViewById(R.id.btPermisionConfirm);

        btPermisionConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //개인정보 처리방안 액티비티
                Intent intent = new Intent(getApplicationContext(), ExplainPrivacyPolicyActivity.class);
                startActivity(intent);
                // Finishing keeps the explanation out of the back stack; the privacy screen then
                // decides whether the app goes on.
                finish();

            }
        });
    }


}
