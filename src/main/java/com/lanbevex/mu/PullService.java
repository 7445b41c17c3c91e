/*
 * Schedules and shows local reminder notifications whose texts and times come from a JSON file in
 * the app's assets. Each start runs onStartCommand in a fixed order. It applies the intent extras,
 * then pushes the message chosen at the previous start if one was chosen, the push switch is on
 * and the app is in the background. It then recomputes the next message and delay in Init and sets
 * one wake-up alarm that restarts this service after that delay. Init scans the file's serve,
 * period and once sections, and HandleServe, HandlePeriod and HandleOnce feed candidate times into
 * SetSleepTime, which keeps the nearest future one under one day. The main activity name, last
 * login time and push switch persist in the data preferences file, so they survive restarts.
 */
package com.lanbevex.mu;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullService extends Service {
    // 推送服务
    public static PullService instance;

    //标记程序前后台
    public static boolean isAppOnBackgound = true;

    //通知App信息
    private int icon;
    /**
     * labelRes is the app's label resource, used as the notification title and as its
     * PendingIntent request code.
     */
    private int labelRes;

    /**
     * Class name of the activity a notification tap opens; persisted under mainActivityName and
     * needed by PushMsg.
     */
    private String mainActivityName;

    //上一次登陆时间
    private long lastLoginTime;
    //闹钟管理器
    private AlarmManager am;

    //push功能开关
    private boolean isPush = true;

    /**
     * Init needs a serve object and a once array here, plus a period array while the last login is
     * under five days old; a missing one throws into Init's catch, stopping the scan at that
     * point.
     */
    private final String fileName = "PushData.txt";
    /**
     * Preferences file holding mainActivityName, lastLoginTime, isPush and firstLoginTime.
     */
    private final String dataName = "data";

    /**
     * 24 × 3600 × 1000 = 86,400,000 ms, one day. It is the alarm delay when nothing is scheduled,
     * the ceiling a candidate time must beat, and the unit of the five-day login window.
     */
    private final long DefaultSleepTime = 24 * 3600 * 1000;

    //将要推送的时间
    private long sleepTime = DefaultSleepTime;
    //将要推送的消息
    private String content;
    //当前时间段内是否可以推送
    private boolean isCanPush = false;
    //id
    private int pushID = 0;

    //获取实例
    public static PullService GetInstance() {
        // Set in onCreate and cleared in onDestroy, so this is null whenever the service is not
        // running.
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;

        super.onCreate();

        try {
            //获取应用信息
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), 0);
            icon = info.icon;
            labelRes = info.labelRes;

            SharedPreferences settings = getSharedPreferences(dataName, MODE_PRIVATE);
            mainActivityName = settings.getString("mainActivityName", null);
            // With nothing saved, now counts as the last login, which opens the five-day window
            // and sets the base for once offsets.
            lastLoginTime = settings.getLong("lastLoginTime", System.currentTimeMillis());
            isPush = settings.getBoolean("isPush", true);

            CommonBaseActivity.Print(" ------------------ PullService : onCreate: " + mainActivityName + " : " + lastLoginTime + " : " + isPush);

        } catch (Exception e) {

            e.printStackTrace();

        }


    }

    @Override
    public void onDestroy() {
        CommonBaseActivity.Print(" ------------------ PullService : onDestroy");

        instance = null;

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Order matters: StartService must push before it calls Init, because Init resets
        // isCanPush. SetPushAlarm must come last, since it reads the sleepTime Init has just
        // computed.
        try {
            // Extras are optional; a null intent, as a sticky restart can deliver, still runs the
            // scheduling below.
            if (intent != null) {
                //MainActivity名称
                if (intent.hasExtra("mainActivityName")) {
                    mainActivityName = intent.getStringExtra("mainActivityName");
                    SaveData("mainActivityName", mainActivityName);
                }

                //保存上次登录时间
                if (intent.hasExtra("lastLoginTime")) {
                    // Only the extra's presence matters; its value is ignored and the current time
                    // is stored.
                    SaveLastLoginTime();
                }

                //立刻推送信息
                if (intent.hasExtra("msg")) {
                    String msg = intent.getStringExtra("msg");

                    // Shown at once under the current pushID, regardless of the push switch or the
                    // schedule.
                    PushMsg(msg);
                }

            }

            //开始推送
            StartService();

            //设置启动推送服务的闹钟
            SetPushAlarm();

        } catch (Exception e) {
            CommonBaseActivity.Print(" --- kot push.onStartCommand exception: " + e.getMessage());
            e.printStackTrace();
        }

        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is only started.
        return null;
    }

    //闹钟启动推送服务
    private void SetPushAlarm() {

        //由闹钟启动推送服务
        Intent intent = new Intent();
        intent.setClass(PullService.this, PullService.class);
        // Same context, request code 0 and intent each time, so the same PendingIntent comes back
        // and am.set replaces the earlier alarm rather than adding one.
        PendingIntent pi = PendingIntent.getService(PullService.this, 0, intent, 0);
        am = (AlarmManager) getSystemService(ALARM_SERVICE);

        //覆盖之前的闹钟设置
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + sleepTime, pi);
    }

    //开始推送服务
    private void StartService() {

        CommonBaseActivity.Print("pullService : StartService\u9225\u65ba\ufffd\u64f2tart check: " + isCanPush + "--" + content + "--" + mainActivityName + ":" + getPackageName() + "" + isAppOnBackgound);

        // content and isCanPush still hold what the previous Init chose, so a start fired by that
        // run's alarm pushes the message it scheduled.
        if (isPush && isCanPush && isAppOnBackgound) {
            PushMsg(content);
        }

        // Recomputes content, isCanPush, sleepTime and pushID for the alarm set next.
        Init();

        CommonBaseActivity.Print("------------------ PullService : StartService : " + isCanPush + "--" + content + "--" + sleepTime);
    }

    //分析PullData数据
    private void Init() {

        // Each scan starts with nothing chosen under a one-day ceiling; content keeps its old
        // value until a candidate replaces it.
        isCanPush = false;
        sleepTime = DefaultSleepTime;
        pushID = 0;

        try {
            //1 读取推送配置文件
            byte[] buffer = null;
            AssetManager assetManager = this.getResources().getAssets();
            InputStream in = assetManager.open(fileName);
            buffer = read(in);

            //2 取文件内容, JSON格式
            String result = new String(buffer);

            //3 返回的是完整数据，一个JSONObject
            JSONObject jsonBase = new JSONObject(result);
            //判断至少有一项数据
            if (jsonBase.length() <= 0) {
                // An empty object schedules nothing, leaving the one-day default.
                return;
            }

            //4先检查serve
            JSONObject jsonServe = jsonBase.getJSONObject("serve");
            // getJSONObject throws instead of returning null when serve is missing, so that case
            // goes to the catch and this test holds whenever it is reached.
            if (jsonServe != null) {
                //先检查开服信息
                if (HandleServe(jsonServe.optString("open"), jsonServe.optInt("days"))) {
                    return;
                }
            }

            //5判断上次登陆到现在的时间是否超过5天
            if (System.currentTimeMillis() < (lastLoginTime + DefaultSleepTime * 5)) {
                //取周期性数据
                JSONArray jsonPeriod = jsonBase.getJSONArray("period");
                // The five-day window ends 432,000,000 ms after lastLoginTime; after that only
                // once entries are scanned. Each entry that yields a nearer time replaces content,
                // so content ends with the entry that gave the nearest time found.
                for (int i = 0; i < jsonPeriod.length(); i++) {
                    JSONObject json = jsonPeriod.getJSONObject(i);

                    if (HandlePeriod(json.optString("time"), json.optString("loop"))) {
                        content = json.optString("content");
                    }
                }
            }

            //6分析一次性数据
            JSONArray jsonOnce = jsonBase.getJSONArray("once");
            for (int i = 0; i < jsonOnce.length(); i++) {
                JSONObject json = jsonOnce.getJSONObject(i);

                // Shares sleepTime with the period scan, so a one-off entry wins only if it is
                // nearer than any period time already found.
                int days = HandleOnce(json.getJSONArray("time"));
                if (days != 0) {
                    // Id 1 marks a one-off notification, the id SaveLastLoginTime cancels; since
                    // once entries are scanned last, pushID ends at 1 only when one of them made
                    // the final choice.
                    pushID = 1;
                    // The regex matches the literal text (day); with days 7, "Back in (day) days"
                    // becomes "Back in 7 days".
                    content = json.optString("content").replaceAll("\\(day\\)", String.valueOf(days));
                }
            }

        } catch (Exception e) {
            // A parse or asset error stops the scan; whatever was chosen before it is kept and
            // still drives the alarm.
            CommonBaseActivity.Print(" --- kot push.Init exception: " + e.getMessage());
            e.printStackTrace();
        }
    }


    //处理服务器开服信息
    private boolean HandleServe(String open, int days) throws ParseException {
        //没有开服信息
        CommonBaseActivity.Print("HandleServe: " + open + "," + days);
        // Returns true, after clearing isCanPush, both before the open time and once the day
        // window has ended; false lets Init keep scanning, and an empty open skips the check.
        if (open.isEmpty()) {
            return false;
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Text not in yyyy-MM-dd HH:mm:ss form throws ParseException into Init's catch.
        Date datetime = formatter.parse(open);

        Calendar calender = Calendar.getInstance();
        Calendar calOpen = Calendar.getInstance();
        calOpen.setTime(datetime);

        //已开服
        if (calender.after(calOpen)) {
            SharedPreferences settings = getSharedPreferences(dataName, MODE_PRIVATE);
            // Saved the first time this runs after opening and not changed by this method
            // afterwards.
            long firstLoginTime = settings.getLong("firstLoginTime", 0);
            if (firstLoginTime == 0) {
                firstLoginTime = System.currentTimeMillis();

                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("firstLoginTime", firstLoginTime);
                editor.commit();
            }

            //从开服和首次登录中较晚的时间开始计算天数
            if (firstLoginTime > calOpen.getTimeInMillis()) {
                calOpen.setTimeInMillis(firstLoginTime);
            }
            // Example: with the first login 2 days after opening and days 7, pushes stay allowed
            // until 9 days after opening.
            calOpen.add(Calendar.DAY_OF_MONTH, days);

            //未超过天数则继续处理
            if (calender.before(calOpen)) {
                return false;
            }
        }

        CommonBaseActivity.Print("");

        isCanPush = false;

        return true;
    }

    //处理时间周期性数据
    private boolean HandlePeriod(String time, String loop) throws ParseException {
        // Returns true when this entry's next occurrence beats sleepTime, after storing it there.
        // time is HH:mm:ss, and loop is d for daily or w followed by weekday digits; letter case
        // is ignored.
        if (time.isEmpty() || loop.isEmpty()) {
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        Calendar calNew = Calendar.getInstance();

        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        Date date = format.parse(time);
        // The deprecated Date getters give the parsed clock time; only hour, minute and second are
        // copied onto today's date.
        int hour = date.getHours();
        int minutes = date.getMinutes();
        int second = date.getSeconds();

        //判断是 每天/ 每周
        calNew.set(Calendar.HOUR_OF_DAY, hour);
        calNew.set(Calendar.MINUTE, minutes);
        calNew.set(Calendar.SECOND, second);
        calNew.set(Calendar.MILLISECOND, 0);

        //每天
        if (loop.equalsIgnoreCase("d")) {
            // A time already past today moves to tomorrow; 08:00:00 checked at 09:30 becomes
            // tomorrow's 08:00, 22.5 hours ahead and so under the one-day ceiling.
            if (calNew.before(calendar)) {
                calNew.add(Calendar.DAY_OF_MONTH, 1);
            }

            return SetSleepTime(calNew);
        } else {
            //每周
            if (loop.length() > 1 && (loop.toLowerCase()).charAt(0) == 'w') {
                //计算开始时间
                for (int i = 1; i < loop.length(); i++) {
                    // Digit n selects DAY_OF_WEEK n + 1, so 0 is Sunday and 6 is Saturday. "w15"
                    // tries Monday, then Friday, of this week, each moved 7 days on if already
                    // past.
                    calNew.set(Calendar.DAY_OF_WEEK, loop.charAt(i) - '0' + 1);
                    if (calNew.before(calendar)) {
                        calNew.add(Calendar.DAY_OF_WEEK, 7);
                    }

                    // Returns at the first listed day that beats sleepTime, without trying the
                    // remaining digits.
                    if (SetSleepTime(calNew)) {
                        return true;
                    }

                    //还原时间
                    calNew.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    // Computed now, so that the next DAY_OF_WEEK is taken in today's week, not the one 7 days on.
                    calNew.getTimeInMillis();
                }


            }
        }

        // Unknown loop values, and weekly lists with no day under the ceiling, give false.
        return false;
    }

    //处理仅一次
    private int HandleOnce(JSONArray array) throws JSONException {
        // Each number is a day offset from lastLoginTime; the first offset whose moment lies ahead
        // and nearer than sleepTime is returned, 0 if none. Example: last login 6.5 days ago with
        // [3, 7]. Day 3 is past, and day 7 is 12 hours ahead, so under the one-day ceiling it is
        // taken and 7 is returned.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastLoginTime);

        for (int i = 0; i < array.length(); i++) {
            int day = array.getInt(i);

            calendar.add(Calendar.DAY_OF_MONTH, day);
            if (SetSleepTime(calendar)) {
                return day;
            }
            else {
                // Undoes the offset so the next one is measured from lastLoginTime again.
                calendar.add(Calendar.DAY_OF_MONTH, -day);
            }
        }

        return 0;
    }

    //打印系统时间
    private String PrintTime(long time) {
        // Formats the time with milliseconds, logs it and returns the same text.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS");
        String s = format.format(time);

        CommonBaseActivity.Print(" --- PullService\u9286\u4fberintCalendar: " + s);

        return " --- PullService\u9286\u4fberintCalendar: " + s;
    }

    private boolean SetSleepTime(Calendar calendar) {
        long after = calendar.getTimeInMillis();

        return SetSleepTime(after);
    }

    /**
     * Both overloads end here. Example: with sleepTime 86,400,000, a target 3 hours ahead gives
     * 10,800,000, which is accepted and becomes the new ceiling, so a later 5-hour candidate is
     * refused. Targets not in the future (time ≤ 0) and ties are refused.
     */
    private boolean SetSleepTime(long after) {
        long time = after - System.currentTimeMillis();

        //只取未来且最近的时间
        if (time < sleepTime && time > 0) {
            isCanPush = true;
            sleepTime = time;
            return true;
        }

        return false;
    }

    //推送信息
    public void PushMsg(String msg) {

        // Every exception is caught, so a failed notification is only logged and does not stop
        // onStartCommand's scheduling.
        try {
            CommonBaseActivity.Print(" ---------- kot PullService::notifyPushMsg:" + mainActivityName);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Legacy Notification constructor, completed by setLatestEventInfo below; icon and
            // label come from onCreate.
            Notification notification = new Notification(icon, getResources().getText(labelRes), System.currentTimeMillis());
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            PrintTime(System.currentTimeMillis());

            Intent notificationIntent = new Intent();

            ComponentName cn = new ComponentName(getPackageName(), mainActivityName);
            notificationIntent.setComponent(cn);
            // SINGLE_TOP with REORDER_TO_FRONT brings an existing main activity forward instead of
            // stacking a new copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            // FLAG_UPDATE_CURRENT reuses the PendingIntent for this request code and refreshes its
            // intent.
            PendingIntent contentIntent = PendingIntent.getActivity(this, labelRes, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(this, getResources().getText(labelRes), msg, contentIntent);

            // Replaces any shown notification with the same id: 0 for daily or weekly messages, 1
            // for one-off ones.
            mNotificationManager.notify(pushID, notification);

        } catch (Exception e) {
            CommonBaseActivity.Print(" --- kot push.notifyPushMsg exception: " + e.toString());
            e.printStackTrace();
        }

    }

    //保存数据
    private void SaveData(String mark, String info) {
        SharedPreferences settings = getSharedPreferences(dataName, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(mark, info);

        editor.commit();
    }


    //保存数据
    public void SaveLastLoginTime() {
        // Cancels notification id 1, the one-off reminder, then stores now as the last login,
        // which restarts the five-day window and moves the base that HandleOnce measures from.
        CommonBaseActivity.Print("save last login time!");

        //取消推送
        NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);//取消通知中心的内容
        nManager.cancel(1);

        lastLoginTime = System.currentTimeMillis();

        SharedPreferences settings = getSharedPreferences(dataName, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putLong("lastLoginTime", lastLoginTime);

        editor.commit();

    }

    //是否推送
    public void IsPush(boolean isPush) {
        // The log shows the value before the change. The switch persists, and StartService skips
        // scheduled pushes while it is false; Init still runs and the alarm is still set.
        CommonBaseActivity.Print("PullService.IsPush: " + this.isPush);

        this.isPush = isPush;

        SharedPreferences settings = getSharedPreferences(dataName, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("isPush", isPush);
        editor.commit();
    }

    public byte[] read(InputStream in) throws Exception {

        // Copies the stream in 1024-byte chunks; a read error is logged and the bytes gathered so
        // far are returned for Init to parse.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try {
            int len = -1;
            byte[] buf = new byte[1024];
            while ((len = in.read(buf)) != -1) {
                data.write(buf, 0, len);
            }
            in.close();

        } catch (Exception e) {
            System.out.println(" --- kot push.notifyPushMsg exception");
            e.printStackTrace();

        }

        return data.toByteArray();
    }
}
