/*
 * Settings screen that reads and writes the translator's shared preferences and drives the shared
 * text-to-speech engines. onCreate sets up the text-size picker dialog, the overlay-service row
 * and the choice between the two banners. onStart runs each time the screen becomes visible. It
 * initializes TtsManager, derives the speaking locale from the stored FROM_LANGUAGE value, and
 * binds the speech-rate, volume, auto-slide, auto-speak and flashcard-interval controls. Moving
 * the rate or volume bar saves the value and speaks a sample through speakSample. speakSample
 * picks the first or second engine by comparing fromLanguage with the first language id. onStop
 * clears the active flag and calls stop and release on TtsManager, which is why onStart
 * initializes it again.
 */
package com.ixlatra.kazakhurdutranslator;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import belka.us.androidtoggleswitch.widgets.BaseToggleSwitch;
import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import com.google.android.gms.ads.AdView;
import com.startapp.sdk.ads.banner.Banner;

import java.util.Arrays;
import java.util.Locale;

import app.translator.ui.PreferenceStore;
import app.translator.ui.SettingBannerCallback;
import app.translator.ui.SettingAdListener;
import util.AdManager;
import util.TtsManager;
import util.ViewUtils;

public class SettingActivity extends TTMABaseActivity {
	public String[] speechRates;
	public Switch autoSlideSwitch, autoSpeakSwitch;
	public SeekBar flashcardIntervalBar;
	public TextView flashcardIntervalValue;
	public PreferenceStore settings;

	/**
	 * Parallel to sampleLanguageIds: entry i is the sample sentence whose language id is
	 * sampleLanguageIds[i]. Both arrays are split from sampleTextArrays[i] in onCreate.
	 */
	public String[] sampleTexts;
	public String[] sampleLanguageIds;
	public String[] sampleTextArrays;
	public TextView textSizeText;
	public LinearLayout textSizeLayout, openServiceLayout;
	public View backButton;
	public SeekBar speechRateBar, volumeBar;

	public String[] textSizes;
	public ToggleSwitch languageToggle;
	/**
	 * Set in onStart from fromLanguage plus the matching country code resource. speakSample checks
	 * each engine's language availability against it.
	 */
	public Locale locale;
	/**
	 * The stored FROM_LANGUAGE preference. Only an exact match with the first language id selects
	 * the first engine; any other value is handled as the second language.
	 */
	public String fromLanguage;
	public AdView adView;
	public Banner startAppBanner;

	public RelativeLayout contentView;

	/**
	 * Created in onCreate and destroyed in onDestroy.
	 */
	public AdManager adManager= null;
	
	/**
	 * Private "preference_translator_key" file. It holds the text size, FROM_LANGUAGE and the
	 * preference_active flag read and written by this screen.
	 */
	public SharedPreferences prefs;

	/**
	 * Flag argument for setStreamVolume. A value of 0 requests no volume UI and no feedback sound
	 * while the volume bar changes the music stream.
	 */
	public final static int DEFAULT_FLAGS = 0;

	/** Is used in the first place for the seek bar as listener and tts.
	 *  It speaks generic text (not using speech to text!) with the
	 *  selected language.
	 *
	 * @param activity The activity required.
	 * @param text The text spoken.
	 * @param speechRate Speech rate float value required.
	 */
	public static void speakSample(SettingActivity activity, final String text, final float speechRate) {
		// The sample goes to the first engine only when fromLanguage exactly equals the first
		// language id; every other value routes it to the second engine.
		if (activity.fromLanguage.contentEquals(activity.getString(R.string.first_language_id))) {
			// The first engine speaks only when its availability for locale is neither missing
			// data nor unsupported. Otherwise a long toast reports the language as not supported
			// and nothing is spoken.
			if (TtsManager.getFirstTextToSpeech().isLanguageAvailable(activity.locale) != TextToSpeech.LANG_MISSING_DATA
					&& TtsManager.getFirstTextToSpeech().isLanguageAvailable(activity.locale) != TextToSpeech.LANG_NOT_SUPPORTED) {
				// The rate is set before the volume check, so the engine keeps the new rate even
				// when the muted case shows a toast instead of speaking.
				TtsManager.getFirstTextToSpeech().setSpeechRate(speechRate);
				
				if (ViewUtils.isVolumeOff(activity)) {
					Toast.makeText(activity, activity.getString(R.string.volume_is_off), Toast.LENGTH_SHORT).show();
				}
				else { // volume is on
					// API 21 and later use the four-argument speak. QUEUE_FLUSH drops any sample
					// still playing, so quick bar moves replace the sample rather than queue
					// behind it.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						TtsManager.getFirstTextToSpeech().speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
					} else {
						TtsManager.getFirstTextToSpeech().speak(text, TextToSpeech.QUEUE_FLUSH, null);
					}
				}
			} else {
				Toast.makeText(
						activity,
						activity.getResources().getString(
								R.string.language_not_supported),
						Toast.LENGTH_LONG).show();
			}
		} else {

			// The second engine has a narrower check than the first. Only missing data blocks
			// speech, and only while TtsManager reports itself initialized. In that case the user
			// is sent to the engine's data installer.
			if (TtsManager.instance.initialized && TtsManager.getSecondTextToSpeech().isLanguageAvailable(activity.locale) == TextToSpeech.LANG_MISSING_DATA) {
				
				Toast.makeText(
						activity,
						activity.getResources().getString(
								R.string.language_not_supported),
						Toast.LENGTH_LONG).show();
				
				// Any exception from starting the installer, such as no activity handling
				// ACTION_INSTALL_TTS_DATA, is swallowed so the settings screen stays open.
				try {
					Intent installIntent = new Intent();
					installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					activity.startActivity(installIntent);
				}
				catch (Exception ignore) {
				}
			}
			else {
				// Also reached when the manager is not initialized or the language is reported
				// unsupported. In those cases the speak call is still issued and its outcome is
				// left to the engine.
				TtsManager.getSecondTextToSpeech().setSpeechRate(speechRate);
				
				if (ViewUtils.isVolumeOff(activity)) {
					Toast.makeText(activity, activity.getString(R.string.volume_is_off), Toast.LENGTH_SHORT).show();
				}
				else { // volume is on
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						TtsManager.getSecondTextToSpeech().speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
					} else {
						TtsManager.getSecondTextToSpeech().speak(text, TextToSpeech.QUEUE_FLUSH, null);
					}
				}
			}
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		contentScroll = (ScrollView) findViewById(R.id.sv_content);

		// Default size in sp, taken from the dimension in pixels divided by scaledDensity and
		// rounded. For example, 48px at a scaledDensity of 3.0 gives 16.
		final int defaultTextSize = Math.round(getResources().getDimension(
				R.dimen.first_language_textsize) / getResources()
				.getDisplayMetrics().scaledDensity);

		// Opened before any control is filled, because the text-size label and the size dialog
		// both read from it.
		prefs = getSharedPreferences(
				"preference_translator_key", Context.MODE_PRIVATE);
		settings = new PreferenceStore(this);
		// Falls back to the sp size derived from the layout dimension when no size has been saved
		// yet.
		final int textSize = prefs.getInt("preference_textsize_key", defaultTextSize);

		prefs.getBoolean("preference_service_on_air_key", false);
		
		volumeBar = (SeekBar) findViewById(R.id.sb_volume);// to set the
																// volume
		
		autoSlideSwitch = (Switch) findViewById(R.id.sw_auto_slide);
		autoSpeakSwitch = (Switch) findViewById(R.id.sw_auto_speak);
		TextView flashcardIntervalText = findViewById(R.id.tv_flashcard_interval);
		flashcardIntervalBar = findViewById(R.id.sb_flashcard_interval);
		flashcardIntervalValue = findViewById(R.id.tv_flashcard_interval_value);
		backButton = findViewById(R.id.img_back);

		textSizeText = (TextView) findViewById(R.id.txt_textsize);
		textSizeLayout = (LinearLayout) findViewById(R.id.ll_textsize);
		openServiceLayout = (LinearLayout) findViewById(R.id.ll_open_service);
		speechRateBar = (SeekBar) findViewById(R.id.sb_speech_rate);

		textSizeText.setText(String.valueOf(textSize));
		
		backButton.setOnClickListener(backClickListener);

		// Text sizes as strings from resources. Each entry must parse as an integer, because OK
		// and item clicks both pass it to Integer parsing.
		textSizes = getResources().getStringArray(R.array.text_sizes);

		sampleTextArrays = getResources().getStringArray(
				R.array.sample_text_arrays);
		
		sampleLanguageIds = new String[sampleTextArrays.length];
		sampleTexts = new String[sampleTextArrays.length];
		
		// Each entry must contain a comma, or reading lineOfTypes[1] throws; text after a second
		// comma is dropped. For example "Hello,xx" gives the sample "Hello" with the id "xx".
		for (int i = 0; i < sampleTextArrays.length; i++) {
			
			final String[] lineOfTypes = sampleTextArrays[i].split(",");
			sampleTexts[i] = lineOfTypes[0];
			sampleLanguageIds[i] = lineOfTypes[1];
		}
		
		// Each tap builds a fresh dialog. Tapping a row only previews that size on the sample
		// text, and the size reaches prefs only when OK is pressed.
		textSizeLayout.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {

				// select size of views
				final int width = RelativeLayout.LayoutParams.FILL_PARENT;
				final int height = RelativeLayout.LayoutParams.WRAP_CONTENT;

				final int textSize = prefs.getInt("preference_textsize_key", defaultTextSize);
				// Finds the stored size as a string in textSizes. A stored value that is not in
				// the list gives index -1.
				final int index = Arrays.asList(SettingActivity.this.textSizes).indexOf(
						"" + textSize);
				// The typeface comes from the asset path named in the language_font string, so the
				// preview uses the same font as translated text.
				final Typeface typeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.language_font));
				final Dialog dialog = new Dialog(SettingActivity.this);
				dialog.setContentView(R.layout.select_fontsize_dialog);
				
				dialog.setTitle(getResources().getString(R.string.text_size));

				final TextView titleView = (TextView) dialog.findViewById(R.id.title);
				titleView.setText(getResources().getString(R.string.text_size));

				final TextView sample = (TextView) dialog.findViewById(R.id.tv_sample_text);
				// Recomputed the same way as the outer default and shadows it inside this
				// listener.
				int defaultTextSize = Math.round(getResources().getDimension(R.dimen.first_language_textsize) / getResources().getDisplayMetrics().scaledDensity);
				
				sample.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("preference_textsize_key", defaultTextSize));
				sample.setTypeface(typeface);
				final ListView listView = (ListView) dialog.findViewById(R.id.lv_fontsize_selection);
				final String[] textSizes = SettingActivity.this.textSizes;

				final ListAdapter listAdapter = new ArrayAdapter<String>(SettingActivity.this,
						android.R.layout.simple_list_item_single_choice,
                            Arrays.asList(textSizes));
				listView.setAdapter(listAdapter);
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				listView.setItemChecked(index, true);
				
				// enable ToggleSwitch
				languageToggle = (ToggleSwitch) dialog.findViewById(R.id.ts_toggle_language);
				
				// Index of the first language's sample. When no entry carries that id it is -1,
				// and the sample keeps its layout text.
				int selectedLanguageNumber = Arrays.asList(sampleLanguageIds).indexOf(getResources().getString(R.string.first_language_id));
				
				if (selectedLanguageNumber != -1) {
					sample.setText(sampleTexts[selectedLanguageNumber]);
				}
				
				// Position 0 shows the first-language sample and position 1 the second-language one.
				// An index of -1 here would throw when the toggle is used.
				languageToggle.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
					@Override
                    public void onToggleSwitchChangeListener(int position, boolean isChecked) {

                        switch (position) {
	                        case 0:
	                        	sample.setText(sampleTexts[selectedLanguageNumber]);
	                        	break;
	                        case 1:
	                        	// The second language's sample index is looked up again on every
	                        	// toggle to that position.
	                        	sample.setText(sampleTexts[Arrays.asList(sampleLanguageIds).indexOf(getResources().getString(R.string.second_language_id))]);
	                        	break;
                        default:
                        	break;
                        }
                    }
                });
				
				
				// end ToggleSwitch
                
				TextView btnOk = (TextView) dialog.findViewById(R.id.btn_ok);
				btnOk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// With nothing checked this returns -1, and OK only closes the dialog.
						int index = listView.getCheckedItemPosition();
						if (index == -1) {
							dialog.dismiss();
							return;
						}
						
						SharedPreferences.Editor editor = prefs.edit();
						// Saves the parsed number and shows the same string on the settings row.
						// For example, entry "18" saves 18 and the label reads 18.
						editor.putInt("preference_textsize_key", Integer.parseInt(SettingActivity.this.textSizes[index]));
						editor.apply();
						
						SettingActivity.this.textSizeText.setText(SettingActivity.this.textSizes[index]);
						
						dialog.dismiss();
					};
				});
				TextView btnCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
				btnCancel.setOnClickListener(new DismissClickListener(dialog));
				// Preview only: the sample resizes to the tapped entry and nothing is saved. OK
				// later reads the checked position instead.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {

						int textSize = Integer.valueOf(textSizes[position]).intValue();
						sample.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
					}
				});

				// Applied after setContentView so the dialog spans the full width and wraps its
				// height.
				dialog.getWindow().setLayout(width, height);
				dialog.show();
			}
		});
		
		// Below API 23, drawing overlays needs no runtime grant. From API 23, a missing grant
		// sends the user to this package's overlay settings under request code 2084.
		openServiceLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				boolean canDraw;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					canDraw = true;
				}
				else if (Settings.canDrawOverlays(SettingActivity.this)) {
					canDraw = true;
				}
				else {
					canDraw = false;
				}
				
				if (canDraw) {
					// The service is started only when no running instance is found, so repeated
					// taps do not start it again.
					if (!isServiceRunning(SettingActivity.this)) {
						Intent startServiceIntent = new Intent(SettingActivity.this, CBTranslatorWatcherService.class);

					    // From API 26, startForegroundService is used; the platform then expects
					    // the service to call startForeground shortly after it starts.
					    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
					    	startService(startServiceIntent);
					    } else {
					    	startForegroundService(startServiceIntent);
					    }
	
					}
				} else {
					Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
					startActivityForResult(intent, 2084);
				}
			}
		});

		getResources().getStringArray(R.array.speech_rate_texts);
		speechRates = getResources().getStringArray(R.array.speech_rates);
		
		float speechRate = prefs.getFloat("preference_speech_rate", 1.0f);
		Arrays.asList(speechRates).indexOf("" + speechRate);
		
		adManager = new AdManager(this);
		
		adView = (AdView) findViewById(R.id.adView);
		
		startAppBanner = (Banner) findViewById(R.id.startappAdView);
		contentView = (RelativeLayout) findViewById(R.id.rl_content_view);
		
		// isAdEnabled selects the AdMob banner or the StartApp banner. The other banner is hidden
		// or removed from contentView so that only one takes space.
		if (adManager.isAdEnabled()) { // at this place ad SHOULD be shown
			adView.loadAd(adManager.adRequest);
		
			if (startAppBanner != null && contentView != null) {
				contentView.removeView(startAppBanner);
			}
			
			if (adView != null) {
				// SettingBannerCallback receives this screen's AdMob banner events.
				adView.setAdListener(new SettingBannerCallback(this));
			}
			
			if (startAppBanner != null) {
				startAppBanner.setVisibility(View.GONE);
			}
		}
		else { // startapp should be shown
			if (adView != null) {
				adView.setVisibility(View.GONE);
				if (contentView != null) {
					contentView.removeView(adView);
				}
			}
			
			if (startAppBanner != null) {
				startAppBanner.setBannerListener(new SettingAdListener(this));
			}
		}
		
		// Shows the stored interval in the label before onStart sets the bar to the same value.
		flashcardIntervalValue.setText(
				String.valueOf(settings.getFlashcardInterval()));
	}

	/**
	 * Routes the back arrow through onBackPressed so it behaves like the system back key.
	 */
	public View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	public ScrollView contentScroll;

	@Override
	public final void onDestroy() {
		// Listeners are cleared and the banners are detached from contentView before destroy, so
		// ad callbacks no longer reference this activity.
		if (adView != null) {
			adView.setAdListener(null);
			if (contentView != null) {
				contentView.removeView(adView);
			}
			adView.destroy();
		}
		
		if (startAppBanner != null) {
			startAppBanner.setBannerListener(null);
			if (contentView != null) {
				contentView.removeView(startAppBanner);
			}
		}

		adManager.destroy();
		
		super.onDestroy();
	}

	@Override
	public final void onPause() {

		// Reads the engines from the static fields and stops each one that exists and is speaking,
		// so a sample is cut off when the screen leaves the foreground.
		TextToSpeech firstTts = TtsManager.firstTextToSpeech;
		if (firstTts != null && firstTts.isSpeaking()) {
			TtsManager.firstTextToSpeech.stop();
		}
		TextToSpeech secondTts = TtsManager.secondTextToSpeech;
		if (secondTts != null && secondTts.isSpeaking()) {
			TtsManager.secondTextToSpeech.stop();
		}
		
		if (adView != null) {
			adView.pause();
		}
		
		super.onPause();
	}

	@Override
	public final void onResume() {
		// preference_active is set to true here and in onStart, and to false in onStop. commit
		// writes it synchronously, so the flag is true whenever this screen is visible.
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("preference_active", true);
		editor.commit();
		
		if (adView != null) {
			adView.resume();
		}
		
		super.onResume();
	}

	@Override
	public final void onStart() {
		super.onStart();
		
		// Initialization runs on every start because onStop releases the engines. The four
		// trailing arguments are passed as null.
		TtsManager.instance.init(getApplicationContext(), null, null, null, null);
		
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("preference_active", true);
		editor.commit();

		
		final SharedPreferences sp = getSharedPreferences(
				"preference_translator_key", Context.MODE_PRIVATE);
		// Read through a second handle on the same preference file as prefs. This value decides
		// both the locale and the engine used for samples.
		fromLanguage = sp.getString(
				"FROM_LANGUAGE", "");
		
		
		// An empty country-code resource yields a language-only Locale. Otherwise the code is
		// added as the country.
		if (fromLanguage.contentEquals(getString(R.string.first_language_id))) {
			if ("".equals(getResources().getString(R.string.first_country_code))) {
				locale = new Locale(fromLanguage);
			}
			else {
				locale = new Locale(fromLanguage, getResources().getString(R.string.first_country_code));
			}
		}
		else {
			if ("".equals(getResources().getString(R.string.second_country_code))) {
				locale = new Locale(fromLanguage);
			}
			else {
				locale = new Locale(fromLanguage, getResources().getString(R.string.second_country_code));
			}
		}
		
		// The bar maps 0..10 to rates 0.0..1.0 in steps of 0.1. A stored rate of 0.8 shows as
		// progress 8, and a rate above 1.0 is shown at the maximum.
		speechRateBar.setMax(10);
		speechRateBar.setProgress((int) (settings.getSpeechRate() * 10));
		// The listener is attached after setProgress, so restoring the saved value neither saves
		// nor speaks. Each later step saves progress/10, where progress 0 stores 0.0. It then
		// speaks the sample if the engine for fromLanguage is ready.
		speechRateBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// empty
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// empty
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						final SharedPreferences.Editor editor = settings.preferences.edit();
						editor.putFloat("preference_speech_rate", (float) (progress * 1.0 / 10.0));
						editor.commit();

						if (fromLanguage.contentEquals(getString(R.string.first_language_id))) {
							if (TtsManager.isFirstEngineReady()) {
								speakSample(SettingActivity.this, getString(R.string.sample_text), settings.getSpeechRate());
							}
						} else {
							if (TtsManager.isSecondEngineReady()) {
								speakSample(SettingActivity.this, getString(R.string.sample_text), settings.getSpeechRate());
							}
						}
					}
		});
		
		// setMin exists only from API 26; on earlier versions the bar starts at 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			volumeBar.setMin(ViewUtils.getMinVolume(this));
		}
		// The range and position mirror the music stream, so the bar's progress equals the
		// stream's volume index.
		volumeBar.setMax(((AudioManager) getSystemService(AUDIO_SERVICE))
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setProgress(((AudioManager) getSystemService(AUDIO_SERVICE))
				.getStreamVolume(AudioManager.STREAM_MUSIC));

		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				//empty
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				//empty
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
								
				((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, DEFAULT_FLAGS);
				
				if (fromLanguage.contentEquals(getString(R.string.first_language_id))) {
					if (TtsManager.isFirstEngineReady()) {
						speakSample(SettingActivity.this, getString(R.string.sample_text), 1f);	
					}
				} else {
					if (TtsManager.isSecondEngineReady()) {
						speakSample(SettingActivity.this, getString(R.string.sample_text), 1f);
					}
				}
			}
		});
		
		// Each switch is set before its listener is attached, so restoring the saved state writes
		// nothing back.
		autoSlideSwitch.setChecked(settings.isAutoSlide());
		autoSlideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						settings.setAutoSlide(isChecked);
					}
		});
		
		autoSpeakSwitch.setChecked(settings.isAutoSpeak());
		autoSpeakSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Auto-speak is written straight to the "setting_auto_speak" key through
						// PreferenceStore's preferences. Auto-slide goes through its setter
						// instead.
						final SharedPreferences.Editor editor = settings.preferences.edit();
						editor.putBoolean("setting_auto_speak", isChecked);
						editor.commit();
					}
		});
		
		flashcardIntervalBar.setProgress(settings.getFlashcardInterval());
		flashcardIntervalBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// empty
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// empty
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						final SharedPreferences.Editor editor = settings.preferences.edit();
						// Stores the raw progress as the interval, then reads it back through
						// settings, so the label shows what was stored.
						editor.putInt("setting_flashcard_interval", progress);
						editor.commit();
						
						flashcardIntervalValue.setText(String.valueOf(
								settings.getFlashcardInterval()));
					}
		});
	}
	
	@Override
	public final void onStop() {
		// Clears the active flag, then stops and releases the engines; onStart initializes them
		// again when the screen returns.
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("preference_active", false);
		editor.commit();
		
		TtsManager ttsManager = TtsManager.instance;
		ttsManager.stop();
		ttsManager.release();

		super.onStop();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// The overlay-permission result needs no handling here, because the next tap on the
		// service row checks canDrawOverlays again.
		switch (requestCode) {
		case 2084:
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Scans running services for CBTranslatorWatcherService by class name. From API 26,
	 * getRunningServices returns only the caller's own services, which still includes this one.
	 */
	private boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (CBTranslatorWatcherService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
}
