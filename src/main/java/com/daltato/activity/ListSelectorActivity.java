package com.daltato.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daltato.resources.ResourceIds;

import java.util.List;

/**
 * An activity that lets the user pick from a list of objects.
 */
public class ListSelectorActivity extends ListActivity {

  /**
   * A represention of a list of objects the user can pick from.
   */
  public static class SelectionList<T> {
    private final List<T> items;

    public SelectionList(final List<T> selectables) {
      this.items = selectables;
    }

    public ListAdapter createAdapter(final Activity activity) {
      return new ArrayAdapter<T>(activity, ResourceIds.Layout.listSelectorItem, items);
    }

  }

  private static SelectionList<?> selectables;
  private static int selectedId;

  /**
   * Starts an activity to let the user pick from selectables.
   *
   * @param activity
   *          The activity that wishes to start selection. The selection result
   *          will be received in Activity.onActivityResult.
   * @param selectables
   *          The items from which to select.
   * @param intentOrdinal
   *          The ordinal identifying this particular picker. This should be
   *          unique within the calling activity as this value will be passed
   *          back in the onActivityResult methods.
   *
   * @param selectorClass
   *          The subclass of ListSelector to be launched to display the list.
   *
   */
  public static void start(final Activity activity,
      final SelectionList<?> selectables, final int intentOrdinal,
      final Class<?> selectorClass) {
    final Intent selectorIntent = new Intent(activity, selectorClass);
    ListSelectorActivity.setSelectables(selectables);
    activity.startActivityForResult(selectorIntent, intentOrdinal);
  }

  public static void start(final Activity activity,
      final SelectionList<?> selectables, final int intentOrdinal) {
    start(activity, selectables, intentOrdinal, ListSelectorActivity.class);
  }

  public static void setSelectables(
      final SelectionList<?> selectables) {
    ListSelectorActivity.selectables = selectables;
  }

  public static int getSelectedId() {
    return selectedId;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (null == selectables) {
      finish();
    } else {
      this.setListAdapter(selectables.createAdapter(this));
      final ListView view = this.getListView();
      view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent,
            final View view, final int position, final long id) {
          onItemSelected((int) id);
        }
      });
    }
  }

  /**
   * The user selected a particular item. Finish the activity and make this
   * object available for retrieval via the Activity.onActivityResult method.
   */
  protected void onItemSelected(final int id) {
    selectedId = id;
    this.setResult(RESULT_OK);
    this.finish();
  }
}
