/*
 * Adapts a contact list in which allItems keeps every contact while the ArrayAdapter's own list
 * holds only the rows currently shown. An AlphabetIndexer reads a FakeCursor built on this
 * adapter, so section headers and fast-scroll sections follow the shown rows; the indexer is
 * invalidated whenever those rows change. ContactFilter keeps contacts whose name, or any word of
 * it, starts with the typed text, and asks the activity whether to keep all contacts or only echo
 * contacts. Each row shows a letter header when it opens a section, plus the name, a photo from
 * ContactPhotoLoader, and an echo icon for echo contacts.
 */
package com.brirefen.android.ui.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brirefen.android.R;
import com.brirefen.android.model.ContactBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactsAdapter extends ArrayAdapter<ContactBean> implements SectionIndexer {
    /**
     * The full unfiltered set; the filter reads from it and the adapter's own list holds the
     * result. Access is guarded by mLock.
     */
    private List<ContactBean> allItems;
    /**
     * The Indexer, created at initialization
     */
    private AlphabetIndexer mIndexer;

    /**
     * Section letters for the indexer: '#' first, then A to Z.
     */
    private static final String SECTIONS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private ContactFilter mFilter;

    /**
     * Shared by setItems and performFiltering so that background filtering never reads allItems
     * while it is being replaced.
     */
    private final Object mLock = new Object();

    private ContactsActivity contactsActivity;
    private ContactPhotoLoader photoLoader;

    public ContactsAdapter(ContactsActivity context, List<ContactBean> objects) {
        // The superclass gets its own empty list, so the caller's list is copied rather than held;
        // resource id 0 is passed because getView inflates its own rows.
        super(context, 0, new ArrayList<ContactBean>());
        contactsActivity = context;
        allItems = new ArrayList<ContactBean>(objects.size());
        // The indexer reads column 0 through a cursor over this adapter, so it indexes the shown
        // rows rather than allItems.
        mIndexer = new AlphabetIndexer(new FakeCursor(this), 0, SECTIONS);
        photoLoader = new ContactPhotoLoader(context, R.drawable.nophoto);
        setItems(objects);
    }

    /**
     * Replaces both the full set and the shown rows with items, unfiltered; callers rerun the
     * filter afterwards, as ContactsActivity does.
     */
    public void setItems(Collection<ContactBean> items) {
        synchronized (mLock) {
            allItems.clear();
            allItems.addAll(items);
            clear();
            for (ContactBean item : items) {
                add(item);
            }
            // Positions have changed, so the indexer's cached section positions must be dropped.
            mIndexer.onInvalidated();
            notifyDataSetChanged();
        }
    }

    public int getPositionForSection(int section) {
        return mIndexer.getPositionForSection(section);
    }

    public int getSectionForPosition(int section) {
        return mIndexer.getSectionForPosition(section);
    }

    public Object[] getSections() {
        return mIndexer.getSections();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled; a new row gets its ViewHolder tag in newView.
        if (convertView == null)
            convertView = newView();

        ViewHolder holder = (ViewHolder) convertView.getTag();

        ContactBean item = getItem(position);
        if (item != null) {
            // A header appears only on the first row of a section. Example: if the first B name is
            // at position 5, getPositionForSection for B returns 5, so row 5 shows "B" and row 6
            // hides its header.
            int section = getSectionForPosition(position);
            if (getPositionForSection(section) == position) {
                holder.headerContainer.setVisibility(View.VISIBLE);
                holder.header.setVisibility(View.VISIBLE);
                String title = getSections()[section].toString().trim();
                holder.header.setText(title);
            } else {
                holder.headerContainer.setVisibility(View.GONE);
                holder.header.setVisibility(View.GONE);
            }

            holder.name.setText(item.getName());
            // Called on every bind, so a recycled row gets the photo for its new contact.
            photoLoader.loadPhoto(holder.photo, item.getPhotoId());
            if (item.isEchoContact())
                holder.echoIcon.setVisibility(View.VISIBLE);
            else
                holder.echoIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    public View newView() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = mInflater.inflate(R.layout.contact_list_item, null);

        final ViewHolder holder = new ViewHolder();
        holder.name = (TextView) item.findViewById(R.id.name_entry);
        holder.photo = (ImageView) item.findViewById(R.id.image_entry);
        holder.echoIcon = (ImageView) item.findViewById(R.id.echo_icon);
        holder.headerContainer = item.findViewById(R.id.header_container);
        holder.header = (TextView) item.findViewById(R.id.header);

        item.setTag(holder);

        return item;
    }

    @Override
    public Filter getFilter() {
        // Created lazily and reused for every filter request.
        if (mFilter == null) {
            mFilter = new ContactFilter();
        }
        return mFilter;
    }

    private static class ViewHolder {
        protected ImageView echoIcon;
        protected View headerContainer;
        protected TextView header;
        protected TextView name;
        protected ImageView photo;
    }

    private class ContactFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // A null or empty prefix becomes ""; a non-empty one is lowercased so matching ignores
            // case.
            String prefixString = "";
            if (!TextUtils.isEmpty(prefix)) {
                prefixString = prefix.toString().toLowerCase();
            }

            final FilterResults results = new FilterResults();
            synchronized (mLock) {
                final List<ContactBean> result = new ArrayList<ContactBean>(allItems.size());
                // Shortcut: with no text on the everyone tab, every item is kept.
                if (TextUtils.isEmpty(prefixString) && contactsActivity.isAllContactsShowing()) {
                    result.addAll(allItems);
                } else {
                    for (ContactBean item : allItems) {
                        // An item passes this check on the everyone tab, or on the other tab only
                        // when it is an echo contact.
                        if (contactsActivity.isAllContactsShowing() || (!contactsActivity.isAllContactsShowing() && item.isEchoContact())) {
                            if (TextUtils.isEmpty(prefixString)) {
                                result.add(item);
                            } else {
                                final String name = item.getName().toLowerCase();

                                // Example: prefix "sm" matches "Smith John" here and "John Smith"
                                // through the word loop below.
                                if (name.startsWith(prefixString)) {
                                    result.add(item);
                                } else {
                                    // Match the prefix against each word of the name
                                    final String[] words = item.getName().split(" ");
                                    for (String word : words) {
                                        word = word.toLowerCase();
                                        if (word.startsWith(prefixString)) {
                                            result.add(item);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                results.values = result;
                results.count = result.size();
                return results;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            // Runs on the main thread; it replaces only the shown rows and leaves allItems
            // untouched.
            List<ContactBean> objects = (List<ContactBean>) filterResults.values;
            clear();
            for (ContactBean contactBean : objects) {
                add(contactBean);
            }
            mIndexer.onInvalidated();
            notifyDataSetChanged();

        }
    }

}
