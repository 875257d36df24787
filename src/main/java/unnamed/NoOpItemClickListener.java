/*
 * Handles adapter-view item clicks by ignoring every argument, so taps on attached lists do
 * nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public class NoOpItemClickListener implements AdapterView.OnItemClickListener
{
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Do nothing.
	}
}
