/*
 * Plays a fullscreen sequence of splash images bundled under the bs_splash assets folder, then
 * hands control to the subclass through onSplashStop. onCreate builds a frame holding one
 * ImageView, picks a background colour and queues one AssetSplash per asset file. onResume starts
 * playback: each image decodes on a background thread, fades in and out, and once it is done or
 * fails to load, playSplash moves to the next entry. onSplashStop runs when the queue is
 * exhausted, and also at once when there are no images or notShowSplash is set. The lifecycle
 * callbacks overridden after onCreate are forwarded to commonImp when a subclass has set it.
 */
package com.obratix.android.uo.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalnovel.android.main.shell.JalnoVel;
import com.jalnovel.android.main.shell.model.ChannelInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Queue;

public abstract class BaseSplashActivity extends Activity {
	
	/**
	 * Null unless a subclass assigns it. Every forwarding method checks for null first, so leaving
	 * it unset is allowed.
	 */
	protected JalnoVel commonImp;
	
	/**
	 * Filled once in onCreate and drained one entry at a time by playSplash. All entries share the
	 * same ImageView.
	 */
	private Queue<AssetSplash> mSplashList = new LinkedList<BaseSplashActivity.AssetSplash>();

    /**
     * Read in onCreate after super.onCreate, so a subclass must set it in a field initializer or
     * before calling super.onCreate for it to take effect.
     */
    protected boolean notShowSplash = false;

	/**
	 * Stops a resume during playback from starting a second chain. playSplash clears it when the
	 * queue runs out.
	 */
	private boolean mSplashStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN); // 全屏显示
		//加入android p刘海屏
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P ){
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // On API 28 and later this lets the layout extend into a display cutout along the
            // short edges, which fits the fullscreen flags set above.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        if( notShowSplash )
        {
            // Returns before setContentView, so onSplashStop runs while the activity has no
            // content view of its own.
            onSplashStop();
            return;
        }

		FrameLayout frame = new FrameLayout(this);
		ImageView image = new ImageView(this);
		frame.addView(image, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.init(this);
        String channelId = channelInfo.getGlobalChannelId();
        // The channel id picks the backdrop colour. Two ids get fixed colours, and any other id,
        // including null, falls back to getBackgroundColor().
        if (TextUtils.equals(channelId, "32")) {
            frame.setBackgroundColor(Color.parseColor("#ECECEC"));
        } else if (TextUtils.equals(channelId, "21")) {
            //根据横竖屏使用相应的背景色
            if (isCurOriLand()) {
                frame.setBackgroundColor(Color.parseColor("#F7F7F7"));
            } else {
                frame.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        } else {
            //默认背景
            frame.setBackgroundColor(getBackgroundColor());
        }

		String[] paths = null;
		try {
			// Returns bare file names, so each name gets the folder prefix below to form an asset
			// path. A listing error is swallowed and treated like a missing folder.
			paths = getAssets().list("bs_splash");
		} catch (IOException e) {
		}
		if (paths == null) {
			onSplashStop();
			return;
		}
		// An empty folder also ends the splash at once, before the frame is ever shown.
		if (paths.length == 0) {
			onSplashStop();
			return;
		}

		for (String path : paths) {
			// Images play in the order that list() returned.
			mSplashList.add(new AssetSplash(image, "bs_splash/" + path));
		}
        
		// The content is shown here, but playback waits for onResume.
		setContentView(frame);
	}

    /**
     * Subclasses override this to change the backdrop. It is used only for channels without a
     * fixed colour.
     */
    protected int getBackgroundColor() {
        return Color.WHITE;
    }

    /**
     * Can be called from onCreate before any view exists, and again after the last image. It also
     * runs again on every later onResume, once playback has ended, while the activity is not
     * finishing.
     */
    protected abstract void onSplashStop();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null != commonImp) {
			commonImp.onSplashActivityResult(this, requestCode, resultCode, data);
		}		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != commonImp) {
			commonImp.onSplashDestroy(this);
		}		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (null != commonImp) {
			commonImp.onSplashNewIntent(this, intent);
		}		
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != commonImp) {
			commonImp.onSplashPause(this);
		}		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (null != commonImp) {
			commonImp.onSplashRestart(this);
		}		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (null != commonImp) {
			commonImp.onSplashSaveInstanceState(this, outState);
		}		
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (null != commonImp) {
			commonImp.onSplashStart(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (null != commonImp) {
			commonImp.onSplashStop(this);
		}		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The isFinishing check keeps playSplash, and therefore onSplashStop, from running again
		// once finish() has been called; a resume while the chain is still playing leaves it alone.
		if (!isFinishing() && !mSplashStarted) {
			mSplashStarted = true;
			playSplash();
		}
		if (null != commonImp) {
			commonImp.onSplashResume(this);
		}		
	}
	
	/**
	 * Called once per image, when it has finished showing or has failed to load.
	 */
	interface SplashListener {
		void onStop();
	}

	private static class AssetSplash {
		String path;
		ImageView image;

		AssetSplash(ImageView image, String path) {
			this.path = path;
			this.image = image;
		}

		/**
		 * Decodes the asset off the UI thread. onPostExecute then runs on the UI thread, where the
		 * view is updated and the animation started.
		 */
		void play(final Activity context, final SplashListener listener) {
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					try (InputStream in = context.getAssets().open(path)) {
						return BitmapFactory.decodeStream(in);
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}
				
				@Override
				protected void onPostExecute(Bitmap result) {
					// A missing or undecodable asset is skipped, and the chain moves straight to
					// the next entry.
					if (result == null) {
						listener.onStop();
					} else {
						image.setImageBitmap(result);
						Animation anim = getSplashAnimation();
						anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								// Undoes the INVISIBLE set when the previous image ended, because
								// every entry reuses the same view.
								image.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								image.setVisibility(View.INVISIBLE);
								// The chain continues only after the fade-out ends, so images play
								// strictly one after another.
								listener.onStop();
							}
						});
						image.startAnimation(anim);
					}
				}
			}.execute();
		}

		/**
		 * The interpolators are not shared. The image fades in from 0 to 500 ms, stays opaque,
		 * then fades out from 1500 to 2000 ms, so each image lasts about two seconds.
		 */
		Animation getSplashAnimation() {
			Animation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setInterpolator(new DecelerateInterpolator());
			fadeIn.setDuration(500);

			Animation fadeOut = new AlphaAnimation(1, 0);
			fadeOut.setInterpolator(new AccelerateInterpolator());
			fadeOut.setStartOffset(1500);
			fadeOut.setDuration(500);

			AnimationSet animation = new AnimationSet(false);
			animation.addAnimation(fadeIn);
			animation.addAnimation(fadeOut);
			return animation;
		}
	}

	/**
	 * Each listener call re-enters this method, consuming one image per call. If the queue is
	 * empty from the start, as after the early returns in onCreate, the first onResume reaches
	 * onSplashStop at once unless the activity is finishing.
	 */
	private void playSplash() {
		AssetSplash splash = mSplashList.poll();
		if (splash == null) {
			mSplashStarted = false;
			onSplashStop();
			return;
		}
		SplashListener listener = new SplashListener() {
			@Override
			public void onStop() {
				playSplash();
			}
		};
		splash.play(this, listener);
	}

    /**
     * 判断当前屏幕方向
     */
    private boolean isCurOriLand() {
        // Starts as landscape, so an undefined orientation or a failed lookup counts as landscape.
        boolean isLand = true;
        try {
            Configuration configuration = this.getResources().getConfiguration(); //获取设置的配置信息
            int orientation = configuration.orientation; //获取屏幕方向
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isLand = true;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                isLand = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isLand;
    }
}
