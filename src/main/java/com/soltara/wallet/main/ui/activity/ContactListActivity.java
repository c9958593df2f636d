/*
 * Lists the contact addresses kept on the device. It reads the single "contacts" string from
 * SPUtil, splits it into one address per line and hands the result to the private adapter. The
 * menu icon opens CreateAddressActivity, and onRestart runs initData again, so an address saved
 * there appears when the user comes back. The list and the empty-state layout are switched so that
 * exactly one of them is visible.
 */
package com.soltara.wallet.main.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltara.wallet.main.R;
import com.soltara.wallet.main.utils.SPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactListActivity extends  BaseActivity {
    private ListView mListView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_list;
    }

    @Override
    protected void initView() {
        setTitleBar(R.string.title_contact_list_activity,R.drawable.ic_add);
    }

    @Override
    protected void initData() {
        mListView = findViewById(R.id.lv_acl_list);
        View noDataLayout = findViewById(R.id.ll_ved_root);
        ContactListAdapter adapter = new ContactListAdapter();
        mListView.setAdapter(adapter);
        String contacts = SPUtil.getInstance(this).getString("contacts");
        // Addresses are stored one per line, so "a\nb" gives two rows; when nothing is stored
        // under the key, an empty list is used instead.
        List<String> list = contacts == null ? new ArrayList<>() : Arrays.asList(contacts.split("\n"));
        adapter.setData(list);
        // The empty-state layout shows only when no address is stored.
        mListView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        noDataLayout.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the list from storage, so entries added on another screen show up after
        // returning here.
        initData();
    }

    @Override
    protected void clickMenu() {
        super.clickMenu();
        startActivity(new Intent(this, CreateAddressActivity.class));
    }


    /**
     * Feeds the address strings to the ListView, one plain text row per entry.
     */
    private class ContactListAdapter extends BaseAdapter{
        private List<String> mList = new ArrayList<>();

        /**
         * Copies the entries into the adapter's own list and replaces any earlier ones, so
         * repeated initData calls never stack duplicates; the fixed-size list from Arrays.asList
         * is only read here.
         */
        public void setData(List<String> list){
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public String getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String s = mList.get(position);
            View aciLayout = convertView;
            // A recycled row is reused; otherwise the row layout is inflated.
            if (aciLayout == null) {
                aciLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
            }
            ((TextView) aciLayout.findViewById(R.id.tv_aci_address)).setText(s);
            return aciLayout;
        }

        class ViewHolder {
            private ImageView itemIcon;
        }
    }
}
