/*
 * Switches QRCodeActivity's payment screen into the card-key view. It sets the reminder, key and
 * warning texts, blanks the QR image and extra text, hides the scan button and logs the key. Mode
 * 0 is posted by QrPayTask after a cached-order query returns a key, and any other mode is posted
 * after the payment countdown. The two branches differ only in the log message. It changes views
 * directly, so it must run on the main thread, which is why QrPayTask posts it through a
 * main-Looper Handler.
 */
package app.clipboard;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.welverex.kuaidou.QRCodeActivity;

/*
* 完成显示卡密界面所有UI的函数
*/
public final class CdkDisplayTask implements Runnable
{
  /**
   * 0 selects the cached-order log text; any other value selects the post-countdown log text.
   */
  public final int mode;  
  public final QRCodeActivity activity;
  /**
   * Server response text that contains "cdk", shown as it is after the "卡密：" prefix.
   */
  public final String cdk;        
  
  // 在UI线程显示卡密的类
  public CdkDisplayTask(QRCodeActivity activity, String cdk, int mode) 
		{this.mode = mode; this.activity = activity; this.cdk = cdk;}
	
	@Override public final void run()
		{switch (mode)  // 使用MODE切换场景
		{
// ========== 执行函数一：缓存订单查询到卡密时显示卡密 ====================================================			
			case 0 : if (true)  
			{
				String accidentRate = cdk;
				
				QRCodeActivity activity = this.activity;
				
				// 显示提醒
				DownloadHelper.setTextOnMain(activity.reminderText, 
						"重要提醒！客服不受理卡密找回与补发，卡密需自行保管备用！");
				
				activity.cdkText.setTextSize(16);
				// QrClickListener later copies this text from its first "cdk" onward, so the key
				// must keep that marker for copying to work.
				DownloadHelper.setTextOnMain(activity.cdkText, "卡密：" + accidentRate);
	          
				activity.warningText.setTextSize(18);
				DownloadHelper.setTextOnMain(activity.warningText, 
						
			    "非常重要！请务必先收藏卡密再重启APP，因为重启APP会自动识别激活并且会清除剪切板中的卡密！\n\n"
			   + "重要提醒！为了避免此卡密发货页面无法复现，或是忘记收藏卡密等等情况，请立即将卡密收藏到微信网络收藏夹！\n\n"
					+ "使用说明：从此页面使用卡密需重启APP。");
												 	
				// 清空二维码，替换为透明图片
				final ColorDrawable transparentDrawable = new ColorDrawable(0);  // 0 表示完全透明
				// ColorDrawable(0) is ARGB 0x00000000, so the old payment QR code is replaced by
				// nothing visible.
				activity.qrImageView.setImageDrawable(transparentDrawable);  
																									
				DownloadHelper.setTextOnMain(activity.extraText, "");
				
				// INVISIBLE keeps the button's layout space, so the surrounding views do not shift
				// as they would with GONE.
				activity.scanButton.setVisibility(View.INVISIBLE);
				
				// The log includes the full key text so a delivered key can be traced in the logs.
				DownloadHelper.submitLog("最后一次订单查询成功", 
						"[===最后一次订单查询成功===]"
						+ ":[" + accidentRate + "]");
			}
			break;		
// ========== 执行函数一结束 ==============================================================						
// ========== 执行函数二：支付倒计时结束后显示卡密 ====================================================			
			default : if (true)  
			{
				String accidentRate = cdk;
				
				// 显示提醒
				DownloadHelper.setTextOnMain(activity.reminderText, 
						"重要提醒！客服不受理卡密找回与补发，卡密需自行保管备用！");
				
				activity.cdkText.setTextSize(16);
				DownloadHelper.setTextOnMain(activity.cdkText, "卡密：" + accidentRate);
	          
				activity.warningText.setTextSize(18);
				DownloadHelper.setTextOnMain(activity.warningText, 
						
			    "非常重要！请务必先收藏卡密再重启APP，因为重启APP会自动识别激活并且会清除剪切板中的卡密！\n\n"
			   + "重要提醒！为了避免此卡密发货页面无法复现，或是忘记收藏卡密等等情况，请立即将卡密收藏到微信网络收藏夹！\n\n"
					+ "使用说明：从此页面使用卡密需重启APP。");
												 	
				// 清空二维码，替换为透明图片
				final ColorDrawable transparentDrawable = new ColorDrawable(0);  // 0 表示完全透明
				activity.qrImageView.setImageDrawable(transparentDrawable);  
																									
				DownloadHelper.setTextOnMain(activity.extraText, "");
				
				activity.scanButton.setVisibility(View.INVISIBLE);
				
				DownloadHelper.submitLog("支付成功，显示卡密", 
						"[===支付成功，显示卡密===]"
						+ ":[" + accidentRate + "]");
			}
			break;		
// ========== 执行函数二结束 ==============================================================						
		}
	}
}
