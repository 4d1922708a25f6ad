/*
 * Shows the contact tree in a pull-to-refresh list whose headers are a search button, a
 * common-contacts entry, a divider and one row per administrator. The tree is read from
 * ContactDataUpdate on a background thread and applied on the main thread, which also rebuilds the
 * admin rows and ends the refresh. Loading starts on creation, on a pull, when a download finishes
 * through contactsUpdated, and on pushed updates registered on the shared instance until
 * onDestroy. A TreeSelectAdapter with no-op select and remove callbacks draws the nodes and
 * refreshes its selection state on resume.
 */
package com.zallevan.officehelper.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.contact.ContactCommenActivity;
import com.zallevan.officehelper.activity.contact.ContactDetialActivity;
import com.zallevan.officehelper.activity.contact.ContactSearchActivity;
import com.zallevan.officehelper.adapter.TreeAdapter;
import com.zallevan.officehelper.adapter.TreeSelectAdapter;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.contact.Node;
import com.zallevan.officehelper.model.Contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人模块
 */
public class ContactFragment extends Fragment {

    private View view;

    private PullToRefreshListView contactList;
    /**
     * Admin rows currently added as headers, kept so refreshContactManager can remove them; null
     * when there are no admins.
     */
    private List<View> adminView;
    private TreeAdapter mAdapter;
    /**
     * Written on the worker thread in updateContactList and read on the main thread when the
     * posted runnable applies it.
     */
    protected Node contactNode;

    private ContactDataUpdate contactDataUpdate;
    /**
     * Static and tied to the main looper, so posted work always runs on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public TreeSelectAdapter treeSelectAdapter;
    private TreeSelectAdapter.OnSelectChange onSelectChange = new TreeSelectAdapter.OnSelectChange() {
        @Override
        public void select(List<Contacts> contacts) {
        }

        @Override
        public void remove(List<Contacts> contacts) {
        }
    };

    private ContactDataUpdate.ContactsUpdated contactsUpdated = new ContactDataUpdate.ContactsUpdated() {
        @Override
        public void updated() {
            updateContactList();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact_list, container, false);
        initView();
        // A download starts only if contacts have not been downloaded yet; otherwise the list
        // relies on the local load started in initView.
        if (!ContactDataUpdate.isContactsDownload()) {
            // contactDataUpdate is assigned in initView, so this call must stay after initView.
            contactDataUpdate.updateContacts(PrefName.getToken(), "zh_CN", contactsUpdated);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until onCreateView has built the list.
        if (treeSelectAdapter != null) {
            treeSelectAdapter.updateSelectStatus();
        }
    }

    private void initView() {
        contactDataUpdate = ContactDataUpdate.getInstance();
        contactList = (PullToRefreshListView) view.findViewById(R.id.contact_lv);
        // 设置不显示头部分割线
        contactList.getRefreshableView().setHeaderDividersEnabled(false);
        // All headers are added before the adapter is set at the end of initView.
        addHeaderViews();
        contactList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull always fetches from the server, with the same token and locale as the
                // first download.
                contactDataUpdate.updateContacts(PrefName.getToken(), "zh_CN", contactsUpdated);
            }
        });
        // The shared ContactDataUpdate instance keeps a reference to this callback, which
        // refreshes this fragment's list, until onDestroy clears it.
        ContactDataUpdate.getInstance().setOnContactUpdatePushed(new ContactDataUpdate.ContactsUpdatedPushed() {

            @Override
            public void updated() {
                updateContactList();
            }

            @Override
            public void photoUpdate(String userId, String url) {

            }
        });
        // The load runs on another thread, so initContactList below can still see the previous,
        // possibly null, contactNode; refreshContactList applies the loaded tree when the post
        // runs.
        updateContactList();
        treeSelectAdapter = new TreeSelectAdapter(getActivity(), onSelectChange);
        initContactList(treeSelectAdapter);
    }

    /**
     * Protected so a subclass can install a different TreeAdapter; mAdapter stays null until this
     * runs.
     */
    protected void initContactList(TreeAdapter adapter) {
        mAdapter = adapter;
        mAdapter.setNodes(contactNode);

        contactList.setAdapter(mAdapter);
    }

    /**
     * 添加头部view
     */
    private void addHeaderViews() {
        addSearchBar();
        addGeneralHeader();
        addHeaderSpliteView();
        addAdminView();
    }

    private void addAdminView() {
        adminView = getAdminView();
        // Each admin row is added as a selectable header with no data object.
        if (adminView != null && adminView.size() != 0) {
            for (View view : adminView) {
                contactList.getRefreshableView().addHeaderView(view, null, true);
            }
        }
    }

    /**
     * Returns null rather than an empty list when there are no admins, which both callers check
     * for. Each row carries its contact as the tag so the click listener can read it back.
     */
    private List<View> getAdminView() {
        List<View> views = null;
        List<Contacts> list = contactDataUpdate.getAdminContact();
        if (null != list && list.size() != 0) {
            views = new ArrayList<View>();
            View adminViewS;
            TextView textView;
            for (Contacts admin : list) {
                adminViewS = ((LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.contact_admin_row, null);

                adminViewS.setTag(admin);
                textView = (TextView) adminViewS.findViewById(R.id.contact_list_personal_name_tv);
                textView.setText(admin.getName());
                textView = (TextView) adminViewS.findViewById(R.id.contact_list_personal_ipphone_tv);
                textView.setText(admin.getIpPhone());
                adminViewS.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the contact from the clicked view's tag set above.
                        onAdminSelect((Contacts) v.getTag());
                    }
                });
                textView = (TextView) adminViewS.findViewById(R.id.contact_list_personal_job_tv);
                textView.setText(R.string.contact_admin_str);
                ImageView photo = (ImageView) adminViewS.findViewById(R.id.contact_list_personal_photo_iv);
                photo.setImageDrawable(getResources().getDrawable(R.drawable.ico_admin));
                views.add(adminViewS);
            }
        }

        return views;
    }

    /**
     * 管理员点击事件
     */
    protected void onAdminSelect(Contacts admin) {
        // A null admin is ignored; otherwise the detail screen gets the contact under
        // "user.contacts".
        if (null != admin) {
            Intent intent = new Intent(getActivity(), ContactDetialActivity.class);
            intent.putExtra("user.contacts", admin);
            getActivity().startActivity(intent);
        }
    }

    private void addHeaderSpliteView() {
        View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.contact_splite_row, null);
        contactList.getRefreshableView().addHeaderView(view, null, true);
    }

    protected void addGeneralHeader() {
        // getHeaderView stores the name TextView as the view's tag, so the title is set through
        // getTag without another lookup.
        View view = getHeaderView();
        ((TextView) view.getTag()).setText(R.string.contact_title_common);
        ((ImageView) view.findViewById(R.id.contact_header_image_iv)).setImageResource(R.drawable.ico_contact_commen);
        contactList.getRefreshableView().addHeaderView(view, null, true);
    }

    /**
     * Clicking this row opens ContactCommenActivity; callers set its title and icon.
     */
    private View getHeaderView() {
        View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.contact_header_row, null);
        TextView tvHeaderRowName = (TextView) view.findViewById(R.id.contact_header_row_name_tv);
        view.setTag(tvHeaderRowName);
        // 设置点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ContactCommenActivity.class);
                getActivity().startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Tapping the row opens ContactSearchActivity rather than searching inside this list.
     */
    private View getSearchView() {
        View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.search_header_bt, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ContactSearchActivity.class);
                getActivity().startActivity(intent);
            }
        });
        return view;
    }

    /**
     * 添加搜索栏
     */
    protected void addSearchBar() {
        View view = getSearchView();
        contactList.getRefreshableView().addHeaderView(view, null, true);
    }

    private void updateContactList() {
        // Each call starts a new thread, so overlapping loads may finish in any order; every
        // posted runnable applies whatever contactNode holds when it runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                contactNode = contactDataUpdate.getNodesById("");
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // A fragment detached meanwhile has no activity to build rows with.
                        if (getActivity() == null) {
                            return;
                        }
                        refreshContactManager();
                        refreshContactList();
                    }
                });
            }
        }).start();

    }

    @Override
    public void onDestroy() {
        // The shared instance would otherwise keep this fragment through its push callback.
        ContactDataUpdate.getInstance().setOnContactUpdatePushed(null);
        super.onDestroy();
    }

    /**
     * 更新管理员
     */
    protected void refreshContactManager() {
        // The old admin headers, if any, are removed and the current admins added again.
        if (null != adminView) {
            for (View view : adminView) {
                contactList.getRefreshableView().removeHeaderView(view);
            }
            adminView.clear();
        }
        // Reads the admins again and reassigns adminView, so a changed admin list shows up on each
        // refresh.
        addAdminView();
    }

    protected void refreshContactList() {
        // Skipped until initContactList has set the adapter. onRefreshComplete also runs for loads
        // not started by a pull.
        if (mAdapter != null) {
            mAdapter.setNodes(contactNode);
            mAdapter.notifyDataSetChanged();
            contactList.onRefreshComplete();
        }
    }

}
