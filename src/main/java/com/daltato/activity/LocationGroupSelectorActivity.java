/*
 * Group picker screen that hands item clicks and the nested location picker's result to the static
 * LocationSelector, which must be set before this screen is launched.
 */
package com.daltato.activity;

import android.content.Intent;

public class LocationGroupSelectorActivity extends ListSelectorActivity {

  public static LocationSelector picker;

  @Override
  protected void onItemSelected(final int id) {
    picker.onGroupPicked(this, id);
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    picker.onGroupResult(this, resultCode);
  }
}
