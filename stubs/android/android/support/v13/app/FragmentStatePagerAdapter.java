// Stand-in for support-v13's FragmentStatePagerAdapter (com.android.support:support-v13 is not served by the
// registry): a PagerAdapter whose pages are android.app.Fragments, added to and removed from the FragmentManager
// as pages are instantiated and destroyed; a removed page's saved state is kept for when its position comes back.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {

	private final FragmentManager fragmentManager;
	private final ArrayList<Fragment> fragments = new ArrayList<>();
	private final ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();
	private FragmentTransaction transaction;

	public FragmentStatePagerAdapter(FragmentManager fm) {
		fragmentManager = fm;
	}

	/** The fragment for the page at the given position. */
	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (position < fragments.size() && fragments.get(position) != null)
			return fragments.get(position);
		if (transaction == null)
			transaction = fragmentManager.beginTransaction();
		Fragment fragment = getItem(position);
		if (position < savedStates.size() && savedStates.get(position) != null)
			fragment.setInitialSavedState(savedStates.get(position));
		while (fragments.size() <= position)
			fragments.add(null);
		fragments.set(position, fragment);
		transaction.add(container.getId(), fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (transaction == null)
			transaction = fragmentManager.beginTransaction();
		while (savedStates.size() <= position)
			savedStates.add(null);
		savedStates.set(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
		if (position < fragments.size())
			fragments.set(position, null);
		transaction.remove(fragment);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			transaction.commitNowAllowingStateLoss();
			transaction = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
