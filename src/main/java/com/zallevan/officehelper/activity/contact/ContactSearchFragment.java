/*
 * Lists contact search results under a SearchBar header; the bar's callbacks search the shared
 * ContactDataUpdate instance or empty the results. mDatas is the list handed to the adapter at
 * creation, so every update clears and refills it in place and then calls notifyDataSetChanged
 * instead of assigning a new list. Subclasses change how results are shown by overriding
 * initAdapter. Scrolling the list takes focus away and hides the soft keyboard.
 */
package com.zallevan.officehelper.activity.contact;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.adapter.ContactSearchAdapter;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchFragment extends Fragment {

    private ListView listView;

    /**
     * Passed to the adapter in initListView, so it must only be mutated, never reassigned, or the
     * adapter keeps showing the old list.
     */
    private List<Contacts> mDatas = new ArrayList<Contacts>();
    private BaseAdapter adapter;
    private View rootView;
    private ContactDataUpdate mContactDataUpdate;
    private View.OnClickListener stopSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContactDataUpdate = ContactDataUpdate.getInstance();

        rootView = inflater.inflate(R.layout.fragment_contact_search_list, null);
        initListView(inflater);
        rootView.setOnClickListener(stopSearch);
        return rootView;
    }


    /**
     * stopSearch and clearResult do the same thing: empty the results and redraw; only search
     * fills them.
     */
    private SearchBar.SearchBarCallBack searchBarCallBack = new SearchBar.SearchBarCallBack() {
        @Override
        public void stopSearch() {
            mDatas.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void search(String key) {
            ContactSearchFragment.this.searchAndShow(key);
        }

        @Override
        public void clearResult() {
            mDatas.clear();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * 添加上搜索键
     */
    private void addSearchHeader(LayoutInflater inflater) {
        listView.addHeaderView(new SearchBar().create(getActivity(), listView, searchBarCallBack));
    }

    /**
     * A null result leaves the previous results on screen, while an empty list clears them.
     */
    private void searchAndShow(String key) {
        List<Contacts> searchDates = mContactDataUpdate.searchContacts(key);
        if(null != searchDates){
            mDatas.clear();
            mDatas.addAll(searchDates);
            adapter.notifyDataSetChanged();
        }
    }

    private void initListView(LayoutInflater inflater) {
        // The search header is added before setAdapter, the order ListView requires for header
        // views on older Android versions.
        listView = (ListView) rootView.findViewById(R.id.contact_record_lv);
        addSearchHeader(inflater);
        adapter = initAdapter(mDatas);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new MyScrollListener());
    }

    /**
     * 初始化adapter
     */
    protected ContactSearchAdapter initAdapter(List<Contacts> datas) {
        return new ContactSearchAdapter(getActivity(), datas);
    }

    /**
     * list的选中事件
     */
    protected void itemClick(Contacts model) {
        // A null contact is ignored; otherwise the detail screen gets the contact under the key
        // "user.contacts".
        if (null != model) {
            Intent intent = new Intent(getActivity(), ContactDetialActivity.class);
            intent.putExtra("user.contacts", model);
            startActivity(intent);
        }
    }

    /**
     * Both checks let this run before onCreateView, when the adapter does not exist yet.
     */
    public void reset() {
        if (null != mDatas) {
            mDatas.clear();
        }
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    protected class MyScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only a touch-driven scroll clears focus, but the keyboard is hidden on every scroll
            // state change, including idle and fling.
            if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                View currentFocus = getActivity().getCurrentFocus();
                if (null != currentFocus) {
                    currentFocus.clearFocus();
                }
            }
            Util.hideKeyboard(null, getActivity());
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }
}
