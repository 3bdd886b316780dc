/*
 * Shows the bus station list. onCreate sizes the title bar, then asks BusStationRestClient for the
 * stations, and each pull-to-refresh asks again from a new thread after stamping startTime.
 * BusStationListCallback copies the rows into busStation with a label row put first, then installs
 * a fresh MyAdapter that reads busStation directly. Every reply, good or failed, ends with a
 * message to CustomHandler. The handler holds the refresh until at least one second has passed
 * since startTime, then calls onRefreshComplete.
 */
package com.renrirex.imap.schoolbus.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.imap.rest.client.RestCallback;
import com.renrirex.imap.schoolbus.rest.BusStationRestClient;
import com.renrirex.isv.schoolbus.domain.BusStationInfo;
import com.renrirex.isv.schoolbus.domain.GetBusStationResponseObject;
import com.renrirex.isv.schoolbus.domain.RegisterRequestObject;
import com.renrirex.ui.widget.PullListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 详细停靠点信息
 */
public class DetailInfoActivity extends MenuBaseActivity {
    /**
     * Both message codes take the same path in CustomHandler; they only tell success from failure
     * at the sender.
     */
    private static final int LOAD_NEW_INFO = 1;
    private static final int LOAD_NEW_INFO_EXCEPTION = 2;

    /**
     * Rows the adapter draws, with index 0 the label row. It is replaced as a whole on each
     * successful reply, and getCount and getView read it directly, so it must be set before a
     * MyAdapter is attached.
     */
    BusStationInfo[] busStation = null;
    PullListView pulllist = null;
    RegisterRequestObject registerRequest = null;
    Button backButton = null;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * handleMessage runs there.
     */
    private Handler myHandler = new CustomHandler(this);
    /**
     * Set by each pull-to-refresh just before its request; it stays 0 until the first pull.
     */
    private long startTime;
    private long endTime;

    // 自定义Handler，通过弱引用持有Activity，防止内存泄漏
    static class CustomHandler extends Handler {
        WeakReference<DetailInfoActivity> mActivity;

        CustomHandler(DetailInfoActivity activity) {
            mActivity = new WeakReference<DetailInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DetailInfoActivity theActivity = mActivity.get();
            super.handleMessage(msg);
            // A message arriving after the activity has been collected finds null here and is
            // dropped.
            if (theActivity == null) {
                return;
            }
            switch (msg.what) {
                case LOAD_NEW_INFO:
                case LOAD_NEW_INFO_EXCEPTION:
                    long diff;
                    theActivity.endTime = System.currentTimeMillis();
                    // Time since the pull started: a reply 300 ms after startTime gives diff 300
                    // and a 700 ms sleep below. A diff of 0 or less, or 1000 or more, skips the
                    // wait, as on the first load where startTime is still 0.
                    diff = theActivity.endTime - theActivity.startTime;
                    // 刷新时间不足1秒时补足到1秒
                    if (diff < 1000 && diff > 0) {
                        try {
                            // The sleep runs on the thread handling the message and delays
                            // onRefreshComplete until the one second mark.
                            Thread.sleep(1000 - diff);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e("lichy", "diff:"+diff);
                    // 通知页面完成刷新
                    theActivity.pulllist.onRefreshComplete();
                    break;
            }
        }
    }


    private void adjustLayout() {
        // 屏幕适配
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int totalWidth = dm.widthPixels;
        // Layout sizes are given for a 720 px wide screen and scaled by width: on 1080 px the
        // scale is 1.5, so the title is 144 px high and the back button 159 × 90 px.
        float scale = totalWidth / 720f;

        // Views and layouts are found by name at runtime with getIdentifier, not through generated
        // constants.
        View titleView = findViewById(getResources().getIdentifier("titleView", "id", getPackageName()));
        android.view.ViewGroup.LayoutParams titleParams = titleView.getLayoutParams();
        titleParams.height = (int) (96 * scale);
        titleView.setLayoutParams(titleParams);

        android.view.ViewGroup.LayoutParams back = backButton.getLayoutParams();
        back.width = (int) (106 * scale);
        back.height = (int) (60 * scale);
        backButton.setLayoutParams(back);

        TextView textName = (TextView) findViewById(getResources().getIdentifier("textName", "id", getPackageName()));
        textName.setText("站点详情");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("activity_detail", "layout", getPackageName()));
        backButton = (Button) findViewById(getResources().getIdentifier("backButton", "id", getPackageName()));
        backButton.setOnClickListener(new backButtonListener());

        // adjustLayout reads backButton, so it must run after this lookup.
        adjustLayout();

        BusStationRestClient client = new BusStationRestClient(this);
        // The initial fetch uses the same callback as a refresh, so its reply also ends with
        // onRefreshComplete.
        client.getBusStationList(new BusStationListCallback(), null);

        pulllist = (PullListView) findViewById(getResources().getIdentifier("ListView01", "id", getPackageName()));
        pulllist.setDivider(new ColorDrawable(Color.TRANSPARENT));
        // 下拉刷新监听器
        pulllist.setonRefreshListener(new PullListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Each pull starts a new worker thread; startTime is written there and read later
                // in CustomHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 记录刷新开始时间并重新获取站点列表
                        startTime = System.currentTimeMillis();
                        BusStationRestClient client = new BusStationRestClient(DetailInfoActivity.this);
                        client.getBusStationList(new DetailInfoActivity.BusStationListCallback(), null);
                    }
                }).start();

            }
        });
        // 设置按钮监听
        findViewById(getResources().getIdentifier("setup", "id", getPackageName()))
                .setOnClickListener(new SetButtonListener());
    }

    private class BusStationListCallback implements RestCallback<GetBusStationResponseObject> {

        @Override
        public void onException(String error, Object o) {
            // A null error skips the toast, but the message below is still sent so the refresh
            // always ends.
            if (error != null) {
                Toast.makeText(DetailInfoActivity.this, "网络异常", Toast.LENGTH_LONG).show();
            }
            myHandler.sendEmptyMessage(LOAD_NEW_INFO_EXCEPTION);
        }

        /**
         * Raw List and ArrayList are used below, hence the suppressed warnings.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        @Override
        public void onServiceDone(final GetBusStationResponseObject getBusStationResponseObject, Object o) {
            // An error reply has no rows: its message shows and the list shown stays.
            if (getBusStationResponseObject.getRows() == null) {
                Toast.makeText(DetailInfoActivity.this, getBusStationResponseObject.getErr().getMsg(), Toast.LENGTH_LONG).show();
                myHandler.sendEmptyMessage(LOAD_NEW_INFO_EXCEPTION);
                return;
            }
            busStation = getBusStationResponseObject.getRows();
            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList to allow
            // the insert at index 0.
            List rows = new ArrayList(Arrays.asList(busStation));
            // 列表首行作为表头
            BusStationInfo header = new BusStationInfo();
            // 站点到达时间
            header.setArriveTime("到达时间");
            // 站点离开时间
            header.setLeaveTime("离开时间");
            // 站点名称
            header.setName("      站点");
            // With 5 stations from the server, busStation ends up with 6 entries, and the list
            // shows the labels as its first row.
            rows.add(0, header);
            busStation = (BusStationInfo[]) rows.toArray(new BusStationInfo[rows.size()]);
            // A new adapter is set on every successful reply; it holds no data of its own and
            // reads busStation.
            MyAdapter adapter = new MyAdapter(DetailInfoActivity.this);
            pulllist.setAdapter(adapter);
            Log.e("lichy", " 数据 已经更新!  ");
            myHandler.sendEmptyMessage(LOAD_NEW_INFO);
        }
    }

    /**
     * Caches the three text views of one row so that recycled rows skip the lookups.
     */
    public final class ViewHolder {
        public TextView left;
        public TextView middle;
        public TextView right;
    }

    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Counts the label row too, so this is never 0 once a reply has been shown.
            return busStation.length;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated only when the list passes no recycled view; a recycled view
            // carries its ViewHolder in its tag.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = mInflater.inflate(getResources().getIdentifier("stationdetail", "layout", getPackageName()),
                        null);
                // right shows the leave time, left the arrival time and middle the station name,
                // matching the label row's columns.
                holder.right = (TextView) convertView.findViewById(getResources().getIdentifier("itemLeave", "id",
                        getPackageName()));
                holder.left = (TextView) convertView.findViewById(getResources().getIdentifier("ItemArrival", "id",
                        getPackageName()));
                holder.middle = (TextView) convertView.findViewById(getResources().getIdentifier("ItemName", "id",
                        getPackageName()));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Any null field, the name included, shows the placeholder "--:--".
            if (busStation[position].getArriveTime() != null) {
                holder.left.setText(busStation[position].getArriveTime());
            } else {
                holder.left.setText("--:--");
            }
            if (busStation[position].getLeaveTime() != null) {
                holder.right.setText(busStation[position].getLeaveTime());
            } else {
                holder.right.setText("--:--");
            }
            if (busStation[position].getName() != null) {
                holder.middle.setText(busStation[position].getName());
            } else {
                holder.middle.setText("--:--");
            }
            return convertView;
        }
    }

    private class backButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            DetailInfoActivity.this.finish();
        }
    }
}
