/*
 * Shows an application information screen with a bottom row of four navigation buttons, the
 * installed version string, and legal text read from a raw resource. onCreate wires the buttons,
 * fills both text views and then builds a PlaybackController from the launching intent;
 * onNewIntent replaces that controller using the new intent. Key events go to the controller first
 * and reach the default Activity handling only when it returns false. Controller updates run only
 * between onResume and onPause.
 */
package jp.solvolor.gui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import unnamed.ApplicationInfoMemoListener;
import unnamed.ApplicationInfoNoOpClickListener;
import unnamed.ApplicationInfoNowOnAirListener;
import unnamed.ApplicationInfoTimetableListener;
import unnamed.PlaybackController;

public class ApplicationInfoGui extends Activity {

	public PlaybackController controller;

	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			/* タイトル非表示 */
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);

			this.setContentView(R.layout.applicationinfogui);

			/* FM局選択ボタン */
			((Button) findViewById(R.id.FMnowonair))
					.setOnClickListener(new ApplicationInfoNowOnAirListener(this));
			/* タイムテーブルボタン */
			((Button) findViewById(R.id.FMtimetable))
					.setOnClickListener(new ApplicationInfoTimetableListener(this));
			/* メモボタン */
			((Button) findViewById(R.id.FMmeno))
					.setOnClickListener(new ApplicationInfoMemoListener(this));
			/* アプリ情報ボタン */
			((Button) findViewById(R.id.FMappinfo))
					.setOnClickListener(new ApplicationInfoNoOpClickListener(this));

			{
				// The version comes from the package manager entry for this app's own package
				// name.
				String packageName = getPackageName();
				PackageInfo packageInfo = getPackageManager()
						.getPackageInfo(packageName, PackageManager.GET_META_DATA);
				TextView versionIndicator = (TextView) findViewById(R.id.AppVersion);
				String versionFormat = getString(R.string.AppVersionHeader);
				// versionName is substituted into the header format string, so it appears only
				// where that resource contains a matching format specifier.
				versionIndicator.setText(String.format(versionFormat,
						packageInfo.versionName));
			}
			
			{
				//	legal infoファイル読み込み
				TextView legalInfoIndicator = (TextView) findViewById(R.id.LegalInfo);
				// The legal text is read inside its own try, so a read failure leaves only that
				// view empty and the controller below is still created.
				try {
					InputStream is = this.getResources().openRawResource(R.raw.legal_info);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// Copies the stream in 2048-byte chunks until read returns -1; the finally
					// block closes the stream even if a read throws.
					byte[] b = new byte[2048];
					int readSize = 0;
					try {
						while ((readSize = is.read(b)) >= 0)
							bos.write(b, 0, readSize);
					} finally {
						is.close();
					}
					String str = new String(bos.toByteArray(), "UTF-8");
					// The bytes are decoded as UTF-8 and carriage returns are removed, so CRLF
					// line endings become single newlines in the TextView.
					str = str.replace("\r", "");
					legalInfoIndicator.setText(str);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			initController(getIntent());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The controller sees the key first, and a true result marks the event as consumed.
		return controller.onKeyDown(keyCode, event) ? true : super.onKeyDown(
				keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return controller.onKeyUp(keyCode, event) ? true : super.onKeyUp(
				keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			initController(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// Stops controller updates before the activity leaves the foreground; onResume starts them
		// again.
		controller.cancelUpdate();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		controller.startUpdate(null);
	}
	
	private void initController(Intent intent) {
		// Each call creates a new controller, so any controller built from an earlier intent is
		// dropped.
		controller = new PlaybackController(this, intent, 4);
	}

}
