/*
 * Reuses the search fragment but shows results through ContactSearchSelectAdapter, which is given
 * the host activity's intent action and a select/remove listener whose methods do nothing.
 */
package com.zallevan.officehelper.activity.contact;

import com.zallevan.officehelper.adapter.ContactSearchAdapter;
import com.zallevan.officehelper.adapter.ContactSearchSelectAdapter;
import com.zallevan.officehelper.model.Contacts;

import java.util.List;

public class ContactSearchSelectFragment extends ContactSearchFragment {


    private ContactSearchSelectAdapter.OnSelectChange onSelectChange = new ContactSearchSelectAdapter.OnSelectChange() {
        @Override
        public void select(Contacts contacts) {

        }

        @Override
        public void remove(Contacts contacts) {
        }
    };

    /**
     * 初始化adapter
     */
    @Override
    protected ContactSearchAdapter initAdapter(List<Contacts> datas) {
        // Runs from initListView during onCreateView, so the activity and its intent are available
        // here.
        return new ContactSearchSelectAdapter(getActivity(), datas, onSelectChange, getActivity().getIntent().getAction());
    }
}
