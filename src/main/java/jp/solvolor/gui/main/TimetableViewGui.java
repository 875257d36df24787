/*
 * Shows the detail page for one program, built from its intent's extras. buildHtml creates the
 * controller and assembles an HTML fragment from the start and end times, the title, and an
 * optional description and info text. onStart then loads that fragment into a WebView and sets the
 * station title and button label from the controller. onNewIntent rebuilds the fragment, but the
 * page shows it only at the next onStart.
 */
package jp.solvolor.gui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import unnamed.PlaybackController;
import unnamed.TimetableViewAppInfoListener;
import unnamed.TimetableViewCloseListener;
import unnamed.TimetableViewMemoListener;
import unnamed.TimetableViewNowOnAirListener;
import unnamed.TimetableViewSwitchStationListener;
import unnamed.TimetableViewTimetableListener;

public class TimetableViewGui extends Activity {
	private TextView titleView;
	private Button currentStationButton;
	private String htmlBody;
	public TimetableViewGui activity = this;
	public PlaybackController controller;

	private void buildHtml(final Intent intent) {
		// A new controller is made for each intent, so the key handlers and onStart use the one
		// from the latest intent.
		controller = new PlaybackController(this, intent, 5);
		final StringBuffer buf = new StringBuffer();
		buf
				.append("<head>")
				.append(
						"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />")
				.append("</head>").append("<body>").append("<font size=3>");
		// A missing time extra is appended as the text "null"; the title format prints "null" the
		// same way.
		buf.append(intent.getStringExtra("broadsttime") + "-");
		buf.append(intent.getStringExtra("broadedtime"));
		buf.append("</font>");

		buf.append(String.format("<br><font size=4><b>%s</b></font>", intent
				.getStringExtra("title")));

		// The description and info blocks are added only when their extras exist.
		final String desc = intent.getStringExtra("desc");
		if (desc != null) {
			buf.append(String.format("<br><br><font size=3>%s</font>", desc));
		}

		final String info = intent.getStringExtra("info");
		if (info != null) {
			buf.append(String.format("<br><br><font size=3>%s</font>", info));
		}
		buf.append("</body>");
		htmlBody = buf.toString();
	}

	public void onCreate(final Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.timetableviewgui);

			((Button) findViewById(R.id.FMnowonair)).setOnClickListener(new TimetableViewNowOnAirListener(this));
			((Button) findViewById(R.id.FMtimetable)).setOnClickListener(new TimetableViewTimetableListener(this));

			((Button) findViewById(R.id.FMmeno)).setOnClickListener(new TimetableViewMemoListener(this));

			((Button) findViewById(R.id.FMappinfo)).setOnClickListener(new TimetableViewAppInfoListener(this));

			currentStationButton = (Button) findViewById(R.id.Button02);
			titleView = (TextView) findViewById(R.id.TextView01);

			((Button) findViewById(R.id.Button01)).setOnClickListener(new TimetableViewCloseListener(this));
			currentStationButton.setOnClickListener(new TimetableViewSwitchStationListener(this));

			buildHtml(getIntent());
		} catch (final Throwable e) {
			e.printStackTrace();
		}
	}

	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (controller.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		if (controller.onKeyUp(keyCode, event)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	protected void onNewIntent(final Intent receivedIntent) {
		super.onNewIntent(receivedIntent);
		buildHtml(receivedIntent);
	}

	protected void onPause() {
		controller.cancelUpdate();

		super.onPause();
	}

	protected void onResume() {
		super.onResume();

		controller.startUpdate(null);
	}

	protected void onStart() {
		super.onStart();
		final WebView webview = (WebView) findViewById(R.id.Timetableweb);
		webview.getSettings().setJavaScriptEnabled(true);
		// htmlBody holds whatever the last buildHtml produced; it is null if onCreate failed
		// before reaching buildHtml.
		webview.loadData(htmlBody, "text/html", "utf-8");

		// The label depends on whether the controller is already playing the station shown.
		currentStationButton
				.setText(controller.isPlayingCurrentStation() ? "\u73FE\u5728\u653E\u9001\u4E2D"
						: "\u3053\u306E\u653E\u9001\u5C40\u306B\u5207\u308A\u66FF\u3048\u308B");
		// The title shows the name the controller gives for its current station id.
		titleView.setText(controller.getStationName(controller.stationId));
	}

}
