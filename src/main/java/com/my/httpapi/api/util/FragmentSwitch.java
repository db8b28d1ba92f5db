/*
 * Swaps fragments in one container view through a shared FragmentManager, recording each swap on
 * the back stack so popupTopFragmentController can undo it.
 */
package com.my.httpapi.api.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.httpapi.R;

/**
 * 描述: Fragment控制器
 */
public class FragmentSwitch {
  protected FragmentManager fragmentManager;

  public FragmentSwitch(FragmentManager fragmentManager) {
    this.fragmentManager = fragmentManager;
  }

  public void pushContentFragment(Fragment fragment, int id) {
    _pushFragmentController(fragment, id);
  }

  private void _pushFragmentController(Fragment fragment, int viewID) {
    FragmentTransaction trans = fragmentManager.beginTransaction();
    //设置进栈动画
    trans.setCustomAnimations(R.anim.translate_into, 0);
    trans.replace(viewID, fragment);
    trans.addToBackStack(null);
    trans.commit();
  }

  public void popupTopFragmentController(Activity thisActivity) {
    // At one entry, popping would empty the container, so the activity finishes instead.
    if (fragmentManager.getBackStackEntryCount() == 1) {
      thisActivity.finish();
    } else {
      // If nothing was popped, the activity's own back handling runs.
      if (!fragmentManager.popBackStackImmediate()) {
        thisActivity.onBackPressed();
      }
    }
  }
}
