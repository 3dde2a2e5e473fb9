/*
 * Runs lyric display and toast work as Handlers bound to the Looper of the thread that builds this
 * object, so other threads can post Messages that then act on the host's title view or lyric
 * service. hdlLoadLRC sets the lyric's starting margin and text, hdlLRCSync moves and animates it
 * for each new line, hdRecoverLayouLRC resets it to a searching message, and hdRefreshLRC asks the
 * host to refresh. hdlSetStrLRCPath hands a map and MusicInfor to the lyric service, and
 * hdlShowToastMain shows a string. All of them share mMusicPlayer and mContext from the
 * constructor, and setters let callers swap any Handler.
 */
package com.nordelor.player.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.nordelor.player.PlayerHost;
import com.nordelor.player.R;

import java.util.Map;

public class HandlerService {
	

	private static final String TAG = "HandlerService";
	
	/**
	 * 保存主UI类的变量
	 */
	PlayerHost mMusicPlayer;
	/**
	 * 保存上下文
	 */
	Context mContext;
	
	/**
	 * 设置LRC路径Handler
	 */
	private Handler hdlSetStrLRCPath = new Handler() {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be an Object[] holding a Map at index 0 and a MusicInfor at index 1, or
			// the casts throw ClassCastException.
			Object[] items = (Object[]) msg.obj;
			mMusicPlayer.getLrcService().setStrLRCPath((Map) items[0],
					(MusicInfor) items[1]);
		}
	};

	/**
	 * 显示主Activity的Toast
	 */
	private Handler hdlShowToastMain = new Handler() {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be a String, shown briefly with mContext.
			String obj = (String) msg.obj;
			Toast.makeText(mContext, obj, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * LRC同步Handler
	 */
	private Handler hdlLRCSync = new Handler() {
		// These fields live in the Handler, so they keep their values from one message to the
		// next: LastPos is the margin last animated and LastIndex the last msg.arg2 seen.
		int LastPos = -1;
		int LastIndex = -1;
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			// When the lyric service refuses a refresh, the whole message is dropped with no
			// layout change.
			if (mMusicPlayer.getLrcService().isCanRefreshLRC()) {
				android.widget.LinearLayout.LayoutParams oParams = ((android.widget.LinearLayout.LayoutParams) mMusicPlayer
						.getTitleView().getLayoutParams());
				int OldMargin = oParams.topMargin;
				// msg.what carries the new top margin in pixels; the old one is kept so the
				// animation can start from it.
				oParams.topMargin = msg.what;
				int nLineCount = mMusicPlayer.getTitleView().getLineCount();
				// Sizes the view to exactly its lines, e.g. 3 lines of 40 px give a height of 120.
				int nHeight = nLineCount * mMusicPlayer.getTitleView().getLineHeight();
				oParams.height = nHeight;
				mMusicPlayer.getTitleView().setLayoutParams(oParams);
				mMusicPlayer.getTitleView().setLines(nLineCount);
				mMusicPlayer.getTitleView().setText((SpannableStringBuilder) msg.obj);
				mMusicPlayer.getTitleView().invalidate();
				mMusicPlayer.getTitleView().postInvalidate();
				
				// A new arg2 clears LastPos, so the next move can animate even if it reaches a
				// margin used before.
				if (LastIndex != msg.arg2) {
					LastPos = -1;
					LastIndex = msg.arg2;
				}
				
				// 判断模式是横屏还是竖屏
				int nMove = 275;
				// 275 and 95 equal the starting margins set in hdlLoadLRC, so a lyric still at its
				// start position is not animated.
				if (mMusicPlayer.getMode() == Configuration.ORIENTATION_LANDSCAPE) {
					nMove = 95;													// 和歌词初始Y值相等
				}
				
				if (LastPos != oParams.topMargin && oParams.topMargin != nMove) {			// 当歌词跳转时，显示动画
					// Starts offset by OldMargin minus the new margin and slides to 0, e.g. 275 to
					// 235 starts 40 px lower and rises over 200 ms.
					TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
							OldMargin - msg.what, 0);
					msg.getData();
					translateAnimation.setDuration(200);
					if(mMusicPlayer.getTitleView().getVisibility()==View.VISIBLE){
						mMusicPlayer.getTitleView().startAnimation(translateAnimation);
					}
					// Recording the margin stops repeated messages for the same position from
					// replaying the animation.
					LastPos = oParams.topMargin;
				}
			}
		}
	};

	/**
	 * LRC开始加载Handler
	 */
	private Handler hdlLoadLRC = new Handler() {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			android.widget.LinearLayout.LayoutParams oParams = ((android.widget.LinearLayout.LayoutParams) mMusicPlayer
					.getTitleView().getLayoutParams());
			// 根据横竖屏设置歌词初始位置
			if (mMusicPlayer.getMode() == Configuration.ORIENTATION_LANDSCAPE) {
				// Must stay equal to nMove in hdlLRCSync, or the first lyric position would
				// animate.
				oParams.topMargin = 95;
			} else
				oParams.topMargin = 275;

			mMusicPlayer.getTitleView().setLayoutParams(oParams);
			mMusicPlayer.getTitleView().setText(mMusicPlayer.getLrcService().getStrLRC());
		}
	};

	/**
	 * 刷新界面
	 */
	private Handler hdRefreshLRC = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mMusicPlayer.refresh();
		}
	};
	
	
	
	
	/**
	 * 恢复LRC为初始大小
	 */
	private Handler hdRecoverLayouLRC = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			android.widget.LinearLayout.LayoutParams oParams = ((android.widget.LinearLayout.LayoutParams) mMusicPlayer
					.getTitleView().getLayoutParams());
			// Height returns to wrap content so the searching text is not clipped to the last
			// lyric's line height.
			oParams.topMargin = 200;
			oParams.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			mMusicPlayer.getTitleView().setLayoutParams(oParams);
			mMusicPlayer.getTitleView().setText(mContext.getString(R.string.text_searching_lyric));
		}
	};
	
	public Handler getHdRecoverLayouLRC() {
		return hdRecoverLayouLRC;
	}

	public void setHdRecoverLayouLRC(Handler hdRecoverLayouLRC) {
		this.hdRecoverLayouLRC = hdRecoverLayouLRC;
	}

	public Handler getHdRefreshLRC() {
		return hdRefreshLRC;
	}

	public void setHdRefreshLRC(Handler hdRefreshLRC) {
		this.hdRefreshLRC = hdRefreshLRC;
	}

	/**
	 * 获取LRC同步Handler
	 */
	public Handler getHdlLRCSync() {
		return hdlLRCSync;
	}

	/**
	 * @param hDLLRCSync
	 *            设置LRC同步Handler
	 */
	public void setHdlLRCSync(Handler hDLLRCSync) {
		hdlLRCSync = hDLLRCSync;
	}

	/**
	 * 获取LRC加载同步Handler
	 */
	public Handler getHdlLoadLRC() {
		return hdlLoadLRC;
	}

	/**
	 * @param hdlLoadLRC
	 *            设置LRC加载同步Handler
	 */
	public void setHdlLoadLRC(Handler hdlLoadLRC) {
		this.hdlLoadLRC = hdlLoadLRC;
	}

	public Handler getHdlShowToastMain() {
		return hdlShowToastMain;
	}

	public void setHdlShowToastMain(Handler hdlShowToastMain) {
		this.hdlShowToastMain = hdlShowToastMain;
	}

	public Handler getHdlSetStrLRCPath() {
		return hdlSetStrLRCPath;
	}

	public void setHdlSetStrLRCPath(Handler hdlSetStrLRCPath) {
		this.hdlSetStrLRCPath = hdlSetStrLRCPath;
	}

	/**
	 * The Handler fields are built before this body runs, so they take the constructing thread's
	 * Looper; construct on the UI thread, since they change views.
	 */
	public HandlerService(Context pContext, PlayerHost pMain) {
		mContext = pContext;
		mMusicPlayer = pMain;
	}

	public PlayerHost getMain() {
		return mMusicPlayer;
	}

	public void setMain(PlayerHost main) {
		this.mMusicPlayer = main;
	}

	
}
