/*
 * Presents a single-line editor for one profile value, with the toolbar title, message and
 * starting text taken from the launching Intent extras "title", "msg" and "info". onCreate calls
 * initToolBar before initView because initView reads the fields that initToolBar fills. The
 * confirm button checks the text against a format chosen by which string resource the title
 * contains. When the text passes or is blank, it is returned to the caller under "info" with
 * RESULT_OK. The left button finishes without setting a result.
 */
package com.zallevan.officehelper.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NewToolBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputInfoActivity extends BaseActivityWithPattern {
    /**
     * The title text also chooses the hint and which format check the confirm button applies.
     */
    private String title;
    private String msg;
    /**
     * Initial editor text from the "info" extra; it is expected to be non-null because its length
     * positions the cursor.
     */
    private String text;
    private EditText editText;
    private TextView input_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inupt_info);
        initToolBar();
        initView();
    }

    private void initView() {
        editText = (EditText) findViewById(R.id.editText);
        // 工号输入框显示提示
        if (title.contains(getString(R.string.work_number))) {
            editText.setHint(R.string.work_number_hint);
        }else {
            editText.setHint("");
        }
        input_msg = (TextView) findViewById(R.id.input_msg);
        editText.setText(text);
        // Places the cursor after the last character so typing appends to the prefilled value.
        editText.setSelection(text.length());
        input_msg.setText(msg);

    }

    private void initToolBar() {
        title = getIntent().getStringExtra("title");
        msg = getIntent().getStringExtra("msg");
        text = getIntent().getStringExtra("info");
        NewToolBar toolBar = new NewToolBar(this);
        toolBar.setToolbarCentreText(title);
        toolBar.showRightTextButton();
        NewToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        NewToolBar.right_text_btn.setText(getString(R.string.modify_user_ok));
        NewToolBar.right_text_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String str = editText.getText().toString();
                // A blank entry skips every format check and comes back as an empty string, which
                // lets the user clear the value.
                if (StringUtil.isBlank(str)) {
                    str = "";
                }else {
                    // Only the first matching title keyword is checked, and the work-number field
                    // is validated with isPhone; a title matching none returns the text unchecked.
                    if (title.contains(getString(R.string.work_number))) {
                        // 工号格式
                        if (!isPhone(str)) {
                            Util.sendToast(R.string.work_number_failed);
                            return;
                        }
                    }else if (title.contains(getString(R.string.telephoneNum))) {
                        // 手机格式
                        if (!isMobile(str)) {
                            Util.sendToast(R.string.work_number_failed);
                            return;
                        }
                    }else if (title.contains(getString(R.string.mail))) {
                        // 邮箱格式
                        if (!isMail(str)) {
                            Util.sendToast(R.string.work_mail_failed);
                            return;
                        }
                    }
                }
                Intent data = new Intent();
                data.putExtra("info", str);
                setResult(Activity.RESULT_OK, data);
                finish();
            }

        });
    }

    /**
     * 验证邮箱
     *
     * @param mail
     * @return success true , false
     */
    public boolean isMail(String mail) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9.!#$%&'*+\\/=?^_`{|}~-]+@[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?(?:\\.[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*$");
        Matcher matcher = pattern.matcher(mail);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * 验证手机
     *
     * @param mobile
     * @return success true , false
     */
    public boolean isMobile(String mobile) {
        // Optional + with one to three digits, then either 11 digits starting 1 and 3 to 8, or any
        // 8 digits; +8613812345678 and 12345678 match, 12012345678 does not.
        Pattern pattern = Pattern.compile("^(\\+\\d{1,3})?(1[3-8]\\d{9}|\\d{8})$");
        Matcher matcher = pattern.matcher(mobile);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * 验证固定电话
     */
    public boolean isPhone(String phone) {
        // Accepts 11 bare digits or a 7 or 8 digit number, optionally preceded by a 3 or 4 digit
        // area code and hyphen and optionally followed by a hyphen and a 1 to 4 digit extension;
        // 010-12345678-123 matches.
        Pattern pattern = Pattern.compile("^((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-" + "(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|" + "(\\d{7,8})-" + "(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)$");
        Matcher matcher = pattern.matcher(phone);
        if (matcher.matches()) {
            return true;
        }
        return false;

    }
}
