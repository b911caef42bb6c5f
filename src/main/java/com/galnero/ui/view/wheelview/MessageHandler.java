/*
 * Dispatches LoopView messages by their what code: 1000 redraws the view, 2000 calls
 * LoopView.onScrollStopped, and 3000 calls snapToNearestRow, before passing the message to
 * Handler's default handling.
 */
package com.galnero.ui.view.wheelview;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
    MessageHandler(LoopView loopView){mLoopView = loopView;}
    final LoopView mLoopView;
    @Override
    public final void handleMessage(Message msg)
    {
      if (1000 == msg.what)
      {
        mLoopView.invalidate();
      }
      if (2000 == msg.what) {
        LoopView.onScrollStopped(mLoopView);
      }else if (3000 == msg.what)
      {
        mLoopView.snapToNearestRow();
      }
      super.handleMessage(msg);
    }
  }
