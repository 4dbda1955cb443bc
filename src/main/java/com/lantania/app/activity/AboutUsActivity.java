package com.lantania.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lantania.app.R;
import com.lantania.app.helper.AppUtils;
import com.lantania.app.helper.CommonHelper;

public class AboutUsActivity extends AppCompatActivity {

    /**
     * Set in onCreate before initViews runs, because initViews reads it to look up the version
     * name.
     */
    private Context context;
    private Toolbar toolbar;
    private TextView versionText,webText,emailText,copyrightText;
    private void initViews(){
        versionText=(TextView)findViewById(R.id.tvVersion);
        webText=(TextView)findViewById(R.id.tvWeb);
        emailText=(TextView)findViewById(R.id.tvEmail);
        copyrightText=(TextView)findViewById(R.id.tvCopyright);
        versionText.setText("Version "+ CommonHelper.getVersionName(context));
        // The year comes from CommonHelper when the screen is built, so the notice follows the
        // device clock rather than a fixed year.
        copyrightText.setText("\u00a9 "+CommonHelper.getCurrentYear()+" by Sample Company"+"\n"+"All Rights Reserved.");

        emailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Send Email Intent
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("plain/text");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, "");
                email.putExtra(Intent.EXTRA_TEXT, "");
                // The chooser lets the user pick the mail app each time; the subject and body
                // extras start empty.
                startActivity(Intent.createChooser(email, ""));

            }
        });

        webText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open Web Intent
                String url = ""+webText.getText().toString();
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.formatWebUrl(url)));
                startActivity(browser);

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        context=this;
        toolbar=CommonHelper.setupToolbar(this,getString(R.string.aboutus_title),true);
        // Must come after setContentView and after context is set, since initViews looks up views
        // and reads context.
        initViews();
    }
}
