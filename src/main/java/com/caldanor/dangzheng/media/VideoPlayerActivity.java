/*
 * Plays the video whose address arrives in the "path" intent extra, using a VideoView with
 * standard media controls, and hides a loading view once playback is prepared. Back stops playback
 * and closes the activity.
 */
package com.caldanor.dangzheng.media;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.caldanor.dangzheng.R;

import org.caldanor.android.util.LogUtil;

public class VideoPlayerActivity extends Activity {
    private String TAG = "VideoPlayerActivity";
    
    MediaController mediaController;
    MediaPlayer mediaPlayer;
    private VideoView videoView;
    private String path;
    private View loadingView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mdeia_player);
        videoView = (VideoView) findViewById(R.id.media_player_view);
        loadingView = findViewById(R.id.media_loading);
        mediaController = new MediaController(VideoPlayerActivity.this); 
        videoView.setMediaController(mediaController);
        
        path = getIntent().getStringExtra("path");
        LogUtil.d(TAG, path);
        play();
    }

    /**
     * The listeners are attached before start, so both preparation and errors reach them;
     * seekTo(1) positions playback at 1 ms before it begins.
     */
    private void play() {
        Uri uri = Uri.parse(path);
        videoView.setVideoURI(uri);  
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            
            @Override
            public void onPrepared(MediaPlayer mp) {
                loadingView.setVisibility(View.GONE);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.d(TAG, what + " " + extra);
                // The player is reset after the codes are logged; returning false reports the
                // error as not handled by this listener.
                mp.reset();
                return false;
            }
        });
        videoView.seekTo(1);   
        videoView.start();
    }
    
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        LogUtil.d(TAG, "onKeyDown");
        // Back stops playback and clears videoView, so a later Back press falls through to the
        // default handling; every other key goes straight to it.
        if (keyCode == KeyEvent.KEYCODE_BACK && videoView != null) {
            videoView.stopPlayback(); 
            videoView = null;
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
