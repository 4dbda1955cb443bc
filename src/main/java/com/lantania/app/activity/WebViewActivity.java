/*
 * Shows one locally stored static page, chosen by the BUNDLE_STATIC_ID extra, as HTML-rendered
 * text in a TextView, with its stored title in the toolbar. Page id 2 is treated as a step in a
 * flow: it gets a Next button that finishes this task's activities and opens the main drawer, and
 * the toolbar's back arrow is turned off.
 */
package com.lantania.app.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantania.app.R;
import com.lantania.app.database.StaticDataDao;
import com.lantania.app.helper.AppUtils;
import com.lantania.app.helper.CommonHelper;

import java.util.ArrayList;

public class WebViewActivity extends AppCompatActivity {
    TextView descriptionView;
    private Button nextButton;
    String staticId="0";
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        context = this;
        // If the extras or their key are missing, staticId stays "0"; missing extras log the exception.
        try{
            staticId=getIntent().getExtras().getString("BUNDLE_STATIC_ID", staticId);
        }catch (Exception e){
            AppUtils.logException(e);
        }
        loadContent();
    }
    /**
     * If no row matches the id, the toolbar is not set up and the text stays as the layout has it.
     */
    private void loadContent(){
        descriptionView=(TextView)findViewById(R.id.tvWeb);
        nextButton=(Button)findViewById(R.id.btNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.finishAffinity(WebViewActivity.this);
                Intent intent=new Intent(WebViewActivity.this,MainDrawerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        if(staticId.equalsIgnoreCase("2"))
            nextButton.setVisibility(View.VISIBLE);
        else
            nextButton.setVisibility(View.GONE);
        ArrayList<ContentValues> staticValues=new StaticDataDao(context).findById(staticId);
        if(staticValues!=null&&staticValues.size()>0) {
            // Only the first matching row is used, for both the title and the text.
            if(staticId.equalsIgnoreCase("2"))
                CommonHelper.setupToolbar(this,staticValues.get(0).getAsString("title"),false);
            else
                CommonHelper.setupToolbar(this,staticValues.get(0).getAsString("title"),true);
            // The two-argument fromHtml needs API 24; compact mode separates block elements with
            // single line breaks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                descriptionView.setText(Html.fromHtml(staticValues.get(0).getAsString("description"), Html.FROM_HTML_MODE_COMPACT));
            } else {
                descriptionView.setText(Html.fromHtml(staticValues.get(0).getAsString("description")));
            }
        }
    }
}
