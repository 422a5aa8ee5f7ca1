/*
 * Plays short sound resources one after another on the main thread. playAudio adds a resource id
 * to a set of pending ids and schedules a handler tick. Each tick starts the next pending id if
 * the shared MediaPlayer is idle, and reschedules itself every DEFAULT_PLAY_PERIOD milliseconds
 * while ids remain. onCompletion resets the player so the next tick can load a new source. Once
 * the set is empty, the player is released and is recreated on demand.
 */
package com.raldavik.publichost;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AudioPlayerSingleton implements MediaPlayer.OnCompletionListener {
    static AudioPlayerSingleton instance;
    private static final int DEFAULT_SET_SIZE=20;
    private Context context;
    /**
     * Because this is a set, an id that is already waiting is not queued twice, and the next id
     * played follows HashSet iteration order rather than the order ids were added.
     */
    private Set<Integer> audioPlayerPool = null;
    private MediaPlayer mediaPlayer = null;
    private Handler audioHandler = null;
    private final static int MSG_PLAY_AUDIO = 1;
    private static final int DEFAULT_PLAY_PERIOD = 100;

    public static AudioPlayerSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayerSingleton(context);
        }
        return instance;
    }

    private AudioPlayerSingleton(Context context) {
        // Keeping the application context avoids holding on to whichever component first called
        // getInstance.
        this.context = context.getApplicationContext();
        audioPlayerPool = new HashSet<Integer>(DEFAULT_SET_SIZE);
        mediaPlayer = new MediaPlayer();
        if(mediaPlayer.isPlaying()){
            mediaPlayer.reset();
        }
        mediaPlayer.setOnCompletionListener(this);

        //handler专门用于播放声音
        audioHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_PLAY_AUDIO) {
                    // 循环播放，直到播放池为空
                    audioHandler.removeMessages(MSG_PLAY_AUDIO);
                    playPieceOfAudio();

                    if (!audioPlayerPool.isEmpty()) {
                        audioHandler.sendEmptyMessageDelayed(MSG_PLAY_AUDIO, DEFAULT_PLAY_PERIOD);
                    }
                }
                super.handleMessage(msg);
            }
        };

        // audioPlayer每隔DEFAULT_PLAY_PERIOD毫秒去池子里面尝试拿要播放的音频
        audioHandler.sendEmptyMessageDelayed(MSG_PLAY_AUDIO, DEFAULT_PLAY_PERIOD);
    }

    /**
     * 添加一段语音到待播放语音队列
     * @param resourceid
     */
    public void playAudio(int resourceid){
        if (audioPlayerPool != null && audioPlayerPool.contains(resourceid)) {
            return;
        }
        audioPlayerPool.add(resourceid);
        // 延迟DEFAULT_PLAY_PERIOD毫秒播放声音
        audioHandler.sendEmptyMessageDelayed(MSG_PLAY_AUDIO, DEFAULT_PLAY_PERIOD);
    }
    private void playPieceOfAudio() {
        // The player is null after the pool last drained, so it is rebuilt here before anything
        // new is played.
        if (audioPlayerPool.size() > 0 && mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
        }
        // 如果音频正在播放，直接返回
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return;
        }

        Iterator<Integer> iter = audioPlayerPool.iterator();
        if (iter.hasNext()) {
            Integer audio = iter.next();
            String voicePath=getAudioPath(audio);
            if (voicePath != null) {
                Uri mediaUri = Uri.parse(voicePath);
                try {
                    mediaPlayer.setDataSource(context, mediaUri);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    // The id is removed only after start succeeds. An id that cannot be prepared is
                    // dropped; on other failures it stays queued and is retried on the next tick.
                    audioPlayerPool.remove(audio);
                } catch (IOException e) {
                    e.printStackTrace();
                    mediaPlayer.reset();
                    audioPlayerPool.remove(audio);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                return;
            }
        } else {
            //播完了释放资源
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = null;
        }
    }
    private String getAudioPath(int resourceid) {
        String path;
        try {
            path = "android.resource"+"://"+context.getPackageName() +"/"+ resourceid;
        } catch (Exception e) {
            e.printStackTrace();
            path = null;
        }
        return path;
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        // reset returns the player to the idle state, which setDataSource requires before the next
        // sound can be loaded.
        mp.reset();
    }
}
