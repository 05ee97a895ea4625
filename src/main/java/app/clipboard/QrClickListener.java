/*
 * Handles clicks for the two buttons on QRCodeActivity's card-key screen, with mode chosen at
 * construction. Mode 0 copies the key from cdkText to the system clipboard once the text holds
 * one. Any other mode starts the external scanner activity with an explicit component intent.
 */
package app.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welverex.kuaidou.QRCodeActivity;

public final class QrClickListener implements View.OnClickListener
{
  /**
   * 0 selects copying the key; any other value selects opening the scanner.
   */
  public final int mode;
  public final QRCodeActivity activity;
  
  // 卡密界面两个按钮的点击事件
  public QrClickListener(QRCodeActivity activity, int mode) 
		{this.mode = mode; this.activity = activity;}
	
	@Override public final void onClick(View view)
		{switch (mode)  // 使用MODE切换场景
		{
// ========== 执行函数一：复制卡密到粘贴板，等待用户粘贴 ======================================			
			case 0 : if (true)  
			{	
        TextView textView = activity.cdkText;
        
        // 获取TextView中的文本
    	String fullText = textView.getText().toString();

        // 从文本中提取自"cdk"起的卡密部分
    	if (fullText.contains("cdk"))
    	{  			
        	// Cuts off everything before the first "cdk", which drops the "卡密：" prefix; for
        	// example "卡密：cdk123 " becomes "cdk123" after the trim below.
        	final String cdkOnly = fullText.substring(fullText.indexOf("cdk"));
        
        	// 将提取的卡密复制到剪贴板
        	ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
	        // "text" is only the clip's label; the trim removes trailing spaces or newlines from
	        // the server text.
	        ClipData clip = ClipData.newPlainText("text", cdkOnly.trim());
	        clipboard.setPrimaryClip(clip);

	        // 显示通知
        	DownloadHelper.showToast(activity.getApplicationContext(),
					           "已复制！请务必先收藏！再使用！");
	        
	        DownloadHelper.submitLog("卡密已复制", "[===卡密已复制===]");
    	}
        else 
        	    DownloadHelper.showToast(activity.getApplicationContext(),
					           "支付后即可复制");
			}
			break;		
// ========== 执行函数一结束 ==============================================================						
// ========== 执行函数二：打开微信扫一扫 ======================================			
			default : if (true)  
			{	
				QRCodeActivity activity = this.activity;
				
				// 启动微信扫一扫
			    try 
			    {
			    	Intent wxScan = new Intent();
			    	// An explicit component fails with an exception if that package or activity is
			    	// not installed, and the catch below handles it.
			    	wxScan.setComponent(new ComponentName("com.tencent.mm", 
			      		              "com.tencent.mm.ui.LauncherUI"));
			    	wxScan.putExtra("LauncherUI.From.Scaner.Shortcut", true);
			    	// FLAG_ACTIVITY_NEW_TASK is required because the start call below uses the
			    	// application context, not an Activity.
			    	wxScan.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
			      		      Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	wxScan.setAction("android.intent.action.VIEW");
			    
			    	Context context = activity.getApplicationContext();
			    	context.startActivity(wxScan);
			    } 
				catch (Exception e) 
				{
			        // Failures are logged locally and sent to the server; the user gets no
			        // message.
			        DownloadHelper.stackTraceOf(e);  // 打印详细错误输出
			        DownloadHelper.submitLog("打开微信扫一扫异常", "[===打开微信扫一扫异常===]:[" + DownloadHelper.stackTraceOf(e) + "]");
			    } 		
			}
			break;		
// ========== 执行函数二结束 ===============================================================						
		}
	}
}
