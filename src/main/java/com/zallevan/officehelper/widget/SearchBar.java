/*
 * Builds a search field, inflated for use as a ListView header, and wires its edits and its cancel
 * button to a SearchBarCallBack. Every edit reads the whole trimmed text again, so search always
 * receives the full current key rather than the change.
 */
package com.zallevan.officehelper.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.jw.cjzc.c.R;

/**
 * 搜索栏，作为列表的头部：输入即搜索，清空时清除结果，点取消清空输入、收起键盘并停止搜索。
 */
public class SearchBar {

	public interface SearchBarCallBack {
		void stopSearch();

		void search(String key);

		void clearResult();
	}

	/**
	 * 生成搜索栏视图，用作 listView 的头部。
	 */
	public View create(Context context, ListView listView, final SearchBarCallBack callBack) {
		View view = LayoutInflater.from(context).inflate(R.layout.search_bar, listView, false);
		final EditText editText = (EditText) view.findViewById(R.id.search_bar_et);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input counts as empty and clears the results instead of
				// searching.
				String key = s.toString().trim();
				if (key.length() == 0) {
					callBack.clearResult();
				} else {
					callBack.search(key);
				}
			}
		});
		view.findViewById(R.id.search_bar_cancel_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				// Clearing the text goes through the watcher above, which calls clearResult before
				// stopSearch runs.
				editText.setText("");
				editText.clearFocus();
				callBack.stopSearch();
			}
		});
		return view;
	}
}
