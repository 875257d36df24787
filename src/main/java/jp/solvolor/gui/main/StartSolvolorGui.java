/*
 * Startup screen that shows a spinning progress image and status text while controller.startUpdate
 * runs with this activity as its LocationCallback. onStage and onSignal post runnables to a
 * Handler built on the activity's thread, which then update the screen. On each resume, if
 * controller.clearOffTimerFlag returns true, the player is stopped and the activity finishes
 * instead of restarting the update. onPause cancels the update.
 */
package jp.solvolor.gui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.LocationCallback;
import unnamed.LocationStateHandler;
import unnamed.LocationStatusUpdater;
import unnamed.PlaybackController;
import unnamed.StartSolvolorCancelListener;
import unnamed.UncaughtExceptionPrinter;

public class StartSolvolorGui extends Activity implements LocationCallback{
	public StartSolvolorGui activity=this;
	public PlaybackController controller;
	public Button exitButton;
	public ImageView progressBar;
	public TextView statusText;
	private Handler handler=new Handler();

	@Override public void onCreate(Bundle savedInstanceState){
		try{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.startradikogui);
			// Installs a default handler for uncaught exceptions on every thread of the process.
			Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionPrinter());
			exitButton=(Button)findViewById(R.id.ButtonExit);
			progressBar=(ImageView)findViewById(R.id.ProgressBar01);
			statusText=(TextView)findViewById(R.id.TextView00);
			exitButton.setOnClickListener(new StartSolvolorCancelListener(this));
			initController(getIntent());
			// Runs after initController, because it needs the controller.
			controller.readDisplayMetrics();
		}catch(Throwable e){e.printStackTrace();}
	}

	@Override protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// A new intent gets a new controller; onResume then loads its preferences.
		initController(intent);
	}

	private void initController(Intent intent){
		controller=new PlaybackController(this,intent,9);
	}

	@Override protected void onResume(){
		super.onResume();
		controller.loadPreferences();
		if(controller.clearOffTimerFlag()){
			controller.stopPlayer();
			finish();
		}else{
			boolean running=controller.isPlayerRunning();
			// The exit button is shown only while the player is running.
			exitButton.setVisibility(running?View.VISIBLE:View.INVISIBLE);
			statusText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			statusText.setText("");
			Animation animation=AnimationUtils.loadAnimation(this,R.anim.areacheck_rotate);
			progressBar.startAnimation(animation);
			controller.startUpdate(this);
		}
	}

	@Override protected void onPause(){
		// The update is cancelled before the base class pauses.
		controller.cancelUpdate();

		super.onPause();
	}

	@Override public boolean onKeyDown(int keyCode,KeyEvent event){
		if(controller.onKeyDown(keyCode,event)){
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}

	@Override public boolean onKeyUp(int keyCode,KeyEvent event){
		if(controller.onKeyUp(keyCode,event)){
			return true;
		}
		return super.onKeyUp(keyCode,event);
	}

	@Override public final void onStage(final int stage){
		try{
			// Posting moves the stage handling onto the Handler's thread, whichever thread made
			// the callback.
			handler.post(new LocationStateHandler(this,stage));
		}catch(Throwable e){e.printStackTrace();}
	}

	@Override public final void onSignal(final int code,final int value){
		handler.post(new LocationStatusUpdater(this,code,value));
	}
}
