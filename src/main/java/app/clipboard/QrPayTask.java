/*
 * Drives the in-app payment screen in five modes on a shared QRCodeActivity. Mode 0 reads the
 * cached order ID, asks the server whether it is paid, and either posts CdkDisplayTask or renews a
 * stale or missing ID before queuing mode 1. Mode 1 requests a QR URL for the cached ID, starts a
 * 5-minute deadline in MyApplication.countdownEndMillis, downloads and posts the image through
 * ActionTask, then queues ActivationTask(12). If no URL comes back, it posts mode 2 instead. Mode
 * 3 waits for that deadline, then reads "wxPay_cdk" to post CdkDisplayTask or the cancel branch.
 * Modes 0, 1 and 3 block on network or sleep and need a worker thread; mode 2 and the cancel
 * branch touch views and must be posted to the main Looper.
 */
package app.clipboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.welverex.kuaidou.MyApplication;
import com.welverex.kuaidou.QRCodeActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/*
* 完成微信扫码支付界面所有UI的函数
*/
public final class QrPayTask implements Runnable
{
  /**
   * 0 checks the cache, 1 creates an order and shows the QR, 2 hides the scan button, 3 runs the
   * countdown, and any other value cancels the order and closes the screen.
   */
  public final int mode;        
  public final QRCodeActivity activity;
  
  // 微信收款码界面的不同场景
  public QrPayTask(QRCodeActivity activity, int mode) 
		{this.mode = mode; this.activity = activity;}
	
	@Override public final void run()
		{switch (mode)  // 使用MODE切换场景
		{
// ========== 执行函数一：检查缓存中的微信订单是否已支付，若未支付则创建新支付订单 ==========			
			case 0 : if (true)          
			{
				QRCodeActivity courierService = activity;
				
				try
				{
					// 从缓存中取出支付订单
					String orderD = AppConfig.prefs.getString("CacheJDID", "default"); 
					// 保留原缓存订单号用于日志
					String orderS = orderD;
					
					// 无缓存订单时的默认查询结果
					String orderQueryCache = "无缓存订单";
					
					// Any other length, including the 7-character "default" fallback, skips the
					// query and keeps "无缓存订单", which has no "cdk" and so falls through to order
					// creation.
					if (orderD.length() == 21)  // 仅查询21位的缓存订单号
					{
						// 合成服务端API请求字符串
						String recyOrderId = DownloadHelper.decodeBase64(
								"aHR0cDovLzEyNC4yMjIuMTg5LjExMy93eD9xdWVyeUtET3JkZXI9");
	
						// 向服务端查询订单状态，已支付时结果中含卡密
						orderQueryCache = DownloadHelper.httpGet(recyOrderId, orderD).trim();
					}
					
					// The server signals payment by including "cdk" in its reply; anything else
					// counts as unpaid.
					if (orderQueryCache.contains("cdk"))  // 付款成功
				    {
						// 服务端返回卡密文本，进行持久化存储
						AppConfig.prefsEditor.putString("wxPay_cdk", orderQueryCache);
						// Saving the reply under "wxPay_cdk" lets mode 3 find the key later
						// through the same check.
						AppConfig.prefsEditor.apply();
						
						// This mode runs off the main thread, so the view changes are posted to
						// the main Looper.
						Handler UiUpdater = new Handler(Looper.getMainLooper());
						// 在UI线程显示卡密
						UiUpdater.post(new CdkDisplayTask(courierService, orderQueryCache, 0));
						
						// Returning here skips creating a new order and queuing mode 1.
						return;
				    }
					else if (orderD.length() != 21   // 本地无订单则需创建新订单
							|| (System.currentTimeMillis() 
									- AppConfig.prefs.getLong("OrderCreationTimestamp", 0) 
									        > 23 * 60 * 60 * 1000))  // 订单创建已超过23小时
					{
						// 订单无效，需要重新生成
						orderD = DownloadHelper.generateFileName();
						// 记录新订单创建时的时间戳
						AppConfig.prefsEditor.putLong("OrderCreationTimestamp", System.currentTimeMillis());
						AppConfig.prefsEditor.apply();
						// 在缓存中记录订单号
						AppConfig.prefsEditor.putString("CacheJDID", orderD);
						// apply() updates the in-memory preferences at once, so mode 1's read of
						// "CacheJDID" sees the new ID even before the disk write finishes.
						AppConfig.prefsEditor.apply();
					}
					
					DownloadHelper.submitLog("缓存订单未支付，尝试创建新订单",
							"[===缓存订单未支付，尝试创建新订单===]"
							+ ":[" + orderD + "]"
							+ ":[" + orderS + "]"
							+ ":[查询结果：" + orderQueryCache + "]");
					
					// 利用订单号向服务端请求支付二维码地址
					QrPayTask createOrder = new QrPayTask(courierService, 1);
					// The order is created as a separate queued task instead of running inline.
					MyApplication.singleExecutor.execute(createOrder);
					
				} catch (Exception e)  // 全过程防异常
					{DownloadHelper.stackTraceOf(e);}
			}
			break;			
// ========== 执行函数一结束 =====================================================			
// ========== 执行函数二：创建支付订单并展示收款二维码 ===============
			case 1 : if (true)             
			{			
				QRCodeActivity courierService = activity;
				
				// 合成服务端API请求字符串
				String recyOrderPay = DownloadHelper.decodeBase64(
						"aHR0cDovLzEyNC4yMjIuMTg5LjExMy93eD9jcmVhdGVKRE9yZGVyPQ==");
	
				// 请求服务端创建订单，成功时返回二维码地址
				String accidentRate = DownloadHelper.httpGet(recyOrderPay, 
		                       AppConfig.prefs.getString("CacheJDID", "default")).trim();		
				 
				// Only the presence of "http" in the reply counts as success; empty or error text
				// takes this branch.
				if (!accidentRate.contains("http"))  // 未返回二维码地址
				{			
					DownloadHelper.setTextOnMain(activity.warningText, 
							"当前同时使用微信支付人数较多系统拥挤，可切换到"
					    + "支付宝渠道支付、或稍等几分钟再来");
					
					DownloadHelper.setTextOnMain(activity.extraText, "");
					
					// 在UI线程隐藏扫码按钮
					Handler UiUpdater = new Handler(Looper.getMainLooper());
					// View visibility must change on the main thread, so mode 2 is posted rather
					// than run here.
					UiUpdater.post(new QrPayTask(courierService, 2));
					
					DownloadHelper.submitLog("请求收款码失败", 
							"[===请求收款码失败===]"
							+ ":[" + accidentRate + "]");
				}
				else  // API访问正常
				{
					DownloadHelper.submitLog("收款码返回成功", 
							"[===收款码返回成功===]"
							+ ":[" + accidentRate + "]");
					
					// 设置5分钟支付倒计时的结束时间点
					MyApplication.countdownEndMillis.set(System.currentTimeMillis() + 5 * 60 * 1000);
					
					// 网络图片加载
					try
					{
						URL viaBulb = new URL(accidentRate);
						
						HttpURLConnection catProxy = (HttpURLConnection) viaBulb.openConnection();
						
						// Each of the connect and read phases may block this worker thread for up
						// to 60 s.
						catProxy.setConnectTimeout(60 * 1000);  
						catProxy.setReadTimeout(60 * 1000);
				
						// BitmapFactory.decodeStream returns null when the body is not a decodable
						// image, and that null is still posted to ActionTask.
						Bitmap arrowsGame = BitmapFactory.decodeStream(catProxy.getInputStream());
						 
						Handler courier_k = new Handler(Looper.getMainLooper());
						// 在UI线程显示二维码
						courier_k.post(new ActionTask(2, courierService, arrowsGame));
						
						catProxy.disconnect();
					}
					catch (Exception e) {DownloadHelper.stackTraceOf(e);}  // 全过程防异常
					
					// Runs whether or not the image load succeeded, because the catch above ends
					// before this call.
					MyApplication.singleExecutor.execute(new ActivationTask(12));
				}						
			}
			break;			                        
// ========== 执行函数二结束 =====================================================		
// ========== 执行函数三：隐藏扫码按钮 ===========================
			case 2 : if (true)            
			{	
				activity.scanButton.setVisibility(View.INVISIBLE);
			}
			break; 		
// ========== 执行函数三结束 ====================================================	
// ========== 执行函数四：执行付款倒计时，结束后显示卡密或取消订单 ======
			case 3 : if (true)          
			{	
				QRCodeActivity courierService = activity;
				
				// The deadline is reread each pass, so a later write to countdownEndMillis extends
				// or shortens the wait.
				while (true)  // 等待倒计时结束
				{
					AtomicLong maxDelay = MyApplication.countdownEndMillis;
					
					// 计算剩余时间（毫秒）
					long remainingTimeMillis = maxDelay.get() - System.currentTimeMillis();
	
					// 检查是否倒计时结束
					if (remainingTimeMillis <= 0) break;
	
					// 更新UI中的倒计时显示
					try 
					{
						// Sleeping before each refresh blocks the thread, so this mode must not
						// run on the main Looper.
						Thread.sleep(1000);  // 每秒刷新一次
						
						// The remaining time is recomputed after the sleep; for example, 2,500 ms
						// left becomes about 1,500 ms shown.
						DownloadHelper.setTextOnMain(activity.warningText, "支付倒计时：" + 
								DownloadHelper.formatDuration(
										maxDelay.get() - System.currentTimeMillis()));
					}
					catch (InterruptedException e) {DownloadHelper.stackTraceOf(e);}
				}
				
				// 倒计时已结束
				
				DownloadHelper.submitLog("付款倒计时结束", "[===付款倒计时结束===]");
				
				// 读取该用户订单查询结果，若付款成功则显示卡密，否则取消订单并退出
				String accidentPlace = AppConfig.prefs.getString("wxPay_cdk", "default");
				
				// The same "cdk" test as mode 0 applies, and "default" counts as unpaid.
				if (!accidentPlace.contains("cdk"))
				{
					// 用户未付款
					Handler courier_K = new Handler(Looper.getMainLooper());
					// Mode 4 reaches the default branch, which cancels the order.
					courier_K.post(new QrPayTask(courierService, 4));            
				}
				else  // 用户付款成功，显示卡密
				{
					Handler worldClockTop = new Handler(Looper.getMainLooper());
					// Mode 1 selects CdkDisplayTask's post-countdown branch.
					worldClockTop.post(new CdkDisplayTask(courierService, accidentPlace, 1));
				}			 
			}
			break;   
// ========== 执行函数四结束 ====================================================	
// ========== 执行函数五：用户未支付时提示订单已取消并关闭页面 ==========
			default : if (true)       
			{	
				QRCodeActivity courierService = activity;
												
				// 显示超时消息
				DownloadHelper.showToast(courierService.getApplicationContext(),
						           "用户未支付，订单超时取消");
			    						
				// 清空界面，二维码替换为透明图片
				DownloadHelper.setTextOnMain(activity.warningText, "");
				final ColorDrawable transparentDrawable = new ColorDrawable(0);  // 0 表示完全透明
				// The QR is cleared before the screen closes so the expired code is not left
				// visible.
				activity.qrImageView.setImageDrawable(transparentDrawable);  
																									
				DownloadHelper.setTextOnMain(activity.extraText, "");
				
				activity.scanButton.setVisibility(View.INVISIBLE);
																
				// Logging happens before finish() so the record is sent while the activity is
				// still alive.
				DownloadHelper.submitLog("用户未支付，订单超时取消", "[===用户未支付，订单超时取消===]");
				
				// 关闭支付页面
				courierService.finish();
			}
			break;  
// ========== 执行函数五结束 ===================================================			
		}
	}
}
