/*
 * Collects feedback text and sends it through FeedBackClient while a progress dialog is shown.
 * commitButtonListener refuses empty text; otherwise it opens the dialog and starts the request.
 * commitFeedBackCallback closes the dialog on every outcome. On code 0 it also clears two
 * MenuBaseActivity static flags and opens MapActivity. The dialog is held in a static field, so
 * showProgress and hideProgress act on one dialog shared by all instances.
 */
package com.renrirex.imap.schoolbus.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import solrivio.demo.DemoApplication;

import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.rest.domain.ErrorObject;
import com.renrirex.imap.schoolbus.rest.FeedBackClient;

public class FeedBackActivity extends MenuBaseActivity {
    private Button backButton = null;
    private Button mBtnCommit = null;// 提交按钮
    private EditText mEditorComment = null;// 评论输入框
    /**
     * Only one reference is kept; hideProgress dismisses and nulls it, so calling it again, or
     * before any show, does nothing.
     */
    private static ProgressDialog progress = null;

    private void showProgress(String msg) {
        // The dialog title is the app_name string resource, looked up by name.
        progress = ProgressDialog.show(this, getString(getResources().getIdentifier("app_name", "string",
                getPackageName())), msg);
    }

    public static void hideProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("activity_feedback", "layout", getPackageName()));
        backButton = (Button) findViewById(getResources().getIdentifier("backButton", "id", getPackageName()));

        backButton.setOnClickListener(new backButtonListener());
        // 设置提交按钮监听
        mBtnCommit = (Button) findViewById(getResources().getIdentifier("confirmButton", "id", getPackageName()));
        mBtnCommit.setOnClickListener(new commitButtonListener());

        /** 获取评论输入框组件 */
        mEditorComment = (EditText) findViewById(getResources().getIdentifier("feedbackComment", "id", getPackageName()));

        // 设置按钮监听
        findViewById(getResources().getIdentifier("setup", "id", getPackageName())).setOnClickListener(
                new SetButtonListener());

        // Runs after backButton is assigned, which adjustLayout needs.
        adjustLayout();

    }

    /**
     * 调整控件大小
     */
    public void adjustLayout() {
        // 屏幕适配
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int totalWidth = dm.widthPixels;
        // Uses the same 720 px reference as the other screens: on a 480 px wide screen the scale
        // is about 0.667, giving a 64 px title and a 70 × 40 px back button.
        float scale = totalWidth / 720f;


        View titleView = findViewById(getResources().getIdentifier("titleView", "id", getPackageName()));
        android.view.ViewGroup.LayoutParams titleParams = titleView.getLayoutParams();
        titleParams.height = (int) (96 * scale);
        titleView.setLayoutParams(titleParams);

        android.view.ViewGroup.LayoutParams back = backButton.getLayoutParams();
        back.width = (int) (106 * scale);
        back.height = (int) (60 * scale);
        backButton.setLayoutParams(back);

        TextView textName = (TextView) findViewById(getResources().getIdentifier("textName", "id", getPackageName()));
        textName.setText("意见反馈");
    }

    private class backButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            FeedBackActivity.this.finish();
        }
    }

    /**
     * 评论提交按钮监听事件处理
     */
    private class commitButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the exact empty string is refused; text made only of spaces is sent as it is.
            if (mEditorComment.getText() == null || "".equals(mEditorComment.getText().toString())) {
                Toast.makeText(FeedBackActivity.this, "反馈意见不能为空！", Toast.LENGTH_LONG).show();
            } else {
                String feedbackContent = mEditorComment.getText().toString();
                // The dialog is shown before the request so it covers the whole wait, and every
                // callback path calls hideProgress.
                showProgress("正在提交您的反馈意见,请耐心等待。。。");
                FeedBackClient client = new FeedBackClient(FeedBackActivity.this);
                client.commit(new commitFeedBackCallback(), feedbackContent, null);
            }

        }
    }

    private class commitFeedBackCallback implements RestCallback<ErrorObject> {
        @Override
        public void onException(String s, Object o) {
            Log.i(TAG, "Login Error");
            hideProgress();
            // The toast uses the application context, so it does not depend on this activity still
            // being shown.
            Toast.makeText(DemoApplication.getInstance().getApplicationContext(), "网络异常，提交失败!", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onServiceDone(ErrorObject result, Object o) {
            hideProgress();
            // A null result only closes the dialog; no message is shown.
            if (result != null) {
                if (result.getCode() == 0) {
                    // 反馈提交成功
                    Toast.makeText(DemoApplication.getInstance().getApplicationContext(), "您的反馈已经成功递交，感谢您对我们的支持!",
                            Toast.LENGTH_LONG).show();
                    // Both MenuBaseActivity static flags are set to false before MapActivity is
                    // started; this activity is not finished.
                    MenuBaseActivity.isLeftOutScreen = false;
                    MenuBaseActivity.isMoved = false;
                    Intent intent = new Intent();
                    intent.setClass(FeedBackActivity.this, MapActivity.class);
                    startActivity(intent);
                } else {
                    // A non-zero code shows the server's message text.
                    Toast.makeText(DemoApplication.getInstance().getApplicationContext(), result.getMsg(),
                            Toast.LENGTH_LONG).show();
                }
            }

        }
    }
}
