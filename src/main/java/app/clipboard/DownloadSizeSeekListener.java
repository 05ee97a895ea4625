/*
 * Redraws the download-size hint as the seek bar moves, and saves the bar's position under "MBOut"
 * on every change and again when dragging stops.
 */
package app.clipboard;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.SeekBar;

import com.welverex.kuaidou.SettingActivity;

public final class DownloadSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
	public final SettingActivity activity;

	public DownloadSizeSeekListener(final SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		final String prefix = "设置视频文件大小 超过", suffix = "MB 使用后台下载";
		// Each step is 10 MB: progress 5 gives "设置视频文件大小 超过 50 MB 使用后台下载".
		final String message = prefix + ' ' + progress * 10 + ' ' + suffix;
        final SpannableStringBuilder builder = new SpannableStringBuilder(message);
		final int sizeWordIndex = message.indexOf("大小"), useWordIndex = message.indexOf("使用");
        final ForegroundColorSpan blue = new ForegroundColorSpan(Color.BLUE);
        final ForegroundColorSpan red = new ForegroundColorSpan(Color.RED);
        // Blue covers the text through "大小", red the number up to "使用", and blue the rest.
        builder.setSpan(blue, 0, sizeWordIndex + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(red, sizeWordIndex + 2, useWordIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.BLUE), useWordIndex, message.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        activity.sizeHintView.setText(builder);

		// Progress 0 and 30 replace the styled hint with fixed red text: all videos download in
		// the background, or all inside the app.
		final boolean alwaysBackground = progress == 0, neverBackground = progress == 30;
		if (alwaysBackground) {
			activity.sizeHintView.setText("♥忽略文件大小：所有视频后台下载♥");
			activity.sizeHintView.setTextColor(Color.RED);
		} else if (neverBackground) {
			activity.sizeHintView.setText("♥忽略文件大小：所有视频APP内下载♥");
			activity.sizeHintView.setTextColor(Color.RED);
		}
		
		// 保存选中的范围大小到本地
		AppConfig.prefsEditor.putInt("MBOut", seekBar.getProgress());
		// apply() writes asynchronously, so saving on every progress change does not block the UI
		// thread.
		AppConfig.prefsEditor.apply();
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
		AppConfig.prefsEditor.putInt("MBOut", seekBar.getProgress());
		AppConfig.prefsEditor.apply();
	}
}
