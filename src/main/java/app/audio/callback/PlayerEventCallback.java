/*
 * Forwards position and end events from a FilterBuffer to the play binder's handler, but only for
 * the buffer that is currently the service's player, so events from any other buffer are dropped.
 */
package app.audio.callback;

import android.os.Bundle;
import android.os.Message;

import com.midatia.core.RMService.RMRecPlayService;

import app.audio.editor.record.FilterBuffer;

public class PlayerEventCallback implements FilterBuffer.FilterBufferListener {

    public final RMRecPlayService.PlayBinder owner;

    public PlayerEventCallback(RMRecPlayService.PlayBinder binder) {
        this.owner = binder;
    }

    @Override
    public void onPosition(FilterBuffer fb, long curSampleCount) {
        if(owner.service.player == fb) {
            Bundle bundle = new Bundle();
            bundle.putLong("frame", curSampleCount);
            Message msg = new Message();
            msg.what = 10;
            msg.setData(bundle);
            owner.handler.sendMessage(msg);
        }
    }

    @Override
    public void onFinished(FilterBuffer fb) {
        if(owner.service.player == fb) {
            Message msg = new Message();
            msg.what = 11;
            owner.handler.sendMessage(msg);
            // Setting playFinished makes PlayBufferCallback.read write silence instead of reading
            // this player.
            owner.playFinished = true;
        }
    }
}
