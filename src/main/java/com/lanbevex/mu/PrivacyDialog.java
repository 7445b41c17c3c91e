/*
 * Decides at startup whether a privacy-consent dialog must be shown, and reports the outcome
 * through a PrivacyBack callback. A stored flag skips the whole check once the user has agreed.
 * Otherwise a background thread posts the package name to a config endpoint, and the JSON answer
 * is routed through a Handler back to the thread that called showPrivacyDialog. That Handler
 * either reports success at once or builds the dialog. The dialog's two links open the returned
 * pages in PrivacyWebActivity, and its agree button saves the flag and reports success. A missing
 * or unusable answer ends in success rather than in the dialog.
 */
package com.lanbevex.mu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyDialog {

    /**
     * Created in showPrivacyDialog on the calling thread's Looper, so messages from the network
     * thread run on that thread; the calling thread therefore needs a Looper, as the main thread
     * has.
     */
    Handler mHandler;
    /**
     * Filled by the network thread from the answer's user_protocol and user_secret before message
     * 2 is sent, then read by the dialog's link listeners.
     */
    private String userurl;
    private String ysurl;
    /**
     * Kept as a field so the agree listener can dismiss it.
     */
    AlertDialog dialog;
    PrivacyBack mBack;

    /**
     * Preferences file "isfirstenter"; its int "isfirst" defaults to 0 and becomes 1 once the user
     * taps agree.
     */
    private SharedPreferences first;

    public void showPrivacyDialog(final Activity activity, String baseupdateurl, String packagename, PrivacyBack mBack) {
        this.mBack = mBack;
        //先判断本地是否读过该方法
        first = activity.getSharedPreferences("isfirstenter", Context.MODE_PRIVATE);
        // A value of 1 means consent was already given, so no request or dialog happens and
        // success is reported synchronously on the caller's thread.
        if (first.getInt("isfirst", 0) == 1) {
            mBack.success();
            return;
        }
        final String url = baseupdateurl;
        // Form-encoded POST body sent by transport; for package a.b it reads
        // func=baseClientConfig&package=a.b.
        final String message = "func=baseClientConfig&package=" + packagename;
        Log.e("", "message=" + message + "     url=" + url);
        // Must be assigned before the thread starts, since the thread posts to it; what 1 reports
        // success and what 2 shows the dialog.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        PrivacyDialog.this.mBack.success();
                        break;
                    case 2:
                        PrivacyDialog.this.showdialog(activity);
                        break;
                }
            }
        };


        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = transport(url, message);
                Log.e("", "back" + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        // is_secret 0 means no consent is needed. getInt and getString throw
                        // JSONException when a key is missing, which lands in the catch and falls
                        // through to success.
                        if (jo.getInt("is_secret") == 0) {
                            Message m = new Message();
                            m.what = 1;
                            mHandler.sendMessage(m);
                            return;
                        }
                        userurl = jo.getString("user_protocol");
                        ysurl = jo.getString("user_secret");
                        // The dialog is shown only when both page addresses are non-empty;
                        // otherwise control reaches the success message below.
                        if (!TextUtils.isEmpty(userurl) && !TextUtils.isEmpty(ysurl)) {
                            Message m = new Message();
                            m.what = 2;
                            mHandler.sendMessage(m);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // No answer, one that is not the config, or one without both pages goes on without the dialog.
                Message m = new Message();
                m.what = 1;
                mHandler.sendMessage(m);

            }
        }).start();

    }

    /**
     * Runs on the Handler's thread. getIdentifier looks resources up by name and returns 0 for an
     * unknown name, so the host app must define layout privacy_dialog and ids privacy_user,
     * privacy_ys and privacy_agree with exactly these names.
     */
    public void showdialog(final Activity activity) {
        dialog = new AlertDialog.Builder(activity).create();
        int resid = activity.getResources().getIdentifier("privacy_dialog", "layout", activity.getPackageName());
        int uid = activity.getResources().getIdentifier("privacy_user", "id", activity.getPackageName());
        int yid = activity.getResources().getIdentifier("privacy_ys", "id", activity.getPackageName());
        int agreeid = activity.getResources().getIdentifier("privacy_agree", "id", activity.getPackageName());

        View menuView = activity.getLayoutInflater().inflate(resid, null);
        TextView user = (TextView) menuView.findViewById(uid);
        TextView ys = (TextView) menuView.findViewById(yid);
        Button agree = (Button) menuView.findViewById(agreeid);
        user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("", "点击了用户协议");
                // Opens the page in-app; userurl was set before message 2 showed this dialog.
                Intent it = new Intent(activity, PrivacyWebActivity.class);
                it.putExtra("title", "游戏用户协议");
                it.putExtra("url", userurl);
                activity.startActivity(it);
            }
        });
        ys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("", "");
                Intent it = new Intent(activity, PrivacyWebActivity.class);
                it.putExtra("title", "");
                it.putExtra("url", ysurl);
                activity.startActivity(it);
            }
        });
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("", "你点击了确认");
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // commit writes synchronously, so the flag is on disk before success runs and the
                // next showPrivacyDialog returns at once.
                first.edit().putInt("isfirst", 1).commit();
                mBack.success();
            }
        });
        dialog.setView(menuView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Set after show. Returns true, consuming the event, for back-key events other than the
        // release; other keys and the release go on to the dialog's own handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 屏蔽返回键
                return event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP;
            }
        });
    }

    /**
     * Posts senddata as UTF-8 and returns the response body with its lines joined and line breaks
     * dropped. Any exception is logged, and whatever was read so far is returned, usually an empty
     * string. This covers a failed connection and an error status thrown from getInputStream.
     * showPrivacyDialog treats an empty string as no answer.
     */
    public String transport(String strurl, String senddata) {
        StringBuffer sbf = new StringBuffer();
        try {
            URL url = new URL(strurl);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestMethod("POST");          //请求头的设置
            httpConn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
            httpConn.setRequestProperty("charset", "UTF-8");
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            // Both timeouts are 10,000 ms, so an unreachable server fails after about ten seconds
            // per stage and the caller then reports success.
            httpConn.setReadTimeout(10000);
            httpConn.setConnectTimeout(10000);
            OutputStream output = httpConn.getOutputStream();
            DataOutputStream out = new DataOutputStream(output);
            out.write(senddata.getBytes("utf-8"));
            out.flush();
            output.close();
            BufferedReader bfReader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "utf-8"));
            while (true) {
                String line = bfReader.readLine();
                if (line == null)
                    break;
                sbf.append(line);
            }
            bfReader.close();
        } catch (Exception e) {
            Log.e("", String.valueOf(e.getMessage()));
        }
        return sbf.toString();
    }
}
