/*
 * Hosts a score sheet: a PuliaView draws a grid of per-player cells, and this activity edits those
 * cells through numbered dialogs, computes each player's final score, and saves everything. State
 * lives in two stores that are kept in step. One is the private prefs.dat object stream, written
 * in onPause and read once in onCreate. The other is the default SharedPreferences that the
 * settings screen edits, filled by putPrefs and read back by getPrefs in onStart. A tap on a cell
 * opens dialog 1, whose buttons write the value back to the view and can move on to the next cell
 * through onDismiss and makeNext. Saved games are exported and imported in the same stream layout
 * through dialogs 3, 4 and 5, and ads are switched by an integer mode stored under the
 * "flag_admob" key.
 */
package com.dradarex.prefcalc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ShareCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dradarex.prefcalc.activities.SettingsActivity;
import com.dradarex.prefcalc.dialogs.AboutDialog;
import com.dradarex.prefcalc.seismic.ShakeListener;
import com.dradarex.prefcalc.utils.PreferencesManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PuliaActivity extends FragmentActivity implements PuliaView.PuliaScoreClickListener, View.OnClickListener, DialogInterface.OnDismissListener {
	/**
	 * Private file that holds the activity's own state. loadState and saveState handle one extra
	 * field only for this name, and getFileList hides it from the list of saved games.
	 */
	private static final String PREFS_FILE = "prefs.dat";
	public boolean flag_fullscreen;
	private PuliaView mView;
	Button score_button;
	
	private ShakeListener sl;
	private static final String DEFAULT_CONFIG_FILE = "com.dradarex.prefcalc_preferences";

	private boolean flag_toast_debug=false;
	boolean flag_admob = true;
	boolean flag_admob_debug = false;
	int mBannerReklama=0;
	private boolean mCleanStart=true;	//было создано новое приложение, но настроек нет
	/**
	 * Multiplier applied to the pool difference in countScore. Its lowest bit picks the convention
	 * title entry in refreshView.
	 */
	int mConvention=2;
	/**
	 * Players indexed by seat. countScore, putPrefs and the edit dialogs index it up to
	 * mPlayersCount, so its size must match that count; init builds it that way and getPrefs
	 * rebuilds it when the count changes.
	 */
	ArrayList<Player> mPlayers=null;
	int mPlayersCount=4;
	/**
	 * Final-score factor: countScore stores (int)(mRate*score), truncating toward zero.
	 */
	float mRate=1;
	/**
	 * Shown only as the text of the score button, but kept in both stores.
	 */
	int mEnd=10;
	
	/**
	 * The parity of count_press_score_button sets this flag before each toggle. The shake handler
	 * and the button share the counter, so the button look stays in step with either trigger.
	 */
	boolean flag_score_button=false;
	int count_press_score_button=0;
	
	/**
	 * Set by the "next" button of dialog 1 and consumed once by onDismiss, which then opens the
	 * following cell.
	 */
	private boolean mShowNextDialog=false;
	
	private int loadAdview=0;
	private int onAdviewLoaded=0;
	private int onAdviewShown=0;
	private int loadInterstitial=0;
	private int onInterstitialLoaded=0;
	private int onInterstitialShown=0;
 
	//обработчик рекламы Admob
	private AdView mAdView;
	// Объявляем InterstitialAd
	InterstitialAd mInterstitialAd;
	/**
	 * Time of the last back press that showed the exit hint. It starts at zero, so the first press
	 * always shows the hint.
	 */
	long mExitCount;
	
	//имена файлов с пулями сохранённых игр
	private String[] mFileList;
	//имя файла текущей игры
	private String mFilename;

	/**
	 * Wires the view and its listeners, then sets up state in a fixed order. init creates a
	 * default player list, so putPrefs has names to read even when no file exists. loadState
	 * replaces that list from prefs.dat when it can. putPrefs then copies the result into
	 * SharedPreferences, so that getPrefs in onStart reads back these values rather than older
	 * settings.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mView = (PuliaView)findViewById(R.id.pulia);
		//слушатель нажатий на клеточки
		mView.setPuliaPlayerClickListener(this);
		//кнопка результирующего счета
		score_button = (Button)findViewById(R.id.score_button);
		//слушатель нажатий на кнопку результирующего счета
		score_button.setOnClickListener(this);
		//настройка кнопки результирующего счета
		score_button.setTextSize(mView.getTextSize());
		score_button.setTextColor(getResources().getColor(PuliaView.BUTTON_TEXT_COLOR));
		//создадим игроков
		if (mPlayers == null) init();
		//прочитаем настройки
		loadState(PREFS_FILE);
		//сохраним настройки
		putPrefs();
		//отобразим окно с информацией о программе
		if (PreferencesManager.getInstance(this).getShowAbout()) {
			AboutDialog welcomeDialog = new AboutDialog();
			welcomeDialog.show(getSupportFragmentManager(), "dialog");
		}
		//Отображаем рекламу
		// Создание Ad Request
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// Загрузить Ad
		mAdView.loadAd(adRequest);
		// bannerReklamaMode reads the stored mode: 0 shows the banner and 1 hides it. The ad is
		// requested in either case.
		if (bannerReklamaMode()) mAdView.setVisibility(View.VISIBLE);
		else mAdView.setVisibility(View.GONE);
		// Создаём Interstitial
		mInterstitialAd = new InterstitialAd(this);
		// Устанавливаем Ad Unit ID
		String ad_unit_id = getString(R.string.interstitial_ad_unit_id);
		mInterstitialAd.setAdUnitId(ad_unit_id);
		// Загружаем межстраничную рекламу.
		requestNewInterstitial();
		//акселерометр для реагирования на встряхивание.
		final Vibrator vibe = (Vibrator)   getSystemService(VIBRATOR_SERVICE);
		// The shake callback mirrors the score button's onClick and shares its press counter. It
		// also vibrates for 100 ms.
		sl = new ShakeListener(this);
		
		sl.setOnShakeListener(new ShakeListener.OnShakeListener() {	
			@Override
			public void onShake() {
				vibe.vibrate(100);
				if (count_press_score_button%2==0) flag_score_button =true;
				else flag_score_button =false;
				count_press_score_button++;
				check_score();
			}
		});
	}
	
	/**
	 * Runs on every return to the activity. getPrefs picks up what the settings screen changed,
	 * refreshView redraws and recounts, and fullScreenSync reapplies the stored window mode.
	 * mCleanStart stays true only when prefs.dat was not fully read in onCreate, so the settings
	 * screen opens once for a fresh install.
	 */
	@Override
	protected void onStart() {
		if (flag_toast_debug)
			Toast.makeText(getApplicationContext(),"onStart()",Toast.LENGTH_LONG).show();
		getPrefs();
		refreshView();
		fullScreenSync();
		
		if (mCleanStart) {
			//отобразим настройки, чтобы пользователь инициализировал
			//новое приложение
			showSettings();
			//подскажем, что надо сделать
			Toast.makeText(getApplicationContext(), R.string.fill_prefs, Toast.LENGTH_LONG).show();
			mCleanStart=false;
		}
		super.onStart();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Writes the in-memory settings into the default SharedPreferences used by the settings
	 * screen. Numbers are stored as strings because getPrefs parses them with Integer.parseInt and
	 * Float.parseFloat. It needs at least three entries in mPlayers, and the fourth name is
	 * written only for four seats. commit writes synchronously.
	 */
	void putPrefs() {
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
		prefs.putInt("flag_admob", mBannerReklama);
		prefs.putString("conventionPref",Integer.toString(mConvention));
		prefs.putString("ratePref",Float.toString(mRate));
		prefs.putString("endPref",Integer.toString(mEnd));
		prefs.putString("playersNumPref",Integer.toString(mPlayersCount));
		prefs.putString("player0Pref", mPlayers.get(0).Name);
		prefs.putString("player1Pref", mPlayers.get(1).Name);
		prefs.putString("player2Pref", mPlayers.get(2).Name);
		if (mPlayersCount==4) prefs.putString("player3Pref", mPlayers.get(3).Name);
		
		prefs.putBoolean("namesPref",mView.mShowNames);
		prefs.putBoolean("screenmodePref",mView.mSideScreenMode);
		prefs.commit();
	}
	/**
	 * Reverse of putPrefs. A changed player count discards the whole player list through reset, so
	 * all scores are lost; otherwise only the totals are recounted. A stored string that is not a
	 * number makes the parse calls throw NumberFormatException, which is not caught here.
	 */
	private void getPrefs() {
		//читаем настройки из общих предпочтений
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		mBannerReklama = prefs.getInt("flag_admob",mBannerReklama);
		
		mConvention = Integer.parseInt(prefs.getString("conventionPref",Integer.toString(mConvention)));
		mRate = Float.parseFloat(prefs.getString("ratePref",Float.toString(mRate)));
		mEnd = Integer.parseInt(prefs.getString("endPref",Integer.toString(mEnd)));
		int playerscount = Integer.parseInt(prefs.getString("playersNumPref",Integer.toString(mPlayersCount)));
		//если изменилось значение количества игроков
		if (mPlayersCount!=playerscount) {
			mPlayersCount=playerscount;
			reset();
		}
		else {
			countScore();
		}
		//имена игроков
		mPlayers.get(0).Name = prefs.getString("player0Pref", mPlayers.get(0).Name);
		mPlayers.get(1).Name = prefs.getString("player1Pref", mPlayers.get(1).Name);
		mPlayers.get(2).Name = prefs.getString("player2Pref", mPlayers.get(2).Name);
		if (mPlayersCount==4) mPlayers.get(3).Name = prefs.getString("player3Pref", mPlayers.get(3).Name);
		mView.mShowNames = prefs.getBoolean("namesPref",mView.mShowNames);
		mView.mSideScreenMode = prefs.getBoolean("screenmodePref",mView.mSideScreenMode);
	}
	/**
	 * Recomputes layout, totals and the title. The toggle state of the score button is taken from
	 * mView.mShowFinalScore, which loadState may have restored.
	 */
	private void refreshView() {
		//перерисуем прочитанное
		mView.initDrawData();
		mView.ajustDrawParameters();
		countScore();
		mView.invalidate();
        //настройка кнопки результирующего счета

		((ToggleButton)findViewById(R.id.score_button)).setChecked(mView.mShowFinalScore);

		// mConvention&1 picks between the first two entries of conventionArray by parity. For
		// example, 2 gives index 0, while 1 or 3 give index 1.
		setTitle(String.format(getResources().getString(R.string.title),
				getResources().getStringArray(R.array.conventionArray)[mConvention&1],
				getResources().getString(R.string.rate),
				Float.toString(mRate)
				));
		
		score_button.setText(Integer.toString(mEnd));
	}
	
	/**
	 * Saves to prefs.dat on every pause with dialog set to false, so the file is replaced each
	 * time, and a write failure is only printed. The shake listener is paused here and resumed in
	 * onResume.
	 */
	@Override
	protected void onPause() {
		if (flag_toast_debug)
			Toast.makeText(getApplicationContext(),"onPause()",Toast.LENGTH_LONG).show();
		sl.pause();
		try {
			saveState(PREFS_FILE, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onPause();			
	}
	
	/**
	 * Reads the fields in exactly the order saveState writes them, so any change on one side must
	 * be mirrored on the other. The trailing side-screen flag exists only in prefs.dat, so game
	 * files are read without it. Every failure is caught, and only a game file shows a toast.
	 * mCleanStart is cleared only after a complete read of prefs.dat.
	 */
	@SuppressWarnings("unchecked")
	private void loadState(String filename) {
		FileInputStream fis = null;
		//загружаем пулю или настройки, чтобы не показывать всплывающее сообщение о неудаче чтения настроек
		boolean flag_prefs=filename.equals(PREFS_FILE);
		try {
			//пробуем читать из файла
			fis = getApplicationContext().openFileInput(filename);
			ObjectInputStream ois= new ObjectInputStream(fis);
			mBannerReklama = ois.readInt();
			mPlayers = (ArrayList<Player>) ois.readObject();
			mPlayersCount = ois.readInt();
			mView.mShowFinalScore = ois.readBoolean();
			mConvention = ois.readInt();
			mRate = ois.readFloat();
			mEnd = ois.readInt();
			mView.mShowNames = ois.readBoolean();
			mView.mClickedPlayer = ois.readInt();
			mView.mClickedScore = ois.readInt();
			//Настройки, не сохранявшиеся для файла пули
			if (flag_prefs) mView.mSideScreenMode = ois.readBoolean();
			
			//если было загружено состояние, свидетельствующее, что сеансов работы было более одного,
			if (flag_prefs) mCleanStart=false;
		}
		catch (Exception e) {
			e.printStackTrace();
			if (!flag_prefs)
				Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.pula_not_loaded),filename), Toast.LENGTH_SHORT).show();
		}
		finally {
			//закроем файл и при неудаче чтения
			try {
				if (fis != null) fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes the state in the layout loadState expects; writeObject needs the list and its Player
	 * elements to be serializable. With dialog true, an existing file makes it return false
	 * without writing, and dialog 3 turns that into the overwrite prompt of dialog 5. Otherwise it
	 * writes, replacing any old content, and returns true. Errors from opening or writing the file
	 * propagate to the caller.
	 */
	private boolean saveState(String filename, boolean dialog) throws IOException {
		FileOutputStream fos;
		//сохраняем пулю или настройки, чтобы не показывать всплывающее сообщение о сохранении настроек
		boolean flag_prefs=filename.equals(PREFS_FILE);
		try {
			//если нужно спрашивать о перезаписи файла
			if (dialog) {
				//если существует файл с таким именем,
				if ((getApplicationContext().getFileStreamPath(filename)).exists()) {
					return false;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			//сообщим о неудаче проверки файла
			if (dialog)
				Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.pula_not_saved),filename), Toast.LENGTH_SHORT).show();
		}
		//пробуем записать в файл
		fos = getApplicationContext().openFileOutput(filename, MODE_PRIVATE);
		try {
			ObjectOutputStream oos= new ObjectOutputStream(fos);
			oos.writeInt(mBannerReklama);
			oos.writeObject(mPlayers);
			oos.writeInt(mPlayersCount);
			oos.writeBoolean(mView.mShowFinalScore);
			oos.writeInt(mConvention);
			oos.writeFloat(mRate);
			oos.writeInt(mEnd);
			oos.writeBoolean(mView.mShowNames);
			oos.writeInt(mView.mClickedPlayer);
			oos.writeInt(mView.mClickedScore);
			//Настройки, не сохранявшиеся для файла пули
			if (flag_prefs) oos.writeBoolean(mView.mSideScreenMode);
			oos.flush();
			oos.close();
		}
		finally {
			//закроем файл и при неудаче записи
			fos.close();
		}
		// Only game files get a confirmation toast, since the prefs.dat save happens silently on
		// every pause.
		if (!flag_prefs)
			Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.pula_saved),filename), Toast.LENGTH_SHORT).show();
		return true;
	}
	
	/**
	 * Обработчик нажатия на кнопку подсчёта результата
	 */
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.score_button:
				// An even count before the click means the final score is about to be shown with
				// the pressed look. For example, the first press sees count 0 and sets the flag,
				// and the second sees 1 and clears it.
				if (count_press_score_button%2==0) flag_score_button =true;
				else flag_score_button =false;
				count_press_score_button++;
				check_score();
				break;
		}
	}
	/**
	 * подсчёт результата
	 */
	public void check_score() {
		// Flips the view's final-score display. The button background follows flag_score_button,
		// which each caller sets just before calling.
		mView.toggleFinalScore();
		score_button.setText(Integer.toString(mEnd));
		if (flag_score_button) score_button.setBackgroundResource(R.drawable.button_pressed);
		else score_button.setBackgroundResource(R.drawable.button);
		
	}
	/**
	 * Создание диалогов приложения
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The numbered dialogs are built here once, and onPrepareDialog fills in per-show content.
		// Id 1 edits the clicked cell, 2 shows the about box, 3 asks for an export name, 4 picks a
		// saved game and 5 confirms an overwrite. Any other id yields null.
		Dialog dialog;
		switch(id) {
			case 1:
				LayoutInflater factory = LayoutInflater.from(PuliaActivity.this);
				final View view = factory.inflate(R.layout.edit_value_dialog, null);
				final Dialog editDialog = new AlertDialog.Builder(PuliaActivity.this)
				    .setTitle(R.string.edit_value_text)
				    .setView(view)
				    //ВВОД ЗАВЕРШЫН, РЕДКТИРОВАТЬ СЛЕДУЮЩУЮ ЯЧЕЙКУ
				    .setPositiveButton(R.string.edit_value_dlg_next, new DialogInterface.OnClickListener() {
				    		@Override
				        public void onClick(DialogInterface dialog, int whichButton) {
				    			TextView textView = (TextView) ((AlertDialog) dialog).getWindow().findViewById(R.id.valueText);
				    			CharSequence value=textView.getText();
				    			// An empty field stores 0. A lone minus sign or a number too long
				    			// for int leaves the cell as it was.
				    			try {
				    				setEditResult(value.length() > 0 ? Integer.parseInt(value.toString().trim()) : 0);
				    			} catch (NumberFormatException e) {
				    				e.printStackTrace();
				    			}
				    			// onDismiss runs when this click closes the dialog and reads this
				    			// flag to open the next cell.
				    			mShowNextDialog=true;
				    		}
				    })
				    
				    //ВВОД ЗАВЕРШЫН БЕЗ ЗАПИСИ
				    .setNegativeButton(R.string.edit_value_dlg_cancel, new DialogInterface.OnClickListener() {
				    		@Override
				        public void onClick(DialogInterface dialog, int whichButton) {
				    			mShowNextDialog=false;
				        }
				    })
				    
				    //ВВОД ЗАВЕРШЫН, ЛОЖИТЬ ДАННЫЕ В ПЕРЕМЕННУЮ
				    .setNeutralButton(R.string.edit_value_dlg_ok, new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int whichButton) {
			    			TextView textView = (TextView) ((AlertDialog) dialog).getWindow().findViewById(R.id.valueText);
			    			CharSequence value = textView.getText();
			    			try {
			    				setEditResult(value.length() > 0 ? Integer.parseInt(value.toString().trim()) : 0);
			    			} catch (NumberFormatException e) {
			    				e.printStackTrace();
			    			}
			    			// Stores the value exactly as the "next" button does, but leaves the
			    			// flag false, so onDismiss stops after this cell.
			    			mShowNextDialog=false;
				        }
				    }).create();
				// Only dialog 1 gets this activity as its dismiss listener, so onDismiss can rely
				// on the valueText field of the edit layout.
				editDialog.setOnDismissListener(this);
				// Asks for the soft keyboard to stay visible whenever the edit layout gains focus.
				view.setOnFocusChangeListener(new View.OnFocusChangeListener(){
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus)
							editDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				    }});
				dialog = editDialog;
				break;
			case 2:
				LayoutInflater factory_2 = LayoutInflater.from(PuliaActivity.this);
				final View view_2 = factory_2.inflate(R.layout.about, null);
				dialog = new AlertDialog.Builder(PuliaActivity.this)
				    .setTitle(R.string.about_dialog_title)
				    .setView(view_2)
				    .setPositiveButton(R.string.button_ok, null)
				    .create();
				break;
			case 3:
				LayoutInflater factory_3 = LayoutInflater.from(PuliaActivity.this);
				final View view_3 = factory_3.inflate(R.layout.edit_value_dialog, null);
				dialog = new AlertDialog.Builder(PuliaActivity.this)
				    .setTitle(R.string.export_pula_text)
				    .setView(view_3)
				    .setPositiveButton(R.string.export, new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int whichButton) {
			    			TextView textView = (TextView) ((AlertDialog) dialog).getWindow().findViewById(R.id.valueText);
			    			CharSequence value = textView.getText();
			    			try {
			    				// Passing true requests the existence check; a false result means
			    				// nothing was written.
			    				boolean flag_save_result = saveState(value.toString(), true);
								//если файл существует, выведем диалог с возможностью перезаписать
								if (!flag_save_result) {
									// Kept in a field because dialog 5 is a separate dialog and
									// needs the name for its message and for the overwrite.
									mFilename = value.toString();
									showDialog(5);
								}
							} catch (Exception e) {
								// openFileOutput refuses a name with a path separator by throwing
								// IllegalArgumentException, so every failure is caught and told.
								e.printStackTrace();
								Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.pula_not_saved),value), Toast.LENGTH_SHORT).show();
							}
				        }}
				        )
				    .setNegativeButton(R.string.cancel, null)
				    .create();
				break;
			case 4:
				String[] df={"1","2"};
				dialog = new AlertDialog.Builder(PuliaActivity.this)
				    .setTitle(R.string.choose_pula)
				    .setView(null)
				    .setAdapter(new ArrayAdapter<>(
				            this,
				            R.layout.list_item, 
				            //временный список, заменяется в onPrepareDialog
				            df), 
				        //обработчик выбора файла из списка
				        new DialogInterface.OnClickListener() {
				            // which indexes mFileList, which was filled by the same getFileList
				            // call that built this adapter in onPrepareDialog.
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				    			//прочитаем файл
				    			loadState(mFileList[which]);
				    			//сохраним настройки загруженной пули, чтобы onStart их не потерял
				    			putPrefs();
				    			//обновим представление
				    			refreshView();
				            }
				         }
				        )
				    .setNegativeButton(R.string.cancel, null)
				    .create();
				break;
			case 5:
				String message = String.format(getResources().getString(R.string.pula_exists_text),mFilename);
				dialog = new AlertDialog.Builder(PuliaActivity.this)
				    .setTitle(R.string.pula_exists)
				    .setView(null)
				    .setMessage(message)
				    .setPositiveButton(R.string.edit_value_dlg_ok, new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int whichButton) {
			    			try {
								// Passing false skips the existence check, so the existing file is
								// replaced.
								saveState(mFilename, false);
							} catch (IOException e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.pula_not_saved),mFilename), Toast.LENGTH_SHORT).show();
							}
				        }
				    })
				    .setNegativeButton(R.string.edit_value_dlg_cancel, new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int whichButton) {
				        		// Cancel returns to the export dialog so that another name can be
				        		// entered.
				        		showDialog(3);
				        }
				    }).create();
				break;
			default:
				dialog = null;
		}
		return dialog;
	}
	/**
	 * The view holds the clicked cell, so it decides where the value goes.
	 */
	private void setEditResult(int result) {
		mView.setEditResult(result);
	}
	
	/**
	 * Изменение полноэкранного режима
	 * @return прежнее состояние полноэкранного режима
	 */
	public boolean fullScreenChange() {
		// Flips FLAG_FULLSCREEN and stores the new mode under "fullScreen"; the returned value is
		// the mode before the flip. A missing key counts as fullscreen, so the first call leaves
		// fullscreen.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		boolean fullscreen = settings.getBoolean("fullScreen", true);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		if (fullscreen) {
			params.flags = params.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			settings.edit().putBoolean("fullScreen", false).commit();
		}
		else {
			params.flags = params.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
			settings.edit().putBoolean("fullScreen", true).commit();
		}
		getWindow().setAttributes(params);
		return fullscreen;
	}
	/**
	 * Синхронизация состояния режима полноэкранного просмотра при открытии приложения
	 * с настройками, сохранёнными в Preferences
	 * @return текущее состояние полноэкранного режима
	 */
	public boolean fullScreenSync() {
		// Applies the stored mode without changing it, using the same fullscreen default as
		// fullScreenChange.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		boolean fullscreen = settings.getBoolean("fullScreen", true);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		if (fullscreen) {
			params.flags = params.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		else {
			params.flags = params.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		getWindow().setAttributes(params);
		return fullscreen;
	}
	/**
	 * Formats the current time as year-month-day-hour-minute-second, then appends the
	 * names_delimiter string and each non-empty player name in seat order. The result serves as
	 * both the default export name and the screenshot title.
	 */
	private String getFileName() {
		//добавим к имени текущую дату
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String filename = formatter.format(new Date());
		//а также, если не пустое, имена игроков
		for (Player p : mPlayers) {
			if (!p.Name.equals(""))
				filename
					+= getResources().getString(R.string.names_delimiter)
					+ p.Name;
		}
		return filename;
	}
	/**
	 * Пользовательский отзыв
	 */
	public void feedback() {
		// If the package info is missing, version stays empty and the subject ends in " v". A
		// failure to start the mail activity is only printed.
		String version="";
		try {
			version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// открываем активность, в которой пользователь сможет отправить отзыв о приложении разработчику
        Intent intent = new Intent(Intent.ACTION_SENDTO,  Uri.parse("mailto:feedback@mail.example"));
        intent.putExtra(Intent.EXTRA_EMAIL, "feedback@mail.example");
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feed_back)+" v"+version);
        try {
        	startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Opens the store page with ACTION_VIEW; a failure to start the activity is only printed.
	 */
	public void rate() {
        // открываем активность, в которой пользователь сможет оценить приложение
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dradarex.prefcalc&feature=search result"));
        try {
        	startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the stored name, or the compass string for seats 0 to 3 when the name is blank. An
	 * index outside 0 to mPlayersCount-1 gives "".
	 */
	private String getPlayerName(int index) {
		if (index >= 0 & index < mPlayersCount) {
			String Name = mPlayers.get(index).Name;
			if (Name.trim().length() == 0) {
				switch (index) {
					case 0:
						Name = getResources().getString(R.string.east); break;
					case 1:
						Name = getResources().getString(R.string.south); break;
					case 2:
						Name = getResources().getString(R.string.west); break;
					case 3:
						Name = getResources().getString(R.string.north); break;
				}
			}
			return Name;
		}
		else {
			return "";
		}
	}
	/**
	 * Builds the edit dialog title for the clicked cell. Score index 2 pairs the player with the
	 * next seat and index 4 with the previous one, both wrapping; with three players, seat 2 at
	 * index 2 pairs with seat 0, and seat 0 at index 4 pairs with seat 2. Index 3 pairs diagonal
	 * seats, 0 with 2 and 1 with 3. With no clicked cell, the generic title is used.
	 */
	private String getEditValueTitle() {
		if (mView.mClickedPlayer == -1 | mView.mClickedScore == -1)
			return getResources().getString(R.string.edit_value_text);
		else {
			String value="";
			String Name=getPlayerName(mView.mClickedPlayer);
			switch (mView.mClickedScore) {
				case 0:	//гора
					value=getResources().getString(R.string.gora)+" "+Name; break;
				case 1:	//пуля
					value=getResources().getString(R.string.pula)+" "+Name; break;
				case 2:	//вист на следующего игрока
					value=getResources().getString(R.string.vist)+" "+Name+" - ";
					if (mView.mClickedPlayer < (mPlayersCount-1))
						value=value+getPlayerName(mView.mClickedPlayer+1);
					else 
						value=value+getPlayerName(0);
					break;
				case 3:	//вист на противоположного игрока
					value=getResources().getString(R.string.vist)+" "+Name+" - ";
					switch (mView.mClickedPlayer) {
						case 0:	//диагональ
							value=value+getPlayerName(2); break;
						case 1:	//диагональ
							value=value+getPlayerName(3); break;
						case 2:	//диагональ
							value=value+getPlayerName(0); break;
						case 3:	//диагональ
							value=value+getPlayerName(1); break;
					}
					break;
				case 4:	//вист на предыдущего игрока
					value=getResources().getString(R.string.vist)+" "+Name+" - ";
					if (mView.mClickedPlayer != 0)
						value=value+getPlayerName(mView.mClickedPlayer-1);
					else 
						value=value+getPlayerName(mPlayersCount-1);
					break;
			}
			return value;
		}
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before every show. For dialog 1 it refreshes the title, input type and value; 3
		// proposes a fresh file name, and 4 rebuilds the file list.
		switch (id) {
			case 1:
				AlertDialog alertDialog = (AlertDialog)dialog;
				TextView textView = (TextView) alertDialog.getWindow().findViewById(R.id.valueText);
				// Without a selected cell, the field and title keep what they showed last time.
				if (textView != null) {
					//проверим состояние
					if (mView.mClickedPlayer != -1 && mView.mClickedScore != -1)
					{
						//переименовываем диалог
						alertDialog.setTitle(getEditValueTitle());
						//знаковый или беззнаковый числовой ввод
						if (mView.mClickedScore == 0)
							textView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
						else
							textView.setInputType(InputType.TYPE_CLASS_NUMBER);
						//ставим в поле редактора значение выбранной ячейки
						textView.setText(PuliaView.scoreToString(mPlayers.get(mView.mClickedPlayer).Scores.get(mView.mClickedScore)));
						textView.requestFocus();
					}
				}
				break;
			case 2:
				// A missing package info leaves the version line as laid out.
				TextView textVersion = (TextView) ((AlertDialog) dialog).getWindow().findViewById(R.id.textVersion);
				//получим номер версии
				String version;
				try {
					version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
					textVersion.setText(getResources().getString(R.string.version)+version);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				TextView textView3 = (TextView) ((AlertDialog) dialog).getWindow().findViewById(R.id.valueText);
				if (textView3 != null) {
					textView3.setInputType(InputType.TYPE_CLASS_TEXT);
					textView3.setText(getFileName());
				}
				break;
			case 4:
				((AlertDialog)dialog).getListView()
				.setAdapter(new ArrayAdapter<>(
            this,
            R.layout.list_item, 
            //обработчик получения списка файлов в папке с приложением
            getFileList()));
				break;
			default:
		}
	}
	
	/**
	 * Lists the app's private files except prefs.dat. Because toArray receives a one-element
	 * array, the result always has at least one slot. No files gives {null}, one file fills the
	 * given array, and more files produce a new array of exact size. So callers detect "no games"
	 * by a null first element.
	 */
	private String[] getFileList() {
		ArrayList<String> list = new ArrayList<>();
		//получим список файлов с пулями
		for (String each : this.fileList()) {
			if (!each.equals(PREFS_FILE)) list.add(each);
		}
		//при пустом списке первый элемент остаётся null
		mFileList = new String[1];
		mFileList = list.toArray(mFileList);
		return mFileList;
	}
	/**
	 * With no list, it creates mPlayersCount new players. With an existing list, it calls init on
	 * each player and keeps the size, so a change of count must go through reset, which clears the
	 * list first.
	 */
	private void init() {
		if (mPlayers==null) {
			mPlayers = new ArrayList<>();
			for(int i = 0; i < mPlayersCount; i++) mPlayers.add(new Player());
		}
		else for(Player p : mPlayers) p.init();
	}
	/**
	 * Menu settings
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}
	/**
	 * Dropping the list makes init build a new one sized to the current mPlayersCount.
	 */
	private void reset() {
		mPlayers=null;
		resetScores();
	}
	
	/**
	 * Обнулим очки
	 */
	private void resetScores() {
		// Clears scores in place, recounts and redraws. It then shows an interstitial if one is
		// loaded, or requests one otherwise.
		init();
		countScore();
		mView.ajustDrawParameters();
		mView.invalidate();
		displayInterstitial();
	}
	/**
	 * Подготовка к открытию меню надо учесть, что open menu может вызываться
	 * неоднократно в одной сессии. 
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Runs each time the menu opens. The ad item title follows flag_admob, and a fresh
		// screenshot is stored so that the share item sends the current sheet. If the screenshot
		// fails, the share item keeps its earlier setup and super is skipped.
		MenuItem item = menu.findItem(R.id.reklama);

		if(flag_admob) {
			item.setTitle(R.string.banner_reklama_off);
		}
		else {
			item.setTitle(R.string.banner_reklama_on);
		}
		Uri uri = getScreenshot();
		if (uri == null) {
			return true;
		}
		ShareCompat.configureMenuItem(menu, R.id.share, ShareCompat.IntentBuilder.from(this).setStream(uri)
				.setChooserTitle(R.string.menu_share).setType("image/jpg"));
		return super.onPrepareOptionsMenu(menu);
	}
	protected Uri getScreenshot() {
		// Draws the view into an ARGB bitmap, inserts a new row in the shared image store titled
		// with getFileName, and writes the bitmap there as JPEG at quality 100. Any failure in the
		// store steps returns null.
		Bitmap bitmap = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c=new Canvas(bitmap);
		mView.draw(c);
		try {
			String file = getFileName();
		    ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, file);
			values.put(MediaStore.Images.Media.DESCRIPTION, file);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			OutputStream os = getContentResolver().openOutputStream(uri);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.close();
			return uri;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Handle item selection
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	    switch (item.getItemId()) {
	    		case R.id.options:
	    			//сохранить настройки
	    			putPrefs();
		    		//перейти в окошко, где можно будет задать имена игроков
		    		showSettings();
	            return true;
	    		case R.id.fullscreen:
	    			// flag_fullscreen receives the mode from before the change.
	    			flag_fullscreen=fullScreenChange();
	            return true;
	    		case R.id.reklama:
	    			// Toggles the stored mode, then bannerReklamaMode reads it back to set
	    			// flag_admob and the banner's visibility.
	    			changeBannerReklamaMode();
	            if (bannerReklamaMode()) {
	            	mAdView.setVisibility(View.VISIBLE);
	            }
	            else {
	            	mAdView.setVisibility(View.GONE);
	            }
	            return true;
	    		case R.id.save:
	    			showDialog(3);
	            return true;
	    		case R.id.load:
	    			//если директория пуста
		        if (getFileList().length == 0 || mFileList[0]==null)
		        	Toast.makeText(getApplicationContext(), R.string.no_saved_pulas, Toast.LENGTH_SHORT).show();
		        //иначе
	    			else showDialog(4);
	            return true;
	    		case R.id.reset:
	            // Keeps the players and their count, unlike the reset triggered by a change of
	            // count.
	            resetScores();
	            return true;
	    		case R.id.feedback:
	    			feedback();
	            return true;
	    		case R.id.rateback:
	    			rate();
                return true;
	        case R.id.about:
	            showDialog(2);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * переход в окошко настроек
	 */
	private void showSettings() {
		final Intent settingsActivity = new Intent(getBaseContext(),SettingsActivity.class);
		startActivity(settingsActivity);
	}
	/**
	 * Each player's total is the pool difference from the average times mConvention times 10,
	 * minus the mountain difference from the average times 10. To that it adds the player's vists
	 * on both neighbours, subtracts the neighbours' vists on the player and, with four seats, adds
	 * the diagonal difference. Example with three players, mConvention 2, mRate 1 and no vists:
	 * cell 0 values 10, 20, 30 average 20, cell 1 values all 10 average 10, so seat 0 gets
	 * -(10-20)*10 = 100 and seat 2 gets -100.
	 */
	public void countScore() {
		int i;
		Player a,opponent;
		float score,averageMountain,averagePool;
		//средняя гора
		averageMountain=0f;
		for (i=0;i<mPlayersCount;i++) {
			averageMountain=averageMountain+mPlayers.get(i).Scores.get(0).Value;
		}
		averageMountain=averageMountain/mPlayersCount;
		//средняя пуля
		averagePool=0f;
		for (i=0;i<mPlayersCount;i++) {
			averagePool+=mPlayers.get(i).Scores.get(1).Value;
		}
		averagePool=averagePool/mPlayersCount;
		
		for (i=0;i<mPlayersCount;i++) {
			// Index 2 holds vists on the next seat and index 4 holds vists on the previous one. So
			// the next seat's index 4 and the previous seat's index 2 are vists on this player.
			a=mPlayers.get(i);
			int prev_index,next_index;
			// Neighbours wrap around: seat 0's previous seat is the last one, and the last seat's
			// next seat is 0.
			if (i==0){
				next_index=i+1;
				prev_index=mPlayersCount-1;
			}
			else if (i==mPlayersCount-1){
				next_index=0;
				prev_index=i-1;
			}
			else {
				next_index=i+1;
				prev_index=i-1;
			}
			//пуля с учётом конвенции, гора, висты на соседей за вычетом вистов соседей на игрока
			score=(a.Scores.get(1).Value-averagePool)*mConvention*10f
					-(a.Scores.get(0).Value-averageMountain)*10f
					+a.Scores.get(2).Value+a.Scores.get(4).Value
					-mPlayers.get(next_index).Scores.get(4).Value
					-mPlayers.get(prev_index).Scores.get(2).Value;
			//если четыре игрока, то висты на противоположного игрока
			if (mPlayersCount==4) {
				// Diagonal seat: 0 with 2 and 1 with 3.
				if (i==2)
					opponent=mPlayers.get(0);
				else if (i==3)
					opponent=mPlayers.get(1);
				else
					opponent=mPlayers.get(i+2);
				score+=(a.Scores.get(3).Value-opponent.Scores.get(3).Value);
			}
			//результативный счет = поправочный коэффициент * счёт
			a.FinalScore.Value=(int)(mRate*score);
		}
	}

	/**
	 * Called by PuliaView on a cell tap. onPrepareDialog then reads the clicked cell from the
	 * view.
	 */
	@Override
	public void onScoreClicked() {
		//открыть для редактирования окошко
		showDialog(1);
	}
	/**
	 * Установка следующей в очереди ячейки
	 * @return true - надо перейти на следующий виджет
	 *         false - ячейка не выбрана, некуда перейти
	 */
	private boolean makeNext() {
		// Moves the selection through indexes 0 to 4 of one seat, then to index 0 of the next
		// seat, wrapping from the last seat to seat 0. With three players index 3 is skipped, so 2
		// goes straight to 4. With nothing selected it changes nothing and returns false.
		if (mView.mClickedPlayer != -1 && mView.mClickedScore != -1) {
			if (mView.mClickedScore >= 4) {
				mView.mClickedScore = 0;
				if (mView.mClickedPlayer < mPlayersCount - 1)
					mView.mClickedPlayer += 1;
				else
					mView.mClickedPlayer = 0;
			}
			else {
				//если 3 игрока, пропускаем счёт за вист на противоположного игрока
				if (mPlayersCount == 3 & mView.mClickedScore == 2)
					mView.mClickedScore = 4;
				else 
					mView.mClickedScore += 1;
				}
			return true;
		}
		return false;
	}
	
	/*********************************************************************************************/
	/**
	 * менеджменет рекламы
	 *
	 */
	/********************************************************************************************/
	
	private void requestNewInterstitial() {
		// The counter and toast run only when flag_admob_debug is set.
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
		if (flag_admob_debug) {
			loadInterstitial++;
			Toast.makeText(getApplicationContext(), "loadInterstitial: "+String.valueOf(loadInterstitial), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * An ad that is not yet loaded is not waited for; a new load is requested, so the ad can
	 * appear on a later call.
	 */
	public void displayInterstitial() {
		// Если Interstitial загружен, отображаем его.
		if (mInterstitialAd.isLoaded()) {
			if (flag_admob_debug) {
				onInterstitialLoaded++;
				Toast.makeText(getApplicationContext(), "onInterstitialLoaded: "+String.valueOf(onInterstitialLoaded), Toast.LENGTH_SHORT).show();
			}
			mInterstitialAd.show();
		}
		else {
			requestNewInterstitial();
		}
	}
	/**
	 * Переключение режима баннерной рекламы
	 * (другие режимы не реализованы)
	 */
	private void changeBannerReklamaMode() {
		// Only modes 0 and 1 are switched; any other stored value stays as it is.
		switch (getReklamaMode()) {
			case 0:
				setReklamaMode(1);
				break;
			case 1:
				setReklamaMode(0);
				break;
		}
	}
	/**
	 * Режим баннерной рекламы:
	 * 0 - реклама есть
	 * 1 - рекламы нет
	 */
	private boolean bannerReklamaMode() {
		// A value other than 0 or 1 leaves flag_admob unchanged.
		switch (getReklamaMode()) {
			case 0:
				flag_admob=true;
				break;
			case 1:
				flag_admob=false;
				break;
		}
		return flag_admob;
	}

	private int getReklamaMode() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Reads the int under "flag_admob", falling back to the field, and caches it in
		// mBannerReklama so that putPrefs and saveState carry the same mode.
		mBannerReklama = prefs.getInt("flag_admob",mBannerReklama);
		return mBannerReklama;
	}

	private void setReklamaMode(int value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor prefsEditor = prefs.edit();
		// Only the preference is written; getReklamaMode copies it into the field on its next
		// call.
		prefsEditor.putInt("flag_admob", value);
		prefsEditor.commit();
	}
	
	/*********************************************************************************************/
	/**
	 * Жизненный цикл приложения.
	 */
	/********************************************************************************************/
	@Override
	public void onBackPressed() {
		// Leaving takes two back presses within 2000 ms. The first press stamps mExitCount and
		// shows a hint, and the second may show the interstitial before leaving.
		if (System.currentTimeMillis() - mExitCount > 2000) {
			Toast.makeText(getApplicationContext(), getString(R.string.press_back_tips), Toast.LENGTH_SHORT).show();
			mExitCount = System.currentTimeMillis();
		}
		else {
			//Показываем полноэкранную рекламу
			if (flag_admob) {
				displayInterstitial();
			}
			super.onBackPressed();
		}
	}
	@Override
	protected void onResume() {
		if (flag_toast_debug)
			Toast.makeText(getApplicationContext(),"onResume()",Toast.LENGTH_LONG).show();
		score_button.setText(Integer.toString(mEnd));
		sl.resume();
		//Отображаем полноэкранную рекламу
		if (flag_admob) {
			// Shows the interstitial on every resume while ads are on.
			mInterstitialAd.show();
		}
		super.onResume();
	}
	@Override
	public void onStop() {
		if (flag_toast_debug)
			Toast.makeText(getApplicationContext(),"onStop()",Toast.LENGTH_LONG).show();
		super.onStop();
	}
	@Override
	public void onRestart() {
		if (flag_toast_debug)
			Toast.makeText(getApplicationContext(),"onRestart()",Toast.LENGTH_LONG).show();
		super.onRestart();
	}
	@Override
	public void finish() {
		if (flag_toast_debug)
			Toast.makeText(getApplicationContext(),"onFinish()",Toast.LENGTH_LONG).show();
		super.finish();
	}
	@Override
	public void onDestroy() {
		if (flag_toast_debug)
			Toast.makeText(getApplicationContext(),"onDestroy()",Toast.LENGTH_LONG).show();
		// The shake listener is paused here as well as in onPause.
		sl.pause();
		super.onDestroy();
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Both indexes are -1 when no cell is selected. Otherwise the edited cell goes to
		// mView.clearScore, and focus then leaves the field.
		if (mView.mClickedPlayer != -1 && mView.mClickedScore != -1) {
			mView.clearScore(mPlayers.get(mView.mClickedPlayer).Scores.get(mView.mClickedScore));
		}
		TextView textView = (TextView) ((AlertDialog) dialog).getWindow().findViewById(R.id.valueText);
		if (textView != null) {
			textView.clearFocus();
		}
		if (mShowNextDialog) {
			mShowNextDialog = false;
			// makeNext moves the selection, then the view's editField is called for the new cell.
			if (makeNext()) {
				//перейти к редактированию следующей ячейки
				mView.editField();
			}
		}
	}	
}
