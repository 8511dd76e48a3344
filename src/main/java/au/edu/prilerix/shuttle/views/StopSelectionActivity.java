/*
 * Hosts a one-page pager of stop pickers and returns the picked stop name to the caller as an
 * activity result. onCreate builds the adapter; afterViews attaches it once the pager field has
 * been bound from outside this class.
 */
package au.edu.prilerix.shuttle.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

public class StopSelectionActivity extends FragmentActivity {

	ViewPager mPager;
	SelectionAdapter mAdapter;
	
	String stopSelected;
	
	/**
	 * Puts the name under "EXTRA_STOP" with RESULT_OK and finishes, so the caller receives it in
	 * onActivityResult.
	 */
	public final void selectStop(String stop) {
		stopSelected = stop;
		Intent back = new Intent();
		back.putExtra("EXTRA_STOP", stop);
		setResult(RESULT_OK, back);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new SelectionAdapter(getSupportFragmentManager(), this);
	}
	
	void afterViews() {
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);
	}

	public static final class SelectionAdapter extends FragmentPagerAdapter {
		
		StopSelectionActivity mCtx;
		
		public SelectionAdapter(FragmentManager fm, StopSelectionActivity ctx) {
			super(fm);
			mCtx = ctx;
		}

		/**
		 * Fragment.instantiate creates the fragment by class name, which needs a public
		 * no-argument constructor.
		 */
		private Fragment on(Class<?> f) {
			return Fragment.instantiate(mCtx, f.getName());
		}
		
		@Override
		public Fragment getItem(int pos) {
			// Both branches return the name list, and getCount keeps the pager at one page.
			switch(pos) {
			case 0:
				return on(StopByNameFragment_.class);
			default:
				return on(StopByNameFragment_.class);
			}
		}

		@Override
		public int getCount() {
			return 1;
		}
		
	}
	
}
