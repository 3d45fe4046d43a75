/*
 * Screen for a walkie-talkie that drives its service only through broadcasts. It starts
 * WiFiTalkieService and sends turn-off, mic on/off, channel-changed and duplex-changed intents. In
 * return it receives status intents that carry a level and transmitting/receiving flags. Channel,
 * push-to-talk, duplex and background live in WiFiTalkieApplication, not in fields, so every read
 * goes through getApp(). updateUI redraws the whole screen from the power toggle, the three status
 * fields and those settings, and each handler calls it after changing any of them. The receivers
 * are registered only between onResume and onPause.
 */
package com.caltetec.android.wifitalkie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.caltetec.android.utils.activity.annotations.ResourceItem;
import com.caltetec.android.utils.activity.annotations.ResourceItemUtils;

@SuppressLint("HandlerLeak")
public class WiFiTalkieActivity extends Activity {

	public static final String ACTION_TURN_OFF = "com.caltetec.android.wifitalkie.ACTION_TURN_OFF";
	public static final String ACTION_MIC_ON = "com.caltetec.android.wifitalkie.ACTION_MIC_ON";
	public static final String ACTION_MIC_OFF = "com.caltetec.android.wifitalkie.ACTION_MIC_OFF";
	public static final String ACTION_TALKIE_STATUS = "com.caltetec.android.wifitalkie.COMM_ACTION";
	public static final String ACTION_CHANNEL_CHANGED = "com.caltetec.android.wifitalkie.ACTION_CHANNEL_CHANGED";
	public static final String ACTION_DUPLEX_CHANGED = "com.caltetec.android.wifitalkie.ACTION_DUPLEX_CHANGED";
	
	public static final String EXTRA_LEVEL = "com.caltetec.android.wifitalkie.EXTRA_LEVEL";
	public static final String EXTRA_STATE_TRANSMITTING = "com.caltetec.android.wifitalkie.EXTRA_STATE_TRANSMITTING";
	public static final String EXTRA_STATE_RECEIVING = "com.caltetec.android.wifitalkie.EXTRA_STATE_RECEIVING";

	/**
	 * Last status from the service: db goes straight into barLevel, and all three are reset
	 * whenever updateUI sees the power toggle off.
	 */
	int db = 0;
	boolean transmitting = false;
	boolean receiving = false;

	/**
	 * Each annotated field's name matches an id in R.id, and that class is handed to
	 * ResourceItemUtils.init in onCreate; these views are used only after that call.
	 */
	@ResourceItem
	LinearLayout banner;
	@ResourceItem
	Button btnUp;
	@ResourceItem
	Button btnDown;
	@ResourceItem
	ProgressBar barLevel;
	@ResourceItem
	ImageButton btnTalk;
	@ResourceItem
	ToggleButton btnTalkSticky;
	@ResourceItem
	ViewGroup topLayout;
	@ResourceItem
	ViewGroup screenOn;
	@ResourceItem
	ToggleButton btnPower;

	@ResourceItem
	TextView txtChannel;
	@ResourceItem
	TextView txtChannelTitle;
	@ResourceItem
	TextView txtDuplexMode;
	@ResourceItem
	TextView txtDuplexModeTitle;
	@ResourceItem
	TextView txtMicMode;
	@ResourceItem
	TextView txtTitle;
	@ResourceItem
	ToggleButton btnFullDuplex;
	@ResourceItem
	ToggleButton btnStickyMic;
	
	@ResourceItem
	TextView txtChannelBg;
	@ResourceItem
	TextView txtChannelTitleBg;
	@ResourceItem
	TextView txtDuplexModeBg;
	@ResourceItem
	TextView txtDuplexModeTitleBg;
	@ResourceItem
	TextView txtMicModeBg;
	@ResourceItem
	TextView txtMicModeTitleBg;
	@ResourceItem
	TextView txtTransmittingBg;
	@ResourceItem
	TextView txtReceivingBg;
	@ResourceItem
	TextView txtTransmitting;
	@ResourceItem
	TextView txtReceiving;
	@ResourceItem
	TextView txtMicModeTitle;
	

	/**
	 * The index into this array is what the application stores as its background setting.
	 */
	int[] bgs = { R.drawable.bg0, R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5};

	/**
	 * Steps to the next background and wraps around, e.g. stored 5 becomes 6 % 6 = 0, back to bg0.
	 */
	public void btnChangeBg(View v) {
		int bg = getApp().getBg();
		bg++;
		bg = bg % bgs.length;
		getApp().setBg(bg);
		setBg();
	}

	/**
	 * Resets a stored index that is out of range to 0 before indexing, so bgs[...] cannot throw.
	 */
	private void setBg() {
		if (getApp().getBg() >= bgs.length)
			getApp().setBg(0);

		topLayout.setBackgroundResource(bgs[getApp().getBg()]);
	}

	private WiFiTalkieApplication getApp() {
		return ((WiFiTalkieApplication) getApplication());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wi_fi_talkie);

		// Must run before setBg and the listener setup below, because both use the annotated view
		// fields.
		ResourceItemUtils.init(this, R.id.class);

		setBg();

		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		banner.addView(adView, 0);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);

		// Press starts and release or cancel stops talking; returning false leaves the event
		// unconsumed so the button's own touch handling still runs.
		btnTalk.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startTransmitting();
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					stopTransmitting();
				}
				return false;
			}
		});
		btnTalkSticky.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked)
					startTransmitting();
				else
					stopTransmitting();
			}
		});

		// The message code doubles as the step (+1 here, -1 below). Holding starts the repeating
		// handler loop. Release sends ACTION_CHANNEL_CHANGED once, not on every step, and removes
		// the pending repeat to end the loop.
		btnUp.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					handler.sendEmptyMessage(1);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					sendBroadcast(new Intent(ACTION_CHANNEL_CHANGED));
					handler.removeMessages(1);
				}
				return false;
			}
		});
		btnDown.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					handler.sendEmptyMessage(-1);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					sendBroadcast(new Intent(ACTION_CHANNEL_CHANGED));
					handler.removeMessages(-1);
				}
				return false;
			}
		});
		btnPower.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					turnOn();
				} else
					turnOff();
			}
		});

		// Checked means toggle-to-talk, so PTT is stored inverted. Unchecking btnTalkSticky fires
		// its listener, which sends ACTION_MIC_OFF only if it was checked, so switching modes
		// never leaves the mic on.
		btnStickyMic.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				getApp().setPtt(!isChecked);
				btnTalkSticky.setChecked(false);
				updateUI();
			}
		});
		
		// The preference is written before the broadcast goes out.
		btnFullDuplex.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				getApp().setFullDuplex(isChecked);
				sendBroadcast(new Intent(ACTION_DUPLEX_CHANGED));
				updateUI();
			}
		});
		
		// One LCD-style font from assets is applied to every title, value and background label.
		Typeface typeFace = Typeface.createFromAsset(getAssets(),"lcdmn.ttf");
		txtTitle.setTypeface(typeFace);
		
		txtChannelTitleBg.setTypeface(typeFace);
		txtChannelBg.setTypeface(typeFace);
		txtTransmittingBg.setTypeface(typeFace);
		txtReceivingBg.setTypeface(typeFace);
		txtDuplexModeBg.setTypeface(typeFace);
		txtDuplexModeTitleBg.setTypeface(typeFace);
		txtMicModeBg.setTypeface(typeFace);
		txtMicModeTitleBg.setTypeface(typeFace);
		
		txtChannelTitle.setTypeface(typeFace);
		txtChannel.setTypeface(typeFace);
		txtTransmitting.setTypeface(typeFace);
		txtReceiving.setTypeface(typeFace);
		txtDuplexMode.setTypeface(typeFace);
		txtDuplexModeTitle.setTypeface(typeFace);
		txtMicMode.setTypeface(typeFace);
		txtMicModeTitle.setTypeface(typeFace);
		
		// Starts in the off state: ACTION_TURN_OFF is sent and the screen is drawn to match
		// btnPower's current state.
		turnOff();
	}

	// Steps the channel by msg.what and repeats every 100 ms until the button is released
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Wraps within 0..9999, e.g. 9999 + 1 = 10000 becomes 0 and 0 - 1 = -1 becomes 9999.
			getApp().setChannel(getApp().getChannel() + msg.what);
			if (getApp().getChannel() > 9999)
				getApp().setChannel(0);
			if (getApp().getChannel() < 0)
				getApp().setChannel(9999);
			updateUI();
			// Re-sends the same code, so the loop runs until removeMessages for that code is
			// called on release.
			handler.sendEmptyMessageDelayed(msg.what, 100);
			return false;
		}
	});

	BroadcastReceiver commReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The level defaults to 0 when absent. Each flag is updated only when its extra is
			// present, so a status that carries only a level keeps the previous flags.
			if (intent.getAction().equals(ACTION_TALKIE_STATUS)) {
				db = intent.getIntExtra(EXTRA_LEVEL, 0);

				if (intent.getExtras().get(EXTRA_STATE_RECEIVING) != null)
					receiving = intent.getBooleanExtra(EXTRA_STATE_RECEIVING, false);

				if (intent.getExtras().get(EXTRA_STATE_TRANSMITTING) != null)
					transmitting = intent.getBooleanExtra(EXTRA_STATE_TRANSMITTING, false);

				updateUI();
			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {

				// Holding the headset button talks, releasing it stops
				KeyEvent key = intent
						.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				// Talking starts only on the first auto-repeat of a held hook key, so a short tap
				// never starts it; any hook key release stops it.
				if (key.getAction() == KeyEvent.ACTION_DOWN
						&& key.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK
						&& key.getRepeatCount() == 1) {
					startTransmitting();
				} else if (KeyEvent.ACTION_UP == key.getAction()
						&& key.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
					stopTransmitting();
				}
				// Stops lower-priority receivers from also handling the media button; this only
				// takes effect for ordered broadcasts, which the high priority set in onResume
				// places this receiver near the front of.
				abortBroadcast();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The same receiver is registered under two filters; the single unregisterReceiver in
		// onPause removes both registrations.
		IntentFilter commFilter = new IntentFilter(ACTION_TALKIE_STATUS);
		IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		mediaFilter.setPriority(500000);
		registerReceiver(commReceiver, commFilter);
		registerReceiver(commReceiver, mediaFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(commReceiver);
	}

	private void turnOff() {
		sendBroadcast(new Intent(ACTION_TURN_OFF));
		updateUI();
	}

	private void turnOn() {
		startService(new Intent(WiFiTalkieActivity.this, WiFiTalkieService.class));
		updateUI();
	}

	private void startTransmitting() {
		sendBroadcast(new Intent(ACTION_MIC_ON));
	}

	private void stopTransmitting() {
		sendBroadcast(new Intent(ACTION_MIC_OFF));
	}

	/**
	 * With power off it clears the status fields and level and unchecks btnTalkSticky, which also
	 * sends ACTION_MIC_OFF if it was checked. The mode labels write each text to both the label
	 * and its Bg twin, so the two stay matching.
	 */
	private void updateUI() {
		if (btnPower.isChecked()) {
			screenOn.setVisibility(View.VISIBLE);
			btnTalk.setEnabled(true);
			btnTalkSticky.setEnabled(true);
			btnUp.setEnabled(true);
			btnDown.setEnabled(true);
		} else {
			screenOn.setVisibility(View.GONE);
			receiving = transmitting = false;
			btnTalk.setEnabled(false);
			btnTalkSticky.setEnabled(false);
			btnTalkSticky.setChecked(false);
			btnUp.setEnabled(false);
			btnDown.setEnabled(false);
			this.db = 0;
		}
		if (transmitting) {
			txtTransmitting.setVisibility(View.VISIBLE);
		} else {
			txtTransmitting.setVisibility(View.GONE);
		}
		if (receiving) {
			txtReceiving.setVisibility(View.VISIBLE);
		} else {
			txtReceiving.setVisibility(View.GONE);
		}
		barLevel.setProgress(db);
		if (getApp().isFullDuplex()) {
			txtDuplexMode.setText("FULL DUPLEX");
			txtDuplexModeBg.setText("FULL DUPLEX");
		} else {
			txtDuplexMode.setText("HALF DUPLEX");
			txtDuplexModeBg.setText("HALF DUPLEX");
		}
		// Only one talk control is visible at a time: the hold button in push-to-talk, otherwise
		// the sticky toggle.
		if (!getApp().isPtt()) {
			btnTalk.setVisibility(View.GONE);
			btnTalkSticky.setVisibility(View.VISIBLE);
			txtMicMode.setText("TOGGLE TO TALK");
			txtMicModeBg.setText("TOGGLE TO TALK");
		} else {
			btnTalkSticky.setVisibility(View.GONE);
			btnTalk.setVisibility(View.VISIBLE);
			txtMicMode.setText("PUSH TO TALK");
			txtMicModeBg.setText("PUSH TO TALK");
		}

		// Left-pads to four digits, e.g. channel 7 gives "00007", whose last four characters are
		// "0007", and 1000 gives "1000".
		String ch = "0000" + getApp().getChannel();
		txtChannel.setText(ch.substring(ch.length() - 4));

	}
}
