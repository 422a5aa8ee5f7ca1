/*
 * Plays a prompt sound when a broadcast arrives: the "soundName" extra is looked up through the
 * IPush module to get a resource id, which is queued on AudioPlayerSingleton. A null intent, a
 * missing IPush module, an empty name or a name with no voice are all ignored.
 */
package com.raldavik.publichost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.raldavik.runtime.IPush;
import com.raldavik.runtime.ModuleManager;

public class PromptAudioReceiver extends BroadcastReceiver {
    private boolean resourceInit = false;

    /**
     * 延迟初始化，当第一次收到广播时初始化
     */
    void addVoiceResourceMap(){
        resourceInit = true;
    }

    @Override
    public void onReceive(Context context, Intent intent){
        if (intent == null){
            return;
        }
        if (!resourceInit){
            addVoiceResourceMap();
        }

        String key=intent.getStringExtra("soundName");
        IPush iPush= ModuleManager.getModule(IPush.class);
        if(iPush==null) {
            return ;
        }
        if(!TextUtils.isEmpty(key)){
            if(iPush.getVoice(key)!=null){
                int resource=iPush.getVoice(key);
                AudioPlayerSingleton.getInstance(context).playAudio(resource);
            }
        }
    }
}
