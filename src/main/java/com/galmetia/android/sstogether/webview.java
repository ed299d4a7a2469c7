/*
 * Shows the popup page from popup_url with JavaScript enabled and exposes GetStore to the page as
 * getStore. The today button saves today's date as popDate in the Popup preferences, which
 * suppresses the popup in season_list_free for the rest of that day. The close button only closes
 * the page, so the popup returns on the next check.
 */
package com.galmetia.android.sstogether;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class webview extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        //스크롤바 안보이게
        WebView wv = (WebView) findViewById(R.id.popView);
        wv.addJavascriptInterface(new GetStore(), "getStore");
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl(getString(R.string.popup_url));
        wv.setHorizontalScrollBarEnabled(false);

        ImageButton btn_Today = (ImageButton) findViewById(R.id.btn_today);
        btn_Today.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                SimpleDateFormat mDateFormat = new SimpleDateFormat ("yyyy-MM-dd");    //날짜 형식 지정
                String sDate = mDateFormat.format(new Date(System.currentTimeMillis()));        //날짜 구해오기
                SharedPreferences pref =  getSharedPreferences("Popup", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();                      //preference에 저장
                // Uses the same key and yyyy-MM-dd format that season_list_free compares against.
                editor.putString("popDate", sDate);
                editor.commit();
                finish();
            }
        });  
        ImageButton btn_Close = (ImageButton) findViewById(R.id.btn_close);
        btn_Close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                finish();
            }
        });  

    }
    /**
     * Page script can call store because of the JavascriptInterface annotation, and it always
     * returns "G".
     */
    public class GetStore{

        GetStore(){}

        @JavascriptInterface
        public String store(){
            return "G";
        }
    }

}
