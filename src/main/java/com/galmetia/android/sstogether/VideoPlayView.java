/*
 * Plays one of six bundled video clips chosen by the song_choice extra, with a media controller
 * and an options menu that changes what happens when a clip ends and can lock the screen. AllPlay
 * holds the play mode read by the completion listener. hold blocks the menu while the lock overlay
 * is shown. playPosition carries the playback point from onPause to onResume.
 */
package com.galmetia.android.sstogether;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

public class VideoPlayView extends Activity {
	VideoView video;
	/**
	 * AllPlay is 0 for single play, 1 for playing all clips in order and 2 for repeating the
	 * current clip; hold is 1 while the lock overlay is visible.
	 */
	private int song_choice = 0,MP4_File,AllPlay=0,hold=0;
	private int playPosition =0;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_view);
		song_choice = getIntent().getIntExtra("song_choice",0);
		// Choices 3 to 8 map to clips 1_03 to 1_08; any other value leaves MP4_File at 0.
		if(song_choice ==3) MP4_File = R.raw.sstogether_1_03;
		else if(song_choice ==4) MP4_File = R.raw.sstogether_1_04;
		else if(song_choice ==5) MP4_File = R.raw.sstogether_1_05;
		else if(song_choice ==6) MP4_File = R.raw.sstogether_1_06;
		else if(song_choice ==7) MP4_File = R.raw.sstogether_1_07;
		else if(song_choice ==8) MP4_File = R.raw.sstogether_1_08;
		video = (VideoView) findViewById(R.id.vodplayer);
		// The raw resource id is appended to an android.resource URI under the package name, so
		// the id alone selects the clip.
		video.setVideoURI( Uri.parse("android.resource://com.galmetia.android.sstogether/" + MP4_File) );
		final MediaController mc = new MediaController( this );
		video.setMediaController( mc );
		// Posted with a 100 ms delay so it runs after onCreate returns; show(0) keeps the
		// controller on screen with no timeout.
		video.postDelayed(new Runnable() {
		    public void run() {
		    	mc.show(0);
		    }
		 }, 100);
		video.start();
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { 
            public void onCompletion(MediaPlayer mp) {       
            	if(AllPlay==0)
            		finish();
            	else if(AllPlay==1){
					// In play-all mode each clip advances to the next and 1_08 wraps to 1_03, e.g.
					// finishing 1_05 loads 1_06.
					switch (MP4_File) {
					case R.raw.sstogether_1_03:
						MP4_File = R.raw.sstogether_1_04;
	                	break;
					case R.raw.sstogether_1_04:
	                	MP4_File = R.raw.sstogether_1_05;
	                	break;
					case R.raw.sstogether_1_05:
	                	MP4_File = R.raw.sstogether_1_06;
	                	break;
					case R.raw.sstogether_1_06:
	                	MP4_File = R.raw.sstogether_1_07;
	                	break;
					case R.raw.sstogether_1_07:
	                	MP4_File = R.raw.sstogether_1_08;
	                	break;
					case R.raw.sstogether_1_08:
	                	MP4_File = R.raw.sstogether_1_03;
	                	break;
					}
					// The finished clip is stopped before the next URI is loaded and started.
					video.stopPlayback();
					video.setVideoURI( Uri.parse("android.resource://com.galmetia.android.sstogether/" + MP4_File) );
					video.start();
            	}else if(AllPlay==2)
            		video.start();
            	else finish();
            } 
        }); 
		LinearLayout hold_view = (LinearLayout) findViewById(R.id.hold_view);
		// The empty listener makes the overlay take taps, so they don't reach the video and
		// controller underneath while locked.
		hold_view.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {  
			}  
		});  
		ImageView btn_hold_view = (ImageView) findViewById(R.id.btn_hold_view);
		btn_hold_view.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {  
				hold = 0;
				LinearLayout hold_view = (LinearLayout) findViewById(R.id.hold_view);
				hold_view.setVisibility(View.GONE);
			}  
		});  
	}
	@Override    
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);      
		menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.one_play_short)).setIcon(R.drawable.menu_once);   
		menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.Lock)).setIcon(R.drawable.menu_hold);
		menu.add(Menu.NONE, 3, Menu.NONE, "Close").setIcon(R.drawable.menu_close);
		return true;    
		}
	@Override    
	public boolean onOptionsItemSelected(MenuItem item){     
		// While locked, every menu choice is refused with a toast; only btn_hold_view sets hold
		// back to 0.
		if(hold!=1){
			switch(item.getItemId()){              
				case 1:
					// Each tap cycles the mode 0 to 1 to 2 and back to 0, and switches the item's
					// title and icon to match the new mode.
					if(AllPlay==0){
						Toast.makeText(this, getString(R.string.consecution_play), Toast.LENGTH_SHORT).show();
						item.setTitle(getString(R.string.consecution_play_short)).setIcon(R.drawable.menu_all);
						AllPlay = 1;
					}
					else if(AllPlay==1){
						Toast.makeText(this, getString(R.string.repeat_play), Toast.LENGTH_SHORT).show();
						item.setTitle(getString(R.string.repeat_play_short)).setIcon(R.drawable.menu_repeat_once);
						AllPlay = 2;
					}
					else{
						Toast.makeText(this, getString(R.string.one_play), Toast.LENGTH_SHORT).show();
						item.setTitle(getString(R.string.one_play_short)).setIcon(R.drawable.menu_once);
						AllPlay =0;
					}
					return true;
				case 2:
					if(hold==0){
						hold = 1;      
						LinearLayout hold_view = (LinearLayout) findViewById(R.id.hold_view);
						hold_view.setVisibility(View.VISIBLE);
					}
					return true;
				case 3:
					if(video!=null)
						video.pause();
					finish();
					return true;
			}
		} else
			Toast.makeText(this, getString(R.string.key_touch), Toast.LENGTH_LONG).show();
		return false;    
		}
	@Override
	public void onBackPressed() {
		// Back opens the options menu instead of finishing, so leaving goes through the Close
		// item.
		openOptionsMenu();
	}
	@Override
	protected void onPause() {
		// Saving the position here lets onResume seek back to it; on first start playPosition is
		// 0, so onResume skips the seek and the start call in onCreate applies.
		playPosition=video.getCurrentPosition();
	    super.onPause();
	}
	@Override
	protected void onResume() {
	    if(playPosition!=0){
	    video.seekTo(playPosition);
	    video.start();
	    }
	    super.onResume();
	}
}
