/*
 * Shows a searchable list of device contacts, with a tab bar that switches between all contacts
 * and only contacts flagged as echo contacts. FetchContactsAsyncTask loads contacts off the main
 * thread into ContactsAdapter. The list is reloaded when a "checkContacts" broadcast arrives or
 * when a contact is added through the system insert screen. Picking a contact looks up its phone
 * numbers, then resolves the chosen number to an Echo from the cache, the store, or a new one.
 * That Echo is saved, the person screen opens, and this activity finishes. The adapter's filter
 * reads allContactsShowing back through isAllContactsShowing, so the current tab and the filter
 * text together decide which rows appear.
 */
package com.brirefen.android.ui.contacts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirefen.android.EchoApp;
import com.brirefen.android.R;
import com.brirefen.android.model.ContactBean;
import com.brirefen.android.model.ContactsModel;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.EchoStore;
import com.brirefen.android.sync.syncadapter.ContactsSyncHelper;
import com.brirefen.android.ui.EchoActivity;
import com.brirefen.android.ui.person.PersonTabActivity;
import com.brirefen.android.utils.EchoCache;
import com.brirefen.android.utils.UiUtils;
import com.brirefen.android.utils.Utils;
import com.brirefen.android.widget.TabBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactsActivity extends EchoActivity implements TabBar.TabListener, AdapterView.OnItemClickListener, DialogInterface.OnClickListener, View.OnClickListener {

    /**
     * Dialog id passed to showDialog and matched in onCreateDialog; the dialog lists whatever
     * phonesAdapter holds at that moment.
     */
    private static final int NUMBERS_DIALOG = 1337;

    public static final int QUERY_TOKEN = 42;

    private ContactsAdapter adapter;

    /**
     * Numbers of the contact being picked; fetchContactNumbers refills it before showing the
     * dialog, and the dialog click handler indexes into it.
     */
    private ArrayAdapter<ContactBean> phonesAdapter;

    private TextView filterView;

    private View contentView;

    private RemoteSyncFinishedBroadcastReceiver broadcastReceiver;
    /**
     * Used by the background fetch task and by the main-thread number lookups.
     */
    private ContactsModel contactsModel = new ContactsModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_activity);
        setupTitle();

        contentView = findViewById(R.id.content_view);

        // The title bar's settings button is reused as an add-contact button: its background is
        // swapped to a plus image and its clicks reach onClick(View).
        View settingsButton = titleBar.getSettingsBtn();
        ((Button) settingsButton).setBackgroundResource(R.drawable.btn_plus_selector);
        settingsButton.setOnClickListener(this);
        View separator = findViewById(R.id.back_btn_separator);

        TabBar tabBar;

        // In landscape the tab bar moves into the title bar and the add button is hidden
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Inflated without a parent because it is handed to the title bar as its middle view.
            View titleMiddleView = getLayoutInflater().inflate(R.layout.contacts_activity_tabbar, null);

            titleBar.setMiddleView(titleMiddleView);
            tabBar = (TabBar) titleMiddleView.findViewById(R.id.tab_bar);

            settingsButton.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        } else {
            tabBar = (TabBar) findViewById(R.id.tab_bar);
            settingsButton.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
        }


        // Both branches assign tabBar, so the listener is attached in either orientation.
        tabBar.setTabListener(this);

        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setFastScrollEnabled(true);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(this);

        filterView = (TextView) findViewById(R.id.filter);
        filterView.addTextChangedListener(filterTextWatcher);

        // Any change of scroll state, including the start of a fling, hides the keyboard so it
        // stops covering the list.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(filterView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The title bar starts invisible; activityAnimationHandler fades it in 300 ms later.
        titleBar.setVisibility(View.INVISIBLE);
        // The adapter starts empty; the async fetch fills it and reapplies the current filter text
        // in onPostExecute.
        adapter = new ContactsAdapter(this, new ArrayList<ContactBean>());
        listView.setAdapter(adapter);
        fetchContacts();

        // Must exist before the "data" Uri handling below, because fetchContactNumbers may fill it
        // and show the dialog straight away.
        phonesAdapter = new ArrayAdapter<ContactBean>(this, R.layout.dropdown_item, new ArrayList<ContactBean>());

        // The receiver registered here is unregistered in onDestroy.
        broadcastReceiver = new RemoteSyncFinishedBroadcastReceiver();
        registerReceiver(broadcastReceiver, new IntentFilter("checkContacts"));

        // Starts on the everyone tab, matching the initial true value of allContactsShowing.
        tabBar.setCurrentTab(R.id.tab_everyone);

        ContactsSyncHelper.getInstance().sync();

        // When launched with a raw contact Uri in "data", the activity maps it to a contact id and
        // goes directly to the number lookup; an id of 0 is skipped and the list is shown instead.
        Uri uri = (Uri) getIntent().getParcelableExtra("data");
        if (uri != null) {
            long id = contactsModel.getContactIdFromRawContact(uri);
            if (id != 0)
                fetchContactNumbers(id);
        }
        activityAnimationHandler.sendEmptyMessageDelayed(0, 300);
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit transition with a slide out to the left; it is called after
        // super.finish so that it applies to this exit.
        overridePendingTransition(0, R.anim.left_out);
    }

    @Override
    public void onBackPressed() {
        // Back fades the title bar out first and finishes only when the animation ends;
        // setFillAfter keeps the bar hidden until then.
        Animation fadeOut = AnimationUtils.loadAnimation(ContactsActivity.this, R.anim.fade_out);
        fadeOut.setFillAfter(true);
        titleBar.startAnimation(fadeOut);
        UiUtils.onAnimationEnd(fadeOut, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onTabChanged(View tabBarItemView) {
        // The flag is set before refiltering because ContactFilter reads it while filtering with
        // the current text.
        allContactsShowing = tabBarItemView.getId() == R.id.tab_everyone;
        adapter.getFilter().filter(filterView.getText());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(filterView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // The position indexes the filtered rows, because the adapter's own list holds only the
        // rows currently shown.
        ContactBean selectedContact = adapter.getItem(position);
        fetchContactNumbers(selectedContact.getContactId());
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // which is a row index into phonesAdapter, in the same order in which the dialog lists the
        // numbers.
        ContactBean contact = phonesAdapter.getItem(which);
        saveEchoAndOpenPersonPage(contact);
    }

    private class RemoteSyncFinishedBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ContactsActivity.this.fetchContacts();
        }
    }

    private class FetchContactsAsyncTask extends AsyncTask<Void, Void, Collection<ContactBean>> {

        @Override
        protected Collection<ContactBean> doInBackground(Void... voids) {
            // Runs on a background thread; the result is handed to onPostExecute on the main
            // thread.
            return contactsModel.getEchoContacts();
        }

        @Override
        protected void onPostExecute(Collection<ContactBean> contacts) {
            // A null result leaves the current list as it is; otherwise the items are replaced and
            // the filter is rerun so the typed text and the tab still apply.
            if (contacts != null) {
                adapter.setItems(contacts);
                adapter.getFilter().filter(filterView.getText());
            }
        }
    }

    private static final int ADD_CONTACT_CODE = 12345;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a returned insert reloads the list; onContactAdded then lets echoes without a
        // contact id link to the new contact.
        if (requestCode == ADD_CONTACT_CODE && data != null) {
            fetchContacts();
            new ContactsContentObserver().onContactAdded();
        }
    }

    @Override
    public void onClick(View view) {
        // Opens the system insert screen with the filter text prefilled as the name, so a name
        // that matched nothing can be added directly.
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, filterView.getText().toString());
        startActivityForResult(intent, ADD_CONTACT_CODE);
    }

    /**
     * true means every contact is shown; false means only echo contacts. ContactsAdapter's filter
     * reads this flag.
     */
    private boolean allContactsShowing = true;

    public boolean isAllContactsShowing() {
        return allContactsShowing;
    }

    private TextWatcher filterTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every text change refilters; Filter runs performFiltering off the main thread and
            // publishes the results back on it.
            adapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case NUMBERS_DIALOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setAdapter(phonesAdapter, this);
                builder.setTitle("Select number");
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    private synchronized void fetchContacts() {
        new FetchContactsAsyncTask().execute();
    }

    /**
     * Example: two numbers open the picker dialog, one number opens the person page directly, and
     * zero numbers show a toast.
     */
    private void fetchContactNumbers(long id) {
        List<ContactBean> contacts = contactsModel.getContactNumbersById(id);
        if (contacts.size() > 1) {
            phonesAdapter.clear();
            for (ContactBean model : contacts) {
                phonesAdapter.add(model);
            }
            showDialog(NUMBERS_DIALOG);
        } else if (contacts.size() > 0) {
            ContactBean bean = contacts.get(0);
            saveEchoAndOpenPersonPage(bean);
        } else {
            Toast.makeText(this, R.string.contacts_no_phone_numbers, Toast.LENGTH_SHORT).show();
        }
    }

    private void saveEchoAndOpenPersonPage(ContactBean bean) {
        EchoStore echoStore = EchoApp.getInstance().getEchoStore();
        // The normalized number is the key for both lookups and is stored on any newly built Echo.
        String phoneNumber = Utils.getFullMobileNo(bean.getNumber());
        // The cache is checked first, then the store, and only then is a new Echo built from the
        // contact; the echo is saved in every case.
        Echo echo = EchoCache.getInstance().getEchoByPhoneNumber(phoneNumber);
        if (echo == null) {
            echo = echoStore.getEchoByNumber(phoneNumber);
        }
        if (echo == null) {
            echo = new Echo();
            echo.setContactId(bean.getContactId());
            echo.setFullName(bean.getName());
            echo.setInternalPhotoId(bean.getPhotoId());
            echo.setNumber(phoneNumber);
        }
        echoStore.saveEcho(echo);
        openPersonPage(echo);
    }

    private void openPersonPage(Echo echo) {
        Intent intent = new Intent(this, PersonTabActivity.class);
        // Only the echo id is passed; the person screen works from that id.
        intent.putExtra("echoId", echo.getId());

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard before leaving; finish removes this screen, so going back from the
        // person page does not return here.
        imm.hideSoftInputFromWindow(filterView.getWindowToken(), 0);

        startActivity(intent);
        finish();

    }

    /**
     * Handles the single delayed message sent from onCreate: it fades the title bar in, keeps it
     * visible, and makes the content background opaque white.
     */
    private Handler activityAnimationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Animation a = AnimationUtils.loadAnimation(ContactsActivity.this, R.anim.fade_in);
            a.setFillAfter(true);
            titleBar.startAnimation(a);
            contentView.setBackgroundColor(0xffffffff);
        }
    };

}
