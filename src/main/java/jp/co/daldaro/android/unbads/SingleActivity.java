package jp.co.daldaro.android.unbads;

/**
 * Shows one app of master.json, the first one not opened yet, with the buttons of the Multi screen.
 */
public class SingleActivity extends MultiActivity {
	@Override
	protected int getLayout() {
		return R.layout.unbads_activity_single;
	}

	@Override
	protected int[] getViews() {
		return new int[] { R.id.btn01 };
	}
}
