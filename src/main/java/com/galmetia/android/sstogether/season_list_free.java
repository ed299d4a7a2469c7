/*
 * Shows six season covers in a CoverFlow, plays background music while visible and opens
 * VideoPlayView for the tapped cover. On create it also requests the popup URL on a background
 * thread. It opens the webview activity unless the stored popDate in the Popup preferences already
 * equals today; webview writes that date in the same yyyy-MM-dd format. onResume acquires a screen
 * wake lock and starts the music, and onPause releases both.
 */
package com.galmetia.android.sstogether;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class season_list_free extends Activity {
    /**
     * Supplies the cover images to the CoverFlow and, through getItemId, writes the position into
     * the outer CurrentStory field.
     */
    public class ImageAdapter extends BaseAdapter {
        int mGalleryItemBackground;
        private Context mContext;

        /**
         * Order matters: index i matches clip 1_0(i+3) in VideoPlayView.
         */
        private Integer[] mImageIds = {
                R.drawable.season1_03, 
                R.drawable.season1_04,
                R.drawable.season1_05,
                R.drawable.season1_06,
                R.drawable.season1_07,
                R.drawable.season1_08,
        };

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return mImageIds.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            // The click listener reads CurrentStory rather than its own position argument, so this
            // assignment is how the chosen cover reaches it.
            if (CurrentStory != position)
            {
                CurrentStory = position;
            }

            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ImageView i = new ImageView(mContext);
            i.setImageResource(mImageIds[position]);
            // Each cover gets a fixed 307 by 297 size and is scaled to fit inside it without
            // cropping.
            i.setLayoutParams(new Gallery.LayoutParams(307, 297));
            i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // Make sure we set anti-aliasing otherwise we get jaggies
            BitmapDrawable drawable = (BitmapDrawable) i.getDrawable();
            drawable.setAntiAlias(true);
            return i;
        }

        /** Returns the size (0.0f to 1.0f) of the views
         * depending on the 'offset' to the center. */
        public float getScale(boolean focused, int offset) {
            /* Formula: 1 / (2 ^ offset) */
            return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
        }

    }

	private CoverFlow m_CoverFlow;
	private int CurrentStory = 0;
	MediaPlayer m_Sound_BG;
	PowerManager.WakeLock wl = null;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.season_list_free);

        m_CoverFlow = (CoverFlow) findViewById(R.id.CoverFlow);
        m_CoverFlow.setAdapter(new ImageAdapter(this));

        ImageAdapter coverImageAdapter = new ImageAdapter(this);

        m_CoverFlow.setAdapter(coverImageAdapter);
        m_CoverFlow.setUnselectedAlpha(0.3f);
        m_CoverFlow.setSpacing(-100);
        m_CoverFlow.setSelection(0, true);  
        m_CoverFlow.setAnimationDuration(1000);
        
        // The HTTP request runs off the UI thread; any IOException just means no popup is shown.
        new Thread() {   //새로운 Thread 생성
      		   public void run(){
      			 try {
      		           URL url = new URL(getString(R.string.popup_url));
      		           HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      		         
      		           // The popup opens only on a 200 response and only when the stored date
      		           // differs from today: an empty or older stored date opens it, and today's
      		           // date suppresses it.
      		           if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
      		        	   SimpleDateFormat mDateFormat = new SimpleDateFormat ("yyyy-MM-dd");    //날짜 형식 지정
      		           		String sDate = mDateFormat.format(new Date(System.currentTimeMillis()));        //날짜 구해오기
      		           		SharedPreferences prefs = getSharedPreferences("Popup", MODE_PRIVATE);
      		           		String gDate = prefs.getString("popDate", "");
      		           		if( !sDate.equals(gDate )){     //저장된 날짜가 있다면 오늘설정 날짜와 비교하여 다른 경우만 
      		           			Intent intent = new Intent(season_list_free.this, webview.class);
      		           			startActivity(intent);
      		           		}
      		           }
      		           connection.disconnect();
      		       } catch (IOException e) { 
      		       }
      		   }
      	 }.start();

        m_CoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	 
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// The music stops before the video starts; onPause then releases the player.
        		m_Sound_BG.stop();
            	Intent intent = new Intent(season_list_free.this, VideoPlayView.class);
				// Cover positions 0 to 5 become song_choice 3 to 8, e.g. position 2 gives 5 and
				// plays clip 1_05.
				intent.putExtra("song_choice",CurrentStory+3);
            	startActivity(intent);
            }
        });       
    }

    public void onClick(View v) 
    {
        switch(v.getId())
        { 
        case R.id.btn_close:
            findViewById(R.id.CoverFlow).setVisibility(View.VISIBLE);
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null checks let repeated pauses pass safely; the player and the wake lock are
        // created again in onResume each time the screen returns.
        if (m_Sound_BG != null) {
            m_Sound_BG.stop();
            m_Sound_BG.release();
            m_Sound_BG = null;
        }
        if (wl != null) {
            wl.release();
            wl = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        PowerManager pm = (PowerManager) this.getSystemService(this.POWER_SERVICE);

        // SCREEN_BRIGHT keeps the screen on at full brightness while the list is visible, and
        // ON_AFTER_RELEASE keeps it on briefly after the release in onPause.
        wl = pm.newWakeLock(pm.SCREEN_BRIGHT_WAKE_LOCK | pm.ON_AFTER_RELEASE, "main");
        wl.acquire();

        m_Sound_BG = MediaPlayer.create(this, R.raw.main_bgm);
        // Looping is off, so the music plays once per resume.
        m_Sound_BG.setLooping(false);
        m_Sound_BG.start();
    }
}
