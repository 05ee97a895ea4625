package com.welverex.kuaidou;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;

import app.clipboard.BuyClickListener;
import app.clipboard.ClipboardFocusListener;
import app.clipboard.PayStatusRunnable;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

// 在线购买卡密页面：支付宝支付、二维码支付，支付成功后显示卡密
public class BuyCDK extends BaseActivity {
    // 订单号与支付地址，未创建订单时为 "null"
    public static volatile String payId = "null";
    public static volatile String payUrl = "null";
    public static ClipboardManager clipboard;
    // 每次点击立即支付加一，旧的订单查询循环随之结束
    public static final AtomicInteger payClickCounter = new AtomicInteger(0);
    // 支付成功后标题和说明显示的文本
    public static String paidTitle = "重要提醒！客服不受理卡密找回与补发，卡密需自行保管备用！";
    public static String paidInfo = "非常重要！请务必先收藏卡密再重启APP，因为重启APP会自动识别激活并且会清除剪切板中的卡密！\n\n重要提醒！为了避免此卡密发货页面无法复现，或是忘记收藏卡密等等情况，请立即将卡密收藏到微信网络收藏夹！\n\n使用说明：从此页面使用卡密需重启APP。";

    public TextView titleView = null;
    public TextView infoView = null;
    public TextView cdkView = null;
    public View payActionView = null;
    public View payExtraView = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_cdk);

        titleView = (TextView) findViewById(R.id.buy_title);
        infoView = (TextView) findViewById(R.id.buy_info);
        cdkView = (TextView) findViewById(R.id.buy_cdk);
        payActionView = findViewById(R.id.buy_pay);
        payExtraView = findViewById(R.id.buy_qr_pay);

        // 按钮事件：复制卡密、立即支付、复制微信、二维码支付
        findViewById(R.id.buy_copy_cdk).setOnClickListener(new BuyClickListener(this, 0));
        payActionView.setOnClickListener(new BuyClickListener(this, 1));
        findViewById(R.id.buy_copy_wechat).setOnClickListener(new BuyClickListener(this, 2));
        payExtraView.setOnClickListener(new BuyClickListener(this, 3));
    }

    // GET 请求，返回响应内容；失败时返回 "null"
    public static String request(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            InputStream inputStream = connection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();
            inputStream.close();
            connection.disconnect();
            return sb.toString();
        } catch (Exception e) {
            return "null";
        }
    }

    @Override
    public final void onResume() {
        handleResume();
        // 窗口获得焦点后取得剪切板服务
        getWindow().getDecorView().getViewTreeObserver().addOnWindowFocusChangeListener(
            new ClipboardFocusListener(this, 0)
        );
        // 查询缓存订单是否已支付
        MyApplication.workerPool.execute(new PayStatusRunnable(this, 0));
    }
}
